/*
 * Holds one letter: a fixed id, the two parties, the text and the send time, plus a mutable read
 * flag and delivery status that storage updates. The optional attachment is cloned on the way in
 * and on the way out, so neither the code that built the mail nor any caller of the getter can
 * change the stored ItemStack.
 */
package com.bramedex.mail;

import java.util.UUID;

import org.bukkit.inventory.ItemStack;

public class Mail {

    public enum DeliveryStatus {
        SENT,       // written and stored only
        DELIVERED,  // marked as delivered to the receiver
        OPENED      // receiver has opened and read this mail
    }

    private final int           id;
    private final UUID          senderUuid;
    private final String        senderName;
    private final UUID          receiverUuid;
    private final String        receiverName;
    private final String        message;
    private final long          timestamp;

    /**
     * read and deliveryStatus are tracked separately; the SQLite store sets read to 1 together
     * with OPENED when a letter is marked as read.
     */
    private boolean             read;
    private DeliveryStatus      deliveryStatus;
    private final ItemStack     attachedItem; // null if no attachment

    public Mail(int id, UUID senderUuid, String senderName,
                UUID receiverUuid, String receiverName,
                String message, long timestamp, boolean read,
                DeliveryStatus deliveryStatus, ItemStack attachedItem) {
        this.id             = id;
        this.senderUuid     = senderUuid;
        this.senderName     = senderName;
        this.receiverUuid   = receiverUuid;
        this.receiverName   = receiverName;
        this.message        = message;
        this.timestamp      = timestamp;
        this.read           = read;
        this.deliveryStatus = deliveryStatus;
        // Cloning here means later edits to the caller's ItemStack do not alter this mail's
        // attachment; null stays null and means no attachment.
        this.attachedItem   = attachedItem != null ? attachedItem.clone() : null;
    }

    /** Convenience constructor — delivery status defaults to SENT. */
    public Mail(int id, UUID senderUuid, String senderName,
                UUID receiverUuid, String receiverName,
                String message, long timestamp, boolean read, ItemStack attachedItem) {
        this(id, senderUuid, senderName, receiverUuid, receiverName,
             message, timestamp, read, DeliveryStatus.SENT, attachedItem);
    }

    // ── Getters ──────────────────────────────────────────────────────────────

    public int           getId()             { return id; }
    public UUID          getSenderUuid()     { return senderUuid; }
    public String        getSenderName()     { return senderName; }
    public UUID          getReceiverUuid()   { return receiverUuid; }
    public String        getReceiverName()   { return receiverName; }
    public String        getMessage()        { return message; }
    public long          getTimestamp()      { return timestamp; }
    public boolean       isRead()            { return read; }
    public DeliveryStatus getDeliveryStatus() { return deliveryStatus; }

    /** Returns a clone of the attachment, or null if none. */
    public ItemStack getAttachedItem() {
        // Each call returns a new copy, so changing the result never touches the stored item; use
        // hasAttachment() when only presence matters, to skip the clone.
        return attachedItem != null ? attachedItem.clone() : null;
    }

    public boolean hasAttachment() { return attachedItem != null; }

    // ── Setters ──────────────────────────────────────────────────────────────

    public void setRead(boolean read) { this.read = read; }

    /**
     * Only changes this object; a status is stored only through storage methods such as
     * markDelivered and markAsRead.
     */
    public void setDeliveryStatus(DeliveryStatus status) { this.deliveryStatus = status; }
}
