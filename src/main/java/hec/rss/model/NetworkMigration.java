package hec.rss.model;

import java.util.Map;

/** 
 * Hooks called before and after a network is written.
 */
public interface NetworkMigration
{
	//Special keys for net file
	String VERSION_KEY = 	"_version";
	String PATH_KEY = 		"getPath";
	
	/**
	 * The map may carry entries under the reserved VERSION_KEY and PATH_KEY.
	 */
	public boolean preWrite(RssSystem network, Map<String, String> pathMap);
	
	public boolean postWrite(RssSystem network, Map<String, String> pathMap);
}
