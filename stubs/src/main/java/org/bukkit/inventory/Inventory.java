// Stand-in for Bukkit's Inventory: slots holding copies put in, and handing back the live stack.
package org.bukkit.inventory;

import java.util.HashMap;

public class Inventory {

    private static final int MAX_STACK = 64;

    private final InventoryHolder holder;
    private final String title;
    private final ItemStack[] items;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.title = title;
        this.items = new ItemStack[size];
    }

    public InventoryHolder getHolder() { return holder; }
    public String getTitle()           { return title; }
    public int getSize()               { return items.length; }

    public ItemStack getItem(int slot) {
        // A stack set to amount 0 through the live reference is gone from the slot.
        if (items[slot] != null && items[slot].getAmount() <= 0) items[slot] = null;
        return items[slot];
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item == null ? null : item.clone();
    }

    public int firstEmpty() {
        for (int i = 0; i < items.length; i++) if (getItem(i) == null) return i;
        return -1;
    }

    /** Tops up like stacks, then fills empty slots, 64 a slot; returns what did not fit by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < stacks.length; n++) {
            ItemStack rest = stacks[n].clone();
            for (int i = 0; i < items.length && rest.getAmount() > 0; i++) {
                if (getItem(i) != null && items[i].isSimilar(rest)) moveInto(items[i], rest);
            }
            for (int i = 0; i < items.length && rest.getAmount() > 0; i++) {
                if (getItem(i) == null) {
                    items[i] = rest.clone();
                    items[i].setAmount(0);
                    moveInto(items[i], rest);
                }
            }
            if (rest.getAmount() > 0) left.put(n, rest);
        }
        return left;
    }

    private static void moveInto(ItemStack target, ItemStack rest) {
        int moved = Math.min(MAX_STACK - target.getAmount(), rest.getAmount());
        target.setAmount(target.getAmount() + moved);
        rest.setAmount(rest.getAmount() - moved);
    }
}
