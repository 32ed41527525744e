/*
 * Keeps the list of mass injection sites, saved to and loaded from JSON by Jackson, along with an
 * id counter and a format version. A site is added by name only when the name is non-empty and not
 * already used. Each new site takes the next counter value as its id, and the manager is marked
 * modified, as it also is after a delete that removes something. As a map object it is set up as
 * shown and as a manager, but it has no coordinate system and an empty extent. The nested
 * registration hands this class to the Jackson type resolver so its type name can be mapped back
 * on reading.
 */
package hec.rss.wq.model.massinjection;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeInfo.As;
import com.fasterxml.jackson.annotation.JsonTypeInfo.Id;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

import hec.map.MapIdentifier;
import hec.map.MapObjectInterface;
import hec.map.WorldRect;
import hec.map.crs.CoordinateReferenceSystem;
import hec.rss.wq.model.JsonManager;
import hec.wqenginecore.jackson.TypeResolver;
import hec.wqengineimpl.massInjection.WQMassInjectionSite;

import rma.services.annotations.ServiceProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

 @JsonPropertyOrder({"name","description"})
 @JsonTypeInfo( use = Id.NAME, include = As.PROPERTY )
 @JsonTypeIdResolver(hec.wqenginecore.jackson.TypeResolver.class)
 public class MassInjectionManager extends JsonManager implements MapObjectInterface {
    
    public static final int CURRENT_VERSION = 1;
    public static final String EXT = ".massInject";
    
    @JsonIgnore
    private final MapIdentifier _mapIdentifier;
    
    @JsonProperty(value="massInjectionSiteList")
    @JsonDeserialize(contentAs=WQMassInjectionSite.class)
    @JsonSerialize(contentAs=WQMassInjectionSite.class)
    private List<WQMassInjectionSite> _sites = new ArrayList<>();
    
    // Saved with the sites so that ids keep climbing after a reload instead of starting again at
    // 0.
    @JsonProperty()
    private int _nextId = 0;
     
    @JsonProperty
    private int _version = -1;
     
    public MassInjectionManager() { 
        super();
        _mapIdentifier = new MapIdentifier();
        _mapIdentifier.setMapShown(true);
        _mapIdentifier.setIsManager(true);
    } 
     
    public WQMassInjectionSite addMassInjectionSite(String name, String description) {    	  
    	 
    	// A null or empty name returns null, the same result as a duplicate, so callers cannot
    	// tell the two cases apart.
    	if (name == null || name.isEmpty())
    	{
    		return null;
    	}
    	         
    	// Matching uses String.equals, so it is exact and case-sensitive: "Site1" and "site1" can
    	// both exist.
    	WQMassInjectionSite wqmis = findMassInjectionSite(name);
        if (wqmis != null) {
            return null; //cannot add a MassInjectionSite if one already exists with given name
        } 
        wqmis =  new WQMassInjectionSite(name, description);
        // The counter moves only after both checks pass, so a rejected add uses no id. With
        // _nextId at 3, the site gets id 3 and the counter becomes 4. Ids of deleted sites are not
        // given out again.
        wqmis.setId(getNextId());
 
        _sites.add(wqmis);         
        setModified(true);
         
        return wqmis;
    }
    
    public boolean deleteMassInjectionSite(WQMassInjectionSite sited) {
        // The manager is marked modified only when the list actually held the site.
        if (_sites.remove(sited)) {
			setModified(true);
			return true;
		}
        return false;
    }
 
    private int getNextId () {
        return _nextId++;
    }
 
    public List<WQMassInjectionSite> getMassInjectionSites() {
        // Returns the backing list itself, so changes made through it skip the duplicate check and
        // setModified.
        return _sites;
    }
    
    public WQMassInjectionSite findMassInjectionSite(String name) {

    	// When more than one site has the name, the one added earliest is returned.
    	Optional<WQMassInjectionSite> opt = _sites.stream().filter(s -> s.getName().equals(name)).findFirst();
        
    	if (opt.isPresent())
    	{
    		return opt.get();
    	}
     
        return null;
    }

	@Override
	protected void updateToCurrentVersion() {
		_version = CURRENT_VERSION;
	}

// Map Extent methods 

	@Override
	public CoordinateReferenceSystem getCoordinateReferenceSystem() {
		return null;
	}

	@JsonIgnore
	@Override
	public WorldRect getExtent() {
		// A new empty rectangle is built on each call.
		WorldRect extent = new WorldRect();
		return extent;
	}

	@JsonIgnore
	@Override
	public MapIdentifier getMapIdentifier() {
		return this._mapIdentifier;
	}

	@Override
	public void load() throws IOException {
	}

	@Override
	public void setExtent(WorldRect rect) {
	}

	@Override
	public void setMapIdentifier(MapIdentifier identifier) {
	}	

	@Override
	public void unload() {
	}

	public List<String> getMassInjectionSiteNames() {		
		return _sites.stream().map(s -> s.getName()).collect(Collectors.toList());
	}

	// Registers this manager type with the Jackson type resolver
	@ServiceProvider(service = TypeResolver.TypeResolverRegistration.class)
	public static class Resolver extends TypeResolver.BaseRegistration {

	    public Resolver() {
	        // Passes this class to the base registration so the resolver can map its type id.
	        super(hec.rss.wq.model.massinjection.MassInjectionManager.class);
	    }
	    
	}
}
