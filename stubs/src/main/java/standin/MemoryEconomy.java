// The stand-in server's "Vault" economy: balances in memory, set from the console with `eco`.
package standin;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;

public class MemoryEconomy implements Economy {

    private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

    public void set(OfflinePlayer player, double amount) { balances.put(player.getUniqueId(), amount); }

    @Override public double getBalance(OfflinePlayer player)         { return balances.getOrDefault(player.getUniqueId(), 0.0); }
    @Override public boolean has(OfflinePlayer player, double amount) { return getBalance(player) >= amount; }
    /**
     * Always formats as dollars with two decimals, so 5 gives $5.00, while a real economy plugin
     * chooses its own format.
     */
    @Override public String format(double amount)                     { return String.format(Locale.ROOT, "$%.2f", amount); }

    @Override
    public synchronized EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player);
        if (amount < 0 || amount > balance) return new EconomyResponse(0, balance, false);
        set(player, balance - amount);
        return new EconomyResponse(amount, balance - amount, true);
    }

    @Override
    public synchronized EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player);
        if (amount < 0) return new EconomyResponse(0, balance, false);
        set(player, balance + amount);
        return new EconomyResponse(amount, balance + amount, true);
    }
}
