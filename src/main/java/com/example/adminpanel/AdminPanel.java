/*
 * Runs a Bukkit plugin that gives players holding adminpanel.use a set of chest-style menus,
 * records /report complaints, and scores movement and melee behaviour into per-player violation
 * levels. onCommand opens the menus, and onInventoryClick then tells each menu apart only by its
 * exact title text. It acts on the clicked raw slot or on the clicked item's display name, so
 * titles and names built in the open methods must match what the click handler compares. The move
 * and damage handlers feed addViolation, which raises the score, sends alerts, warns above 10 and
 * kicks above 20. Per-player state lives in UUID-keyed concurrent maps that join and quit events
 * seed and clear, while enabledChecks and alertsEnabled are flipped from the AntiCheat menu and
 * read by every check.
 */
package com.example.adminpanel;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffectType;

/**
 * Serves as both the plugin entry point and its only event listener; onEnable registers this same
 * instance for events.
 */
public class AdminPanel extends JavaPlugin implements Listener {

    /**
     * addViolation adds to this score and onPlayerJoin sets it to 0. Quitting, an automatic kick,
     * or the Reset Stats button removes it.
     */
    private final Map<UUID, Integer> violationLevels = new ConcurrentHashMap<>(); // UUID -> total violation level
    /**
     * Holds the time of the previous melee hit; together with attackCount it forms the killaura
     * window, which restarts after a gap of more than 1000 ms.
     */
    private final Map<UUID, Long> lastAttackTime = new ConcurrentHashMap<>();
    private final Map<UUID, Integer> attackCount = new ConcurrentHashMap<>();
    /**
     * Holds the time of the last move that ended above a supporting block; the fly check measures
     * air time from this value.
     */
    private final Map<UUID, Long> lastGroundTime = new ConcurrentHashMap<>();
    /**
     * Holds the time of the last speed flag, giving each player a 1000 ms cooldown between speed
     * evaluations.
     */
    private final Map<UUID, Long> lastSpeedFlag = new ConcurrentHashMap<>();
    /**
     * The handlers test for the keys "fly", "speed" and "killaura"; toggleCheck adds or removes
     * them.
     */
    private final Set<String> enabledChecks = ConcurrentHashMap.newKeySet(); // Enabled checks
    /**
     * The AntiCheat menu flips this flag, and addViolation reads it before broadcasting.
     */
    private boolean alertsEnabled = true;
    /**
     * Each list grows by appending, so its last element is always the most recent report against
     * that player.
     */
    private final Map<UUID, List<Report>> reports = new ConcurrentHashMap<>(); // Player UUID -> list of Report objects

    /**
     * Holds one complaint: the reporting Player object, the free-text reason and the server-local
     * creation time.
     */
    public static class Report {
        private final Player reporter;
        private final String reason;
        private final LocalDateTime time;

        public Report(Player reporter, String reason) {
            this.reporter = reporter;
            this.reason = reason;
            this.time = LocalDateTime.now();
        }

        /**
         * Reads the reporter's name when called and appends the ISO-style text of
         * LocalDateTime.toString, giving "name: reason at timestamp".
         */
        public String getSummary() {
            return reporter.getName() + ": " + reason + " at " + time.toString();
        }
    }

    @Override
    public void onEnable() {
        getLogger().info("AdminPanel with AntiCheat & Reports enabled for Minecraft 1.21.4!");
        // Without this registration none of the @EventHandler methods below would receive events.
        Bukkit.getPluginManager().registerEvents(this, this);
        // Default enabled checks
        enabledChecks.addAll(Arrays.asList("fly", "speed", "killaura"));
        // Clears any scores and reports the maps hold at enable time. Players already online get
        // no score entry until they rejoin, and getOrDefault treats a missing entry as 0.
        violationLevels.clear();
        reports.clear();
    }

    @Override
    public void onDisable() {
        getLogger().info("AdminPanel with AntiCheat & Reports disabled!");
    }

    /**
     * Handles "admin" and "report". Returning false for any other command name lets Bukkit show
     * that command's usage text.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("admin")) {
            if (!(sender instanceof Player)) {
                sender.sendMessage("This command can only be used by players!");
                return true;
            }

            Player player = (Player) sender;
            // The same permission gates menu clicks and exempts its holders from all three checks.
            if (!player.hasPermission("adminpanel.use")) {
                player.sendMessage(ChatColor.RED + "You don't have permission to use this command!");
                return true;
            }

            openCustomAdminMenu(player);
            return true;
        } else if (command.getName().equalsIgnoreCase("report")) {
            if (!(sender instanceof Player)) {
                sender.sendMessage("This command can only be used by players!");
                return true;
            }
            Player reporter = (Player) sender;
            // Needs a target name plus at least one word of reason.
            if (args.length < 2) {
                reporter.sendMessage(ChatColor.RED + "Usage: /report <player> <reason>");
                return true;
            }
            // Bukkit.getPlayer finds only online players and matches names more loosely than the
            // getPlayerExact lookups used by the menus.
            Player target = Bukkit.getPlayer(args[0]);
            if (target == null) {
                reporter.sendMessage(ChatColor.RED + "Player not found!");
                return true;
            }
            if (target.equals(reporter)) {
                reporter.sendMessage(ChatColor.RED + "You can't report yourself!");
                return true;
            }
            // Joins every word after the name; for example, args ["Steve", "flying", "fast"] gives
            // the reason "flying fast".
            String reason = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
            // computeIfAbsent creates the list on the first report. Repeat reports from the same
            // reporter are all kept, each as a separate entry.
            reports.computeIfAbsent(target.getUniqueId(), k -> new ArrayList<>()).add(new Report(reporter, reason));
            reporter.sendMessage(ChatColor.GREEN + "Report sent: " + reason);
            getLogger().info(reporter.getName() + " reported " + target.getName() + ": " + reason);
            return true;
        }
        return false;
    }

    private void openCustomAdminMenu(Player player) {
        // Creates a 36-slot, four-row menu. The slot numbers set below must match the main-menu
        // switch in onInventoryClick, and this title must match its string comparison exactly.
        Inventory inv = Bukkit.createInventory(null, 36, ChatColor.DARK_GREEN + "Custom Admin Panel v1.3");

        // Core admin items (slots 10-16)
        inv.setItem(10, createItem(Material.BARRIER, ChatColor.RED + "Ban Player", Arrays.asList(ChatColor.GRAY + "Select player to ban")));
        inv.setItem(12, createItem(Material.SHEARS, ChatColor.YELLOW + "Kick Player", Arrays.asList(ChatColor.GRAY + "Select player to kick")));
        inv.setItem(14, createItem(Material.ENDER_PEARL, ChatColor.GREEN + "Teleport to Player", Arrays.asList(ChatColor.GRAY + "Click to TP")));
        inv.setItem(16, createItem(Material.DIAMOND_SWORD, ChatColor.BLUE + "Change Gamemode", Arrays.asList(ChatColor.GRAY + "Cycle gamemode")));

        // AntiCheat (slot 20)
        inv.setItem(20, createItem(Material.ENDER_EYE, ChatColor.LIGHT_PURPLE + "AntiCheat Controls", Arrays.asList(ChatColor.GRAY + "Manage anti-cheat settings", ChatColor.GRAY + "View violations and toggle checks")));

        // Reports (slot 22)
        inv.setItem(22, createItem(Material.PAPER, ChatColor.DARK_AQUA + "Player Reports", Arrays.asList(ChatColor.GRAY + "View and investigate reports", ChatColor.GRAY + "Click player to spectate")));

        // Additional
        inv.setItem(24, createItem(Material.BOOK, ChatColor.AQUA + "View AntiCheat Logs", Arrays.asList(ChatColor.GRAY + "Top violators")));
        inv.setItem(26, createItem(Material.REDSTONE, ChatColor.DARK_RED + "Reset Stats", Arrays.asList(ChatColor.GRAY + "Reset all violations")));
        inv.setItem(31, createItem(Material.COMPASS, ChatColor.GOLD + "Back to Main", Arrays.asList(ChatColor.GRAY + "Return to hub")));

        player.openInventory(inv);
    }

    /**
     * Lists only reported players who are online right now; UUIDs that Bukkit.getPlayer cannot
     * resolve are skipped.
     */
    private void openReportsMenu(Player player) {
        Map<Player, Integer> reportCounts = new HashMap<>();
        for (Map.Entry<UUID, List<Report>> entry : reports.entrySet()) {
            Player rep = Bukkit.getPlayer(entry.getKey());
            if (rep != null) {
                reportCounts.put(rep, entry.getValue().size());
            }
        }
        // Sorts by report count, highest first; the HashMap leaves players with equal counts in no
        // fixed order.
        List<Map.Entry<Player, Integer>> sorted = reportCounts.entrySet().stream()
        .sorted(Map.Entry.<Player, Integer>comparingByValue().reversed())
        .collect(Collectors.toList());
        // Rounds up to whole rows of 9 and clamps the result to 27..54. For example, 10 players
        // give (10+8)/9=2 rows = 18, raised to 27, and 40 players give 5 rows = 45.
        int size = Math.max(27, ((sorted.size() + 8) / 9) * 9);
        if (size > 54) size = 54;
        Inventory inv = Bukkit.createInventory(null, size, ChatColor.DARK_AQUA + "Player Reports");
        // The bound of size means that players beyond the last slot are simply not shown.
        for (int i = 0; i < sorted.size() && i < size; i++) {
            Map.Entry<Player, Integer> entry = sorted.get(i);
            Player rep = entry.getKey();
            int count = entry.getValue();
            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.GRAY + "Reports: " + count);
            // Looks the list up again by UUID so the lore can show the latest appended report.
            List<Report> playerReports = reports.get(rep.getUniqueId());
            if (!playerReports.isEmpty()) {
                Report last = playerReports.get(playerReports.size() - 1);
                lore.add(ChatColor.GRAY + "Latest: " + last.getSummary());
            }
            lore.add(ChatColor.YELLOW + "Click to spectate & TP");
            // Uses the bare player name as the display name so the click handler can resolve it
            // with getPlayerExact after stripColor.
            inv.setItem(i, createItem(Material.PLAYER_HEAD, rep.getName(), lore));
        }
        player.openInventory(inv);
    }

    private void openAntiCheatMenu(Player player) {
        // Each label shows the check's current state. The click handler reopens this menu after
        // every toggle so the labels refresh.
        Inventory inv = Bukkit.createInventory(null, 27, ChatColor.LIGHT_PURPLE + "AntiCheat Controls");

        inv.setItem(10, createItem(Material.FEATHER, ChatColor.GREEN + "Fly Check: " + (enabledChecks.contains("fly") ? "ON" : "OFF"), Arrays.asList(ChatColor.GRAY + "Toggle fly detection")));
        inv.setItem(12, createItem(Material.SUGAR, ChatColor.GREEN + "Speed Check: " + (enabledChecks.contains("speed") ? "ON" : "OFF"), Arrays.asList(ChatColor.GRAY + "Toggle speed detection")));
        inv.setItem(14, createItem(Material.IRON_SWORD, ChatColor.GREEN + "KillAura Check: " + (enabledChecks.contains("killaura") ? "ON" : "OFF"), Arrays.asList(ChatColor.GRAY + "Toggle kill aura detection")));
        inv.setItem(16, createItem(Material.BELL, ChatColor.YELLOW + "Alerts: " + (alertsEnabled ? "ON" : "OFF"), Arrays.asList(ChatColor.GRAY + "Toggle admin alerts")));

        inv.setItem(22, createItem(Material.ARROW, ChatColor.RED + "Back to Main", Arrays.asList(ChatColor.GRAY + "Return")));

        player.openInventory(inv);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;

        Player player = (Player) event.getWhoClicked();
        // Clicks by players without the permission return here, before any cancellation or action.
        if (!player.hasPermission("adminpanel.use")) return;

        String title = event.getView().getTitle();
        if (title == null) return;

        // Only the plugin's own menus are handled here
        boolean panelMenu = title.equals(ChatColor.DARK_GREEN + "Custom Admin Panel v1.3")
            || title.equals(ChatColor.LIGHT_PURPLE + "AntiCheat Controls")
            || title.equals(ChatColor.DARK_AQUA + "Player Reports")
            || title.equals(ChatColor.RED + "Top Violators")
            || title.equals(ChatColor.RED + "Select Player to Ban")
            || title.equals(ChatColor.YELLOW + "Select Player to Kick")
            || title.equals(ChatColor.GREEN + "Select Player to Teleport To");
        if (!panelMenu) return;

        // Cancelling stops items from being taken or moved in any panel menu. It happens before
        // the item check, so clicks on empty slots are cancelled too.
        event.setCancelled(true);

        // Raw slots number the top menu from 0, so clicks in the player's own inventory get higher
        // numbers and match no case below.
        int slot = event.getRawSlot();
        ItemStack clicked = event.getCurrentItem();
        // Empty slots and items without meta stop here; every menu item gets meta from createItem.
        if (clicked == null || !clicked.hasItemMeta()) return;

        String name = clicked.getItemMeta().getDisplayName();

        if (title.equals(ChatColor.DARK_GREEN + "Custom Admin Panel v1.3")) {
            switch (slot) {
                case 10: // Ban
                openPlayerList(player, ChatColor.RED + "Select Player to Ban", "ban");
                break;
                case 12: // Kick
                openPlayerList(player, ChatColor.YELLOW + "Select Player to Kick", "kick");
                break;
                case 14: // TP
                openPlayerList(player, ChatColor.GREEN + "Select Player to Teleport To", "tp");
                break;
                case 16: // Gamemode
                cycleGamemode(player);
                break;
                case 20: // AntiCheat
                openAntiCheatMenu(player);
                break;
                case 22: // Reports
                openReportsMenu(player);
                break;
                case 24: // Logs
                openViolationList(player);
                break;
                case 26: // Reset
                // Clears only the scores; attack counters and timers in the other maps stay as
                // they are.
                violationLevels.clear();
                player.sendMessage(ChatColor.GREEN + "All violation stats reset!");
                break;
                case 31: // Back
                player.sendMessage(ChatColor.GOLD + "Already on main menu!");
                break;
            }
        } else if (title.equals(ChatColor.LIGHT_PURPLE + "AntiCheat Controls")) {
            switch (slot) {
                // Toggles the check and then reopens the menu so the ON/OFF label is rebuilt from
                // enabledChecks.
                case 10: toggleCheck("fly"); openAntiCheatMenu(player); break;
                case 12: toggleCheck("speed"); openAntiCheatMenu(player); break;
                case 14: toggleCheck("killaura"); openAntiCheatMenu(player); break;
                case 16: alertsEnabled = !alertsEnabled; player.sendMessage(ChatColor.YELLOW + "Alerts " + (alertsEnabled ? "enabled" : "disabled") + "!"); openAntiCheatMenu(player); break;
                case 22: openCustomAdminMenu(player); break; // Back
            }
        } else if (title.equals(ChatColor.DARK_AQUA + "Player Reports")) {
            // This menu is keyed by the item's name rather than its slot. The player may have left
            // since the menu opened, in which case the lookup returns null and the menu just
            // closes.
            String pname = ChatColor.stripColor(name);
            Player target = Bukkit.getPlayerExact(pname);
            if (target != null) {
                // The admin switches to spectator before teleporting; cycleGamemode from /admin is
                // the way back out.
                player.setGameMode(GameMode.SPECTATOR);
                player.teleport(target.getLocation());
                player.sendMessage(ChatColor.YELLOW + "Switched to spectator and teleported to " + target.getName() + ". Use /admin to exit.");
            }
            player.closeInventory();
        } else if (title.equals(ChatColor.RED + "Top Violators")) {
            // Cuts the label back to the name; for example, "Steve (VL: 12)" becomes "Steve". An
            // "Unknown" entry finds no player and only closes the menu.
            String pname = ChatColor.stripColor(name).split(" \\(VL:")[0]; // Extract name
            Player target = Bukkit.getPlayerExact(pname);
            if (target != null) {
                // Teleporting to the entity uses the target's position at click time, not when the
                // menu opened.
                player.teleport(target);
                player.sendMessage(ChatColor.GREEN + "Teleported to " + pname + " (VL: " + violationLevels.getOrDefault(target.getUniqueId(), 0) + ")");
            }
            player.closeInventory();
        } else if (title.equals(ChatColor.RED + "Select Player to Ban") ||
            title.equals(ChatColor.YELLOW + "Select Player to Kick") ||
            title.equals(ChatColor.GREEN + "Select Player to Teleport To")) {

            // The three selection lists share this name lookup; only the title decides which
            // action runs.
            String pname = ChatColor.stripColor(name);
        Player target = Bukkit.getPlayerExact(pname);
        if (target == null) {
            player.sendMessage(ChatColor.RED + "Player not found!");
            player.closeInventory();
            return;
        }

        // Execute based on action (from title)
        String action = getActionFromTitle(title);
        // The action string comes from getActionFromTitle, not from the action argument given to
        // openPlayerList.
        if (action.equals("ban")) {
            // Runs as the console through the server's own ban command, passing only the target's
            // name and no reason.
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "ban " + target.getName());
            player.sendMessage(ChatColor.RED + "Banned " + target.getName() + "!");
        } else if (action.equals("kick")) {
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "kick " + target.getName());
            player.sendMessage(ChatColor.YELLOW + "Kicked " + target.getName() + "!");
        } else if (action.equals("tp")) {
            player.teleport(target.getLocation());
            player.sendMessage(ChatColor.GREEN + "Teleported to " + target.getName() + "!");
        }
        player.closeInventory();
        }
    }

    /**
     * Flips the check's membership in the set and logs the resulting state.
     */
    private void toggleCheck(String check) {
        if (enabledChecks.contains(check)) {
            enabledChecks.remove(check);
        } else {
            enabledChecks.add(check);
        }
        getLogger().info("AntiCheat check '" + check + "' toggled: " + (enabledChecks.contains(check) ? "ON" : "OFF"));
    }

    /**
     * The order of tests matters: titles containing "Ban" or "Kick" map to those actions, and
     * every other title, including the teleport list, falls through to "tp".
     */
    private String getActionFromTitle(String title) {
        if (title.contains("Ban")) return "ban";
        if (title.contains("Kick")) return "kick";
        return "tp";
    }

    /**
     * Shows the five highest scores. Heads go in slots 0, 2, 4, 6 and 8 (i*2), and names that
     * cannot be resolved show as "Unknown".
     */
    private void openViolationList(Player player) {
        // Show top 5 violators
        List<Map.Entry<UUID, Integer>> sorted = violationLevels.entrySet().stream()
        .sorted(Map.Entry.<UUID, Integer>comparingByValue().reversed())
        .limit(5)
        .collect(Collectors.toList());
        Inventory inv = Bukkit.createInventory(null, 27, ChatColor.RED + "Top Violators");
        for (int i = 0; i < sorted.size(); i++) {
            Player p = Bukkit.getPlayer(sorted.get(i).getKey());
            String name = p != null ? p.getName() : "Unknown";
            int vl = sorted.get(i).getValue();
            // The "name (VL: n)" format here must match the split in the Top Violators click
            // branch.
            inv.setItem(i * 2, createItem(Material.PLAYER_HEAD, name + " (VL: " + vl + ")", Arrays.asList(ChatColor.GRAY + "Click to TP")));
        }
        player.openInventory(inv);
    }

    /**
     * Lists every online player except the opener.
     */
    private void openPlayerList(Player player, String title, String action) {
        List<Player> players = Bukkit.getOnlinePlayers().stream()
        .filter(p -> !p.equals(player))
        .collect(Collectors.toList());

        // Uses the same row rounding as the reports menu but with a 9-slot minimum. For example, 0
        // others give a size of 9, and 12 others give 18.
        int size = Math.max(9, ((players.size() + 8) / 9) * 9);
        if (size > 54) size = 54;

        Inventory inv = Bukkit.createInventory(null, size, title);
        for (int i = 0; i < players.size() && i < size; i++) {
            Player p = players.get(i);
            inv.setItem(i, createItem(Material.PLAYER_HEAD, p.getName(), Arrays.asList(ChatColor.GRAY + "UUID: " + p.getUniqueId())));
        }

        player.openInventory(inv);
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        // Admins, creative players and players already flying are never checked for fly or speed.
        if (player.hasPermission("adminpanel.use") || player.getGameMode() == GameMode.CREATIVE || player.isFlying()) {
            return;
        }

        if (!enabledChecks.contains("fly") && !enabledChecks.contains("speed")) {
            return;
        }

        long now = System.currentTimeMillis();
        Location from = event.getFrom();
        Location to = event.getTo();
        // Some move events carry no destination, and there is nothing to measure without one.
        if (to == null) return;

        // Any upward velocity, such as from a jump or knockback, skips the fly check for this
        // move.
        boolean isAscending = player.getVelocity().getY() > 0;

        // Fly check: skipped while ascending; ignore ground, water, lava, cobweb; grace period of 3s
        if (enabledChecks.contains("fly") && !isAscending) {
            // Tests the block one below the destination. Solid blocks, water, lava and cobweb
            // count as support.
            boolean onGround = isInAcceptableBlock(to.clone().subtract(0, 1, 0));
            boolean moveUp = from.getY() < to.getY();

            if (!onGround && moveUp) {
                // A missing entry defaults to now-3000, so the difference is exactly 3000 and not
                // greater. A flag therefore needs a recorded support time more than 3 s old; for
                // example, a rising unsupported move 3500 ms after the last support adds 1 point.
                long lastGround = lastGroundTime.getOrDefault(uuid, now - 3000L);
                if (now - lastGround > 3000L) { // 3s grace after landing
                    getLogger().info("Fly flag for " + player.getName() + " - air time: " + (now - lastGround));
                    addViolation(player, "fly", 1);
                }
            } else if (onGround) {
                // Only a supported move resets the timer; level or falling moves in mid-air do not.
                lastGroundTime.put(uuid, now);
            }
        }

        // Speed check: with cooldown of 1s, acceptable blocks, potion effects
        if (enabledChecks.contains("speed")) {
            long lastFlag = lastSpeedFlag.getOrDefault(uuid, 0L);
            // Within 1000 ms of a speed flag this return ends the whole handler; the fly check has
            // already run by then.
            if (now - lastFlag < 1000L) {
                return; // Cooldown
            }

            // Straight-line 3D distance of a single move event, so rising counts too; a fall is
            // measured at the starting height, so only its sideways part counts.
            double distance = from.distance(to.clone().subtract(0, Math.min(0, to.getY() - from.getY()), 0));
            boolean hasSprint = player.isSprinting();
            boolean hasSpeedEffect = player.hasPotionEffect(PotionEffectType.SPEED);
            boolean hasJumpBoost = player.hasPotionEffect(PotionEffectType.JUMP_BOOST);
            // Ladders and vines are the block at the destination position itself; ice is the
            // block beneath it, which the player stands on.
            Material toBlock = to.getBlock().getType();
            Material belowBlock = to.clone().subtract(0, 1, 0).getBlock().getType();
            boolean slipperyOrBoost = belowBlock == Material.ICE || belowBlock == Material.PACKED_ICE ||
            toBlock == Material.LADDER || toBlock == Material.VINE;

            // Sprinting takes precedence over the Speed effect. For example, sprinting onto ice
            // allows 1.0+0.3=1.3, and walking with Speed and Jump Boost allows 0.6+0.3=0.9.
            double maxAllowed = hasSprint ? 1.0D : (hasSpeedEffect ? 0.6D : 0.5D);
            if (slipperyOrBoost || hasJumpBoost) {
                maxAllowed += 0.3D;
            }

            if (distance > maxAllowed) {
                getLogger().info("Speed flag for " + player.getName() + " - dist: " + distance + ", threshold: " + maxAllowed);
                // The penalty grows with distance and is truncated; for example, 1.4 gives
                // (int)7.0 = 7 points.
                addViolation(player, "speed", (int) (distance * 5));
                // Only a flag starts the cooldown; moves that pass leave lastSpeedFlag unchanged.
                lastSpeedFlag.put(uuid, now);
            }
        }
    }

    private boolean isInAcceptableBlock(Location loc) {
        Material block = loc.getBlock().getType();
        // Any solid material counts as ground, as do the three listed non-solid blocks.
        return block.isSolid() || block == Material.WATER || block == Material.LAVA || block == Material.COBWEB;
    }

    @EventHandler
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        // Only direct hits by a player are counted.
        if (!(event.getDamager() instanceof Player) || event.getDamager() instanceof Projectile) {
            return;
        }

        Player player = (Player) event.getDamager();
        if (player.hasPermission("adminpanel.use")) {
            return;
        }

        if (!enabledChecks.contains("killaura")) {
            return;
        }

        UUID uuid = player.getUniqueId();
        long now = System.currentTimeMillis();
        long lastAttack = lastAttackTime.getOrDefault(uuid, 0L);

        // If more than 1000 ms have passed since the previous hit, the count restarts at 0, so
        // this hit counts as 1.
        if (now - lastAttack > 1000L) {
            attackCount.put(uuid, 0);
        }

        lastAttackTime.put(uuid, now);
        attackCount.put(uuid, attackCount.getOrDefault(uuid, 0) + 1);

        // For example, nine hits each within 1 s of the one before flag on the ninth, adding 3
        // points and cancelling that damage. Each further hit also flags until a pause of more
        // than 1 s.
        if (attackCount.get(uuid) > 8) { // More than 8 attacks without a 1s pause
            getLogger().info("KillAura flag for " + player.getName() + " - attacks: " + attackCount.get(uuid));
            addViolation(player, "killaura", 3);
            event.setCancelled(true); // Cancel excessive damage
        }
    }

    /**
     * Every check funnels through here, so alerts, warnings and kicks follow the same thresholds
     * whichever check fired.
     */
    private void addViolation(Player player, String check, int vlAdd) {
        UUID uuid = player.getUniqueId();
        int newVl = violationLevels.getOrDefault(uuid, 0) + vlAdd;
        violationLevels.put(uuid, newVl);

        if (alertsEnabled) {
            // Only players holding adminpanel.alert receive this broadcast.
            Bukkit.broadcast(ChatColor.RED + "AntiCheat Alert: " + player.getName() + " (" + check + ", VL: " + newVl + ")", "adminpanel.alert");
        }
        getLogger().warning(player.getName() + " AntiCheat: " + check + " VL: " + newVl);

        // Auto actions
        if (newVl > 20) {
            player.kickPlayer(ChatColor.RED + "Kicked for cheating: " + check + " (VL: " + newVl + ")");
            violationLevels.remove(uuid);
        } else if (newVl > 10) {
            player.sendMessage(ChatColor.RED + "Warning: Suspicious activity (" + check + ", VL: " + newVl + ")!");
        }
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        // A join always starts the player at 0, whatever score may remain.
        violationLevels.put(uuid, 0);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        violationLevels.remove(uuid);
        lastAttackTime.remove(uuid);
        attackCount.remove(uuid);
        lastGroundTime.remove(uuid);
        lastSpeedFlag.remove(uuid);
        // Also drops every report filed against the quitting player.
        reports.remove(uuid);
    }

    /**
     * All menu items are built here, so each one carries the meta that onInventoryClick requires
     * before acting.
     */
    private ItemStack createItem(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    private void cycleGamemode(Player player) {
        GameMode currentMode = player.getGameMode();
        GameMode newMode;
        // Cycles survival, creative, adventure, spectator, then back to survival; the default case
        // covers spectator.
        switch (currentMode) {
            case SURVIVAL:
            newMode = GameMode.CREATIVE;
            break;
            case CREATIVE:
            newMode = GameMode.ADVENTURE;
            break;
            case ADVENTURE:
            newMode = GameMode.SPECTATOR;
            break;
            default:
            newMode = GameMode.SURVIVAL;
        }
        player.setGameMode(newMode);
        player.sendMessage(ChatColor.BLUE + "Gamemode changed to " + newMode.name() + "!");
        player.closeInventory();
    }
}
