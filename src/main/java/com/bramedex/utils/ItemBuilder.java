/*
 * Builds one GUI item step by step. The constructor takes the ItemMeta of a new stack, and name,
 * lore and glow edit that meta with & codes turned into colours. build writes the meta onto the
 * stack and returns that same ItemStack, so a change made later reaches the item only through
 * another build.
 */
package com.bramedex.utils;

import java.util.Arrays;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Builds GUI items. Name and lore are coloured from &amp; codes.
 */
public class ItemBuilder {

    private final ItemStack item;
    private final ItemMeta meta;

    public ItemBuilder(Material material) {
        this.item = new ItemStack(material);
        this.meta = item.getItemMeta();
    }

    public ItemBuilder name(String name) {
        meta.setDisplayName(color(name));
        return this;
    }

    public ItemBuilder lore(String... lines) {
        return lore(Arrays.asList(lines));
    }

    public ItemBuilder lore(List<String> lines) {
        meta.setLore(lines.stream().map(ItemBuilder::color).toList());
        return this;
    }

    /** Shows the enchantment glint when true. */
    public ItemBuilder glow(boolean glow) {
        // False sets nothing, so the meta keeps whatever glint override it already had.
        if (glow) meta.setEnchantmentGlintOverride(true);
        return this;
    }

    public ItemStack build() {
        item.setItemMeta(meta);
        return item;
    }

    private static String color(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
