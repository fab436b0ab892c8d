package com.bramedex.utils;

import com.bramedex.BrameDex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class AttachmentFilter {

    private final BrameDex plugin;

    public AttachmentFilter(BrameDex plugin) {
        this.plugin = plugin;
    }

    /**
     * Returns true if the given item is allowed to be sent as an attachment,
     * based on the configured filter mode.
     */
    public boolean isAllowed(ItemStack item) {
        // An empty slot or air is not an attachment, so it passes in every mode, before the config
        // is read.
        if (item == null || item.getType().isAir()) return true;

        String mode = plugin.getConfigManager().getAttachmentFilterMode();
        Material type = item.getType();

        // The mode is matched case-insensitively, and any value other than blacklist or whitelist
        // allows everything.
        switch (mode.toUpperCase()) {
            case "BLACKLIST":
                return !buildSet(plugin.getConfigManager().getAttachmentBlacklist()).contains(type);
            case "WHITELIST":
                // An empty whitelist, or one whose names are all invalid, blocks every item.
                return buildSet(plugin.getConfigManager().getAttachmentWhitelist()).contains(type);
            default:
                return true; // "none" — everything is allowed
        }
    }

    private Set<Material> buildSet(List<String> names) {
        Set<Material> set = new HashSet<>();
        for (String name : names) {
            try {
                // Names are upper-cased, so config entries match regardless of case.
                set.add(Material.valueOf(name.toUpperCase()));
            } catch (IllegalArgumentException ignored) {
                // Silently skip invalid material names from config
            }
        }
        return set;
    }
}
