/*
 * Stores mail in a local SQLite file through a single shared JDBC connection that init() opens and
 * close() shuts. Every public operation runs on a Bukkit async task, does its SQL inside
 * synchronized(this) so statements never overlap on the connection, then hands its result back to
 * a callback on the main server thread. Multi-step operations keep the lock across their steps.
 * Rows are turned into Mail objects by mapResultSet, and attachments are stored as text through
 * ItemSerializer.
 */
package com.bramedex.storage;

import com.bramedex.BrameDex;
import com.bramedex.mail.Mail;
import com.bramedex.utils.ItemSerializer;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.inventory.ItemStack;

public class SQLiteStorage implements MailStorage {

    private final BrameDex plugin;
    /**
     * Null until init() succeeds; every query thread uses this one connection, so all access is
     * guarded by the lock on this object.
     */
    private Connection connection;

    public SQLiteStorage(BrameDex plugin) {
        this.plugin = plugin;
    }

    /**
     * Moves database work off the main server thread so queries do not stall the game tick.
     */
    private void async(Runnable task) {
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, task);
    }

    /**
     * Schedules the callback on the main thread, where Bukkit API calls are allowed; a null
     * callback is skipped, so callers may pass null for fire-and-forget writes.
     */
    private <T> void sync(Consumer<T> callback, T value) {
        if (callback != null)
            plugin.getServer().getScheduler().runTask(plugin, () -> callback.accept(value));
    }

    /**
     * Must run before any other method, because it creates the connection and the schema they all
     * depend on.
     */
    @Override
    public void init() {
        try {
            File dbFile = new File(plugin.getDataFolder(),
                    plugin.getConfigManager().getDatabaseFilename());
            // Creates the plugin data folder if needed, since SQLite cannot create a file inside a
            // missing directory.
            dbFile.getParentFile().mkdirs();
            connection = DriverManager.getConnection("jdbc:sqlite:" + dbFile.getAbsolutePath());

            // Schema creation runs under the same lock as all queries.
            synchronized (this) {
                try (Statement stmt = connection.createStatement()) {
                    // Write-ahead logging lets reads proceed alongside a write and cuts fsync cost
                    // on each update.
                    stmt.execute("PRAGMA journal_mode=WAL;");

                    // read is stored as integer 0 or 1, delivery_status as the enum name, and
                    // item_data as serialized item text that is NULL when there is no attachment
                    // or it has been claimed.
                    stmt.execute(
                        "CREATE TABLE IF NOT EXISTS mail ("
                        + "  id               INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "  sender_uuid      TEXT    NOT NULL,"
                        + "  sender_name      TEXT    NOT NULL,"
                        + "  receiver_uuid    TEXT    NOT NULL,"
                        + "  receiver_name    TEXT    NOT NULL,"
                        + "  message          TEXT    NOT NULL,"
                        + "  timestamp        INTEGER NOT NULL,"
                        + "  read             INTEGER DEFAULT 0,"
                        + "  delivery_status  TEXT    DEFAULT 'SENT',"
                        + "  item_data        TEXT"
                        + ")"
                    );

                    // Migrate older installs that are missing the column
                    try {
                        // On a database that already has the column this throws, and the exception
                        // is ignored, so the statement only takes effect on older tables.
                        stmt.execute("ALTER TABLE mail ADD COLUMN delivery_status TEXT DEFAULT 'SENT'");
                    } catch (SQLException ignored) { }

                    // Matches the inbox query, which filters on receiver_uuid and sorts newest
                    // first.
                    stmt.execute(
                        "CREATE INDEX IF NOT EXISTS idx_receiver "
                        + "ON mail(receiver_uuid, timestamp DESC)"
                    );
                    // Serves the outbox query, which filters on sender_uuid.
                    stmt.execute(
                        "CREATE INDEX IF NOT EXISTS idx_sender "
                        + "ON mail(sender_uuid)"
                    );
                }
            }
            plugin.getLogger().info("SQLite database initialized (WAL mode, indexed).");

        } catch (SQLException e) {
            // Errors are logged and not rethrown, so the caller of init() gets no exception.
            plugin.getLogger().severe("Failed to initialize SQLite database: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Takes the same lock as the queries, so a running statement finishes before the connection is
     * shut; the null and isClosed checks make a repeated call, or a call before init, do nothing.
     */
    @Override
    public void close() {
        synchronized (this) {
            try {
                if (connection != null && !connection.isClosed()) connection.close();
            } catch (SQLException e) {
                plugin.getLogger().severe("Error closing database: " + e.getMessage());
            }
        }
    }

    // ── Write ─────────────────────────────────────────────────────────────────

    @Override
    public void saveMail(Mail mail, Consumer<Boolean> callback) {
        // The mail's own id is not written; SQLite assigns the next id through AUTOINCREMENT.
        async(() -> {
            boolean success = false;
            String sql = "INSERT INTO mail "
                    + "(sender_uuid, sender_name, receiver_uuid, receiver_name, "
                    + "message, timestamp, read, delivery_status, item_data) "
                    + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
            synchronized (this) {
                try (PreparedStatement ps = connection.prepareStatement(sql)) {
                    ps.setString(1, mail.getSenderUuid().toString());
                    ps.setString(2, mail.getSenderName());
                    ps.setString(3, mail.getReceiverUuid().toString());
                    ps.setString(4, mail.getReceiverName());
                    ps.setString(5, mail.getMessage());
                    ps.setLong  (6, mail.getTimestamp());
                    ps.setInt   (7, mail.isRead() ? 1 : 0);
                    // Stored as name(), which mapResultSet turns back into the enum with valueOf.
                    ps.setString(8, mail.getDeliveryStatus().name());
                    // getAttachedItem() returns a clone, so serializing it cannot alter the Mail's
                    // stored stack.
                    ps.setString(9, mail.hasAttachment()
                            ? ItemSerializer.serialize(mail.getAttachedItem()) : null);
                    ps.executeUpdate();
                    // Reached only if executeUpdate returned without throwing; any SQLException
                    // leaves success false.
                    success = true;
                } catch (SQLException e) {
                    plugin.getLogger().severe("Error saving mail: " + e.getMessage());
                }
            }
            // The callback is dispatched after the lock is released.
            sync(callback, success);
        });
    }

    @Override
    public void markAsRead(int mailId, Consumer<Boolean> callback) {
        async(() -> {
            boolean success = false;
            // Sets both the read flag and OPENED in one statement; the callback gets false when no
            // row has that id.
            String sql = "UPDATE mail SET read = 1, delivery_status = 'OPENED' WHERE id = ?";
            synchronized (this) {
                try (PreparedStatement ps = connection.prepareStatement(sql)) {
                    ps.setInt(1, mailId);
                    success = ps.executeUpdate() > 0;
                } catch (SQLException e) {
                    plugin.getLogger().severe("Error marking mail as read: " + e.getMessage());
                }
            }
            sync(callback, success);
        });
    }

    /**
     * Reports true only if a row was actually removed, so an unknown id yields false rather than
     * an error.
     */
    @Override
    public void deleteMail(int mailId, Consumer<Boolean> callback) {
        async(() -> {
            boolean success = false;
            synchronized (this) {
                try (PreparedStatement ps = connection.prepareStatement(
                        "DELETE FROM mail WHERE id = ?")) {
                    ps.setInt(1, mailId);
                    success = ps.executeUpdate() > 0;
                } catch (SQLException e) {
                    plugin.getLogger().severe("Error deleting mail: " + e.getMessage());
                }
            }
            sync(callback, success);
        });
    }

    @Override
    public void markDelivered(UUID playerUuid, Consumer<Integer> callback) {
        async(() -> {
            int updated = 0;
            // Only SENT rows advance, so OPENED or already DELIVERED mail keeps its status; with
            // three SENT letters and one OPENED, the callback receives 3, or 0 on error.
            String sql = "UPDATE mail SET delivery_status = 'DELIVERED' "
                    + "WHERE receiver_uuid = ? AND delivery_status = 'SENT'";
            synchronized (this) {
                try (PreparedStatement ps = connection.prepareStatement(sql)) {
                    ps.setString(1, playerUuid.toString());
                    updated = ps.executeUpdate();
                } catch (SQLException e) {
                    plugin.getLogger().severe("Error marking mail delivered: " + e.getMessage());
                }
            }
            sync(callback, updated);
        });
    }

    /**
     * Return a mail to its sender in three steps:
     *   1. SELECT the original mail to get sender_uuid / sender_name.
     *   2. INSERT a new row with receiver = original sender (preserving any attachment).
     *   3. DELETE the original row.
     * All three steps run inside one synchronized block so no other query can interleave.
     * Fails gracefully if the mail doesn't exist or doesn't belong to the requesting player.
     */
    @Override
    public void returnToSender(int mailId, UUID requestingPlayerUuid, Consumer<Boolean> callback) {
        async(() -> {
            boolean success = false;
            synchronized (this) {
                try {
                    // Step 1 – fetch original mail
                    Mail original = null;
                    try (PreparedStatement ps = connection.prepareStatement(
                            "SELECT * FROM mail WHERE id = ? AND receiver_uuid = ?")) {
                        ps.setInt(1, mailId);
                        ps.setString(2, requestingPlayerUuid.toString());
                        ResultSet rs = ps.executeQuery();
                        if (rs.next()) original = mapResultSet(rs);
                    }
                    // The early return leaves the lambda, which also releases the lock; the
                    // callback receives false.
                    if (original == null) { sync(callback, false); return; }

                    // Step 2 – insert reversed mail (same attachment, same message, flagged returned)
                    String returnMsg = "[RETURNED] " + original.getMessage();
                    try (PreparedStatement ps = connection.prepareStatement(
                            "INSERT INTO mail "
                            + "(sender_uuid, sender_name, receiver_uuid, receiver_name, "
                            + "message, timestamp, read, delivery_status, item_data) "
                            + "VALUES (?, ?, ?, ?, ?, ?, 0, 'SENT', ?)")) {
                        // Sender and receiver are swapped, so the original recipient now appears
                        // as the sender of the new row.
                        ps.setString(1, original.getReceiverUuid().toString()); // sender = old receiver
                        ps.setString(2, original.getReceiverName());
                        ps.setString(3, original.getSenderUuid().toString());   // receiver = old sender
                        ps.setString(4, original.getSenderName());
                        ps.setString(5, returnMsg);
                        // A new timestamp restarts the expiry clock, so deleteExpiredMail measures
                        // the returned letter's age from now.
                        ps.setLong  (6, System.currentTimeMillis());
                        // The attachment is carried over by serializing the item that was
                        // deserialized in step 1.
                        ps.setString(7, original.hasAttachment()
                                ? ItemSerializer.serialize(original.getAttachedItem()) : null);
                        // The new row gets a fresh id, read 0 and SENT, as fixed in the SQL text.
                        ps.executeUpdate();
                    }

                    // Step 3 – delete original
                    try (PreparedStatement ps = connection.prepareStatement(
                            "DELETE FROM mail WHERE id = ?")) {
                        // The delete matches on id alone; ownership was already checked in step 1
                        // under the same lock.
                        ps.setInt(1, mailId);
                        ps.executeUpdate();
                    }
                    // Set only once the select, insert and delete have all completed without an
                    // exception.
                    success = true;
                } catch (SQLException e) {
                    plugin.getLogger().severe("Error returning mail to sender: " + e.getMessage());
                }
            }
            sync(callback, success);
        });
    }

    /**
     * Attachment claim using SELECT then conditional UPDATE inside one lock.
     * Both statements run in the same synchronized block so no other thread can claim
     * between the SELECT and the UPDATE.
     * Returns null if the item was already claimed or the mail has no attachment.
     */
    @Override
    public void claimAttachment(int mailId, UUID receiverUuid, Consumer<ItemStack> callback) {
        async(() -> {
            ItemStack item = null;
            // Keep SELECT + UPDATE inside one lock
            synchronized (this) {
                try {
                    // Step 1 – read
                    try (PreparedStatement ps = connection.prepareStatement(
                            "SELECT item_data FROM mail WHERE id = ? AND receiver_uuid = ?")) {
                        ps.setInt(1, mailId);
                        ps.setString(2, receiverUuid.toString());
                        ResultSet rs = ps.executeQuery();
                        // A missing row, a NULL item_data (no attachment, or already claimed) all
                        // leave item null, and the callback then receives null.
                        if (rs.next() && rs.getString("item_data") != null)
                            item = ItemSerializer.deserialize(rs.getString("item_data"));
                    }
                    // Step 2 – clear (only when there was something to claim)
                    if (item != null) {
                        // Only the attachment is cleared; the letter itself stays in the inbox, so
                        // a second claim on the same id finds NULL and returns null.
                        try (PreparedStatement ps = connection.prepareStatement(
                                "UPDATE mail SET item_data = NULL WHERE id = ?")) {
                            ps.setInt(1, mailId);
                            ps.executeUpdate();
                        }
                    }
                } catch (SQLException e) {
                    plugin.getLogger().severe("Error claiming attachment: " + e.getMessage());
                }
            }
            // The claimed ItemStack reaches the callback on the main thread, where it can be
            // placed in an inventory.
            sync(callback, item);
        });
    }

    // ── Read ──────────────────────────────────────────────────────────────────

    @Override
    public void getMailForPlayer(UUID playerUuid, Consumer<List<Mail>> callback) {
        async(() -> {
            // Starts empty, so on an error or an empty inbox the callback gets an empty list, not
            // null.
            List<Mail> mails = new ArrayList<>();
            synchronized (this) {
                // Newest first, which the idx_receiver index serves directly.
                String sql = "SELECT * FROM mail WHERE receiver_uuid = ? ORDER BY timestamp DESC";
                try (PreparedStatement ps = connection.prepareStatement(sql)) {
                    ps.setString(1, playerUuid.toString());
                    ResultSet rs = ps.executeQuery();
                    while (rs.next()) mails.add(mapResultSet(rs));
                } catch (SQLException e) {
                    plugin.getLogger().severe("Error fetching inbox: " + e.getMessage());
                }
            }
            sync(callback, mails);
        });
    }

    /**
     * Returned letters name the player who returned them as sender, so they also appear in that
     * player's outbox.
     */
    @Override
    public void getSentMailForPlayer(UUID senderUuid, Consumer<List<Mail>> callback) {
        async(() -> {
            List<Mail> mails = new ArrayList<>();
            synchronized (this) {
                String sql = "SELECT * FROM mail WHERE sender_uuid = ? ORDER BY timestamp DESC";
                try (PreparedStatement ps = connection.prepareStatement(sql)) {
                    ps.setString(1, senderUuid.toString());
                    ResultSet rs = ps.executeQuery();
                    while (rs.next()) mails.add(mapResultSet(rs));
                } catch (SQLException e) {
                    plugin.getLogger().severe("Error fetching outbox: " + e.getMessage());
                }
            }
            sync(callback, mails);
        });
    }

    /**
     * Owner-scoped single-mail lookup. The WHERE clause ensures the requesting
     * player's UUID must match the stored receiver_uuid — a player cannot retrieve another
     * player's mail by guessing or enumerating IDs.
     * Callback receives null when not found or not owned.
     */
    @Override
    public void getMailById(int mailId, UUID receiverUuid, Consumer<Mail> callback) {
        async(() -> {
            Mail mail = null;
            synchronized (this) {
                // Both the id and the receiver must match, so guessing another player's id yields
                // null.
                try (PreparedStatement ps = connection.prepareStatement(
                        "SELECT * FROM mail WHERE id = ? AND receiver_uuid = ?")) {
                    ps.setInt(1, mailId);
                    ps.setString(2, receiverUuid.toString());
                    ResultSet rs = ps.executeQuery();
                    if (rs.next()) mail = mapResultSet(rs);
                } catch (SQLException e) {
                    plugin.getLogger().severe("Error fetching mail by id: " + e.getMessage());
                }
            }
            sync(callback, mail);
        });
    }

    /**
     * Counts rows whose read flag is 0, so mail that is DELIVERED but not opened still counts as
     * unread; the callback gets 0 on error.
     */
    @Override
    public void getUnreadCount(UUID playerUuid, Consumer<Integer> callback) {
        async(() -> {
            int count = 0;
            synchronized (this) {
                try (PreparedStatement ps = connection.prepareStatement(
                        "SELECT COUNT(*) FROM mail WHERE receiver_uuid = ? AND read = 0")) {
                    ps.setString(1, playerUuid.toString());
                    ResultSet rs = ps.executeQuery();
                    if (rs.next()) count = rs.getInt(1);
                } catch (SQLException e) {
                    plugin.getLogger().severe("Error counting unread mail: " + e.getMessage());
                }
            }
            sync(callback, count);
        });
    }

    // ── Expiry ────────────────────────────────────────────────────────────────

    @Override
    public void deleteExpiredMail(long cutoffEpochMs, Consumer<Integer> callback) {
        async(() -> {
            int deleted = 0;
            synchronized (this) {
                try (PreparedStatement ps = connection.prepareStatement(
                        "DELETE FROM mail WHERE timestamp < ?")) {
                    ps.setLong(1, cutoffEpochMs);
                    deleted = ps.executeUpdate();
                } catch (SQLException e) {
                    plugin.getLogger().severe("Error deleting expired mail: " + e.getMessage());
                }
            }
            sync(callback, deleted);
        });
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private Mail mapResultSet(ResultSet rs) throws SQLException {
        // A NULL status or text that is not an enum name both map to SENT instead of failing the
        // whole row.
        String statusStr = rs.getString("delivery_status");
        Mail.DeliveryStatus status;
        try {
            status = statusStr != null ? Mail.DeliveryStatus.valueOf(statusStr)
                                       : Mail.DeliveryStatus.SENT;
        } catch (IllegalArgumentException ignored) {
            status = Mail.DeliveryStatus.SENT;
        }
        // NULL item_data gives a Mail with no attachment; the Mail constructor clones a
        // deserialized item.
        String itemData = rs.getString("item_data");
        return new Mail(
            rs.getInt("id"),
            UUID.fromString(rs.getString("sender_uuid")),
            rs.getString("sender_name"),
            UUID.fromString(rs.getString("receiver_uuid")),
            rs.getString("receiver_name"),
            rs.getString("message"),
            rs.getLong("timestamp"),
            rs.getInt("read") == 1,
            status,
            itemData != null ? ItemSerializer.deserialize(itemData) : null
        );
    }
}
