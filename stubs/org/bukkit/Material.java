// Stand-in for the Bukkit API, which no registry here serves: only the members that this project uses.
package org.bukkit;

public enum Material {
    AIR, ENCHANTED_BOOK, DIAMOND_SWORD, DIAMOND_PICKAXE, BOW, CROSSBOW, TRIDENT, FISHING_ROD, DIAMOND_HELMET,
    DIAMOND_CHESTPLATE, DIAMOND_BOOTS
}
