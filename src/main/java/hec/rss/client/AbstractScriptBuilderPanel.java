/*
 * Builds and syntax-checks scripts that run against an RssSystem network, and fills a JTree of
 * scriptable items that can be inserted into the script text. RssTreeBuilder reads an XML
 * description through SAX callbacks. For each "node" element, startElement creates a FolderNode
 * and fills it through the panel's add methods, depending on the node's type. endElement moves
 * back up using _current and _prunedParents. buildTree loads the global-variable icons and
 * refreshes the network's proxies before parsing, and IconTreeCellRenderer shows those icons.
 * setNetwork must be called before the tree is built, because the builder reads _network.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.clientapp.model.TSRecordProxy;
import hec.rss.RssRmiWorkspace;
import hec.rss.model.Element;
import hec.rss.model.JunctionElement;
import hec.rss.model.RssNode;
import hec.rss.model.RssSystem;
import hec.rss.model.StateVariable;
import hec.rss.model.globalvariable.ExternalGlobalVariable;
import hec.rss.model.globalvariable.GlobalVariable;
import hec.script.ScriptEngine;
import hec.script.gui.ITreeBuilder;
import hec.script.gui.ScriptTreeNode;

import java.awt.Component;
import java.awt.Cursor;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

import mil.army.usace.hec.script.gui.FolderNode;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import rma.swing.RmaImage;
import rma.util.RMASort;

/**
 * Provides an interface for building and compiling a script.
 */
public class AbstractScriptBuilderPanel extends mil.army.usace.hec.script.gui.AbstractScriptBuilderPanel {
    public static final String GET_TIME_SERIES_METHOD = "getTimeSeries";
    public static final String GET_STATE_VARIABLE_METHOD = "getStateVariable";
    public static final String GET_GLOBAL_VARIABLE_METHOD = "getGlobalVariable";

    protected static final String FIND_JUNCTION_METHOD = "findJunction";
    protected static final String GET_LOCAL_FLOW_TIME_SERIES_METHOD = "getLocalFlowTimeSeries";
    /**
     * The *_OPT values are matched case-insensitively against the "type" attribute of XML node
     * elements in startElement; WQ_OPT_ATTR is instead an attribute name whose presence marks a
     * water-quality node.
     */
    public static final String TIME_SERIES_OPT = "TimeSeries";
    public static final String MODEL_VARIABLE_OPT = "ModelVariable";
    public static final String GLOBAL_VARIABLE_OPT = "GlobalVariable";
    public static final String STATE_VARIABLE_OPT = "StateVariable";
    public static final String EXTERNAL_OPT = "ExternalTS";
    public static final String FUNCTION_OPT = "Function";
    public static final String RULE_OPT = "Rule";
    public static final String TABLE_LOOKUP_OPT = "Table Lookup";
    public static final String WQ_OPT_ATTR = "isWQNode";

    public static final String GET_SCRIPTABLE_METHOD_NAMES_METHOD = "getScriptableMethodNames";


    /**
     * Network that the tree builder passes to the add methods; addElements also queries this field
     * directly alongside its network argument, so the two are expected to be the same object.
     */
    protected RssSystem _network;

    /** Indicates gv is input gv */
    public ImageIcon _inputGvIcon;

    /** Indicates gv is output gv */
    public ImageIcon _outputGvIcon;


    /**
     * The inherited compile button is relabelled because compileScript reports only whether the
     * syntax check succeeded.
     */
    public AbstractScriptBuilderPanel() {
        super();
        _compileScriptBtn.setText("Syntax Check");
    }

    public String getScriptText() {
        return _scriptText.getText();
    }

    /**
     * A null network adds nothing. Entries that are not StateVariable are skipped. Nodes are added
     * without model notification because this runs while the tree is being built.
     */
    public void addStateVariables(RssSystem network, DefaultMutableTreeNode methodsNode) {
        if(network == null) {
            return;            
        }

        List stateVars = network.getStateVariableList();

        for (Object stateVar : stateVars) {
            if (stateVar instanceof StateVariable) {
                StateVariable sv = (StateVariable)stateVar;
                addStateVariableNode(sv, methodsNode, false);
            }
        }
    }

    /**
     * The label is the variable name and the inserted script is getStateVariable("name"); for a
     * variable "Pool" that gives getStateVariable("Pool"). With updateModel false the caller must
     * notify the model or still be building it.
     */
    void addStateVariableNode(StateVariable sv, DefaultMutableTreeNode node, boolean updateModel)
    {
        String svName = sv.getName();
        ScriptTreeNode stNode = new ScriptTreeNode(
            svName, 
            "getStateVariable(\"" + svName + "\")", 
            "Gets the State Variable " + svName, 
            "", "network");
        node.add(stNode);

        if (updateModel)
        {
            // node.add appends, so the index is normally the last child; the check guards against
            // -1, which getIndex returns when the node is not a child.
            int index = node.getIndex(stNode);
            if (index >= 0)
            {
                int[] indexes = {index};
                ((DefaultTreeModel)getTree().getModel()).nodesWereInserted(node, indexes);
            }
        }

    }

    /** 
     * Adds the list of global variables to the tree
     * @param gvFolder folder node requesting population
     */
    public void addGlobalVariables(RssSystem network, FolderNode gvFolder, Class<?> objClass) {
        // Only entries that are instances of objClass are listed; passing
        // ExternalGlobalVariable.class, for example, lists just those. Each entry is cast to
        // GlobalVariable first, so a list entry of another type throws ClassCastException.
        List gVars = network.getGlobalVariableList();

        for (int j=0; j<gVars.size(); j++){
            GlobalVariable gVar = (GlobalVariable)gVars.get(j);
            if (objClass.isInstance(gVar) ) {
                addGlobalVariableNode(gVar, gvFolder, false);
            }
        }
    }

    /**
     * Same insertion and notification rules as addStateVariableNode, but uses an IconScriptNode so
     * the renderer can show whether the variable is an input or an output.
     */
    void addGlobalVariableNode(GlobalVariable gVar, DefaultMutableTreeNode node, boolean updateModel) {
        String varName = gVar.getName();
        boolean isInput = gVar.isInput();

        IconScriptNode scrVarNode = new IconScriptNode(
            varName, 
            "getGlobalVariable(\"" + varName + "\")", 
            getGlobalVariableToolTip(gVar), 
            "", "network");
    
        // The icons are null until RssTreeBuilder.buildTree loads them; a null icon makes the
        // renderer keep its default icon.
        ImageIcon icon = isInput ? _inputGvIcon : _outputGvIcon;
        scrVarNode.setIcon(icon);
        node.add(scrVarNode);

        if (updateModel)
        {
            int index = node.getIndex(scrVarNode);
            if (index >= 0)
            {
                int[] indexes = {index};
                ((DefaultTreeModel)getTree().getModel()).nodesWereInserted(node, indexes);
            }
        }
    }


    /**
     * @return a ToolTip for the given global variable
     */
    private String getGlobalVariableToolTip(GlobalVariable gv) {
         return "Gets the " + gv.getDescriptiveText();
    }


    /**
     * Adds the locations to the given tree.
     */
    public void addElements(RssSystem network, DefaultMutableTreeNode methodsNode, Class cls, String objectName, 
                                int dataType, String... likeOptions) {
        if(network == null) {
            return;            
        }

        // Elements of the given class are sorted before listing. With no such elements, nothing is
        // added and the network's compute mode and proxy list are left untouched.
        Vector elemVector = network.getElementVectorByClass(cls);
        RMASort.quickSort(elemVector);

        if(!elemVector.isEmpty()) {
            int i;
            Map folderMap = new HashMap();
            // 1 for unregulated flow, 4 for cumulative local flow, else 0
            int flowType = 0;
            // Holds "name param" labels already added to the current element folder, so a record
            // found both on the element and on a downstream node is listed once; it is cleared for
            // every element.
            Set paramNames = new HashSet();

            String option = null;

            // Each option switches the network's compute mode, refreshes its proxy list and then
            // walks every element. startElement passes "reg", "unreg", "cumloc" (three subfolders
            // per element) or a single "" (records go straight into the element folder). flowType
            // is never reset inside this loop, so an option handled after "unreg" or "cumloc"
            // keeps that flow type; the callers here pass "reg" first.
            for(i=0; i<likeOptions.length; i++)
            {
                option = likeOptions[i];
                if ("unreg".equalsIgnoreCase(option)) {
                    network.prepUnregulatedFlowCompute();
                    flowType = 1;

                } else if ("cumloc".equalsIgnoreCase(option)) {
                    network.prepCumLocFlowCompute();
                    flowType = 4;

                } else if ("reg".equalsIgnoreCase(option)  ||  option.isEmpty()) {
                    network.prepRegulatedFlowCompute();
                }
                network.updateTSProxyList();
                _network.getActiveTSProxies(null, 0, flowType);

                for(int elemIndex=0; elemIndex<elemVector.size(); elemIndex++) {
                    Element elem = (Element)elemVector.get(elemIndex);

                    String elemNamePrefix = elem.getName() + "-";

                    // The map keeps one folder per element across all option passes, so every
                    // option's subfolder ends up under the same element folder.
                    FolderNode elemNode = (FolderNode)folderMap.get(elem);
                    if(elemNode == null) {
                        elemNode = new FolderNode(elem, null);
                        folderMap.put(elem, elemNode);
                    }

                    DefaultMutableTreeNode locNode = elemNode;
                    // A non-empty option gets its own subfolder named after the option; an empty
                    // option puts records directly into the element folder.
                    if (!option.isEmpty()) {
                        locNode = new FolderNode(option);
                        elemNode.add(locNode);
                        paramNames.clear();
                    } else {
                        paramNames.clear();
                    }

                    // Starts from the element's own active proxies of the requested data type;
                    // network and downstream proxies are appended to this same vector below.
                    Vector tsProxies = elem.getActiveTSProxies(null, dataType);

                    // add the network's proxies that match the element's observed data
                    if (dataType == 1  &&  flowType == 0) {
                        Vector uFlowTsProxies = new Vector();
                        if (elem.getObsDataVector() != null  &&  elem.getObsDataVector().size() > 0) {
                            Vector<String> obsVec = new Vector();
                            obsVec = elem.getObsDataVector();
                            Vector passedInFlowtypeTsProxies = _network.getActiveTSProxies(null, 0, flowType);
                            uFlowTsProxies = (Vector)passedInFlowtypeTsProxies.clone();
                            if (obsVec == null  ||  uFlowTsProxies == null) {
                                continue;
                            }
                            // Keeps only network proxies whose "name:variableId" key appears in
                            // the element's observed-data list. The loop walks backwards so that
                            // removing entry m does not shift entries not yet visited.
                            for (int m=uFlowTsProxies.size() - 1; m >= 0; m--) {
                                TSRecordProxy tsInfo = (TSRecordProxy)uFlowTsProxies.elementAt(m);
                                if (tsInfo != null) {
                                    String fullTsKey = tsInfo.getName() + ":" + tsInfo.getVariableId();
                                    if (!obsVec.contains(fullTsKey)) {
                                        uFlowTsProxies.remove(m);
                                        continue;
                                    }
                                }
                            }
                        }
                        tsProxies.addAll(uFlowTsProxies);
                    }

                    // Each downstream node appends its active proxies of the same data type into
                    // tsProxies.
                    List downstreams = elem.getDownstreamNodes(null);
                    for(int j = 0; j < downstreams.size(); j++) {
                        RssNode downNode = (RssNode)downstreams.get(j);
                        downNode.getActiveTSProxies(tsProxies, dataType);
                    }
                    for(int proxyIndex = 0; proxyIndex < tsProxies.size(); proxyIndex++) {
                        TSRecordProxy recProxy = (TSRecordProxy)tsProxies.get(proxyIndex);
                        Object parent = recProxy.getParent();

                        // for unregulated and cumulative local flows only Flow parameters are listed
                        if ( (flowType != 0) && !recProxy.getParamName().equalsIgnoreCase("Flow"))
                            continue;

                        // The record's key is turned into a display name, and an "Element-" prefix
                        // is removed. For element "Dam1", "Dam1-Outlet" becomes "Outlet" with
                        // otherName "Outlet", while "Dam1" stays "Dam1" with otherName "".
                        String name = network.getNameForKeyString(recProxy.getName());
                        if(name.startsWith(elemNamePrefix)) {
                            name = name.substring(elemNamePrefix.length());
                        }

                        String otherName = "";
                        if(!name.equals(elem.getName())) {
                            otherName = name;
                        }

                        // Records that repeat a name and parameter already listed in this folder
                        // are skipped.
                        String fullParamName = name + " " + recProxy.getParamName();
                        if (paramNames.contains(fullParamName))
                            continue;
                        paramNames.add(fullParamName);

                        ScriptTreeNode tsNode;
                        // Input records get a trailing 1 argument and ignore the option, e.g.
                        // getTimeSeries("Reservoir","Dam1", "", "Flow",1). Output records get the
                        // option as a fifth argument when it is non-empty, e.g.
                        // getTimeSeries("Reservoir","Dam1", "", "Flow", "unreg"), and four
                        // arguments otherwise.
                        if(recProxy.isInput()) {
                            tsNode = 
                                new ScriptTreeNode(  name + " " + recProxy.getParamName(),
                                            GET_TIME_SERIES_METHOD + "(\"" + objectName + "\",\"" + 
                                            elem.getName() + "\", \"" + otherName + "\", \"" + 
                                            recProxy.getParamName() + "\",1)",
                                            "Gets the Time Series record for this location", 
                                            "", "network");
                        }
                        else {
                            if(option == null  ||  option.isEmpty()) {
                                tsNode = 
                                    new ScriptTreeNode(name + " " + recProxy.getParamName(),
                                                GET_TIME_SERIES_METHOD + "(\"" + objectName +
                                                "\",\"" + elem.getName() + "\", \"" + otherName + "\", \"" + 
                                                recProxy.getParamName() + "\")",
                                                "Gets the Time Series record for this location", 
                                                "", "network");
                            } else {
                                tsNode = 
                                    new ScriptTreeNode(name + " " + recProxy.getParamName(),
                                                GET_TIME_SERIES_METHOD + "(\"" + objectName + 
                                                "\",\"" + elem.getName() + "\", \"" + otherName + 
                                                "\", \"" + recProxy.getParamName() + "\", \"" + 
                                                option + "\")",
                                                "Gets the Time Series record for this location", 
                                                "", "network");
                            }
                        }
                        locNode.add(tsNode);
                    }

                    //Add methods specific to JunctionElement
                    if(elem instanceof JunctionElement && flowType == 0) {
                        JunctionElement jel = (JunctionElement)elem;
                        List flows = jel.getLocalFlowVector();
                        for(int flowIndex=0; flowIndex<flows.size(); flowIndex++) {
                            String[] flowType_name = (String[])flows.get(flowIndex);
                            ScriptTreeNode flowNode = 
                                new ScriptTreeNode(flowType_name[0],
                                                FIND_JUNCTION_METHOD + "(\"" + jel.getName() + 
                                                "\")." + GET_LOCAL_FLOW_TIME_SERIES_METHOD + 
                                                "(\"" + flowType_name[0] + "\")",
                                                "Gets the Local Flow Time Series record for the local flow",
                                                "", "network");
                            locNode.add(flowNode);

                        }
                    }

                    // This runs once per option pass for the same elemNode.
                    // DefaultMutableTreeNode.add moves an existing child to the end instead of
                    // duplicating it, so each element folder appears once under methodsNode. Empty
                    // folders are never attached.
                    if(elemNode.getChildCount() > 0) {
                        methodsNode.add(elemNode);
                    }

                }

            }
            // the network the editors share is put back in its regulated state
            network.prepRegulatedFlowCompute();
            network.updateTSProxyList();

        }

    }


    public void setNetwork(RssSystem network) {
        _network = network;
    }


    /**
     * Creates the builder for the tree of available methods and locations of the network.
     */
    @Override
    public ITreeBuilder createTreeBuilder(String tagName) {
        // A new builder is created for each tag name; it installs the icon renderer and reads the
        // water-quality option when constructed.
        return new RssTreeBuilder(this, tagName);

    }

    @Override
    public void cut() {
        super.cut();
    }

    @Override
    public void copy() {
        super.copy();
    }

    @Override
    public void paste() {
        super.paste();
    }


    /**
     *  Find node with the given name
     */
    public DefaultMutableTreeNode findNode(String name) {
        // A null name returns null without searching; otherwise the search starts below the tree
        // model's root.
        if(name != null) {
            JTree tree = getTree();
            DefaultMutableTreeNode root = (DefaultMutableTreeNode)tree.getModel().getRoot();
            return findNode(root, name);
        }
        return null;
    }


    /**
     * Only notifies the model so that views repaint the node after its label or icon has changed.
     */
    public void nodeChanged(DefaultMutableTreeNode node) {
        JTree tree = getTree();
        DefaultTreeModel treeModel = ((DefaultTreeModel)tree.getModel());
        treeModel.nodeChanged(node);
    }


    /**
     * Only notifies the model; it does not detach toRemove. It does nothing when toRemove is not a
     * child of parent (index -1).
     */
    public void nodeRemoved(DefaultMutableTreeNode parent, DefaultMutableTreeNode toRemove)
    {
        JTree tree = getTree();
        int index = parent.getIndex(toRemove);
        if ( index >= 0)
        {
            DefaultTreeModel treeModel = ((DefaultTreeModel)tree.getModel());

            int[] indexes = {index};
            Object[] removedNodes = {toRemove};

            treeModel.nodesWereRemoved(parent, indexes, removedNodes);
        }
    }

    /**
     * Depth-first, pre-order search that returns the first child whose user object equals the
     * name. Nodes whose user object is not that String, such as element folders built from an
     * Element, never match.
     */
    protected DefaultMutableTreeNode findNode(DefaultMutableTreeNode node, String name) {
        Enumeration children = node.children();
        while (children.hasMoreElements()) {
            DefaultMutableTreeNode subNode = (DefaultMutableTreeNode)children.nextElement();
            if (name.equals(subNode.getUserObject())) {
                return subNode;
            }
            if (subNode.getChildCount() > 0) {
                subNode = findNode(subNode, name);
                if(subNode != null) {
                    return subNode;
                }
            }
        }

        return null;
    }

    /**
     * Compile
     */
    protected void compileScript() {

        // The wait cursor is restored in the finally block even if compiling throws.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            ScriptEngine se = ScriptEngine.engine();

            // A null message vector is treated as success and is the only case that shows the
            // confirmation dialog.
            Vector msgs = se.compile(_scriptText.getText(), _scriptText);

            if(msgs == null) {
                JOptionPane.showMessageDialog(this, "Syntax Check Successful", "", 
                                              JOptionPane.INFORMATION_MESSAGE);

            }

        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    @Override
    public void gotoLineAction() {
        super.gotoLineAction();
    }

    /**
     * ScriptTreeNode with an icon
     */
    public class IconScriptNode extends ScriptTreeNode 
    {
        /**
         * Inner class of the panel; its icon stays null until setIcon is called.
         */
        public IconScriptNode(Object label, String script, String tip, String parameters, String object)
        {
            super(label, script, tip, parameters, object);
        }

        /**
         * set the icon for this node
         */
        public void setIcon(Icon icon)
        {
            _icon = icon;
        }

        /**
         * The icon assigned to this node
         * @return icon, may be null
         */
        public Icon getIcon()
        {
            return _icon;
        }

        private Icon _icon;
    }

    /**
     * DefaultTreeCellRenderer that assigns icons to IconScriptNodes
     */
    public static class IconTreeCellRenderer extends DefaultTreeCellRenderer 
    {
        IconTreeCellRenderer() {
            super();
        }

        /**
         * Lets the default renderer set up the label, then replaces the icon only for
         * IconScriptNodes that have a non-null icon; all other nodes keep the default leaf or
         * folder icon.
         */
        @Override
        public Component getTreeCellRendererComponent(
                            JTree tree,
                            Object value,
                            boolean sel, 
                            boolean expanded,
                            boolean leaf,
                            int row,
                            boolean hasFocus) 
        {
            Component c = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            if ( value instanceof IconScriptNode && c instanceof JLabel)
            {
                IconScriptNode node = (IconScriptNode) value;
                Icon icon = node.getIcon();
                if ( icon != null)
                {
                    JLabel label = (JLabel) c;
                    label.setIcon(icon);
                }
            }

            return c;
        }
    }

    /**
     * ITreeBuilder for constructing trees of available RssSystem objects
     */
    public static class RssTreeBuilder extends AbstractScriptBuilderPanel.TreeBuilder
    {
        /**
         * Constructor
         */
        public RssTreeBuilder(AbstractScriptBuilderPanel panel, String tagName) {
            // Installs the icon renderer on the panel's tree and reads the water-quality option
            // once from the "rss" child workspace. A RemoteException is rethrown unchecked, so
            // construction fails.
            super(panel, tagName);
            _panel = panel;
            _panel._tree.setCellRenderer(new IconTreeCellRenderer());

            RssRmiWorkspace ws = (RssRmiWorkspace)ClientApp.Workspace().getChildWorkspace("rss");
            try {
                _waterQualityEnabled = ws.getRssAdvancedOptions().hasWaterQuality();
            } catch (RemoteException ex) {
                throw new RuntimeException(ex);
            }
        }

        /**
         * Decides for the builder's lifetime whether nodes carrying the isWQNode attribute are
         * kept.
         */
        private final boolean _waterQualityEnabled;

        @Override
        public boolean buildTree()
        {
            // The icons are loaded before super.buildTree parses the XML, so global variable nodes
            // created during parsing receive them. The network's proxy list is also refreshed
            // first when a network is set.
            AbstractScriptBuilderPanel asbp = _panel;
            asbp._inputGvIcon = RmaImage.getImageIcon("Images/Input.gif");
            asbp._outputGvIcon = RmaImage.getImageIcon("Images/Output.gif");
                        
            // update the network's time series proxy list
            if (asbp._network != null)
                asbp._network.updateTSProxyList();

            return super.buildTree();
        }

        /**
         * Creates a folder node for each "node" element and fills it according to its type.
         */
        @Override
        public void startElement(String uri, String localName, String qName, Attributes attribs) throws SAXException {
            try {
                String nodeType = null;
                String cls = null;
                String name = null;
                String objType = null;
                // Parsers that are not namespace-aware report an empty local name, so the
                // qualified name is used instead; attribute names get the same fallback below.
                if(localName.length() == 0) {
                    localName = qName;
                }

                if ("node".equalsIgnoreCase(localName)){
                    FolderNode node = new FolderNode();

                    // Attributes are read in document order. An isWQNode attribute with water
                    // quality off makes the node current without adding it, then returns, and any
                    // attributes after it are never read.
                    for (int i = 0; i < attribs.getLength(); i++) { 
                        String attrName = attribs.getLocalName(i);
                        if(attrName.length() == 0) {
                            attrName = attribs.getQName(i);
                        }
                        if ("name".equalsIgnoreCase(attrName)) {
                            name = attribs.getValue(i);
                            node.setUserObject(name);
                        } else if ("type".equalsIgnoreCase(attrName)){
                            nodeType = attribs.getValue(i);
                        } else if ("Class".equalsIgnoreCase(attrName)) {
                            cls = attribs.getValue(i);
                            node.setClassname(cls);
                        } else if ("tooltip".equalsIgnoreCase(attrName)) {
                            node.setToolTipText(attribs.getValue(i));
                        } else if (AbstractScriptBuilderPanel.WQ_OPT_ATTR.equalsIgnoreCase(attrName)) {
                            if(!_waterQualityEnabled) { //node not included in tree
                                // The pruned node is remembered with its would-be parent so that
                                // endElement can return there. Because the node is made current,
                                // its child elements attach to this detached node and stay out of
                                // the visible tree.
                                _prunedParents.put(node, _current);
                                _current = node;
                                return;
                            }
                        }
                        else if ("objName".equalsIgnoreCase(attrName)) {
                            objType = attribs.getValue(i);
                        }
                    }
                    AbstractScriptBuilderPanel panel = _panel;

                    // The type attribute chooses the filling. Model variables list data type 0
                    // under "reg", "unreg" and "cumloc" subfolders, while external time series
                    // list data type 1 with no subfolder. Rule, table lookup and unknown types
                    // leave the folder empty.
                    if (AbstractScriptBuilderPanel.MODEL_VARIABLE_OPT.equalsIgnoreCase(nodeType)) {
                        if(cls != null) {
                            try {
                                panel.addElements(panel._network, node, Class.forName(cls), name, 
                                                  0,
                                                  "reg", "unreg", "cumloc");
                            } catch (ClassNotFoundException ex) {
                                System.out.println("failed to find class " + cls + " Error:" + ex);
                            }
                        }

                    } else if (AbstractScriptBuilderPanel.STATE_VARIABLE_OPT.equalsIgnoreCase(nodeType)) {
                        panel.addStateVariables(panel._network, node);

                    } else if (AbstractScriptBuilderPanel.GLOBAL_VARIABLE_OPT.equalsIgnoreCase(nodeType)) {
                        if(cls != null) {
                            // A ClassNotFoundException here is not caught locally; the outer
                            // handler prints it, and the node is then neither added nor made
                            // current.
                            panel.addGlobalVariables(panel._network, node, Class.forName(cls));
                        }

                    } else if (AbstractScriptBuilderPanel.EXTERNAL_OPT.equalsIgnoreCase(nodeType)) {
                        if(cls != null) {
                            try {
                                panel.addElements(panel._network, node, Class.forName(cls), 
                                                  name, 1, "");
                            } catch (ClassNotFoundException ex) {
                                System.out.println("failed to find class " + cls + " Error:" + ex);
                            }
                        }

                    } else if (AbstractScriptBuilderPanel.FUNCTION_OPT.equalsIgnoreCase(nodeType)){
                        if(cls != null) {
                            try {
                                panel.addPublicMethods(node, Class.forName(cls), objType);
                            } catch (ClassNotFoundException ex) {
                                System.out.println("failed to find class " + cls + " Error:" + ex);
                            }
                        }

                    } else if (AbstractScriptBuilderPanel.RULE_OPT.equalsIgnoreCase(nodeType)){
                        // rules add no children

                    } else if (AbstractScriptBuilderPanel.TABLE_LOOKUP_OPT.equalsIgnoreCase(nodeType)){
                        // table lookups add no children

                    }
                    
                    //prune leaves
                    boolean addNode = true;
                    
                    // Boolean.getBoolean is true only when the system property is set to "true";
                    // it is read again for every such folder.
                    if(ExternalGlobalVariable.class.getName().equals(node.getClassname()))
                    {
                        // external global variable folders are kept only when they have children
                        // or plugin global variables are enabled
                        boolean includePluginGlobals = Boolean.getBoolean("PriroVan.HasPluginGlobalVariables");
                        
                        addNode = (node.getChildCount() > 0 || includePluginGlobals);
                    }
                    
                    // A pruned node is still made current and remembered so that endElement
                    // returns to its real parent, since the detached node's getParent would be
                    // null.
                    if (addNode)
                    {
                        _current.add(node);
                    }
                    else
                    {
                        _prunedParents.put(node, _current);
                    }

                    _current = node;
                }
            } catch (Exception e) {
                System.out.println("startElement: Exception " + e);
                e.printStackTrace(System.out);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            // Moves up one level for each closing tag it sees. The recorded parent is used for a
            // pruned node and its map entry is removed; otherwise the tree parent is used. A null
            // current resets to the root.
            if(_current != null) {
                DefaultMutableTreeNode prunedParent = _prunedParents.remove(_current);
                _current = prunedParent != null ? prunedParent : (DefaultMutableTreeNode)_current.getParent();

            } else {
                _current = _root;
            }
        }
        
        private AbstractScriptBuilderPanel _panel;

        /**
         * Keys are compared by reference, so each pruned node maps to its own parent. Entries are
         * removed in endElement, so the map holds only pruned nodes whose elements are still open.
         */
        private final Map<DefaultMutableTreeNode, DefaultMutableTreeNode> _prunedParents =
            new IdentityHashMap<DefaultMutableTreeNode, DefaultMutableTreeNode>();

    }
}
