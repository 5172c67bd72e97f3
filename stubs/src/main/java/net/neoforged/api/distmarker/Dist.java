// Stand-in for NeoForge's Dist: which physical side a class or subscriber belongs to (the stand-in is a client).
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT
}
