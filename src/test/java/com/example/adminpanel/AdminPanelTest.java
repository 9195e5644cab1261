/*
 * Tests the AdminPanel plugin end to end by typing console lines into a StandInServer and checking
 * what comes out. Each test gets a new server writing into an in-memory buffer. run resets the
 * buffer, passes lines to handle one by one and returns what they printed. Tests check that text,
 * the menu slots parsed from it, or player state read back through Bukkit, which the latest server
 * in start answers. Timing rules are tested with real sleeps, so those tests take seconds.
 */
package com.example.adminpanel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

/**
 * Loads AdminPanel through the stand-in server, as a server loads it from plugin.yml, and drives
 * it with the console's typed lines.
 */
class AdminPanelTest {

    /** Eight quick melee hits: the most that the killaura check lets through. */
    private static final String[] EIGHT_HITS = new String[8];

    static {
        // Every entry is Bob hitting Carol, so run(EIGHT_HITS) sends eight hits with no pause
        // between them.
        Arrays.fill(EIGHT_HITS, "hit Bob Carol");
    }

    /**
     * The enable message printed while the constructor runs stays here until the first run resets
     * the buffer.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private StandInServer server;

    @BeforeEach
    void start() throws Exception {
        // A new server per test, so players, bans and placed blocks start empty and a new plugin
        // instance is enabled.
        server = new StandInServer(new PrintStream(out, true, StandardCharsets.UTF_8));
    }

    /** Runs console lines and returns what they printed. */
    private String run(String... lines) {
        // Reset first, so the result holds only what these lines printed.
        out.reset();
        for (String line : lines) {
            // handle catches runtime failures and prints 'cannot run', so a bad line fails only
            // the assertions that follow it.
            server.handle(line);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void assertSees(String printed, String... expected) {
        for (String text : expected) {
            // Each piece is matched as a substring, in any order, with the whole output shown on
            // failure.
            assertTrue(printed.contains(text), "expected '" + text + "' in:\n" + printed);
        }
    }

    /** The filled slots of the menus that were shown. */
    private static List<Integer> slots(String printed) {
        // With (?m), ^ matches at every line start. openInventory prints one "  N: " line per
        // filled slot, so when one output holds several menus their slots all come back, in order.
        return Pattern.compile("(?m)^  (\\d+): ").matcher(printed).results()
        .map(m -> Integer.valueOf(m.group(1))).collect(Collectors.toList());
    }

    private static Player player(String name) {
        // Exact, case-insensitive lookup that gives null once the player has left.
        return Bukkit.getPlayerExact(name);
    }

    @Test
    void loadEnablesPluginWithAllChecksOnAndStopDisablesIt() {
        // Read straight from out because start printed it before any run reset the buffer.
        assertSees(out.toString(StandardCharsets.UTF_8), "AdminPanel with AntiCheat & Reports enabled");
        // Slot 20 of the main menu opens the check controls, which show each setting's state.
        assertSees(run("join Alice op", "Alice /admin", "click Alice 20"),
            "Fly Check: ON", "Speed Check: ON", "KillAura Check: ON", "Alerts: ON");
        server.stop();
        assertSees(out.toString(StandardCharsets.UTF_8), "AdminPanel with AntiCheat & Reports disabled!");
    }

    @Test
    void reportSendsTheReasonWords() {
        // The expected reason has single spaces because command splits the line on runs of
        // whitespace before the plugin gets the words.
        assertSees(run("join Alice", "join Bob", "Bob /report Alice flies over   the wall"),
            "[Bob] Report sent: flies over the wall", "Bob reported Alice: flies over the wall");
    }

    @Test
    void reportRefusesConsoleMissingReasonUnknownPlayerAndOneself() {
        run("join Bob");
        // A line that starts with a slash is sent by the console.
        assertSees(run("/report Bob hacks"), "[console] This command can only be used by players!");
        // Only the target is given and no reason.
        assertSees(run("Bob /report Alice"), "[Bob] Usage: /report <player> <reason>");
        assertSees(run("Bob /report Zed hacks"), "[Bob] Player not found!");
        assertSees(run("Bob /report Bob hacks"), "[Bob] You can't report yourself!");
    }

    @Test
    void adminOpensThePanelForOpsOnly() {
        String printed = run("join Alice op", "join Bob", "Alice /admin");
        // The panel is a 36-slot chest.
        assertSees(printed, "Alice sees menu 'Custom Admin Panel v1.3' (36 slots)", "10: Ban Player");
        // The main menu layout that later tests click: 10 ban, 12 kick, 14 teleport, 16 game mode,
        // 20 check controls, 22 reports, 24 top violators, 26 reset, 31 back.
        assertEquals(List.of(10, 12, 14, 16, 20, 22, 24, 26, 31), slots(printed));
        assertSees(run("Bob /admin"), "[Bob] You don't have permission to use this command!");
        assertSees(run("/admin"), "[console] This command can only be used by players!");
    }

    @Test
    void banRemovesThePlayerForGood() {
        run("join Alice op", "join Bob", "Alice /admin");
        String list = run("click Alice 10");
        assertSees(list, "sees menu 'Select Player to Ban'", "0: Bob");
        // Only Bob is offered, not Alice herself.
        assertEquals(List.of(0), slots(list));
        assertSees(run("click Alice 0"), "[Alice] Banned Bob!");
        assertNull(player("Bob"));
        assertSees(run("join Bob"), "Bob was refused: banned");
        assertNull(player("Bob"));

        // With Bob banned, 55 players can be banned, yet only 54 slots come back.
        for (int i = 0; i < 55; i++) {
            run("join P" + i);
        }
        // The main menu is opened again so that slot 10 means the ban button.
        run("Alice /admin");
        assertEquals(54, slots(run("click Alice 10")).size(), "a full chest of the 55 others");
    }

    @Test
    void kickRemovesThePlayer() {
        run("join Alice op", "join Bob", "Alice /admin", "click Alice 12");
        assertSees(run("click Alice 0"), "Bob was kicked", "[Alice] Kicked Bob!");
        assertNull(player("Bob"));
    }

    @Test
    void teleportTakesTheAdminToTheTarget() {
        // Bob steps 0.36 blocks off the spawn point, under the 0.5 walking limit, so a match of
        // locations cannot come from both players staying at spawn.
        run("join Alice op", "join Bob", "move Bob 0.3 64 0.2", "Alice /admin", "click Alice 14");
        assertSees(run("click Alice 0"), "[Alice] Teleported to Bob!");
        // Compared as printed coordinates because Location here has no equals.
        assertEquals(player("Bob").getLocation().toString(), player("Alice").getLocation().toString());
    }

    @Test
    void gamemodeCyclesThroughAllFourModes() {
        run("join Alice op");
        // Starting from SURVIVAL, each click on slot 16 moves one mode along the list, and the
        // fourth click comes back to SURVIVAL.
        for (GameMode mode : List.of(GameMode.CREATIVE, GameMode.ADVENTURE, GameMode.SPECTATOR, GameMode.SURVIVAL)) {
            run("Alice /admin", "click Alice 16");
            assertEquals(mode, player("Alice").getGameMode());
        }
    }

    @Test
    void antiCheatControlsToggleChecksAndAlerts() {
        run("join Alice op", "join Bob", "join Carol", "Alice /admin", "click Alice 20");
        assertSees(run("click Alice 10"), "Fly Check: OFF", "AntiCheat check 'fly' toggled: OFF");
        assertSees(run("click Alice 12"), "Speed Check: OFF");
        assertSees(run("click Alice 14"), "KillAura Check: OFF");
        // With all three checks off, a 3-block step and nine hits in a row give no flag and no
        // cancelled hit.
        String off = run("move Bob 3 64 0") + run(EIGHT_HITS) + run("hit Bob Carol");
        assertFalse(off.contains("flag") || off.contains("hit cancelled"), off);

        // In the controls screen, slot 12 turns speed back on and slot 16 turns alerts off.
        assertSees(run("click Alice 12", "click Alice 16"), "Speed Check: ON", "[Alice] Alerts disabled!", "Alerts: OFF");
        // Bob is at x 3 after the unchecked step, so this step is 3 blocks: it is still flagged,
        // but no alert is printed.
        String silent = run("move Bob 6 64 0");
        assertSees(silent, "Speed flag for Bob");
        assertFalse(silent.contains("AntiCheat Alert"), silent);
        // In the controls screen, slot 22 leads back to the main menu.
        assertSees(run("click Alice 22"), "sees menu 'Custom Admin Panel v1.3'");
    }

    @Test
    void reportsListTheMostReportedFirstAndSpectateOnClick() {
        // Carol gets two reports and Bob one. Carol moves 0.4 so that spectating her can be told
        // apart from staying at spawn.
        run("join Alice op", "join Bob", "join Carol", "join Dave", "move Carol 0.4 64 0",
            "Dave /report Bob spam", "Bob /report Carol xray", "Dave /report Carol fly hacks", "Alice /admin");
        String menu = run("click Alice 22");
        // Highest count first; the latest report on Carol is Dave's, and the time after 'at ' is
        // not checked.
        assertSees(menu, "0: Carol | Reports: 2 | Latest: Dave: fly hacks at ", "1: Bob | Reports: 1");
        assertSees(run("click Alice 0"), "[Alice] Switched to spectator and teleported to Carol.");
        assertEquals(GameMode.SPECTATOR, player("Alice").getGameMode());
        assertEquals(player("Carol").getLocation().toString(), player("Alice").getLocation().toString());
    }

    @Test
    void topViolatorsShowsFiveHighestFirstAndTeleports() {
        // Carol's 2-block step is over the 0.5 walking limit and gives VL 10 at five per block;
        // the other four stay at VL 0.
        run("join Alice op", "join Bob", "join Carol", "join Dave", "join Erin", "join Fay", "move Carol 2 64 0");
        String menu = run("Alice /admin", "click Alice 24");
        // The first nine slots belong to the main menu in the same output, and the five violators
        // fill every second slot from 0.
        assertEquals(List.of(0, 2, 4, 6, 8), slots(menu).subList(9, 14));
        assertSees(menu, "0: Carol (VL: 10)");
        assertSees(run("click Alice 0"), "[Alice] Teleported to Carol (VL: 10)");
        assertEquals(player("Carol").getLocation().toString(), player("Alice").getLocation().toString());
    }

    @Test
    void resetStatsClearsEveryViolationLevel() {
        run("join Alice op", "join Bob", "move Bob 2 64 0", "Alice /admin");
        assertSees(run("click Alice 26"), "[Alice] All violation stats reset!");
        // Bob is still online but is not listed, so the reset removes entries rather than setting
        // them to 0; the last test shows a player at VL 0 being listed.
        assertEquals(List.of(), slots(run("click Alice 24")));
    }

    @Test
    void backToMainSaysAlreadyThere() {
        assertSees(run("join Alice op", "Alice /admin", "click Alice 31"), "[Alice] Already on main menu!");
    }

    @Test
    void clicksAreCancelledInPanelMenusOnly() {
        run("join Alice op");
        // With no menu open, the view is the player's own inventory, titled Crafting, and the
        // click is not cancelled.
        assertSees(run("click Alice 5"), "click not cancelled");
        run("Alice /admin");
        // Empty slot 0 and slot 40, past the 36-slot chest, are both cancelled, so the open menu
        // decides, not the item clicked.
        assertSees(run("click Alice 0"), "click cancelled");
        assertSees(run("click Alice 40"), "click cancelled");
    }

    @Test
    void flyCheckFlagsUnsupportedRisesAfterThreeSeconds() throws InterruptedException {
        // Bob moves once in place so that he starts on the ground at y 64.
        run("join Alice op", "join Bob", "set Bob sprinting on", "move Bob 0 64 0");
        // This one-block rise over air, right after joining, is not flagged.
        assertFalse(run("move Bob 0 65 0").contains("Fly flag"), "within the grace period");
        run("move Bob 0 64 0");
        // Just over the three seconds, after which the same rise is flagged with VL 1.
        Thread.sleep(3100);
        assertSees(run("move Bob 0 65 0"), "Fly flag for Bob", "AntiCheat Alert: Bob (fly, VL: 1)");

        // Slot 20, then slot 10, turns the fly check off.
        run("Alice /admin", "click Alice 20", "click Alice 10");
        assertFalse(run("move Bob 0 66 0").contains("Fly flag"), "fly check is off");
    }

    @Test
    void speedCheckAllowsEachLimitAndNoMore() {
        // Ice at y 63 under x -1 and -2 is for Fay, and ladders at feet height at z -1 and -2 are
        // for Gus.
        run("block -1 63 0 ICE", "block -2 63 0 ICE", "block 0 64 -1 LADDER", "block 0 64 -2 LADDER");
        // Each row is a name, a state to set, a direction and the one-step limit.
        Object[][] cases = {
            {"Bob", "", 1, 0, 0.5}, {"Carol", "speed", 0, 1, 0.6}, {"Dave", "sprinting", 1, 0, 1.0},
            {"Erin", "jump_boost", 0, 1, 0.8}, {"Fay", "", -1, 0, 0.8}, {"Gus", "", 0, -1, 0.8}};
        for (Object[] c : cases) {
            String name = (String) c[0];
            int dx = (int) c[2];
            int dz = (int) c[3];
            double limit = (double) c[4];
            // An empty line does nothing, which covers the rows with no state.
            run("join " + name, c[1].equals("") ? "" : "set " + name + " " + c[1] + " on");
            // For Dave the step is 0.95, under his 1.0 limit; the next move to 2.0 is a 1.05 step
            // and is flagged.
            String under = run("move " + name + " " + dx * (limit - 0.05) + " 64 " + dz * (limit - 0.05));
            assertFalse(under.contains("Speed flag"), under);
            assertSees(run("move " + name + " " + dx * 2 * limit + " 64 " + dz * 2 * limit), "Speed flag for " + name);
        }
        // Hal drops 1.5 blocks into the dug-out floor while moving 0.3 sideways. The 3D distance
        // is about 1.53, so no flag shows that only the sideways part is measured.
        String fall = run("join Hal", "block 0 63 0 AIR", "block 0 62 0 AIR", "move Hal 0.3 62.5 0");
        assertFalse(fall.contains("Speed flag"), "a fall counts only sideways:\n" + fall);
    }

    @Test
    void speedFlagAddsFiveVlPerBlockThenWaitsOneSecond() throws InterruptedException {
        run("join Bob");
        // A 1.4-block walking step gives 1.4 × 5 = 7.
        assertSees(run("move Bob 1.4 64 0"), "(speed, VL: 7)");
        // The next step of 1.4 comes within a second and is not flagged.
        assertFalse(run("move Bob 2.8 64 0").contains("Speed flag"), "cooling down");
        Thread.sleep(1000);
        // After the second has passed, the same step adds 7 more, to 14.
        assertSees(run("move Bob 4.2 64 0"), "(speed, VL: 14)");
    }

    @Test
    void moveChecksSkipOpsCreativeAndFlyingPlayers() {
        run("join Alice op", "join Carol", "join Dave", "set Dave flying on");
        // Set directly on the player object, since the console has no game-mode line.
        player("Carol").setGameMode(GameMode.CREATIVE);
        String printed = run("move Alice 3 64 0", "move Carol 3 64 0", "move Dave 3 64 0");
        assertFalse(printed.contains("flag"), printed);
    }

    @Test
    void killAuraCancelsTheNinthHitWithoutAPause() throws InterruptedException {
        run("join Alice op", "join Bob", "join Carol");
        run(EIGHT_HITS);
        // A pause of over a second starts a new count, so the next eight hits all pass.
        Thread.sleep(1100);
        assertFalse(run(EIGHT_HITS).contains("hit cancelled"), "the pause starts a new count");
        // The ninth hit with no pause is cancelled and gives VL 3.
        assertSees(run("hit Bob Carol"), "KillAura flag for Bob", "AntiCheat Alert: Bob (killaura, VL: 3)", "hit cancelled");
        assertFalse(run("hit Alice Carol").contains("hit cancelled"), "ops are not checked");
    }

    @Test
    void violationsAlertWarnAndKick() {
        run("join Alice op", "join Bob", "join Carol");
        run(EIGHT_HITS);
        String first = run("hit Bob Carol");
        // The first alert goes to the op and the console, not to Bob, and there is no warning yet.
        assertSees(first, "[Alice] AntiCheat Alert: Bob (killaura, VL: 3)", "[console] AntiCheat Alert: Bob");
        assertFalse(first.contains("[Bob] AntiCheat Alert") || first.contains("Warning"), first);
        // Each hit past eight adds 3, with no wait between flags: the fourth flag reaches VL 12
        // and warns Bob.
        assertSees(run("hit Bob Carol", "hit Bob Carol", "hit Bob Carol"), "[Bob] Warning: Suspicious activity (killaura, VL: 12)!");
        // The seventh flag, at VL 21, kicks Bob.
        assertSees(run("hit Bob Carol", "hit Bob Carol", "hit Bob Carol"), "Bob was kicked: Kicked for cheating: killaura (VL: 21)");
        assertNull(player("Bob"));
        // A kicked player is not listed among the top violators.
        assertFalse(run("Alice /admin", "click Alice 24").contains("Bob"));
    }

    @Test
    void joinStartsAtZeroAndQuitDropsStateAndReports() {
        // Before quitting, Bob has VL 10 from the 2-block step, one report against him and eight
        // counted hits.
        run("join Alice op", "join Bob", "join Carol", "move Bob 2 64 0", "Carol /report Bob spam");
        run(EIGHT_HITS);
        run("quit Bob", "Alice /admin");
        assertFalse(run("click Alice 24").contains("Bob"));
        run("Alice /admin");
        // The report on Bob is gone with him, so the reports menu is empty.
        assertEquals(List.of(), slots(run("click Alice 22")));
        run("join Bob");
        // If the eight earlier hits were still counted, this hit would be the ninth within a
        // second and would be cancelled.
        assertFalse(run("hit Bob Carol").contains("hit cancelled"), "attack count dropped");
        run("Alice /admin");
        // Rejoining gives Bob a listed entry at VL 0.
        assertSees(run("click Alice 24"), "Bob (VL: 0)");
    }
}
