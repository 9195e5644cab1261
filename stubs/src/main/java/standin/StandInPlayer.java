// Stand-in for the Minecraft server, which can't be had here: a player typed in at its console.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

/**
 * An online player. An op holds every permission, others none.
 */
public class StandInPlayer implements Player {
    /** Set from the console: sprinting, flying, speed and jump_boost. */
    final Set<String> states = new HashSet<>();
    Location location = new Location(0, 64, 0);
    StandInServer.Menu menu;
    private final StandInServer server;
    private final String name;
    private final boolean op;
    private GameMode gameMode = GameMode.SURVIVAL;

    StandInPlayer(StandInServer server, String name, boolean op) {
        this.server = server;
        this.name = name;
        this.op = op;
    }

    public String getName() {
        return name;
    }

    /** The same for every session of a name, as on an offline-mode server. */
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public boolean hasPermission(String permission) {
        return op;
    }

    public void sendMessage(String message) {
        server.say("[" + name + "] " + message);
    }

    /** Shows the menu: its title, then each filled slot with name and lore. */
    public InventoryView openInventory(Inventory inventory) {
        menu = (StandInServer.Menu) inventory;
        server.say(name + " sees menu '" + menu.getTitle() + "' (" + menu.items.length + " slots)");
        for (int i = 0; i < menu.items.length; i++) {
            if (menu.items[i] != null) {
                ItemMeta meta = menu.items[i].getItemMeta();
                server.say("  " + i + ": " + meta.getDisplayName() + " | " + String.join(" | ", meta.getLore()));
            }
        }
        return menu;
    }

    public void closeInventory() {
        if (menu != null) {
            menu = null;
            server.say(name + " closed the menu");
        }
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode mode) {
        gameMode = mode;
    }

    public boolean isFlying() {
        return states.contains("flying");
    }

    public Vector getVelocity() {
        return new Vector(0, 0, 0);
    }

    public boolean isSprinting() {
        return states.contains("sprinting");
    }

    public boolean hasPotionEffect(PotionEffectType type) {
        return states.contains(type.name().toLowerCase());
    }

    public boolean teleport(Location to) {
        location = to.clone();
        server.say(name + " is now at " + location);
        return true;
    }

    public boolean teleport(Entity destination) {
        return teleport(destination.getLocation());
    }

    public Location getLocation() {
        return location.clone();
    }

    public void kickPlayer(String message) {
        server.leave(this, " was kicked: " + message);
    }
}
