package com.bramedex.utils;

import com.bramedex.BrameDex;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.entity.Player;

/**
 * Charges postage through Vault's economy. Available only when economy.enabled is true and Vault's
 * economy is registered on the server.
 */
public class VaultManager {

    /** What a charge took and the balance after it. */
    public record ChargeResult(boolean success, double charged, double newBalance) {}

    private final BrameDex plugin;
    private Economy economy;

    public VaultManager(BrameDex plugin) {
        this.plugin = plugin;
    }

    public void init() {
        if (plugin.getServer().getPluginManager().getPlugin("Vault") == null) {
            plugin.getLogger().info("Vault not found — economy support disabled.");
            return;
        }
        economy = plugin.getServer().getServicesManager().load(Economy.class);
        plugin.getLogger().info(economy != null
                ? "Vault economy hooked."
                : "Vault found, but no economy is registered — economy support disabled.");
    }

    public boolean isAvailable() {
        return economy != null && plugin.getConfigManager().isEconomyEnabled();
    }

    public boolean canAfford(Player player, double amount) {
        return economy.has(player, amount);
    }

    public String format(double amount) {
        return economy.format(amount);
    }

    /** Withdraws the amount; charging 0 gives the current balance. */
    public ChargeResult charge(Player player, double amount) {
        EconomyResponse response = economy.withdrawPlayer(player, amount);
        return new ChargeResult(response.transactionSuccess(), response.amount, response.balance);
    }

    /** Gives back what a charge took, when a letter it paid for is not sent. */
    public void refund(Player player, double amount) {
        if (amount > 0) economy.depositPlayer(player, amount);
    }
}
