/*
 * Lets the user pick a time series record and its model variable from the active records of an
 * alternative's system, as one step of a wizard. fillPanel stores the alternative and calls
 * fillForm, which lists each active record as a row of record, top-level element type and model
 * variable. Only rows whose values start with the text in three case-insensitive filter combos are
 * kept. Enter, focus loss or a new selection in a combo runs filterTable, which rebuilds both the
 * table and the combos' choice lists. Picking a row stores its three values and shows them in a
 * read-only text field; isValidForm checks that all three are set, and getVariable copies them
 * into an MCOutputVariable given through setVariable.
 */
package hec.rss.plugins.montecarlo.client;

import hec.clientapp.model.TSRecordProxy;
import hec.gui.WizardPanel;
import hec.model.ModelVariable;
import hec.model.TSLocation;
import hec.rss.client.TimeSeriesOptionsPanel;
import hec.rss.model.Element;
import hec.rss.model.Function;
import hec.rss.model.OpController;
import hec.rss.model.OpRule;
import hec.rss.model.OpSet;
import hec.rss.model.RssAlt;
import hec.rss.model.RssModelVariableSet;
import hec.rss.model.RssNode;
import hec.rss.model.RssSystem;
import hec.rss.plugins.montecarlo.model.MCOutputVariable;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextField;
import rma.swing.list.RmaListModel;
import rma.swing.table.RmaTableModel;
import rma.swing.table.RmaTableSorter;

/**
 * OutputVarLocationWizardPanel is the wizard panel for selecting the time series
 * location and model variable of an output variable.
 * 
 */
public class OutputVarLocationWizardPanel
    extends WizardPanel
{
    public final static String PANEL_NAME = "Location and Variable";

    /**
     * Alternative whose system supplies the records; it stays null until fillPanel accepts one,
     * and fillForm does nothing while it is null.
     */
    private RssAlt _alt;
    /**
     * Header for the three table columns; each row vector built in fillForm follows this order:
     * record proxy, element type, model variable.
     */
    String[] COLNAMES =
        {
            "Name", "Element Type", "Parameter"};
    private RmaJComboBox<String> _nameFilterCombo;
    private RmaJComboBox<String> _typeFilterCombo;
    private RmaJComboBox<String> _variableFilterCombo;
    RmaJTable _elementTable;
    RmaJTextField _selectedValueTxt;
    private TimeSeriesOptionsPanel _tsOptionsPanel;
    RmaTableSorter _sorter;
    private TableModel _tableModel;
    private TableModel _currentTableModel;
    private ActionListener _al;
    private ItemListener _il;
    /**
     * Filled from column 1 of the selected row, so it holds the element type text, not an element
     * name.
     */
    String _selectedElement;
    ModelVariable _selectedModelVariable;
    TSRecordProxy _selectedTSProxy;
    private Object _variable; // may be an MCOutputVariable or another output object


    public OutputVarLocationWizardPanel(String formTitle)
    {
        // Builds the panel's layout. Row 0 holds a sub-panel with the heading and the read-only
        // selection text, row 1 the "Filter" label, and row 2 a sub-panel with the three filter
        // combos side by side. The table sits at row 4 and takes all spare height.
        super(new GridBagLayout());
        buildControls(formTitle);
    }

    protected void buildControls(String formTitle)
    {
        /*--------------------*/
        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints gbc;

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 3;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.insets(0, 0, 0, 0);
        add(p, gbc);

        JLabel headingLabel = new JLabel(formTitle);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.insets(5, 5, 5, 5);
        p.add(headingLabel, gbc);

        _selectedValueTxt = new RmaJTextField();
        _selectedValueTxt.setEditable(false);

        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.insets(5, 0, 5, 5);
        p.add(_selectedValueTxt, gbc);

        /*--------------------*/
        JLabel filterLabel = new JLabel("Filter");
        // The mnemonic with setLabelFor below lets Alt+F move focus to the name filter combo.
        filterLabel.setDisplayedMnemonic('F');

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.insets(5, 5, 0, 5);
        add(filterLabel, gbc);

        p = new JPanel(new GridBagLayout());

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.weightx = 1;
        gbc.gridwidth = 3;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.insets(0, 0, 0, 0);
        add(p, gbc);

        _nameFilterCombo = new RmaJComboBox<String>();
        // The combos are editable so the user can type a prefix rather than only pick a listed
        // value.
        _nameFilterCombo.setEditable(true);
        filterLabel.setLabelFor(_nameFilterCombo);

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.insets(5, 5, 0, 5);
        p.add(_nameFilterCombo, gbc);

        _typeFilterCombo = new RmaJComboBox<String>();
        _typeFilterCombo.setEditable(true);

        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.insets(5, 5, 0, 5);
        p.add(_typeFilterCombo, gbc);

        _variableFilterCombo = new RmaJComboBox<String>();
        _variableFilterCombo.setEditable(true);

        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.insets(5, 5, 0, 5);
        p.add(_variableFilterCombo, gbc);


        /*--------------------*/
        _elementTable = new RmaJTable(this)
        {
            // fixed preferred height
            public Dimension getPreferredScrollableViewportSize()
            {
                // Keeps the default width but always asks for a 200-pixel-high viewport, so the
                // table's preferred height does not grow with the row count.
                Dimension d =
                    super.getPreferredScrollableViewportSize();
                d.height = 200;
                return d;
            }
        };
        _tableModel = new TableModel();
        // The TableModel constructor creates one empty row; clearing the data vector removes it so
        // the table starts with no rows.
        _tableModel.getDataVector().clear();
        _currentTableModel = _tableModel;
        _elementTable.setModel(_tableModel);
        _elementTable.setEditable(false);
        _elementTable.setAddRemoveEnabled(false);
        _elementTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // don't allow cell selection
        _elementTable.setColumnSelectionAllowed(false);
        _elementTable.setCellSelectionEnabled(false);
        _elementTable.setRowSelectionAllowed(true);

        // The sorter wraps the plain model and becomes the table's model, so a header click
        // re-sorts the view without reordering the underlying rows.
        _sorter = new RmaTableSorter(_elementTable.getModel());
        _elementTable.setModel(_sorter);
        _sorter.addMouseListenerToHeaderInTable(_elementTable);

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.gridwidth = 3;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = RmaInsets.insets(5, 5, 0, 5);
        add(_elementTable.getScrollPane(), gbc);

        /*--------------------*/
        _elementTable.getSelectionModel().addListSelectionListener(
            new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent e)
                {
                    // The selected row is a view index, which is why the values are read through
                    // the sorter: it maps the index to the right model row after sorting.
                    int index = _elementTable.getSelectedRow();
                    if(index == -1)
                    {
                        // With no selection only the text is cleared; the stored proxy, variable
                        // and type keep their previous values.
                        _selectedValueTxt.setText("");
                        return;
                    }
                    _selectedTSProxy =
                        (TSRecordProxy)_sorter
                            .getValueAt(index, 0);
                    _selectedModelVariable =
                        (ModelVariable)_sorter.getValueAt(index,
                            2);
                    _selectedElement =
                        (String)_sorter.getValueAt(index,
                            1);
                    setSelectedValueTxt();
                }
            });

        /*--------------------*/
        FocusAdapter focusListener = new FocusAdapter()
        {
            public void focusLost(FocusEvent e)
            {
                // A temporary focus loss, such as switching to another window, does not filter;
                // only a permanent focus change does.
                if(e.isTemporary())
                {
                    return;
                }
                filterTable(e.getSource());
            }
        };
        AbstractAction action = new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                filterTable(e.getSource());
            }
        };
        // Enter in any combo runs the same filter action, using the combo as the event source.
        _nameFilterCombo.getActionMap().put("filter", action);
        _nameFilterCombo.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "filter");

        _typeFilterCombo.getActionMap().put("filter", action);
        _typeFilterCombo.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "filter");

        _variableFilterCombo.getActionMap().put("filter", action);
        _variableFilterCombo.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
            "filter");

        _al = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Action events raised while the popup list is showing are ignored; filtering
                // waits for a later event once the popup has closed.
                if(((JComboBox)e.getSource()).isPopupVisible())
                {
                    return;
                }
                filterTable(e.getSource());
            }
        };
        _il = new ItemListener()
        {

            public void itemStateChanged(ItemEvent e)
            {
                // A selection change fires a DESELECTED event for the old item and a SELECTED one
                // for the new item; skipping DESELECTED filters once per change.
                if(e.getStateChange() == ItemEvent.DESELECTED)
                {
                    return;
                }
                filterTable(e.getSource());
            }
        };

        _nameFilterCombo.addFocusListener(focusListener);
        _typeFilterCombo.addFocusListener(focusListener);
        _variableFilterCombo.addFocusListener(focusListener);

        _nameFilterCombo.addActionListener(_al);
        _typeFilterCombo.addActionListener(_al);
        _variableFilterCombo.addActionListener(_al);

        _nameFilterCombo.addItemListener(_il);
        _typeFilterCombo.addItemListener(_il);
        _variableFilterCombo.addItemListener(_il);
    }

    /**
     * Builds "<type> - <record name> : <variable>", e.g. "Reservoir - Dam A : Flow", with the
     * record name mapped from its key string by the system. Requires _alt to be set when a proxy
     * and variable are present.
     */
    void setSelectedValueTxt()
    {
        if(_selectedTSProxy == null || _selectedModelVariable == null)
        {
            _selectedValueTxt.setText("");
            return;
        }
        _selectedValueTxt.setText(_selectedElement + " - "
            + _alt.getSystem().getNameForKeyString(_selectedTSProxy.getName()) + " : "
            + _selectedModelVariable.toString());
    }

    void setSelectedValueTxt(String s)
    {
        _selectedValueTxt.setText(s);
    }

    /**
     * Reads the text of the combo that raised the event through toString, and the other two
     * combos' selected items as strings. Any null value means no filter for that column. A source
     * that is none of the three combos leaves all three null, which lists every row.
     */
    void filterTable(Object comp)
    {
        // fill out the form given the selected filter component
        String name = null;
        String type = null;
        String variable = null;

        if(comp == _nameFilterCombo)
        {
            Object o = _nameFilterCombo.getSelectedItem();
            if(o != null)
            {
                name = o.toString();
            }

            type = (String)_typeFilterCombo.getSelectedItem();
            variable = (String)_variableFilterCombo.getSelectedItem();
        }
        else if(comp == _typeFilterCombo)
        {
            Object o = _typeFilterCombo.getSelectedItem();
            if(o != null)
            {
                type = o.toString();
            }
            variable = (String)_variableFilterCombo.getSelectedItem();
            name = (String)_nameFilterCombo.getSelectedItem();
        }
        else if(comp == _variableFilterCombo)
        {
            Object o = _variableFilterCombo.getSelectedItem();
            if(o != null)
            {
                variable = o.toString();
            }
            name = (String)_nameFilterCombo.getSelectedItem();
            type = (String)_typeFilterCombo.getSelectedItem();
        }

        fillForm(name, type, variable);

    }

    /**
     * Empties the table, gives each combo a fresh empty list and forgets the selection. _alt is
     * kept, so a later filter event rebuilds from the same alternative.
     */
    void clearPanel()
    {
        _elementTable.deleteCells();
        _nameFilterCombo.setModel(new RmaListModel(false));
        _typeFilterCombo.setModel(new RmaListModel(false));
        _variableFilterCombo.setModel(new RmaListModel(false));
        _selectedValueTxt.setText("");
        _selectedElement = null;
        _selectedTSProxy = null;
        _selectedModelVariable = null;
        if(_tsOptionsPanel != null)
        {
            _tsOptionsPanel.clearPanel();
        }
    }

    /**
     * Selecting the variable's text in the variable combo can fire its listeners, which refilters
     * the table by that variable before the selection text is refreshed.
     */
    public void setSelectedModelVariable(ModelVariable mv)
    {
        _selectedModelVariable = mv;
        if(_selectedModelVariable != null)
        {
            _variableFilterCombo.setSelectedItem(_selectedModelVariable.toString());
        }
        else
        {
            _variableFilterCombo.setSelectedItem("");
        }
        setSelectedValueTxt();
    }

    public void setTimeSeriesOptions(String seasonalPeriod, double shift, double duration)
    {
        _tsOptionsPanel.setTimeSeriesOptions(seasonalPeriod, shift, duration);
    }

    public String getSelectedElement()
    {
        return _selectedElement;
    }

    public TSRecordProxy getSelectedTSProxy()
    {
        return _selectedTSProxy;
    }

    public ModelVariable getSelectedModelVariable()
    {
        return _selectedModelVariable;
    }


    /**
     * The listeners stay attached here, so setting the name and clearing the other two filters can
     * refilter the table through filterTable.
     */
    void setElement(Element element)
    {
        if(element == null)
        {
            _nameFilterCombo.setSelectedItem("");
        }
        else
        {
            _nameFilterCombo.setSelectedItem(element.getFullName());
        }
        _typeFilterCombo.setSelectedItem("");
        _variableFilterCombo.setSelectedItem("");
    }
    /**
     * get the string that will be used for filtering elements. Lowercase the object name
     * so no matter what case the user enters the value are matched.
     * 
     * @param name
     * @return the lowercased name, or an empty string if name is null
     */
    private String getFilterString(String name)
    {
        // Because the filter is lowercased here and passesFilter lowercases the checked value,
        // matching ignores case; null becomes "", which passes everything.
        if(name != null)
        {
            name = name.toLowerCase();
        }
        else
        {
            name = "";
        }
        return name;

    }
/**
 * get the element that the time series proxy's parent location belongs to.
 * @param p
 * @return the element, or null if none is found
 */
    public Element getElementForTSProxy(TSRecordProxy p)
    {
        // Maps the record's parent location to an element by its kind: an element is used as is, a
        // function gives its owning element, and an operation rule gives its controller's release
        // element. An operation set gives the operations element of its element op. A node gives
        // its upstream element when that element computes the node, otherwise its downstream
        // element. Any other parent, or a node with neither, yields null.
        if(p == null)
        {
            return null;
        }

        TSLocation parent =
            p.getParent();
        if(parent == null)
        {
            return null;
        }
        if(parent instanceof Element)
        {
            return (Element)parent;
        }
        else if(parent instanceof Function)
        {
            return ((Function)parent).getElement();
        }
        else if(parent instanceof RssNode)
        {
            Element upstream = ((RssNode)parent).getUpstreamElement();

            if(upstream != null
                && upstream.isNodeComputed((RssNode)parent))
            {
                return upstream;
            }
            else
            {
                Element e = ((RssNode)parent).getDownstreamElement();
                if(e != null)
                {
                    return e;
                }
            }
        }
        else if(parent instanceof OpRule)
        {
            OpController c = ((OpRule)parent).getController();
            if(c == null)
            {
                return null;
            }
            return c.getReleaseElement();
        }
        else if(parent instanceof OpSet)
        {
            return (Element)((OpSet)parent).getElementOp().getOperationsElement();
        }
        return null;
    }

    /**
     * fill the form. The filters are given as the passed in arguments. Filters are not case
     * sensitive.
     * 
     * @param name - the name filter
     * @param type - the element type filter
     * @param variable - the variable filter
     */
    private void fillForm(String name,
                          String type,
                          String variable)
    {
        // The filters cannot be applied before fillPanel has set an alternative.
        if(_alt == null)
        {
            return;
        }
        _tableModel.getDataVector().clear();
        RssSystem sys = _alt.getSystem();
        if(sys == null)
        {
            // Without a system the combos are emptied, but the table rows already cleared above
            // stay cleared.
            _nameFilterCombo.setModel(new RmaListModel(false));
            _typeFilterCombo.setModel(new RmaListModel(false));
            _variableFilterCombo.setModel(new RmaListModel(false));
            return;
        }

        String nameFilter = getFilterString(name);
        String typeFilter = getFilterString(type);
        String variableFilter = getFilterString(variable);

        // Each combo list starts with "" so the user can pick an empty entry to drop that filter.
        RmaListModel nameModel = new RmaListModel(false);
        nameModel.addElement("");
        RmaListModel typeModel = new RmaListModel(false);
        typeModel.addElement("");
        RmaListModel variableModel = new RmaListModel(false);
        variableModel.addElement("");

        // This is the plain TableModel wrapped by the sorter, so rows added to it show through the
        // sorter.
        RmaTableModel tableModel = (RmaTableModel)_sorter.getModel();
        Vector<TSRecordProxy> ordered = new Vector<TSRecordProxy>();
        _elementTable.deleteCells();

        // The system refreshes its record list before the active records are fetched, so the table
        // reflects the current records.
        _alt.getSystem().updateTSProxyList();
        ordered = _alt.getSystem().getActiveTSProxies(ordered, 0);
        int size = ordered.size();

        for(int i = 0; i < size; i++)
        {
            TSRecordProxy p =
                ordered.elementAt(i);
            if(p == null)
            {
                continue;
            }
            // Records whose parent maps to no element are skipped. The type shown is that of the
            // element's top parent, so records under sub-elements are listed by their top
            // element's type.
            Element e = getElementForTSProxy(p);
            if(e == null)
            {
                continue;
            }
            e = e.getTopParent();
            String elementType = e.getElementType();
            String fullName = sys.getNameForKeyString(p.getName());

            // The readable name is stored on the proxy itself before filtering, so it is set even
            // on records the filters drop.
            p.setFullName(fullName);
            int varID = p.getVariableId();
            ModelVariable modelVariable = RssModelVariableSet.getModelVariable(varID);
            boolean fullNamePasses = passesFilter(fullName, nameFilter);
            // A row is kept only if all three values start with their filters. For example, name
            // filter "res" keeps "Reservoir 1" but drops "Big Reservoir".
            if(!passesFilter(elementType, typeFilter)
                || !fullNamePasses
                || !passesFilter(modelVariable.toString(), variableFilter))
            {
                continue;
            }

            Vector rowData = new Vector(3);
            rowData.add(p);
            rowData.add(elementType);
            rowData.add(modelVariable);

            // The combo choices are collected only from rows that passed all three filters, so
            // setting one filter narrows the choices offered in the other two.
            addToList(variableModel, modelVariable.toString());
            tableModel.addRow(rowData);
            addToList(nameModel, fullName);
            addToList(typeModel, elementType);


        }

        // The sorter's index map must be rebuilt after rows change, or view rows would point at
        // stale model rows.
        _sorter.reallocateIndexes();
        _sorter.fireTableDataChanged();

        // Listeners are detached while the combo models and selections are replaced. Otherwise
        // setModel and setSelectedItem would fire events that call filterTable, and so fillForm,
        // again from inside this call.
        _nameFilterCombo.removeActionListener(_al);
        _typeFilterCombo.removeActionListener(_al);
        _variableFilterCombo.removeActionListener(_al);

        _nameFilterCombo.removeItemListener(_il);
        _typeFilterCombo.removeItemListener(_il);
        _variableFilterCombo.removeItemListener(_il);

        // fill out the combo boxes
        _nameFilterCombo.setModel(nameModel);
        _typeFilterCombo.setModel(typeModel);
        _variableFilterCombo.setModel(variableModel);

        // set the selected items as the filter
        _nameFilterCombo.setSelectedItem(name);
        _typeFilterCombo.setSelectedItem(type);
        _variableFilterCombo.setSelectedItem(variable);

        // make sure to add the listeners back
        _nameFilterCombo.addActionListener(_al);
        _typeFilterCombo.addActionListener(_al);
        _variableFilterCombo.addActionListener(_al);

        _nameFilterCombo.addItemListener(_il);
        _typeFilterCombo.addItemListener(_il);
        _variableFilterCombo.addItemListener(_il);
    }

    /**
     * add the sub elements of the given element to the name, type and variable models if
     * they pass through the filters. Also, add a table row for each one that passes the filters
     * 
     * @param element - the element whose sub elements are tested against the filters
     * @param tableModel - the main table model
     * @param nameModel - the name filter model
     * @param typeModel - the type filter model
     * @param variableModel - the variable filter model
     * @param nameFilter - the name filter
     * @param typeFilter - the type filter
     * @param variableFilter - the variable filter
     */
    private void addSubElements(Element element,
                                RmaTableModel tableModel,
                                RmaListModel nameModel,
                                RmaListModel typeModel,
                                RmaListModel variableModel,
                                String nameFilter,
                                String typeFilter,
                                String variableFilter)
    {
        // For each sub-element whose full name passes the name filter, its model variables are
        // gathered. With none, one row is added under the variable label "Flow"; otherwise one row
        // is added for each variable that passes the variable and type filters. Column 0 of a row
        // holds the element itself in the first case and its full name in the second.
        Vector elements =
            element.getElementVector();

        Vector<ModelVariable> modelVars = new Vector<ModelVariable>();

        String flowType = "Flow";

        for(int i = 0; i < elements.size(); i++)
        {
            Element e =
                (Element)elements.get(i);
            String elementType = null;
            String elementName = e.getFullName();
            if(!passesFilter(elementName, nameFilter))
            {
                continue;
            }
            modelVars.clear();

            e.getModelVariables(modelVars);

            if(modelVars.size() == 0)
            {
                // no model variables, so list the element under the flow type
                elementType = e.getElementType();
                // An empty or null type falls back to the parent element's type.
                if(elementType == null
                    || elementType.length() == 0)
                {
                    elementType = element.getElementType();
                }
                if(!passesFilter(elementType, typeFilter)
                    || !passesFilter(flowType, variableFilter))
                {
                    continue;
                }
                Vector rowData = new Vector(3);
                rowData.add(e);
                rowData.add(elementType);
                rowData.add(flowType);

                addToList(nameModel, elementName);
                addToList(typeModel, elementType);
                addToList(variableModel, flowType);
                tableModel.addRow(rowData);
            }
            else
            {
                for(int j = 0; j < modelVars.size(); j++)
                {
                    Object mv = modelVars.get(j);
                    if(!passesFilter(mv.toString(), variableFilter))
                    {
                        continue;
                    }
                    elementType = e.getElementType();
                    if(elementType == null
                        || elementType.length() == 0)
                    {
                        elementType = element.getElementType();
                    }
                    if(!passesFilter(elementType, typeFilter))
                    {
                        continue;
                    }

                    Vector rowData = new Vector(3);
                    rowData.add(elementName);
                    rowData.add(elementType);
                    rowData.add(mv);

                    addToList(nameModel, elementName);
                    addToList(typeModel, elementType);
                    addToList(variableModel, mv.toString());
                    tableModel.addRow(rowData);

                }
            }
        }
    }

    /**
     * Keeps each combo list free of duplicates, since many rows share a name, type or variable.
     */
    private void addToList(RmaListModel model, String s)
    {
        if(!model.contains(s))
        {
            model.addElement(s);
        }
    }

    private boolean passesFilter(String check, String filter)
    {
        // An empty or null filter accepts any value, including null; a non-empty filter rejects a
        // null value. The match is a prefix match, not a substring match.
        if(filter == null
            || filter.length() == 0)
        {
            return true;
        }
        if(check == null)
        {
            return false;
        }
        check = check.toLowerCase();
        return check.startsWith(filter);
    }

    /**
     * Checks the type text, record and variable in that order and shows a message only for the
     * first one missing. Returns true only when all three are set.
     */
    public boolean isValidForm()
    {
        String text = null;
        if(_selectedElement == null)
        {
            text = "No Element Selected";
        }
        else if(_selectedTSProxy == null)
        {
            text = "No Time Series Record Selected";
        }
        else if(_selectedModelVariable == null)
        {
            text = "No Variable Selected";
        }
        if(text != null)
        {
            JOptionPane.showMessageDialog(this,
                text,
                "Incomplete Form",
                JOptionPane.INFORMATION_MESSAGE);
        }
        return (text == null) ? true : false;
    }

    /**
     * Returns the displayed selection text, so it follows the format built in setSelectedValueTxt.
     */
    public String getVariableName()
    {
        return _selectedValueTxt.getText();
    }

    public Object getVariable()
    {
        // With a record selected and an MCOutputVariable held, the selected variable's parameter
        // id, variable type and the record's key name are written into it before it is returned.
        // This assumes a model variable is set whenever a record is, as isValidForm checks. Any
        // other object, or no selection, is returned unchanged.
        if(_selectedTSProxy != null)
        {
            if(_variable == null)
            {
                return null;
            }
            if(_variable instanceof MCOutputVariable)
            {
                ((MCOutputVariable)_variable).setParamId(_selectedModelVariable.getParamId());
                ((MCOutputVariable)_variable).setModelVariableId(_selectedModelVariable.getType());
                ((MCOutputVariable)_variable).setProxyName(_selectedTSProxy.getName());
            }
        }
        return _variable;
    }

    public void setVariable(Object ov)
    {
        _variable = ov;
    }

    public String getPanelName()
    {
        return PANEL_NAME;
    }

    public boolean isValidPanel()
    {
        return true;
    }

    public void fillPanel(RssAlt alt)
    {
        // An alternative without a system or without an input time series data set is ignored, and
        // any earlier alternative stays in use.
        RssSystem sys = alt.getSystem();
        if(sys == null)
        {
            return;
        }
        if(alt.getInputTSDataSet() == null)
        {
            return;
        }
        _alt = alt;
        // Null filters list every active record and reset the combo choices to the full set.
        fillForm(null, null, null);
    }

    class TableModel
        extends RmaTableModel
    {

        /**
         * Constructor. Uses the panel's column names with one empty row and no
         * editable columns.
         */
        TableModel()
        {
            // Starts with one row of nulls and a false editable flag for every column.
            super(COLNAMES, new Object[1][COLNAMES.length], new boolean[COLNAMES.length]);
        }

        /**
         * The value returned at the given cell
         * 
         * @param row the row
         * @param col the column
         * @return the value at the cell
         */
        public Object getValueAt(int row,
                                 int col)
        {
            return super.getValueAt(row, col);
        }

        /**
         * The value returned at the given cell
         * 
         * @param row the row
         * @param col the column
         * @return the value at the cell
         */
        public Object getObjectAt(int row,
                                  int col)
        {
            // Gives the same result as getValueAt.
            return super.getValueAt(row, col);
        }
    }

}
