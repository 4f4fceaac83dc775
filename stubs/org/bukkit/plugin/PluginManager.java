// Stand-in for the Bukkit API, which no registry here serves: only the members that this project uses.
package org.bukkit.plugin;

public interface PluginManager {
    Plugin getPlugin(String name);

    void enablePlugin(Plugin plugin);

    void disablePlugin(Plugin plugin);
}
