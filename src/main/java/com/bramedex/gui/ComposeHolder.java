/*
 * Marks an inventory as the compose window and keeps the recipient and message given to ComposeGUI
 * for the code that later handles that window.
 */
package com.bramedex.gui;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/** Holder for the compose-letter GUI. */
public class ComposeHolder implements InventoryHolder {

    private Inventory inventory;
    private final String recipient;
    private final String message;

    public ComposeHolder(String recipient, String message) {
        this.recipient = recipient;
        this.message   = message;
    }

    /**
     * The inventory stays null until ComposeGUI.open links it, right after creating the inventory.
     */
    public void setInventory(Inventory inventory) { this.inventory = inventory; }
    public String getRecipient(){ return recipient; }
    public String getMessage()  { return message; }

    @Override public Inventory getInventory() { return inventory; }
}
