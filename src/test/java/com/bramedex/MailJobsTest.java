/*
 * End-to-end tests that start the in-process Server with the built plugin and play players through
 * console lines: join, give, slash commands, window clicks, view and inv. They then check the
 * printed text with ServerTestBase's has and lacks. run returns only what was printed since the
 * last read, so each check sees just the step before it. Slot numbers are raw window slots: in the
 * compose window, 27 with shift moves the sender's first inventory item in and 23 sends.
 */
package com.bramedex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** One test for each job BrameDex offers, played from the stand-in server's console. */
class MailJobsTest extends ServerTestBase {

    @Test
    void startWritesConfigAndDatabaseRegistersMailAndStopsCleanly() throws Exception {
        // With the default config expiry is off, and start-up says so.
        has(start(), "Mail expiry is disabled.", "BrameDex v1.0.0 enabled!");
        assertTrue(configFile().exists());
        assertTrue(Files.exists(folder.resolve("plugins/BrameDex/bramedex.db")));
        // A line starting with / runs as the console, which /mail refuses because it is not a
        // player.
        has(run("/mail"), "[Console] Only players can use BrameDex commands.");
        has(stop(), "BrameDex disabled.");
    }

    @Test
    void inboxShowsUnreadCountInfoLettersAndButtons() throws Exception {
        start();
        // Bob joins and quits so he is known but offline; the letter waits undelivered until his
        // next join marks it Delivered.
        run("join Bob", "quit Bob", "join Alice", "give Alice DIAMOND 2");
        send("Alice", "Bob", "Hello Bob", true);
        String inbox = run("join Bob", "Bob /mail", "view Bob");
        // An unread letter glows and names its sender with (Unread), and the box title and the
        // info book both count it.
        has(inbox, "[Bob opens] 📬 Post Office Box (1 unread)", "4: BOOK x1 \"✉ Post Office Box\" | Total mail: 1 | Unread:     1",
                "10: MAP x1 \"✉ Alice (Unread)\" (glowing) | ───────────────── | Hello Bob", "📪 Delivered",
                "📎 Contains an attachment!", "ID #1", "48: WRITABLE_BOOK", "49: DARK_OAK_DOOR", "50: OAK_SIGN");
        has(run("click Bob 48"), "[Bob] ✉ BrameDex » /mail send <player> <message>");
    }

    @Test
    void sendRefusesEachBadRequest() throws Exception {
        start("mail:\n  max-message-length: 10\ndisabled-worlds: [nether]\n");
        run("join Bob", "quit Bob", "join Alice");
        has(run("Alice /mail send Bob"), "Usage: /mail send <player> <message>");
        // The self check ignores case, so alice is refused as Alice.
        has(run("Alice /mail send alice hi"), "You can't send mail to yourself.");
        // The text after the name, far too long, has 12 characters, 2 over the limit of 10 set
        // above.
        has(run("Alice /mail send Bob far too long"), "Message too long! Maximum 10 characters.");
        has(run("Alice /mail send Nobody hi"), "That player has never joined this server.");
        // The world rule follows the sender: in nether she is refused, and back in world the
        // compose window opens.
        has(run("world Alice nether", "Alice /mail send Bob hi"), "Mail is disabled in this world.");
        has(run("world Alice world", "Alice /mail send Bob hi"), "[Alice opens] ✉ Compose → Bob");
    }

    @Test
    void composeAttachesSendsAndTellsTheRecipient() throws Exception {
        start();
        // Shift-clicking raw slot 27 moves all 3 diamonds from Alice's first slot into the letter.
        run("join Bob", "join Alice", "give Alice DIAMOND 3", "Alice /mail send Bob Hi Bob", "click Alice 27 shift");
        has(run("view Alice", "inv Alice"), "14: DIAMOND x3", "[Alice inv]\n");
        // A plain click on slot 14 lifts the attachment onto the cursor, and the next click puts
        // it back.
        has(run("click Alice 14", "view Alice"), "cursor: DIAMOND x3");
        has(run("click Alice 14", "view Alice"), "14: DIAMOND x3");
        // Bob is online, so he is told at once, with a sound and an action bar line.
        has(run("click Alice 23"), "[Alice] [✉] Your letter to Bob was sent!", "[Alice] [✉] Attached: Diamond",
                "[Bob] [✉] You have 1 new letter(s)!", "[Bob sound] entity.player.levelup", "[Bob action bar] ✉ You have 1 unread");
        has(run("Bob /mail", "click Bob 10", "view Bob"), "12: DIAMOND x3");
    }

    @Test
    void cancelOrCloseHandsTheItemBack() throws Exception {
        start();
        run("join Bob", "join Alice", "give Alice STONE 2", "Alice /mail send Bob Hi", "click Alice 27 shift");
        has(run("click Alice 21", "inv Alice"), "Your attached item was returned to your inventory.", "0: STONE x2");
        run("Alice /mail send Bob Hi", "click Alice 27 shift");
        has(run("close Alice", "inv Alice"), "Your attached item was returned to your inventory.", "0: STONE x2");
    }

    @Test
    void readingOpensClaimsDeletesAndReturnsLetters() throws Exception {
        startWithTwoLettersToBob();
        run("Bob /mail");
        // Slot 11 holds the older letter, Mail #1 with the diamonds, which shows the inbox lists
        // the newest first.
        has(run("click Bob 11", "view Bob"), "[Bob opens] ✉ Letter from Alice", "Mail #1", "Status: 📭 Opened",
                "12: DIAMOND x5", "16: ENDER_EYE", "19: WRITABLE_BOOK");
        has(run("click Bob 12", "inv Bob"), "You claimed the attached item.", "0: DIAMOND x5");
        has(run("click Bob 19"), "Replying to Alice. Type your message in chat now, or run /mail send Alice <message>.");
        run("Bob /mail", "click Bob 11");
        has(run("click Bob 14", "view Bob"), "Letter deleted.", "Total mail: 1");
        run("click Bob 10");
        // Slot 10 now holds the Emeralds letter; returning it sends it back to Alice and reopens
        // Bob's box.
        has(run("click Bob 16"), "Letter returned to its sender.", "[Bob opens] 📬 Post Office Box");
        has(run("click Bob 25", "view Bob"), "Total mail: 0");
        String returned = run("join Alice", "Alice /mail", "click Alice 10", "view Alice");
        has(returned, "[RETURNED] Emeralds", "This letter was returned to you.", "12: EMERALD x2");
        // The returned letter keeps its emeralds but offers neither the return button at 16 nor
        // the reply button at 19.
        lacks(returned, "16: ENDER_EYE", "19: WRITABLE_BOOK");
    }

    @Test
    void sentMailShowsEachDeliveryStatusAndGoesBack() throws Exception {
        start();
        run("join Bob", "quit Bob", "join Alice");
        send("Alice", "Bob", "Status check", false);
        // Slot 50 opens sent mail. The status moves to Delivered only when Bob joins, and to
        // Opened only when he opens the letter.
        has(run("Alice /mail", "click Alice 50", "view Alice"), "📤 Sent Mail (1)", "10: PAPER x1 \"To: Bob\"", "Sent (not delivered yet)");
        run("join Bob");
        has(run("Alice /mail", "click Alice 50", "view Alice"), "Delivered (unread)");
        run("Bob /mail", "click Bob 10");
        has(run("Alice /mail", "click Alice 50", "view Alice"), "Opened by recipient");
        has(run("click Alice 49"), "[Alice opens] 📬 Post Office Box");
    }

    @Test
    void adminCommandsHelpUnknownAndTabCompletion() throws Exception {
        start();
        run("join Bob", "join Alice");
        has(run("Alice /mail broadcast Hi all"), "You don't have permission to do that.");
        has(run("Alice /mail reload"), "You don't have permission to do that.");
        // Alice and Bob are both online but the count is 1, so the sender gets no copy of her own
        // broadcast.
        has(run("op Alice", "Alice /mail broadcast Hi all"), "Broadcast letter sent to 1 online player(s).", "[Bob] [✉] You have 1 new letter(s)!");
        has(run("Alice /mail reload"), "Configuration reloaded.");
        has(run("Alice /mail help"), "/mail send <player> <msg> — Compose a letter", "/mail broadcast <msg> — Mail all online players (admin)");
        has(run("Alice /mail nope"), "Unknown subcommand. Type /mail help for usage.");
        // A trailing space asks for the first argument and lists every subcommand. After send B
        // only Bob is offered, as the newline right after his name shows.
        has(run("tab Alice /mail ", "tab Alice /mail send B"), "[Alice tab] send, broadcast, reload, help", "[Alice tab] Bob\n");
    }

    @Test
    void joinDeliversAndNotifiesAndQuitClearsPlaceholders() throws Exception {
        start();
        run("join Bob", "quit Bob", "join Alice");
        send("Alice", "Bob", "While you were away", false);
        // wait 85 sleeps 85 ticks of 50 ms, 4250 ms, so the repeated reminders have time to
        // appear; the next line counts them. Splitting on the text gives one piece more than there
        // are matches.
        String joined = run("join Bob", "wait 85");
        has(joined, "[Bob] [✉] You have 1 new letter(s)!", "[Bob sound] entity.player.levelup");
        assertEquals(3, joined.split("\\[Bob action bar] ✉ You have 1 unread letter").length - 1, joined);
        has(run("Bob /mail", "view Bob"), "📪 Delivered");
        has(run("papi Bob %bramedex_unread%"), "[papi] 1");
        // After Bob quits the placeholder gives 0, though his letter is still unread.
        has(run("quit Bob", "papi Bob %bramedex_unread%"), "[papi] 0");
    }

    @Test
    void placeholdersGiveUnreadTotalAndSentCounts() throws Exception {
        start();
        run("join Bob", "join Alice");
        send("Alice", "Bob", "One", false);
        send("Alice", "Bob", "Two", false);
        // Bob opens one of the two letters, so he has 1 unread of 2 total and 0 sent; Alice sent
        // both.
        run("Bob /mail", "click Bob 10", "Bob /mail", "Alice /mail");
        has(run("papi Bob %bramedex_unread% %bramedex_total% %bramedex_sent%"), "[papi] 1 2 0");
        has(run("papi Alice %bramedex_sent%"), "[papi] 2");
    }

    @Test
    void expiryDeletesOldMailAtStart() throws Exception {
        start();
        run("join Bob", "quit Bob", "join Alice");
        send("Alice", "Bob", "Old news", false);
        send("Alice", "Bob", "Fresh news", false);
        stop();
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + folder.resolve("plugins/BrameDex/bramedex.db"));
             PreparedStatement ps = db.prepareStatement("UPDATE mail SET timestamp = ? WHERE message = ?")) {
            // The server is stopped so SQLite can be edited directly. Three days is 259,200,000
            // ms, which puts Old news past the 2-day limit set below.
            ps.setLong(1, System.currentTimeMillis() - 3L * 24 * 60 * 60 * 1000);
            ps.setString(2, "Old news");
            ps.executeUpdate();
        }
        setConfig("expiry.enabled", true);
        setConfig("expiry.days", 2);
        // The first expiry pass runs during start and removes only the backdated letter.
        has(start(), "Mail expiry enabled — checking every 60 minute(s), deleting mail older than 2 day(s).",
                "Expiry check: removed 1 letter(s) older than 2 day(s).");
        String inbox = run("join Bob", "Bob /mail", "view Bob");
        has(inbox, "Total mail: 1", "Fresh news");
        lacks(inbox, "Old news");
    }

    @Test
    void migrationAddsMissingKeysAndKeepsExistingValues() throws Exception {
        // The file holds only two custom keys; migration adds the default max-message-length of
        // 256 and keeps both custom values.
        has(start("cooldown:\n  seconds: 99\nmessages:\n  mail-sent: '&aPosted to %player%!'\n"), "Config migrated — added");
        String config = Files.readString(configFile().toPath());
        has(config, "seconds: 99", "max-message-length: 256", "Posted to %player%!");
        run("join Bob", "join Alice");
        has(send("Alice", "Bob", "Hi", false), "[Alice] [✉] Posted to Bob!");
    }

    @Test
    void discordWebhookPostsTheFilledInMessage() throws Exception {
        CompletableFuture<String> posted = new CompletableFuture<>();
        // Port 0 lets the system pick a free port. The handler hands the posted body to the future
        // and answers 204 with no body (length -1).
        HttpServer listener = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        listener.createContext("/hook", exchange -> {
            posted.complete(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        listener.start();
        try {
            start("discord-webhook:\n  enabled: true\n  url: http://127.0.0.1:" + listener.getAddress().getPort() + "/hook\n");
            run("join Bob", "join Alice", "give Alice DIAMOND");
            send("Alice", "Bob", "Hi", true);
            // get waits up to 10 seconds because the post is made asynchronously; the template is
            // the default one, with Yes for the attachment.
            assertEquals("{\"content\": \"📬 **Alice** sent mail to **Bob** (Attachment: Yes)\"}", posted.get(10, TimeUnit.SECONDS));
        } finally {
            listener.stop(0);
        }
    }
}
