// Stand-in for Bukkit's HumanEntity: who clicks in or closes a window.
package org.bukkit.entity;

public interface HumanEntity {}
