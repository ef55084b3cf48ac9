package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Location;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.AbstractConstruct;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.representer.Representer;

/**
 * Stand-in for Bukkit's file configuration: values in nested sections, reached by paths such as
 * "Top.1", kept as YAML through SnakeYAML; a Location is kept as "!location world x y z".
 */
@SuppressWarnings("unchecked")
public class FileConfiguration{
	/**
	 * Keeps a Location as one tagged scalar, unlike Bukkit, which writes it as a map of its fields
	 * under a == key.
	 */
	private static final Tag LOCATION=new Tag("!location");
	private Map<String,Object> root=new LinkedHashMap<>();
	private final Map<String,Object> defaults=new LinkedHashMap<>();
	private final Options options=new Options();

	public static class Options{
		private boolean copyDefaults;

		public Options copyDefaults(boolean value){copyDefaults=value;return this;}
		public char pathSeparator(){return '.';}
	}

	public Options options(){return options;}
	public void addDefault(String path, Object value){defaults.put(path, value);}
	/**
	 * Looks only at set values; in Bukkit, get and contains also fall back to values given by
	 * addDefault.
	 */
	public boolean contains(String path){return get(path)!=null;}
	public String getString(String path){
		Object value=get(path);
		return value==null?null:value.toString();
	}
	public Object get(String path){
		Object value=root;
		for(String key:path.split("\\.")){
			if(!(value instanceof Map))return null;
			value=((Map<String,Object>)value).get(key);
		}
		return value;
	}
	/** Makes the sections on the way where they are missing or hold a plain value; null removes the key. */
	public void set(String path, Object value){
		String[] keys=path.split("\\.");
		Map<String,Object> section=root;
		for(int i=0;i<keys.length-1;i++){
			if(!(section.get(keys[i]) instanceof Map)){
				if(value==null)return;
				section.put(keys[i], new LinkedHashMap<String,Object>());
			}
			section=(Map<String,Object>)section.get(keys[i]);
		}
		if(value==null)section.remove(keys[keys.length-1]);else section.put(keys[keys.length-1], value);
	}

	public static FileConfiguration load(File file){
		FileConfiguration config=new FileConfiguration();
		if(file.exists())try(Reader reader=new FileReader(file, StandardCharsets.UTF_8)){
			Map<String,Object> values=yaml().load(reader);
			if(values!=null)config.root=values;
		}catch(IOException e){e.printStackTrace();}
		return config;
	}
	/**
	 * Catches and prints an IOException, unlike Bukkit's save, which throws it.
	 */
	public void save(File file){
		if(options.copyDefaults)defaults.forEach((path,value)->{if(!contains(path))set(path, value);});
		file.getParentFile().mkdirs();
		try(Writer writer=new FileWriter(file, StandardCharsets.UTF_8)){
			yaml().dump(root, writer);
		}catch(IOException e){e.printStackTrace();}
	}

	private static Yaml yaml(){
		DumperOptions options=new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		Representer representer=new Representer(options){{
			representers.put(Location.class, data->representScalar(LOCATION, data.toString()));
		}};
		SafeConstructor constructor=new SafeConstructor(new LoaderOptions()){{
			yamlConstructors.put(LOCATION, new AbstractConstruct(){
				public Object construct(Node node){return Location.parse(constructScalar((ScalarNode)node));}
			});
		}};
		return new Yaml(constructor, representer, options);
	}
}
