/*
 * Routes player clicks, drags and inventory closes on the mail screens, which are recognised by
 * their inventory holder. A GUIHolder marks the inbox, outbox and read screens and carries a type,
 * a page and a mail id. A ComposeHolder marks the compose screen and carries a recipient and a
 * message. Clicks on GUIHolder screens are cancelled and dispatched by raw slot. On the compose
 * screen, all item movement is done by hand so the attachment filter can run, and the send button
 * charges through VaultManager, may check the recipient's inbox limit, then saves the Mail.
 * Storage calls answer through callbacks, and each step of a flow continues inside the previous
 * callback.
 */
package com.bramedex.listeners;

import com.bramedex.BrameDex;
import com.bramedex.gui.ComposeGUI;
import com.bramedex.gui.ComposeHolder;
import com.bramedex.gui.GUIHolder;
import com.bramedex.gui.MailGUI;
import com.bramedex.gui.MailReadGUI;
import com.bramedex.gui.OutboxGUI;
import com.bramedex.mail.Mail;
import com.bramedex.utils.VaultManager;

import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

/**
 * Handles inventory click events for all BrameDex GUIs.
 * Every click inside a GUI inventory is cancelled to prevent item theft,
 * then routed to the appropriate action handler.
 */
public class GUIListener implements Listener {

    /**
     * Shared plugin handle, used for storage, config, messages, sounds, the economy and the
     * scheduler.
     */
    private final BrameDex plugin;
    /**
     * Inbox screen builder, created once per listener; it also supplies the persistent-data key
     * under which inbox items store their mail id.
     */
    private final MailGUI mailGUI;
    private final MailReadGUI mailReadGUI;
    private final ComposeGUI composeGUI;
    private final OutboxGUI outboxGUI;

    /**
     * The four screen builders are built here once and reused for every event this listener
     * handles.
     */
    public GUIListener(BrameDex plugin) {
        this.plugin = plugin;
        this.mailGUI = new MailGUI(plugin);
        this.mailReadGUI = new MailReadGUI(plugin);
        this.composeGUI = new ComposeGUI(plugin);
        this.outboxGUI = new OutboxGUI(plugin);
    }

    // ── Click Handler ─────────────────────────────────────────────────────────

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Only real players are handled; the pattern also binds the clicker as a Player for the
        // handlers below.
        if (!(event.getWhoClicked() instanceof Player player)) return;

        // GUIHolder screens are read-only, so the click is cancelled before any branch can return
        // early.
        if (event.getInventory().getHolder() instanceof GUIHolder holder) {
            // Cancel ALL interactions with standard GUIs (prevent item theft)
            event.setCancelled(true);

            // Clicks on empty slots or on air are ignored after cancelling, so no handler ever
            // sees a null item.
            ItemStack clicked = event.getCurrentItem();
            if (clicked == null || clicked.getType().isAir()) return;

            // The raw slot, as on the compose screen, so a click in the player's own inventory
            // never matches a button. Holder types not listed here do nothing.
            switch (holder.getType()) {
                // Only the inbox gets the clicked item, because its default case reads the mail id
                // stored on that item.
                case INBOX    -> handleInbox(player, holder, event.getRawSlot(), clicked);
                case OUTBOX   -> handleOutbox(player, holder, event.getRawSlot());
                case MAIL_READ -> handleRead(player, holder, event.getRawSlot());
            }

        } else if (event.getInventory().getHolder() instanceof ComposeHolder composeHolder) {
            // Compose clicks get the whole event, since that screen reads the cursor, shift state
            // and top inventory.
            handleCompose(event, player, composeHolder);
        }
    }

    // ── Drag Handler ──────────────────────────────────────────────────────────

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        // Drags can spread a stack over several slots at once. Cancelling them on both kinds of
        // screen means items only enter the compose screen through the click path, where the
        // filter runs.
        if (event.getInventory().getHolder() instanceof GUIHolder) {
            event.setCancelled(true);
            return;
        }
        if (event.getInventory().getHolder() instanceof ComposeHolder) {
            event.setCancelled(true);
        }
    }

    // ── Close Handler ─────────────────────────────────────────────────────────

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        // The closer is a HumanEntity; only Players are handled, and the binding lets the delayed
        // task message them.
        if (!(event.getPlayer() instanceof Player player)) return;

        if (event.getInventory().getHolder() instanceof ComposeHolder) {
            // The check runs one tick later on the main thread and reads the attachment slot of
            // the inventory that was just closed.
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                ItemStack leftInSlot = event.getInventory().getItem(ComposeGUI.SLOT_ATTACHMENT);
                // This is the same test as hasRealAttachment: the lime pane placeholder and air do
                // not count as an item.
                boolean hasRealItem  = leftInSlot != null
                        && !leftInSlot.getType().isAir()
                        && leftInSlot.getType() != Material.LIME_STAINED_GLASS_PANE;

                // With return-on-cancel disabled in config, a leftover item is not given back by
                // this handler.
                if (hasRealItem && plugin.getConfigManager().isReturnItemOnCancel()) {
                    // firstEmpty returns -1 when no slot is free. In that case the clone is
                    // dropped at the player's location instead of being added.
                    if (player.getInventory().firstEmpty() != -1) {
                        player.getInventory().addItem(leftInSlot.clone());
                        player.sendMessage(plugin.getMessageUtils().color(
                                plugin.getConfigManager().getPrefix()
                                + "&7Your attached item was returned to your inventory."));
                    } else {
                        player.getWorld().dropItemNaturally(
                                player.getLocation(), leftInSlot.clone());
                        player.sendMessage(plugin.getMessageUtils().color(
                                plugin.getConfigManager().getPrefix()
                                + "&cInventory full — attached item dropped at your feet."));
                    }
                }
            }, 1L);
        }
    }

    // ── Inbox Actions ─────────────────────────────────────────────────────────

    private void handleInbox(Player player, GUIHolder holder,
                              int slot, ItemStack clicked) {
        // Inbox layout: slot 45 is previous page, 53 next page, 49 close, 50 outbox, 48 send help.
        // Any other slot may be a letter. For example, on page 2, slot 45 opens page 1; on page 0
        // it does nothing.
        int page = holder.getPage();
        switch (slot) {
            case 45 -> { if (page > 0)  mailGUI.open(player, page - 1); }
            // The next page is requested without checking here whether it exists; MailGUI.open
            // receives page + 1 as it is.
            case 53 -> mailGUI.open(player, page + 1);
            case 49 -> {
                player.closeInventory();
                plugin.getSoundUtils().play(player, "close-mailbox");
            }
            case 50 -> outboxGUI.open(player, 0);
            case 48 -> {
                player.sendMessage(plugin.getMessageUtils().color(
                        "&b&l✉ BrameDex &8» &7/mail send &f<player> <message>"));
                player.closeInventory();
            }
            // Letter items carry their mail id as an INTEGER under mailGUI's key. Filler items
            // without meta or without that key do nothing.
            default -> {
                if (clicked.hasItemMeta()) {
                    Integer mailId = clicked.getItemMeta()
                            .getPersistentDataContainer()
                            .get(mailGUI.getMailIdKey(), PersistentDataType.INTEGER);
                    if (mailId != null) openMailRead(player, mailId);
                }
            }
        }
    }

    // ── Outbox Actions ────────────────────────────────────────────────────────

    private void handleOutbox(Player player, GUIHolder holder, int slot) {
        // Outbox uses the same paging slots as the inbox. Slot 49 here goes back to inbox page 0
        // instead of closing.
        int page = holder.getPage();
        switch (slot) {
            case 45 -> { if (page > 0) outboxGUI.open(player, page - 1); }
            case 53 -> outboxGUI.open(player, page + 1);
            case 49 -> mailGUI.open(player, 0);
            default -> {}
        }
    }

    // ── Mail Read Actions ─────────────────────────────────────────────────────

    private void handleRead(Player player, GUIHolder holder, int slot) {
        // On the read screen, the holder's data field holds the id of the letter being shown.
        int mailId = holder.getData();

        // Slot numbers come from MailReadGUI. The checks run in this order, so if two getters ever
        // returned the same slot, the earlier branch would win.
        if (slot == MailReadGUI.getSlotBack()) {
            mailGUI.open(player, 0);
        } else if (slot == MailReadGUI.getSlotDelete()) {
            handleDelete(player, mailId);
        } else if (slot == MailReadGUI.getSlotReturn()) {
            handleReturn(player, mailId);
        } else if (slot == MailReadGUI.getSlotReply()) {
            handleReply(player, mailId);
        } else if (slot == MailReadGUI.getSlotAttachment()) {
            handleClaimAttachment(player, mailId);
        }
    }

    // ── Reply ─────────────────────────────────────────────────────────────────

    private void handleReply(Player player, int mailId) {
        // The lookup passes the player's UUID along with the id. A null result means no letter was
        // found for that pair, and it is reported as an invalid id.
        plugin.getMailStorage().getMailById(mailId, player.getUniqueId(), mail -> {
            if (mail == null) {
                player.sendMessage(plugin.getMessageUtils().get("invalid-id"));
                return;
            }

            // Close the GUI and point the player at the send command for the original sender
            player.closeInventory();
            // The reply only closes the screen and prints the command with the original sender's
            // name filled in.
            player.sendMessage(plugin.getMessageUtils().color(
                    "&b&l✉ Replying to &f" + mail.getSenderName()
                    + "&b. &7Type your message in chat now, or run &f/mail send "
                    + mail.getSenderName() + " <message>&7."));
        });
    }

    // ── Attachment placeholder check ──────────────────────────────────────────

    private boolean isPlaceholder(ItemStack item) {
        // The lime stained glass pane is what ComposeGUI.buildPlaceholder puts in an empty
        // attachment slot.
        return item != null && item.getType() == Material.LIME_STAINED_GLASS_PANE;
    }

    /**
     * A real attachment is any non-null, non-air item that is not the placeholder pane.
     */
    private boolean hasRealAttachment(ItemStack item) {
        return item != null && !item.getType().isAir() && !isPlaceholder(item);
    }

    // ── Compose Actions ───────────────────────────────────────────────────────

    private void handleCompose(InventoryClickEvent event, Player player, ComposeHolder holder) {
        // Every compose click is cancelled, and each item change below is made by hand with
        // setItem and setItemOnCursor, so no vanilla move happens behind the filter's back.
        event.setCancelled(true);
        // The top inventory is the compose screen. Raw slots below its size belong to it, and raw
        // slots from 27 up are treated as the player's own inventory further down.
        Inventory top = event.getView().getTopInventory();
        int rawSlot = event.getRawSlot();

        // Send button — validate attachment, then hand off to Vault-gated send
        if (rawSlot == ComposeGUI.SLOT_SEND) {
            ItemStack attachment = top.getItem(ComposeGUI.SLOT_ATTACHMENT);
            // The attachment is filtered again at send time, so an item already in the slot is
            // still refused if the filter rejects it now.
            if (hasRealAttachment(attachment)
                    && !plugin.getAttachmentFilter().isAllowed(attachment)) {
                if (plugin.getConfigManager().isDebugEnabled()) {
                    plugin.getLogger().info("[BrameDex DEBUG] Blocked attachment at send-time: "
                            + attachment.getType() + " | mode=" + plugin.getConfigManager().getAttachmentFilterMode());
                }
                player.sendMessage(plugin.getMessageUtils()
                        .get("attachment-blocked"));
                plugin.getSoundUtils().play(player, "error");
                return;
            }
            // Passes the live slot item; handleSend clones it before the slot is cleared.
            handleSend(player, holder, attachment);
            return;
        }

        // Cancel button
        if (rawSlot == ComposeGUI.SLOT_CANCEL) {
            // Closing fires onClose, which returns any real attachment a tick later if
            // return-on-cancel is enabled.
            player.closeInventory();
            plugin.getSoundUtils().play(player, "close-mailbox");
            return;
        }

        // Attachment slot
        if (rawSlot == ComposeGUI.SLOT_ATTACHMENT) {
            // Four cases follow. Item in slot with empty cursor: pick it up. Item in slot with
            // item on cursor: swap them. Empty slot with item on cursor: filter, then place it.
            // Both empty: nothing.
            ItemStack inSlot   = top.getItem(ComposeGUI.SLOT_ATTACHMENT);
            ItemStack inCursor = event.getCursor();
            boolean hasSlot    = hasRealAttachment(inSlot);
            boolean hasCursor  = inCursor != null && !inCursor.getType().isAir();

            if (hasSlot) {
                if (!hasCursor) {
                    // The clone goes to the cursor before the slot is overwritten with a fresh
                    // placeholder, so the item exists in exactly one place.
                    player.setItemOnCursor(inSlot.clone());
                    top.setItem(ComposeGUI.SLOT_ATTACHMENT, ComposeGUI.buildPlaceholder());
                } else {
                    top.setItem(ComposeGUI.SLOT_ATTACHMENT, inCursor.clone());
                    player.setItemOnCursor(inSlot.clone());
                }
            } else if (hasCursor) {
                // The whole cursor stack is tested and, if allowed, placed; a cursor of 16 items
                // puts all 16 in the slot.
                boolean allowed = plugin.getAttachmentFilter().isAllowed(inCursor);
                if (plugin.getConfigManager().isDebugEnabled()) {
                    plugin.getLogger().info("[BrameDex DEBUG] slot-click filter check: item="
                            + inCursor.getType()
                            + " mode=" + plugin.getConfigManager().getAttachmentFilterMode()
                            + " allowed=" + allowed);
                }
                if (!allowed) {
                    player.sendMessage(plugin.getMessageUtils()
                            .get("attachment-blocked"));
                    plugin.getSoundUtils().play(player, "error");
                    return;
                }
                top.setItem(ComposeGUI.SLOT_ATTACHMENT, inCursor.clone());
                // Clearing the cursor completes the move. Without it, the placed item would also
                // stay on the cursor.
                player.setItemOnCursor(null);
            }
            return;
        }

        // Shift-click from player inventory into compose
        if (event.isShiftClick() && rawSlot >= 27) {
            ItemStack clicked = event.getCurrentItem();
            if (clicked == null || clicked.getType().isAir()) return;
            ItemStack inSlot = top.getItem(ComposeGUI.SLOT_ATTACHMENT);
            boolean slotEmpty = !hasRealAttachment(inSlot);
            if (slotEmpty) {
                boolean allowed = plugin.getAttachmentFilter().isAllowed(clicked);
                if (plugin.getConfigManager().isDebugEnabled()) {
                    plugin.getLogger().info("[BrameDex DEBUG] shift-click filter check: item="
                            + clicked.getType()
                            + " mode=" + plugin.getConfigManager().getAttachmentFilterMode()
                            + " allowed=" + allowed);
                }
                if (!allowed) {
                    player.sendMessage(plugin.getMessageUtils()
                            .get("attachment-blocked"));
                    plugin.getSoundUtils().play(player, "error");
                    return;
                }
                top.setItem(ComposeGUI.SLOT_ATTACHMENT, clicked.clone());
                // Setting the source stack's amount to 0 removes it from the player's inventory
                // now that its clone sits in the slot.
                event.getCurrentItem().setAmount(0);
            }
        }
    }

    // ── Send with Vault economy charge gate ───────────────────────────────────
    //
    // Flow:
    //   1. Check if player can afford (send cost + optional attachment surcharge)
    //   2. If no: send "insufficient-funds" message and refuse
    //   3. If yes: charge; on charge failure tell the player and refuse
    //   4. Otherwise proceed with send

    private void handleSend(Player player, ComposeHolder holder, ItemStack slotItem) {
        // The attachment is cloned once here. That copy is what gets stored in the Mail or handed
        // back on a refusal.
        final boolean hasAttachment = hasRealAttachment(slotItem);
        final ItemStack attachment = hasAttachment ? slotItem.clone() : null;
        VaultManager vault = plugin.getVaultManager();
        // What the sender paid; it is refunded if the letter is refused or not saved.
        double paid = 0.0;

        // Calculate total cost (only if Vault is active and charging is enabled)
        if (vault.isAvailable()) {
            // Cost example: with a send cost of 10 and an attachment extra of 5, both enabled, a
            // letter with an attachment costs 15 and one without costs 10. With both disabled it
            // costs 0 and nothing is charged.
            double totalCost = 0.0;
            if (plugin.getConfigManager().isChargeSendEnabled()) {
                totalCost += plugin.getConfigManager().getSendCost();
            }
            if (hasAttachment && plugin.getConfigManager().isChargeAttachmentEnabled()) {
                totalCost += plugin.getConfigManager().getAttachmentExtraCost();
            }

            // The balance shown in the refusal comes from a charge of 0.0, whose result carries
            // the player's current balance.
            if (totalCost > 0 && !vault.canAfford(player, totalCost)) {
                player.sendMessage(plugin.getMessageUtils().get("insufficient-funds")
                        .replace("%cost%", vault.format(totalCost))
                        .replace("%balance%", vault.format(vault.charge(player, 0.0).newBalance())));
                plugin.getSoundUtils().play(player, "error");
                return;
            }

            if (totalCost > 0) {
                // The charge is only attempted after canAfford passed. A failed charge stops the
                // send before the slot is cleared, so the item stays in the compose screen.
                VaultManager.ChargeResult result = vault.charge(player, totalCost);
                if (!result.success()) {
                    player.sendMessage(plugin.getMessageUtils().color(
                            "&c✖ Payment failed. Please try again."));
                    plugin.getSoundUtils().play(player, "error");
                    return;
                }
                player.sendMessage(plugin.getMessageUtils().get("charged")
                        .replace("%cost%",     vault.format(result.charged()))
                        .replace("%balance%",  vault.format(result.newBalance())));
                // paid records only what the charge result reports as actually taken, so any later
                // refund returns that exact amount.
                paid = result.charged();
            }
        }
        // A final copy is needed because the value is captured by the storage callbacks below.
        final double charged = paid;

        // Clear the attachment slot
        player.getOpenInventory().getTopInventory().setItem(ComposeGUI.SLOT_ATTACHMENT, null);

        String recipient = holder.getRecipient();
        String message   = holder.getMessage();

        // The recipient name is resolved from the server's cache first, then through
        // getOfflinePlayer. The stored name falls back to the typed recipient when the resolved
        // player has no name.
        OfflinePlayer offline = Bukkit.getOfflinePlayerIfCached(recipient);
        if (offline == null) offline = Bukkit.getOfflinePlayer(recipient);

        final UUID   targetUuid = offline.getUniqueId();
        final String targetName = offline.getName() != null ? offline.getName() : recipient;

        // The attachment slot was emptied just above, so the close handler this triggers finds
        // nothing to return. Otherwise the sent item would also be handed back to the sender.
        player.closeInventory();

        // Inbox limit check
        if (plugin.getConfigManager().isInboxLimitEnabled()) {
            plugin.getMailStorage().getMailForPlayer(targetUuid, existingMail -> {
                // A full inbox refuses the mail, e.g. a limit of 50 with 50 mails stored. The
                // postage is refunded, and the attachment copy goes back to the sender or drops at
                // their feet if no slot is free.
                if (existingMail.size() >= plugin.getConfigManager().getInboxLimitMax()) {
                    player.sendMessage(plugin.getMessageUtils().get("inbox-limit-reached"));
                    plugin.getSoundUtils().play(player, "error");
                    // charged is 0.0 when Vault is unavailable or the cost was zero, so this
                    // refund covers every path.
                    plugin.getVaultManager().refund(player, charged);
                    if (attachment != null) {
                        if (player.getInventory().firstEmpty() != -1)
                            player.getInventory().addItem(attachment);
                        else player.getWorld().dropItemNaturally(player.getLocation(), attachment);
                    }
                    return;
                }
                proceedWithSend(player, targetUuid, targetName, recipient, message, attachment, charged);
            });
        } else {
            // Without an inbox limit, the send goes straight to saving with the same arguments.
            proceedWithSend(player, targetUuid, targetName, recipient, message, attachment, charged);
        }
    }

    private void proceedWithSend(Player player, UUID targetUuid, String targetName,
                                  String recipient, String message, ItemStack attachment,
                                  double charged) {
        // The new Mail is built with id -1, the current time and an unread flag, and carries the
        // cloned attachment or null.
        Mail mail = new Mail(-1, player.getUniqueId(), player.getName(),
                targetUuid, targetName, message,
                System.currentTimeMillis(), false, attachment);

        // Everything after the save happens in its callback. Sender feedback, cooldown and webhook
        // notification occur only on success.
        plugin.getMailStorage().saveMail(mail, success -> {
            if (success) {
                player.sendMessage(plugin.getMessageUtils().get("mail-sent")
                        .replace("%player%", targetName));
                if (attachment != null) {
                    player.sendMessage(plugin.getMessageUtils().get("attach-item")
                            .replace("%item%", formatMaterial(attachment.getType().name())));
                }
                plugin.getSoundUtils().play(player, "send-mail");
                // The cooldown is recorded only for letters that were actually saved.
                plugin.getCooldownManager().recordSend(player);
                plugin.getDiscordWebhook().notifyMailSent(
                        player.getName(), targetName, attachment != null);

                // An online recipient is told about this single letter, so the count is fixed at
                // 1.
                Player online = Bukkit.getPlayer(targetUuid);
                if (online != null && online.isOnline()) {
                    online.sendMessage(plugin.getMessageUtils()
                            .get("mail-received").replace("%count%", "1"));
                    plugin.getSoundUtils().play(online, "new-mail");
                    if (plugin.getConfigManager().isActionBarEnabled()) {
                        sendActionBar(online, plugin.getConfigManager()
                                .getActionBarMessage().replace("%count%", "1"));
                    }
                }
            } else {
                player.sendMessage(plugin.getMessageUtils().color(
                        "&c✖ Failed to send mail. Please try again."));
                // On a failed save the postage is refunded, and the attachment copy goes back to
                // the sender, or drops if their inventory has no empty slot.
                plugin.getVaultManager().refund(player, charged);
                if (attachment != null) {
                    if (player.getInventory().firstEmpty() != -1)
                        player.getInventory().addItem(attachment);
                    else player.getWorld().dropItemNaturally(player.getLocation(), attachment);
                    player.sendMessage(plugin.getMessageUtils().get("item-returned"));
                }
            }
        });
    }

    // ── Actions ───────────────────────────────────────────────────────────────

    private void openMailRead(Player player, int mailId) {
        // Opening a letter reloads it from storage by id and the viewer's UUID rather than
        // trusting the clicked item.
        plugin.getMailStorage().getMailById(mailId, player.getUniqueId(), mail -> {
            if (mail == null) {
                player.sendMessage(plugin.getMessageUtils().get("invalid-id"));
                return;
            }
            if (!mail.isRead()) {
                // The stored flag is updated without waiting; the local copy is set at once so the
                // read screen shows it as read and OPENED.
                plugin.getMailStorage().markAsRead(mailId, ok -> {});
                mail.setRead(true);
                mail.setDeliveryStatus(Mail.DeliveryStatus.OPENED);
            }
            mailReadGUI.open(player, mail);
            plugin.getSoundUtils().play(player, "open-mail");
        });
    }

    private void handleDelete(Player player, int mailId) {
        // On success, the inbox reopens at page 0. A failed delete is reported with the invalid-id
        // message.
        plugin.getMailStorage().deleteMail(mailId, success -> {
            if (success) {
                player.sendMessage(plugin.getMessageUtils().get("mail-deleted"));
                plugin.getSoundUtils().play(player, "delete-mail");
                mailGUI.open(player, 0);
            } else {
                player.sendMessage(plugin.getMessageUtils().get("invalid-id"));
            }
        });
    }

    private void handleReturn(Player player, int mailId) {
        // Returning to the sender follows the same pattern as delete: a success message, a sound
        // and the inbox at page 0, or invalid-id on failure.
        plugin.getMailStorage().returnToSender(mailId, player.getUniqueId(), success -> {
            if (success) {
                player.sendMessage(plugin.getMessageUtils().get("mail-returned"));
                plugin.getSoundUtils().play(player, "send-mail");
                mailGUI.open(player, 0);
            } else {
                player.sendMessage(plugin.getMessageUtils().get("invalid-id"));
            }
        });
    }

    private void handleClaimAttachment(Player player, int mailId) {
        // firstEmpty is -1 when no slot is free. Giving the item requires a free slot, so it is
        // checked before the claim clears the item from the letter.
        if (player.getInventory().firstEmpty() == -1) {
            player.sendMessage(plugin.getMessageUtils().get("inventory-full"));
            return;
        }
        // A null item from the claim means nothing was handed out, and the player gets no message.
        // After a claim, the letter is reloaded so the read screen redraws without the item.
        plugin.getMailStorage().claimAttachment(mailId, player.getUniqueId(), item -> {
            if (item == null) return;
            player.getInventory().addItem(item);
            player.sendMessage(plugin.getMessageUtils().get("claim-success"));
            plugin.getSoundUtils().play(player, "claim-item");
            plugin.getMailStorage().getMailById(mailId, player.getUniqueId(), mail -> {
                if (mail != null) mailReadGUI.open(player, mail);
            });
        });
    }

    // ── Utilities ─────────────────────────────────────────────────────────────

    private void sendActionBar(Player player, String rawMessage) {
        // The action bar is best-effort. Any exception is swallowed so a failure here never
        // interrupts the send flow that called it.
        try {
            String colored = plugin.getMessageUtils().color(rawMessage);
            player.spigot().sendMessage(
                    ChatMessageType.ACTION_BAR,
                    TextComponent.fromLegacyText(colored));
        } catch (Exception ignored) {}
    }

    /**
     * Turns an enum-style material name into words; for example, DIAMOND_SWORD splits into DIAMOND
     * and SWORD, then becomes "Diamond Sword".
     */
    private String formatMaterial(String name) {
        StringBuilder sb = new StringBuilder();
        for (String part : name.split("_")) {
            // A space is added only between parts, so the result has no leading or trailing space.
            if (!sb.isEmpty()) sb.append(" ");
            sb.append(Character.toUpperCase(part.charAt(0)))
              .append(part.substring(1).toLowerCase());
        }
        return sb.toString();
    }
}
