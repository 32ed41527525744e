/*
 * Abstract Swing panel that edits one DssData: a DSS file name, a pathname split into six part
 * fields, the record's units with a chosen interpreted unit, and an optional description.
 * fillPanel copies a record into the fields, and save writes all fields back only when some child
 * component reports a modification. The select button opens a DSSListSelector whose close callback
 * hands chosen containers to the subclass's setDataContainer, and protected setters such as
 * setFileName, setPathName, setUnits and setDataType let subclasses push a selection into the
 * fields. Focus listeners on the file and part fields compare against _oldDssFile and _oldDssPath
 * and fire events named by getPropertyChangeName, while the units combo fires DSS_DATA_PROPERTY.
 */
package hec.rss.wq.dataSources.dss;

import hec.clientapp.client.ClientApp;
import hec.dssgui.DSSListSelector;
import hec.heclib.dss.DSSPathname;
import hec.rss.wq.dataSources.DataSourcePanel;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.WQFlowComputeType;
import hec.wqenginecore.dataSource.timeSeries.DssData;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;

import rma.swing.EnabledJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDescriptionField;
import rma.swing.RmaJPanel;
import rma.swing.RmaJTextField;
import rma.util.RMAUtil;

public abstract class BaseDssPanel extends EnabledJPanel implements DataSourcePanel<DssData> 
{	
	/** Constant for generic DSS data property. */
	public static final String DSS_DATA_PROPERTY = "DssData";
				
	/**
	 * Read only when the selector is first created and the file field is empty, to pick its
	 * starting file and folder; written through setLastSelectedFile.
	 */
	private static String lastSelectedFile;	//static so it is shared by all instances of this panel
	
	/**
	 * Read-only display of the record's units; save writes its text back, with null becoming an
	 * empty string.
	 */
	private JTextField _unitsText;
	/**
	 * Non-editable, so the selection can only be one of the record's available units loaded by
	 * fillPanel.
	 */
	private RmaJComboBox<String> _unitsComboBox;			

	/**
	 * The six part fields hold the A to F parts of the DSS pathname; getDssPath rebuilds the
	 * pathname from them on each call.
	 */
	private RmaJTextField _aPartText;
	private RmaJTextField _bPartText;
	private RmaJTextField _cPartText;
	private RmaJTextField _dPartText;
	private RmaJTextField _ePartText;
	private RmaJTextField _fPartText;
	private RmaJDescriptionField _descField;	
	
	/**
	 * Package-private so the file focus listener can read its text.
	 */
	RmaJTextField _dssFileNameText;	
	private JButton _fileChooserButton;
	/**
	 * Null until the first button press, then kept and reused, so its starting file and folder are
	 * set only once per panel.
	 */
	DSSListSelector _selectFrame;
		
	/**
	 * The record being edited; while null, save does nothing and interpretUnits sees no available
	 * units.
	 */
	private DssData _data;

	/**
	 * Baseline for the path focus listener; setPathName sets it to the pathname in place before
	 * overwriting the parts.
	 */
	String _oldDssPath = null;	//used to store prev values during fill so we can post event when user 'modifies' them.
	/**
	 * Baseline reported as the old value when the file field loses focus; setFileName stores the
	 * text it replaces here.
	 */
	String _oldDssFile = null;	
	/**
	 * save treats any value containing INST-VAL, in any case, as instantaneous and everything
	 * else, null included, as period average.
	 */
	private String _dataType = null;	//stores DataType (INST-CUM, INST-VAL, PER-CUM, etc.
	
	/**
	 * Run by the path focus listener only when the assembled pathname differs from _oldDssPath or
	 * no baseline exists.
	 */
	Runnable _dssChangeAction;	//allow a runnable to be attached when the dss is changed.

	/**
	 * True only while fillPanel runs, so selection changes made by filling fire events but do not
	 * mark the units combo modified.
	 */
	private boolean _ignoreModification;
	
	/**
	 * Runs only after a non-empty selection has been passed to setDataContainer.
	 */
	Runnable				_selectedPathAction;	// action run after the path has been selected in the selector frame
	
	/**
	 * Constructor.
	 * @param showInterpretedUnits indicates whether the interpreted units should be displayed.
	 */
	public BaseDssPanel(boolean showInterpretedUnits)
	{		
		this(showInterpretedUnits, true);
	}

	/**
	 * Constructor.
	 * @param showInterpretedUnits indicates whether the interpreted units should be displayed.
	 * @param showDescription indicates whether the description should be displayed.
	 */
	public BaseDssPanel(boolean showInterpretedUnits, boolean showDescription)
	{		
		super(new GridBagLayout());

		// buildComponents calls the overridable addAccessoryFields, so an override runs before the
		// subclass's own field initializers.
		buildComponents(showInterpretedUnits, showDescription);
		// Listeners are attached only after every component exists.
		addListeners();
	}
		
	/** 
	 * Build the basic components to customize modify the appearance via overriding 
	 * @param showInterpretedUnits - indicates if interpreted units should show up
	 * @param showDescription - indicates if the description should be included
	 */
	private void buildComponents(boolean showInterpretedUnits, boolean showDescription)
	{		
		GridBagConstraints c;
		_dssFileNameText = new RmaJTextField();

		_aPartText = new RmaJTextField(); 
		JPanel aPartField = buildPartField(new JLabel("A:"), _aPartText);

		_bPartText = new RmaJTextField(); 
		JPanel bPartField = buildPartField(new JLabel("B:"), _bPartText);
	
		_cPartText = new RmaJTextField();
		JPanel cPartField = buildPartField(new JLabel("C:"), _cPartText);

		_dPartText = new RmaJTextField();
		JPanel dPartField = buildPartField(new JLabel("D:"), _dPartText);

		_ePartText = new RmaJTextField();
		JPanel ePartField = buildPartField(new JLabel("E:"),_ePartText);
	
		_fPartText = new RmaJTextField();
		JPanel fPartField = buildPartField(new JLabel("F:"), _fPartText);
		
		_unitsText = new RmaJTextField();		
		_unitsText.setEditable(false);		
		
		_fileChooserButton = new JButton(WqI18n.create("BaseDSSPanel.Button.SelectDss").getText());

		// The six parts go into a two-row grid, A, C and E on top and B, D and F below.
		JPanel dssPathPanel = buildDSSPathPanel( aPartField, bPartField, cPartField,
												 dPartField, ePartField,fPartField );

		_unitsComboBox = new RmaJComboBox<String>();
		_unitsComboBox.setEditable(false);
	
		_descField = new RmaJDescriptionField(); 
		_descField.setColumns(20);
		_descField.setRows(5);

		//*************************************************************************************************************
		//                                    THIS PANEL
		//*************************************************************************************************************
		c = new GridBagConstraints();
		// Each label uses RELATIVE width and each value REMAINDER, so every label and value pair
		// ends its own row of the outer grid.
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.gridwidth = GridBagConstraints.RELATIVE;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.INSETS5505;

		add(new JLabel(WqI18n.create("BaseDSSPanel.Label.DssFile").getText()), c);

		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.gridwidth = GridBagConstraints.REMAINDER;
		// A small weight lets the value column take the extra width while labels, at weight 0,
		// keep their preferred size.
		c.weightx = .001;
		c.weighty = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.INSETS5505;
		add(_dssFileNameText, c);
		
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.gridwidth = GridBagConstraints.RELATIVE;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.INSETS5500;
		add(new JLabel(WqI18n.create("BaseDSSPanel.Label.DssPath").getText()), c);

		//panel with dssPathPanel and button
		JPanel dssComboPanel = new RmaJPanel(new GridBagLayout());	

		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.gridwidth = GridBagConstraints.RELATIVE;
		// Inside the path row the part grid takes the width (weight 1) while the button, with fill
		// NONE, keeps its preferred size.
		c.weightx = 1;
		c.weighty = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.INSETS0000;
		dssComboPanel.add(dssPathPanel, c);

		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = .001;
		c.weighty = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.INSETS5505;
		dssComboPanel.add(_fileChooserButton, c);


		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1;
		c.weighty = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.INSETS0000;
		
		add(dssComboPanel,c);

		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.gridwidth = GridBagConstraints.RELATIVE;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.INSETS5505;
		add(new JLabel(WqI18n.create("BaseDSSPanel.Label.Units").getText()), c);

		// The minimum width is fixed at 100 pixels with the field's own height, and the preferred
		// size copies it, so fill NONE keeps the units field at exactly that size.
		_unitsText.setMinimumSize(new Dimension(100, _unitsText.getMinimumSize().height));
		_unitsText.setPreferredSize(_unitsText.getMinimumSize());

		//panel with units and conversion
		JPanel unitsPanel = new RmaJPanel(new GridBagLayout());

		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		// Without interpreted units the text field ends the row; with them it is RELATIVE so the
		// combo panel can follow on the same row.
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = .001;
		if(showInterpretedUnits)
		{
			c.gridwidth = GridBagConstraints.RELATIVE;
			c.weightx = 0;
		}
		c.weighty = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.INSETS5505;
		unitsPanel.add(_unitsText, c);


		if(showInterpretedUnits)
		{
			JPanel unitsComboPanel = new RmaJPanel(new GridBagLayout());
			c.gridx = GridBagConstraints.RELATIVE;
			c.gridy = GridBagConstraints.RELATIVE;
			c.gridwidth = GridBagConstraints.RELATIVE;
			c.weightx = 0;
			c.weighty = 0;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.NONE;
			c.insets = RmaInsets.INSETS5505;
			unitsComboPanel.add(new JLabel(WqI18n.create("BaseDSSPanel.Label.InterpretedUnits").getText()), c);
			
			// The prototype string fixes the combo's width, independent of the unit strings loaded
			// later.
			_unitsComboBox.setPrototypeDisplayValue("XXXXXXXXXXXXXXX");
			
			c.gridx = GridBagConstraints.RELATIVE;
			c.gridy = GridBagConstraints.RELATIVE;
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.weightx = .001;
			c.weighty = 0;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.NONE;
			c.insets = RmaInsets.INSETS5505;
			unitsComboPanel.add(_unitsComboBox, c);		
			
			c.gridx = GridBagConstraints.RELATIVE;
			c.gridy = GridBagConstraints.RELATIVE;
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.weightx = .001;
			c.weighty = 0;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = RmaInsets.INSETS0000;
			unitsPanel.add(unitsComboPanel, c);				
		}

		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = .001;
		c.weighty = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.INSETS0000;
		add(unitsPanel, c);
		
		// Runs after the units row and before the description, so accessory rows appear between
		// those two.
		addAccessoryFields();	//customize some fiddly uses for this class

		if (showDescription)
		{
			c = new GridBagConstraints();
			c.gridx = GridBagConstraints.RELATIVE;
			c.gridy = GridBagConstraints.RELATIVE;
			c.gridwidth = GridBagConstraints.RELATIVE;
			c.weightx = 0;
			c.weighty = 0;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.NONE;
			c.insets = RmaInsets.INSETS5505;
			add(new JLabel(WqI18n.create("BaseDSSPanel.Label.Description").getText()), c);

			c = new GridBagConstraints();
			c.gridx = GridBagConstraints.RELATIVE;
			c.gridy = GridBagConstraints.RELATIVE;
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.weightx = .001;
			c.weighty = 0;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = RmaInsets.INSETS5505;
			add(_descField,c);
		}	
		// An empty label with vertical weight and fill BOTH absorbs leftover height, keeping all
		// rows packed at the top.
		c = new GridBagConstraints();
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = .001;
		c.weighty = .001;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.BOTH;
		c.insets = RmaInsets.INSETS5505;
		add(new JLabel(), c);
		
		//END OF THIS PANEL
		
	}


	/**
	 * Disabling only affects editing; getDssPath still reads the field's text.
	 */
	protected void setEPartEnabled( boolean value )
	{
		_ePartText.setEnabled( value );
	}

	protected void setDPartEnabled( boolean value )
	{
		_dPartText.setEnabled( value );
	}


	private JPanel buildDSSPathPanel( JPanel aPartField, JPanel bPartField, JPanel cPartField,
									  JPanel dPartField, JPanel ePartField, JPanel fPartField )
	{
		// With rows fixed at 2 GridLayout ignores the 4 and derives columns from the count: six
		// parts need (6 + 2 - 1) / 2 = 3 columns, filled row by row.
		JPanel panel = new RmaJPanel( new GridLayout( 2 , 4 ) );
		
		// add the a, c and e parts to the first row
		panel.add( aPartField );
		panel.add( cPartField );
		panel.add( ePartField );

		// stack the b, d and f parts on the second row
		panel.add( bPartField );
		panel.add( dPartField );
		panel.add( fPartField );

		return panel;
	}

		

	/**
	 * Only the part field gets weight and horizontal fill, so it widens while the label keeps its
	 * size.
	 */
	private JPanel buildPartField( JLabel label, JComponent partComponent )
	{
		JPanel panel = new RmaJPanel(new GridBagLayout());
		GridBagConstraints c;

		c = new GridBagConstraints();
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.gridwidth = GridBagConstraints.RELATIVE;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.INSETS5505;
		panel.add(label, c); 

		c = new GridBagConstraints();
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.gridwidth = GridBagConstraints.RELATIVE;
		c.weightx = .001;
		c.weighty = .001;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.INSETS5505;
		panel.add(partComponent,c);

		return panel;
	
	}

	/**
	 * Override this method to add a customized fields that fit for your specific panel
	 * Do not create a separate panel for these new fields.
	 * When this function is called, all the other components are already added and you should use
	 * the grid x y just like those already added
	 */
	protected void addAccessoryFields( )
	{
		
	}

	/**
	 * Called once from the constructor, after buildComponents has created every component used
	 * here.
	 */
	protected void addListeners()
	{
		_dssFileNameText.addFocusListener(new BaseDssPanel$DssFileFocusListener(this));			
		
		_fileChooserButton.addActionListener( event -> fileChooserButtonActionPerformed() );

		//changing the units combo fires a DSS data property change
		_unitsComboBox.addActionListener( event -> unitsComboUpdated() );
		
		// One shared listener instance, so leaving any of the six parts compares the whole
		// pathname against one baseline.
		BaseDssPanel$DssPathFocusListener listener = new BaseDssPanel$DssPathFocusListener(this);
		_aPartText.addFocusListener(listener);
		_bPartText.addFocusListener(listener);
		_cPartText.addFocusListener(listener);
		_dPartText.addFocusListener(listener);
		_ePartText.addFocusListener(listener);
		_fPartText.addFocusListener(listener);
		
		// A non-null text, even empty, registers the panel with Swing's tooltip manager so
		// getToolTipText(MouseEvent) is called.
		setToolTipText("");	//this is required for the getToolTipText render callback
	}

	private void unitsComboUpdated()
	{
		// A null old value means Swing always delivers this event, even when nothing else changed.
		firePropertyChange(DSS_DATA_PROPERTY, null, "");		

		// During fillPanel the flag is set, so only user or queued changes mark the combo modified
		// for save.
		if (!_ignoreModification)
		{
			_unitsComboBox.setModified(true);
		}
	}
	
	/**
	 * Creates the selector on first use and only reshows it on later presses, restoring it when
	 * minimized.
	 */
	private void fileChooserButtonActionPerformed()
	{
		try
		{
			// The finally block restores the default cursor even if creating or showing the
			// selector throws.
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); //wait cursor
			if (_selectFrame == null)
			{
				String title = getSelectorTitle();
				_selectFrame = new DSSListSelector(new BaseDssPanel$DssPathSelectionListener(this), title, 1, 1, false, false);

				_selectFrame.setTitle(title);
	
				//get working directory to help starting location of browser
				String workingDir = ClientApp.Workspace().getWorkspacePath();
				String filePath = _dssFileNameText.getText();
				String dirname = null;
				// Start folder order: the parent of the file in the field, else the parent of
				// lastSelectedFile, else the workspace path when that parent is missing on disk;
				// for example a field holding /runs/flow.dss starts in /runs if that folder
				// exists.
				if (filePath != null && !filePath.isEmpty())
				{
					dirname = parentDirectory(filePath);
					if (dirname != null)
						workingDir = dirname;
				}
				else if (lastSelectedFile != null && !lastSelectedFile.isEmpty())
				{
					filePath = lastSelectedFile;
					dirname = parentDirectory(filePath);
					if (dirname != null)
						workingDir = dirname;
				}
	
				// When both the field and lastSelectedFile are empty, the field's empty text is
				// passed on unchanged.
				_selectFrame.setDssFilename(filePath);
				_selectFrame.setDirectory( workingDir );
			}
			_selectFrame.setVisible(true);
			if(_selectFrame.getState() == Frame.ICONIFIED)
			{
				_selectFrame.restore();
			}
		}
		finally
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)); //return to default pointer
		}
	}

	protected abstract String getSelectorTitle();

	private static String parentDirectory(String filename)
	{
		// Gives an absolute path only for an existing parent folder; a bare name such as flow.dss
		// has no parent and yields null.
		File file = new File(filename);
		File dir = file.getParentFile();
		if(dir != null && dir.exists())
		{
			return dir.getAbsolutePath();
		}
		else
		{
			return null;
		}
	}

	public void validateData()
	{
	}

	@Override
	public void save()
	{		
		// Nothing to write until fillPanel has supplied a record.
		if (_data == null)
		{
			return;
		}

		// Once any child reports a modification every field is written, so one edit rewrites the
		// whole record from the panel.
		if (!RMAUtil.isChildrenModified(this))
		{
			return;
		}
		
		_data.setDescription(_descField.getText());
		_data.setDssFilePath(_dssFileNameText.getText());
		_data.setDssPath(getDssPath());
		
		String unitsText = _unitsText.getText();
		unitsText = unitsText != null ? unitsText : "";
		
		_data.setUnits(unitsText);
								
		// No selection writes an empty interpreted unit rather than null.
		String interpUnits = _unitsComboBox.getSelectedItem() != null ? _unitsComboBox.getSelectedItem().toString() : "";
		_data.setInterpretedUnits(interpUnits);	
		
		// For example INST-VAL or inst-val gives INSTANTANEOUS, while PER-CUM or null gives
		// PERIOD_AVERAGE.
		if(_dataType!=null && _dataType.toUpperCase().contains("INST-VAL"))
			_data.setCompType(WQFlowComputeType.INSTANTANEOUS.id());	
		else
			_data.setCompType(WQFlowComputeType.PERIOD_AVERAGE.id());	
	}
	
	@Override
	public void fillPanel(DssData data)
	{
		String units;
		
		// Set before clearing and reset in the finally block, so it is cleared even on the early
		// return for a null record.
		_ignoreModification = true;
		try
		{
			// With a null record the text fields end up empty but the units text and combo keep
			// their earlier contents, since clearPanel leaves them alone.
			clearPanel();
			_data = data;
			
			if(_data==null)
				return;					
			
			_descField.setText( _data.getDescription() );
			_dssFileNameText.setText(_data.getDssFilePath());
			
			String dssPath = _data.getDssPath();
			DSSPathname dssPathname = new DSSPathname(dssPath);
			_aPartText.setText(dssPathname.aPart());
			_bPartText.setText(dssPathname.bPart());
			_cPartText.setText(dssPathname.cPart());
			_dPartText.setText(dssPathname.dPart());
			_ePartText.setText(dssPathname.ePart());
			_fPartText.setText(dssPathname.fPart());
	
			// Units are never null past this line, so interpretUnits below takes its containment
			// branch.
			units = _data.getUnits() != null ? _data.getUnits() :"";
			_unitsText.setText(units);
			String[] availableUnits = _data.getAvailableUnits();
			// The combo model is replaced on each fill with the record's available units.
			_unitsComboBox.setModel(new DefaultComboBoxModel<String>(availableUnits));
			String dbInterpUnits = _data.getInterpretedUnits();
	
	
			if (dbInterpUnits != null && !dbInterpUnits.isEmpty())	//cached, set this not the parameter units
			{
				_unitsComboBox.setSelectedItem(dbInterpUnits);
			}
			else	//first time need to interpret units
			{
				String interpUnits = interpretUnits(units);
	
				if (!interpUnits.isEmpty())
				{
					// The queued unitsComboUpdated runs after the finally block clears
					// _ignoreModification, so a freshly interpreted unit is marked modified and
					// save will write it.
					_unitsComboBox.setSelectedItem(interpUnits);
	
					// Combo box stay modified on startup unless this event is queue'd
					SwingUtilities.invokeLater(() -> unitsComboUpdated());
				}
				else
				{
					// Since units are non-null here, no interpreted unit means the available list
					// was empty (index -1 clears the selection) or the chosen entry was itself
					// empty.
					_unitsComboBox.setSelectedIndex( availableUnits.length > 0 ? 0: -1 );
				}
			}
		}
		finally
		{
			_ignoreModification = false;
		}
	}

	public String getDssFilePath() 
	{
		return _dssFileNameText.getText();
	}

	/**
	 * Null part texts become empty parts; the joined string comes from DSSPathname.getPathname.
	 */
	public String getDssPath()
	{
		String a = _aPartText.getText();
		String b = _bPartText.getText();
		String c = _cPartText.getText();
		String d = _dPartText.getText();
		String e = _ePartText.getText();
		String f = _fPartText.getText();

		DSSPathname pathname = new DSSPathname();
		pathname.setAPart(a != null ? a : "");
		pathname.setBPart(b != null ? b : "");
		pathname.setCPart(c != null ? c : "");
		pathname.setDPart(d != null ? d : "");
		pathname.setEPart(e != null ? e : "");
		pathname.setFPart(f != null ? f : "");

		return pathname.getPathname();
	}

	/**
	 * Units text and combo are not touched; fillPanel reloads them when it has a record.
	 */
	protected void clearPanel()
	{
		_descField.setText( "" );
		_dssFileNameText.setText("");
		_aPartText.setText("");
		_bPartText.setText("");
		_cPartText.setText("");
		_dPartText.setText("");
		_ePartText.setText("");
		_fPartText.setText("");
	}
	
	@Override
	public String getToolTipText(MouseEvent event)
	{
		// A debug tip shown only while Alt, Ctrl and Shift are all held; returning null shows no
		// tip.
		if(event.isAltDown() && event.isControlDown() && event.isShiftDown())
		{
			return "Class: " + getClass().getName() + " hash:" + System.identityHashCode(this);
		}
		else
		{
			return null;
		}
	}
	
	public void setSelectedPathListener( Runnable action )
	{			
		// The action runs after setDataContainer whenever the selector closes with a non-empty
		// selection.
		_selectedPathAction = action;
	}

	/**
	 * Null or empty clears the selection; a value missing from the non-editable combo's list
	 * leaves the current selection unchanged.
	 */
	protected void setInterpUnits(String interpUnits)	//sets an interpreted unit if it exists
	{
		if(interpUnits != null&& !interpUnits.isEmpty())
			_unitsComboBox.setSelectedItem(interpUnits);
		else
			_unitsComboBox.setSelectedIndex(-1);
	}

	protected void setDataType(String dataType)
	{
		// Only save reads this, to choose the compute type.
		_dataType = dataType;
	}

	protected void setUnits(String units)
	{
		_unitsText.setText(units);
	}

	protected void setFileName(String filePath)
	{
		// The replaced text becomes the baseline and the field is marked modified, so save writes
		// it and the next focus loss on the field fires the change.
		_oldDssFile = _dssFileNameText.getText();
		_dssFileNameText.setText(filePath);
		_dssFileNameText.setModified(true);
	}

	protected void setPathName(String pathname)
	{
		// The replaced pathname becomes the baseline, so the next focus loss on a part field
		// reports it and runs the change action if it differs.
		_oldDssPath = getDssPath();
		
		DSSPathname dssPathname = new DSSPathname(pathname);
		_aPartText.setText(dssPathname.aPart());
		_bPartText.setText(dssPathname.bPart());
		_cPartText.setText(dssPathname.cPart());
		_dPartText.setText(dssPathname.dPart());
		_ePartText.setText(dssPathname.ePart());
		_fPartText.setText(dssPathname.fPart());
	}

	protected void closeSelectorFrame()
	{
		// Only hides the window; the next button press reshows the same selector.
		if (_selectFrame != null)
		{
			_selectFrame.setVisible(false);
		}
	}

	protected void setLastSelectedFile(String lastSelectedFile)
	{
		// Static, so it also affects other panels whose selector has not been created yet.
		BaseDssPanel.lastSelectedFile = lastSelectedFile;
	}

	/**
	 * Receives the selector's non-empty selection, before _selectedPathAction runs.
	 */
	protected abstract void setDataContainer(List[] dataContainerLists);

	/**
	 * A single available unit containing units, ignoring case, wins outright; otherwise the
	 * closest by Levenshtein distance is chosen, among the containing ones if several exist, else
	 * among all. Example: mg/l with mg/L and ug/L picks mg/L by containment; deg C with degC and
	 * degF has no containment and picks degC at distance 1 versus 2.
	 */
	public String interpretUnits(String units)
	{
		String[] availableUnits = new String[]{};
		if (_data != null)
		{
			availableUnits = _data.getAvailableUnits();
		}
		String interpUnits = "";

		// An empty units string is contained in every entry, so with two or more entries the
		// shortest wins, its distance being its own length.
		if(units!=null)	//make sure it is initialized
		{
			//first look for a match where parameter units is contained in combo units
			ArrayList<String> al = new ArrayList<String>();
			for(String unit : availableUnits)
			{
				if(unit.toLowerCase().contains(units.toLowerCase()))
				{
					al.add(unit);
				}
			}

			if(al.size() == 1)
			{
				interpUnits = al.get(0);
			}
			else
			{
				//search the partial matches if there are several, otherwise all available units
				List<String> searchList = al.size() > 1 ?
					al : Arrays.asList(availableUnits);

				//use the levenshtein string distance to find the best match
				int distance = Integer.MAX_VALUE; //levenshtein distance
				// Starting at Integer.MAX_VALUE makes the first candidate always taken, and the
				// strict less-than keeps the earliest entry on ties.
				for (String possUnits : searchList)
				{
					int tempDistance = StringUtils.getLevenshteinDistance(units, possUnits);

					if (tempDistance < distance)
					{
						distance = tempDistance;
						interpUnits = possUnits;
					}
				}
			}
		}
		else	//no param units, just get a unit
		{
			// Null units fall back to the first available unit, or stay empty when the list is
			// empty.
			if(availableUnits.length>0)	
			{
				interpUnits = availableUnits[0];
			}
		}
		return interpUnits;
	}

	@Override
	public void setVisible(boolean state)
	{
		super.setVisible(state);
		// Hiding the panel also hides an open selector window.
		if (!state)
		{
			closeDssSelector();
		}
	}
	
	protected void closeDssSelector()
	{
		if (_selectFrame != null && _selectFrame.isVisible())
		{
			_selectFrame.setVisible(false);
		}
	}	

	public void setDssChangeListener(Runnable action)
	{
		// Runs only when the assembled pathname changes on a part field's focus loss, not when the
		// file name changes.
		_dssChangeAction = action;
	}

	/**
	 * Names the events fired by both focus listeners; the units combo uses DSS_DATA_PROPERTY
	 * instead.
	 */
	protected abstract String getPropertyChangeName();

	/**
	 * Public, so the focus listeners of the file and path fields can report their changes.
	 */
	@Override
	public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		// Swing skips delivery when old and new values are equal and non-null, so leaving an
		// unchanged field notifies no one.
		super.firePropertyChange(propertyName, oldValue, newValue);
	}
}
