/* Stand-in for the Paper server. */
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import net.bratavex.standin.StandInServer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/** Static access to the running server. */
public final class Bukkit {
    private static StandInServer server;

    private Bukkit() {
    }

    /**
     * Bukkit throws on a second setServer; this stub just replaces the server.
     */
    public static void setServer(StandInServer server) {
        Bukkit.server = server;
    }

    public static StandInServer getServer() {
        return server;
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static Collection<Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static Player getPlayer(UUID id) {
        for (Player p : getOnlinePlayers()) {
            if (p.getUniqueId().equals(id)) return p;
        }
        return null;
    }

    /** The online player with exactly this name, ignoring case. */
    public static Player getPlayerExact(String name) {
        for (Player p : getOnlinePlayers()) {
            if (p.getName().equalsIgnoreCase(name)) return p;
        }
        return null;
    }

    public static Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new Inventory(owner, size, title);
    }

    /** Sends the message to every online player and the console. */
    public static void broadcastMessage(String message) {
        // Bukkit returns the recipient count and skips players lacking the broadcast permission;
        // this stub returns nothing.
        for (Player p : getOnlinePlayers()) p.sendMessage(message);
        server.getConsoleSender().sendMessage(message);
    }
}
