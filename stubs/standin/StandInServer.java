// Stand-in for a Bukkit server with Vault and an economy plug-in, which no registry here serves: it loads the
// plug-in from plugin.yml, keeps players, an in-memory economy, a tick scheduler and one world where items
// can be dropped, and takes console lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * The server, its plug-in manager, services manager, scheduler and world in one. Started from the command line,
 * it reads console lines from standard input until its end; --without-vault starts it with neither Vault nor an
 * economy, --without-economy with Vault but no economy registered.
 */
public class StandInServer implements Server, PluginManager, ServicesManager, BukkitScheduler, World {
    private final PrintStream out;
    private final Logger logger = Logger.getAnonymousLogger();
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final Map<Class<?>, RegisteredServiceProvider<?>> services = new HashMap<>();
    private final Map<String, OnlinePlayer> players = new HashMap<>();
    private final Map<String, Double> balances = new HashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    private final List<Drop> drops = new ArrayList<>();
    private final JavaPlugin plugin;
    private final Set<String> commands;
    private long tick;
    private int lastTaskId;

    private record Task(Plugin plugin, Runnable runnable, long due) {
    }

    private record Drop(Location location, ItemStack item) implements Item {
    }

    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            out.println("[console] " + message);
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    };

    /** Loads the plug-in that plugin.yml names, with the data folder plugins/name/ in the given folder. */
    @SuppressWarnings("unchecked")
    public StandInServer(File folder, boolean vault, boolean economy, PrintStream out) throws Exception {
        this.out = out;
        Bukkit.setServer(this);
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                // Prints as [LEVEL] text with no plug-in name, because every plug-in here logs
                // through this one server logger; Bukkit gives each plug-in a logger that prefixes
                // its name.
                out.println("[" + record.getLevel() + "] " + record.getMessage()
                        + (record.getThrown() == null ? "" : ": " + record.getThrown()));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        if (vault)
            load("Vault", new JavaPlugin() { }, folder);
        if (vault && economy)
            services.put(Economy.class, new RegisteredServiceProvider<Economy>(new Bank()));
        Map<String, Object> description;
        try (InputStream in = StandInServer.class.getResourceAsStream("/plugin.yml")) {
            description = new Yaml().load(in);
        }
        commands = ((Map<String, Object>) description.get("commands")).keySet();
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        load((String) description.get("name"), plugin, folder);
    }

    private void load(String name, JavaPlugin loaded, File folder) {
        loaded.init(this, name, new File(folder, "plugins/" + name));
        plugins.put(name, loaded);
        enablePlugin(loaded);
    }

    public static void main(String[] args) throws Exception {
        List<String> flags = List.of(args);
        boolean vault = !flags.contains("--without-vault");
        StandInServer server = new StandInServer(new File("."), vault, !flags.contains("--without-economy"),
                new PrintStream(System.out, true, StandardCharsets.UTF_8));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; )
            server.console(line);
        server.plugins.values().forEach(server::disablePlugin);
    }

    /** Carries out one console line; a line it can't read is answered with one line saying so. */
    public void console(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "" -> { }
                case "join" -> {
                    double balance = Double.parseDouble(words[2]);
                    players.put(words[1], new OnlinePlayer(words[1]));
                    balances.put(words[1], balance);
                }
                case "hold" -> {
                    OnlinePlayer player = player(words[1]);
                    ItemStack item = new ItemStack(Material.valueOf(words[2]), 1);
                    for (int i = 3; i < words.length; i += 2)
                        item.addUnsafeEnchantment(enchantment(words[i]), Integer.parseInt(words[i + 1]));
                    player.setItemInMainHand(item);
                }
                case "fill" -> {
                    OnlinePlayer player = player(words[1]);
                    while (player.contents.size() < OnlinePlayer.SLOTS)
                        player.addItem(new ItemStack(Material.valueOf(words[2]), 1));
                }
                case "grant" -> player(words[1]).permissions.add(words[2]);
                case "run" -> dispatch(words[1].equals("console") ? console : player(words[1]), words[2],
                        Arrays.copyOfRange(words, 3, words.length));
                case "wait" -> passTicks(Long.parseLong(words[1]));
                case "reload" -> {
                    disablePlugin(plugin);
                    enablePlugin(plugin);
                }
                case "show" -> show(player(words[1]));
                default -> out.println("Unknown verb: " + words[0]);
            }
        } catch (IllegalArgumentException e) {
            out.println("Can't read \"" + line + "\": " + e.getMessage());
        } catch (IndexOutOfBoundsException e) {
            out.println("Can't read \"" + line + "\": a value is missing");
        }
    }

    private OnlinePlayer player(String name) {
        OnlinePlayer player = players.get(name);
        if (player == null)
            throw new IllegalArgumentException("no player " + name);
        return player;
    }

    private static Enchantment enchantment(String name) {
        Enchantment enchantment = Enchantment.getByName(name);
        if (enchantment == null)
            throw new IllegalArgumentException("no enchantment " + name);
        return enchantment;
    }

    /**
     * Matches only the command names from plugin.yml, ignoring case. Unlike Bukkit, it ignores
     * aliases and the command's permission entry, and it sends no usage message when onCommand
     * returns false.
     */
    private void dispatch(CommandSender sender, String label, String[] args) {
        String name = label.toLowerCase();
        if (!commands.contains(name))
            sender.sendMessage("Unknown command.");
        else if (!plugin.isEnabled())
            sender.sendMessage("Cannot execute command '" + label + "': plug-in " + plugin.getName() + " is disabled.");
        else
            plugin.onCommand(sender, new Command(name) { }, label, args);
    }

    private void passTicks(long ticks) {
        for (long i = 0; i < ticks; i++) {
            tick++;
            List<Task> due = tasks.stream().filter(task -> task.due() <= tick).toList();
            tasks.removeAll(due);
            due.forEach(task -> task.runnable().run());
        }
    }

    private void show(OnlinePlayer player) {
        out.println(player.getName() + ": balance " + balances.get(player.getName()));
        for (int slot = 0; slot < player.contents.size(); slot++)
            show(slot == 0 ? "hand" : "item", player.contents.get(slot));
        for (Drop drop : drops)
            if (drop.location() == player.location)
                show("dropped", drop.item());
    }

    private void show(String where, ItemStack item) {
        StringBuilder text = new StringBuilder("  " + where + ": ");
        text.append(item.getType()).append(" x").append(item.getAmount());
        item.getEnchantments().forEach((enchantment, level) ->
                text.append(' ').append(enchantment.getName()).append(' ').append(level));
        if (item.getItemMeta() instanceof EnchantmentStorageMeta book)
            book.getStoredEnchants().forEach((enchantment, level) ->
                    text.append(" stored ").append(enchantment.getName()).append(' ').append(level));
        out.println(text);
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public ServicesManager getServicesManager() {
        return this;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    public void enablePlugin(Plugin enabled) {
        ((JavaPlugin) enabled).setEnabled(true);
    }

    /** Calls onDisable and drops the plug-in's pending tasks. */
    @Override
    public void disablePlugin(Plugin disabled) {
        ((JavaPlugin) disabled).setEnabled(false);
        tasks.removeIf(task -> task.plugin() == disabled);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) services.get(service);
    }

    /** The item lies on the ground where the location is, until the server stops. */
    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        Drop drop = new Drop(location, item);
        drops.add(drop);
        return drop;
    }

    @Override
    public int scheduleSyncDelayedTask(Plugin owner, Runnable task, long delay) {
        // Takes tasks from a disabled plug-in as well, where Bukkit's scheduler throws
        // IllegalPluginAccessException. A task runs in the passTicks step where tick reaches tick
        // + delay, so a delay of 0 runs on the next tick.
        tasks.add(new Task(owner, task, tick + delay));
        return ++lastTaskId;
    }

    /** The economy plug-in: an account a player; a withdrawal above the balance fails and changes nothing. */
    private final class Bank implements Economy {
        @Override
        public double getBalance(OfflinePlayer player) {
            return balances.getOrDefault(player.getName(), 0.0);
        }

        @Override
        public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
            if (amount < 0 || amount > getBalance(player))
                return new EconomyResponse(0, getBalance(player), ResponseType.FAILURE, "Insufficient funds");
            return depositPlayer(player, -amount);
        }

        @Override
        public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
            balances.put(player.getName(), getBalance(player) + amount);
            return new EconomyResponse(amount, getBalance(player), ResponseType.SUCCESS, null);
        }
    }

    /**
     * A player, standing at a place of their own, and the inventory: 36 slots, the first of them the main hand,
     * each holding one stack; added items take the free slots and stack with nothing.
     */
    private final class OnlinePlayer implements Player, PlayerInventory {
        private static final int SLOTS = 36;
        private final String name;
        private final Location location = new Location();
        private final Set<String> permissions = new HashSet<>();
        private final List<ItemStack> contents = new ArrayList<>(List.of(new ItemStack(Material.AIR, 0)));

        OnlinePlayer(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public boolean hasPermission(String permission) {
            // Only permissions added with the grant verb count. Bukkit also applies each
            // permission's default from plugin.yml and gives operators more.
            return permissions.contains(permission);
        }

        @Override
        public void sendMessage(String message) {
            out.println("[" + name + "] " + message);
        }

        @Override
        public PlayerInventory getInventory() {
            return this;
        }

        @Override
        public Location getLocation() {
            return location;
        }

        @Override
        public World getWorld() {
            return StandInServer.this;
        }

        @Override
        public ItemStack getItemInMainHand() {
            // The main hand is fixed to the first slot here, whereas in Bukkit it is whichever
            // hotbar slot the player holds.
            return contents.get(0);
        }

        @Override
        public void setItemInMainHand(ItemStack item) {
            contents.set(0, item == null ? new ItemStack(Material.AIR, 0) : item);
        }

        /** Returns the items that found no free slot, by their place among the arguments. */
        @Override
        public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
            HashMap<Integer, ItemStack> left = new HashMap<>();
            // New items go only after the existing slots, so an empty hand never receives an added
            // item. Bukkit fills the first empty slot, which may be the held one, and merges with
            // similar stacks first.
            for (int i = 0; i < items.length; i++)
                if (contents.size() < SLOTS)
                    contents.add(items[i]);
                else
                    left.put(i, items[i]);
            return left;
        }
    }
}
