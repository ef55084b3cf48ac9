package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

/** Stand-in for Bukkit's JavaPlugin: its name, whether it is enabled, and its config.yml in plugins/<name>/. */
public abstract class JavaPlugin implements Plugin{
	private String name;
	private boolean enabled;
	private FileConfiguration config;

	/** Called by the plugin manager with the name from plugin.yml. */
	public final void init(String name){this.name=name;}
	public final String getName(){return name;}
	public final boolean isEnabled(){return enabled;}
	/** Sets the state first, then calls onEnable or onDisable, as the server does. */
	public final void setEnabled(boolean enabled){
		if(this.enabled==enabled)return;
		this.enabled=enabled;
		if(enabled)onEnable();else onDisable();
	}
	public void onEnable(){}
	public void onDisable(){}
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){return false;}
	public FileConfiguration getConfig(){
		if(config==null)reloadConfig();
		return config;
	}
	/**
	 * No defaults come from a config.yml inside the jar, unlike Bukkit's reloadConfig.
	 */
	public void reloadConfig(){config=FileConfiguration.load(configFile());}
	public void saveConfig(){getConfig().save(configFile());}
	private File configFile(){return new File("plugins/"+name+"/config.yml");}
}
