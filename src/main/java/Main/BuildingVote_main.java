/*
 * A Bukkit plugin where each player registers one named building at their current location with a
 * description; other players can teleport to it and vote for it once a day, and a leaderboard
 * ranks the buildings. All state lives in the plugin config in three sections. Locations maps a
 * building name to a Location. Names maps a player name to their building name. Top maps place
 * numbers 1..n to "building ~ creator ~ votes ~ description" strings, and vote handling moves an
 * entry up by its votes. onEnable prepares the files and defaults; onCommand then reads and
 * rewrites those sections and calls saveConfig after each change.
 */
package Main;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class BuildingVote_main extends JavaPlugin implements Listener{
	
	public static Plugin thisPlugin=Bukkit.getServer().getPluginManager().getPlugin("BuildingVote");
	/**
	 * Set to true only when CfgFile.cfg contains "#Enable permissions: true"; nothing in this
	 * class sets it back to false.
	 */
	public static Boolean isPermissionEnable=false;
	/**
	 * Both prefixes are written into CfgFile.cfg and also matched against it, so changing either
	 * one changes the format that existing files must match.
	 */
	private static String EnablePlugin="#Enable plugin: ";
	private static String Enablepermissions="#Enable permissions: ";


	@Override
	public void onEnable(){
		Bukkit.getPluginManager().registerEvents(this, this);
		File cooldown=new File("plugins/BuildingVote/CoolDown.memory");
		// The parent folder must exist before createNewFile, which would otherwise throw; the
		// paths are relative to the server's working directory.
		cooldown.getParentFile().mkdirs();
		if(!cooldown.exists()){try {
				cooldown.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}}
		// Existing config.yml is loaded before the defaults are added, so saved data is kept;
		// copyDefaults plus saveConfig then write the empty sections only where they are missing.
		this.reloadConfig();
		
		 this.getConfig().addDefault("Locations", "");
		 this.getConfig().addDefault("Names", "");
		 this.getConfig().addDefault("Top", "");
		 this.getConfig().options().copyDefaults(true);
		 this.saveConfig();
		
		 File cfgFile=new File("plugins/BuildingVote/CfgFile.cfg");
		 // The file is only generated when absent, so edits to its true/false values survive
		 // restarts.
		 if(!cfgFile.exists()){
			 try {
				FileWriter writer2=new FileWriter("plugins/BuildingVote/CfgFile.cfg");
				writer2.write("Please, don't change anything, don't include 'true' and 'false' | Пожалуйста, не меняйте ничего, кроме 'true' и 'false'\n");
				writer2.write("Lines with a prefix '#' is the main and must't be deleted | Строки с префиксом '#' являются главными и не должны бать удалены\n");
				writer2.write(EnablePlugin+"true\n");
				writer2.write(Enablepermissions+"false\n");
				writer2.close();			
			 } catch (IOException e){e.printStackTrace();}
		}
		 try {
				FileReader reader=new FileReader("plugins/BuildingVote/CfgFile.cfg");
				BufferedReader bufferreader=new BufferedReader(reader);
				String Line="";
				String FirstChar;
				// Reads to end of file. Empty lines are skipped because charAt(0) would throw on
				// them, and only lines starting with '#' are examined. The length check guarantees
				// a non-empty value after the prefix, and the value is compared
				// case-insensitively, so "#Enable plugin: FALSE" also disables.
				while(true){
					Line=bufferreader.readLine();
					if(Line==null)break;	
					if(Line.isEmpty())continue;
					FirstChar=Line.charAt(0)+"";
					if(FirstChar.equals("#")){
						if(Line.length()>EnablePlugin.length() && Line.substring(0, EnablePlugin.length()).equals(EnablePlugin)){
							if(Line.substring(EnablePlugin.length(), Line.length()).equalsIgnoreCase("false")){
								// Disabling happens inside onEnable, and the loop still goes on
								// reading the remaining lines.
								Bukkit.getPluginManager().disablePlugin(BuildingVote_main.this);					
							}
						}
						if(Line.length()>Enablepermissions.length() && Line.substring(0, Enablepermissions.length()).equals(Enablepermissions)){
							if(Line.substring(Enablepermissions.length(), Line.length()).equalsIgnoreCase("true")){
								isPermissionEnable=true;
							}
						}
					}
				}
				bufferreader.close();				
			 } catch (Exception e1) {
				e1.printStackTrace();
			 }

	}
	@Override
	public void onDisable(){

	}

	/**
	 * Dispatches on the command name, aliases included, case-insensitively. Console senders get
	 * false in each branch. Returning false makes Bukkit show the command's usage, and any
	 * unmatched command or argument count reaches the final false.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		Player p=null;
		if (sender instanceof Player){p = (Player) sender;}
		if(cmd.getName().equalsIgnoreCase("SetVote") || cmd.getName().equalsIgnoreCase("SetV")){
			if(p==null)return false;
			// SetVote needs a building name plus at least one description word.
			if (args.length >= 2){
              
                // The Names check does not depend on i, so it rejects a player who already has a
                // building on the first pass, as soon as Top.1 exists.
                for(int i=1;;i++){
                    if(!this.getConfig().contains("Top."+i))break;
                    if(this.getConfig().contains("Names."+p.getName())){
                    	p.sendMessage(ChatColor.RED+"You already have an your building point");
                    	return true;
                    }
                 } 
            	// Validation comes first because a name containing the path separator would be
            	// stored as a nested config path.
            	if(!isValidBuildingName(args[0])){
            		p.sendMessage(ChatColor.RED+"This building name contains characters that can't be used");
            		return true;
            	}
            	if(this.getConfig().contains("Locations."+args[0])){
            		p.sendMessage(ChatColor.RED+"This building name is already exist");
            		return true;
            	}            	
            	// The Location is stored as a serialized object; GoToVote and ChangeInfoVote cast
            	// it back to Location.
            	this.getConfig().set("Locations."+args[0], p.getLocation());
            	this.getConfig().set("Names."+p.getName(), args[0]);
               
             	// Finds the first free place, so a new building starts at the bottom; with Top.1
             	// to Top.3 present, i ends at 4.
             	int i=1;
            	while(true){
            		if(!this.getConfig().contains("Top."+i))break;
            		i++;
            	}
                String Description="";
            	// Joins args[1..] with a trailing space each; for args {castle, big, red} the
            	// description becomes "big red ".
            	if(args.length>=2)for(int c=1;;c++){
            		if(c==args.length)break;
            		Description=Description+args[c]+" ";
            	}
            	// The name cannot contain " ~ " (see isValidBuildingName), so splitting keeps the
            	// fields aligned. The description may contain " ~ ", which is why readers that
            	// need it split with a limit of 4.
            	this.getConfig().set("Top."+i, args[0]+" ~ "+p.getName()+" ~ "+0+" ~ "+Description);
            	this.saveConfig();            	
            	p.sendMessage(ChatColor.GREEN+"Location has been successful installed");
            	return true;
            }
		
		}else if(cmd.getName().equalsIgnoreCase("DeleteVote") || cmd.getName().equalsIgnoreCase("DelV") || cmd.getName().equalsIgnoreCase("RemoveVote")){          
            if(p==null)return false;
            
            // Takes no arguments; the building is found through the player's Names entry.
            if(args.length!=0)return false;
            if(!this.getConfig().contains("Names."+p.getName())){
            	p.sendMessage(ChatColor.RED+"You haven't create a building point");
            	return true;
            }
            String BuildingName=this.getConfig().getString("Names."+p.getName());
            this.getConfig().set("Locations."+BuildingName, null);
            
            // Every loop over Top stops at the first missing place, so places must stay contiguous
            // from 1. After a match, the following entries move up one, e.g. deleting place 2 of 4
            // sets Top.2←Top.3 and Top.3←Top.4.
            for(int i=1;;i++){
            	if(!this.getConfig().contains("Top."+i))break;
            	String[] line=this.getConfig().getString("Top."+i).split(" ~ ");
            	if(line[0].equals(BuildingName)){
            		// move the following places up so the top has no gap
            		while(this.getConfig().contains("Top."+(i+1))){
            			this.getConfig().set("Top."+i, this.getConfig().getString("Top."+(i+1)));
            			i++;
            		}
            		// After the shift, i is the old last place, whose entry now also sits one
            		// place higher, so it is cleared.
            		this.getConfig().set("Top."+i, null);
            		break;
            	}
            }
            
            this.getConfig().set("Names."+p.getName(), null);
            this.saveConfig();
        	p.sendMessage(ChatColor.GREEN+"Your building point has been successful deleted");
        	return true;
        
		}else if(cmd.getName().equalsIgnoreCase("GoToVote")){
            if(p==null)return false;
            if(args.length!=1)return false;
            if(!this.getConfig().contains("Locations."+args[0])){
            	p.sendMessage(ChatColor.RED+"A building with name "+ChatColor.LIGHT_PURPLE+args[0]+ChatColor.RED+" doesn't exist");
        		return true;
        	}
            // Teleports before the place lookup. The cast relies on Locations values having been
            // stored as Location objects.
            p.teleport((Location) this.getConfig().get("Locations."+args[0]));

            
            
            String[] line=null;
            int i=1;
            while(true){
        	    if(!this.getConfig().contains("Top."+i))break;
        	    // Linear search by building name; the limit of 4 keeps any " ~ " inside the
        	    // description in line[3].
        	    line=this.getConfig().getString("Top."+i).split(" ~ ", 4);
        	    if(line[0].equals(args[0]))break;
        	    i++;
            }
             
            p.sendMessage(ChatColor.LIGHT_PURPLE+"------------------------------");
            p.sendMessage(ChatColor.GOLD+"Place in top: "+ChatColor.LIGHT_PURPLE+i);
            p.sendMessage(ChatColor.GOLD+"Created by: "+ChatColor.LIGHT_PURPLE+line[1]);
            p.sendMessage(ChatColor.GOLD+"Description: "+ChatColor.GRAY+line[3]);
            p.sendMessage(ChatColor.LIGHT_PURPLE+"------------------------------");
        	return true;
		}else if(cmd.getName().equalsIgnoreCase("Vote")){
            if(p==null)return false;
            if(args.length!=1)return false;
            if(!this.getConfig().contains("Locations."+args[0])){
            	p.sendMessage(ChatColor.RED+"A building with name "+ChatColor.LIGHT_PURPLE+args[0]+ChatColor.RED+" doesn't exist");
        		return true;
        	}
            // A player's own building is recognised by comparing their Names entry with the
            // requested name.
            if(this.getConfig().contains("Names."+p.getName())){
        	    if(this.getConfig().getString("Names."+p.getName()).equals(args[0])){
        	    	p.sendMessage(ChatColor.RED+"You mustn't vote to your building");
        	    	return true;
        	    }
            }
            String[] line=null;
            int Pos=0;
            // Cfg collects the file's lines up to and including the first line naming the voter,
            // then the rest of the file unchanged. Pos counts lines up to that match, so
            // Cfg.get(Pos-1) is the voter's line. Afterwards, line holds the split of the last
            // line examined, which names the voter only if a match was found.
            ArrayList<String> Cfg=new ArrayList<>();
            try {
				FileReader reader=new FileReader("plugins/BuildingVote/CoolDown.memory");
	            BufferedReader bufferreader=new BufferedReader(reader);
            	String Linee="";
            	while(true){
            		Linee=bufferreader.readLine();
            		if(Linee==null)break;
            		Pos++;
            		Cfg.add(Linee);
            		line=Linee.split(" ~ ");
            		if(line[0].equals(p.getName())){
            			while(true){
            				Linee=bufferreader.readLine();
            				if(Linee==null)break;
            				Cfg.add(Linee);
            			}
            			break;
            		}
            	}
            	bufferreader.close();
				
			} catch (Exception e1) {e1.printStackTrace();}
            // cooldown entries are "name ~ year-month-day"
            if(line!=null)if(line[0].equals(p.getName())){
            	// The year, month and day checks are nested and each uses >=. Within the same year
            	// and month, a stored day of 10 blocks voting on day 10 but not on day 11. Month
            	// is Calendar.MONTH on both the writing and reading side, so the zero-based values
            	// match.
            	Calendar cal=Calendar.getInstance();
            	String[] time=line[1].split("-");
            	int year=Integer.valueOf(time[0]);
            	if(year>=cal.get(Calendar.YEAR)){
                	int month=Integer.valueOf(time[1]);
                	if(month>=cal.get(Calendar.MONTH)){
                    	int day=Integer.valueOf(time[2]);
                    	if(day>=cal.get(Calendar.DAY_OF_MONTH)){
                    		p.sendMessage(ChatColor.RED+"You can vote only once per day");
                        	return true;    		
                    	}	
                	}
            	}
            }
            // Once the cooldown has passed, the voter's old line is dropped and the file is
            // rewritten without it; the new date is appended further down.
            if(line!=null)if(line[0].equals(p.getName())){
            	Cfg.remove(Pos-1);
            	String WritingLine="";
            	for(int i=0;;i++){
            		if(i==Cfg.size())break;
            		WritingLine=WritingLine+Cfg.get(i)+"\n";
            	}
            	try {
					FileWriter writer=new FileWriter("plugins/BuildingVote/CoolDown.memory");
					writer.write(WritingLine);
					writer.close();		
            	} catch (IOException e) {e.printStackTrace();}
            	
            }
            // Finds the voted building's current place i and its fields.
            line=null;
            int i=1;
           	while(true){
        		if(!this.getConfig().contains("Top."+i))break;
        		line=this.getConfig().getString("Top."+i).split(" ~ ", 4);
        		if(line[0].equals(args[0]))break;
        		i++;
        	}
           	// Parses the vote field, increments it and rebuilds the entry string with the same
           	// name, creator and description.
           	int VotesCount=Integer.valueOf(line[2]);
           	VotesCount++;
           	line[2] = VotesCount+"";
            String WriteThisLine=line[0]+" ~ "+line[1]+" ~ "+line[2]+" ~ "+line[3]; 
           	// An entry already at place 1 cannot move, so it is rewritten in place.
           	if(i!=1){
           		// find the new place: just below the last building with at least as many votes
           		int End=1;
           		// Walks upward from place i-1. The first entry with votes >= the new count sets
           		// End just below it; if none qualifies, End stays 1. With votes 9,5,5,5 and place
           		// 4 rising to 6, places 3 and 2 are lower and place 1 has 9, so End=2.
           		for(int c=i-1;;c--){
           			if(c==0)break;
           			String[] line1=this.getConfig().getString("Top."+c).split(" ~ ");
        		    int VotesCount1=Integer.valueOf(line1[2]);
        		    if(VotesCount1>=VotesCount){End=c+1;break;}
           			if(c==1)break;
           		}
           		
           		// shift the places between the new and the old one down by one
           		int c=i-1;
           		// Moves places End..i-1 down one, starting from the bottom so no entry is
           		// overwritten before it is copied. In the example, Top.4←Top.3 and then
           		// Top.3←Top.2. When End equals i nothing moves and the entry is rewritten at its
           		// own place.
           		while(true){
           			if(c<End)break;
           			this.getConfig().set("Top."+(c+1), this.getConfig().getString("Top."+c));
           			c--;
           		}
           		
        		this.getConfig().set("Top."+End, WriteThisLine);
           	}else{
           		this.getConfig().set("Top.1", WriteThisLine);
           	}
           	
        	try {
					// Opens the file in append mode and adds a "name ~ year-month-day" entry,
					// where month is the zero-based Calendar.MONTH.
					FileWriter writer=new FileWriter("plugins/BuildingVote/CoolDown.memory",true);
					Calendar cal=Calendar.getInstance();
					writer.write(p.getName()+" ~ "+cal.get(Calendar.YEAR)+"-"+cal.get(Calendar.MONTH)+"-"+cal.get(Calendar.DAY_OF_MONTH)+"\n");
					writer.close();		
            	} catch (IOException e) {e.printStackTrace();}

           	
           	// The config is saved after the cooldown file is written; a failed file write is only
           	// printed and the vote still counts.
           	this.saveConfig();
           	p.sendMessage(ChatColor.GREEN+"Your vote counted");
           	
           	return true;
            
		}else if(cmd.getName().equalsIgnoreCase("Top") || cmd.getName().equalsIgnoreCase("TopVote")){
            if(p==null)return false;
            // With no argument, lists places in order until one is missing or 10 have been shown;
            // places 1 to 3 get their own colours.
            if(args.length==0){        	
                p.sendMessage(ChatColor.LIGHT_PURPLE+"-----------------------");
            	int c=1;
            	while(true){
            		if(!this.getConfig().contains("Top."+c))break;
            		if(c==11)break;
            		ChatColor ColorPos=null;
            		if(c==1)ColorPos=ChatColor.GOLD;
            		else if(c==2)ColorPos=ChatColor.GRAY;
            		else if(c==3)ColorPos=ChatColor.DARK_RED;
            		else ColorPos=ChatColor.RED;
            		String[] line=this.getConfig().getString("Top."+c).split(" ~ ");
            		p.sendMessage(ColorPos+""+c+". "+line[0]+" - Created by: "+line[1]+ChatColor.BLUE+ChatColor.BOLD+" - Votes: "+line[2]);
            		c++;
            	}
                p.sendMessage(ChatColor.LIGHT_PURPLE+"-----------------------");
            	return true;
            	
            }else if(args.length==1){
            	int place;
            	try{
            		// Non-numeric input becomes -1, so it is rejected with the same message as a
            		// missing place.
            		place=Integer.parseInt(args[0]);
            	}catch(NumberFormatException e){
            		place=-1;
            	}
            	if(place<1 || !this.getConfig().contains("Top."+place)){
            		p.sendMessage(ChatColor.RED+"The place "+ChatColor.LIGHT_PURPLE+args[0]+ChatColor.RED+" doesn't exist");
            		return true;
            	}
                p.sendMessage(ChatColor.LIGHT_PURPLE+"-----------------------");
            	int c=1;
            	while(true){
            		// Lists places 1 through the requested one, capped at 10. The requested place
            		// exists, so every earlier place does too; "/top 3" shows 1 to 3, while "/top
            		// 15" shows 1 to 10.
            		if(c==place+1)break;
            		if(c==11)break;
            		ChatColor ColorPos=null;
            		if(c==1)ColorPos=ChatColor.GOLD;
            		else if(c==2)ColorPos=ChatColor.GRAY;
            		else if(c==3)ColorPos=ChatColor.DARK_RED;
            		else ColorPos=ChatColor.RED;
            		String[] line=this.getConfig().getString("Top."+c).split(" ~ ");
            		p.sendMessage(ColorPos+""+c+". "+line[0]+" - Created by: "+line[1]+ChatColor.BLUE+ChatColor.BOLD+" - Votes: "+line[2]);
            		c++;
            	}
                p.sendMessage(ChatColor.LIGHT_PURPLE+"-----------------------");
            	return true;  
            }
		}else if(cmd.getName().equalsIgnoreCase("VoteInfo") || cmd.getName().equalsIgnoreCase("VInfo")){
            if(p==null)return false;
            if(args.length!=1)return false;
            if(!this.getConfig().contains("Locations."+args[0])){
            	p.sendMessage(ChatColor.RED+"The building with name "+ChatColor.LIGHT_PURPLE+args[0]+ChatColor.RED+" doesn't exist");
        		return true;
        	}
            
            String[] line=null;
            int i=1;
        	// Same search by name as GoToVote; i is the 1-based place shown.
        	while(true){
        		if(!this.getConfig().contains("Top."+i))break;
        		line=this.getConfig().getString("Top."+i).split(" ~ ", 4);
        		if(line[0].equals(args[0]))break;
        		i++;
        	}
           	

            p.sendMessage(ChatColor.LIGHT_PURPLE+"-----------------------");
            p.sendMessage(ChatColor.GOLD+"Building name: "+ChatColor.LIGHT_PURPLE+args[0]);
            p.sendMessage(ChatColor.GOLD+"Place in top: "+ChatColor.LIGHT_PURPLE+i);
            p.sendMessage(ChatColor.GOLD+"Created by: "+ChatColor.LIGHT_PURPLE+line[1]);
            p.sendMessage(ChatColor.GOLD+"Votes ammount: "+ChatColor.LIGHT_PURPLE+line[2]);
            p.sendMessage(ChatColor.GOLD+"Description: "+ChatColor.GRAY+line[3]);
            p.sendMessage(ChatColor.LIGHT_PURPLE+"-----------------------");
			return true;
		}else if(cmd.getName().equalsIgnoreCase("ReplaceVote") || cmd.getName().equalsIgnoreCase("ReplaceV")){
			if(p==null)return false;
            if(!this.getConfig().contains("Names."+p.getName())){
            	p.sendMessage(ChatColor.RED+"You don't have any teleport points");
            	return true;
            }
            // Moves only the stored Location to the player's current position; name, place, votes
            // and description stay unchanged.
            this.getConfig().set("Locations."+this.getConfig().getString("Names."+p.getName()), p.getLocation());
        	p.sendMessage(ChatColor.GREEN+"Location has been update");
        	this.saveConfig();
        	return true;
            
		}else if(cmd.getName().equalsIgnoreCase("ChangeInfoVote") || cmd.getName().equalsIgnoreCase("ChangeInfoV")){
			if(p==null)return false;
            if(!this.getConfig().contains("Names."+p.getName())){
            	p.sendMessage(ChatColor.RED+"You don't have any teleport points");
            	return true;
            }
            // Needs a subcommand ("name", "desc" or "description") and at least one value.
            if(args.length<2)return false;
            
            String[] line=null;
            int i=1;
           	// Searches by the creator field line[1] rather than by building name, so the player's
           	// own entry is found.
           	while(true){
        		if(!this.getConfig().contains("Top."+i))break;
        		line=this.getConfig().getString("Top."+i).split(" ~ ", 4);
        		if(line[1].equals(p.getName()))break;
        		i++;
        	}        
            
           	if(args[0].equalsIgnoreCase("name")){
           		if(args.length!=2)return false;
           		if(!isValidBuildingName(args[1])){
           			p.sendMessage(ChatColor.RED+"This building name contains characters that can't be used");
           			return true;
           		}
        		if(this.getConfig().contains("Locations."+args[1])){
            		p.sendMessage(ChatColor.RED+"The building with name "+ChatColor.LIGHT_PURPLE+args[1]+ChatColor.RED+" is already exist");
            		return true;
            	}
           		// For a rename, the old Location key is read through Names before Names is
           		// overwritten. The Location moves to the new key, and the entry is rewritten at
           		// its same place i with its votes and description kept.
           		line[0]=args[1];
           		
            	Location loc=(Location) this.getConfig().get("Locations."+this.getConfig().getString("Names."+p.getName()));
            	this.getConfig().set("Locations."+this.getConfig().getString("Names."+p.getName()), null);
            	this.getConfig().set("Locations."+args[1], loc);
            	this.getConfig().set("Names."+p.getName(), args[1]);
           		
            	String WriteThisLine=line[0]+" ~ "+line[1]+" ~ "+line[2]+" ~ "+line[3]; 
           		this.getConfig().set("Top."+i, WriteThisLine);
           		this.saveConfig();
           		p.sendMessage(ChatColor.GREEN+"Successful changed");
           		return true;
           	}else if(args[0].equalsIgnoreCase("desc") || args[0].equalsIgnoreCase("description")){
           		   // Builds the description from args[1..] as SetVote does and replaces the old
           		   // one; place and votes are kept.
           		   String Description="";
           	           for(int c=1;;c++){
           		   if(c==args.length)break;
           		   Description=Description+args[c]+" ";
           	          }    	
            	   String WriteThisLine=line[0]+" ~ "+line[1]+" ~ "+line[2]+" ~ "+Description;
            	   this.getConfig().set("Top."+i, WriteThisLine);
             	   this.saveConfig();
             	   p.sendMessage(ChatColor.GREEN+"Successful changed");
             	   return true;         
           	}
           	
            // An unknown subcommand returns false so Bukkit shows the usage.
            return false;
		}
		return false;
	}

	private boolean isValidBuildingName(String name){
		// Rejects empty names, names containing the config path separator ('.' by default, so
		// "my.house" fails) and names containing " ~ ", which would break the Top entry fields.
		return !name.isEmpty()
				&& name.indexOf(this.getConfig().options().pathSeparator())<0
				&& !name.contains(" ~ ");
	}
}
