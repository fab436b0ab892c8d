// Stand-in for Bukkit's InventoryDragEvent (the console has no drag, so nothing fires it).
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;

public class InventoryDragEvent {

    private final Inventory inventory;
    private boolean cancelled;

    public InventoryDragEvent(Inventory inventory) { this.inventory = inventory; }

    public Inventory getInventory()            { return inventory; }
    public void setCancelled(boolean cancel)   { cancelled = cancel; }
    public boolean isCancelled()               { return cancelled; }
}
