// Stand-in for FML's ModConfig: one registered config (its spec and file name) and its plain TOML loading.
package net.neoforged.fml.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.neoforged.neoforge.common.ModConfigSpec;

public class ModConfig {
    private final ModConfigSpec spec;
    private final String fileName;

    public ModConfig(ModConfigSpec spec, String fileName) {
        this.spec = spec;
        this.fileName = fileName;
    }

    public String getFileName() { return fileName; }

    /** Host hook: if configDir holds this config's file, read its "key = value" lines under [section] headers into the spec. */
    public boolean loadFrom(Path configDir) {
        Path file = configDir.resolve(fileName);
        if (!Files.isRegularFile(file)) return false;
        Map<String, String> values = new LinkedHashMap<>();
        String section = "";
        try {
            for (String raw : Files.readAllLines(file)) {
                String line = stripComment(raw).trim();
                if (line.isEmpty()) continue;
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = line.substring(1, line.length() - 1).trim();
                    continue;
                }
                int eq = line.indexOf('=');
                if (eq < 0) continue;
                String key = line.substring(0, eq).trim();
                // Values are handed on as raw text with quotes included, while NeoForge parses the
                // file as TOML into typed values.
                values.put(section.isEmpty() ? key : section + "." + key, line.substring(eq + 1).trim());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        spec.acceptConfig(values);
        return true;
    }

    private static String stripComment(String line) {
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') quoted = !quoted;
            else if (c == '#' && !quoted) return line.substring(0, i);
        }
        return line;
    }

    public enum Type {
        /**
         * Only COMMON exists here, while NeoForge also has CLIENT, SERVER and STARTUP.
         */
        COMMON;

        public String extension() { return name().toLowerCase(Locale.ROOT); }
    }
}
