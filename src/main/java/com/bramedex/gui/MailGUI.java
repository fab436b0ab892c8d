/*
 * Shows a player's inbox as a paged 54-slot chest. open asks storage for the player's mail, and in
 * the callback builds the window: border, info book, up to 28 mail items, and the bottom bar. Each
 * mail item has its id stamped into its persistent data under mailIdKey, so click handling can map
 * a clicked item back to a mail. The page number travels in a GUIHolder of type INBOX.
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
 * Inbox GUI.
 *
 * <p>Layout (54-slot, 6 rows):</p>
 * <pre>
 *  Row 0  : [B][B][B][B][I][B][B][B][B]   (I = info book)
 *  Row 1-4: 28 mail-slot items, border in the outer columns
 *  Row 5  : [prev/B][B][B][compose][close][sent][B][B][next/B]
 * </pre>
 */
public class MailGUI {

    /** GUI size — 54 slots (6 rows). */
    public static final int SIZE = 54;

    /**
     * This equals the number of entries in MAIL_SLOTS, so a full page fills every mail slot.
     */
    private static final int MAILS_PER_PAGE = 28;

    /** Slots available for mail-item display (rows 1–4, cols 1–7). */
    private static final int[] MAIL_SLOTS = {
            10, 11, 12, 13, 14, 15, 16,
            19, 20, 21, 22, 23, 24, 25,
            28, 29, 30, 31, 32, 33, 34,
            37, 38, 39, 40, 41, 42, 43
    };

    private final BrameDex plugin;
    /**
     * The key is exposed by getMailIdKey so other code can read the stamped id from a clicked
     * item.
     */
    private final NamespacedKey mailIdKey;

    public MailGUI(BrameDex plugin) {
        this.plugin    = plugin;
        this.mailIdKey = new NamespacedKey(plugin, "bramedex_id");
    }

    // ── Public API ────────────────────────────────────────────────────────────

    public void open(Player player, int page) {
        // The window is built only once storage delivers the list. The placeholder cache refresh
        // is requested straight away, without waiting for that callback.
        plugin.getMailStorage().getMailForPlayer(player.getUniqueId(), mails ->
                buildAndOpen(player, mails, page));
        plugin.getPlaceholderCache().refresh(player.getUniqueId());
    }

    // ── Internal builder ──────────────────────────────────────────────────────

    private void buildAndOpen(Player player, List<Mail> mails, int page) {
        long unreadCount = mails.stream().filter(m -> !m.isRead()).count();

        // The unread count is added to the title only when it is positive. The combined text is
        // colour-translated once, at createInventory.
        String title = unreadCount > 0
                ? plugin.getConfigManager().getGUITitle() + " &7(&c" + unreadCount + " unread&7)"
                : plugin.getConfigManager().getGUITitle();

        GUIHolder holder = new GUIHolder(GUIHolder.GUIType.INBOX, page);
        Inventory inv = Bukkit.createInventory(holder, SIZE,
                plugin.getMessageUtils().color(title));
        holder.setInventory(inv);

        ItemStack border = new ItemBuilder(plugin.getConfigManager().getBorderMaterial())
                .name(" ").build();
        // Fill border
        for (int i = 0; i < SIZE; i++) {
            // Border panes also fill the bottom row. The arrow and button items placed later
            // replace them where needed.
            if (isBorderSlot(i)) inv.setItem(i, border);
        }

        // Info book at slot 4
        inv.setItem(4, new ItemBuilder(Material.BOOK)
                .name("&b&l✉ Post Office Box")
                .lore(
                        "&7Total mail: &f" + mails.size(),
                        "&7Unread:     &c" + unreadCount,
                        "&7Page:       &f" + (page + 1) + " / " + Math.max(1, totalPages(mails.size())),
                        "",
                        "&8Hold a item & /mail send to attach it")
                .build());

        // Mail items
        int startIndex = page * MAILS_PER_PAGE;
        // For example, with 30 mails on page 1, startIndex is 28, so only i = 0 and 1 run and they
        // fill slots 10 and 11.
        for (int i = 0; i < MAIL_SLOTS.length && startIndex + i < mails.size(); i++) {
            Mail mail = mails.get(startIndex + i);
            inv.setItem(MAIL_SLOTS[i], buildMailItem(mail));
        }

        // ── Bottom bar — slots 45–53 ──────────────────────────────────────────
        // Previous page at 45 (only when needed)
        if (page > 0) {
            // The page is 0-based, so this label shows the previous page's 1-based number. On page
            // 1 it reads "Page 1 of N".
            inv.setItem(45, new ItemBuilder(Material.ARROW)
                    .name("&e&l← Previous Page")
                    .lore("&7Page " + page + " of " + totalPages(mails.size()))
                    .build());
        }
        // Compose at 48
        inv.setItem(48, new ItemBuilder(Material.WRITABLE_BOOK)
                .name("&a&l✎ Compose Mail")
                .lore("&7/mail send &f<player> <message>", "&7Hold an item to attach it!")
                .build());
        // Sent mail at 50
        inv.setItem(50, new ItemBuilder(Material.OAK_SIGN)
                .name("&e&l📤 Sent Mail")
                .lore("&7View letters you've sent.")
                .build());
        // Close at 49
        inv.setItem(49, new ItemBuilder(Material.DARK_OAK_DOOR)
                .name("&c&l✖ Close")
                .build());
        // Empty state message at centre of mail area
        if (mails.isEmpty()) {
            // Slot 22 is a mail slot, and it is free only when there is no mail at all.
            inv.setItem(22, new ItemBuilder(Material.GRAY_STAINED_GLASS_PANE)
                    .name("&7Your mailbox is empty")
                    .lore("&8No letters have arrived yet...")
                    .build());
        }
        // Next page at 53
        if (startIndex + MAILS_PER_PAGE < mails.size()) {
            inv.setItem(53, new ItemBuilder(Material.ARROW)
                    .name("&e&lNext Page →")
                    .lore("&7Page " + (page + 2) + " of " + totalPages(mails.size()))
                    .build());
        }

        player.openInventory(inv);
        plugin.getSoundUtils().play(player, "open-mailbox");
    }

    // ── Item builders ─────────────────────────────────────────────────────────

    private ItemStack buildMailItem(Mail mail) {
        boolean unread = !mail.isRead();
        boolean glow   = unread && plugin.getConfigManager().isUnreadGlow();

        // The time is formatted as "MMM dd, HH:mm" in the JVM's default time zone.
        String time    = DATE_FORMAT.format(new Date(mail.getTimestamp()));
        String preview = mail.getMessage().length() > 35
                ? mail.getMessage().substring(0, 35) + "…" : mail.getMessage();

        // As a switch expression over the enum, this must cover every delivery status, so a new
        // constant fails to compile until it gets a badge here.
        String statusBadge = switch (mail.getDeliveryStatus()) {
            case SENT      -> "&7📬 Sent";
            case DELIVERED -> "&a📪 Delivered";
            case OPENED    -> "&8📭 Opened";
        };

        String displayName = unread
                ? "&b&l✉ " + mail.getSenderName() + " &r&c(Unread)"
                : "&7Letter from &f" + mail.getSenderName();

        List<String> lore = new ArrayList<>();
        lore.add("&8─────────────────");
        lore.add("&7" + preview);
        lore.add("");
        lore.add("&8Sent: &7" + time);
        lore.add(statusBadge);
        if (mail.hasAttachment()) {
            lore.add("&6📎 Contains an attachment!");
        }
        lore.add("");
        lore.add("&eClick to open  &8| &7ID #" + mail.getId());

        Material mat = unread
                ? plugin.getConfigManager().getUnreadMailMaterial()
                : plugin.getConfigManager().getReadMailMaterial();

        ItemStack item = new ItemBuilder(mat)
                .name(displayName)
                .lore(lore)
                .glow(glow)
                .build();

        // Stamp the mail ID into the item's PDC
        ItemMeta meta = item.getItemMeta();
        // The id is written only when the item has meta. Without it the item carries no id for
        // clicks to resolve.
        if (meta != null) {
            meta.getPersistentDataContainer()
                    .set(mailIdKey, PersistentDataType.INTEGER, mail.getId());
            item.setItemMeta(meta);
        }

        return item;
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static final SimpleDateFormat DATE_FORMAT =
            new SimpleDateFormat("MMM dd, HH:mm");

    private boolean isBorderSlot(int slot) {
        // Top row (below 9), bottom row (45 and up), left column (slot % 9 == 0) and right column
        // (slot % 9 == 8). For example, 18 is border and 19 is a mail slot.
        return slot < 9 || slot >= 45 || slot % 9 == 0 || slot % 9 == 8;
    }

    private int totalPages(int total) {
        // Rounds up, so 29 mails give 2 pages. 0 mails give 0, which is why the info book shows at
        // least 1.
        return (int) Math.ceil((double) total / MAILS_PER_PAGE);
    }

    public NamespacedKey getMailIdKey() { return mailIdKey; }
}
