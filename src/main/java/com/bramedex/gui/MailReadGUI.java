/*
 * Builds and shows a 27-slot chest view for one piece of mail: a paper item with the sender, date,
 * delivery status and word-wrapped message, plus the attachment, delete, return, reply and back
 * buttons. open fills the borders first and then writes the button slots over them, so later
 * writes win where the two overlap. A message starting with "[RETURNED]" marks the letter as
 * returned; that adds a note to the letter and leaves out the return and reply buttons. The public
 * static slot getters expose the same slot numbers used here, so outside code can match clicks to
 * this layout.
 */
package com.bramedex.gui;

import com.bramedex.BrameDex;
import com.bramedex.mail.Mail;
import com.bramedex.utils.ItemBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Rendered when a player opens a specific piece of mail.
 *
 * Layout (27 slots):
 *
 * Row 0:  border
 * Row 1:  border [letter] border [attachment] border [delete] border [return] border
 *                  ^-10            ^-12                ^-14            ^-16
 * Row 2:  border [reply]  border  border  border  border  [back]  border
 *                  ^-19                                     ^-25
 */
public class MailReadGUI {

    /**
     * Shared by every open call; the double space separates the date from the time in the letter
     * lore.
     */
    private static final SimpleDateFormat DATE_FORMAT =
            new SimpleDateFormat("MMM dd, yyyy  HH:mm");

    // Key slots
    private static final int SLOT_LETTER     = 10;
    private static final int SLOT_ATTACHMENT = 12;
    private static final int SLOT_DELETE     = 14;
    private static final int SLOT_RETURN     = 16;
    private static final int SLOT_REPLY      = 19;
    private static final int SLOT_BACK       = 25;

    /**
     * Supplies the message colouring used for the title and the claim hint.
     */
    private final BrameDex plugin;

    public MailReadGUI(BrameDex plugin) {
        this.plugin = plugin;
    }

    public void open(Player player, Mail mail) {
        String title = plugin.getMessageUtils().color(
                "&8\u2709 Letter from &b" + mail.getSenderName());

        // The holder owns the inventory and records the view type, a zero page and the mail id, so
        // an open inventory can be traced back to this letter.
        GUIHolder holder = new GUIHolder(GUIHolder.GUIType.MAIL_READ, 0, mail.getId());
        Inventory inv    = Bukkit.createInventory(holder, 27, title);
        holder.setInventory(inv);

        // borders
        ItemStack border = new ItemBuilder(Material.GRAY_STAINED_GLASS_PANE)
                .name(" ").build();
        for (int i = 0; i < 27; i++) {
            // Rows 0 and 2 are fully bordered here, so slots 19 and 25 start as glass and only
            // become buttons because they are written afterwards.
            if (isBorderSlot(i)) inv.setItem(i, border);
        }

        // ── Letter content ────────────────────────────────────────────────────
        String time     = DATE_FORMAT.format(new Date(mail.getTimestamp()));
        // A returned letter is recognised only by this prefix on its message text, and the flag is
        // reused below for the note and both hidden buttons.
        boolean returned = mail.getMessage().startsWith("[RETURNED]");

        List<String> letterLore = new ArrayList<>();
        letterLore.add("&8From: &7" + mail.getSenderName());
        letterLore.add("&8Date: &7" + time);
        letterLore.add("&8Status: " + statusLabel(mail));
        letterLore.add("");
        letterLore.add("&8\u2500\u2500\u2500\u2500\u2500 Message \u2500\u2500\u2500\u2500\u2500");
        // Each wrapped line gets its own white colour code because every lore entry is a separate
        // line.
        for (String line : wrapMessage(mail.getMessage(), 40))
            letterLore.add("&f" + line);
        if (returned) {
            letterLore.add("");
            letterLore.add("&c&o\u2709 This letter was returned to you.");
        }

        inv.setItem(SLOT_LETTER, new ItemBuilder(Material.PAPER)
                .name("&e&lMail #" + mail.getId())
                .lore(letterLore).build());

        // ── Attachment ────────────────────────────────────────────────────────
        if (mail.hasAttachment()) {
            // The stored item is cloned so the claim hint added to this copy's lore does not alter
            // the mail's own attachment.
            ItemStack att  = mail.getAttachedItem().clone();
            ItemMeta meta  = att.getItemMeta();
            if (meta != null) {
                // The existing lore is copied into a new list, or an empty one is used when there
                // is none, before the hint is appended.
                List<String> lore = meta.getLore() != null
                        ? new ArrayList<>(meta.getLore()) : new ArrayList<>();
                lore.add("");
                lore.add(plugin.getMessageUtils().color("&e\u25b6 Click to claim this item"));
                meta.setLore(lore);
                att.setItemMeta(meta);
            }
            inv.setItem(SLOT_ATTACHMENT, att);
        } else {
            inv.setItem(SLOT_ATTACHMENT, new ItemBuilder(Material.ITEM_FRAME)
                    .name("&8No Attachment")
                    .lore("&7This letter had no package.")
                    .build());
        }

        // ── Delete ────────────────────────────────────────────────────────────
        inv.setItem(SLOT_DELETE, new ItemBuilder(Material.BARRIER)
                .name("&c&l\ud83d\uddd1 Delete Mail")
                .lore("&7Permanently removes this letter.",
                        "&cThis cannot be undone!")
                .build());

        // ── Return to sender ─────────────────────────────────────────────────
        if (!returned) {
            // For a returned letter this slot is not a border slot, so it stays empty.
            inv.setItem(SLOT_RETURN, new ItemBuilder(Material.ENDER_EYE)
                    .name("&b&l\u21a9 Return to Sender")
                    .lore("&7Send this letter back to &f" + mail.getSenderName() + "&7.",
                            "&7Any unclaimed attachment will also be returned.",
                            "",
                            "&eClick to return")
                    .build());
        }

        // ── Reply ─────────────────────────────────────────────────────────────
        if (!returned) {
            // For a returned letter slot 19 keeps the border pane placed earlier.
            inv.setItem(SLOT_REPLY, new ItemBuilder(Material.WRITABLE_BOOK)
                    .name("&a&l\u270e Reply")
                    .lore("&7Quickly reply to &f" + mail.getSenderName() + "&7.",
                            "&7Opens the compose window.",
                            "",
                            "&eClick to reply")
                    .build());
        }

        // ── Back ──────────────────────────────────────────────────────────────
        inv.setItem(SLOT_BACK, new ItemBuilder(Material.ARROW)
                .name("&e\u2190 Back to Inbox").build());

        player.openInventory(inv);
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private boolean isBorderSlot(int slot) {
        // In 27 slots this marks all of rows 0 and 2 plus columns 0 and 8 of row 1; for example
        // slot 17 gives 17 % 9 = 8, so it is a border.
        return slot < 9 || slot >= 18 || slot % 9 == 0 || slot % 9 == 8;
    }

    private String statusLabel(Mail mail) {
        // The switch has no default, so it covers exactly these three delivery statuses.
        return switch (mail.getDeliveryStatus()) {
            case SENT      -> "&7\ud83d\udcec Sent";
            case DELIVERED -> "&a\ud83d\udcea Delivered";
            case OPENED    -> "&8\ud83d\udced Opened";
        };
    }

    /**
     * Greedy word wrap on single spaces; a null or empty message yields the single line "(empty)".
     */
    private List<String> wrapMessage(String message, int width) {
        List<String> lines = new ArrayList<>();
        if (message == null || message.isEmpty()) { lines.add("(empty)"); return lines; }
        String[] words = message.split(" ");
        StringBuilder current = new StringBuilder();
        for (String word : words) {
            // The buffer's length already includes a trailing space after each word; with width
            // 40, a 12-character buffer and a 30-character word give 12 + 30 + 1 = 43, so the
            // buffer is flushed first. The non-empty check stops a word longer than the width from
            // producing a blank line; such a word is put on a line of its own without being split.
            if (current.length() + word.length() + 1 > width && current.length() > 0) {
                lines.add(current.toString().trim());
                current = new StringBuilder();
            }
            current.append(word).append(" ");
        }
        // Flushes the last partial line; trim removes the trailing space appended after each word.
        if (current.length() > 0) lines.add(current.toString().trim());
        return lines;
    }

    // ── Slot accessors ────────────────────────────────────────────────────────
    public static int getSlotDelete()     { return SLOT_DELETE; }
    public static int getSlotReturn()     { return SLOT_RETURN; }
    public static int getSlotAttachment() { return SLOT_ATTACHMENT; }
    public static int getSlotReply()      { return SLOT_REPLY; }
    public static int getSlotBack()       { return SLOT_BACK; }
}
