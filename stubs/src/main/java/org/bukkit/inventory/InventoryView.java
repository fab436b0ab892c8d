// Stand-in for Bukkit's InventoryView: an open window over the player's own inventory. Raw slots
// past the window's size are the player's inventory slots, in order.
package org.bukkit.inventory;

public class InventoryView {

    private final Inventory top;
    private final Inventory bottom;

    public InventoryView(Inventory top, Inventory bottom) {
        this.top = top;
        this.bottom = bottom;
    }

    public Inventory getTopInventory()    { return top; }

    public Inventory getInventory(int rawSlot) { return rawSlot < top.getSize() ? top : bottom; }
    public int convertSlot(int rawSlot)        { return rawSlot < top.getSize() ? rawSlot : rawSlot - top.getSize(); }
}
