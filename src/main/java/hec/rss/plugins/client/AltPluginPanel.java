/*
 * Base panel that pairs an RSS alternative with a plugin alternative manager and a companion model
 * simulation alternative kept in the rss workspace with a .malt extension. Subclasses supply the
 * workspace name, class name, file extension, plugin and the slot holding the plugin alternative.
 * getAltName gives the shared name that both lookup and creation use. getOrCreatePluginAlternative
 * finds the pair through the workspace of the enclosing editor window and can fall back to
 * createPluginAlternative, which builds both in the application workspace and undoes saved pieces
 * on failure.
 */
package hec.rss.plugins.client;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientWorkspace;
import hec.clientapp.model.Manager;
import hec.clientapp.model.ManagerProxy;
import hec.clientapp.model.ManagerProxyListContainer;
import hec.clientapp.model.ManagerProxyListManager;
import hec.clientapp.model.ModelAlt;
import hec.clientapp.model.SimulationPeriod;
import hec.gui.AbstractEditorPanel;
import hec.io.Identifier;
import hec.lang.ModelReference;
import hec.lang.NamedType;
import hec.rss.client.AbstractAlternativeEditor;
import hec.rss.client.AlternativePanel;
import hec.rss.model.RssAlt;
import hec.rss.model.RssSystem;
import hec.rss.plugins.ProgramOrderPlugin;
import hec.rss.plugins.PriroVanPluginModelPanel;

import java.awt.LayoutManager;
import java.awt.Window;
import java.util.Vector;

import javax.swing.SwingUtilities;

import rma.util.RMAIO;

/**
 * Base abstract class for {@link AlternativePanel} implementations of alternative plugins.
 */
public abstract class AltPluginPanel extends AbstractEditorPanel implements AlternativePanel, PriroVanPluginModelPanel
{

    /**
     * Model simulation alternative paired with the plugin alternative; set by a successful lookup
     * or creation.
     */
    protected ModelAlt _modelAlt;
    protected RssAlt _rssAlt;
    private RssSystem _system;

    public AltPluginPanel(LayoutManager layout)
    {
        super(layout);
    }

    protected abstract String getAltFileExt();

    protected abstract String getAltClassname();

    protected abstract String getAltRmiWorkspaceName();

    protected abstract void setPluginAlt(Manager alt);

    protected abstract Manager getPluginAlt();

    protected abstract ProgramOrderPlugin getPlugin();

    /**
     * Opens the plugin alternative Manager and its model simulation alternative for the given alternative.
     * If they cannot be opened and createIfMissing is true, they are created.
     *
     * @param alt             the alternative whose plugin alternative is wanted
     * @param createIfMissing whether to create the plugin alternative if it is not found
     * @return true if the plugin alternative was opened or created, false otherwise
     */
    protected boolean getOrCreatePluginAlternative(RssAlt alt, boolean createIfMissing)
    {
        // The workspace comes from the window holding this panel, so lookup only happens inside an
        // AbstractAlternativeEditor; otherwise control goes straight to the create-or-fail step.
        Window parentWindow = SwingUtilities.windowForComponent(this);
        String altName = getAltName(alt);
        Manager altManager = null;
        if (parentWindow instanceof AbstractAlternativeEditor)
        {
            //find the workspace and try to open the Manager
            AbstractAlternativeEditor altEditor = (AbstractAlternativeEditor) parentWindow;
            ManagerProxyListContainer ws = altEditor.getWorkspace();
            if (ws instanceof ClientWorkspace)
            {
                ClientWorkspace cws = (ClientWorkspace) ws;
                Identifier identifier = cws.getManagerIdentifier(getAltRmiWorkspaceName(), getAltClassname(),
                        altName, getAltFileExt());
                altManager = cws.openManager(getAltRmiWorkspaceName(), identifier);
                // The slot is set even when openManager returns null; the null check below then
                // decides between success and the fallback.
                setPluginAlt(altManager);

            } else if (ws instanceof SimulationPeriod)
            {
                SimulationPeriod simWorkspace = (SimulationPeriod) ws;

                Vector<ManagerProxy> mProxies = simWorkspace.getManagerProxyList(getAltRmiWorkspaceName(), getAltClassname());
                ManagerProxy mp;
                for (int i = 0; i < mProxies.size(); i++)
                {
                    mp = mProxies.get(i);
                    // Exact match on the truncated name: the first proxy whose name equals it
                    // is taken.
                    if (mp.getName().equals(altName))
                    {
                        // Only a matching proxy sets the plugin alternative; when none matches
                        // altManager stays null and the fallback step runs.
                        altManager = mp.loadManager(null, null);
                        setPluginAlt(altManager);
                        break;
                    }
                }
            }
            // A found plugin alternative is enough to return true; _modelAlt is opened only for a
            // ClientWorkspace or ManagerProxyListManager workspace and is otherwise left as it
            // was.
            if (altManager != null)
            {
                //now try to get the RSS model simulation manager
                Identifier identifier;
                if (ws instanceof ClientWorkspace)
                {
                    ClientWorkspace cws = (ClientWorkspace) ws;
                    // The simulation alternative is looked up under the plugin alternative's own
                    // name, the same identifier createPluginAlternative saves it under.
                    identifier = cws.getManagerIdentifier("rss", ModelAlt.class.getName(), altManager.getName(), ".malt");
                    identifier.setDescription(altManager.getDescription() + " (Simulation)");
                    _modelAlt = (ModelAlt) cws.openManager("rss", identifier);

                } else if (ws instanceof ManagerProxyListManager)
                {
                    ManagerProxyListManager lm = (ManagerProxyListManager) ws;
                    identifier = lm.getManagerIdentifier("rss", ModelAlt.class.getName(), altManager.getName(), ".malt");
                    identifier.setDescription(altManager.getDescription() + " (Simulation)");
                    _modelAlt = (ModelAlt) lm.openManager("rss", identifier);
                }
                return true;
            }
        }
        // Reached when there is no editor window, the workspace is of another kind, or no plugin
        // alternative was found.
        if (createIfMissing)
        {
            return createPluginAlternative(alt);
        }
        return false;
    }

    /**
     * Prefixes the alternative name with the workspace name and keeps at most ten characters: "ab"
     * + "Alternative1" gives "abAlternative1" (14), cut to "abAlternat". Alternatives sharing
     * those first ten characters map to the same name.
     */
    protected String getAltName(RssAlt alt)
    {
        String altName = getAltRmiWorkspaceName() + alt.getName();
        if (altName.length() > 10)
        {
            altName = altName.substring(0, 10);
        }
        return altName;
    }

    /**
     * Creates and saves the plugin alternative, then a ModelAlt referring to it, deleting saved
     * pieces when a later step fails. It always uses ClientApp.Workspace(), not the editor
     * window's workspace.
     */
    @Override
    public boolean createPluginAlternative(RssAlt alt)
    {
        System.out.println("createPluginAlternative:creating " + getAltRmiWorkspaceName()+ " PluginAlt for "+alt);
        ClientWorkspace ws = ClientApp.Workspace();
        String altName = getAltName(alt);
        Identifier pluginAltIdentifier = ws.getManagerIdentifier(getAltRmiWorkspaceName(), getAltClassname(),
                altName, getAltFileExt());
        pluginAltIdentifier.setDescription("");
        Manager altMgr = ws.newManager(getAltRmiWorkspaceName(), getAltClassname());
        // The slot is set before the null check, so a failed creation leaves it holding null.
        setPluginAlt(altMgr);
        if (altMgr == null)
        {
            RMAIO.postError(this, "An Error Occurred when creating a new W2 Alternative!\nSave aborted");
            return false;
        }
        altMgr.setName(pluginAltIdentifier.getName());
        altMgr.setDescription(alt.getDescription());
        boolean altSaved = ws.saveManagerAs(getAltRmiWorkspaceName(), altMgr, pluginAltIdentifier);
        if (!altSaved)
        {
            RMAIO.postError(this, "An Error Occurred when saving the new " + getAltRmiWorkspaceName()+ " Alternative!\nSave aborted");
            // On a failed save the plugin identifier is deleted before returning false.
            ws.deleteManager(getAltRmiWorkspaceName(), pluginAltIdentifier);
            return false;
        }

        // The model reference points back to the plugin alternative through its index, class name
        // and workspace name.
        ModelReference altModelRef = new ModelReference(altMgr.getIndex(), getAltClassname(), getAltRmiWorkspaceName());
        // Same name as the plugin alternative, under rss with .malt, which is how the lookup later
        // finds it.
        Identifier altId = ws.getManagerIdentifier("rss", ModelAlt.class.getName(), altMgr.getName(), ".malt");
        altId.setDescription(altMgr.getDescription()+" (Simulation)");
        ModelAlt modelAlt = (ModelAlt) ClientApp.Workspace().
                newManager("rss", ModelAlt.class.getName());
        if (modelAlt == null)
        {
            RMAIO.postError(this, "An Error Occurred when creating a new " + getAltRmiWorkspaceName()
                    + " Model Simulation Alternative!\nSave aborted");
            // Only the plugin alternative has been saved at this point, so only it is deleted.
            ws.deleteManager(getAltRmiWorkspaceName(), pluginAltIdentifier);
            return false;
        }
        modelAlt.setModelRef(altModelRef);
        modelAlt.setAltId(altMgr.getName());
        modelAlt.setProgramIndex(getPlugin().getProgramOrderItem());
        boolean mAltSaved = ws.saveManagerAs("rss", modelAlt, altId);
        if (!mAltSaved)
        {
            RMAIO.postError(this, "An Error occurred when trying to save the "+getAltRmiWorkspaceName()+" Model Simulation Alternative");
            ws.deleteManager(getAltRmiWorkspaceName(), pluginAltIdentifier);
            // Both managers were saved under their identifiers, so both are deleted.
            ws.deleteManager("rss", altId);
            return false;
        }
        // Assigned only after both saves succeed, so any failure leaves the earlier value.
        this._modelAlt = modelAlt;
        return true;
    }

    @Override
    public void deleteAltManager(RssAlt alt)
    {
        // Lookup only, never create; deletion is skipped when no plugin alternative is held. Only
        // the plugin alternative is deleted, not its simulation alternative.
        getOrCreatePluginAlternative(alt, false);
        if (getPluginAlt() == null)
            return;
        Identifier id = getPluginAlt().getIdentifier();
        ClientWorkspace ws = ClientApp.Workspace();
        ws.deleteManager(getAltRmiWorkspaceName(), id);
    }

    @Override
    public boolean savePanel(NamedType namedType)
    {
        // RssAlt values go to the typed overload; any other type is reported as saved with no work
        // done.
        if (namedType instanceof RssAlt)
            return (savePanel((RssAlt) namedType));
        return true;
    }

    @Override
    public void setSystem(RssSystem system)
    {
        _system = system;
    }


}
