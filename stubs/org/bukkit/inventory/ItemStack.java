// Stand-in for the Bukkit API, which no registry here serves: only the members that this project uses.
package org.bukkit.inventory;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private final int amount;
    private final Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();
    private Meta meta;

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
        meta = type == Material.ENCHANTED_BOOK ? new StorageMeta() : new Meta();
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    /** A copy: a change reaches this stack only through setItemMeta. */
    public ItemMeta getItemMeta() {
        return meta.copy();
    }

    /**
     * Always returns true in this stub, whereas Bukkit returns false when the meta cannot apply to
     * the item's type. Here, a book's meta set on any stack keeps its stored enchantments.
     */
    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = ((Meta) itemMeta).copy();
        return true;
    }

    public boolean containsEnchantment(Enchantment ench) {
        return enchantments.containsKey(ench);
    }

    public int getEnchantmentLevel(Enchantment ench) {
        return enchantments.getOrDefault(ench, 0);
    }

    public int removeEnchantment(Enchantment ench) {
        Integer level = enchantments.remove(ench);
        return level == null ? 0 : level;
    }

    /** Adds the enchantment at any level, above its maximum too. */
    public void addUnsafeEnchantment(Enchantment ench, int level) {
        enchantments.put(ench, level);
    }

    public Map<Enchantment, Integer> getEnchantments() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(enchantments));
    }

    private static class Meta implements ItemMeta {
        Meta copy() {
            return new Meta();
        }
    }

    /** The meta of an ENCHANTED_BOOK: the enchantments stored on the book. */
    private static final class StorageMeta extends Meta implements EnchantmentStorageMeta {
        private final Map<Enchantment, Integer> stored = new LinkedHashMap<>();

        @Override
        Meta copy() {
            StorageMeta copy = new StorageMeta();
            copy.stored.putAll(stored);
            return copy;
        }

        @Override
        public boolean addStoredEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
            if (!ignoreLevelRestriction && level > ench.getMaxLevel())
                return false;
            return !Integer.valueOf(level).equals(stored.put(ench, level));
        }

        @Override
        public Map<Enchantment, Integer> getStoredEnchants() {
            return Collections.unmodifiableMap(new LinkedHashMap<>(stored));
        }
    }
}
