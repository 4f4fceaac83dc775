// Stand-in for the Bukkit API, which no registry here serves: only the members that this project uses.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends CommandSender, OfflinePlayer {
    PlayerInventory getInventory();

    Location getLocation();

    World getWorld();
}
