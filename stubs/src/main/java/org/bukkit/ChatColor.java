package org.bukkit;

/** Stand-in for Bukkit's chat colours: each prints as its '§' code, as in the game's chat. */
public enum ChatColor{
	RED('c'),GREEN('a'),LIGHT_PURPLE('d'),GOLD('6'),GRAY('7'),DARK_RED('4'),BLUE('9'),BOLD('l');

	private final char code;

	ChatColor(char code){this.code=code;}
	@Override
	public String toString(){return "\u00a7"+code;}
}
