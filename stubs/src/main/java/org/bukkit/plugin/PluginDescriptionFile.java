/* Stand-in for the Paper server. */
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;

/** A plug-in's plugin.yml: name, main class, version and commands. */
public class PluginDescriptionFile {
    private final String name;
    private final String main;
    private final String version;
    private final Map<String, Object> commands;

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream in) {
        Map<String, Object> yml = new Yaml().load(in);
        name = (String) yml.get("name");
        main = (String) yml.get("main");
        version = String.valueOf(yml.get("version"));
        commands = yml.get("commands") == null ? Map.of() : (Map<String, Object>) yml.get("commands");
    }

    public String getName() {
        return name;
    }

    public String getMain() {
        return main;
    }

    public String getVersion() {
        return version;
    }

    /** The names of the commands it declares. */
    public Set<String> getCommandNames() {
        return commands.keySet();
    }
}
