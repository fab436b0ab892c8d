// Stand-in for Bukkit's InventoryHolder: what owns a window.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
