/*
 * Shows the mail a player has sent in a 54-slot paged view with 28 letters per page. open asks
 * mail storage for the player's sent mail and builds the inventory in the callback, so the view
 * only exists once that list arrives. Each letter becomes a paper item with a preview, send time,
 * delivery status and attachment note, and its mail id is written into the item's persistent data.
 * Navigation arrows appear only when there is a previous or next page, and an empty list shows a
 * placeholder.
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
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Displays sent mail in a read-only, paged layout of 28 mails per page.
 */
public class OutboxGUI {

    public static final int SIZE           = 54;
    private final BrameDex plugin;
    /**
     * Key under which each mail item carries its mail id as an integer in persistent data.
     */
    private final NamespacedKey mailIdKey;

    private static final int MAILS_PER_PAGE = 28;
    /**
     * The seven inner columns of rows 1 to 4; the 28 entries match MAILS_PER_PAGE, so index i on a
     * page maps to mail startIndex + i.
     */
    private static final int[] MAIL_SLOTS = {
            10, 11, 12, 13, 14, 15, 16,
            19, 20, 21, 22, 23, 24, 25,
            28, 29, 30, 31, 32, 33, 34,
            37, 38, 39, 40, 41, 42, 43
    };

    private static final SimpleDateFormat DATE_FORMAT =
            new SimpleDateFormat("MMM dd, HH:mm");

    public OutboxGUI(BrameDex plugin) {
        this.plugin    = plugin;
        this.mailIdKey = new NamespacedKey(plugin, "bramedex_outbox_id");
    }

    public void open(Player player, int page) {
        // The page is not checked against the list size here; a page past the end just shows no
        // letters.
        plugin.getMailStorage().getSentMailForPlayer(player.getUniqueId(), mails -> {
            buildAndOpen(player, mails, page);
        });
    }

    private void buildAndOpen(Player player, List<Mail> mails, int page) {
        String title = "&8&l\ud83d\udce4 Sent Mail &7(" + mails.size() + ")";
        GUIHolder holder = new GUIHolder(GUIHolder.GUIType.OUTBOX, page);
        Inventory inv    = Bukkit.createInventory(holder, SIZE,
                plugin.getMessageUtils().color(title));
        holder.setInventory(inv);

        // borders
        ItemStack border = new ItemBuilder(
                plugin.getConfigManager().getBorderMaterial()).name(" ").build();
        for (int i = 0; i < SIZE; i++) {
            if (isBorderSlot(i)) inv.setItem(i, border);
        }

        // info sign
        inv.setItem(4, new ItemBuilder(Material.OAK_SIGN)
                .name("&e&l\ud83d\udce4 Sent Mail")
                .lore("&7Total sent: &f" + mails.size(),
                        "&7Page:       &f" + (page + 1) + " / " + Math.max(1, totalPages(mails.size())),
                        "",
                        "&8These letters are read-only.")
                .build());

        // mail items
        int startIndex = page * MAILS_PER_PAGE;
        // Stops at whichever runs out first, slots or mails; with 30 mails, page 1 starts at 28
        // and fills only two slots.
        for (int i = 0; i < MAIL_SLOTS.length && (startIndex + i) < mails.size(); i++) {
            Mail mail = mails.get(startIndex + i);
            inv.setItem(MAIL_SLOTS[i], buildSentMailItem(mail));
        }

        // navigation
        if (page > 0)
            inv.setItem(45, new ItemBuilder(Material.ARROW).name("&e&l\u2190 Previous Page").build());

        inv.setItem(49, new ItemBuilder(Material.ARROW).name("&b&l\u2190 Back to Inbox").build());

        // Slot 22 is also a mail slot, but it is only used for the placeholder when there are no
        // mails, so the two never clash.
        if (mails.isEmpty())
            inv.setItem(22, new ItemBuilder(Material.GRAY_STAINED_GLASS_PANE)
                    .name("&7You haven't sent any mail yet").build());

        // The next arrow appears only if mails remain past this page; with 30 mails page 0 has 28
        // < 30 and gets it, page 1 has 56 >= 30 and does not.
        if ((startIndex + MAILS_PER_PAGE) < mails.size())
            inv.setItem(53, new ItemBuilder(Material.ARROW).name("&e&lNext Page \u2192").build());

        player.openInventory(inv);
        plugin.getSoundUtils().play(player, "open-mailbox");
    }

    private ItemStack buildSentMailItem(Mail mail) {
        String time    = DATE_FORMAT.format(new Date(mail.getTimestamp()));
        // Messages longer than 35 characters are cut to 35 and followed by an ellipsis.
        String preview = mail.getMessage().length() > 35
                ? mail.getMessage().substring(0, 35) + "\u2026"
                : mail.getMessage();

        String statusBadge = switch (mail.getDeliveryStatus()) {
            case SENT      -> "&7\ud83d\udcec Sent (not delivered yet)";
            case DELIVERED -> "&a\ud83d\udcea Delivered (unread)";
            case OPENED    -> "&b\ud83d\udced Opened by recipient";
        };

        List<String> lore = new ArrayList<>();
        lore.add("&8\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
        lore.add("&7" + preview);
        lore.add("");
        lore.add("&8Sent: &7" + time);
        lore.add(statusBadge);
        if (mail.hasAttachment()) lore.add("&6\ud83d\udcce Attachment included");

        ItemStack item = new ItemBuilder(Material.PAPER)
                .name("&7To: &f" + mail.getReceiverName())
                .lore(lore)
                .build();

        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            // The id is stored only when the item has meta; otherwise the item carries no id.
            meta.getPersistentDataContainer().set(mailIdKey, PersistentDataType.INTEGER, mail.getId());
            item.setItemMeta(meta);
        }
        return item;
    }

    private boolean isBorderSlot(int slot) {
        // Rows 0 and 5 plus the outer columns; slots 45, 49 and 53 in row 5 are covered by the
        // navigation items written later.
        return slot < 9 || slot >= 45 || slot % 9 == 0 || slot % 9 == 8;
    }

    private int totalPages(int total) {
        // Rounds up, so 29 mails give 2 pages and 0 mails give 0 pages.
        return (int) Math.ceil(total / (double) MAILS_PER_PAGE);
    }
}
