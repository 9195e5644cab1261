// Stand-in for the Minecraft server, which can't be had here: it does the host's part for the plugin.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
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

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads the plugin that plugin.yml on the class path names, hands it typed commands and events,
 * and prints what the players and the console see. Each console line stands for one action.
 */
public class StandInServer {

    public final List<Listener> listeners = new ArrayList<>();
    /** Online players by lower-case name, in the order they joined. */
    public final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    /** The console holds every permission. */
    public final ConsoleCommandSender console = new ConsoleCommandSender() {
        public void sendMessage(String message) {
            say("[console] " + message);
        }

        public boolean hasPermission(String name) {
            return true;
        }
    };
    private final PrintStream out;
    /** Blocks placed in the flat world, by "x y z". */
    private final Map<String, Material> blocks = new HashMap<>();
    private final Set<String> banned = new HashSet<>();
    private final Set<String> commands;
    private final JavaPlugin plugin;

    @SuppressWarnings("unchecked")
    public StandInServer(PrintStream out) throws ReflectiveOperationException {
        this.out = out;
        Bukkit.server = this;
        Logger root = Logger.getLogger("");
        for (Handler handler : root.getHandlers()) {
            root.removeHandler(handler);
        }
        root.addHandler(new Handler() {
            public void publish(LogRecord record) {
                say(record.getLevel() + ": [" + record.getLoggerName() + "] " + record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
        Map<String, Object> description = new Yaml().load(StandInServer.class.getResourceAsStream("/plugin.yml"));
        commands = ((Map<String, Object>) description.get("commands")).keySet();
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.onEnable();
    }

    /**
     * Reads console lines until "stop" or the end of input, then disables the plugin.
     */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            server.handle(line);
        }
        server.stop();
    }

    public void stop() {
        plugin.onDisable();
    }

    /**
     * Runs one console line; a line that fails prints why and the console goes on.
     */
    public void handle(String line) {
        String[] w = line.trim().split("\\s+");
        try {
            switch (w[0]) {
                case "":
                break;
                case "join":
                join(w[1], w.length > 2 && w[2].equals("op"));
                break;
                case "quit":
                leave(online(w[1]), " left the game");
                break;
                case "click":
                click(online(w[1]), Integer.parseInt(w[2]));
                break;
                case "move":
                StandInPlayer mover = online(w[1]);
                Location to = new Location(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
                call(new PlayerMoveEvent(mover, mover.getLocation(), to));
                mover.location = to;
                break;
                case "block":
                blocks.put(Integer.parseInt(w[1]) + " " + Integer.parseInt(w[2]) + " " + Integer.parseInt(w[3]), Material.valueOf(w[4].toUpperCase()));
                break;
                case "set":
                StandInPlayer player = online(w[1]);
                if (!w[2].matches("sprinting|flying|speed|jump_boost") || !w[3].matches("on|off")) {
                    throw new IllegalArgumentException("set NAME sprinting|flying|speed|jump_boost on|off");
                }
                if (w[3].equals("on")) player.states.add(w[2]); else player.states.remove(w[2]);
                break;
                case "hit":
                online(w[2]); // the one hit must be online too
                EntityDamageByEntityEvent hit = new EntityDamageByEntityEvent(online(w[1]));
                call(hit);
                say("hit " + (hit.isCancelled() ? "cancelled" : "went through"));
                break;
                default:
                String rest = line.trim().substring(w[0].length()).trim();
                if (w[0].startsWith("/")) {
                    command(console, line.trim().substring(1));
                } else if (rest.startsWith("/")) {
                    command(online(w[0]), rest.substring(1));
                } else {
                    say("unknown line: " + line);
                }
            }
        } catch (RuntimeException e) {
            say("cannot run '" + line.trim() + "': " + e);
        }
    }

    /**
     * Runs a command line without its slash: the plugin's commands from plugin.yml, and the
     * server's own kick and ban.
     */
    public boolean command(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        String label = words[0].toLowerCase();
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        if (commands.contains(label)) {
            return plugin.onCommand(sender, new Command(label), label, args);
        }
        if (!label.matches("kick|ban") || args.length == 0 || !sender.hasPermission("minecraft.command." + label)) {
            sender.sendMessage(ChatColor.RED + "Unknown or incomplete command: " + commandLine);
            return false;
        }
        if (label.equals("ban")) {
            banned.add(args[0].toLowerCase());
        }
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null && label.equals("kick")) {
            sender.sendMessage(ChatColor.RED + "No player was found");
            return false;
        }
        if (target != null) {
            target.kickPlayer(label.equals("ban") ? "You are banned from this server." : "Kicked by an operator.");
        }
        sender.sendMessage((label.equals("ban") ? "Banned " : "Kicked ") + args[0]);
        return true;
    }

    /** The block at a point: what `block` placed there, else stone below y 64 and air above. */
    public Material blockAt(int x, int y, int z) {
        return blocks.getOrDefault(x + " " + y + " " + z, y < 64 ? Material.STONE : Material.AIR);
    }

    void say(String text) {
        out.println(ChatColor.stripColor(text));
    }

    /** Takes the player off the server and tells the plugin. */
    void leave(StandInPlayer player, String how) {
        players.remove(player.getName().toLowerCase());
        say(player.getName() + how);
        call(new PlayerQuitEvent(player));
    }

    private void join(String name, boolean op) {
        if (banned.contains(name.toLowerCase())) {
            say(name + " was refused: banned");
            return;
        }
        if (players.containsKey(name.toLowerCase())) {
            throw new IllegalArgumentException(name + " is already online");
        }
        StandInPlayer player = new StandInPlayer(this, name, op);
        players.put(name.toLowerCase(), player);
        say(name + " joined the game");
        call(new PlayerJoinEvent(player));
    }

    /** A click on a raw slot of the open menu, or of the player's own empty inventory. */
    private void click(StandInPlayer player, int slot) {
        Menu menu = player.menu;
        InventoryView view = menu != null ? menu : () -> "Crafting";
        ItemStack item = menu != null && slot >= 0 && slot < menu.items.length ? menu.items[slot] : null;
        InventoryClickEvent event = new InventoryClickEvent(player, view, slot, item);
        call(event);
        say("click " + (event.isCancelled() ? "cancelled" : "not cancelled"));
    }

    private StandInPlayer online(String name) {
        StandInPlayer player = players.get(name.toLowerCase());
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    /** Calls each registered @EventHandler method that takes this kind of event. */
    private void call(Object event) {
        for (Listener listener : new ArrayList<>(listeners)) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("could not pass " + event.getClass().getSimpleName(), e.getCause());
                    }
                }
            }
        }
    }

    /**
     * A chest menu made by createInventory; it is its own view, with the title it was made with.
     */
    public static class Menu implements Inventory, InventoryView {
        final ItemStack[] items;
        private final String title;

        public Menu(int size, String title) {
            this.items = new ItemStack[size];
            this.title = title;
        }

        public void setItem(int index, ItemStack item) {
            items[index] = item;
        }

        public String getTitle() {
            return title;
        }
    }
}
