/*
 * Parses /mail and its subcommands for player senders and sends each one to a handler. The bare
 * command opens the inbox. "send" checks permission, world, arguments, cooldown, length and
 * recipient before it opens the compose GUI, which finishes the letter. "broadcast" writes one
 * mail per online player directly to storage. "reload" and "help" are admin or text actions. Tab
 * completion offers the subcommand names, and online player names after "send".
 */
package com.bramedex.commands;

import com.bramedex.BrameDex;
import com.bramedex.gui.ComposeGUI;
import com.bramedex.gui.MailGUI;
import com.bramedex.mail.Mail;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Handles the /mail command family.
 * <p>
 * /mail opens the inbox. /mail send &lt;player&gt; &lt;message&gt; opens the
 * compose GUI, where an item can be placed in the attachment slot before
 * sending.
 */
public class MailCommand implements CommandExecutor, TabCompleter {

    private final BrameDex plugin;
    /**
     * One inbox GUI and one compose GUI are built per command instance and reused by every player.
     */
    private final MailGUI   mailGUI;
    private final ComposeGUI composeGUI;

    public MailCommand(BrameDex plugin) {
        this.plugin    = plugin;
        this.mailGUI   = new MailGUI(plugin);
        this.composeGUI = new ComposeGUI(plugin);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and command blocks get a plain message. Only a Player can own the GUIs that the
        // handlers open.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cOnly players can use BrameDex commands.");
            return true;
        }

        // With no arguments the inbox opens at page 0, the first page.
        if (args.length == 0) { handleInbox(player); return true; }

        // The subcommand is matched case-insensitively, so "/mail SEND" behaves like "/mail send".
        switch (args[0].toLowerCase()) {
            case "send"      -> handleSend(player, args);
            case "broadcast" -> handleBroadcast(player, args);
            case "reload"    -> handleReload(player);
            case "help"      -> sendHelp(player);
            default -> {
                player.sendMessage(plugin.getMessageUtils().color("&c✖ Unknown subcommand. &7Type &f/mail help &7for usage."));
                plugin.getSoundUtils().play(player, "error");
            }
        }
        // Returning true on every path stops Bukkit from printing the plugin.yml usage text. Each
        // handler sends its own feedback instead.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            return List.of("send", "broadcast", "reload", "help");
        }
        // Only the second argument of "send" is completed, by case-insensitive prefix. For
        // example, "al" matches an online "Alex".
        if (args.length == 2 && args[0].equalsIgnoreCase("send")) {
            return Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(n -> n.toLowerCase().startsWith(args[1].toLowerCase()))
                    .toList();
        }
        return List.of();
    }

    // ── /mail ─────────────────────────────────────────────────────────────────

    private void handleInbox(Player player) {
        if (!player.hasPermission("bramedex.use")) {
            player.sendMessage(plugin.getMessageUtils().get("no-permission"));
            plugin.getSoundUtils().play(player, "error");
            return;
        }
        mailGUI.open(player, 0);
    }

    // ── /mail send <player> <message> ─────────────────────────────────────────

    private void handleSend(Player player, String[] args) {
        if (!player.hasPermission("bramedex.send")) {
            player.sendMessage(plugin.getMessageUtils().get("no-permission"));
            plugin.getSoundUtils().play(player, "error");
            return;
        }
        // The disabled-world check comes before the argument checks, so a player in a disabled
        // world gets that message even with a bad command.
        if (plugin.getConfigManager().isWorldDisabled(player.getWorld().getName())) {
            player.sendMessage(plugin.getMessageUtils().get("world-disabled"));
            plugin.getSoundUtils().play(player, "error");
            return;
        }
        // Three arguments are needed: "send", the name, and at least one word of message.
        if (args.length < 3) {
            player.sendMessage(plugin.getMessageUtils().color("&c✖ Usage: &f/mail send <player> <message>"));
            return;
        }

        String targetName = args[1];
        // Sending to yourself is caught by name only, ignoring case.
        if (targetName.equalsIgnoreCase(player.getName())) {
            player.sendMessage(plugin.getMessageUtils().color("&c✖ You can't send mail to yourself."));
            return;
        }

        // Any positive number of remaining seconds blocks the send and is placed into the
        // cooldown-active message.
        int remaining = plugin.getCooldownManager().getRemainingSeconds(player);
        if (remaining > 0) {
            player.sendMessage(plugin.getMessageUtils().get("cooldown-active")
                    .replace("%seconds%", String.valueOf(remaining)));
            plugin.getSoundUtils().play(player, "error");
            return;
        }

        // Every argument after the name is joined with single spaces. For example,
        // ["send","Bob","hi","there"] gives "hi there", and the spaces count toward the length
        // limit.
        String message = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
        if (message.length() > plugin.getConfigManager().getMaxMessageLength()) {
            player.sendMessage(plugin.getMessageUtils().color(
                    "&c✖ Message too long! Maximum " + plugin.getConfigManager().getMaxMessageLength() + " characters."));
            return;
        }

        OfflinePlayer offline = Bukkit.getOfflinePlayer(targetName);
        Player online = Bukkit.getPlayerExact(targetName);
        // The recipient is accepted if they are online under that exact name or have joined the
        // server before.
        if (online == null && !offline.hasPlayedBefore()) {
            player.sendMessage(plugin.getMessageUtils().get("player-not-found"));
            return;
        }

        // Open the compose GUI — attachment is added there, not in chat.
        String resolvedName = offline.getName() != null ? offline.getName() : targetName;
        composeGUI.open(player, resolvedName, message);
    }

    // ── /mail broadcast <message> ──────────────────────────────────────────────

    private void handleBroadcast(Player player, String[] args) {
        // Unlike the other denials in this class, this one plays no error sound.
        if (!player.hasPermission("bramedex.admin")) {
            player.sendMessage(plugin.getMessageUtils().get("no-permission"));
            return;
        }
        if (args.length < 2) {
            player.sendMessage(plugin.getMessageUtils().color("&c✖ Usage: &f/mail broadcast <message>"));
            return;
        }
        String message = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
        int sentCount = 0;

        // Each online player except the sender gets a separate unread mail with id -1 and no
        // attachment. This path skips the compose GUI, the cooldown and the length check.
        for (Player online : Bukkit.getOnlinePlayers()) {
            if (online.equals(player)) continue;
            Mail mail = new Mail(
                    -1,
                    player.getUniqueId(), player.getName(),
                    online.getUniqueId(), online.getName(),
                    message,
                    System.currentTimeMillis(),
                    false,
                    null
            );
            // The recipient is notified only if storage reports success. The count below is
            // increased without waiting for that callback, so it is the number of recipients
            // attempted.
            plugin.getMailStorage().saveMail(mail, success -> {
                if (success) {
                    online.sendMessage(plugin.getMessageUtils().get("mail-received")
                            .replace("%count%", "1"));
                    plugin.getSoundUtils().play(online, "new-mail");
                }
            });
            sentCount++;
        }

        player.sendMessage(plugin.getMessageUtils().color(
                "&a✔ Broadcast letter sent to &f" + sentCount + " &aonline player(s)."));
        plugin.getSoundUtils().play(player, "send-mail");
    }

    // ── /mail reload ──────────────────────────────────────────────────────────

    private void handleReload(Player player) {
        if (!player.hasPermission("bramedex.admin")) {
            player.sendMessage(plugin.getMessageUtils().get("no-permission"));
            return;
        }
        // Only the config is reloaded. Objects already built keep whatever they read earlier
        // unless they query the config again.
        plugin.getConfigManager().reload();
        player.sendMessage(plugin.getMessageUtils().get("reload-success"));
        plugin.getSoundUtils().play(player, "open-mailbox");
    }

    // ── /mail help ────────────────────────────────────────────────────────────

    private void sendHelp(Player player) {
        player.sendMessage(plugin.getMessageUtils().color("&8&l[&b&lBrameDex&8&l] &7Commands:"));
        player.sendMessage(plugin.getMessageUtils().color("&8/mail &7— Open your inbox"));
        player.sendMessage(plugin.getMessageUtils().color("&8/mail send &f<player> <msg> &7— Compose a letter"));
        player.sendMessage(plugin.getMessageUtils().color("&8&7To delete mail, open your inbox and click the delete button."));
        // Broadcast and reload are listed only to players who can use them.
        if (player.hasPermission("bramedex.admin")) {
            player.sendMessage(plugin.getMessageUtils().color("&8/mail broadcast &f<msg> &7— Mail all online players &8(admin)"));
            player.sendMessage(plugin.getMessageUtils().color("&8/mail reload &7— Reload config &8(admin)"));
        }
        player.sendMessage(plugin.getMessageUtils().color(
                "&8Tip: &7Shift-click an item into the glowing slot to attach it as a package!"));
    }
}
