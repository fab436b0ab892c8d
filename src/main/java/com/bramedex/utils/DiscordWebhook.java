/*
 * Announces sent mail on a Discord webhook. notifyMailSent reads the on switch, the URL and the
 * message template from ConfigManager and fills in %sender%, %receiver% and %attachment% (Yes or
 * No). It wraps the text as the JSON content field through escapeJson and posts it from an
 * asynchronous scheduler task. A reply of 300 or above, or any exception, is only logged as a
 * warning.
 */
package com.bramedex.utils;

import com.bramedex.BrameDex;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/**
 * Posts a message to a Discord webhook when mail is sent.
 */
public class DiscordWebhook {

    private final BrameDex plugin;

    public DiscordWebhook(BrameDex plugin) {
        this.plugin = plugin;
    }

    /**
     * Posts discord-webhook.message, filled in, off the main thread. A failure is only logged.
     */
    public void notifyMailSent(String sender, String receiver, boolean hasAttachment) {
        ConfigManager config = plugin.getConfigManager();
        String url = config.getDiscordWebhookUrl();
        if (!config.isDiscordWebhookEnabled() || url.isBlank()) return;

        String message = config.getDiscordWebhookMessage()
                .replace("%sender%", sender)
                .replace("%receiver%", receiver)
                .replace("%attachment%", hasAttachment ? "Yes" : "No");
        // The JSON is built by hand, so escapeJson is what stops a quote in the message from
        // ending the string early: say "hi" goes out as say \"hi\".
        String json = "{\"content\": \"" + escapeJson(message) + "\"}";

        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                        .header("Content-Type", "application/json")
                        .POST(HttpRequest.BodyPublishers.ofString(json))
                        .build();
                int status = HttpClient.newHttpClient()
                        .send(request, HttpResponse.BodyHandlers.discarding()).statusCode();
                if (status >= 300) plugin.getLogger().warning("Discord webhook answered HTTP " + status);
            } catch (Exception e) {
                plugin.getLogger().warning("Discord webhook failed: " + e);
            }
        });
    }

    private static String escapeJson(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.toString();
    }
}
