// Stand-in for FML's IModBusEvent: marks events posted on a mod's own bus (usable as the mod bus's markerType).
package net.neoforged.fml.event;

public interface IModBusEvent {
}
