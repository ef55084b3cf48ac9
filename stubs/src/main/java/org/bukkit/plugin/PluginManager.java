package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/** Stand-in for Bukkit's plugin manager: loads a plugin by its plugin.yml, knows it by name, enables and disables it. */
public class PluginManager{
	private final Map<String,Plugin> plugins=new HashMap<>();
	private final Map<String,Command> commands=new HashMap<>();
	private final List<Listener> listeners=new ArrayList<>();

	public Plugin getPlugin(String name){return plugins.get(name);}
	/** The command with this name or alias, in any case. */
	public Command getCommand(String label){return commands.get(label.toLowerCase());}
	/**
	 * Listeners are only stored here; no event reaches them, unlike Bukkit.
	 */
	public void registerEvents(Listener listener, Plugin plugin){listeners.add(listener);}
	public void enablePlugin(Plugin plugin){((JavaPlugin)plugin).setEnabled(true);}
	public void disablePlugin(Plugin plugin){((JavaPlugin)plugin).setEnabled(false);}
	public void disablePlugins(){plugins.values().forEach(this::disablePlugin);}

	/** Loads the main class named by plugin.yml in a jar (or a folder of classes) through a class loader of its own. */
	@SuppressWarnings("unchecked")
	public Plugin loadPlugin(File file) throws Exception{
		URLClassLoader loader=new URLClassLoader(new URL[]{file.toURI().toURL()}, getClass().getClassLoader());
		Map<String,Object> description;
		try(InputStream in=loader.findResource("plugin.yml").openStream()){description=new Yaml().load(in);}
		JavaPlugin plugin=(JavaPlugin)loader.loadClass((String)description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init((String)description.get("name"));
		plugins.put(plugin.getName(), plugin);
		((Map<String,Map<String,Object>>)description.get("commands")).forEach((name,entry)->{
			Command cmd=new Command(name, (String)entry.get("usage"), plugin);
			commands.put(name.toLowerCase(), cmd);
			for(Object alias:(List<Object>)entry.getOrDefault("aliases", List.of()))commands.put(alias.toString().toLowerCase(), cmd);
		});
		return plugin;
	}
}
