/*
 * Wraps the plugin's Bukkit configuration behind typed getters, each reading its key from the live
 * configuration on every call and falling back to a built-in default when the key is absent.
 * Because nothing is cached here, a reload() takes effect on the next getter call. migrate()
 * copies leaf keys that exist in the bundled config.yml but not in the user's file, saves the file
 * and reloads, so later getters see the added values. Material getters turn an unrecognised name
 * into their default material instead of throwing.
 */
package com.bramedex.utils;

import com.bramedex.BrameDex;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigManager {

    private final BrameDex plugin;

    public ConfigManager(BrameDex plugin) {
        this.plugin = plugin;
    }

    public void reload() {
        plugin.reloadConfig();
    }

    /**
     * Automatically adds any config keys that exist in the bundled config.yml
     * but are missing from the user's config. Existing values are never changed.
     */
    public void migrate() {
        File configFile = new File(plugin.getDataFolder(), "config.yml");
        // Migration only fills gaps in a file that already exists; with no user file the method
        // returns without writing anything.
        if (!configFile.exists()) return;

        FileConfiguration userConfig =
                YamlConfiguration.loadConfiguration(configFile);

        // The bundled default is read from the plugin jar's resources, and try-with-resources
        // closes the stream on every path, including the early return when the resource is absent.
        try (InputStream defStream = plugin.getResource("config.yml")) {
            if (defStream == null) return;
            FileConfiguration defaultConfig =
                    YamlConfiguration.loadConfiguration(
                            new InputStreamReader(defStream, StandardCharsets.UTF_8));

            // getKeys(true) returns paths at every depth, so both a section path like gui and a
            // leaf path like gui.title appear here.
            Set<String> defaultKeys = defaultConfig.getKeys(true);

            int added = 0;
            for (String key : defaultKeys) {
                // Skip keys that are just section headers (they have sub-keys)
                if (defaultConfig.isConfigurationSection(key)) continue;
                // Only add if the user's config doesn't have this key at all
                if (!userConfig.contains(key)) {
                    // Copying only leaves means a user section that lacks one child gains just
                    // that child, while its other values stay as the user set them.
                    userConfig.set(key, defaultConfig.get(key));
                    added++;
                }
            }

            // The file is written and reloaded only when at least one key was added, so an
            // up-to-date config is never rewritten; the reload makes plugin.getConfig() reflect
            // the saved file.
            if (added > 0) {
                userConfig.save(configFile);
                plugin.getLogger().info("[BrameDex] Config migrated — added " + added
                        + " new key(s) from the latest version. Your existing settings were not changed.");
                plugin.reloadConfig();
            }
        } catch (Exception e) {
            // Any failure to read, parse or save is logged as a warning rather than rethrown, so
            // the caller carries on with whatever configuration is already loaded.
            plugin.getLogger().warning("[BrameDex] Failed to auto-migrate config.yml: " + e.getMessage()
                    + " — if you see 'Missing message' errors, delete config.yml and restart.");
        }
    }

    public String getGUITitle() {
        return plugin.getConfig().getString("gui.title", "&8&l📬 Post Office Box");
    }

    public Material getBorderMaterial() {
        try {
            // The configured name is upper-cased before Material.valueOf, so
            // cyan_stained_glass_pane and CYAN_STAINED_GLASS_PANE both work; a name matching no
            // constant throws IllegalArgumentException and the default below is returned instead.
            return Material.valueOf(plugin.getConfig().getString("gui.border-material", "CYAN_STAINED_GLASS_PANE").toUpperCase());
        } catch (IllegalArgumentException e) {
            return Material.CYAN_STAINED_GLASS_PANE;
        }
    }

    public Material getReadMailMaterial() {
        try {
            return Material.valueOf(plugin.getConfig().getString("gui.read-mail-material", "PAPER").toUpperCase());
        } catch (IllegalArgumentException e) {
            return Material.PAPER;
        }
    }

    public Material getUnreadMailMaterial() {
        try {
            return Material.valueOf(plugin.getConfig().getString("gui.unread-mail-material", "MAP").toUpperCase());
        } catch (IllegalArgumentException e) {
            return Material.MAP;
        }
    }

    public boolean isUnreadGlow() {
        return plugin.getConfig().getBoolean("gui.unread-glow", true);
    }

    public boolean isActionBarEnabled() {
        return plugin.getConfig().getBoolean("notifications.action-bar.enabled", true);
    }

    public String getActionBarMessage() {
        // The text is returned as configured, with the %count% token and the & colour codes left
        // unreplaced.
        return plugin.getConfig().getString("notifications.action-bar.message",
                "&b&l✉ &7You have &b%count% &7unread letter(s)! &8(/mail)");
    }

    public String getDatabaseFilename() {
        return plugin.getConfig().getString("storage.database-file", "bramedex.db");
    }

    public boolean isDebugEnabled() {
        return plugin.getConfig().getBoolean("debug", false);
    }

    public int getMaxMessageLength() {
        return plugin.getConfig().getInt("mail.max-message-length", 256);
    }

    public boolean isReturnItemOnCancel() {
        return plugin.getConfig().getBoolean("compose.return-item-on-cancel", true);
    }

    public String getPrefix() {
        return plugin.getConfig().getString("messages.prefix", "&8[&b&l✉&8] &r");
    }

    // --- Economy ---

    public boolean isEconomyEnabled() {
        return plugin.getConfig().getBoolean("economy.enabled", false);
    }

    public boolean isChargeSendEnabled() {
        return plugin.getConfig().getBoolean("economy.charge-on-send.enabled", true);
    }

    public double getSendCost() {
        return plugin.getConfig().getDouble("economy.charge-on-send.cost", 50.0);
    }

    public boolean isChargeAttachmentEnabled() {
        return plugin.getConfig().getBoolean("economy.charge-on-attachment.enabled", true);
    }

    public double getAttachmentExtraCost() {
        return plugin.getConfig().getDouble("economy.charge-on-attachment.extra-cost", 25.0);
    }

    // --- Mail Expiry ---

    public boolean isExpiryEnabled() {
        return plugin.getConfig().getBoolean("expiry.enabled", false);
    }

    public int getExpiryDays() {
        // Expiry days default to 30 and the check interval to 60 minutes; no lower bound is
        // applied, so zero or negative values reach the caller unchanged.
        return plugin.getConfig().getInt("expiry.days", 30);
    }

    public int getExpiryCheckIntervalMinutes() {
        return plugin.getConfig().getInt("expiry.check-interval-minutes", 60);
    }

    // --- Cooldown ---

    public boolean isCooldownEnabled() {
        return plugin.getConfig().getBoolean("cooldown.enabled", false);
    }

    public int getCooldownSeconds() {
        // As with the expiry values, a configured zero or negative number is returned unchanged.
        return plugin.getConfig().getInt("cooldown.seconds", 10);
    }

    // --- Attachment Filter ---

    /** Returns the filter mode: "none", "blacklist", or "whitelist". */
    public String getAttachmentFilterMode() {
        // The mode keeps its configured case; AttachmentFilter upper-cases it before matching, so
        // any value other than blacklist or whitelist, in any case, acts as none.
        return plugin.getConfig().getString("attachments.filter-mode", "none");
    }

    public List<String> getAttachmentBlacklist() {
        // A missing key gives an empty list, which in blacklist mode blocks nothing.
        return plugin.getConfig().getStringList("attachments.blacklist");
    }

    public List<String> getAttachmentWhitelist() {
        // A missing key gives an empty list, so whitelist mode with no entries rejects every
        // non-air item.
        return plugin.getConfig().getStringList("attachments.whitelist");
    }

    // --- Disabled Worlds ---

    /** Returns true if the given world name is in the disabled-worlds list. */
    public boolean isWorldDisabled(String worldName) {
        // Matching ignores case, so an entry world_nether disables a world named World_Nether; a
        // null worldName matches nothing because equalsIgnoreCase(null) is false.
        return plugin.getConfig().getStringList("disabled-worlds").stream()
                .anyMatch(w -> w.equalsIgnoreCase(worldName));
    }

    // --- Inbox Limit ---

    public boolean isInboxLimitEnabled() {
        return plugin.getConfig().getBoolean("inbox-limit.enabled", false);
    }

    public int getInboxLimitMax() {
        return plugin.getConfig().getInt("inbox-limit.max-mails", 100);
    }

    // --- Discord Webhooks ---

    public boolean isDiscordWebhookEnabled() {
        return plugin.getConfig().getBoolean("discord-webhook.enabled", false);
    }

    public String getDiscordWebhookUrl() {
        // The URL is returned as configured; an unset key gives an empty string.
        return plugin.getConfig().getString("discord-webhook.url", "");
    }

    public String getDiscordWebhookMessage() {
        // The %sender%, %receiver% and %attachment% tokens are returned unreplaced in the
        // configured text.
        return plugin.getConfig().getString("discord-webhook.message",
                "📬 **%sender%** sent mail to **%receiver%** (Attachment: %attachment%)");
    }
}
