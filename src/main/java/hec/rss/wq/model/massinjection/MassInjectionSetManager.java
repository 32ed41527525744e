/*
 * Wraps one mass injection set and links it by id to a geometry and a constituent set, both loaded
 * on demand through the proxy list, and saves the set, both ids and the version as JSON. The name
 * and description are kept in the set: the getters read them from it, and the setters write to the
 * base manager and then copy the stored value into the set. Sites come from the first mass
 * injection manager found in the "rss" child workspace. A site joins the set only after it is
 * matched to a sub domain or junction of the linked geometry, whose reference is then stored in
 * that site's data. For time series, each site in use yields one input record for each of its
 * constituents that is in the constituent set and reads DSS data.
 */
package hec.rss.wq.model.massinjection;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import hec.clientapp.model.ManagerProxy;
import hec.clientapp.model.StreamAlignment;
import hec.clientapp.model.TSDataSet;
import hec.clientapp.model.TSRecordProxy;
import hec.clientapp.rmi.csinterface.HecRmiWorkspace;
import hec.clientapp.rmi.csinterface.RmiWorkspace;
import hec.heclib.dss.DSSPathname;
import hec.io.Identifier;
import hec.rss.model.RssModelVariableConstants;
import hec.rss.wq.client.massinjection.FindSitesForGeometry;
import hec.rss.wq.model.ConstituentManager;
import hec.rss.wq.model.ConstituentSetManager;
import hec.rss.wq.model.GeometryManager;
import hec.rss.wq.model.JsonManager;
import hec.rss.wq.model.WQTSDataProvider;
import hec.rss.wq.model.WqGeometry;
import hec.wqenginecore.Constituent;
import hec.wqenginecore.ConstituentSet;
import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.dataSource.timeSeries.DssData;
import hec.wqenginecore.massinjection.MassInjectionConstituentData;
import hec.wqenginecore.massinjection.MassInjectionSet;
import hec.wqenginecore.massinjection.MassInjectionSite;
import hec.wqenginecore.massinjection.MassInjectionSiteData;
import hec.wqengineimpl.geometry.WQGeoSubDomain;
import hec.wqengineimpl.geometry.WQGeoSubDomainJunction;
import hec.wqengineimpl.massInjection.WQMassInjectionSet;
import hec.wqengineimpl.massInjection.WQMassInjectionSite;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

 public class MassInjectionSetManager extends JsonManager implements ConstituentManager, GeometryManager, WQTSDataProvider {
    public static final int CURRENT_VERSION = 1;
     
    public static final Logger logger = Logger.getLogger(MassInjectionSetManager.class.getName());
     
    public static final String EXT = ".massInjection";
    public static final String SUBDIR = "wq/";
     
    @JsonProperty
    private int _version = -1;
     
    /**
     * The field is declared as the interface type but read and written as WQMassInjectionSet,
     * which tells Jackson which concrete class to build.
     */
    @JsonProperty
    @JsonDeserialize(as=WQMassInjectionSet.class)
    @JsonSerialize(as=WQMassInjectionSet.class)
    private MassInjectionSet _set;
     
     
    @JsonProperty
    private int _geometryId;
     
    @JsonProperty
    private int _constituentId;
 
    /**
     * A null set clears the name and description to empty strings. Otherwise the set's own values
     * go through setName and setDescription, which write them back into the set.
     */
    public void setSet(MassInjectionSet set) {
         
        _set = set;
        if(_set != null){
            setName(_set.getName()); 
            setDescription(_set.getDescription());
        } else {    
            setName("");
            setDescription("");
        }
         
    }
     
    public MassInjectionSet getSet() {
        return _set;
    }
     
     
    /**
     * Goes from this manager's workspace to its remote form, then to the child workspace named by
     * the empty string, then to that workspace's base "rss" child. It takes the first
     * MassInjectionManager id listed there. It returns null when none is listed or when a
     * RemoteException occurs, which is logged as severe.
     */
    public MassInjectionManager getMassInjectionManager() {
        MassInjectionManager mSetManager = null;
        List massInjectionList;
        final RmiWorkspace wkspRemote;
        final HecRmiWorkspace childWksp;
        try {
            wkspRemote = (RmiWorkspace) getWorkspace().getRemote();
            childWksp = (HecRmiWorkspace) wkspRemote.getChildWorkspace("");
            massInjectionList = childWksp.getBaseWorkspace().getChildWorkspace("rss").getManagers().getManagerIDList(MassInjectionManager.class.getName());
            if (!massInjectionList.isEmpty()) {
                mSetManager = (MassInjectionManager) childWksp.getBaseWorkspace().getChildWorkspace("rss").getManager(MassInjectionManager.class.getName(), (Identifier) massInjectionList.get(0));
            } 
        } catch (RemoteException ex) {
            logger.severe("Exception when retrieving the workspace information for the MassInjectionManager" + ex.getMessage());
        }
         
        return mSetManager;
    }   
     
    /**
     * Gives the site manager's own list when one is found, and a new empty list when there is
     * none.
     */
    public List<WQMassInjectionSite> getAllMassInjectionSites() {
        List<WQMassInjectionSite> availableSites = new ArrayList<>();
        MassInjectionManager mim = getMassInjectionManager();
        if (mim != null) {
            availableSites = mim.getMassInjectionSites();
        }
         
        return availableSites;
    }
     
    /**
     * The name is read from the set rather than the base field, so it is serialized as the set's
     * name, or as "" when there is no set.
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
        if (_set instanceof WQMassInjectionSet){
            ((WQMassInjectionSet)_set).setDescription(super.getDescription()); 
        }
    }
 
    @Override
    public void setName(String name) {
        // The set receives super.getName() rather than the argument, so it keeps whatever the base
        // manager stored.
        super.setName(name);
        //These are cached copies of the name within other objects so they should always be in synch with the manager.
        //Some of them are internal objects that may be used outside of the manager.
        if (_set instanceof WQMassInjectionSet){
            ((WQMassInjectionSet)_set).setName(super.getName()); 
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
 
    @JsonIgnore
    @Override
    public WqGeometry getGeometry() {
        // Looks up the geometry proxy by the WqGeometry class name and the saved id. Returns null
        // when no proxy is registered for that id.
        ManagerProxy proxy = this._proxyList.getManagerProxy(WqGeometry.class.getName(), this._geometryId);
        if (proxy != null){
            return (WqGeometry)proxy.loadManager(null, null);
        }
         
        return null;
    }
     
    @Override
    public void setConstituentSetId(int id){
        this._constituentId = id;                
    }
     
    @Override
    public int getConstituentSetId(){
        return this._constituentId;
    }
     
    @JsonIgnore
    @Override
    public ConstituentSetManager getConstituentSet(){
        // Resolved the same way as the geometry, but keyed by the ConstituentSetManager class name
        // and _constituentId.
        ManagerProxy proxy = this._proxyList.getManagerProxy(ConstituentSetManager.class.getName(), this._constituentId);
        if (proxy != null){
            return (ConstituentSetManager)proxy.loadManager(null, null);
        }        
        return null;
    }
     
    @Override
    protected void updateToCurrentVersion() {
        _version = CURRENT_VERSION;
    }
     
    @Override
    protected boolean alwaysRelativeToBase() {
        return true;
    }
     
    /**
     * Returns false without touching the set when no geometry element matches the site: a null
     * site, a missing geometry or network, or no match. Otherwise the result follows the set's own
     * add.
     */
    public boolean addMassInjectionSite(WQMassInjectionSite mis) {
 
        Object matchFound = findElementForSite(mis);
         
        if (matchFound == null) {
            return false;
        }
 
        boolean added = getSet().addMassInjectionSite(mis);
        if (added) {
            MassInjectionSiteData misiteData = ((WQMassInjectionSet)getSet()).getMassInjectionSiteData(mis);
            // The junction is tested before the sub domain. A match of any other type leaves the
            // site data without a reference but still returns true.
            if (matchFound instanceof WQGeoSubDomainJunction) {
                misiteData.setSubDomainJunctionRef(((WQGeoSubDomainJunction)matchFound).getRef());
            } else if (matchFound instanceof WQGeoSubDomain) {
                misiteData.setSubDomainRef(((WQGeoSubDomain)matchFound).getRef());
            }
            return true;
        }
         
         
        return false;
    }
     
    /**
     * Runs the geometry matcher over a one-element list holding only this site, using the stream
     * alignment of the geometry's network, then asks for this site's match.
     */
    private Object findElementForSite(WQMassInjectionSite mis) {
        if (mis == null) {
            return null;
        }
         
        FindSitesForGeometry match = new FindSitesForGeometry();
        List<WQMassInjectionSite> misSites = new ArrayList<>();
        misSites.add(mis);
        WqGeometry geo = this.getGeometry();
        if (geo == null || geo.getNetwork() == null) {
            return null;
        }
        StreamAlignment align = geo.getNetwork().getAlignment();
        match.findSites(this.getGeometry(), misSites, align);
        Object matchFound = match.getMatchFor(mis);
         
        return matchFound;
    }
     
 
 
    @Override
    public List<TSRecordProxy> getActiveTSRecordProxies(TSDataSet data) {
        // Add the proxies for the selected constituents at each sub domain station. These sub domain stations are a sub set of the stations in the geometry.
         
        List<TSRecordProxy> tsProxies = new ArrayList<>();
        // Returns an empty list when no constituent set manager is linked or when it holds no set.
        ConstituentSet constituentSet = getConstituentSet() != null  && getConstituentSet().getSet() != null ? getConstituentSet().getSet() : null;
                 
         
        if (constituentSet == null){
            return tsProxies;
        }
         
        List<WQMassInjectionSite> allMassInjectionSites = new ArrayList<>();
        // Copied into a new list so the set's filter works on its own list rather than on the site
        // manager's.
        allMassInjectionSites.addAll(getAllMassInjectionSites());  
        // The set picks out, from all known sites, the ones it uses.
        List<MassInjectionSite> subdomSitesInUse = _set.getMassInjectionSiteList(allMassInjectionSites); 
         
        if (subdomSitesInUse == null || subdomSitesInUse.isEmpty()) {
            return tsProxies;
        }
         
 
        for(int i=0; i<subdomSitesInUse.size(); i++) {
            MassInjectionSite msite = subdomSitesInUse.get(i);
            MassInjectionSiteData msiteData = _set.getMassInjectionSiteData(msite);
            Set<Integer> cId = msiteData.getConstituentIds();
            int[] ids;
            Set<Integer> setOfConstituents = new HashSet<>();
            // Keeps only the site's constituent ids that the linked constituent set contains. Ids
            // the set lacks produce no record.
            for(Integer id : cId) {
                if(!constituentSet.hasConstituent(id)) {
                    continue;
                }
                setOfConstituents.add(id);
            }
            ids = new int[setOfConstituents.size()];
            int index = 0;
 
            for(int id : setOfConstituents){
                ids[index] = id;
                index++;
            }
 
            // HashSet order is not fixed, so the records for one site may come out in any
            // constituent order.
            for(int id : setOfConstituents) {
                MassInjectionConstituentData cData = msiteData.getMassInjectionConstituentData(id);
                Data selectedData = cData.getSelectedDataSource();
                 
                // Only a selected source whose type is exactly "DSSData" becomes a record. A
                // missing selection or any other source type is skipped.
                if (selectedData == null || !"DSSData".equals(selectedData.getType())){
                    continue;
                }
                 
                DssData pathData = (DssData) selectedData;
 
                // Each record is marked as input and takes the DSS path and file from the data
                // source.
                TSRecordProxy tsrProxy = new TSRecordProxy();
                tsrProxy.setInput(true);
                tsrProxy.setDSSPathname(pathData.getDssPath());
                tsrProxy.setDSSFilename(pathData.getDssFilePath());
                // Ensure we are referencing the actual sub domain station in the geometry. We could have subsets of
                // the stations in the geometry because they may be part of a set.
                tsrProxy.setIndex(msite.getId());
                // This default name of site and source is replaced by site-constituent when the
                // constituent is found below.
                tsrProxy.setName(msite.getName() + ":" + selectedData.getName());
                tsrProxy.setDescription("MassInjectSite:" + msite.getName() + ", MassInjectSet:" + this.getName());
 
                // The parsed pathname is used only as a fallback: its C part becomes the parameter
                // name when the constituent lookup returns null.
                DSSPathname dssPath = new DSSPathname(pathData.getDssPath());
                if (constituentSet != null) {
                    Constituent c = constituentSet.getConstituent(id);
                    if (c != null) {
                        tsrProxy.setParamName(c.getName());
                        tsrProxy.setName(msite.getName() + "-" + c.getName());
                        tsrProxy.setUnits(c.getUnit());
                        // The variable id is the constituent id plus WQID_OFFSET. Constituent 2,
                        // for example, gives WQID_OFFSET + 2.
                        tsrProxy.setVariableId(RssModelVariableConstants.WQID_OFFSET + c.getId());
                    } else {
                        tsrProxy.setParamName(dssPath.getCPart());
                    }
                } else {
                    tsrProxy.setParamName(dssPath.getCPart());
                }
                 
                // Each record points back to the data set passed in by the caller.
                tsrProxy.setTSDataSet(data);
                tsProxies.add(tsrProxy);
            }
        }
 
        return tsProxies;
    }
 
}
