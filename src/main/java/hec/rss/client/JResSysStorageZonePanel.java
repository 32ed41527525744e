/*
 * Swing panel that edits one system storage zone: its name, its description, and a two-table grid.
 * The grid's upper row picks, for each reservoir, a storage zone from that reservoir's op set. The
 * lower table holds the storage percentage values for each reservoir column. setData stores the
 * zone list and op sets, selectZone or fillPanel loads a zone into the widgets, and savePanel
 * writes the widgets back into the current SystemStorageZone. Finishing a cell edit or changing a
 * combo replots, and a combo change also saves and asks the parent panel to re-sort its tree.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.gfx2d.ComplexSeasonalData;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.G2dPanelProp;
import hec.gfx2d.G2dPlotProp;
import hec.gfx2d.HotPlotDefaults;
import hec.gfx2d.PlotDefaults;
import hec.gfx2d.PlotDefaultsManager;
import hec.gfx2d.SimpleSeasonalData;
import hec.model.SeasonalRecord;
import hec.rss.model.OpSet;
import hec.rss.model.OpSetRef;
import hec.rss.model.ResSystemOpSet;
import hec.rss.model.ReservoirElement;
import hec.rss.model.ReservoirSysOp;
import hec.rss.model.StorageZone;
import hec.rss.model.SystemReservoirStorage;
import hec.rss.model.SystemStorageZone;
import hec.rss.model.ZoneBounds;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import rma.lang.Modifiable;
import rma.swing.DefaultJPanel;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJDescriptionField;
import rma.swing.RmaJDssPathPartField;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextField;
import rma.swing.print.PageText;
import rma.swing.table.TwoTablesOneFixedPanel;
import rma.util.RMAIO;

public class JResSysStorageZonePanel extends DefaultJPanel
    implements ActionListener, FocusListener, ItemListener,
    CellEditorListener, Modifiable
{
	/**
	 * Shared inset constants, each named by its top, left, bottom and right values.
	 */
	Insets INSETS5505 = new Insets(5,5,0,5);
	Insets INSETS5500 = new Insets(5,5,0,0);
	Insets INSETS5550 = new Insets(5,5,5,0);
	Insets INSETS5555 = new Insets(5,5,5,5);
	Insets INSETS0000 = new Insets(0,0,0,0);
	
	/**
	 * Holds SystemStorageZone objects; fillPanel, selectZone and plotStorageZone cast every
	 * element to that type.
	 */
	Vector _zoneData = null;
	ResSystemOpSet _opSet = null;
	ReservoirSysOp _resSysOp = null;
	/**
	 * Zone shown in the widgets; setData clears it, and fillPanel falls back to the first element
	 * of _zoneData when it is null.
	 */
	SystemStorageZone _currentZone = null;
	/**
	 * Name recorded by the last savePanel; focusLost hands it to the parent tree as the previous
	 * name, and it starts empty.
	 */
	String _oldStorageName = "";
	/**
	 * Both the combo listener and focusLost cast this to JResSysSysOpsPanel, so it must be that
	 * type once zones are edited.
	 */
	DefaultJPanel _parent = null;
	/**
	 * While true, setModified drops its calls, so filling the widgets by code does not mark the
	 * panel as changed.
	 */
	boolean _ignoringModifiedEvents = false;
	/**
	 * Minimum size of the table panel's first component, computed and enlarged once in fillPanel
	 * and then reused.
	 */
	Dimension minimumSize = null;
	
	
    JLabel jStorageLabel = new JLabel();
    JLabel jDescriptionLabel = new JLabel();
    JPanel jNameDescPanel = new JPanel();
    JPanel jTablePanel = new JPanel();
    JPanel jBottomPanel = new JPanel();
    RmaJTextField jStorageZoneTxt = new RmaJDssPathPartField();
    RmaJDescriptionField jDescriptionTxt = new RmaJDescriptionField();
    /**
     * Upper table has one row of per-reservoir zone combos; lower table has one column of storage
     * values per reservoir.
     */
    TwoTablesOneFixedPanel jSysStorageZoneTabelPanel = new TwoTablesOneFixedPanel();

    //Constructor
    public JResSysStorageZonePanel() {

        jStorageLabel.setText("System Storage Zone");
        jDescriptionLabel.setText("Description");
        buildPanel();
    }


    /**
     * Build Storage Zone Panel
     */
    private void buildPanel() {

        // The name and description panel sits in row 0 and fills horizontally, while the table
        // panel in row 1 takes all extra space.
        setLayout(new GridBagLayout());
        jNameDescPanel.setLayout(new GridBagLayout());
		jTablePanel.setLayout(new GridBagLayout());

	    Insets insets1055 = new Insets(5, 10, 0, 0);
        jNameDescPanel.add(jStorageLabel,
		   new RmaGridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
					     GridBagConstraints.WEST, 
					     GridBagConstraints.NONE, insets1055, 0, 0));
		jNameDescPanel.add(jDescriptionLabel,
			   new RmaGridBagConstraints(0, 1, 1, 1, 0.0, 1.0,
						 GridBagConstraints.WEST,
						 GridBagConstraints.NONE, insets1055, 0, 0));

        jNameDescPanel.add(jStorageZoneTxt,
		   new RmaGridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
					     GridBagConstraints.WEST,
					     GridBagConstraints.BOTH,
                                     new Insets(5, 5, 0, 5), 0, 0));
		// Empty filler in column 2 shares the horizontal weight with the name field, so the name
		// field gets only part of the row.
		jNameDescPanel.add(new JPanel(),
			   new RmaGridBagConstraints(2, 0, 1, 1, 1.0, 0.0,
						 GridBagConstraints.WEST,
						 GridBagConstraints.HORIZONTAL,
						 new Insets(5, 0, 0, 5), 0, 0));

        // Description spans columns 1 and 2 with vertical weight; an ipady of -3 trims 3 pixels
        // from its preferred height.
        jNameDescPanel.add(jDescriptionTxt,
			   new RmaGridBagConstraints(1, 1, 2, 1, 1.0, 1.0,
						 GridBagConstraints.WEST,
						 GridBagConstraints.BOTH,
						 INSETS5555, 0, -3));

    	int size = jStorageZoneTxt.getHeight();
    	Font font = jStorageZoneTxt.getFont();
    	size = font.getSize();
		add(jNameDescPanel,
			   new RmaGridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
						 GridBagConstraints.NORTHWEST,
						 GridBagConstraints.HORIZONTAL,
						 INSETS0000, 0, 0));

        jDescriptionLabel.setLabelFor(jDescriptionTxt);

        jDescriptionTxt.setLineWrap(true);
        jDescriptionTxt.setWrapStyleWord(true);

        Dimension ts = new Dimension(50, 25);
        jDescriptionTxt.setMinimumSize(ts);
        Font dfont = jDescriptionTxt.getFont();
        int dsize = dfont.getSize();
        jDescriptionTxt.setSize(10, 22);

        TitledBorder tb = new TitledBorder(
        	"Contributing Zones per Reservoir and their Relative Balance");
        jTablePanel.setBorder(tb);
        
		jTablePanel.add(jSysStorageZoneTabelPanel,
				   new RmaGridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
							 GridBagConstraints.NORTHWEST,
							 GridBagConstraints.BOTH,
							 INSETS0000, 0, 0));

        // Finishing an edit in the upper table calls editingStopped, which replots.
        jSysStorageZoneTabelPanel.getUpperTable().addCellEditorListener(this);
        
		add(jTablePanel, new RmaGridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
						     GridBagConstraints.NORTHWEST,
						     GridBagConstraints.BOTH,
						     new Insets(5, 0, 0, 0), 0, 0));

        // Losing focus on the name field pushes the new name into the zone and the parent tree
        // through focusLost.
        jStorageZoneTxt.addFocusListener(this);

        jStorageLabel.setDisplayedMnemonic('S');
        jStorageLabel.setLabelFor(jStorageZoneTxt);
        jDescriptionLabel.setDisplayedMnemonic('D');
        jDescriptionLabel.setLabelFor(jDescriptionTxt);
    }

    /**
     * Only stores references and clears _currentZone; the caller must call selectZone or fillPanel
     * to show anything.
     */
    public void setData(Vector szoneData, ResSystemOpSet opSet,
			ReservoirSysOp resSysOp) {
	_zoneData = szoneData;
	_opSet = opSet;
	_resSysOp = resSysOp;
	_currentZone = null;
    }

    public void setParent(DefaultJPanel parent) {
	_parent = parent;
    }

    public void editingCanceled(ChangeEvent e) {
    }

    public void editingStopped(ChangeEvent e) {
	replot();
    }

    public void actionPerformed(ActionEvent event) {
	Object source = event.getSource();
	
    }

    
    /**
     * Creates the vector on first use and appends; the widgets are not refreshed.
     */
    public void addData(SystemStorageZone szone) {
	if (_zoneData == null) {
	    _zoneData = new Vector();
	}
	_zoneData.addElement(szone);
    }
    
    
    /**
     * Returns false for a null name or when saving pending edits fails, such as on a blank name.
     * Otherwise it returns true whether or not a case-insensitive match exists, and only a match
     * changes _currentZone and refills the panel.
     */
    public boolean selectZone(String zoneName) {
	if (zoneName == null) {
	    return false;
	}
	else {
	    if (isModified()) {
		if (!savePanel()) {
		   return false;
		}
	    }
	}
	for (int i = 0; i < _zoneData.size(); i++) {
	    SystemStorageZone szone = (SystemStorageZone) _zoneData.elementAt(i);
	    if (zoneName.equalsIgnoreCase(szone.getName())) {
		_currentZone = szone;
		fillPanel();
		return true;
	    }
	}
	return true;
    }

    public void setIgnoringModifiedEvents(boolean ignore) {
	_ignoringModifiedEvents = ignore;
    }

    public boolean isIgnoringModifiedEvents() {
	return _ignoringModifiedEvents;
    }

    /**
     * Returns early unless the zone list is non-empty and both op set references are present.
     * Modified events are suppressed while both tables are rebuilt from the reservoir ids of
     * _resSysOp.
     */
    public void fillPanel() {
	if (_zoneData == null || _zoneData.size() == 0 ||
	    _opSet == null || _resSysOp == null) {
	    return;
	}
	
	setIgnoreModifiedEvents(true);
	
	if (_currentZone == null) {
	    _currentZone = (SystemStorageZone) _zoneData.elementAt(0);
	}
	
	clearPanel();
	String name = _currentZone.getName();
	jStorageZoneTxt.setText(name);
	String desc = _currentZone.getDescription();
	jDescriptionTxt.setText(desc);
	
	RmaJTable table = jSysStorageZoneTabelPanel.getLowerTable();
	RmaJTable schemeTable = jSysStorageZoneTabelPanel.getUpperTable();
	table.setSelectionMode(table.MULTIPLE_INTERVAL_SELECTION);
	
	//get the ids of the reservoirs associated with the system storage,
	//marking the ones that cannot be found
	int[] resIds = _resSysOp.getReservoirIDs();
	
	int count = 0;
	// Two passes compact the ids: the first marks reservoirs that cannot be found as -1 and counts
	// the rest, the second copies the survivors. For example, ids {3,7,9} with 7 missing give a
	// count of 2 and {3,9}.
	for (int i = 0; i < resIds.length; i++) {
		ReservoirElement resElem = _resSysOp.getReservoirById(resIds[i]);
		if (resElem != null) {
			count++;
		}
		else {
			resIds[i] = -1;
		}
	}   
 
	//keep only the ids of existing reservoirs
	int[] resIds2 = new int[count];
	int ii = 0;
	for (int i = 0; i < resIds.length; i++) {
		if (resIds[i] == -1) {
			continue;
		}
		resIds2[ii] = resIds[i];
		ii++;
	}	
	resIds = resIds2;
	
	
	//columns
	String[] comboLabels = new String[resIds.length];
	String[] cols = new String[resIds.length];
	
	//fill up labels
	Arrays.fill(cols, "");
	// One blank-labelled column per reservoir; the real labels are set after the loop, once names
	// are known.
	schemeTable.setNumColumns(cols.length);
	schemeTable.setColumnLabels(cols);
	schemeTable.setMlHeaderRenderer();

	//add one row and force editing area
	schemeTable.setNumRows(1);
	// Because minimumSize is cached, the 15 pixel height increase is applied only on the first
	// fill.
	if (minimumSize == null) {	
		JComponent comp =  (JComponent)jSysStorageZoneTabelPanel.getComponent(0);
		minimumSize = comp.getMinimumSize();
		minimumSize.height += 15;
		comp.setMinimumSize(minimumSize);
	}
    
	
	//fill up labels
	Arrays.fill(comboLabels, "% Storage");
	table.setNumColumns(comboLabels.length);
	table.setColumnLabels(comboLabels);

	// Lower table starts at 10 rows; row 0 is grey and disabled and carries a fixed value of 100
	// for each reservoir.
	int numberOfPartitions = 10;
	table.setNumRows(numberOfPartitions);
	
    table.setRowBackground(0, Color.lightGray);
    
    table.setRowEnabled(false, 0);
    
    for (int i = 0; i < resIds.length; i++) {
		ReservoirElement resElem = _resSysOp.getReservoirById(resIds[i]);
		table.setCell(RMAIO.toTable(100), 0, i);
		if (resElem == null) {
			comboLabels[i] = "Unknown";
		}
		else {
			//get the storage zone associated with this reservoir
			OpSetRef opRef = _opSet.getOpSetReferences(resElem);
			String ownerName = "Unknown";
	        if (opRef != null) {
	        	ownerName = opRef.getDisplayName();
	        }	
			// The header gives the reservoir name and, on a second line, the op set display name
			// or "Unknown"; the multi-line header renderer set above shows both lines.
			comboLabels[i] = resElem.getName()+"\n("+ownerName+")";
			OpSetRef opSetRef = _opSet.getOpSetReferences(resElem);
			resElem.getReservoirOp().getOperationSets();
			if (opSetRef != null) {
			    OpSet opSet = opSetRef.getOpSet();
			    Vector zv = opSet.getZoneVector();
			    if (zv != null && zv.size() != 0) {
	                // Each reservoir column gets a combo of its op set's zones, and the cell
	                // defaults to the first zone until a saved bound replaces it below.
	                final JComboBox cb = schemeTable.setComboBoxEditor(i, 
	                    zv);
	
	                cb.addItemListener(new ItemListener() {
	                        public void itemStateChanged(ItemEvent itemEvent) {
	                            int state = itemEvent.getStateChange();
	
	                            // The listener ignores the deselect half of a change, events with
	                            // no parent, and changes made while no editor is active, such as
	                            // setCell calls during filling. Any other selection saves the
	                            // panel and asks the parent to re-sort its tree nodes.
	                            if (state == itemEvent.DESELECTED) {
	                                return;
	                            }
	
	                            if (_parent == null) {
	                                return;
	                            }
	
	                            if (schemeTable.getEditorComponent() == null) {
	                                return;
	                            }
	
	                            savePanel();
	                            ((JResSysSysOpsPanel)_parent).resortTreeNodes();
	
	                        }
	                    });
	
	                if (zv.size() > 0) {
	                   schemeTable.setCell(zv.elementAt(0), 0, i);
	                }
	            }
			}
		}
		
    }
    
	schemeTable.setColumnLabels(comboLabels);
     
	//if there is a current zone
	if (_currentZone != null) {
	    //Fill up system storage information
	    for (int i = 0; i < resIds.length; i++) {
			// Saved zone bounds replace the default combo value. Saved storage values overwrite
			// the lower column from row 0, including the fixed 100 row. If more values exist than
			// rows, the table grows to the data length plus 5 spare rows; for example, 12 values
			// on 10 rows gives 17 rows.
			ZoneBounds zoneBounds = _currentZone.getStorageZoneBounds(resIds[i]);
			SystemReservoirStorage storage = _currentZone.getSystemStorage(resIds[i]);
		    if (zoneBounds != null) {
			schemeTable.setCell(zoneBounds.getUpperBound(), 0, i);
		    }		    
		    if (storage != null) {
				double[] data = storage.getStorageValues();
				if (table.getNumRows() < data.length) {
				    table.setNumRows(data.length + 5);
				}
			    for (int j = 0; j < data.length; j++) {
				table.setCell(RMAIO.toTable(data[j]), j, i);
			    } 
	        }
	    }
	}
	
	//Print info
	String wrkspc = null,titles="";
	// Builds print header text from the workspace title and zone name; _currentZone is non-null
	// here because the fallback above has run.
	ClientApp.app();
    wrkspc = new String("Workspace: "+ClientApp.Workspace().getTitleName());
    titles = wrkspc +"\n Storage Zone: "+_currentZone.getName()+" \n ";
    PageText page = new PageText(titles,0);
	// Every upper-table column is set to a width of 150.
	int[] widths = new int[schemeTable.getColumnCount()];
	Arrays.fill(widths, 150);
	schemeTable.setColumnWidths(widths);
	replot();
	setIgnoreModifiedEvents(false);
    }

    /**
     * Passes the flag to the superclass only while modified events are not being ignored.
     */
    public void setModified(boolean modified) {
	if (!isIgnoringModifiedEvents()) {
	    super.setModified(modified);
	}
    }
    
    public void refresh() {
    }

    /**
     * A blank name posts an error and returns false with nothing changed. Otherwise it stores name
     * and description and commits both tables' edits. Then, for each reservoir that is found and
     * whose upper cell holds a StorageZone, it replaces that reservoir's zone bounds and storage
     * list. It needs a non-null _currentZone.
     */
    public boolean savePanel() {
	if (jStorageZoneTxt.getText().equals("")) {
	    RMAIO.postError(this, "Cannot have a empty storage zone name!");
	    return false;
	}
	
	_currentZone.setName(jStorageZoneTxt.getText());
	_oldStorageName = jStorageZoneTxt.getText();
	_currentZone.setDescription(jDescriptionTxt.getText());
	
	RmaJTable table = jSysStorageZoneTabelPanel.getLowerTable();
	RmaJTable schemeTable = jSysStorageZoneTabelPanel.getUpperTable();

	table.commitEdit(true);
	schemeTable.commitEdit(true);
	
	//get the ids of the reservoirs associated with the system storage
	int[] resIds = _resSysOp.getReservoirIDs();
	
	for (int i = 0; i < resIds.length; i++) {
		ReservoirElement resElem = _resSysOp.getReservoirById(resIds[i]);
		if (resElem == null) {
			continue;
		}
		Object grade = schemeTable.getCell(0, i);
		if (grade instanceof StorageZone) {
			StorageZone sz = (StorageZone)grade;
			OpSetRef opSetRef = _opSet.getOpSetReferences(resElem);
			ZoneBounds zb = new ZoneBounds(resElem.getIndex(), 
				opSetRef.getOpSetID(),sz,null);
		    _currentZone.addStorageZoneBounds(resElem, zb);
		    SystemReservoirStorage srs = new SystemReservoirStorage(resElem.getIndex());
		    for (int j = 0; j < table.getNumRows(); j++) {
				// Only parsed values other than NEGATIVE_INFINITY are kept, so the fixed 100 in
				// row 0 is stored like any other value.
				double data = RMAIO.parseDouble(table.getCell(j, i));
				if (data != Double.NEGATIVE_INFINITY) {
				    srs.addStorageValue(data);
				}
		    }
		    _currentZone.addSystemReservoirStorage(resElem, srs);
		}
    }
	
	replot();
	setModified(false);
	
	return true;
    }

    /**
     * Empties both text fields and both tables' contents; fillPanel sets the column and row counts
     * again afterwards.
     */
    public void clearPanel() {
	jStorageZoneTxt.setText("");
	jDescriptionTxt.setText("");
	RmaJTable table = jSysStorageZoneTabelPanel.getLowerTable();
	RmaJTable schemeTable = jSysStorageZoneTabelPanel.getUpperTable();

	String[] labels = {""};
	table.clearAll();
	schemeTable.clearAll();
	
    }
    
    public void replot() {
	plotStorageZone();
    }

    public void focusGained(FocusEvent event) {
    }


    /**
     * A blank name is restored from the zone and an error is posted. Otherwise the zone takes the
     * new name, and the parent tree is told of the rename from _oldStorageName, the name at the
     * last save.
     */
    public void focusLost(FocusEvent event) {
	Object source = event.getSource();
	
	if (_currentZone == null) {
	    return;
	}
	
	if (source == jStorageZoneTxt) {
	    if (jStorageZoneTxt.getText().equals("")) {
		jStorageZoneTxt.setText(_currentZone.getName());
		RMAIO.postError(this, "Cannot have a blank Rule Name!");
		return;
	    }
	    _currentZone.setName(jStorageZoneTxt.getText());
	    ((JResSysSysOpsPanel)_parent).treeDataChanged(0, jStorageZoneTxt.getText(),
		 _oldStorageName);		
	}
    }
    
	/**
	 * Saves only when modified; the result of savePanel is not checked, so a blank name just posts
	 * the error.
	 */
	public void deselectPanel()
    {
   	   if(isModified())
	   {
		savePanel();   
	   }
    }

    /**
     * Installs HotPlotDefaults only while configuring and restores the previous defaults after.
     * The x axis is fixed at 0 to 525600 minutes, a 365-day year, and the elevation axis is
     * reversed.
     */
    private void configurePlotPanel(G2dPanel graphPanel) {
	PlotDefaults defs = PlotDefaultsManager.getDefaults();
	PlotDefaultsManager.setDefaults(new HotPlotDefaults());
	
	//Set panel properties
	G2dPanelProp panelProperties = new G2dPanelProp();
	panelProperties.hasTitle = false;
	panelProperties.hasToolbar = false;
	panelProperties.hasLegend = false;
	
	//Set plot properties
	G2dPlotProp plotProperties = new G2dPlotProp();
	plotProperties.hasXScroll = false;
	plotProperties.hasYScroll = false;
		plotProperties.x1AxisProp.name = "Minutes";
	plotProperties.x1AxisProp.type = 2;
	plotProperties.y1AxisProp.type = 0;
	plotProperties.y1AxisProp.name = "Elevation";
	//No. of tic label layers for X axis
	plotProperties.x1AxisProp.numTicLabelLayers = 1;
	plotProperties.hasX1Label = false;
	
	//flip to our needs
	plotProperties.y1AxisProp.isReversed = true;
	
	plotProperties.x1AxisProp.isDefaultLimits = false;
	plotProperties.x1AxisProp.min = 0.0;
	plotProperties.x1AxisProp.max = 525600.0;
	    
	panelProperties.addPlotProp(plotProperties);
	
	graphPanel.configurePanel(panelProperties);
	PlotDefaultsManager.setDefaults(defs);
	
    }

    /**
     * Builds one ComplexSeasonalData per zone. Curves for the current zone come from the live
     * combo cells of the upper table, and curves for other zones come from their saved upper
     * bounds. Each curve is stretched to the same number of years.
     */
    private void plotStorageZone() {
	Vector dataToPlot = new Vector();
	Vector curveLabels = new Vector();
	
	if ( _zoneData == null) { 
	    return;
	}
	
	//find the largest number of years (525600 minutes each) spanned
	//by any zone's seasonal record
	int maxNumberOfYears = 1;
	for (int i = 0; i < _zoneData.size(); i++) {
		SystemStorageZone zone = (SystemStorageZone) _zoneData.elementAt(i);
		Vector zoneBoundsVector = zone.getAllStorageZoneBounds();
	
		for (int j=0; j < zoneBoundsVector.size(); j++) {
			ZoneBounds zoneBounds = (ZoneBounds) zoneBoundsVector.elementAt(j);
	   	 	StorageZone upper = zoneBounds.getUpperBound();
	   	 	if (upper != null) {
				SeasonalRecord xyData = upper.getSeasonalRecord();
				if (xyData != null) {
					if (xyData.getTimeArray() != null && xyData.getTimeArray().length > 1) {
						int[] times = xyData.getTimeArray();
						int diff = times[times.length-1] - times[0];
						int numberOfYears = diff/525600;
						int remain = diff % 525600;
						if (remain > 0) {
							numberOfYears = numberOfYears + 1;
						}
						if (numberOfYears > maxNumberOfYears) {
							maxNumberOfYears = numberOfYears;
						}
					}
				}
			}
		}
    }
	for (int i = 0; i < _zoneData.size(); i++) {
	    ComplexSeasonalData cxyData = new ComplexSeasonalData();
	    cxyData.setYAxisName("Elevation");
	    SystemStorageZone zone = (SystemStorageZone) _zoneData.elementAt(i);
	    if (zone == _currentZone) {
		//for current zone based on the values in the combo box
			RmaJTable table = jSysStorageZoneTabelPanel.getUpperTable();
			// Commits a pending combo edit so the cells read below reflect the current selection.
			table.commitEdit(true);
			
			for (int j = 0; j < table.getColumnCount(); j++) {
				
				Object grade = table.getCell(0, j);
		
				if (grade instanceof StorageZone) {
					StorageZone sz = (StorageZone)grade;
					SeasonalRecord xyData = sz.getSeasonalRecord();
					if (xyData != null) {
					    SimpleSeasonalData sxyData = new SimpleSeasonalData();
					    sxyData.setData(xyData);
					    sxyData.setPlotYears(maxNumberOfYears);
					    sxyData.setInterpolationType("linear");
					    sxyData.calcPlotArrays();
					    cxyData.addData(sxyData);
					}
				} 
			
			}
	    }
	    else {
	    
			
			Vector zoneBoundsVector = zone.getAllStorageZoneBounds();
			
			for (int j=0; j < zoneBoundsVector.size(); j++) {
				ZoneBounds zoneBounds = (ZoneBounds) zoneBoundsVector.elementAt(j);
		   	 	StorageZone sz = zoneBounds.getUpperBound();
				if (sz == null) {
					continue;
				}
				
				SeasonalRecord xyData = sz.getSeasonalRecord();
				if (xyData != null) {
					SimpleSeasonalData sxyData = new SimpleSeasonalData();
					sxyData.setData(xyData);
					sxyData.setPlotYears(maxNumberOfYears);
					sxyData.setInterpolationType("linear");
					sxyData.calcPlotArrays();
					cxyData.addData(sxyData);
				}
			}
	    }
	    cxyData.calcPlotArrays();
	    dataToPlot.addElement(cxyData);
	        
	}
	
    }

}
