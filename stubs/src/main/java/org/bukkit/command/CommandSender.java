package org.bukkit.command;

/** Stand-in for Bukkit's CommandSender: whoever runs a command and reads the answers. */
public interface CommandSender{
	void sendMessage(String message);
}
