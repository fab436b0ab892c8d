// Stand-in for Bukkit's InventoryClickEvent: a click on a raw slot of the open window. The stand-in
// moves no items on its own, so cancelling a click changes nothing.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent {

    private final InventoryView view;
    private final Player player;
    private final int rawSlot;
    private final boolean shift;

    public InventoryClickEvent(InventoryView view, Player player, int rawSlot, boolean shift) {
        this.view = view;
        this.player = player;
        this.rawSlot = rawSlot;
        this.shift = shift;
    }

    public HumanEntity getWhoClicked()        { return player; }
    public Inventory getInventory()           { return view.getTopInventory(); }
    public InventoryView getView()            { return view; }
    public int getRawSlot()                   { return rawSlot; }
    public int getSlot()                      { return view.convertSlot(rawSlot); }
    public ItemStack getCurrentItem()         { return view.getInventory(rawSlot).getItem(getSlot()); }
    public ItemStack getCursor()              { return player.getItemOnCursor(); }
    public boolean isShiftClick()             { return shift; }
    public void setCancelled(boolean cancel)  {}
}
