package com.bramedex.utils;

import java.util.Base64;

import org.bukkit.inventory.ItemStack;

/**
 * Turns an attachment into the text stored in the item_data column, and back.
 */
public final class ItemSerializer {

    private ItemSerializer() {}

    public static String serialize(ItemStack item) {
        return Base64.getEncoder().encodeToString(item.serializeAsBytes());
    }

    public static ItemStack deserialize(String data) {
        return ItemStack.deserializeBytes(Base64.getDecoder().decode(data));
    }
}
