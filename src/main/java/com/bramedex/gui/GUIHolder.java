package com.bramedex.gui;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Typed {@link InventoryHolder} used to identify plugin GUIs.
 * Carries the GUI type, active page, and an optional data field.
 */
public class GUIHolder implements InventoryHolder {

    public enum GUIType { INBOX, OUTBOX, MAIL_READ }

    /**
     * Stays null until setInventory links the created inventory.
     */
    private Inventory inventory;
    private final GUIType type;
    /**
     * The page is zero-based; MailGUI displays page + 1.
     */
    private final int     page;
    /**
     * Defaults to 0 through the two-argument constructor. Its meaning depends on the GUI type.
     */
    private final int     data;

    public GUIHolder(GUIType type, int page) {
        this(type, page, 0);
    }

    public GUIHolder(GUIType type, int page, int data) {
        this.type = type;
        this.page = page;
        this.data = data;
    }

    public void setInventory(Inventory inventory) { this.inventory = inventory; }

    @Override public Inventory getInventory() { return inventory; }
    public GUIType getType()  { return type; }
    public int     getPage()  { return page; }
    public int     getData()  { return data; }
}
