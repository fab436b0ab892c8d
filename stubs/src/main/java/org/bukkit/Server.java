// Stand-in for the Paper server, not the real game: it loads plugins from their plugin.yml, runs the
// 20-tick main thread, holds the players, and plays them from the console language in README.md,
// printing what they get. It also stands in for the PlaceholderAPI and Vault plugins.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPI;

import net.md_5.bungee.api.ChatColor;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

import standin.MemoryEconomy;

public class Server {

    /** Names of the players who have joined, kept across restarts. */
    private static final String USER_CACHE = "usercache.txt";

    private final File folder;
    private final List<File> pluginFiles;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ServicesManager servicesManager = new ServicesManager();
    private final MemoryEconomy economy = new MemoryEconomy();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final Map<UUID, Player> players = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, String> known = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final Map<String, World> worlds = new HashMap<>();
    private final List<JavaPlugin> enabled = new ArrayList<>();

    private final CommandSender console = new CommandSender() {
        @Override public void sendMessage(String message) { print("[Console] " + ChatColor.stripColor(message)); }
        @Override public boolean hasPermission(String permission) { return true; }
        @Override public String getName() { return "CONSOLE"; }
    };

    /** A server in folder that loads the given plugin jars (or class folders) at start. */
    public Server(File folder, List<File> pluginFiles, PrintStream out) {
        this.folder = folder;
        this.pluginFiles = pluginFiles;
        this.out = out;
        Bukkit.setServer(this);
    }

    public PluginManager getPluginManager()            { return pluginManager; }
    public BukkitScheduler getScheduler()              { return scheduler; }
    public ServicesManager getServicesManager()        { return servicesManager; }
    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }
    public Player getPlayer(UUID uuid)                 { return players.get(uuid); }

    public Collection<Player> getOnlinePlayers() {
        // Returns a copy taken at the call, unlike Paper, whose collection is a live read-only
        // view of the online players.
        synchronized (players) { return new ArrayList<>(players.values()); }
    }

    public Player getPlayerExact(String name) {
        return getOnlinePlayers().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public OfflinePlayer getOfflinePlayerIfCached(String name) {
        Player online = getPlayerExact(name);
        if (online != null) return online;
        String knownName = known.get(name.toLowerCase(Locale.ROOT));
        return knownName == null ? null : new Offline(knownName, uuidOf(knownName), true);
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        OfflinePlayer cached = getOfflinePlayerIfCached(name);
        return cached != null ? cached : new Offline(name, uuidOf(name), false);
    }

    private record Offline(String getName, UUID getUniqueId, boolean hasPlayedBefore) implements OfflinePlayer {}

    private static UUID uuidOf(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Follows the permission's plugin.yml default; one no plugin declares is for ops. */
    public boolean hasPermission(Player player, String permission) {
        boolean op = ops.contains(player.getName().toLowerCase(Locale.ROOT));
        return switch (permissionDefaults.getOrDefault(permission, "op")) {
            case "true" -> true;
            case "false" -> false;
            case "op" -> op;
            default -> !op;
        };
    }

    public void print(String line) {
        synchronized (out) {
            out.println(line);
            out.flush();
        }
    }

    // ── Start and stop ───────────────────────────────────────────────────────

    public void start() throws IOException {
        File cache = new File(folder, USER_CACHE);
        if (cache.exists()) Files.readAllLines(cache.toPath()).forEach(n -> known.put(n.toLowerCase(Locale.ROOT), n));
        scheduler.start();
        onMain(() -> {
            pluginManager.addPlugin(() -> "PlaceholderAPI");
            pluginManager.addPlugin(() -> "Vault");
            servicesManager.register(Economy.class, economy);
            print("[PlaceholderAPI] Enabled (stand-in)");
            print("[Vault] Enabled (stand-in): an economy with balances in memory");
            pluginFiles.forEach(this::enable);
        });
        print("Done: the console takes commands (see README.md).");
    }

    private void enable(File file) {
        try {
            URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
            PluginDescriptionFile description;
            try (InputStream in = loader.findResource("plugin.yml").openStream()) {
                description = new PluginDescriptionFile(in);
            }
            JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader)
                    .getDeclaredConstructor().newInstance();
            plugin.init(this, description, new File(folder, "plugins/" + description.getName()), loader);
            description.getCommands().keySet().forEach(name -> commands.put(name.toLowerCase(Locale.ROOT), new PluginCommand(name)));
            description.getPermissions().forEach((name, permission) ->
                    permissionDefaults.put(name, String.valueOf(permission.getOrDefault("default", "op"))));
            pluginManager.addPlugin(plugin);
            print("[" + plugin.getName() + "] Enabling " + plugin.getName() + " v" + description.getVersion());
            // onLoad is never called here, while Paper calls each plugin's onLoad when loading it,
            // before any onEnable.
            plugin.onEnable();
            enabled.add(plugin);
        } catch (Exception | LinkageError e) {
            print("Could not load " + file + ": " + e);
            e.printStackTrace();
        }
    }

    public void stop() throws InterruptedException {
        // Plugins are disabled in the order they were enabled, unlike Bukkit, which disables them
        // in reverse order.
        onMain(() -> enabled.forEach(plugin -> {
            print("[" + plugin.getName() + "] Disabling " + plugin.getName());
            plugin.onDisable();
        }));
        scheduler.shutdown();
        print("Stopped.");
    }

    private void onMain(Runnable task) {
        scheduler.runTask(null, task);
        scheduler.awaitQuiet();
    }

    // ── Console ──────────────────────────────────────────────────────────────

    /** Runs one console line on the main thread, then waits until the work it queued is done. */
    public void run(String line) throws InterruptedException {
        String[] w = line.trim().split("\\s+");
        if (w[0].equals("wait")) Thread.sleep(50L * Long.parseLong(w[1]));
        else if (!w[0].isEmpty()) onMain(() -> {
            try {
                execute(line.stripLeading(), w);
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                print("Cannot run \"" + line.trim() + "\": " + e.getMessage());
            }
        });
        scheduler.awaitQuiet();
    }

    private void execute(String line, String[] w) {
        switch (w[0]) {
            case "join" -> join(w[1]);
            case "quit" -> quit(player(w[1]));
            case "op" -> ops.add(w[1].toLowerCase(Locale.ROOT));
            case "world" -> player(w[1]).setWorld(world(w[2]));
            case "give" -> player(w[1]).getInventory().addItem(
                    new ItemStack(Material.valueOf(w[2].toUpperCase(Locale.ROOT)), w.length > 3 ? Integer.parseInt(w[3]) : 1));
            case "inv" -> list("[" + w[1] + " inv]", player(w[1]).getInventory(), player(w[1]));
            case "view" -> view(player(w[1]));
            case "click" -> click(player(w[1]), Integer.parseInt(w[2]), w.length > 3 && w[3].equals("shift"));
            case "close" -> player(w[1]).closeInventory();
            case "eco" -> {
                OfflinePlayer who = getOfflinePlayer(w[1]);
                if (w.length > 2) economy.set(who, Double.parseDouble(w[2]));
                print("[" + who.getName() + " eco] " + economy.format(economy.getBalance(who)));
            }
            case "papi" -> print("[papi] " + PlaceholderAPI.setPlaceholders(getOfflinePlayer(w[1]), line.split("\\s+", 3)[2]));
            case "tab" -> tab(player(w[1]), line.substring(line.indexOf('/') + 1));
            default -> {
                if (w[0].startsWith("/")) dispatch(console, line.substring(1));
                else if (w.length > 1 && w[1].startsWith("/")) dispatch(player(w[0]), line.substring(line.indexOf('/') + 1));
                else print("Unknown console command: " + line);
            }
        }
    }

    private World world(String name) { return worlds.computeIfAbsent(name, n -> new World(this, n)); }

    private Player player(String name) {
        Player player = getPlayerExact(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private void join(String name) {
        if (getPlayerExact(name) != null) throw new IllegalArgumentException(name + " is already online");
        String knownName = known.getOrDefault(name.toLowerCase(Locale.ROOT), name);
        Player player = new Player(this, knownName, uuidOf(knownName), world("world"));
        players.put(player.getUniqueId(), player);
        if (known.put(knownName.toLowerCase(Locale.ROOT), knownName) == null) {
            try {
                Files.write(new File(folder, USER_CACHE).toPath(), known.values());
            } catch (IOException e) {
                print("Cannot save " + USER_CACHE + ": " + e.getMessage());
            }
        }
        print(knownName + " joined the game");
        // Only PlayerJoinEvent is fired, while Paper also fires its pre-login and login events
        // before it.
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    private void quit(Player player) {
        player.closeInventory();
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player.getUniqueId());
        print(player.getName() + " left the game");
    }

    private void dispatch(CommandSender sender, String text) {
        String[] parts = text.trim().split("\\s+");
        PluginCommand command = getPluginCommand(parts[0]);
        // A command with no executor set is reported as unknown here, unlike Bukkit, whose
        // PluginCommand starts with its owning plugin as its executor.
        if (command == null || command.getExecutor() == null) sender.sendMessage("Unknown command.");
        else command.getExecutor().onCommand(sender, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    private void tab(Player player, String text) {
        String[] parts = text.split(" ", -1);
        PluginCommand command = getPluginCommand(parts[0]);
        // With no tab completer this offers nothing, unlike Bukkit, which then tries the executor
        // if it can complete and otherwise lists matching online player names.
        List<String> options = command == null || command.getTabCompleter() == null ? List.of()
                : command.getTabCompleter().onTabComplete(player, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        print("[" + player.getName() + " tab] " + String.join(", ", options));
    }

    private void view(Player player) {
        InventoryView view = player.getOpenInventory();
        if (view == null) print("[" + player.getName() + " view] no window open");
        else list("[" + player.getName() + " view] " + ChatColor.stripColor(view.getTopInventory().getTitle()),
                view.getTopInventory(), player);
    }

    private void click(Player player, int rawSlot, boolean shift) {
        InventoryView view = player.getOpenInventory();
        if (view == null) print("[" + player.getName() + " view] no window open");
        else pluginManager.callEvent(new InventoryClickEvent(view, player, rawSlot, shift));
    }

    private void list(String header, Inventory inventory, Player player) {
        print(header);
        for (int i = 0; i < inventory.getSize(); i++) {
            if (inventory.getItem(i) != null) print("  " + i + ": " + describe(inventory.getItem(i)));
        }
        if (player.getItemOnCursor() != null) print("  cursor: " + describe(player.getItemOnCursor()));
    }

    private static String describe(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        return ChatColor.stripColor(item.getType() + " x" + item.getAmount()
                + (meta.hasDisplayName() ? " \"" + meta.getDisplayName() + "\"" : "")
                + (Boolean.TRUE.equals(meta.getEnchantmentGlintOverride()) ? " (glowing)" : "")
                + (meta.hasLore() ? " | " + String.join(" | ", meta.getLore()) : ""));
    }
}
