package hec.rss.wq.model.dispersionCoeff;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import hec.clientapp.model.ManagerProxy;
import hec.rss.wq.model.GeometryManager;
import hec.rss.wq.model.JsonManager;
import hec.rss.wq.model.WqGeometry;
import hec.wqengineimpl.dispersion.WQDispersionCoefSettings;

import java.util.logging.Logger;

/**
 * Persists one WQDispersionCoefSettings and links it to a geometry by id. The name and description
 * it reports are read from the settings object, so they stay "" while no settings are attached.
 */
public class DispersionSetManager extends JsonManager implements GeometryManager{

    public static final int CURRENT_VERSION = 1;
    public static final String EXT = ".dispersionCoeff";
    public static final String SUBDIR = "wq/";

    @JsonProperty
    private int _geometryId;

    @JsonProperty
    private int _version = -1;

    @JsonProperty()
    @JsonDeserialize(as=WQDispersionCoefSettings.class)
    @JsonSerialize(as=WQDispersionCoefSettings.class)
    private WQDispersionCoefSettings _set;

    private static final Logger logger = Logger.getLogger(DispersionSetManager.class.getName());
    
    public DispersionSetManager(){
        super();
    }
    
    public DispersionSetManager(WQDispersionCoefSettings inSettings){
        super(inSettings.getName());
        this._set = inSettings;
    }
    
    public WQDispersionCoefSettings getSet(){
        return this._set;
    }
    
    /**
     * Assign _set first so that the setName and setDescription overrides below push the values
     * back into the new set. A null set clears both to "".
     */
    public void setSet(WQDispersionCoefSettings inSet){
        _set = inSet;
        if(_set != null){
            setName(_set.getName());
            setDescription(_set.getDescription());
        }
        else{    
            setName("");
            setDescription("");
        }
    }

    /**
     * Reads from the set rather than the base class, so a name stored with no set attached is
     * reported as "".
     */
    @JsonProperty()
    @Override
    public String getName() {
        String ret = "";
        if(_set != null){
            ret = _set.getName();
        }
        return ret;
    }
    
    @JsonProperty()
    @Override
    public String getDescription(){
        String ret = "";
        if(_set != null){
            ret = _set.getDescription();
        }
        return ret;
    }
    
    @Override
    public void setDescription(String description) {
        //description can show up in multiple places
        super.setDescription(description);
        //These are cached copies of the description within other objects so they should always be in synch with the manager.
        //Some of them are internal objects that may be used outside of the manager.
        if (_set instanceof WQDispersionCoefSettings) {
            _set.setDescription(super.getDescription()); 
        }
    }

    @Override
    public void setName(String name) {
        super.setName(name);
        //These are cached copies of the name within other objects so they should always be in synch with the manager.
        //Some of them are internal objects that may be used outside of the manager.
        if (_set instanceof WQDispersionCoefSettings) {
            _set.setName(super.getName()); 
        }
    }

    @Override
    public void setGeometryId(int geomId) {
        this._geometryId = geomId;
    }

    @Override
    public int getGeometryId() {
        return this._geometryId;
    }
    
    /**
     * Resolves the geometry through the proxy list by _geometryId. Returns null when no proxy is
     * registered for that id.
     */
    @JsonIgnore
    @Override
    public WqGeometry getGeometry() {
        ManagerProxy proxy = this._proxyList.getManagerProxy(WqGeometry.class.getName(), this._geometryId);
        if (proxy != null){
            return (WqGeometry)proxy.loadManager(null, null);
        }else{
            return null;
        }
    }
    
    @Override
    protected void updateToCurrentVersion(){
        _version = CURRENT_VERSION;
    }
}
