/*
 * Bukkit's Plugin also declares onEnable, getConfig, getDataFolder and more; this declares three.
 */
package org.bukkit.plugin;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/** Stand-in for Bukkit's Plugin. */
public interface Plugin{
	String getName();
	boolean isEnabled();
	boolean onCommand(CommandSender sender, Command cmd, String label, String[] args);
}
