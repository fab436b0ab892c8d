// Stand-in for Bukkit's Player: an online player played from the stand-in server's console. What the
// player gets is printed with colour codes stripped.
package org.bukkit.entity;

import java.util.UUID;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class Player implements CommandSender, OfflinePlayer, HumanEntity {

    private final Server server;
    private final String name;
    private final UUID uuid;
    private final Inventory inventory = new Inventory(null, 36, "Inventory");
    private World world;
    private InventoryView view;
    private ItemStack cursor;

    public Player(Server server, String name, UUID uuid, World world) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
        this.world = world;
    }

    @Override public String getName()        { return name; }
    @Override public UUID getUniqueId()      { return uuid; }
    /**
     * Always true here; Bukkit gives false for a player who has never joined before.
     */
    @Override public boolean hasPlayedBefore() { return true; }
    @Override public boolean hasPermission(String permission) { return server.hasPermission(this, permission); }

    @Override
    public void sendMessage(String message) { server.print("[" + name + "] " + ChatColor.stripColor(message)); }

    public boolean isOnline()               { return server.getPlayer(uuid) == this; }
    public World getWorld()                 { return world; }
    public void setWorld(World world)       { this.world = world; }
    public Location getLocation()           { return new Location(world, name); }
    public Inventory getInventory()         { return inventory; }
    /**
     * Null while no window is open, where Bukkit returns the player's own inventory view.
     */
    public InventoryView getOpenInventory() { return view; }
    public ItemStack getItemOnCursor()      { return cursor; }
    public void setItemOnCursor(ItemStack item) { cursor = item; }

    /**
     * Fires no InventoryOpenEvent, so unlike Bukkit nothing can cancel the opening.
     */
    public InventoryView openInventory(Inventory top) {
        closeInventory();
        view = new InventoryView(top, inventory);
        server.print("[" + name + " opens] " + ChatColor.stripColor(top.getTitle()));
        return view;
    }

    public void closeInventory() {
        if (view == null) return;
        Inventory top = view.getTopInventory();
        view = null;
        server.getPluginManager().callEvent(new InventoryCloseEvent(this, top));
        // As in the game, what the cursor held goes back to the inventory, or drops when it is full.
        if (cursor != null) inventory.addItem(cursor).values().forEach(i -> world.dropItemNaturally(getLocation(), i));
        cursor = null;
    }

    /**
     * Location, volume and pitch are ignored; only the sound name is printed.
     */
    public void playSound(Location location, String sound, float volume, float pitch) {
        server.print("[" + name + " sound] " + sound);
    }

    public Spigot spigot() { return new Spigot(); }

    public class Spigot {
        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            String where = type == ChatMessageType.ACTION_BAR ? " action bar] " : "] ";
            server.print("[" + name + where + ChatColor.stripColor(BaseComponent.toLegacyText(components)));
        }
    }
}
