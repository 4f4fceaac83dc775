/*
 * Runs the Disenchantment plug-in end to end on a StandInServer: each test starts a server in a
 * fresh JUnit temporary folder, types console lines and compares what was printed with what
 * players should see. The server prints with auto-flush into one shared buffer, and console()
 * hands that text back and empties the buffer, so each call returns only its own output. start
 * must run before console. Calling start again builds a new server over the same folder, which is
 * how a test makes the plug-in read config.yml from disk again.
 */
package ch.selnorel.disenchantment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

import standin.StandInServer;

/** Drives the plug-in as its users do: loaded by the stand-in server, commands typed at its console. */
class MainTest {
    /**
     * Alex joins with 250 and holds a diamond sword with FIRE_ASPECT 2 and DAMAGE_ALL 10. Level 10
     * is above DAMAGE_ALL's maximum of 5, but hold adds enchantments unsafely. The tests expect
     * the first de to move DAMAGE_ALL 10.
     */
    private static final String HELD = "join Alex 250\nhold Alex DIAMOND_SWORD FIRE_ASPECT 2 DAMAGE_ALL 10";

    @TempDir
    Path folder;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private StandInServer server;

    private String start(boolean vault, boolean economy) throws Exception {
        // A new server also replaces Bukkit's static server, so Bukkit.getPluginManager() in a
        // test refers to the latest start.
        server = new StandInServer(folder.toFile(), vault, economy, new PrintStream(output, true, StandardCharsets.UTF_8));
        // An empty string types one blank line, which the server ignores, so this only collects
        // the start-up log.
        return console("");
    }

    /** Types the lines at the console and returns what the server printed meanwhile. */
    private String console(String lines) {
        for (String line : lines.split("\n"))
            server.console(line);
        String printed = output.toString(StandardCharsets.UTF_8);
        output.reset();
        return printed;
    }

    private Path config() {
        return folder.resolve("plugins/Disenchantment/config.yml");
    }

    private void writeConfig(String text) throws IOException {
        // The data folder does not exist before the first start, so it is created here to seed a
        // config ahead of start.
        Files.createDirectories(config().getParent());
        Files.writeString(config(), text);
    }

    @Test
    void startWritesTheDefaultsAndKeepsWhatTheFileHolds() throws Exception {
        start(true, true);
        Map<String, Object> written = new Yaml().load(Files.readString(config()));
        assertEquals(Map.of("cooldown", 5, "price", 100,
                "no-enchants-found", "&cThere are no enchants to be found on this item!",
                "no-money", "&cYou need at least&d $ {PRICE} &c to perform this command!",
                "cooldown-message", "&cYou are still on coolown for this command!",
                "cooldown-end-message", "&cYour cooldown has ended!",
                "no-permission", "&4You do not have permission to access this command!"), written);

        // The second start runs over a file holding two keys. Those values (9 and &cBroke) must
        // stay, while the five missing defaults are added, giving seven keys with price back at
        // 100.
        writeConfig("cooldown: 9\nno-money: '&cBroke'\n");
        start(true, true);
        Map<String, Object> kept = new Yaml().load(Files.readString(config()));
        assertEquals(9, kept.get("cooldown"));
        assertEquals("&cBroke", kept.get("no-money"));
        assertEquals(7, kept.size());
        assertEquals(100, kept.get("price"));
    }

    @Test
    void startWithoutVaultOrWithoutEconomyDisablesThePlugin() throws Exception {
        // Covers both failing set-ups, no Vault at all and Vault with no economy registered; each
        // must log the same severe line.
        for (boolean vault : new boolean[] {false, true}) {
            String log = start(vault, false);
            assertTrue(log.contains("[SEVERE] Error, no vault detected!"), log);
            assertFalse(Bukkit.getPluginManager().getPlugin("Disenchantment").isEnabled());
            // Once the plug-in is disabled, the server refuses de itself, so the balance stays
            // 250.0 and the sword keeps both enchantments.
            String refused = console(HELD + "\nrun Alex de\nshow Alex");
            assertTrue(refused.startsWith("[Alex] Cannot execute command 'de'"), refused);
            assertTrue(refused.contains("balance 250.0\n  hand: DIAMOND_SWORD x1 FIRE_ASPECT 2 DAMAGE_ALL 10\n"), refused);
        }
    }

    @Test
    void deMovesTheFirstEnchantmentOfTheChainThenCoolsDown() throws Exception {
        start(true, true);
        // First de: 250 minus the default price of 100 gives 150.0, and DAMAGE_ALL 10 leaves the
        // sword for a book in the next free slot.
        assertEquals("Alex: balance 150.0\n  hand: DIAMOND_SWORD x1 FIRE_ASPECT 2\n"
                + "  item: ENCHANTED_BOOK x1 stored DAMAGE_ALL 10\n", console(HELD + "\nrun Alex de\nshow Alex"));
        // A second de inside the cooldown is refused and charges nothing. 99 ticks are one short
        // of the 100 that the default cooldown of 5 must last, which is 20 ticks per unit.
        String again = console("run Alex de\nshow Alex\nwait 99");
        assertEquals("[Alex] §cYou are still on coolown for this command!\nAlex: balance 150.0\n"
                + "  hand: DIAMOND_SWORD x1 FIRE_ASPECT 2\n  item: ENCHANTED_BOOK x1 stored DAMAGE_ALL 10\n", again);
        assertEquals("[Alex] §cYour cooldown has ended!\n", console("wait 1"));
        // Third de: 150 minus 100 leaves 50.0, and FIRE_ASPECT 2 goes to a second book, leaving
        // the sword bare.
        assertEquals("Alex: balance 50.0\n  hand: DIAMOND_SWORD x1\n  item: ENCHANTED_BOOK x1 stored DAMAGE_ALL 10\n"
                + "  item: ENCHANTED_BOOK x1 stored FIRE_ASPECT 2\n", console("run Alex de\nshow Alex"));

        // Bo's 100 pays for exactly one de. fill takes every slot after the hand with bows, so the
        // book finds no room and must lie on the ground at Bo's place.
        String full = console("join Bo 100\nhold Bo BOW ARROW_FIRE 1\nfill Bo BOW\nrun Bo de\nshow Bo");
        assertTrue(full.startsWith("Bo: balance 0.0\n  hand: BOW x1\n"), full);
        assertTrue(full.endsWith("  item: BOW x1\n  dropped: ENCHANTED_BOOK x1 stored ARROW_FIRE 1\n"), full);
    }

    @Test
    void deRefusesWithoutTheConfiguredPriceOrAnEnchantmentOrAPlayer() throws Exception {
        writeConfig("price: 40\n");
        start(true, true);
        // 39 is one short of 40, so de is refused, with {PRICE} replaced by 40 and each & colour
        // code turned into §.
        assertEquals("[Bo] §cYou need at least§d $ 40 §c to perform this command!\nBo: balance 39.0\n"
                + "  hand: BOW x1 ARROW_FIRE 1\n", console("join Bo 39\nhold Bo BOW ARROW_FIRE 1\nrun Bo de\nshow Bo"));
        // Exactly 40 is enough and takes Cy to 0.0.
        assertEquals("Cy: balance 0.0\n  hand: BOW x1\n  item: ENCHANTED_BOOK x1 stored ARROW_FIRE 1\n",
                console("join Cy 40\nhold Cy BOW ARROW_FIRE 1\nrun Cy de\nshow Cy"));

        assertEquals("[Dee] §cThere are no enchants to be found on this item!\nDee: balance 50.0\n"
                + "  hand: DIAMOND_SWORD x1\n", console("join Dee 50\nhold Dee DIAMOND_SWORD\nrun Dee de\nshow Dee"));
        // Any enchantment qualifies, here LUCK 3 on a bow: 50 minus 40 leaves 10.0.
        assertTrue(console("hold Dee BOW LUCK 3\nrun Dee de\nshow Dee").startsWith("Dee: balance 10.0\n"));

        // The console is not a player, and its reply must start with the §4 colour of the
        // no-permission text.
        assertTrue(console("run console de").startsWith("[console] §4"));
    }

    @Test
    void derlRereadsTheConfigOnlyWithThePermission() throws Exception {
        start(true, true);
        // Edits the file under the running plug-in to set cooldown 1 and new permission text;
        // neither takes effect until derl rereads the file.
        Files.writeString(config(), Files.readString(config()).replace("cooldown: 5", "cooldown: 1")
                .replace("&4You do not have permission", "&4Edited: no permission"));
        console("join Bo 0\n" + HELD + "\ngrant Alex disenchantment.admin");
        // Still the old text, so editing the file alone changed nothing.
        assertEquals("[Bo] §4You do not have permission to access this command!\n", console("run Bo derl"));
        assertEquals("[Alex] §5Disenchantment §8>> §aConfig reloaded!\n", console("run Alex derl"));
        assertEquals("[Bo] §4Edited: no permission to access this command!\n", console("run Bo derl"));
        // The reloaded cooldown of 1 must end after 20 ticks: nothing is printed after 19, and the
        // message comes on the 20th.
        console("run Alex de\nwait 19");
        assertEquals("[Alex] §cYour cooldown has ended!\n", console("wait 1"));
    }

    @Test
    void pluginReloadClearsCooldowns() throws Exception {
        start(true, true);
        // reload disables the plug-in, which drops its pending tasks, and then enables it again.
        // The second de right after must go through without a cooldown refusal.
        console(HELD + "\nrun Alex de\nreload\nrun Alex de");
        assertTrue(console("show Alex").endsWith("stored DAMAGE_ALL 10\n  item: ENCHANTED_BOOK x1 stored FIRE_ASPECT 2\n"));
    }
}
