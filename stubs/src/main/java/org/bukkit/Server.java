/*
 * Bukkit's Server is an interface; this is a class built around an output stream.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

/**
 * Stand-in for the Minecraft server: started in a server folder, it loads plugins/*.jar and runs
 * each line of standard input, "PLAYER COMMAND ARGS...", "PLAYER tp X Y Z" or "console COMMAND ARGS...".
 */
public class Server{
	private final PluginManager pluginManager=new PluginManager();
	private final Map<String,Player> players=new HashMap<>();
	private final PrintStream out;
	private final CommandSender console;

	public Server(PrintStream out){
		this.out=out;
		console=message->out.println("[console] "+message);
		Bukkit.setServer(this);
	}
	public PluginManager getPluginManager(){return pluginManager;}

	public void dispatch(String line){
		String[] words=line.trim().split("\\s+");
		if(words.length<2)return;
		CommandSender sender=words[0].equals("console")?console:players.computeIfAbsent(words[0], OnlinePlayer::new);
		String[] args=Arrays.copyOfRange(words, 2, words.length);
		if(words[1].equals("tp") && sender instanceof Player){
			((Player)sender).teleport(Location.parse("world "+String.join(" ", args)));
			return;
		}
		Command cmd=pluginManager.getCommand(words[1]);
		try{
			// A disabled plugin's command gets a printed refusal here, where Bukkit throws a
			// CommandException.
			if(cmd==null)out.println("Unknown command: "+words[1]);
			else if(!cmd.getPlugin().isEnabled())out.println("Refused: plugin "+cmd.getPlugin().getName()+" is disabled");
			else if(!cmd.getPlugin().onCommand(sender, cmd, words[1], args))sender.sendMessage(cmd.getUsage().replace("<command>", words[1]));
		}catch(RuntimeException e){e.printStackTrace(out);}
	}

	private class OnlinePlayer implements Player{
		private final String name;
		private Location location=new Location("world", 0, 64, 0);

		OnlinePlayer(String name){this.name=name;}
		public String getName(){return name;}
		public Location getLocation(){return location;}
		public void teleport(Location location){
			this.location=location;
			out.println(name+" teleported to "+location);
		}
		public void sendMessage(String message){out.println("["+name+"] "+message);}
	}

	public static void main(String[] args) throws Exception{
		Server server=new Server(System.out);
		for(File jar:new File("plugins").listFiles((dir,name)->name.endsWith(".jar"))){
			server.pluginManager.enablePlugin(server.pluginManager.loadPlugin(jar));
		}
		BufferedReader in=new BufferedReader(new InputStreamReader(System.in));
		for(String line;(line=in.readLine())!=null;)server.dispatch(line);
		server.pluginManager.disablePlugins();
	}
}
