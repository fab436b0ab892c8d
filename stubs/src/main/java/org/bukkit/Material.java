// Stand-in for Bukkit's Material: the items the plugin, its config.yml and the console use.
package org.bukkit;

public enum Material {
    AIR, CYAN_STAINED_GLASS_PANE, LIME_STAINED_GLASS_PANE, GRAY_STAINED_GLASS_PANE, BLACK_STAINED_GLASS_PANE,
    PLAYER_HEAD, LIME_DYE, RED_DYE, BOOK, WRITABLE_BOOK, OAK_SIGN, DARK_OAK_DOOR, ARROW, PAPER, MAP,
    ITEM_FRAME, BARRIER, ENDER_EYE, BEDROCK, COMMAND_BLOCK, STONE, DIRT, OAK_LOG, BREAD, IRON_INGOT,
    GOLD_INGOT, DIAMOND, EMERALD, DIAMOND_SWORD, TNT;

    public boolean isAir() { return this == AIR; }
}
