/*
 * Lets a player pay an economy fee to move one enchantment from the item in their main hand onto a
 * new enchanted book, after which that player is blocked from doing so again for a configured
 * time, and lets holders of an admin permission reload the config. onEnable hooks the economy
 * through Vault into eco and fills in any missing config keys with defaults, and onCommand reads
 * those keys on every use. The de command checks the cooldown list, then the balance, withdraws
 * the price and walks a fixed chain of 37 enchantment tests, moving only the first match. The
 * cooldown list is the state shared between onCommand and the delayed tasks it schedules, which
 * take the player back off the list when the time is up.
 */
package ch.selnorel.disenchantment;

import java.util.ArrayList;

import net.md_5.bungee.api.ChatColor;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Extends JavaPlugin, so the server calls onEnable, onDisable and onCommand, and getConfig,
 * saveConfig and reloadConfig work on this plugin's own config file. The two fields eco and
 * cooldown are the only state, and both are used from the command handler.
 */
public class Main extends JavaPlugin {
    /**
     * Economy provider found by setupEconomy and null until that lookup succeeds. onCommand calls
     * getBalance, withdrawPlayer and depositPlayer on it for every de use that gets past the
     * cooldown check.
     */
    public Economy eco;
    /**
     * Returns true only when all three lookups succeed: the Vault plugin is present, an Economy
     * service is registered, and that registration yields a provider. The provider is stored in
     * eco as a side effect, so calling this again replaces it with whatever is registered at that
     * moment.
     */
    public boolean setupEconomy(){
        // Checked first because the Economy service is looked up through Vault; without that
        // plugin there is nothing to query.
        if(Bukkit.getPluginManager().getPlugin("Vault") == null)
            return false;

        // Asks the server's service registry for the registration of the Economy interface; the
        // result is null when nothing has registered an implementation.
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if(rsp == null)
            return false;
        // Stores the provider before testing it, so on the false path below eco is left null.
        eco = rsp.getProvider();
        if(eco != null)
            return true;
        return false;
    }

    /**
     * Players currently blocked from de. A player is added at the end of a successful disenchant
     * and removed by the delayed task scheduled in the same branch; contains and remove compare by
     * Player equality and scan the whole list. onCommand never adds a player twice, because a
     * listed player never reaches cooldown.add.
     */
    ArrayList<Player> cooldown = new ArrayList<Player>();
    /**
     * Runs when the plugin is enabled. The economy hook comes first, then the config defaults;
     * each default is written only when its key is absent, so values an admin has edited are kept
     * across restarts.
     */
    public void onEnable(){
        if(!setupEconomy()){
            getLogger().severe("Error, no vault detected!");
            Bukkit.getPluginManager().disablePlugin(this);
        }
        // Writes the in-memory config to the plugin's config file, creating the file if it does
        // not exist; on a first start it is empty at this point and the checks below fill it.
        saveConfig();
        // Cooldown length in seconds; onCommand multiplies it by 20 to get server ticks, so the
        // default 5 becomes a 100 tick delay.
        if(!getConfig().contains("cooldown")){
            getConfig().set("cooldown", 5);
            // Each default is saved right after it is set, so on a first start the file is
            // rewritten up to eight times counting the save above, and is complete on disk after
            // every step.
            saveConfig();
        }
       // Fee charged per de use, read back with getDouble, so a decimal such as 12.5 in the file
       // is charged as 12.5; the default written here is the whole number 100.
       if(!getConfig().contains("price")){
            getConfig().set("price", 100);
            saveConfig();
        }
        // Sent when the held item carries none of the 37 tested enchantments, after the fee has
        // been paid back.
        if(!getConfig().contains("no-enchants-found")){
            getConfig().set("no-enchants-found", "&cThere are no enchants to be found on this item!");
            saveConfig();
        }
        // {PRICE} is a placeholder that onCommand replaces with the configured price text before
        // the & codes, such as &c and &d, are turned into colours.
        if(!getConfig().contains("no-money")){
            getConfig().set("no-money", "&cYou need at least&d $ {PRICE} &c to perform this command!");
            saveConfig();
        }
        // Sent whenever a player who is still in the cooldown list runs de again.
        if(!getConfig().contains("cooldown-message")){
            getConfig().set("cooldown-message", "&cYou are still on coolown for this command!");
            saveConfig();
        }
        // Sent by the delayed task at the moment it takes the player off the cooldown list.
        if(!getConfig().contains("cooldown-end-message")){
            getConfig().set("cooldown-end-message", "&cYour cooldown has ended!");
            saveConfig();
        }
        // Used only by the reload command, for a player who lacks the admin permission.
        if(!getConfig().contains("no-permission")){
            getConfig().set("no-permission", "&4You do not have permission to access this command!");
            saveConfig();
        }
    }
    /**
     * Empties the cooldown list when the plugin is disabled, so the list holds no players once the
     * plugin is down.
     */
    public void onDisable(){
        cooldown.clear();
    }
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent e){
    }

    /**
     * Handles both of this plugin's commands. It returns true on every path, so the server never
     * prints the command's usage text, even when nothing was done.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
        // Only players have an inventory and a balance, so any other sender gets a fixed message
        // and nothing else happens.
        if(!(sender instanceof Player)){
            sender.sendMessage(ChatColor.DARK_RED + "Use: eat_a_cock.exe");
        }else{
            // Declared final because the anonymous Runnables scheduled below capture it; those
            // tasks later remove this same Player object from the cooldown list.
            final Player p = (Player) sender;
            // cmd.getName() is the registered command name, so every alias of de reaches this
            // branch and the label actually typed is ignored.
            if(cmd.getName().equalsIgnoreCase("de")){
                if(p.getInventory().getItemInMainHand()!=null) {
                    // The cooldown is tested before the balance, so a player on cooldown is never
                    // charged and only sees cooldown-message.
                    if (!cooldown.contains(p)) {
                        // The balance check and the withdrawal both use the price value written to
                        // config in onEnable.
                        if(eco.getBalance(p) >= getConfig().getDouble("price")) {
                            // The fee is taken before the enchantment chain runs; only the final
                            // else, reached when no tested enchantment is found, gives it back.
                            // Example: with price 100 and a balance of 250, a successful use
                            // leaves 150 and a use on a plain item leaves 250.
                            eco.withdrawPlayer(p, getConfig().getDouble("price"));
                            // The chain tests enchantments in the fixed order written here and
                            // stops at the first hit, so one use moves exactly one enchantment. An
                            // item with DAMAGE_ALL and DURABILITY loses DAMAGE_ALL on the first
                            // use and needs a second paid use, after the cooldown, to move
                            // DURABILITY.
                            if (p.getInventory().getItemInMainHand().containsEnchantment(Enchantment.ARROW_KNOCKBACK)) {
                                // The release task is scheduled before the book is built, runs on
                                // the main server thread, and is delayed by the configured seconds
                                // times 20 ticks: cooldown 5 gives 100 ticks, and cooldown 0 gives
                                // a delay of 0, so the task runs on the scheduler's next pass.
                                Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
                                    @Override
                                    public void run() {
                                        // Removes the same Player that was captured when the task
                                        // was created; if the list has been cleared in the
                                        // meantime, remove finds nothing and returns false.
                                        cooldown.remove(p);
                                        // The message is read from config when the task runs, not
                                        // when it was scheduled, so a reload in between changes
                                        // the text the player sees.
                                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("cooldown-end-message")));
                                    }
                                }, getConfig().getLong("cooldown") * 20);
                                // One book per use. The enchantment goes into the book's stored
                                // enchantments, not onto the book as an active enchantment.
                                ItemStack boek = new ItemStack(Material.ENCHANTED_BOOK, 1);
                                // The cast relies on a book stack's meta being
                                // EnchantmentStorageMeta, which is the type that offers
                                // addStoredEnchant.
                                EnchantmentStorageMeta meta = (EnchantmentStorageMeta) boek.getItemMeta();
                                // The level must be read from the held item before removeEnchantment
                                // strips the enchantment, or the book would get the level of an
                                // enchantment that is already gone. The final true lets the book
                                // keep a level above the enchantment's normal maximum, so an
                                // over-levelled item produces an equally strong book.
                                meta.addStoredEnchant(Enchantment.ARROW_KNOCKBACK, p.getInventory().getItemInMainHand().getEnchantmentLevel(Enchantment.ARROW_KNOCKBACK), true);
                                // Changes to the meta reach the stack only through setItemMeta, so
                                // this call must come after addStoredEnchant and before the book
                                // is handed out.
                                boek.setItemMeta(meta);
                                // The book is built and given before the enchantment is removed
                                // from the held item, so the enchantment is never lost from both
                                // at once in this sequence. A book that finds no room in a full
                                // inventory is dropped at the player's feet.
                                for(ItemStack left : p.getInventory().addItem(boek).values())
                                    p.getWorld().dropItemNaturally(p.getLocation(), left);
                                // Called on the stack returned by getItemInMainHand, which is
                                // never set back, so the removal relies on that stack being the
                                // held item itself.
                                p.getInventory().getItemInMainHand().removeEnchantment(Enchantment.ARROW_KNOCKBACK);
                                // Membership in this list is what cooldown.contains checks. The player
                                // stays blocked until the scheduled task removes them.
                                cooldown.add(p);
                            } else if (p.getInventory().getItemInMainHand().containsEnchantment(Enchantment.ARROW_DAMAGE)) {
                                // Reached only when ARROW_KNOCKBACK is absent; the steps match
                                // that branch, so an item with both loses ARROW_KNOCKBACK first
                                // and keeps ARROW_DAMAGE until a second use. Its own task releases
                                // the player after the same cooldown times 20 ticks, for example
                                // 10 seconds giving 200 ticks.
                                Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
                                    @Override
                                    public void run() {
                                        cooldown.remove(p);
                                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("cooldown-end-message")));
                                    }
                                }, getConfig().getLong("cooldown") * 20);
                                ItemStack boek = new ItemStack(Material.ENCHANTED_BOOK, 1);
                                EnchantmentStorageMeta meta = (EnchantmentStorageMeta) boek.getItemMeta();
                                meta.addStoredEnchant(Enchantment.ARROW_DAMAGE, p.getInventory().getItemInMainHand().getEnchantmentLevel(Enchantment.ARROW_DAMAGE), true);
                                boek.setItemMeta(meta);
                                for(ItemStack left : p.getInventory().addItem(boek).values())
                                    p.getWorld().dropItemNaturally(p.getLocation(), left);
                                p.getInventory().getItemInMainHand().removeEnchantment(Enchantment.ARROW_DAMAGE);
                                cooldown.add(p);
                            } else if (p.getInventory().getItemInMainHand().containsEnchantment(Enchantment.ARROW_FIRE)) {
                                // Third test in the chain. Like every branch it schedules the
                                // release first, then builds, gives and strips; each branch
                                // carries its own copy of these steps, so a change to their order
                                // or to a message key has to be made in all 37 branches to keep
                                // them alike.
                                Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
                                    @Override
                                    public void run() {
                                        cooldown.remove(p);
                                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("cooldown-end-message")));
                                    }
                                }, getConfig().getLong("cooldown") * 20);
                                ItemStack boek = new ItemStack(Material.ENCHANTED_BOOK, 1);
                                EnchantmentStorageMeta meta = (EnchantmentStorageMeta) boek.getItemMeta();
                                // The level is read from the held item here, before
                                // removeEnchantment below; an ARROW_FIRE level of 1 gives a book
                                // storing level 1.
                                meta.addStoredEnchant(Enchantment.ARROW_FIRE, p.getInventory().getItemInMainHand().getEnchantmentLevel(Enchantment.ARROW_FIRE), true);
                                boek.setItemMeta(meta);
                                for(ItemStack left : p.getInventory().addItem(boek).values())
                                    p.getWorld().dropItemNaturally(p.getLocation(), left);
                                p.getInventory().getItemInMainHand().removeEnchantment(Enchantment.ARROW_FIRE);
                                cooldown.add(p);
                            } else if (p.getInventory().getItemInMainHand().containsEnchantment(Enchantment.ARROW_INFINITE)) {
                                // Fourth test, run only when ARROW_KNOCKBACK, ARROW_DAMAGE and
                                // ARROW_FIRE are all absent. After a success the player stays in
                                // the cooldown list until this branch's task runs, so an immediate
                                // second de gets cooldown-message and costs nothing.
                                Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
                                    @Override
                                    public void run() {
                                        cooldown.remove(p);
                                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("cooldown-end-message")));
                                    }
                                }, getConfig().getLong("cooldown") * 20);
                                ItemStack boek = new ItemStack(Material.ENCHANTED_BOOK, 1);
                                EnchantmentStorageMeta meta = (EnchantmentStorageMeta) boek.getItemMeta();
                                meta.addStoredEnchant(Enchantment.ARROW_INFINITE, p.getInventory().getItemInMainHand().getEnchantmentLevel(Enchantment.ARROW_INFINITE), true);
                                boek.setItemMeta(meta);
                                for(ItemStack left : p.getInventory().addItem(boek).values())
                                    p.getWorld().dropItemNaturally(p.getLocation(), left);
                                p.getInventory().getItemInMainHand().removeEnchantment(Enchantment.ARROW_INFINITE);
                                cooldown.add(p);
                            } else if (p.getInventory().getItemInMainHand().containsEnchantment(Enchantment.BINDING_CURSE)) {
                                // Curses go through the same path as any other enchantment: the
                                // player pays the fee, BINDING_CURSE is copied onto a book at its
                                // current level and is then removed from the held item.
                                Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
                                    @Override
                                    public void run() {
                                        cooldown.remove(p);
                                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("cooldown-end-message")));
                                    }
                                }, getConfig().getLong("cooldown") * 20);
                                ItemStack boek = new ItemStack(Material.ENCHANTED_BOOK, 1);
                                EnchantmentStorageMeta meta = (EnchantmentStorageMeta) boek.getItemMeta();
                                meta.addStoredEnchant(Enchantment.BINDING_CURSE, p.getInventory().getItemInMainHand().getEnchantmentLevel(Enchantment.BINDING_CURSE), true);
                                boek.setItemMeta(meta);
                                for(ItemStack left : p.getInventory().addItem(boek).values())
                                    p.getWorld().dropItemNaturally(p.getLocation(), left);
                                // Stripping the curse here is what frees the item of it; the book
                                // keeps the curse as a stored enchantment.
                                p.getInventory().getItemInMainHand().removeEnchantment(Enchantment.BINDING_CURSE);
                                cooldown.add(p);
                            } else if (p.getInventory().getItemInMainHand().containsEnchantment(Enchantment.CHANNELING)) {
                                // Sixth test, reached only when the five constants above are all
                                // absent. The fee was already withdrawn on entry, and because an
                                // enchantment is found here it is kept.
                                Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
                                    @Override
                                    public void run() {
                                        cooldown.remove(p);
                                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("cooldown-end-message")));
                                    }
                                }, getConfig().getLong("cooldown") * 20);
                                ItemStack boek = new ItemStack(Material.ENCHANTED_BOOK, 1);
                                EnchantmentStorageMeta meta = (EnchantmentStorageMeta) boek.getItemMeta();
                                meta.addStoredEnchant(Enchantment.CHANNELING, p.getInventory().getItemInMainHand().getEnchantmentLevel(Enchantment.CHANNELING), true);
                                boek.setItemMeta(meta);
                                for(ItemStack left : p.getInventory().addItem(boek).values())
                                    p.getWorld().dropItemNaturally(p.getLocation(), left);
                                p.getInventory().getItemInMainHand().removeEnchantment(Enchantment.CHANNELING);
                                cooldown.add(p);
                            } else if (p.getInventory().getItemInMainHand().containsEnchantment(Enchantment.DAMAGE_ALL)) {
                                // Seventh test. Since the chain stops at the first match,
                                // DAMAGE_ALL is moved before DAMAGE_ARTHROPODS and DAMAGE_UNDEAD,
                                // which are tested next; an item carrying several of them needs
                                // one paid use per enchantment.
                                Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
                                    @Override
                                    public void run() {
                                        cooldown.remove(p);
                                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("cooldown-end-message")));
                                    }
                                }, getConfig().getLong("cooldown") * 20);
                                ItemStack boek = new ItemStack(Material.ENCHANTED_BOOK, 1);
                                EnchantmentStorageMeta meta = (EnchantmentStorageMeta) boek.getItemMeta();
                                // Example: a held item with DAMAGE_ALL at level 5 gives a book
                                // storing DAMAGE_ALL 5, and a level of 10 is stored as 10 because
                                // of the true flag.
                                meta.addStoredEnchant(Enchantment.DAMAGE_ALL, p.getInventory().getItemInMainHand().getEnchantmentLevel(Enchantment.DAMAGE_ALL), true);
                                boek.setItemMeta(meta);
                                for(ItemStack left : p.getInventory().addItem(boek).values())
                                    p.getWorld().dropItemNaturally(p.getLocation(), left);
                                p.getInventory().getItemInMainHand().removeEnchantment(Enchantment.DAMAGE_ALL);
                                cooldown.add(p);
                            } else if (p.getInventory().getItemInMainHand().containsEnchantment(Enchantment.DAMAGE_ARTHROPODS)) {
                                // Eighth test, reached when DAMAGE_ALL and everything before it
                                // are absent. The delay is read from config at this moment, so a
                                // reload with a new cooldown only affects uses made after the
                                // reload.
                                Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
                                    @Override
                                    public void run() {
                                        cooldown.remove(p);
                                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("cooldown-end-message")));
                                    }
                                }, getConfig().getLong("cooldown") * 20);
                                ItemStack boek = new ItemStack(Material.ENCHANTED_BOOK, 1);
                                EnchantmentStorageMeta meta = (EnchantmentStorageMeta) boek.getItemMeta();
                                meta.addStoredEnchant(Enchantment.DAMAGE_ARTHROPODS, p.getInventory().getItemInMainHand().getEnchantmentLevel(Enchantment.DAMAGE_ARTHROPODS), true);
                                boek.setItemMeta(meta);
                                for(ItemStack left : p.getInventory().addItem(boek).values())
                                    p.getWorld().dropItemNaturally(p.getLocation(), left);
                                p.getInventory().getItemInMainHand().removeEnchantment(Enchantment.DAMAGE_ARTHROPODS);
                                cooldown.add(p);
                            } else if (p.getInventory().getItemInMainHand().containsEnchantment(Enchantment.DAMAGE_UNDEAD)) {
                                // Ninth test. The task id returned by the scheduler is not kept,
                                // so nothing in this class can cancel the cooldown early; the
                                // player leaves the list only when the task fires or onDisable
                                // clears it.
                                Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
                                    @Override
                                    public void run() {
                                        cooldown.remove(p);
                                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("cooldown-end-message")));
                                    }
                                }, getConfig().getLong("cooldown") * 20);
                                ItemStack boek = new ItemStack(Material.ENCHANTED_BOOK, 1);
                                EnchantmentStorageMeta meta = (EnchantmentStorageMeta) boek.getItemMeta();
                                meta.addStoredEnchant(Enchantment.DAMAGE_UNDEAD, p.getInventory().getItemInMainHand().getEnchantmentLevel(Enchantment.DAMAGE_UNDEAD), true);
                                boek.setItemMeta(meta);
                                for(ItemStack left : p.getInventory().addItem(boek).values())
                                    p.getWorld().dropItemNaturally(p.getLocation(), left);
                                p.getInventory().getItemInMainHand().removeEnchantment(Enchantment.DAMAGE_UNDEAD);
                                cooldown.add(p);
                            } else if (p.getInventory().getItemInMainHand().containsEnchantment(Enchantment.DEPTH_STRIDER)) {
                                // Tenth test. Only the presence of DEPTH_STRIDER on the main-hand
                                // stack is checked, not the item's type, so the same steps run for
                                // whatever the player is holding.
                                Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
                                    @Override
                                    public void run() {
                                        cooldown.remove(p);
                                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("cooldown-end-message")));
                                    }
                                }, getConfig().getLong("cooldown") * 20);
                                ItemStack boek = new ItemStack(Material.ENCHANTED_BOOK, 1);
                                EnchantmentStorageMeta meta = (EnchantmentStorageMeta) boek.getItemMeta();
                                meta.addStoredEnchant(Enchantment.DEPTH_STRIDER, p.getInventory().getItemInMainHand().getEnchantmentLevel(Enchantment.DEPTH_STRIDER), true);
                                boek.setItemMeta(meta);
                                for(ItemStack left : p.getInventory().addItem(boek).values())
                                    p.getWorld().dropItemNaturally(p.getLocation(), left);
                                // If DEPTH_STRIDER was the held item's only enchantment, the item
                                // has none left after this call.
                                p.getInventory().getItemInMainHand().removeEnchantment(Enchantment.DEPTH_STRIDER);
                                cooldown.add(p);
                            } else if (p.getInventory().getItemInMainHand().containsEnchantment(Enchantment.DIG_SPEED)) {
                                // Eleventh test. A player whose balance equals the price passes
                                // the earlier >= check, so with price 100 and balance 100 this
                                // branch leaves them at 0 and still moves DIG_SPEED.
                                Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
                                    @Override
                                    public void run() {
                                        cooldown.remove(p);
                                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("cooldown-end-message")));
                                    }
                                }, getConfig().getLong("cooldown") * 20);
                                ItemStack boek = new ItemStack(Material.ENCHANTED_BOOK, 1);
                                EnchantmentStorageMeta meta = (EnchantmentStorageMeta) boek.getItemMeta();
                                meta.addStoredEnchant(Enchantment.DIG_SPEED, p.getInventory().getItemInMainHand().getEnchantmentLevel(Enchantment.DIG_SPEED), true);
                                boek.setItemMeta(meta);
                                for(ItemStack left : p.getInventory().addItem(boek).values())
                                    p.getWorld().dropItemNaturally(p.getLocation(), left);
                                p.getInventory().getItemInMainHand().removeEnchantment(Enchantment.DIG_SPEED);
                                cooldown.add(p);
                            } else if (p.getInventory().getItemInMainHand().containsEnchantment(Enchantment.DURABILITY)) {
                                // Twelfth test. The book is added through addItem, and only what
                                // addItem reports back as not fitting is dropped, so with a free
                                // slot nothing lands on the ground.
                                Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
                                    @Override
                                    public void run() {
                                        cooldown.remove(p);
                                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("cooldown-end-message")));
                                    }
                                }, getConfig().getLong("cooldown") * 20);
                                ItemStack boek = new ItemStack(Material.ENCHANTED_BOOK, 1);
                                EnchantmentStorageMeta meta = (EnchantmentStorageMeta) boek.getItemMeta();
                                meta.addStoredEnchant(Enchantment.DURABILITY, p.getInventory().getItemInMainHand().getEnchantmentLevel(Enchantment.DURABILITY), true);
                                boek.setItemMeta(meta);
                                for(ItemStack left : p.getInventory().addItem(boek).values())
                                    p.getWorld().dropItemNaturally(p.getLocation(), left);
                                p.getInventory().getItemInMainHand().removeEnchantment(Enchantment.DURABILITY);
                                cooldown.add(p);
                            } else if (p.getInventory().getItemInMainHand().containsEnchantment(Enchantment.FIRE_ASPECT)) {
                                // Thirteenth test. A book that does not fit is dropped with
                                // dropItemNaturally at the player's location, so it lies there as
                                // an item entity that any nearby player can pick up.
                                Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
                                    @Override
                                    public void run() {
                                        cooldown.remove(p);
                                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("cooldown-end-message")));
                                    }
                                }, getConfig().getLong("cooldown") * 20);
                                ItemStack boek = new ItemStack(Material.ENCHANTED_BOOK, 1);
                                EnchantmentStorageMeta meta = (EnchantmentStorageMeta) boek.getItemMeta();
                                meta.addStoredEnchant(Enchantment.FIRE_ASPECT, p.getInventory().getItemInMainHand().getEnchantmentLevel(Enchantment.FIRE_ASPECT), true);
                                boek.setItemMeta(meta);
                                for(ItemStack left : p.getInventory().addItem(boek).values())
                                    p.getWorld().dropItemNaturally(p.getLocation(), left);
                                p.getInventory().getItemInMainHand().removeEnchantment(Enchantment.FIRE_ASPECT);
                                cooldown.add(p);
                            } else if (p.getInventory().getItemInMainHand().containsEnchantment(Enchantment.FROST_WALKER)) {
                                // Fourteenth test. The cooldown entry is added at the very end of
                                // the branch, but the whole branch runs in one call of onCommand
                                // on the server thread, so no second de from this player can run
                                // between the steps.
                                Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
                                    @Override
                                    public void run() {
                                        cooldown.remove(p);
                                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("cooldown-end-message")));
                                    }
                                }, getConfig().getLong("cooldown") * 20);
                                ItemStack boek = new ItemStack(Material.ENCHANTED_BOOK, 1);
                                EnchantmentStorageMeta meta = (EnchantmentStorageMeta) boek.getItemMeta();
                                meta.addStoredEnchant(Enchantment.FROST_WALKER, p.getInventory().getItemInMainHand().getEnchantmentLevel(Enchantment.FROST_WALKER), true);
                                boek.setItemMeta(meta);
                                for(ItemStack left : p.getInventory().addItem(boek).values())
                                    p.getWorld().dropItemNaturally(p.getLocation(), left);
                                p.getInventory().getItemInMainHand().removeEnchantment(Enchantment.FROST_WALKER);
                                cooldown.add(p);
                            } else if (p.getInventory().getItemInMainHand().containsEnchantment(Enchantment.IMPALING)) {
                                // Fifteenth test. The level stored on the book is whatever
                                // getEnchantmentLevel returns while IMPALING is still on the item,
                                // for example 3 on the item gives 3 on the book.
                                Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
                                    @Override
                                    public void run() {
                                        cooldown.remove(p);
                                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("cooldown-end-message")));
                                    }
                                }, getConfig().getLong("cooldown") * 20);
                                ItemStack boek = new ItemStack(Material.ENCHANTED_BOOK, 1);
                                EnchantmentStorageMeta meta = (EnchantmentStorageMeta) boek.getItemMeta();
                                meta.addStoredEnchant(Enchantment.IMPALING, p.getInventory().getItemInMainHand().getEnchantmentLevel(Enchantment.IMPALING), true);
                                boek.setItemMeta(meta);
                                for(ItemStack left : p.getInventory().addItem(boek).values())
                                    p.getWorld().dropItemNaturally(p.getLocation(), left);
                                p.getInventory().getItemInMainHand().removeEnchantment(Enchantment.IMPALING);
                                cooldown.add(p);
                            } else if (p.getInventory().getItemInMainHand().containsEnchantment(Enchantment.KNOCKBACK)) {
                                // Sixteenth test. KNOCKBACK is a different constant from
                                // ARROW_KNOCKBACK, which is tested first, so an item holding both
                                // loses ARROW_KNOCKBACK on the first use and KNOCKBACK only on a
                                // later one.
                                Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
                                    @Override
                                    public void run() {
                                        cooldown.remove(p);
                                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("cooldown-end-message")));
                                    }
                                }, getConfig().getLong("cooldown") * 20);
                                ItemStack boek = new ItemStack(Material.ENCHANTED_BOOK, 1);
                                EnchantmentStorageMeta meta = (EnchantmentStorageMeta) boek.getItemMeta();
                                meta.addStoredEnchant(Enchantment.KNOCKBACK, p.getInventory().getItemInMainHand().getEnchantmentLevel(Enchantment.KNOCKBACK), true);
                                boek.setItemMeta(meta);
                                for(ItemStack left : p.getInventory().addItem(boek).values())
                                    p.getWorld().dropItemNaturally(p.getLocation(), left);
                                p.getInventory().getItemInMainHand().removeEnchantment(Enchantment.KNOCKBACK);
                                cooldown.add(p);
                            } else if (p.getInventory().getItemInMainHand().containsEnchantment(Enchantment.LOOT_BONUS_BLOCKS)) {
                                // Seventeenth test, placed before LOOT_BONUS_MOBS in the chain, so
                                // an item with both gives up LOOT_BONUS_BLOCKS first.
                                Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
                                    @Override
                                    public void run() {
                                        cooldown.remove(p);
                                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("cooldown-end-message")));
                                    }
                                }, getConfig().getLong("cooldown") * 20);
                                ItemStack boek = new ItemStack(Material.ENCHANTED_BOOK, 1);
                                EnchantmentStorageMeta meta = (EnchantmentStorageMeta) boek.getItemMeta();
                                meta.addStoredEnchant(Enchantment.LOOT_BONUS_BLOCKS, p.getInventory().getItemInMainHand().getEnchantmentLevel(Enchantment.LOOT_BONUS_BLOCKS), true);
                                boek.setItemMeta(meta);
                                for(ItemStack left : p.getInventory().addItem(boek).values())
                                    p.getWorld().dropItemNaturally(p.getLocation(), left);
                                p.getInventory().getItemInMainHand().removeEnchantment(Enchantment.LOOT_BONUS_BLOCKS);
                                cooldown.add(p);
                            } else if (p.getInventory().getItemInMainHand().containsEnchantment(Enchantment.LOOT_BONUS_MOBS)) {
                                // Eighteenth test. As in every branch the factor 20 turns the
                                // configured seconds into ticks: cooldown 3 gives a 60 tick delay
                                // before this branch's task releases the player.
                                Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
                                    @Override
                                    public void run() {
                                        cooldown.remove(p);
                                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("cooldown-end-message")));
                                    }
                                }, getConfig().getLong("cooldown") * 20);
                                ItemStack boek = new ItemStack(Material.ENCHANTED_BOOK, 1);
                                EnchantmentStorageMeta meta = (EnchantmentStorageMeta) boek.getItemMeta();
                                meta.addStoredEnchant(Enchantment.LOOT_BONUS_MOBS, p.getInventory().getItemInMainHand().getEnchantmentLevel(Enchantment.LOOT_BONUS_MOBS), true);
                                boek.setItemMeta(meta);
                                for(ItemStack left : p.getInventory().addItem(boek).values())
                                    p.getWorld().dropItemNaturally(p.getLocation(), left);
                                p.getInventory().getItemInMainHand().removeEnchantment(Enchantment.LOOT_BONUS_MOBS);
                                cooldown.add(p);
                            } else if (p.getInventory().getItemInMainHand().containsEnchantment(Enchantment.LOYALTY)) {
                                // Nineteenth test. With price set to 0 in the config, the balance
                                // check passes for any non-negative balance and the amount
                                // withdrawn is 0, so the branch runs free of charge.
                                Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
                                    @Override
                                    public void run() {
                                        cooldown.remove(p);
                                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("cooldown-end-message")));
                                    }
                                }, getConfig().getLong("cooldown") * 20);
                                ItemStack boek = new ItemStack(Material.ENCHANTED_BOOK, 1);
                                EnchantmentStorageMeta meta = (EnchantmentStorageMeta) boek.getItemMeta();
                                meta.addStoredEnchant(Enchantment.LOYALTY, p.getInventory().getItemInMainHand().getEnchantmentLevel(Enchantment.LOYALTY), true);
                                boek.setItemMeta(meta);
                                for(ItemStack left : p.getInventory().addItem(boek).values())
                                    p.getWorld().dropItemNaturally(p.getLocation(), left);
                                p.getInventory().getItemInMainHand().removeEnchantment(Enchantment.LOYALTY);
                                cooldown.add(p);
                            } else if (p.getInventory().getItemInMainHand().containsEnchantment(Enchantment.LUCK)) {
                                // Twentieth test. Each successful branch schedules exactly one
                                // release task and adds exactly one list entry, so the task's
                                // single remove call is enough to clear the player.
                                Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
                                    @Override
                                    public void run() {
                                        cooldown.remove(p);
                                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("cooldown-end-message")));
                                    }
                                }, getConfig().getLong("cooldown") * 20);
                                ItemStack boek = new ItemStack(Material.ENCHANTED_BOOK, 1);
                                EnchantmentStorageMeta meta = (EnchantmentStorageMeta) boek.getItemMeta();
                                meta.addStoredEnchant(Enchantment.LUCK, p.getInventory().getItemInMainHand().getEnchantmentLevel(Enchantment.LUCK), true);
                                boek.setItemMeta(meta);
                                for(ItemStack left : p.getInventory().addItem(boek).values())
                                    p.getWorld().dropItemNaturally(p.getLocation(), left);
                                p.getInventory().getItemInMainHand().removeEnchantment(Enchantment.LUCK);
                                cooldown.add(p);
                            } else if (p.getInventory().getItemInMainHand().containsEnchantment(Enchantment.LURE)) {
                                // Twenty-first test. The cooldown read here and the message read
                                // later in the task come from the config held in memory, so edits
                                // to the file only take effect after the reload command.
                                Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
                                    @Override
                                    public void run() {
                                        cooldown.remove(p);
                                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("cooldown-end-message")));
                                    }
                                }, getConfig().getLong("cooldown") * 20);
                                ItemStack boek = new ItemStack(Material.ENCHANTED_BOOK, 1);
                                EnchantmentStorageMeta meta = (EnchantmentStorageMeta) boek.getItemMeta();
                                meta.addStoredEnchant(Enchantment.LURE, p.getInventory().getItemInMainHand().getEnchantmentLevel(Enchantment.LURE), true);
                                boek.setItemMeta(meta);
                                for(ItemStack left : p.getInventory().addItem(boek).values())
                                    p.getWorld().dropItemNaturally(p.getLocation(), left);
                                p.getInventory().getItemInMainHand().removeEnchantment(Enchantment.LURE);
                                cooldown.add(p);
                            } else if (p.getInventory().getItemInMainHand().containsEnchantment(Enchantment.MENDING)) {
                                // Twenty-second test. Only MENDING is taken off the item; its
                                // other enchantments stay, and are left for later uses if they
                                // come after MENDING in the chain.
                                Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
                                    @Override
                                    public void run() {
                                        cooldown.remove(p);
                                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("cooldown-end-message")));
                                    }
                                }, getConfig().getLong("cooldown") * 20);
                                ItemStack boek = new ItemStack(Material.ENCHANTED_BOOK, 1);
                                EnchantmentStorageMeta meta = (EnchantmentStorageMeta) boek.getItemMeta();
                                meta.addStoredEnchant(Enchantment.MENDING, p.getInventory().getItemInMainHand().getEnchantmentLevel(Enchantment.MENDING), true);
                                boek.setItemMeta(meta);
                                for(ItemStack left : p.getInventory().addItem(boek).values())
                                    p.getWorld().dropItemNaturally(p.getLocation(), left);
                                p.getInventory().getItemInMainHand().removeEnchantment(Enchantment.MENDING);
                                cooldown.add(p);
                            } else if (p.getInventory().getItemInMainHand().containsEnchantment(Enchantment.MULTISHOT)) {
                                // Twenty-third test. When the earlier tests all fail and this one
                                // passes, the fee withdrawn on entry stays taken; only the final
                                // else at the end of the chain refunds it.
                                Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
                                    @Override
                                    public void run() {
                                        cooldown.remove(p);
                                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("cooldown-end-message")));
                                    }
                                }, getConfig().getLong("cooldown") * 20);
                                ItemStack boek = new ItemStack(Material.ENCHANTED_BOOK, 1);
                                EnchantmentStorageMeta meta = (EnchantmentStorageMeta) boek.getItemMeta();
                                meta.addStoredEnchant(Enchantment.MULTISHOT, p.getInventory().getItemInMainHand().getEnchantmentLevel(Enchantment.MULTISHOT), true);
                                boek.setItemMeta(meta);
                                for(ItemStack left : p.getInventory().addItem(boek).values())
                                    p.getWorld().dropItemNaturally(p.getLocation(), left);
                                p.getInventory().getItemInMainHand().removeEnchantment(Enchantment.MULTISHOT);
                                cooldown.add(p);
                            } else if (p.getInventory().getItemInMainHand().containsEnchantment(Enchantment.OXYGEN)) {
                                // Twenty-fourth test. Reaching it means 23 containsEnchantment
                                // calls have already returned false; the chain makes at most 37
                                // such checks before falling through to the refund.
                                Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
                                    @Override
                                    public void run() {
                                        cooldown.remove(p);
                                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("cooldown-end-message")));
                                    }
                                }, getConfig().getLong("cooldown") * 20);
                                ItemStack boek = new ItemStack(Material.ENCHANTED_BOOK, 1);
                                EnchantmentStorageMeta meta = (EnchantmentStorageMeta) boek.getItemMeta();
                                meta.addStoredEnchant(Enchantment.OXYGEN, p.getInventory().getItemInMainHand().getEnchantmentLevel(Enchantment.OXYGEN), true);
                                boek.setItemMeta(meta);
                                for(ItemStack left : p.getInventory().addItem(boek).values())
                                    p.getWorld().dropItemNaturally(p.getLocation(), left);
                                p.getInventory().getItemInMainHand().removeEnchantment(Enchantment.OXYGEN);
                                cooldown.add(p);
                            } else if (p.getInventory().getItemInMainHand().containsEnchantment(Enchantment.PIERCING)) {
                                // Twenty-fifth test. A new Runnable is created on each use, so two
                                // players on cooldown at the same time each have their own task
                                // and are released independently.
                                Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
                                    @Override
                                    public void run() {
                                        cooldown.remove(p);
                                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("cooldown-end-message")));
                                    }
                                }, getConfig().getLong("cooldown") * 20);
                                ItemStack boek = new ItemStack(Material.ENCHANTED_BOOK, 1);
                                EnchantmentStorageMeta meta = (EnchantmentStorageMeta) boek.getItemMeta();
                                meta.addStoredEnchant(Enchantment.PIERCING, p.getInventory().getItemInMainHand().getEnchantmentLevel(Enchantment.PIERCING), true);
                                boek.setItemMeta(meta);
                                for(ItemStack left : p.getInventory().addItem(boek).values())
                                    p.getWorld().dropItemNaturally(p.getLocation(), left);
                                p.getInventory().getItemInMainHand().removeEnchantment(Enchantment.PIERCING);
                                cooldown.add(p);
                            } else if (p.getInventory().getItemInMainHand().containsEnchantment(Enchantment.PROTECTION_ENVIRONMENTAL)) {
                                // Twenty-sixth test and the first of five PROTECTION_ constants,
                                // tried in the order ENVIRONMENTAL, EXPLOSIONS, FALL, FIRE,
                                // PROJECTILE; an item with several of them loses one per paid use
                                // in that order.
                                Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
                                    @Override
                                    public void run() {
                                        cooldown.remove(p);
                                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("cooldown-end-message")));
                                    }
                                }, getConfig().getLong("cooldown") * 20);
                                ItemStack boek = new ItemStack(Material.ENCHANTED_BOOK, 1);
                                EnchantmentStorageMeta meta = (EnchantmentStorageMeta) boek.getItemMeta();
                                meta.addStoredEnchant(Enchantment.PROTECTION_ENVIRONMENTAL, p.getInventory().getItemInMainHand().getEnchantmentLevel(Enchantment.PROTECTION_ENVIRONMENTAL), true);
                                boek.setItemMeta(meta);
                                for(ItemStack left : p.getInventory().addItem(boek).values())
                                    p.getWorld().dropItemNaturally(p.getLocation(), left);
                                p.getInventory().getItemInMainHand().removeEnchantment(Enchantment.PROTECTION_ENVIRONMENTAL);
                                cooldown.add(p);
                            } else if (p.getInventory().getItemInMainHand().containsEnchantment(Enchantment.PROTECTION_EXPLOSIONS)) {
                                // Twenty-seventh test, reached only when PROTECTION_ENVIRONMENTAL
                                // and every earlier constant are absent from the held item.
                                Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
                                    @Override
                                    public void run() {
                                        cooldown.remove(p);
                                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("cooldown-end-message")));
                                    }
                                }, getConfig().getLong("cooldown") * 20);
                                ItemStack boek = new ItemStack(Material.ENCHANTED_BOOK, 1);
                                EnchantmentStorageMeta meta = (EnchantmentStorageMeta) boek.getItemMeta();
                                meta.addStoredEnchant(Enchantment.PROTECTION_EXPLOSIONS, p.getInventory().getItemInMainHand().getEnchantmentLevel(Enchantment.PROTECTION_EXPLOSIONS), true);
                                boek.setItemMeta(meta);
                                for(ItemStack left : p.getInventory().addItem(boek).values())
                                    p.getWorld().dropItemNaturally(p.getLocation(), left);
                                p.getInventory().getItemInMainHand().removeEnchantment(Enchantment.PROTECTION_EXPLOSIONS);
                                cooldown.add(p);
                            } else if (p.getInventory().getItemInMainHand().containsEnchantment(Enchantment.PROTECTION_FALL)) {
                                // Twenty-eighth test. The cooldown started here blocks de as a
                                // whole, not just for this item, so switching to another held item
                                // does not let the player use it again early.
                                Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
                                    @Override
                                    public void run() {
                                        cooldown.remove(p);
                                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("cooldown-end-message")));
                                    }
                                }, getConfig().getLong("cooldown") * 20);
                                ItemStack boek = new ItemStack(Material.ENCHANTED_BOOK, 1);
                                EnchantmentStorageMeta meta = (EnchantmentStorageMeta) boek.getItemMeta();
                                meta.addStoredEnchant(Enchantment.PROTECTION_FALL, p.getInventory().getItemInMainHand().getEnchantmentLevel(Enchantment.PROTECTION_FALL), true);
                                boek.setItemMeta(meta);
                                for(ItemStack left : p.getInventory().addItem(boek).values())
                                    p.getWorld().dropItemNaturally(p.getLocation(), left);
                                p.getInventory().getItemInMainHand().removeEnchantment(Enchantment.PROTECTION_FALL);
                                cooldown.add(p);
                            } else if (p.getInventory().getItemInMainHand().containsEnchantment(Enchantment.PROTECTION_FIRE)) {
                                // Twenty-ninth test. The world and location for a possible drop
                                // are taken from the player when the command runs, so the book
                                // falls where they stand at that moment.
                                Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
                                    @Override
                                    public void run() {
                                        cooldown.remove(p);
                                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("cooldown-end-message")));
                                    }
                                }, getConfig().getLong("cooldown") * 20);
                                ItemStack boek = new ItemStack(Material.ENCHANTED_BOOK, 1);
                                EnchantmentStorageMeta meta = (EnchantmentStorageMeta) boek.getItemMeta();
                                meta.addStoredEnchant(Enchantment.PROTECTION_FIRE, p.getInventory().getItemInMainHand().getEnchantmentLevel(Enchantment.PROTECTION_FIRE), true);
                                boek.setItemMeta(meta);
                                for(ItemStack left : p.getInventory().addItem(boek).values())
                                    p.getWorld().dropItemNaturally(p.getLocation(), left);
                                p.getInventory().getItemInMainHand().removeEnchantment(Enchantment.PROTECTION_FIRE);
                                cooldown.add(p);
                            } else if (p.getInventory().getItemInMainHand().containsEnchantment(Enchantment.PROTECTION_PROJECTILE)) {
                                // Thirtieth test, the last of the PROTECTION_ group, reached only
                                // when the other four of them and every constant before them are
                                // missing.
                                Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
                                    @Override
                                    public void run() {
                                        cooldown.remove(p);
                                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("cooldown-end-message")));
                                    }
                                }, getConfig().getLong("cooldown") * 20);
                                ItemStack boek = new ItemStack(Material.ENCHANTED_BOOK, 1);
                                EnchantmentStorageMeta meta = (EnchantmentStorageMeta) boek.getItemMeta();
                                meta.addStoredEnchant(Enchantment.PROTECTION_PROJECTILE, p.getInventory().getItemInMainHand().getEnchantmentLevel(Enchantment.PROTECTION_PROJECTILE), true);
                                boek.setItemMeta(meta);
                                for(ItemStack left : p.getInventory().addItem(boek).values())
                                    p.getWorld().dropItemNaturally(p.getLocation(), left);
                                p.getInventory().getItemInMainHand().removeEnchantment(Enchantment.PROTECTION_PROJECTILE);
                                cooldown.add(p);
                            } else if (p.getInventory().getItemInMainHand().containsEnchantment(Enchantment.QUICK_CHARGE)) {
                                // Thirty-first test. The cooldown is per player, not per
                                // enchantment, so after moving QUICK_CHARGE the player cannot move
                                // anything else until the task for this use runs.
                                Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
                                    @Override
                                    public void run() {
                                        cooldown.remove(p);
                                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("cooldown-end-message")));
                                    }
                                }, getConfig().getLong("cooldown") * 20);
                                ItemStack boek = new ItemStack(Material.ENCHANTED_BOOK, 1);
                                EnchantmentStorageMeta meta = (EnchantmentStorageMeta) boek.getItemMeta();
                                meta.addStoredEnchant(Enchantment.QUICK_CHARGE, p.getInventory().getItemInMainHand().getEnchantmentLevel(Enchantment.QUICK_CHARGE), true);
                                boek.setItemMeta(meta);
                                for(ItemStack left : p.getInventory().addItem(boek).values())
                                    p.getWorld().dropItemNaturally(p.getLocation(), left);
                                p.getInventory().getItemInMainHand().removeEnchantment(Enchantment.QUICK_CHARGE);
                                cooldown.add(p);
                            } else if (p.getInventory().getItemInMainHand().containsEnchantment(Enchantment.RIPTIDE)) {
                                // Thirty-second test. A successful use sends the player no message
                                // at this point; the only feedback is the book itself and, later,
                                // cooldown-end-message from the scheduled task.
                                Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
                                    @Override
                                    public void run() {
                                        cooldown.remove(p);
                                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("cooldown-end-message")));
                                    }
                                }, getConfig().getLong("cooldown") * 20);
                                ItemStack boek = new ItemStack(Material.ENCHANTED_BOOK, 1);
                                EnchantmentStorageMeta meta = (EnchantmentStorageMeta) boek.getItemMeta();
                                meta.addStoredEnchant(Enchantment.RIPTIDE, p.getInventory().getItemInMainHand().getEnchantmentLevel(Enchantment.RIPTIDE), true);
                                boek.setItemMeta(meta);
                                for(ItemStack left : p.getInventory().addItem(boek).values())
                                    p.getWorld().dropItemNaturally(p.getLocation(), left);
                                p.getInventory().getItemInMainHand().removeEnchantment(Enchantment.RIPTIDE);
                                cooldown.add(p);
                            } else if (p.getInventory().getItemInMainHand().containsEnchantment(Enchantment.SILK_TOUCH)) {
                                // Thirty-third test. With cooldown 60 in the config the task waits
                                // 1200 ticks, one minute at the normal 20 ticks per second, before
                                // this player can use de again.
                                Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
                                    @Override
                                    public void run() {
                                        cooldown.remove(p);
                                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("cooldown-end-message")));
                                    }
                                }, getConfig().getLong("cooldown") * 20);
                                ItemStack boek = new ItemStack(Material.ENCHANTED_BOOK, 1);
                                EnchantmentStorageMeta meta = (EnchantmentStorageMeta) boek.getItemMeta();
                                meta.addStoredEnchant(Enchantment.SILK_TOUCH, p.getInventory().getItemInMainHand().getEnchantmentLevel(Enchantment.SILK_TOUCH), true);
                                boek.setItemMeta(meta);
                                for(ItemStack left : p.getInventory().addItem(boek).values())
                                    p.getWorld().dropItemNaturally(p.getLocation(), left);
                                p.getInventory().getItemInMainHand().removeEnchantment(Enchantment.SILK_TOUCH);
                                cooldown.add(p);
                            } else if (p.getInventory().getItemInMainHand().containsEnchantment(Enchantment.SWEEPING_EDGE)) {
                                // Thirty-fourth test, reached only after SILK_TOUCH and all
                                // earlier constants fail; the SWEEPING_EDGE level is passed to the
                                // book unchanged.
                                Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
                                    @Override
                                    public void run() {
                                        cooldown.remove(p);
                                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("cooldown-end-message")));
                                    }
                                }, getConfig().getLong("cooldown") * 20);
                                ItemStack boek = new ItemStack(Material.ENCHANTED_BOOK, 1);
                                EnchantmentStorageMeta meta = (EnchantmentStorageMeta) boek.getItemMeta();
                                meta.addStoredEnchant(Enchantment.SWEEPING_EDGE, p.getInventory().getItemInMainHand().getEnchantmentLevel(Enchantment.SWEEPING_EDGE), true);
                                boek.setItemMeta(meta);
                                for(ItemStack left : p.getInventory().addItem(boek).values())
                                    p.getWorld().dropItemNaturally(p.getLocation(), left);
                                p.getInventory().getItemInMainHand().removeEnchantment(Enchantment.SWEEPING_EDGE);
                                cooldown.add(p);
                            } else if (p.getInventory().getItemInMainHand().containsEnchantment(Enchantment.THORNS)) {
                                // Thirty-fifth test. The scheduled task does not check whether the
                                // player is still online; when it fires it removes the stored
                                // Player from the list and calls sendMessage on it.
                                Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
                                    @Override
                                    public void run() {
                                        cooldown.remove(p);
                                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("cooldown-end-message")));
                                    }
                                }, getConfig().getLong("cooldown") * 20);
                                ItemStack boek = new ItemStack(Material.ENCHANTED_BOOK, 1);
                                EnchantmentStorageMeta meta = (EnchantmentStorageMeta) boek.getItemMeta();
                                meta.addStoredEnchant(Enchantment.THORNS, p.getInventory().getItemInMainHand().getEnchantmentLevel(Enchantment.THORNS), true);
                                boek.setItemMeta(meta);
                                for(ItemStack left : p.getInventory().addItem(boek).values())
                                    p.getWorld().dropItemNaturally(p.getLocation(), left);
                                p.getInventory().getItemInMainHand().removeEnchantment(Enchantment.THORNS);
                                cooldown.add(p);
                            } else if (p.getInventory().getItemInMainHand().containsEnchantment(Enchantment.VANISHING_CURSE)) {
                                // Thirty-sixth test and the second curse in the chain; like
                                // BINDING_CURSE it is moved off the item onto a book for the
                                // normal fee.
                                Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
                                    @Override
                                    public void run() {
                                        cooldown.remove(p);
                                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("cooldown-end-message")));
                                    }
                                }, getConfig().getLong("cooldown") * 20);
                                ItemStack boek = new ItemStack(Material.ENCHANTED_BOOK, 1);
                                EnchantmentStorageMeta meta = (EnchantmentStorageMeta) boek.getItemMeta();
                                meta.addStoredEnchant(Enchantment.VANISHING_CURSE, p.getInventory().getItemInMainHand().getEnchantmentLevel(Enchantment.VANISHING_CURSE), true);
                                boek.setItemMeta(meta);
                                for(ItemStack left : p.getInventory().addItem(boek).values())
                                    p.getWorld().dropItemNaturally(p.getLocation(), left);
                                p.getInventory().getItemInMainHand().removeEnchantment(Enchantment.VANISHING_CURSE);
                                cooldown.add(p);
                            } else if (p.getInventory().getItemInMainHand().containsEnchantment(Enchantment.WATER_WORKER)) {
                                // Last test in the chain. If the item holds none of the 37
                                // constants, WATER_WORKER included, control falls into the else
                                // below and the fee is refunded.
                                Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
                                    @Override
                                    public void run() {
                                        cooldown.remove(p);
                                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("cooldown-end-message")));
                                    }
                                }, getConfig().getLong("cooldown") * 20);
                                ItemStack boek = new ItemStack(Material.ENCHANTED_BOOK, 1);
                                EnchantmentStorageMeta meta = (EnchantmentStorageMeta) boek.getItemMeta();
                                meta.addStoredEnchant(Enchantment.WATER_WORKER, p.getInventory().getItemInMainHand().getEnchantmentLevel(Enchantment.WATER_WORKER), true);
                                boek.setItemMeta(meta);
                                for(ItemStack left : p.getInventory().addItem(boek).values())
                                    p.getWorld().dropItemNaturally(p.getLocation(), left);
                                p.getInventory().getItemInMainHand().removeEnchantment(Enchantment.WATER_WORKER);
                                cooldown.add(p);
                            } else {
                                // Config messages use '&' colour codes, which
                                // translateAlternateColorCodes turns into Minecraft section-sign
                                // codes before sending. Nothing was moved, so the fee is paid back.
                                eco.depositPlayer(p, getConfig().getDouble("price"));
                                // The refund comes before this message, and no cooldown is started
                                // on this path, so the player may try again at once with another
                                // item.
                                p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("no-enchants-found")));
                            }
                        }else {
                            // {PRICE} is replaced with the configured price as text before colour
                            // translation, so with the default the player sees 100 after the $
                            // sign. Nothing has been withdrawn on this path.
                            p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("no-money").replace("{PRICE}", getConfig().getString("price"))));
                        }
                    } else {
                        // Sent without touching the balance; the player stays in the list until
                        // the delayed task removes them.
                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("cooldown-message")));
                    }
                }
            } else if(cmd.getName().equalsIgnoreCase("derl")){
                // Reload is gated on the disenchantment.admin permission; players without it get
                // the no-permission text from config.
                if(p.hasPermission("disenchantment.admin")){
                    // Rereads the config file into memory, replacing what getConfig returns, so
                    // edited prices, cooldowns and messages apply to later uses; tasks already
                    // scheduled keep the delay they were given.
                    this.reloadConfig();
                    // This confirmation uses section-sign colour codes directly and is not read
                    // from the config, unlike the other messages.
                    p.sendMessage("§5Disenchantment §8>> §aConfig reloaded!");
                }else{
                    // Read from the config as it is loaded when the command runs.
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("no-permission")));
                }
            }
        }
        return true;
    }
}
