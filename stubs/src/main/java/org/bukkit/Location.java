// Stand-in for Bukkit's Location: the world and the player it was taken at, no coordinates.
package org.bukkit;

public record Location(World world, String near) {}
