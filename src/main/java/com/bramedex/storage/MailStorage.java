package com.bramedex.storage;

import com.bramedex.mail.Mail;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.inventory.ItemStack;

/**
 * Every operation reports its result through a callback rather than a return value. Callers must
 * not assume the work has finished when the method returns.
 */
public interface MailStorage {

    /**
     * Must run before any read or write, because implementations open their backing store here.
     */
    void init();

    /**
     * After this call no further operations should be issued on this instance.
     */
    void close();

    // ── Write ────────────────────────────────────────────────────────────────

    void saveMail(Mail mail, Consumer<Boolean> callback);

    /**
     * Mark all mail addressed to this player that is currently SENT as DELIVERED.
     */
    void markDelivered(UUID playerUuid, Consumer<Integer> callback);

    /**
     * Return a mail back to its sender by swapping sender/receiver.
     * Any attachment stays attached. The mail is re-inserted as a new mail
     * addressed to the original sender, and the original row is deleted.
     */
    void returnToSender(int mailId, UUID requestingPlayerUuid, Consumer<Boolean> callback);

    /**
     * The callback receives true only if a row was actually changed.
     */
    void markAsRead(int mailId, Consumer<Boolean> callback);

    void deleteMail(int mailId, Consumer<Boolean> callback);

    /**
     * Remove and return the attached ItemStack for the given mail.
     * Only succeeds if the mail belongs to receiverUuid and has an attachment.
     * Sets item_data to NULL in the database after retrieval.
     * Returns null if no attachment exists or the item has already been claimed.
     */
    void claimAttachment(int mailId, UUID receiverUuid, Consumer<ItemStack> callback);

    // ── Read ─────────────────────────────────────────────────────────────────

    void getMailForPlayer(UUID playerUuid, Consumer<List<Mail>> callback);

    /**
     * Looks up mail by sender rather than receiver, so a player's outbox shows letters they sent.
     */
    void getSentMailForPlayer(UUID senderUuid, Consumer<List<Mail>> callback);

    /**
     * Fetch a single mail by ID, but ONLY if it belongs to receiverUuid.
     * Returns null if not found or not owned by that player. Prevents cross-player enumeration.
     */
    void getMailById(int mailId, UUID receiverUuid, Consumer<Mail> callback);

    /**
     * The count is based on the read flag only, not on the delivery status.
     */
    void getUnreadCount(UUID playerUuid, Consumer<Integer> callback);

    // ── Expiry ───────────────────────────────────────────────────────────────

    void deleteExpiredMail(long cutoffEpochMs, Consumer<Integer> callback);
}
