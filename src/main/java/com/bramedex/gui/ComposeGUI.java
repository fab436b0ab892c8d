/*
 * Builds and opens the 27-slot window where a player finishes a letter. A ComposeHolder carries
 * the recipient and message so the window's owner can be recognised and its data read back later.
 * Every slot except attachment, send and cancel is filled with cyan panes. Slot 12 is then
 * overwritten with the recipient head, and the attachment slot gets the lime placeholder built by
 * buildPlaceholder.
 */
package com.bramedex.gui;

import com.bramedex.BrameDex;
import com.bramedex.utils.ItemBuilder;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * 27-slot compose-letter GUI.
 *
 * Every slot is filled with border panes except:
 * Slot 12 = recipient info (placed over the border)
 * Slot 14 = attachment slot
 * Slot 21 = cancel
 * Slot 23 = send
 */
public class ComposeGUI {

    /**
     * These three slots are skipped by the border fill so they can hold the controls.
     */
    public static final int SLOT_ATTACHMENT = 14; // centre-right
    public static final int SLOT_SEND       = 23;
    public static final int SLOT_CANCEL     = 21;

    private final BrameDex plugin;

    public ComposeGUI(BrameDex plugin) {
        this.plugin = plugin;
    }

    public void open(Player player, String recipient, String message) {
        String title = plugin.getMessageUtils().color("&8&l✉ Compose → &b" + recipient);
        // The holder must exist before createInventory takes it as owner, and the inventory is
        // linked back only afterwards, so the two are wired in this order.
        ComposeHolder holder = new ComposeHolder(recipient, message);
        Inventory inv = Bukkit.createInventory(holder, 27, title);
        holder.setInventory(inv);

        // Border
        ItemStack border = new ItemBuilder(Material.CYAN_STAINED_GLASS_PANE).name(" ").build();
        // Slot 12 receives a border pane here and is replaced just below by the recipient head.
        for (int i = 0; i < 27; i++) {
            if (i == SLOT_ATTACHMENT || i == SLOT_SEND || i == SLOT_CANCEL) continue;
            inv.setItem(i, border);
        }

        // Recipient info
        inv.setItem(12, new ItemBuilder(Material.PLAYER_HEAD)
                .name("&b&lTo: &f" + recipient)
                .lore("&8\"" + truncate(message, 40) + "\"", "",
                        "&7Drop an item in the glowing slot", "&7to attach it as a package.")
                .build());

        // Attachment slot placeholder
        inv.setItem(SLOT_ATTACHMENT, buildPlaceholder());

        // Send button
        inv.setItem(SLOT_SEND, new ItemBuilder(Material.LIME_DYE)
                .name("&a&l✉ Send Letter")
                .lore("&7Sends your letter to &f" + recipient + "&7.", "&7Any item in the slot will be attached.", "",
                        "&eClick to send!")
                .build());

        // Cancel button
        String cancelLore = plugin.getConfigManager().isReturnItemOnCancel()
                ? "&7Your attached item will be returned."
                : "&7Any attached item will &cnot &7be returned.";
        inv.setItem(SLOT_CANCEL, new ItemBuilder(Material.RED_DYE)
                .name("&c&l✖ Cancel")
                .lore(cancelLore, "", "&eClick to cancel.")
                .build());

        player.openInventory(inv);
        plugin.getSoundUtils().play(player, "open-mailbox");
    }

    /** Lime pane that signals "click/shift-click here to attach an item". */
    public static ItemStack buildPlaceholder() {
        return new ItemBuilder(Material.LIME_STAINED_GLASS_PANE)
                .name("&a&l+ Attachment Slot")
                .lore("&7Click or shift-click an item here to attach it.",
                        "&7Leave empty to send without a package.")
                .build();
    }

    private String truncate(String s, int max) {
        // For example, a 50-character message with max 40 becomes its first 40 characters plus
        // "…", which is 41 characters in all.
        return s.length() > max ? s.substring(0, max) + "…" : s;
    }
}
