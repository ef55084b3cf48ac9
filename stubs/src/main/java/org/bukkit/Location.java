package org.bukkit;

/** Stand-in for Bukkit's Location: a world name and x y z, fixed once made. */
public final class Location{
	/**
	 * No yaw or pitch here, unlike Bukkit's Location.
	 */
	private final String world;
	private final double x,y,z;

	public Location(String world, double x, double y, double z){
		this.world=world;this.x=x;this.y=y;this.z=z;
	}
	/** "world x y z", the form that config.yml keeps. */
	public static Location parse(String text){
		String[] w=text.split(" ");
		return new Location(w[0], Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
	}
	@Override
	public String toString(){return world+" "+x+" "+y+" "+z;}
}
