/*
 * Shared base for editor panels that show an alternative's global variable data. It tracks which
 * time-series variant the panel edits. It fetches that variant's data set from the alternative,
 * and first creates and saves an input data set when the alternative has none. It also lists the
 * paired-data records in the system's global variable tables file whose parameters fit a table
 * global variable. Finally, it builds the manager identifier and the DSS pathname used to store
 * the data.
 */
package hec.rss.client.globalvariable;

import com.google.common.flogger.FluentLogger;

import hec.clientapp.model.ManagerProxyListContainer;
import hec.clientapp.rmi.csinterface.RmiWorkspace;
import hec.gui.AbstractEditorPanel;
import hec.heclib.dss.CondensedReference;
import hec.heclib.dss.DSSPathname;
import hec.io.DSSIdentifier;
import hec.io.Identifier;
import hec.io.PairedDataContainer;
import hec.rss.client.AltTimeSeriesPanel;
import hec.rss.model.GVDataSet;
import hec.rss.model.NameValuePair;
import hec.rss.model.RssAlt;
import hec.rss.model.RssSystem;
import hec.rss.model.TsVariant;
import hec.rss.model.globalvariable.AltTableGlobalData;
import hec.rss.model.globalvariable.GlobalVariable;
import hec.rss.model.globalvariable.GlobalVariableData;
import hec.rss.model.globalvariable.TableGlobalVariable;

import java.awt.LayoutManager;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import rma.util.RMAIO;

public abstract class AbstractGlobalVariablePanel extends AbstractEditorPanel {
    private static final FluentLogger logger = FluentLogger.forEnclosingClass();
    /**
     * Starts on the default variant; getGlobalVariableDataSet also falls back to it when a null
     * variant was set.
     */
    private TsVariant _tsVariant = AltTimeSeriesPanel.defaultVariant;
    
    public AbstractGlobalVariablePanel(LayoutManager layout) {
        super(layout);
    }

    public void setTSVariant(TsVariant tsVariant) {
        _tsVariant = tsVariant;
    }

    public TsVariant getTSVariant() {
        return _tsVariant;
    }
    
    /**
     * Returns the alternative's input data set for the current variant, or null when the
     * alternative has none and one could not be created. A newly created set is not returned
     * directly; the result is always read back from the alternative afterwards.
     */
    public GVDataSet getGlobalVariableDataSet(RssAlt alternative){
        GVDataSet inputGVSet =null;
        if(_tsVariant==null) {
            _tsVariant=AltTimeSeriesPanel.defaultVariant;
        }       
        GVDataSet inputGVDataSet=alternative.getInputGVDataSet();
        if(inputGVDataSet==null){
            inputGVDataSet=createInputGVDataSet(alternative);
            if(inputGVDataSet==null){
                setIgnoreModifiedEvents(false);
                return null;
            }
        }            
        // Identity comparison: only the shared default variant object uses the no-argument lookup,
        // and any other variant object is looked up by variant.
        if(_tsVariant==AltTimeSeriesPanel.defaultVariant) { 
           inputGVSet=alternative.getInputGVDataSet();
        } else {
           inputGVSet=alternative.getInputGVDataSet(_tsVariant);
        }
        return inputGVSet;
    }
    
    /**
     * Returns no entries unless the variable's data in this set is AltTableGlobalData. Each
     * catalog entry is read through its first pathname, and a record is kept only if its type code
     * is 200 or 205, it reads as paired data and its parameters match the variable. Entries
     * without a B part are skipped, and duplicates are dropped as GlobalVariableTableRef's
     * equality judges them. If the remote catalog read fails, a warning is logged and the entries
     * gathered so far are returned.
     */
    List<GlobalVariableTableRef> buildTableComboValues(RssSystem sys, GVDataSet gvSet, TableGlobalVariable tgv){
        List<GlobalVariableTableRef> gvRefList = new ArrayList<>();
        GlobalVariableData data = gvSet.getGlobalVariableData(tgv.getIndex(), tgv.getType());
        if(data instanceof AltTableGlobalData){
            String gvTableDssFile = sys.getGlobalVariableTablesFile();
            try {
                List<CondensedReference> pathRefs = new ArrayList<>(sys.getDSSFileManager().getCondensedCatalog(gvTableDssFile));
                for (CondensedReference pathRef : pathRefs) {
                    DSSPathname pathname = new DSSPathname(pathRef.getFirstPathname());
                    DSSIdentifier dssIdent = new DSSIdentifier(gvTableDssFile, pathname.getPathname());
                    int recordType = sys.getDSSFileManager().recordType(dssIdent);
                    if (recordType == 200 || recordType == 205) {
                        PairedDataContainer pdc = sys.getDSSFileManager().readPairedDataContainer(dssIdent);
                        if (pdc != null && parametersMatch(pdc, tgv)) {
                            String bPart = pathname.getBPart();
                            if (bPart != null) {
                                gvRefList.add(new GlobalVariableTableRef(bPart, pathname.getPathname(), gvTableDssFile));
                            }
                        }
                    }
                }
            } catch (RemoteException ex) {
                logger.atWarning().withCause(ex).log("Failed to read pathnames for " + gvTableDssFile);
            }
        }
        return gvRefList.stream().distinct().collect(Collectors.toList());
    }
    
    /**
     * Compares case-insensitively, first the x parameter with the first independent entry, then
     * the y parameter split on hyphens. A two-part y such as "Elev-Flow" needs exactly two
     * independent entries, with the second equal to "Elev", and a first dependent entry equal to
     * "Flow". Any other split matches parts to dependent entries by position, so a plain "Flow"
     * needs the first dependent to be "Flow". It fails when there are more parts than dependents.
     * An empty independent list never matches.
     */
    private boolean parametersMatch(PairedDataContainer pdc, TableGlobalVariable tgv){
        if(tgv.getIndependentList() == null || tgv.getIndependentList().isEmpty()){
            return false;
        }
        String indVar = (String)((NameValuePair)tgv.getIndependentList().get(0)).getValue();
        if(!pdc.xparameter.equalsIgnoreCase(indVar)){
            return false;
        }
        String[] depVars = pdc.yparameter.split("-");
        if(depVars.length == 2){
            if(tgv.getIndependentList().size() != 2 || tgv.getDependentList().isEmpty()){
                return false;
            }
            if(!depVars[0].equalsIgnoreCase((String)((NameValuePair)tgv.getIndependentList().get(1)).getValue())){
                return false;
            }
            if(!depVars[1].equalsIgnoreCase((String)((NameValuePair)tgv.getDependentList().get(0)).getValue())){
                return false;
            }
        } else {
            if(depVars.length > tgv.getDependentList().size()){
                return false;
            }
            for(int i=0;i<depVars.length;i++){
                if(!depVars[i].equalsIgnoreCase((String)((NameValuePair)tgv.getDependentList().get(i)).getValue())){
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Builds an identifier in the workspace's rss folder, named after the alternative with an igv
     * extension, then gets a new data set manager from the container, names it and saves it there.
     * If the workspace path can't be read, the path stays empty, so the identifier begins at
     * "/rss/". A failed save returns null and leaves the alternative unchanged; on success the
     * alternative is given the new set's path. A null alternative gives null.
     */
    protected GVDataSet createInputGVDataSet(RssAlt alternative) {
        if(alternative != null){
            ManagerProxyListContainer container = alternative.getProxyList().getContainer();
            RmiWorkspace ws = container.getChildWorkspace("");
            String wsPath="";
            try {
                wsPath = ws.getWorkspacePath();
            } catch (RemoteException e) {
                System.out.println("createInputGVDataSet:failed to get Workspace path "+e);
            }
            Identifier ident = getManagerIdentifier(wsPath, "rss", GVDataSet.class.getName(),
                alternative.getName(), "igv");
            GVDataSet inputGVDataSet = (GVDataSet) container.newManager("rss", GVDataSet.class.getName());
            inputGVDataSet.setName(alternative.getName());
            inputGVDataSet.setDescription(alternative.getDescription() + " (Global Variable Data Set)");
            if(!container.saveManagerAs("rss", inputGVDataSet, ident)){
                System.out.println(
                    "----------------------------------------------------------------------------------------");
                System.out.println(this.getClass().getName()
                    + ".createInputGVDataSet: ERROR  Unable to create a new Global Variable Data Set");
                System.out.println(
                    "----------------------------------------------------------------------------------------");
                return null;
            }
            alternative.setGVDataSetPath(inputGVDataSet.getIdentifier().getPath());
            return inputGVDataSet;
        }
        return null;
    }

    /**
     * return a suitable Identifier for the requested manager.
     *
     * @param workspacePath a String containing the workspace path
     * @param managerType a String containing the name of the manager for this Identifier
     * @param className a String containing class name to associate with this Identifier
     * @param userName a String containing a user's name for this Identifier
     * @param extension a String containing the extension for this Identifier
     * @return an Identifier containing a suitable path for the request manager
     */
    public Identifier getManagerIdentifier(String workspacePath, String managerType, String className, String userName,
        String extension) {
        // make a path for the manager
        String fileName = RMAIO.userNameToFileName(userName.trim());
        String separator = "/";

        //  make sure the extension starts with a dot
        String dot = ".";
        // Example: "igv" becomes ".igv", ".igv" is kept as is, and an empty extension leaves just
        // "."; with workspace "/ws" and type "rss" the path is "/ws/rss/" followed by the
        // converted file name and that suffix.
        if (extension.length() == 0) {
            // then only the dot is appended
        } else if (extension.charAt(0) != '.') {
            dot += extension;
        } else {
            dot = extension;
        }

        String path = workspacePath + separator + managerType + separator + fileName + dot;

        // make an identifier for this manager
        Identifier managerIdentifier = new Identifier(path);
        managerIdentifier.setName(userName);
        managerIdentifier.setClassName(className);

        return managerIdentifier;
    }
    
    /**
     * Sets the B, D and F parts to the variable's name, the variable's type and the alternative's
     * name, and returns the full pathname; other parts keep what the passed pathname held. A
     * passed pathname is changed in place, and null gets a fresh one.
     */
    protected String formDssPathname(RssAlt alt, GlobalVariable gv, DSSPathname dssPath) {
        if (dssPath == null) {
            dssPath = new DSSPathname();
        }
        dssPath.setBPart(gv.getName());
        dssPath.setDPart(gv.getType().toString());
        dssPath.setFPart(alt.getName());
        return dssPath.getPathname();
    }
}
