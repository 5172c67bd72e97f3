// Stand-in for FML's IConfigSpec: a config spec that takes its values from a parsed config file.
package net.neoforged.fml.config;

import java.util.Map;

public interface IConfigSpec {
    /** Sets values from a parsed file: keys are dotted paths ("section.key"), values the raw text right of '='. */
    void acceptConfig(Map<String, String> values);
}
