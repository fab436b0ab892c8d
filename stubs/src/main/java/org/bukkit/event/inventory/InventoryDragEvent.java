// Stand-in for Bukkit's InventoryDragEvent (the console has no drag, so nothing fires it).
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;

public class InventoryDragEvent {

    private final Inventory inventory;

    public InventoryDragEvent(Inventory inventory) { this.inventory = inventory; }

    public Inventory getInventory()            { return inventory; }
    public void setCancelled(boolean cancel)   {}
}
