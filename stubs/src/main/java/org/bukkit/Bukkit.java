package org.bukkit;

import org.bukkit.plugin.PluginManager;

/** Stand-in for Bukkit's static entry point: the server that is running. */
public final class Bukkit{
	private static Server server;

	public static Server getServer(){return server;}
	public static void setServer(Server server){Bukkit.server=server;}
	public static PluginManager getPluginManager(){return server.getPluginManager();}
}
