// Stand-in for the Bukkit API, which no registry here serves: only the members that this project uses.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin, CommandExecutor {
    private Server server;
    private String name;
    private File configFile;
    private FileConfiguration config;
    private boolean isEnabled;

    /** The loader's part: the server hands the plug-in itself, its name and its data folder. */
    public final void init(Server server, String name, File dataFolder) {
        this.server = server;
        this.name = name;
        configFile = new File(dataFolder, "config.yml");
    }

    @Override
    public final String getName() {
        return name;
    }

    public final Server getServer() {
        return server;
    }

    public Logger getLogger() {
        return server.getLogger();
    }

    @Override
    public final boolean isEnabled() {
        return isEnabled;
    }

    /** Calls onEnable or onDisable when the state changes. */
    public final void setEnabled(boolean enabled) {
        if (isEnabled != enabled) {
            isEnabled = enabled;
            if (enabled)
                onEnable();
            else
                onDisable();
        }
    }

    /** Loads config.yml from the data folder the first time. */
    public FileConfiguration getConfig() {
        if (config == null)
            reloadConfig();
        return config;
    }

    public void reloadConfig() {
        config = new FileConfiguration();
        try {
            if (configFile.exists())
                config.load(configFile);
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Cannot load " + configFile, e);
        }
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Could not save config to " + configFile, e);
        }
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }
}
