// Stand-in for the Bukkit API, which no registry here serves: only the members that this project uses.
package org.bukkit;

public class Location {
}
