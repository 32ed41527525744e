/*
 * Provides a modal dialog for choosing which model variables a PlotDialog shows and how they are
 * laid out. The left tree groups the available variables by object type. The right tree holds the
 * layout as plot regions (SelectPlotVariablesJDialog$ViewportNode), each with Y axes
 * (SelectPlotVariablesJDialog$AxisNode), object-type groups and variables. The Add, Remove, spin
 * and Edit menu controls call methods of this dialog by name through a ReflectMultiListener. They
 * edit the right tree and share the one-element intarray when they send tree model events. Callers
 * fill the trees with setAvailablePlotObjects and setSelectedViewports before showing the dialog.
 * OK then calls saveForm, which rebuilds the owning PlotDialog's G2dPanel from the right tree in
 * buildPlot.
 */
package hec.rss.client;

import hec.data.Parameter;
import hec.geometry.Axis;
import hec.geometry.AxisFactory;
import hec.geometry.Scale;
import hec.gfx2d.AxisTics;
import hec.gfx2d.DataTypeFactory;
import hec.gfx2d.G2dComponent;
import hec.gfx2d.G2dObject;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.G2dPanelProp;
import hec.gfx2d.G2dTitle;
import hec.gfx2d.LegendPanel;
import hec.gfx2d.TimeWindowPlotData;
import hec.gfx2d.Viewport;
import hec.gfx2d.ViewportToolbar;
import hec.model.ModelVariable;
import hec.rss.model.DiversionElement;
import hec.rss.model.JunctionElement;
import hec.rss.model.ReservoirElement;
import hec.watershed.res.model.PlottableObject;

import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import mil.army.usace.hec.rmi.gfx2d.SimpleDSSData;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaImage;
import rma.swing.RmaInsets;
import rma.swing.RmaJDialog;
import rma.swing.event.ReflectMultiListener;
import rma.swing.tree.PopupNodeListener;

/**
 * Holds two trees whose node classes are cast freely throughout. The casts assume the right tree
 * always nests as root, then viewport nodes, then axis nodes, then object-type nodes, then
 * variable nodes, so any new node kind breaks those casts.
 */
public class SelectPlotVariablesJDialog extends RmaJDialog
{
    JPopupMenu _axisPopup;
    PlotDialog _plotDialog;
    /**
     * Binds each control to a method of this dialog named by a string (for example
     * "addModelVariable"), so renaming one of those methods also requires changing the string
     * passed here.
     */
    ReflectMultiListener _listener = new ReflectMultiListener();
    /**
     * OK sets this to false and Cancel sets it to true; closeDialog leaves it unchanged, so
     * callers read isCanceled only after the modal dialog returns.
     */
    boolean _canceled=false;
    JMenuItem _addViewportMenuItem;
    JMenuItem _removeViewportMenuItem;
    JMenuItem _addAxisMenuItem;
    JMenuItem _removeAxisMenuItem;
    JMenuItem _weightsMenuItem;
    JPanel _spinPanel;
    JTree _availableTree;
    JTree _selectedTree;
    JButton _addButton;
    JButton _removeButton;
    JButton _spinUpButton;
    JButton _spinDownButton;
    JPopupMenu _viewportPopup;
    ButtonCmdPanel _cmdPanel;

    /**
     * Children are plain DefaultMutableTreeNode groups whose user object is an object-type string,
     * and each group holds only SelectPlotVariablesJDialog$VariableNode children added by
     * addModelVariables.
     */
    DefaultMutableTreeNode _availRoot;
    /**
     * Children are viewport nodes in plot order; buildPlot gives the child at index i grid row i.
     */
    DefaultMutableTreeNode _selectedRoot;
    /**
     * Scratch array for the child-index arguments of nodesWereInserted and nodesWereRemoved; each
     * call overwrites element 0 just before use, so the value never needs to survive between
     * calls.
     */
    int[] intarray = new int[1];

    /**
     * Modal dialog. _plotDialog is set only when the parent is a PlotDialog; otherwise it stays
     * null, saveForm then returns false and getG2dObjects returns no plot objects.
     */
    public SelectPlotVariablesJDialog(Frame parent)
    {
        super(parent, true);
        if(parent instanceof PlotDialog)
            _plotDialog = (PlotDialog)parent;

        buildControls();
    }

    /**
     * Lays out four columns: available tree (0), Add/Remove (1), selected tree (2) and move
     * up/down (3), with the OK/Cancel/Apply panel across row 3. It seeds the selected tree with
     * one empty plot region and wires the selection listeners that keep the controls' enabled
     * state in step with the selection.
     */
    private void buildControls()
    {
        getContentPane().setLayout(new GridBagLayout());
        setTitle("Select Plot Variables");

        // The menu items must exist before the selected-tree listener registered below runs,
        // because that listener enables and disables them on every selection change.
        buildMenus();

        GridBagConstraints gbc;
        JLabel label = new JLabel("Available Variables",JLabel.CENTER);
        gbc = new GridBagConstraints();
        gbc.gridx=0;
        gbc.gridy=0;
        gbc.anchor=GridBagConstraints.NORTHWEST;
        gbc.fill=GridBagConstraints.HORIZONTAL;
        gbc.insets=RmaInsets.insets(5,5,0,5);
        getContentPane().add(label, gbc);

        _availRoot = new DefaultMutableTreeNode();
        _selectedRoot = new DefaultMutableTreeNode();

        _availableTree=new JTree(_availRoot)
        {
            public JToolTip createToolTip()
            {
                JToolTip tip = super.createToolTip();
                tip.setFont(new Font("Dialog",Font.PLAIN,14));
                return tip;
            }
            public String getToolTipText(MouseEvent evt)
            {
                // A null path means the pointer is not over a row, so no tooltip is shown.
                TreePath path=_availableTree.getPathForLocation(evt.getX(),evt.getY());
                if (path==null) return null;
                Object lastPathComp=path.getLastPathComponent();
                if(lastPathComp instanceof SelectPlotVariablesJDialog$VariableNode)
                {
                    return "<HTML><P ALIGN=\"LEFT\">" + ((SelectPlotVariablesJDialog$VariableNode)lastPathComp).getTipText() + "</P></HTML>";
                }
                else if(lastPathComp instanceof DefaultMutableTreeNode)
                {
                    // Object-type group nodes show their type string as the tip.
                    return "<HTML><P ALIGN=\"LEFT\">"+((DefaultMutableTreeNode)lastPathComp).toString()+"</P></HTML>";
                }
                else
                {
                    return super.getToolTipText(evt);
                }
            }
        };

        _availableTree.setCellRenderer(new SelectPlotVariablesJDialog$PlotTreeCellRenderer(SelectPlotVariablesJDialog.this));

        // With the empty root hidden, the object-type groups appear as the top level of the tree.
        _availableTree.setRootVisible(false);
        gbc = new GridBagConstraints();
        gbc.gridx=0;
        gbc.gridy=1;
        gbc.weightx=2;
        gbc.weighty=1;
        gbc.gridheight=2;
        gbc.anchor=GridBagConstraints.NORTHWEST;
        gbc.fill=GridBagConstraints.BOTH;
        gbc.insets=RmaInsets.insets(5,5,0,5);
        getContentPane().add(new JScrollPane(_availableTree), gbc);

        JPanel buttonpanel=new JPanel(new GridBagLayout());
        gbc = new GridBagConstraints();
        gbc.gridx=1;
        gbc.gridy=1;
        gbc.anchor=GridBagConstraints.CENTER;
        gbc.fill=GridBagConstraints.NONE;
        // The top inset of 65 pixels moves the Add/Remove column down from the top of the tree
        // area; the spin column below uses the same value.
        gbc.insets=RmaInsets.insets(65,5,0,5);
        getContentPane().add(buttonpanel, gbc);

        _addButton=new JButton("Add");
        _addButton.addActionListener(_listener.add(this,_addButton, "addModelVariable"));
        // Placing the text left of the icon puts the forward arrow on the right side of the Add
        // label.
        _addButton.setHorizontalTextPosition(SwingConstants.LEFT);
        _addButton.setIcon(RmaImage.getImageIcon("Images/forwardbutton.gif"));
        _addButton.setMnemonic('A');
        gbc = new GridBagConstraints();
        gbc.gridx=0;
        gbc.gridy=0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.insets(0,0,0,0);
        buttonpanel.add(_addButton, gbc);

        _removeButton=new JButton("Remove");
        // Wired to removeModelVariable, which acts on the selection in the selected tree rather
        // than the available tree.
        _removeButton.addActionListener(_listener.add(this,_removeButton, "removeModelVariable"));
        _removeButton.setIcon(RmaImage.getImageIcon("Images/backbutton.gif"));
        _removeButton.setMnemonic('R');
        gbc = new GridBagConstraints();
        gbc.gridx=0;
        gbc.gridy=1;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.insets(5,0,0,0);
        buttonpanel.add(_removeButton, gbc);

        label = new JLabel("Selected",JLabel.CENTER);
        gbc = new GridBagConstraints();
        gbc.gridx=2;
        gbc.gridy=0;
        gbc.anchor=GridBagConstraints.NORTHWEST;
        gbc.fill=GridBagConstraints.HORIZONTAL;
        gbc.insets=RmaInsets.insets(5,5,0,5);
        getContentPane().add(label, gbc);

        // Tooltips in the selected tree come from the getTipText of each node class; a node of
        // another kind falls back to the default tooltip.
        _selectedTree=new JTree(_selectedRoot)
        {
            public JToolTip createToolTip()
            {
                JToolTip tip = super.createToolTip();
                tip.setFont(new Font("Dialog",Font.PLAIN,14));
                return tip;
            }

            public String getToolTipText(MouseEvent evt)
            {
                TreePath path=_selectedTree.getPathForLocation(evt.getX(),evt.getY());
                if (path==null) return null;
                Object lastPathComp=path.getLastPathComponent();
                if(lastPathComp instanceof SelectPlotVariablesJDialog$VariableNode)
                {
                    return "<HTML><P ALIGN=\"LEFT\">" + ((SelectPlotVariablesJDialog$VariableNode)lastPathComp).getTipText() + "</P></HTML>";
                }
                else if(lastPathComp instanceof SelectPlotVariablesJDialog$ViewportNode)
                {
                    return "<HTML><P ALIGN=\"LEFT\">" + ((SelectPlotVariablesJDialog$ViewportNode)lastPathComp).getTipText() + "</P></HTML>";
                }
                else if(lastPathComp instanceof SelectPlotVariablesJDialog$AxisNode)
                {
                    return "<HTML><P ALIGN=\"LEFT\">" + ((SelectPlotVariablesJDialog$AxisNode)lastPathComp).getTipText() + "</P></HTML>";
                }
                else if(lastPathComp instanceof SelectPlotVariablesJDialog$ObjectTypeNode)
                {
                    return "<HTML><P ALIGN=\"LEFT\">" + ((SelectPlotVariablesJDialog$ObjectTypeNode)lastPathComp).getTipText() + "</P></HTML>";
                }
                else
                    return super.getToolTipText(evt);
            }
        };
        _selectedTree.addMouseListener(new PopupNodeListener(_selectedTree));

        _selectedTree.setCellRenderer(new SelectPlotVariablesJDialog$PlotTreeCellRenderer(SelectPlotVariablesJDialog.this));

        // Starts the layout with a single plot region so there is always a target for Add;
        // removeViewport refuses to remove the last region, although setSelectedViewports can
        // still empty the tree.
        SelectPlotVariablesJDialog$ViewportNode viewportNode = new SelectPlotVariablesJDialog$ViewportNode(SelectPlotVariablesJDialog.this, new Viewport());
        _selectedRoot.add(viewportNode);
        ((DefaultTreeModel)_selectedTree.getModel()).nodeStructureChanged(_selectedRoot);

        _selectedTree.setRootVisible(false);
        gbc = new GridBagConstraints();
        gbc.gridx=2;
        gbc.gridy=1;
        gbc.weightx=2;
        gbc.weighty=1;
        gbc.gridheight=2;
        gbc.anchor=GridBagConstraints.NORTHWEST;
        gbc.fill=GridBagConstraints.BOTH;
        gbc.insets=RmaInsets.insets(5,5,0,5);
        getContentPane().add(new JScrollPane(_selectedTree), gbc);


        // The one-argument add override derives a spin button's enabled state from the
        // selected-tree selection, which it reads directly. It therefore needs a selection path to
        // exist whenever it runs.
        _spinPanel=new JPanel(new GridBagLayout())
        {
            public Component add(Component comp)
            {
                DefaultMutableTreeNode node =
                    (DefaultMutableTreeNode)_selectedTree
                        .getSelectionPath().getLastPathComponent();
                if(comp==_spinUpButton)
                {
                    comp.setEnabled(
                        node instanceof SelectPlotVariablesJDialog$ViewportNode && node.getPreviousNode()!=null
                        || node instanceof SelectPlotVariablesJDialog$AxisNode && node.getChildCount()>1 && node!=node.getParent().getChildAt(0));
                }
                else if(comp==_spinDownButton)
                {
                    comp.setEnabled(
                        node instanceof SelectPlotVariablesJDialog$ViewportNode && node.getNextNode()!=null
                        || node instanceof SelectPlotVariablesJDialog$AxisNode && node.getChildCount()>1 && node!=node.getParent().getChildAt(node.getParent().getChildCount()-1));
                }
                return super.add(comp);
            }
        };
        gbc = new GridBagConstraints();
        gbc.gridx=3;
        gbc.gridy=1;
        gbc.anchor=GridBagConstraints.CENTER;
        gbc.fill=GridBagConstraints.NONE;
        gbc.insets=RmaInsets.insets(65,5,0,5);
        getContentPane().add(_spinPanel, gbc);

        // Zero margins keep the icon-only spin buttons at the size of their images.
        Insets insets = new Insets(0,0,0,0);
        _spinUpButton=new JButton(RmaImage.getImageIcon("Images/spinUp.gif"));
        _spinUpButton.addActionListener(_listener.add(this,_spinUpButton, "spinUp"));
        _spinUpButton.setToolTipText("Move Up");
        _spinUpButton.setMnemonic('U');
        _spinUpButton.setMargin(insets);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.insets(0,0,0,0);
        _spinPanel.add(_spinUpButton, gbc);

        _spinDownButton = new JButton(RmaImage.getImageIcon("Images/spinDown.gif"));
        _spinDownButton.addActionListener(_listener.add(this,_spinDownButton, "spinDown"));
        _spinDownButton.setToolTipText("Move Down");
        _spinDownButton.setMnemonic('D');
        _spinDownButton.setMargin(insets);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.insets(5,0,0,0);
        _spinPanel.add(_spinDownButton, gbc);

        // The panel offers OK, Cancel and Apply, and the listener below acts on the OK and Cancel
        // event ids.
        _cmdPanel=new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON | ButtonCmdPanel.APPLY_BUTTON);
        gbc = new GridBagConstraints();
        gbc.gridx=0;
        gbc.gridy=3;
        gbc.gridwidth=4;
        gbc.anchor=GridBagConstraints.SOUTHWEST;
        gbc.fill=GridBagConstraints.HORIZONTAL;
        gbc.insets=RmaInsets.insets(5,5,0,5);

        getContentPane().add(_cmdPanel, gbc);
        _cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener()
        {
            public void buttonCmdActionPerformed(ActionEvent e)
            {
                // OK hides the dialog only when saveForm succeeds, so a failed rebuild (no
                // PlotDialog parent) leaves the dialog open for the user.
                if(e.getID()==ButtonCmdPanel.OK_BUTTON)
                {
                    _canceled=false;
                    if(saveForm())
                        setVisible(false);
                }
                else if(e.getID()==ButtonCmdPanel.CANCEL_BUTTON)
                {
                    // Cancel hides the dialog without touching the PlotDialog's plot; the right
                    // tree keeps whatever edits were made.
                    _canceled=true;
                    setVisible(false);
                }
            }
        });

        // pack sizes the dialog from its components before setLocation places it.
        pack();
        setLocation();
        _selectedTree.addMouseListener(new PopupNodeListener(_selectedTree));
        // Single selection is required because every edit action reads the one selection path and
        // acts on its last node.
        _selectedTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        _selectedTree.addTreeSelectionListener(new TreeSelectionListener()
        {
            public void valueChanged(TreeSelectionEvent evt)
            {
                // Each selection change recomputes the Edit menu and spin buttons from the node
                // kind: plot region, axis or variable.
                TreePath path = evt.getPath();
                DefaultMutableTreeNode node=(DefaultMutableTreeNode)path.getLastPathComponent();
                if(node instanceof SelectPlotVariablesJDialog$ViewportNode)
                {
                    _addAxisMenuItem.setEnabled(true);
                    _removeAxisMenuItem.setEnabled(true);
                    _addViewportMenuItem.setEnabled(true);
                    _removeViewportMenuItem.setEnabled(true);
                    _weightsMenuItem.setEnabled(true);

                    // A region that already has two axes cannot take another, matching the
                    // two-axis limit in addModelVariable and buildPlot's routing of objects to
                    // scale[0] or scale[1].
                    if(node.getChildCount()==2)
                        _addAxisMenuItem.setEnabled(false);

                    // A region moves up or down only when it has a sibling on that side; for
                    // example, the first of three regions gets only the down button.
                    _spinUpButton.setEnabled(node.getPreviousSibling()!=null);
                    _spinDownButton.setEnabled(node.getNextSibling()!=null);
                }
                else if(node instanceof SelectPlotVariablesJDialog$AxisNode)
                {
                    _addAxisMenuItem.setEnabled(true);
                    _removeAxisMenuItem.setEnabled(true);
                    _addViewportMenuItem.setEnabled(true);
                    _removeViewportMenuItem.setEnabled(true);
                    _weightsMenuItem.setEnabled(true);

                    // An axis moves only within its own plot region, so the first axis cannot go
                    // up and the last cannot go down.
                    _spinUpButton.setEnabled(
                        node!=node.getParent().getChildAt(0)
                    );
                    _spinDownButton.setEnabled(
                        node!=node.getParent().getChildAt(node.getParent().getChildCount()-1)
                    );
                    // Matches removeAxis, which refuses to remove the only axis of a region.
                    if(node.getParent().getChildCount()==1)
                        _removeAxisMenuItem.setEnabled(false);
                }
                else if(node instanceof SelectPlotVariablesJDialog$VariableNode)
                {
                    // Variables cannot be reordered or used as a target for region or axis edits,
                    // so every structural control is disabled while one is selected.
                    _addAxisMenuItem.setEnabled(false);
                    _removeAxisMenuItem.setEnabled(false);
                    _addViewportMenuItem.setEnabled(false);
                    _removeViewportMenuItem.setEnabled(false);
                    _weightsMenuItem.setEnabled(false);

                    _spinUpButton.setEnabled(false);
                    _spinDownButton.setEnabled(false);
                }
            }
        });
        // Selecting the first row fires the listener above, so the menu and spin states start out
        // matching the first plot region.
        _selectedTree.setSelectionRow(0);
        _availableTree.addTreeSelectionListener(new TreeSelectionListener()
        {
            public void valueChanged(TreeSelectionEvent evt)
            {
                TreePath path = evt.getPath();
                DefaultMutableTreeNode node=(DefaultMutableTreeNode)path.getLastPathComponent();
                // Add is usable only while a variable leaf is selected, not an object-type group.
                _addButton.setEnabled(node instanceof SelectPlotVariablesJDialog$VariableNode);
            }
        });
        // No row of the available tree is selected yet, so Add starts disabled.
        _addButton.setEnabled(false);
        expandAllTreeNodes(_selectedTree);

    }

    /**
     * Builds the Plot menu (Close, which calls closeDialog) and the Edit menu, whose items call
     * addViewport, removeViewport, addAxis, removeAxis and setViewportWeights by name.
     */
    private void buildMenus()
    {
        JMenuBar menuBar = new JMenuBar();

        JMenu menu = new JMenu("Plot");
        menu.setMnemonic('P');
        menuBar.add(menu);

        JMenuItem menuItem=new JMenuItem("Close", KeyEvent.VK_C);
        menuItem.addActionListener( _listener.add(this,menuItem,"closeDialog") );

        menu.add(menuItem);

        menu = new JMenu("Edit");
        menu.setMnemonic('E');
        menuBar.add(menu);
        _addViewportMenuItem = new JMenuItem("Add Plot Region",KeyEvent.VK_A);
        _addViewportMenuItem.addActionListener(_listener.add(this,_addViewportMenuItem,"addViewport"));
        menu.add(_addViewportMenuItem);
        _removeViewportMenuItem = new JMenuItem("Remove Plot Region",KeyEvent.VK_R);
        _removeViewportMenuItem.addActionListener(_listener.add(this,_removeViewportMenuItem,"removeViewport"));
        menu.add(_removeViewportMenuItem);
        menu.addSeparator();

        _addAxisMenuItem = new JMenuItem("Add Y Axis", KeyEvent.VK_Y);
        _addAxisMenuItem.addActionListener(_listener.add(this,_addAxisMenuItem, "addAxis"));
        menu.add(_addAxisMenuItem);
        _removeAxisMenuItem = new JMenuItem("Remove Y Axis", KeyEvent.VK_E);
        _removeAxisMenuItem.addActionListener(_listener.add(this,_removeAxisMenuItem, "removeAxis"));
        menu.add(_removeAxisMenuItem);
        menu.addSeparator();
        _weightsMenuItem = new JMenuItem("Set Plot Region Weights",KeyEvent.VK_S);
        _weightsMenuItem.addActionListener(_listener.add(this,_weightsMenuItem,"setViewportWeights"));
        menu.add(_weightsMenuItem);

        setJMenuBar(menuBar);
    }

    /**
     * True only when the dialog was last dismissed with Cancel; false after a successful OK.
     */
    public boolean isCanceled()
    {
        return _canceled;
    }

    /**
     * Expands every node of the tree, including nested ones, by walking rows from the top.
     */
    public void expandAllTreeNodes(JTree tree)
    {
        int j = tree.getRowCount();
        int i = 0;
    while(i < j) {
        tree.expandRow(i);
        i++;
        // The row count is re-read on each pass because expanding a row inserts its children as
        // new rows right after it, and the loop then reaches and expands them too. For example,
        // two collapsed groups give 2 rows; expanding row 0 with 3 children makes 5, and i
        // continues through rows 1 to 4.
        j = tree.getRowCount();
    }
    }

    /**
     * Replaces the contents of the right tree with one region per Viewport in the vector; entries
     * of other types are skipped. A null or empty vector leaves the tree with no regions at all.
     */
    public void setSelectedViewports(Vector viewports)
    {
        // The tree is cleared and the model notified before the null check, so passing null still
        // empties what is displayed.
        _selectedRoot.removeAllChildren();
        ((DefaultTreeModel)_selectedTree.getModel()).nodeStructureChanged(_selectedRoot);

        if(viewports == null) return;

        int size = viewports.size();
        for(int i=0; i<size; i++)
        {
            Object obj = viewports.get(i);
            if(obj instanceof Viewport)
                addViewport((Viewport)obj);
        }
    }


    /**
     * Rebuilds the left tree from the model variables of each PlottableObject in the vector; other
     * entries are ignored. A null vector leaves the tree empty.
     */
    public void setAvailablePlotObjects(Vector plotObjects)
    {
        _availRoot.removeAllChildren();
        ((DefaultTreeModel)_availableTree.getModel()).nodeStructureChanged(_availRoot);

        if(plotObjects == null) return;

        int size = plotObjects.size();
        for(int i=0; i<size; i++)
        {
            Object obj = plotObjects.get(i);
            if(obj instanceof PlottableObject)
            {
                PlottableObject plottable = (PlottableObject)obj;
                Vector modelVarables = plottable.getModelVariables(null);
                addModelVariables(modelVarables);
            }
        }
        // Expanded after all groups are added so every variable is visible at once.
        expandAllTreeNodes(_availableTree);
    }

    /**
     * Merges variables into the object-type groups of the left tree. A group is matched by
     * comparing its toString with the variable's object type, and a variable is skipped when its
     * group already holds one with the same name, so the first variable with a given name wins.
     * For example, two objects each offering a variable named "Flow" of the same type produce one
     * entry.
     */
    protected void addModelVariables(Vector modelVariables)
    {
        // Null or empty input changes nothing and sends no model event.
        if(modelVariables==null || modelVariables.size()==0)
            return;

        boolean wasAdded = false;
        DefaultMutableTreeNode node=null;
        int size = modelVariables.size();

    for(int i=0; i<size; i++) {
            Object obj = modelVariables.get(i);
        // Entries that are not ModelVariable are ignored.
        if(obj instanceof ModelVariable) {
        ModelVariable mv = (ModelVariable)obj;
                String type = mv.getObjectType();
                boolean exists = false;
        // Linear search of the groups; when it breaks on a match, node is left pointing at the
        // matching group for the branch below.
        for (int j = 0, n = _availRoot.getChildCount(); j < n; j++) {
            node = (DefaultMutableTreeNode)_availRoot.getChildAt(j);
            if(node.toString().equals(type)) {
            exists = true;
            break;
        }
        }
        if(exists) {
        boolean existsMV = false;
            for (int j = 0, n = node.getChildCount(); j < n; j++) {
                    // The cast relies on groups holding only variable nodes, which holds because
                    // only this method adds children to them.
                    SelectPlotVariablesJDialog$VariableNode vn = (SelectPlotVariablesJDialog$VariableNode)node.getChildAt(j);
                    ModelVariable nmv = vn.getModelVariable();
            if(nmv.getName().equals(mv.getName())) {
                existsMV = true;
                break;
            }
            }
            if(!existsMV) {
                node.add(new SelectPlotVariablesJDialog$VariableNode(mv));
                wasAdded = true;
            }
        } else {
        // No group exists for this type yet, so a new group is created and appended with the
        // variable as its first child.
        node = new DefaultMutableTreeNode(mv.getObjectType());
                _availRoot.add(node);
                node.add(new SelectPlotVariablesJDialog$VariableNode(mv));
                wasAdded = true;
        }
        }
    }
    // One structure-changed event after the whole batch, and none at all when every variable was a
    // duplicate.
    if(wasAdded)
    ((DefaultTreeModel)_availableTree.getModel()).nodeStructureChanged(_availRoot);
    }

    /**
     * Rebuilding needs a PlotDialog parent; without one it prints a warning and returns false,
     * which keeps the dialog open on OK.
     */
    boolean saveForm()
    {
        if(_plotDialog==null)
        {
            System.out.println("saveForm() WARNING: Calling dialog not a PlotDialog");
            return false;
        }
        return buildPlot(_plotDialog,_selectedRoot);
    }

    /**
     * Rebuilds the PlotDialog's G2dPanel from the selected tree: one viewport per SelectPlotVariablesJDialog$ViewportNode,
     * one y axis and scale per SelectPlotVariablesJDialog$AxisNode. saveForm passes _plotDialog, so plotDialog and
     * _plotDialog are the same instance there.
     */
    boolean buildPlot(PlotDialog plotDialog, DefaultMutableTreeNode rootNode)
    {

        // With n regions each one gets a default height share of 100/n percent, computed below.
        // For example, 3 regions gives 33.33, stored as 33.
        int viewportCount = rootNode.getChildCount();
        // The existing plot objects are read through _plotDialog. The first TimeWindowPlotData
        // among them is pulled out of the vector so that it can be plotted again after the panel
        // is cleared and rebuilt.
        Vector g2dObjects = _plotDialog.getPlotpanel().getPlotObjects();
        TimeWindowPlotData twpd = null;
        if(g2dObjects != null)
            for(int i=0; i<g2dObjects.size(); i++)
            {
                Object obj = g2dObjects.get(i);
                if(obj instanceof TimeWindowPlotData)
                {
                    twpd = (TimeWindowPlotData)obj;
                    g2dObjects.remove(twpd);
                    break;
                }
            }
        G2dPanel outerPlotpanel = plotDialog.getG2dPanel();
        // The panel is hidden while it is cleared and rebuilt, and made visible again at the end.
        outerPlotpanel.setVisible(false);
        // Properties are captured before clearPanel so that the legend position can be restored
        // after the rebuild.
        G2dPanelProp propSave = outerPlotpanel.getProperties();

        outerPlotpanel.clearPanel();
        // flags passed to buildPlotComponents; the first one is set once the last viewport is reached.
        boolean[] thisIsLast = {false, false};
        // Passed with the last-region flags to buildPlotComponents; no element is ever set to true
        // here.
        boolean[] notLast = {false, false};

        // The layout is kept in a local variable so that the toolbar's constraints can be set on
        // it after all regions are added.
        GridBagLayout layout = new GridBagLayout();
        outerPlotpanel.setLayout(layout);
        ViewportToolbar toolbar = new ViewportToolbar(outerPlotpanel);
        outerPlotpanel.createDefaultMapTools(toolbar);
        toolbar.addToolbarListener(outerPlotpanel);
        LegendPanel legendPanel = new LegendPanel(outerPlotpanel);
        legendPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        outerPlotpanel.setLegendPanel(legendPanel);

        // set legend position
        outerPlotpanel.moveLegendToPosition(propSave.legendProp.layoutPosition);

        // add the title
        G2dTitle title = outerPlotpanel.getTitlePanel();
        // The title starts at column 1 and spans the remaining columns, because column 0 is taken
        // by the toolbar added at the end with full height.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill   = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.insets = new Insets(0,0,0,0);
        outerPlotpanel.add(title, gbc);

        Vector objects = new Vector();
        Vector colors = new Vector();
        double size = 100d/(double)viewportCount;
        Axis[] timeaxis;
        // Every scale is named against "minutes" and shares the single time axis in timeaxis[0],
        // so all regions use the same X axis definition.
        String units="minutes";
        int lastColorIndex = 0;
        timeaxis=new Axis[2];
        timeaxis[0] = AxisFactory.createAxis(1,units);
        DataTypeFactory factory=DataTypeFactory.getFactory();
        factory.reset(); // reset the color usage counters.

        for(int i=0; i<viewportCount; i++)
        {
            // Only the final region is flagged as last; the flag is passed both inside the array
            // and as a plain boolean.
            if(i==viewportCount-1)
                thisIsLast[0] = true;

            SelectPlotVariablesJDialog$ViewportNode viewportNode=(SelectPlotVariablesJDialog$ViewportNode)rootNode.getChildAt(i);
            Viewport inViewport = viewportNode.getViewport();

            // A weight of -1 marks a region whose weight was never set; it gets the equal share.
            // For example, with 3 regions each unset weight becomes 33, and 33/100 = 0.33 is
            // passed below.
            if(viewportNode.getWeight()==-1)
                viewportNode.setWeight((int)size);

            // The region's old scales are dropped so that the scales rebuilt below are the only
            // ones it carries.
            inViewport.getScaleVector().clear();

            int axisCount=viewportNode.getChildCount();

            Axis[] yaxis=new Axis[axisCount];
            Scale[] scale=new Scale[axisCount];
            boolean[] alternateside=new boolean[axisCount];
            boolean[] enableYaxislabel=new boolean[axisCount];
            // The same vector is reused for each region and gathers that region's plot objects
            // across all its axes, in axis order.
            objects.clear();
            for(int j=0; j<axisCount; j++)
            {
                Vector objs=new Vector();
                SelectPlotVariablesJDialog$AxisNode axisNode=(SelectPlotVariablesJDialog$AxisNode)viewportNode.getChildAt(j);
                Vector modVars = axisNode.getModelVariables();
                int param_id = axisNode.getParamId();
                // getG2dObjects appends the PlotDialog's plot objects for each variable on this
                // axis.
                objs = getG2dObjects(axisNode, objs);
                objects.addAll(objs);
                alternateside[j]=true;
                enableYaxislabel[j]=true;

                // the axis is labeled: [param] ([units])
                // -----------------
                yaxis[j] = axisNode.getAxis();
                // The label template is built from the axis node's parameter id, with a %S
                // placeholder after the name.
                String name = Parameter.getParamString(axisNode.getParamId());
                String template = name + " (%S)";

                yaxis[j].setLabel(template);
                if(objs.size() > 0) {
                    // if we have objects, use the "legend label prefix" as the
                    // name for the axis so they will be grouped together when solo'd in
                    // the map legend panel.
                    Object obj = objs.get(0);
                    name = ((G2dObject)obj).getYAxisName();
                }
                // The lowercased name is used only for the scale name; the axis itself is named
                // with its label template on the next line.
                name = name.toLowerCase();
                yaxis[j].setName(yaxis[j].getLabel());
                name = name + " vs " + units;
                scale[j]=new Scale(name);  //scale name is paired with axis name, ie, "stage vs minutes", "stage" is axis name.
                scale[j].setAxis(timeaxis[0],0);
                scale[j].setAxis(yaxis[j],1);

                // Each variable on this axis is tagged with scale index j, and the scale's
                // variable list is replaced by the axis's variables. The routing loop below relies
                // on that list to place each object on the right Y axis.
                if(modVars != null)
                {
                    scale[j].getModelVariables().clear();
                    int modSize = modVars.size();
                    for(int m=0; m<modSize; m++)
                    {
                        ModelVariable mv = (ModelVariable)modVars.get(m);
                        mv.setScaleIndex(j);
                    }
                    scale[j].getModelVariables().addAll(modVars);
                }
                outerPlotpanel.addScaleToTable(scale[j].getName(), scale[j]);
            }
            // Places the region in column 0, row i, width 1, with its weight given as a fraction.
            // For example, weight 50 becomes 0.5.
            Viewport outViewport = outerPlotpanel.buildPlotComponents(0, i,
                    1, ((double)viewportNode.getWeight())/100d, timeaxis, yaxis, scale, thisIsLast,
                    notLast, thisIsLast[0], alternateside, enableYaxislabel, true);
            // The colors vector is extended to cover every object plotted so far in all regions,
            // cycling through the line-color palette by modulo. For example, a 10-color palette
            // gives object 12 color 2.
            if(colors.size() < objects.size()+lastColorIndex)
            {
                for (int j=colors.size(); j<objects.size()+lastColorIndex; j++)
                {
                    colors.addElement(G2dPanel.getLineColors()[j%G2dPanel.getLineColors().length]);
                }
            }

            // Each object is routed to a scale by finding its model variable in scale[0]'s list
            // first, then scale[1]'s. An object matching neither is added without a scale.
            for(int k=0; k<objects.size(); k++)
            {
                ModelVariable modVar=null;
                Object obj = objects.get(k);
                int scaleIndex = -1;
                String paramName = null;
                // look for the model variable to pick the scale
                // ---------------------------
                if(obj instanceof SimpleDSSData)
                {
                    SimpleDSSData dssData = (SimpleDSSData)obj;
                    modVar = dssData.getModelVariable();
                    if(modVar != null)
                    {
                        // The parameter name from the PlotDialog selects the line properties
                        // passed to addG2dObject.
                        paramName = _plotDialog.getParamFromModelVariable(modVar);
                    }                    
                    // The axisCount checks keep the lookups inside the scale array; with one axis
                    // only scale[0] is tested.
                    if(axisCount > 0 && scale[0].getModelVariables().contains(modVar))
                        scaleIndex = 0;
                    else if (axisCount > 1 && scale[1].getModelVariables().contains(modVar))
                        scaleIndex = 1;
                }
                // --------------------------
                if(scaleIndex==0)
                {
                    outViewport.addG2dObject((G2dObject)obj,
                        factory.getLineProperties((SimpleDSSData)obj, paramName, true),
                        scale[0]);
                }
                else if(scaleIndex==1)
                {
                    outViewport.addG2dObject((G2dObject)obj,
                        factory.getLineProperties((SimpleDSSData)obj, paramName, true),
                        scale[1]);
                }
                else
                {
                    outViewport.addG2dObject((G2dObject)obj,
                        factory.getLineProperties((SimpleDSSData)obj, paramName, true));
                }
            }
            // Running offset used to extend the colors vector for the next region.
            lastColorIndex += objects.size();
            // The new viewport is hooked into the toolbar, the legend, the panel's object
            // selection and the panel's viewport list, in that order.
            toolbar.addViewport(outViewport);
            toolbar.addToolbarListener(outViewport);
            if(outerPlotpanel.getLegendPanel() != null)
                outerPlotpanel.getLegendPanel().addViewport(outViewport);
            outViewport.addObjectSelectionListener(outerPlotpanel);
            outerPlotpanel.getViewportVector().add(outViewport);
        }

        // if there was a TimeWindowPlotData in the original plot panel,
        // plot it on the rebuilt panel.
        if(twpd != null)
        {
            // Re-plots the time window removed from the old object list at the start.
            _plotDialog.getG2dPanel().plotTimeWindow(twpd);
        }

        // Toolbar goes in column 0 across all rows, filling vertically with no horizontal weight.
        Insets insets = new Insets(3,3,3,3);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridheight = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.VERTICAL;
        gbc.weightx = 0.0;
        gbc.weighty = 1.0;
        gbc.insets = insets;
        layout.setConstraints(toolbar,gbc);
        outerPlotpanel.add(toolbar);
        outerPlotpanel.addLegendContainers();
        // reset legend position
        outerPlotpanel.moveLegendToPosition(propSave.legendProp.layoutPosition);

        if(outerPlotpanel.getLegendPanel() != null)
        {
            // Glyphs are filled only after every region has been registered with the legend panel
            // above.
            outerPlotpanel.getLegendPanel().fillGlyphVector();
        }

        toolbar.addToolbarListener(outerPlotpanel);
        // Every axis-tic and viewport child of the rebuilt panel is registered with the toolbar as
        // a listener.
        Component[] components = outerPlotpanel.getComponents();
        if(components!= null)
        {
            for(int p=0; p<components.length; p++)
            {
                if((Object)components[p] instanceof AxisTics || components[p] instanceof Viewport)
                    toolbar.addToolbarListener((G2dComponent)(Object)components[p]);
            }
        }

        // Applies the PlotDialog's unit system to the rebuilt plot, then lays it out and paints
        // it.
        plotDialog.updateUnitSystem(plotDialog);
        outerPlotpanel.revalidate();
        outerPlotpanel.paintGfx();

        // Each region node's name is reset to null once the plot is built.
        for(int i=0; i<_selectedRoot.getChildCount(); i++)
        {
            ((SelectPlotVariablesJDialog$ViewportNode)_selectedRoot.getChildAt(i)).setName(null);
        }
        outerPlotpanel.setVisible(true);
        
        // Past the PlotDialog check in saveForm, the rebuild always reports success.
        return true;
    }

    /**
     * Hides and disposes the dialog without saving and without changing _canceled.
     */
    public void closeDialog()
    {
        boolean changed = isModified();
        setVisible(false);
        dispose();
    }

    /**
     * Stand-alone demo with three element types as available objects; a failure to set the look
     * and feel is ignored and the default is used. Because its parent is a plain Frame,
     * _plotDialog is null and OK only prints the saveForm warning.
     */
    public static void main(String[] args)
    {
        try
        {
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        }
        catch (Exception e)   { }
        SelectPlotVariablesJDialog plotDialog = new SelectPlotVariablesJDialog(new Frame());
        Vector plotObjects = new Vector(1);
        plotObjects.add(new JunctionElement());
        plotObjects.add(new DiversionElement());
        plotObjects.add(new ReservoirElement());
        plotDialog.setAvailablePlotObjects(plotObjects);
        plotDialog.setVisible(true);
    }

    /**
     * Menu target: appends a region built around a new empty Viewport.
     */
    void addViewport()
    {
        addViewport(new Viewport());
    }

    /**
     * Appends a region node, notifies the tree, expands the node, then copies the model variables
     * of each non-null scale of the Viewport onto the matching axis child. This assumes the region
     * node holds at least as many axis children as the Viewport has scales.
     */
    void addViewport(Viewport viewport)
    {
        SelectPlotVariablesJDialog$ViewportNode viewportNode = new SelectPlotVariablesJDialog$ViewportNode(SelectPlotVariablesJDialog.this, viewport);
        _selectedRoot.add(viewportNode);

        // getIndex returns -1 only if the node is not a child, so the event is sent only for a
        // real insertion.
        int index = _selectedRoot.getIndex(viewportNode);
        if(index!=-1)
        {
            intarray[0]=index;
            ((DefaultTreeModel)_selectedTree.getModel()).nodesWereInserted(_selectedRoot,intarray);
            _selectedTree.expandPath(new TreePath(viewportNode.getPath()));
        }

        for(int j=0; j<viewport.getScaleVector().size(); j++)
        {
        Scale scale = (Scale)viewport.getScaleVector().get(j);
        if(scale!=null)
        {
            addToAxis((SelectPlotVariablesJDialog$AxisNode)viewportNode.getChildAt(j),scale.getModelVariables());
        }
        }
        // Region weights matter only when there is more than one region.
        _weightsMenuItem.setEnabled(_selectedRoot.getChildCount()>1);
        setModified(true);
    }

    /**
     * Removes the selected region after three checks: something is selected, it is a region, and
     * it is not the last one.
     */
    void removeViewport()
    {
        TreePath treePath = _selectedTree.getSelectionPath();
        if(treePath==null)
        {
            JOptionPane.showMessageDialog(this, "Please selected the Plot Region to remove");
            return;
        }
        Object selected = treePath.getLastPathComponent();
        if(!(selected instanceof SelectPlotVariablesJDialog$ViewportNode))
        {
            JOptionPane.showMessageDialog(this, "Please selected the Plot Region to remove");
            return;
        }
        int childCount = _selectedTree.getModel().getChildCount(_selectedRoot);
        if(childCount==1)
        {
            JOptionPane.showMessageDialog(this, "Can not remove the last Plot Region");
            return;
        }

        DefaultMutableTreeNode node = (DefaultMutableTreeNode)selected;
        // The index is taken before the removal because afterwards getIndex returns -1, and the
        // removal event needs the old position.
        int index = _selectedRoot.getIndex(node);
        _selectedRoot.remove(node);
        intarray[0]=index;
        ((DefaultTreeModel)_selectedTree.getModel()).nodesWereRemoved(_selectedRoot,intarray,new Object[]{selected});
        _weightsMenuItem.setEnabled(_selectedRoot.getChildCount()>1);
        setModified(true);
    }

    /**
     * Appends a new axis, marked reversed, to the selected region. This method does not check the
     * axis count; the selection listener disables the menu item once a region has two axes.
     */
    void addAxis()
    {
        TreePath treePath = _selectedTree.getSelectionPath();
        if(treePath==null)
        {
            JOptionPane.showMessageDialog(this,
            "Please selected the Plot Region to add the Axis to");
            return;
        }
        Object selected = treePath.getLastPathComponent();
        if(!(selected instanceof SelectPlotVariablesJDialog$ViewportNode))
        {
            JOptionPane.showMessageDialog(this, "Please selected the Plot Region to add the Axis to");
            return;
        }
        SelectPlotVariablesJDialog$ViewportNode viewportNode = (SelectPlotVariablesJDialog$ViewportNode)selected;

        SelectPlotVariablesJDialog$AxisNode axisNode=new SelectPlotVariablesJDialog$AxisNode(SelectPlotVariablesJDialog.this, AxisFactory.createAxis(0,""));
        axisNode.setReversed(true);
        viewportNode.add(axisNode);

        int index = viewportNode.getIndex(axisNode);
        if(index!=-1)
        {
            intarray[0]=index;
            ((DefaultTreeModel)_selectedTree.getModel()).nodesWereInserted(viewportNode,intarray);
        }
        setModified(true);
    }

    /**
     * Removes the selected axis and everything under it, but never the only axis of a region.
     */
    void removeAxis()
    {
        TreePath treePath = _selectedTree.getSelectionPath();
        if(treePath==null)
        {
            JOptionPane.showMessageDialog(this, "Please selected the Axis to remove");
            return;
        }
        Object selected = treePath.getLastPathComponent();
        if(!(selected instanceof SelectPlotVariablesJDialog$AxisNode))
        {
            JOptionPane.showMessageDialog(this, "Please selected an Axis to remove");
            return;
        }
        DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)((SelectPlotVariablesJDialog$AxisNode)selected).getParent();
            int childCount = _selectedTree.getModel().getChildCount(parentNode);
        if(childCount==1)
        {
            JOptionPane.showMessageDialog(this, "Can't remove the last Axis from the Plot Region");
            return;
        }

        // The position is recorded before the removal, as the event needs the old index.
        int index = parentNode.getIndex((SelectPlotVariablesJDialog$AxisNode)selected);
        intarray[0]=index;
        parentNode.remove((SelectPlotVariablesJDialog$AxisNode)selected);
        ((DefaultTreeModel)_selectedTree.getModel()).nodesWereRemoved(parentNode,intarray,new Object[]{selected});
        setModified(true);
    }

    /**
     * Moves the selected region or axis one place earlier among its siblings by removing and
     * re-inserting it, with a model event for each step.
     */
    void spinUp()
    {
        TreePath treePath = _selectedTree.getSelectionPath();
        if(treePath==null)
        {
            JOptionPane.showMessageDialog(this, "Please select a Plot Region or Axis to move");
            return;
        }
        Object selected = treePath.getLastPathComponent();
        if(!(selected instanceof SelectPlotVariablesJDialog$ViewportNode) && !(selected instanceof SelectPlotVariablesJDialog$AxisNode))
        {
            JOptionPane.showMessageDialog(this, "Please select a Plot Region or Axis to move");
            return;
        }

        DefaultMutableTreeNode node = (DefaultMutableTreeNode)selected;
        DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)node.getParent();
        int index = parentNode.getIndex(node);
        // Already first, so there is nothing to do.
        if(index==0)
            return;

        int childCount = _selectedTree.getModel().getChildCount(parentNode);
        if(childCount==1)
            return;

        // Removing the node collapses it in the tree, so its expanded state is recorded here and
        // restored after the insert.
        boolean expanded = _selectedTree.isExpanded(treePath);

        parentNode.remove(node);
        intarray[0]=index;
        ((DefaultTreeModel)_selectedTree.getModel()).nodesWereRemoved(parentNode,intarray,new Object[]{selected});
        parentNode.insert(node,index-1);
        intarray[0]=index-1;
        ((DefaultTreeModel)_selectedTree.getModel()).nodesWereInserted(parentNode,intarray);
        if(expanded)
        {
            treePath = new TreePath(node.getPath());
            _selectedTree.expandPath(treePath);
        }
        // A TreePath holds node objects, so even when unexpanded the old path still identifies the
        // moved node and can be selected again.
        _selectedTree.setSelectionPath(treePath);
        setModified(true);
    }

    /**
     * Moves the selected region or axis one place later, mirroring spinUp.
     */
    void spinDown()
    {
        TreePath treePath = _selectedTree.getSelectionPath();
        if(treePath==null)
        {
            JOptionPane.showMessageDialog(this, "Please selected a Plot Region or Axis to move");
            return;
        }
        Object selected = treePath.getLastPathComponent();
        if(!(selected instanceof SelectPlotVariablesJDialog$ViewportNode) && !(selected instanceof SelectPlotVariablesJDialog$AxisNode))
        {
            JOptionPane.showMessageDialog(this, "Please selected a Plot Region or Axis to move");
            return;
        }
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)selected;
        DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)node.getParent();
        int index = parentNode.getIndex(node);
        int childCount = _selectedTree.getModel().getChildCount(parentNode);
        if(childCount==1)
            return;
        // The node is already last, so there is nothing to do.
        if(index+1==childCount)
            return;

        boolean expanded =_selectedTree.isExpanded(treePath);

        parentNode.remove(node);
        intarray[0]=index;
        ((DefaultTreeModel)_selectedTree.getModel()).nodesWereRemoved(parentNode,intarray,new Object[]{selected});
        // After the removal the list is one shorter, so inserting at index+1 puts the node after
        // its former next sibling. For example, A,B,C moving A: the removal leaves B,C, and
        // inserting at 1 gives B,A,C.
        parentNode.insert(node,index+1);
        intarray[0]=index+1;
        ((DefaultTreeModel)_selectedTree.getModel()).nodesWereInserted(parentNode,intarray);
        if(expanded)
        {
            treePath = new TreePath(node.getPath());
            _selectedTree.expandPath(treePath);
        }
        _selectedTree.setSelectionPath(treePath);
        setModified(true);
    }

    /**
     * Removes the selected variable from the right tree, where its parent is an object-type node
     * and its grandparent an axis.
     */
    void removeModelVariable()
    {
        TreePath treePath = _selectedTree.getSelectionPath();
        if(treePath==null)
        {
            JOptionPane.showMessageDialog(this, "Please select the Variable to remove");
            return;
        }
        Object selected = treePath.getLastPathComponent();
        if(!(selected instanceof SelectPlotVariablesJDialog$VariableNode))
        {
            JOptionPane.showMessageDialog(this, "Please select the Variable to remove");
            return;
        }
        SelectPlotVariablesJDialog$VariableNode varNode = (SelectPlotVariablesJDialog$VariableNode)selected;
        SelectPlotVariablesJDialog$ObjectTypeNode objectNode= (SelectPlotVariablesJDialog$ObjectTypeNode)varNode.getParent();
        // Both indices are captured before the removal, as the events below need the old
        // positions.
        int varIndex = objectNode.getIndex(varNode);
        SelectPlotVariablesJDialog$AxisNode axisNode = (SelectPlotVariablesJDialog$AxisNode)objectNode.getParent();
        int objIndex=axisNode.getIndex(objectNode);

        objectNode.remove(varNode);

        // If the object-type node no longer appears under the axis after the removal, the event
        // reports that node as removed; otherwise it reports only the variable.
        if(axisNode.getIndex(objectNode)==-1)
        {
            intarray[0]=objIndex;
            ((DefaultTreeModel)_selectedTree.getModel()).nodesWereRemoved(axisNode,intarray,new Object[]{objectNode});
        }
        else
        {
            intarray[0]=varIndex;
            ((DefaultTreeModel)_selectedTree.getModel()).nodesWereRemoved(objectNode,intarray,new Object[]{varNode});
        }
    }

    /**
     * Adds the variable selected on the left to the right tree. The target comes from the right
     * selection: a region, an axis, or a variable (meaning its axis). Anything else, including an
     * object-type node or no selection, falls through to a search of every region.
     */
    void addModelVariable()
    {
        TreePath treePath = _availableTree.getSelectionPath();
        if(treePath==null)
        {
            JOptionPane.showMessageDialog(this, "Please select the Variable to add");
            return;
        }
        Object selected = treePath.getLastPathComponent();
        if(!(selected instanceof SelectPlotVariablesJDialog$VariableNode))
        {
            JOptionPane.showMessageDialog(this, "Please select the Variable to add");
            return;
        }

        SelectPlotVariablesJDialog$VariableNode availVarNode = (SelectPlotVariablesJDialog$VariableNode)selected;

        SelectPlotVariablesJDialog$ViewportNode viewportNode = null;
        SelectPlotVariablesJDialog$AxisNode axisNode = null;
        boolean found = false;

        treePath = _selectedTree.getSelectionPath();
        if(treePath!=null)
        {
            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)treePath.getLastPathComponent();
            if(treeNode instanceof SelectPlotVariablesJDialog$ViewportNode)
                viewportNode = (SelectPlotVariablesJDialog$ViewportNode)treeNode;
            else if(treeNode instanceof SelectPlotVariablesJDialog$AxisNode)
            {
                viewportNode = (SelectPlotVariablesJDialog$ViewportNode)treeNode.getParent();
                axisNode = (SelectPlotVariablesJDialog$AxisNode)treeNode;
            }
            else if(treeNode instanceof SelectPlotVariablesJDialog$VariableNode)
            {
                // A variable sits under an object-type node, so its grandparent is the axis.
                axisNode = (SelectPlotVariablesJDialog$AxisNode)treeNode.getParent().getParent();
                viewportNode = (SelectPlotVariablesJDialog$ViewportNode)axisNode.getParent();
            }
        }

        // do not want to make modifications to the main list of available model variables,
        // so clone the returned model variable for placement in selected/plot tree.
        ModelVariable obj = (ModelVariable)availVarNode.getModelVariable().clone();
        int paramId = obj.getParamId();
        // get the units string
        // ---------------------------------------------------------------------
        String uom = obj.getObjectType();
        // Units in the current unit system decide which axis a variable can share; two variables
        // go on one axis only when these strings are equal.
        String units= Parameter.getUnitsStringForSystem(paramId, getUnitSystem());


        // ---------------------------------------------------------------------
        if(units == null) {
            System.out.println("unable to determine units for "+obj.getObjectType()+":"+obj.getName());
            return;
        }
        if(axisNode!=null)
        {
            // An axis with parameter id -1 has no parameter yet and accepts any variable. An axis
            // with a parameter accepts only matching units; otherwise a second axis is created if
            // the region has fewer than two, or a warning is shown. For example, adding a stage
            // variable while a flow axis is selected in a one-axis region creates a new axis for
            // it.
            if(axisNode.getParamId() !=-1 && !axisNode.getUnits().equals(units))
            {
                if(viewportNode.getChildCount()<2)
                {
                    axisNode=new SelectPlotVariablesJDialog$AxisNode(SelectPlotVariablesJDialog.this, AxisFactory.createAxis(0,""));
                    axisNode.setReversed(true);
                    viewportNode.add(axisNode);
                    int index = viewportNode.getIndex(axisNode);
                    // The object-type and variable nodes are attached before the axis insertion
                    // event, so that one event covers the whole new subtree.
                    SelectPlotVariablesJDialog$ObjectTypeNode newNode = new SelectPlotVariablesJDialog$ObjectTypeNode(SelectPlotVariablesJDialog.this);
                    axisNode.add(newNode);
                    newNode.add(new SelectPlotVariablesJDialog$VariableNode(obj));
                    intarray[0]=index;
                    ((DefaultTreeModel)_selectedTree.getModel()).nodesWereInserted(viewportNode,intarray);
                    _selectedTree.expandPath(new TreePath(newNode.getPath()));

                    return;
                }
                JOptionPane.showMessageDialog(this,
                "Unable to add "+availVarNode+", parameter types don't match Axis selected."+
                "\nPlot Region selected already has 2 Axis.",
                "Warning", JOptionPane.WARNING_MESSAGE);

                return;
            }
            addToAxis(axisNode,obj);
            return;
        }
        // With a region chosen, the variable goes to the first axis with matching units, else the
        // first axis with no parameter, else a new axis if the region has fewer than two; with two
        // axes the user is warned.
        if(viewportNode!=null)
        {
            found = false;
            int count=viewportNode.getChildCount();
            for(int i=0; i<count; i++)
            {
                axisNode=(SelectPlotVariablesJDialog$AxisNode)viewportNode.getChildAt(i);
                if(axisNode.getUnits().equals(units))
                {
                    addToAxis(axisNode,obj);
                    found =true;
                    break;
                }
            }
            if(!found)
            {
                for(int i=0; i<count; i++)
                {
                    axisNode=(SelectPlotVariablesJDialog$AxisNode)viewportNode.getChildAt(i);
                    if(axisNode.getParamId() ==-1)
                    {
                        addToAxis(axisNode,obj);
                        found =true;
                        break;
                    }
                }
            }
            if(!found && count<2)
            {
                axisNode=new SelectPlotVariablesJDialog$AxisNode(SelectPlotVariablesJDialog.this, AxisFactory.createAxis(0,""));
                axisNode.setReversed(true);
                viewportNode.add(axisNode);
                int index = viewportNode.getIndex(axisNode);
                intarray[0]=index;
                ((DefaultTreeModel)_selectedTree.getModel()).nodesWereInserted(viewportNode,intarray);
                addToAxis(axisNode,obj);
            }
            else
                if(!found && count==2)
                {
                    JOptionPane.showMessageDialog(this,
                    "Unable to add "+availVarNode+", parameter types don't match existing axis.",
                    "Warning", JOptionPane.WARNING_MESSAGE);
                }
            return;
        }

        // Axis not selected, first look for an axis with matching
        // units, second an axis with no parameter yet

        int vpch=_selectedRoot.getChildCount();
        for(int i=0; i<vpch; i++)
        {
            viewportNode=(SelectPlotVariablesJDialog$ViewportNode)_selectedRoot.getChildAt(i);
            int count=viewportNode.getChildCount();
            for(int j=0; j<count; j++)
            {
                axisNode=(SelectPlotVariablesJDialog$AxisNode)viewportNode.getChildAt(j);
                if(axisNode.getUnits().equals(units))
                {
                    addToAxis(axisNode,obj);
                    found =true;
                    break;
                }
            }
            if(found) break;
        }
        if(found) return;
        for(int i=0; i<vpch; i++)
        {
            viewportNode=(SelectPlotVariablesJDialog$ViewportNode)_selectedRoot.getChildAt(i);
            int count=viewportNode.getChildCount();
            for(int j=0; j<count; j++)
            {
                axisNode=(SelectPlotVariablesJDialog$AxisNode)viewportNode.getChildAt(j);
                if(axisNode.getParamId() ==-1)
                {
                    addToAxis(axisNode,obj);
                    found =true;
                    break;
                }
            }
            if(found) break;
        }
    }

    /**
     * Adds each element in order; every element must be a ModelVariable or the cast fails.
     */
    private void addToAxis(SelectPlotVariablesJDialog$AxisNode axisNode,Vector modelVariables)
    {
        int count=modelVariables.size();
        for(int i=0; i<count; i++)
            addToAxis(axisNode,(ModelVariable)modelVariables.get(i));
    }

    /**
     * Puts the variable under the axis's object-type node whose type equals the variable's,
     * creating that node when none matches. No check is made for the same variable already being
     * on the axis.
     */
    private void addToAxis(SelectPlotVariablesJDialog$AxisNode axisNode, ModelVariable modelVariable)
    {
        SelectPlotVariablesJDialog$VariableNode varNode = new SelectPlotVariablesJDialog$VariableNode(modelVariable);
        int childCount = axisNode.getChildCount();
        String name=modelVariable.getObjectType();
        boolean found=false;
        for(int i=0; i<childCount; i++)
        {
            SelectPlotVariablesJDialog$ObjectTypeNode objectNode=(SelectPlotVariablesJDialog$ObjectTypeNode)axisNode.getChildAt(i);
            if(objectNode.getObjectType().equals(name))
            {
                objectNode.add(varNode);
                int index = objectNode.getIndex(varNode);
                if(index!=-1)
                {
                    intarray[0]=index;
                    ((DefaultTreeModel)_selectedTree.getModel()).nodesWereInserted(objectNode,intarray);
                    // The axis path is expanded so that the newly inserted variable is visible.
                    _selectedTree.expandPath(new TreePath(axisNode.getPath()));
                }
                found=true;
                setModified(true);
            }
        }
        if(!found)
        {
            // The variable is added to the new object-type node before that node is attached, so
            // one insertion event on the axis covers both.
            SelectPlotVariablesJDialog$ObjectTypeNode newNode = new SelectPlotVariablesJDialog$ObjectTypeNode(SelectPlotVariablesJDialog.this);
            newNode.add(varNode);
            axisNode.add(newNode);
            int index = axisNode.getIndex(newNode);
            intarray[0]=index;
            ((DefaultTreeModel)_selectedTree.getModel()).nodesWereInserted(axisNode,intarray);
            _selectedTree.expandPath(new TreePath(newNode.getPath()));
            setModified(true);
        }
    }

    /**
     * Opens the modal weights dialog filled from the current regions; it returns once that dialog
     * is closed.
     */
    void setViewportWeights()
    {
        SelectPlotVariablesJDialog$ViewportWeightsDialog dialog = new SelectPlotVariablesJDialog$ViewportWeightsDialog(this,this,true);
        dialog.fillForm(_selectedRoot);
        dialog.setVisible(true);
    }

    /**
     * Appends to objects the PlotDialog's plot objects for every variable under the axis, walking
     * object-type groups and then variables. Variables with no plot objects are skipped. It
     * returns the same vector, or a new one when null is passed, unchanged when the axis or the
     * PlotDialog is missing.
     */
    public Vector getG2dObjects(SelectPlotVariablesJDialog$AxisNode axisNode, Vector objects)
    {
        if(objects == null)
            objects = new Vector();
        if(axisNode==null)
            return objects;

        if(_plotDialog==null)
            return objects;

        Vector varObjects = new Vector();
        for(int i=0; i<axisNode.getChildCount(); i++)
        {
            SelectPlotVariablesJDialog$ObjectTypeNode objectTypeNode= (SelectPlotVariablesJDialog$ObjectTypeNode)axisNode.getChildAt(i);
            for(int j=0; j<objectTypeNode.getChildCount(); j++)
            {
                SelectPlotVariablesJDialog$VariableNode variableNode=(SelectPlotVariablesJDialog$VariableNode)objectTypeNode.getChildAt(j);
                ModelVariable modelVar = variableNode.getModelVariable();
                if(modelVar == null)
                    continue;
                Vector elements = _plotDialog.getG2dObjects(modelVar);
                if(elements == null || elements.size() == 0)
                    continue;
                objects.addAll(elements);
            }
        }
        System.out.println("getG2dObjects: returning " + objects.size());
        return objects;
    }

    /**
     * Toggles the reversed flag of the selected axis and marks the dialog modified; any other
     * selection only prints a console message.
     */
    public void reverseAxis()
    {
        TreePath treePath = _selectedTree.getSelectionPath();
        // Make sure an Axis is selected
        if(treePath==null)
        {
            System.out.println("reverseAxis: no path selected");
            return;
        }

        TreeNode node = (TreeNode)treePath.getLastPathComponent();
        if(node == null)
        {
            System.out.println("reverseAxis: no last Path component found");
            return;
        }
        if(node instanceof SelectPlotVariablesJDialog$AxisNode)
        {
            SelectPlotVariablesJDialog$AxisNode axisNode = (SelectPlotVariablesJDialog$AxisNode)node;
            boolean answer = !axisNode.isReversed();
            axisNode.setReversed(answer);
            setModified(true);
        }
        else
        {
            System.out.println("reverseAxis: selected node is not an Axis");
        }
    }



}
