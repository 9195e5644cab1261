// Stand-in for the server API, which no registry here serves.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;

import standin.StandInServer;

/**
 * Static access to the running server; the stand-in server answers every call.
 */
public final class Bukkit {

    /** Set by the stand-in server when it starts. */
    public static StandInServer server;

    private Bukkit() {
    }

    public static PluginManager getPluginManager() {
        return (listener, plugin) -> server.listeners.add(listener);
    }

    public static Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new StandInServer.Menu(size, title);
    }

    /**
     * The online player of that name, ignoring case, else the first whose name starts with it.
     */
    public static Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        return exact != null ? exact : server.players.values().stream()
        .filter(p -> p.getName().toLowerCase().startsWith(name.toLowerCase()))
        .findFirst().orElse(null);
    }

    public static Player getPlayer(UUID id) {
        return server.players.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public static Player getPlayerExact(String name) {
        return server.players.get(name.toLowerCase());
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server.players.values();
    }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        return server.command(sender, commandLine);
    }

    public static ConsoleCommandSender getConsoleSender() {
        return server.console;
    }

    /**
     * Sends the message to the online players and the console holding the permission.
     */
    public static int broadcast(String message, String permission) {
        List<CommandSender> receivers = Stream.concat(server.players.values().stream(), Stream.of(server.console))
        .filter(s -> s.hasPermission(permission))
        .collect(Collectors.toList());
        receivers.forEach(s -> s.sendMessage(message));
        return receivers.size();
    }
}
