/*
 * Edge cases behind sending and reading: the attachment filter, postage, the inbox limit, the
 * cooldown, claiming into a full inventory and paging. Several tests change config.yml partway
 * through with setConfig, then run /mail reload as an op so the running plugin picks it up.
 */
package com.bramedex;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The rules the jobs rest on, related cases grouped. */
class MailRulesTest extends ServerTestBase {

    @Test
    void attachmentFilterBlacklistWhitelistAndSendTimeRecheck() throws Exception {
        start("attachments:\n  filter-mode: blacklist\n  blacklist: [DIAMOND]\n");
        run("join Bob", "join Alice", "give Alice DIAMOND", "give Alice STONE", "Alice /mail send Bob Hi");
        // The diamond in Alice's first slot is refused, and slot 14 keeps its lime pane.
        has(run("click Alice 27 shift", "view Alice"), "That item can't be attached to a letter.", "14: LIME_STAINED_GLASS_PANE");
        has(run("click Alice 28 shift", "view Alice"), "14: STONE x1");
        setConfig("attachments.filter-mode", "whitelist");
        setConfig("attachments.whitelist", List.of("DIAMOND"));
        // After the switch to a diamond-only whitelist, the stone already attached is refused at
        // send time, so the filter is checked again when sending.
        String recheck = run("op Alice", "Alice /mail reload", "click Alice 23");
        has(recheck, "That item can't be attached to a letter.");
        lacks(recheck, "was sent");
        has(run("click Alice 14", "click Alice 27 shift", "view Alice"), "14: DIAMOND x1", "cursor: STONE x1");
        has(run("click Alice 23"), "Your letter to Bob was sent!", "Attached: Diamond");
    }

    @Test
    void economyRefusesChargesRefundsAFailedSaveOrStaysOutOfTheWay() throws Exception {
        start("economy:\n  enabled: true\n");
        run("join Bob", "join Alice", "eco Alice 10", "give Alice DIAMOND", "Alice /mail send Bob Hi", "click Alice 27 shift");
        String refused = run("click Alice 23");
        // Postage of 75 against a balance of 10 refuses the letter before anything is sent.
        has(refused, "Sending costs $75.00, but you only have $10.00.");
        lacks(refused, "was sent");
        try (Connection outside = DriverManager.getConnection("jdbc:sqlite:" + folder.resolve("plugins/BrameDex/bramedex.db"))) {
            // An exclusive transaction on an outside connection locks the database file, so the
            // save fails after postage is taken. The lines after it check that the 75 came back
            // and the diamond was returned.
            outside.createStatement().execute("BEGIN EXCLUSIVE");
            has(run("eco Alice 100", "click Alice 23"), "Postage paid: $75.00.", "Failed to send mail.", "Your attached item was returned to you.");
        }
        has(run("eco Alice", "inv Alice"), "[Alice eco] $100.00", "0: DIAMOND x1");
        run("Alice /mail send Bob Hi", "click Alice 27 shift");
        has(run("click Alice 23"), "Postage paid: $75.00. Balance: $25.00.", "Your letter to Bob was sent!");
        setConfig("economy.enabled", false);
        run("op Alice", "Alice /mail reload");
        // With economy off and reloaded, nothing is charged and the balance stays at 25.
        String free = send("Alice", "Bob", "Free", false);
        has(free, "Your letter to Bob was sent!");
        lacks(free, "Postage");
        has(run("eco Alice"), "[Alice eco] $25.00");
    }

    @Test
    void fullInboxRefusesRefundsAndHandsTheAttachmentBack() throws Exception {
        start("economy:\n  enabled: true\ninbox-limit:\n  enabled: true\n  max-mails: 1\n");
        run("join Bob", "join Alice", "eco Alice 200");
        send("Alice", "Bob", "One", false);
        run("give Alice DIAMOND 4");
        String refused = send("Alice", "Bob", "Two", true);
        has(refused, "That player's mailbox is full.");
        lacks(refused, "was sent");
        // The first letter's postage stays paid, leaving 150 of 200, while the refused letter ends
        // up costing nothing and the 4 diamonds come back.
        has(run("inv Alice", "eco Alice"), "0: DIAMOND x4", "[Alice eco] $150.00");
    }

    @Test
    void cooldownBlocksTheNextSendUnlessBypassed() throws Exception {
        start("cooldown:\n  enabled: true\n  seconds: 60\n");
        run("join Bob", "join Alice");
        send("Alice", "Bob", "One", false);
        String blocked = run("Alice /mail send Bob Two");
        // Only the text around the remaining seconds is checked, because that number depends on
        // timing.
        has(blocked, "Please wait ", "s before sending another letter.");
        lacks(blocked, "Compose");
        has(run("op Alice", "Alice /mail send Bob Two"), "[Alice opens] ✉ Compose → Bob");
    }

    @Test
    void claimGivesTheItemOnceAndKeepsItWhenTheInventoryIsFull() throws Exception {
        startWithTwoLettersToBob();
        // 960 stones fill 15 stacks of 64, so the claimed diamonds land in slot 15.
        run("give Bob STONE 960", "Bob /mail", "click Bob 11");
        // Clicking slot 41 in the letter window neither deletes the letter nor opens another
        // window.
        lacks(run("click Bob 41", "view Bob"), "Letter deleted.", "[Bob opens]");
        has(run("click Bob 12"), "You claimed the attached item.");
        // A second claim gives nothing: there is one stack of 5 diamonds and no slot 16.
        lacks(run("click Bob 12"), "You claimed the attached item.");
        String inventory = run("inv Bob");
        has(inventory, "15: DIAMOND x5");
        lacks(inventory, "DIAMOND x10", "16:");
        // 1280 more stones make 20 stacks, so with the 15 stone stacks and the diamonds, 36 slots
        // are in use before the emerald claim is refused.
        run("give Bob STONE 1280", "Bob /mail", "click Bob 10");
        has(run("click Bob 12"), "Your inventory is full.");
        has(run("Bob /mail", "click Bob 10", "view Bob"), "12: EMERALD x2");
    }

    @Test
    void inboxAndSentMailPageAt28Letters() throws Exception {
        start();
        run("join Bob", "join Admin", "op Admin");
        // 28 letters fill exactly one page, ending at slot 43 with no next arrow.
        for (int i = 1; i <= 28; i++) run("Admin /mail broadcast Letter " + i);
        String onePage = run("Bob /mail", "view Bob");
        has(onePage, "43: MAP", "Page:       1 / 1");
        lacks(onePage, "53: ARROW");
        // The 29th letter starts page 2, which holds only it at slot 10, with the previous arrow
        // at 45.
        run("Admin /mail broadcast Letter 29");
        has(run("Bob /mail", "view Bob"), "53: ARROW x1 \"Next Page →\" | Page 2 of 2");
        String second = run("click Bob 53", "view Bob");
        has(second, "10: MAP", "45: ARROW x1 \"← Previous Page\" | Page 1 of 2");
        lacks(second, "11: MAP");
        has(run("Admin /mail", "click Admin 50", "view Admin"), "Sent Mail (29)", "53: ARROW");
        String sentSecond = run("click Admin 53", "view Admin");
        has(sentSecond, "10: PAPER", "45: ARROW");
        lacks(sentSecond, "11: PAPER");
    }
}
