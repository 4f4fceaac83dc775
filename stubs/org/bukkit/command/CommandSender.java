// Stand-in for the Bukkit API, which no registry here serves: only the members that this project uses.
package org.bukkit.command;

import org.bukkit.permissions.Permissible;

public interface CommandSender extends Permissible {
    void sendMessage(String message);
}
