/*
 * Drives the BuildingVote plugin end to end through the stub server and checks the replies and the
 * files it keeps in plugins/BuildingVote. start boots a server that writes into the out buffer,
 * then loads and enables the plugin. run feeds command lines as players or the console and returns
 * what was printed. Calling start inside a test disables the running plugin and keeps the folder,
 * so it acts as a restart that must read back what was saved.
 */
package Main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.bukkit.plugin.PluginManager;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Runs the plugin as the console in stubs/ does: loaded by its plugin.yml from target/classes, each test in an empty server folder. */
class BuildingVote_mainTest{
	/**
	 * Relative to the working directory, and the same folder the JavaPlugin stub puts config.yml
	 * in.
	 */
	private static final File DIR=new File("plugins/BuildingVote");
	private final ByteArrayOutputStream out=new ByteArrayOutputStream();
	private Server server;

	/** Before each test, in an empty server folder; called again, a restart in the same folder. */
	@BeforeEach
	void start() throws Exception{
		// JUnit makes a new instance for each test, so server is null only on the @BeforeEach
		// call; a call from inside a test lands here and keeps the files.
		if(server!=null)server.getPluginManager().disablePlugins();
		else if(DIR.exists()){
			for(File file:DIR.listFiles())file.delete();
			DIR.delete();
		}
		// Autoflush makes every println land in out at once; the constructor also makes this the
		// server that Bukkit.getServer returns.
		server=new Server(new PrintStream(out, true, StandardCharsets.UTF_8));
		PluginManager manager=server.getPluginManager();
		manager.enablePlugin(manager.loadPlugin(new File("../classes")));
	}
	/** What the lines print, without the colour codes. */
	private String run(String... lines){
		out.reset();
		for(String line:lines)server.dispatch(line);
		// The pattern drops the section sign and the one character after it, so "§aYour vote
		// counted" becomes "Your vote counted".
		return out.toString(StandardCharsets.UTF_8).replaceAll("\u00a7.", "");
	}
	private Path file(String name){return new File(DIR, name).toPath();}
	private String read(String name) throws Exception{return Files.readString(file(name));}

	@Test
	void startMakesItsFilesAndReadsCfgFile() throws Exception{
		assertTrue(Files.exists(file("CoolDown.memory")));
		// On a fresh start all three sections exist, each holding an empty string.
		assertEquals("Locations: ''\nNames: ''\nTop: ''\n", read("config.yml"));
		assertTrue(read("CfgFile.cfg").endsWith("#Enable plugin: true\n#Enable permissions: false\n"));
		Files.writeString(file("CfgFile.cfg"), "#Enable plugin: true\n#Enable permissions: true\n");
		// Restart so the plugin reads the edited CfgFile.cfg while enabling.
		start();
		// Reads the public static field by reflection from the class of the loaded plugin
		// instance.
		assertEquals(true, server.getPluginManager().getPlugin("BuildingVote").getClass().getField("isPermissionEnable").get(null));
		Files.writeString(file("CfgFile.cfg"), "#Enable plugin: false\n");
		start();
		// The stub server prints this refusal when isEnabled is false, so a false flag must leave
		// the plugin disabled after enabling.
		assertEquals("Refused: plugin BuildingVote is disabled\n", run("alice Top"));
	}

	@Test
	void setVotePutsBuildingsInTheTopInOrder() throws Exception{
		assertEquals("[alice] Location has been successful installed\n", run("alice SetVote castle big stone"));
		run("bob SetV tower tall");
		// Each description word is stored followed by a space, hence 'big stone '; a Top entry
		// reads name ~ owner ~ votes ~ description.
		assertTrue(read("config.yml").endsWith("Top:\n  '1': 'castle ~ alice ~ 0 ~ big stone '\n  '2': 'tower ~ bob ~ 0 ~ tall '\n"));
	}

	@Test
	void setVoteRules(){
		run("alice SetVote castle a");
		assertEquals("[alice] You already have an your building point\n", run("alice SetVote house b"));
		// The dot is the config's path separator.
		assertEquals("[bob] This building name contains characters that can't be used\n", run("bob SetVote a.b c"));
		assertEquals("[bob] This building name is already exist\n", run("bob SetVote castle c"));
		// This reply has the usage form the stub sends when onCommand returns false, with the
		// label as typed.
		assertEquals("[bob] /SetVote <name> <description...>\n", run("bob SetVote tower"));
		assertEquals("[console] /setv <name> <description...>\n", run("console setv tower c"));
	}

	@Test
	void deleteVoteClosesTheGapInTheTop() throws Exception{
		run("alice SetVote castle a", "bob SetVote tower b", "carol SetVote house c");
		assertEquals("[bob] Your building point has been successful deleted\n", run("bob RemoveVote"));
		assertTrue(run("bob Top").contains("1. castle - Created by: alice - Votes: 0\n[bob] 2. house - Created by: carol - Votes: 0\n[bob] ---"));
		assertFalse(read("config.yml").contains("tower"));
	}

	@Test
	void goToVoteTeleportsAfterARestart() throws Exception{
		// tp sets alice's location to 10 64 5 before SetVote stores it.
		run("alice tp 10 64 5", "alice SetVote castle big stone");
		start();
		assertEquals("bob teleported to world 10.0 64.0 5.0\n[bob] ------------------------------\n[bob] Place in top: 1\n"
				+"[bob] Created by: alice\n[bob] Description: big stone \n[bob] ------------------------------\n", run("bob GoToVote castle"));
	}

	@Test
	void voteMovesTheBuildingUpAndRemembersTheDay() throws Exception{
		run("alice SetVote castle a", "bob SetVote tower b");
		assertEquals("[carol] Your vote counted\n", run("carol Vote tower"));
		// One vote lifts tower above castle, which has none.
		assertTrue(run("carol Top").contains("1. tower - Created by: bob - Votes: 1\n[carol] 2. castle - Created by: alice - Votes: 0"));
		assertTrue(read("CoolDown.memory").matches("carol ~ \\d+-\\d+-\\d+\n"));
	}

	@Test
	void voteRules() throws Exception{
		run("alice SetVote castle a", "bob SetVote tower b");
		assertEquals("[alice] You mustn't vote to your building\n", run("alice Vote castle"));
		// Old days for both players, so carol may vote; dave's line must stay untouched and first.
		Files.writeString(file("CoolDown.memory"), "dave ~ 2000-0-1\ncarol ~ 2000-0-1\n");
		assertEquals("[carol] Your vote counted\n", run("carol Vote castle"));
		assertTrue(read("CoolDown.memory").matches("dave ~ 2000-0-1\ncarol ~ \\d+-\\d+-\\d+\n"));
		// Her day is now today, so a second vote is refused.
		assertEquals("[carol] You can vote only once per day\n", run("carol Vote tower"));
		run("erin Vote tower");
		// With one vote each the order is unchanged: castle stays above tower.
		assertTrue(run("carol Top").contains("1. castle - Created by: alice - Votes: 1\n[carol] 2. tower - Created by: bob - Votes: 1"));
	}

	@Test
	void topShowsTheListOrItsFirstPlaces(){
		run("alice SetVote castle a", "bob SetVote tower b", "carol SetVote house c");
		assertTrue(run("dave TopVote").contains("3. house"));
		String two=run("dave Top 2");
		assertTrue(two.contains("1. castle") && two.contains("2. tower") && !two.contains("3."));
	}

	@Test
	void topRules(){
		for(int i=1;i<=11;i++)run("p"+i+" SetVote b"+i+" x");
		String all=run("dave Top");
		// Eleven buildings exist, but the full list stops at place 10.
		assertTrue(all.contains("10. b10") && !all.contains("11."));
		assertEquals("[dave] The place 12 doesn't exist\n", run("dave Top 12"));
		assertEquals("[dave] The place one doesn't exist\n", run("dave Top one"));
	}

	@Test
	void voteInfoShowsTheBuilding(){
		run("alice SetVote castle big stone", "bob Vote castle");
		assertEquals("[bob] -----------------------\n[bob] Building name: castle\n[bob] Place in top: 1\n[bob] Created by: alice\n"
				+"[bob] Votes ammount: 1\n[bob] Description: big stone \n[bob] -----------------------\n", run("bob VInfo castle"));
	}

	@Test
	void replaceVoteMovesTheBuilding(){
		run("alice SetVote castle a", "alice tp 5 70 5");
		assertEquals("[alice] Location has been update\n", run("alice ReplaceV"));
		assertTrue(run("bob GoToVote castle").startsWith("bob teleported to world 5.0 70.0 5.0\n"));
	}

	@Test
	void changeInfoVoteRenamesAndRedescribes() throws Exception{
		run("alice SetVote castle a");
		assertEquals("[alice] Successful changed\n", run("alice ChangeInfoV name fort"));
		run("alice ChangeInfoVote desc big old");
		String config=read("config.yml");
		// A rename must reach all three sections: the Locations key, the owner's Names entry and
		// the Top entry; the config text is the failure message.
		assertTrue(config.contains("  fort: !location")&& config.contains("alice: fort") && config.contains("'fort ~ alice ~ 0 ~ big old '"), config);
		assertFalse(config.contains("castle"));
	}

	@Test
	void changeInfoVoteRules(){
		run("alice SetVote castle a", "bob SetVote tower b");
		assertEquals("[alice] /ChangeInfoVote name <new name> | desc <description...>\n", run("alice ChangeInfoVote colour red"));
		assertEquals("[alice] The building with name tower is already exist\n", run("alice ChangeInfoVote name tower"));
	}
}
