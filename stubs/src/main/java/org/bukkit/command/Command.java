package org.bukkit.command;

import org.bukkit.plugin.Plugin;

/** Stand-in for Bukkit's plugin command: a name from plugin.yml, its usage and the plugin that runs it. */
public class Command{
	private final String name,usage;
	private final Plugin plugin;

	public Command(String name, String usage, Plugin plugin){
		this.name=name;this.usage=usage;this.plugin=plugin;
	}
	public String getName(){return name;}
	public String getUsage(){return usage;}
	public Plugin getPlugin(){return plugin;}
}
