// Stand-in for Bukkit's ItemStack: type, amount and meta, with Paper's byte form kept as YAML.
package org.bukkit.inventory;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.yaml.snakeyaml.Yaml;

public class ItemStack {

    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType()           { return type; }
    public int getAmount()              { return amount; }
    public void setAmount(int amount)   { this.amount = amount; }
    public boolean hasItemMeta()        { return meta != null; }
    /**
     * Gives a fresh ItemMeta for any type, where Bukkit gives null for air.
     */
    public ItemMeta getItemMeta()       { return meta != null ? meta.clone() : new ItemMeta(); }

    /**
     * Always true here; Bukkit returns false when the meta cannot be applied to the item's type.
     */
    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        return true;
    }

    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && getItemMeta().equals(other.getItemMeta());
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.setItemMeta(meta);
        return copy;
    }

    public byte[] serializeAsBytes() {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("type", type.name());
        data.put("amount", amount);
        if (meta != null) {
            data.put("name", meta.getDisplayName());
            data.put("lore", meta.getLore());
        }
        return new Yaml().dump(data).getBytes(StandardCharsets.UTF_8);
    }

    @SuppressWarnings("unchecked")
    public static ItemStack deserializeBytes(byte[] bytes) {
        Map<String, Object> data = new Yaml().load(new String(bytes, StandardCharsets.UTF_8));
        ItemStack item = new ItemStack(Material.valueOf((String) data.get("type")), (Integer) data.get("amount"));
        if (data.containsKey("name")) {
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName((String) data.get("name"));
            meta.setLore((List<String>) data.get("lore"));
            item.setItemMeta(meta);
        }
        return item;
    }
}
