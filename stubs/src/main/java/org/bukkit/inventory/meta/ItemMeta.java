// Stand-in for Bukkit's ItemMeta: display name, lore, enchantment glint and persistent data.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta {

    private String displayName;
    private List<String> lore;
    private Boolean glint;
    private final PersistentDataContainer data = new PersistentDataContainer();

    public boolean hasDisplayName()        { return displayName != null; }
    public String getDisplayName()         { return displayName; }
    public void setDisplayName(String name) { displayName = name; }
    /**
     * An empty lore list still counts as lore here, while Bukkit's item meta reports no lore for
     * an empty list.
     */
    public boolean hasLore()               { return lore != null; }
    public List<String> getLore()          { return lore == null ? null : new ArrayList<>(lore); }
    public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }
    public Boolean getEnchantmentGlintOverride()          { return glint; }
    public void setEnchantmentGlintOverride(Boolean glint) { this.glint = glint; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override
    public ItemMeta clone() {
        ItemMeta copy = new ItemMeta();
        copy.displayName = displayName;
        copy.setLore(lore);
        copy.glint = glint;
        copy.data.putAll(data);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMeta m && Objects.equals(displayName, m.displayName) && Objects.equals(lore, m.lore)
                && Objects.equals(glint, m.glint) && data.equals(m.data);
    }

    @Override
    public int hashCode() { return Objects.hash(displayName, lore, glint, data); }
}
