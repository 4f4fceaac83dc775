// Stand-in for the Bukkit API, which no registry here serves: only the members that this project uses.
package org.bukkit.inventory;

import java.util.HashMap;

public interface PlayerInventory {
    ItemStack getItemInMainHand();

    void setItemInMainHand(ItemStack item);

    HashMap<Integer, ItemStack> addItem(ItemStack... items);
}
