/*
 * Starts and stops the mail plugin and gives its shared services to the rest of the code. onEnable
 * builds them in a fixed order: config first, then the helper objects, the optional PlaceholderAPI
 * hook, SQLite storage, the /mail command, the event listeners, and finally the expiry task. Each
 * object receives this plugin instance and reaches the others through the getters. onDisable
 * undoes the parts that hold resources.
 */
package com.bramedex;

import com.bramedex.commands.MailCommand;
import com.bramedex.listeners.GUIListener;
import com.bramedex.listeners.PlayerJoinListener;
import com.bramedex.mail.ExpiryTask;
import com.bramedex.storage.MailStorage;
import com.bramedex.storage.SQLiteStorage;
import com.bramedex.utils.AttachmentFilter;
import com.bramedex.utils.ConfigManager;
import com.bramedex.utils.CooldownManager;
import com.bramedex.utils.DiscordWebhook;
import com.bramedex.utils.MessageUtils;
import com.bramedex.utils.PlaceholderCache;
import com.bramedex.utils.BrameDexPlaceholders;
import com.bramedex.utils.SoundUtils;
import com.bramedex.utils.VaultManager;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * BrameDex — Main Plugin Class
 */
public final class BrameDex extends JavaPlugin {

    // ── Singletons ────────────────────────────────────────────────────────────
    private ConfigManager configManager;
    private MessageUtils messageUtils;
    private SoundUtils soundUtils;
    private VaultManager vaultManager;
    private CooldownManager cooldownManager;
    private AttachmentFilter attachmentFilter;
    private DiscordWebhook discordWebhook;
    private PlaceholderCache placeholderCache;
    private MailStorage mailStorage;
    private ExpiryTask expiryTask;

    @Override
    public void onEnable() {
        // 1. Config
        saveDefaultConfig();
        // The default config is written before the manager is built, so migrate always finds a
        // config file on disk, even on the first run.
        configManager = new ConfigManager(this);
        configManager.migrate();

        // 2. Utils
        messageUtils     = new MessageUtils(this);
        soundUtils       = new SoundUtils(this);
        cooldownManager  = new CooldownManager(this);
        attachmentFilter = new AttachmentFilter(this);
        discordWebhook   = new DiscordWebhook(this);
        placeholderCache = new PlaceholderCache(this);
        vaultManager     = new VaultManager(this);
        // Vault setup runs right after its manager is built and before storage or commands exist,
        // so it cannot depend on either of them.
        vaultManager.init();

        // 3. PlaceholderAPI (optional soft-dependency)
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            // The expansion is registered only when PlaceholderAPI is loaded. Any exception is
            // logged as a warning and startup carries on without placeholders.
            try {
                new BrameDexPlaceholders(this).register();
                getLogger().info("PlaceholderAPI hooked — %bramedex_unread% etc. are now available.");
            } catch (Exception e) {
                getLogger().warning("Failed to register PlaceholderAPI expansion: " + e.getMessage());
            }
        } else {
            getLogger().info("PlaceholderAPI not found — placeholder support disabled.");
        }

        // 4. Storage (SQLite)
        mailStorage = new SQLiteStorage(this);
        // Storage is set up before the command and listeners are registered, because those are the
        // first code that can call getMailStorage.
        mailStorage.init();

        // 5. Command
        MailCommand mailCommand = new MailCommand(this);
        PluginCommand cmd = getCommand("mail");
        // getCommand returns null when plugin.yml does not declare "mail". In that case the plugin
        // stays enabled, just without its command.
        if (cmd != null) {
            cmd.setExecutor(mailCommand);
            cmd.setTabCompleter(mailCommand);
        } else {
            getLogger().severe("Could not register /mail command — check plugin.yml!");
        }

        // 6. Listeners
        getServer().getPluginManager().registerEvents(new GUIListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerJoinListener(this), this);

        // 7. Expiry task
        expiryTask = new ExpiryTask(this);
        expiryTask.start();

        getLogger().info("BrameDex v" + getDescription().getVersion() + " enabled! ✉");
    }

    @Override
    public void onDisable() {
        // Both null checks matter if onEnable stopped before reaching these steps. The expiry task
        // is stopped before storage is closed.
        if (expiryTask != null) expiryTask.stop();
        if (mailStorage != null) mailStorage.close();
        getLogger().info("BrameDex disabled. Goodbye! ✉");
    }

    // ── Getters ───────────────────────────────────────────────────────────────
    public ConfigManager getConfigManager()         { return configManager; }
    public MessageUtils getMessageUtils()           { return messageUtils; }
    public SoundUtils getSoundUtils()               { return soundUtils; }
    public VaultManager getVaultManager()           { return vaultManager; }
    public CooldownManager getCooldownManager()     { return cooldownManager; }
    public AttachmentFilter getAttachmentFilter()   { return attachmentFilter; }
    public DiscordWebhook getDiscordWebhook()       { return discordWebhook; }
    public PlaceholderCache getPlaceholderCache()   { return placeholderCache; }
    public MailStorage getMailStorage()             { return mailStorage; }
    public ExpiryTask getExpiryTask()               { return expiryTask; }
}
