// Stand-in for Paper's Bukkit facade: static calls handed to the one running stand-in Server.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    private static Server server;

    private Bukkit() {}

    /**
     * Each new Server replaces the previous one here, unlike Bukkit, which throws when a server is
     * already set.
     */
    public static void setServer(Server running) { server = running; }

    public static Collection<Player> getOnlinePlayers()      { return server.getOnlinePlayers(); }
    public static Player getPlayer(UUID uuid)                { return server.getPlayer(uuid); }
    public static Player getPlayerExact(String name)         { return server.getPlayerExact(name); }
    public static OfflinePlayer getOfflinePlayer(String name) { return server.getOfflinePlayer(name); }
    public static OfflinePlayer getOfflinePlayerIfCached(String name) { return server.getOfflinePlayerIfCached(name); }
    public static BukkitScheduler getScheduler()             { return server.getScheduler(); }

    public static Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new Inventory(owner, size, title);
    }
}
