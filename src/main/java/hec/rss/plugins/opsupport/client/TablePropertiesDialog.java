/*
 * Shows a dialog for editing how table rows are drawn for each test type. The rows are
 * OsiTableProperty objects in priority order, and each has an optional font name, bold, italic,
 * foreground and background setting that takes effect only while its matching "use" flag is on.
 * fillForm loads an OsiTableProperties object into a PropertyTableModel that holds clones of its
 * rows, so the move buttons and the lower editing panel change only those working copies.
 * Selecting a row fills the lower panel from it; each panel control then writes straight back into
 * the selected row, and the last column previews the result through PropertyCellRenderer. saveform
 * runs from OK, Apply or the close prompt; it clones the working rows back into the properties
 * object and asks an OpSupportFrame owner to redraw.
 */
package hec.rss.plugins.opsupport.client;

import hec.rss.plugins.opsupport.model.OpVarTestType;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.EnabledJPanel;
import rma.swing.RmaColor;
import rma.swing.RmaImage;
import rma.swing.RmaInsets;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJColorComboBox2;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTable;
import rma.swing.table.AbstractRmaTableModel;
import rma.swing.table.RmaColorRenderer;

public class TablePropertiesDialog extends RmaJDialog
{

	/**
	 * These placeholders head the font combo and label the first entry of each color combo.
	 * Selecting USE_TABLE_FONT stores a null font name in the row, and a null name is shown again
	 * as this item.
	 */
	public static final String USE_TABLE_FONT = "<Use Table Font>";
	public static final String USE_TABLE_FOREGROUND = "<Use Table Foreground>";
	public static final String USE_TABLE_BACKGROUND = "<Use Table Background>";

	/**
	 * Text drawn in the last column, where PropertyCellRenderer applies the row's own colors and
	 * font as a preview.
	 */
	public static final String SAMPLE_TEXT = "Sample Text";
    
    RmaJTable _table; 
    private JButton _moveUpButton;
    private JButton _moveDownButton;
    private RmaJComboBox _fontComboBox;
    private RmaJCheckBox _fontCheckBox;
    private RmaJCheckBox _fontBoldCheckBox;
    private RmaJCheckBox _fontItalicsCheckBox;
    
    private RmaJColorComboBox2 _backgroundCombo;
    private RmaJColorComboBox2 _foregroundCombo;
    private JButton _defaultButton;
    private ButtonCmdPanel _commandPanel;

    /**
     * Set only by the Cancel button; OK, Apply and closing the window leave it unchanged.
     */
    protected boolean _canceled;

	/**
	 * Set by fillForm. saveform writes into it and setAllToDefault reads defaults from it, so both
	 * need fillForm to have been called with a non-null value first.
	 */
	private OsiTableProperties _props;
	/**
	 * Replaced on every fillTable call and null until the first one.
	 */
	PropertyTableModel _tablemodel;//model setup
	
	private EnabledJPanel _lowerPanel;
	/**
	 * The row whose values the lower panel currently shows. saveLowerPanels writes the panel back
	 * into it before the panel is refilled for another row; it is null while no row is selected.
	 */
	private OsiTableProperty _selectedProp;
	private JLabel _selectedItemLabel;
	/**
	 * Six column names; the last one, index 5, is the sample column that PropertyCellRenderer
	 * styles.
	 */
	String[] _headers;
	
	private RmaJCheckBox _useFontCheckbox;
	private RmaJCheckBox _useBoldCheckbox;
	private RmaJCheckBox _useItalicsCheckbox;
	private RmaJCheckBox _useBackgroundCheckbox;
	
	private RmaJCheckBox _useForegroundCheckbox;
	/**
	 * Kept as fields because arrays compare by identity, so fillLowerPanels must pass this same
	 * instance to setSelectedItem to select the placeholder entry.
	 */
	private Object[] _notSetFgItem;
	private Object[] _notSetBgItem;

    /**
     * The table stays empty until fillForm is called; the controls are built before the size is
     * fixed and the listeners are attached last.
     */
    public TablePropertiesDialog(Frame owner, boolean modal)
    {
		super(owner,modal);		
		buildControls();
		initDialog();
		addListeners();
    }

	/**
	 * Lays out the table with the move buttons to its right, the row-editing panel below both, and
	 * the command buttons at the bottom.
	 */
	protected void buildControls()
	{		
        GridBagConstraints gbc;
		getContentPane().setLayout(new GridBagLayout());
		setTitle("Set Table Drawing Properties");
        
        _headers = new String[]{"Priority", "Test", "Font", "Foreground", "Background", SAMPLE_TEXT};
        _table = new RmaJTable(this, _headers)
        {
			// With Alt, Ctrl and Shift all held over a row, the tip is that row's paramData().
			// Otherwise a Color value in column 2 or 3 is shown as its RmaColor string, and every
			// other cell gets the default tip.
			public String getToolTipText(MouseEvent evt)
			{		
				String rslt = null;
				Point pt = evt.getPoint();
				int row = this.rowAtPoint(pt);
				if (evt.isAltDown() && evt.isControlDown() && evt.isShiftDown() && row >= 0)
				{
					OsiTableProperty prop = _tablemodel.getPropertiesFor(row);
					if (prop != null)
					{
						return prop.paramData();
					}
				}
				int col = this.columnAtPoint(pt);
				if (col == 2 || col == 3)
				{
					Object object = this.getValueAt(row, col);
					if (object instanceof Color)
					{
						Color color = (Color) object;
						rslt = RmaColor.color2String(color);
					}			
					
					else
					{
						rslt = super.getToolTipText(evt);
					}
				}
				else
				{
					rslt = super.getToolTipText(evt);
				}

				return rslt;
			}
			// Asks for a viewport exactly ten rows tall: with a 21-pixel row height that is 210
			// pixels. The width comes from the superclass.
			public Dimension getPreferredScrollableViewportSize() //override this to set RmaJTable preferred viewport height.
	        {
	            Dimension d = super.getPreferredScrollableViewportSize();
	            d.height = getRowHeight() * 10;
	            return d;
	        }
        };
        _table.setEditable(false);
        _table.setHorizontalAlignment(JLabel.CENTER, DefaultTableCellRenderer.CENTER);
		// fillTable sets this renderer again, because installing a new model rebuilds the columns.
		_table.getColumnModel().getColumn(_headers.length - 1).setCellRenderer(new PropertyCellRenderer());
        
        //Table Row Selection model
        _table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        //the following removes the sum options from the popup menu
        _table.removePopupMenuSumOptions();
        
        // One width per header, in header order.
        _table.setColumnWidths(new int[] {60,300,80,80,80,90});
        _table.setRowHeight(_table.getRowHeight() + 5);
        
        // In the content pane the table takes all extra space in the first cell, and the button
        // column fills the rest of that row. The save panel and the command panel each use
        // REMAINDER, so each sits on a row of its own.
        gbc = new GridBagConstraints();
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = RmaInsets.INSETS5505;       
        getContentPane().add(_table.getScrollPane(), gbc);

		//column of buttons
		JPanel buttonPanel = new JPanel(new GridBagLayout());

		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS0000;
		getContentPane().add(buttonPanel, gbc);
		// move the selected item up 
		_moveUpButton = new JButton(RmaImage.getImageIcon("Images/spinUp.gif"));
		_moveUpButton.setToolTipText("Move the selected row up in priority");
		_moveUpButton.setMargin(RmaInsets.INSETS0000);
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets =RmaInsets.INSETS5505;
		buttonPanel.add(_moveUpButton, gbc);

		_moveDownButton = new JButton(RmaImage.getImageIcon("Images/spinDown.gif"));
		_moveDownButton.setMargin(RmaInsets.INSETS0000);
		_moveDownButton.setToolTipText("Move the selected row down in priority");
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets =RmaInsets.INSETS5505;
		buttonPanel.add(_moveDownButton, gbc);

		JPanel savePanel = new JPanel(new GridBagLayout());
		
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets =RmaInsets.INSETS0000;
		getContentPane().add(savePanel, gbc);
		
		// Label showing what the save fields are for
		String curSelectTypeName = "  ";
		_selectedItemLabel = new JLabel(curSelectTypeName);
		Font font = _selectedItemLabel.getFont();
		_selectedItemLabel.setFont(new Font(font.getName(), Font.BOLD, font.getSize()));
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets =RmaInsets.INSETS5505;
		savePanel.add(_selectedItemLabel, gbc);
		
		// Inside this panel each "Use" check box has width 1 and its value control REMAINDER, so
		// every pair forms one row: font, bold, italics, foreground, background.
		_lowerPanel = new EnabledJPanel(new GridBagLayout());
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets =RmaInsets.INSETS5505;
		savePanel.add(_lowerPanel,gbc);

        //Use Font line = check box, font combo box
		//use font check box
		_useFontCheckbox = new RmaJCheckBox("Use Font:");
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets =RmaInsets.INSETS5505;
		_lowerPanel.add(_useFontCheckbox,gbc);

		String[] fontList = getFontList();
		_fontComboBox = new RmaJComboBox(fontList);
		// Placed at index 0, ahead of the installed font family names.
		_fontComboBox.insertItemAt(USE_TABLE_FONT, 0);
		_fontComboBox.setModifiable(true);
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets =RmaInsets.INSETS5505;
		_lowerPanel.add(_fontComboBox,gbc);

		_useBoldCheckbox = new RmaJCheckBox("Use Bold:");
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets =RmaInsets.INSETS0505;
		_lowerPanel.add(_useBoldCheckbox,gbc);

		_fontBoldCheckBox = new RmaJCheckBox("Bold");
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets =RmaInsets.INSETS0505;
		_lowerPanel.add(_fontBoldCheckBox,gbc);

		_useItalicsCheckbox = new RmaJCheckBox("Use Italics:");
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets =RmaInsets.INSETS0505;
		_lowerPanel.add(_useItalicsCheckbox, gbc);

		_fontItalicsCheckBox = new RmaJCheckBox("Italics");
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets =RmaInsets.INSETS0505;
		_lowerPanel.add(_fontItalicsCheckBox,gbc);

		_useForegroundCheckbox = new RmaJCheckBox("Use Foreground:");
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets =RmaInsets.INSETS0505;
		_lowerPanel.add(_useForegroundCheckbox, gbc);

		_foregroundCombo = new RmaJColorComboBox2(); 
		_foregroundCombo.setAllowsCustomColor(true);		
		// A swatch color paired with a label; it is inserted first as the entry for "no foreground
		// of its own".
		_notSetFgItem = new Object[]{Color.WHITE,USE_TABLE_FOREGROUND};
		_foregroundCombo.insertItemAt(_notSetFgItem, 0);
		_foregroundCombo.setModifiable(true);
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets =RmaInsets.INSETS0505;
		_lowerPanel.add(_foregroundCombo, gbc);

		_useBackgroundCheckbox = new RmaJCheckBox("Use Background:");
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets =RmaInsets.INSETS0505;
		_lowerPanel.add(_useBackgroundCheckbox, gbc);

		//color combo box
		_backgroundCombo = new RmaJColorComboBox2();
		_backgroundCombo.setAllowsCustomColor(true);
		_notSetBgItem = new Object[]{Color.WHITE,USE_TABLE_BACKGROUND};
		_backgroundCombo.insertItemAt(_notSetBgItem, 0);
		_backgroundCombo.setModifiable(true);
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets =RmaInsets.INSETS0505;
		_lowerPanel.add(_backgroundCombo,gbc);
     
		JPanel commandPanel = new JPanel(new GridBagLayout());
		gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.SOUTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets =RmaInsets.INSETS0000;
        getContentPane().add(commandPanel, gbc);
		
		// Button for defaults
		_defaultButton = new JButton("Set All to Default");
		_defaultButton.setToolTipText("Set all rows to default values and original order");
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5555;
        commandPanel.add(_defaultButton, gbc);
        
		// command buttons; their ids are handled by the command panel listener
		_commandPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON | ButtonCmdPanel.APPLY_BUTTON);        
		gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.INSETS5555;
        commandPanel.add(_commandPanel, gbc);
		
		// With no model yet there is no selected row, so this blanks the label and disables the
		// move and default buttons. The five calls after it only match each value control's
		// enabled state to its "Use" box, because without a selected row they return before
		// touching any property.
		tableSelectionChanged();
		
		useBackgroundAction();
		useForegroundAction();

		// Initialize Font
		useFontAction();
		useBoldAction();
		useItalicsAction();
	}
	
	/**
	 * Packs, then fixes the size at 750 by 500 and centers the dialog over its owner.
	 */
	protected void initDialog()
	{
		pack();
		setSize(750,500);   
		setLocationRelativeTo(getParent());

	}
	
	/**
	 * Clones the working rows into a new list and stores it in _props, then asks an OpSupportFrame
	 * owner to redraw and clears the modified flag. The lower panel needs no extra save step here,
	 * since each control already wrote into the selected row as it changed. Its only path returns
	 * true, which OK relies on to close.
	 */
	final boolean saveform()
	{
		List<OsiTableProperty> list = _tablemodel.saveProperties();
		_props.setTableProperties(list);

		if ((getParent() != null) && (getParent() instanceof OpSupportFrame))
		{
			OpSupportFrame frame = (OpSupportFrame) getParent();
			frame.updateTableDisplay();
		}
		
		this.setModified(false);

		return true;
	}
	
	/**
	 * The table is cleared first. On null the method returns there, leaving _props as it was;
	 * otherwise it keeps params and shows its list.
	 */
	public void fillForm(OsiTableProperties params)
	{
		_table.deleteCells();
		if (params == null)
		{
			return;
		}
		_props = params;
		fillTable(_props.getTableProperties());
	}
	
	/**
	 * The new model works on clones, so edits reach the caller's objects only through saveform.
	 */
	protected void fillTable(List<OsiTableProperty> list)
	{
		//table model for the table
		_tablemodel = new PropertyTableModel(list);
		
		_table.setModel(_tablemodel);
		
		// Renderers, widths and alignment are set again because setModel rebuilds the columns from
		// the new model, dropping those set earlier.
		_table.getColumnModel().getColumn(_headers.length - 1).setCellRenderer(new PropertyCellRenderer());//sample text column

		_table.getColumnModel().getColumn(3).setCellRenderer(new RmaColorRenderer());// column of the table, with the color renderer
		_table.getColumnModel().getColumn(4).setCellRenderer(new RmaColorRenderer());// column of the table, with the color renderer
		_table.setColumnWidths(new int[]{60, 300,80,80,80,90});
		_table.setHorizontalAlignment(JLabel.CENTER, DefaultTableCellRenderer.CENTER);
		// Selects row 0; the selection event runs tableSelectionChanged, which fills the lower
		// panel from that row.
		_table.updateSelection(0, 0, true, false);
		// Freshly loaded data counts as unchanged.
		setModified(false);
	}
	
	protected void addListeners()
	{
        //On close, offer to save any changes
		addWindowListener(new WindowAdapter() {
		    // Prompts only when there are unsaved changes: Yes saves and No discards. The dialog
		    // hides in both cases, and _canceled is not set.
		    public void windowClosing(WindowEvent evt) 
		    {
		    	if (isModified()) 
		    	{
		    		int rslt = JOptionPane.showConfirmDialog(
		    				TablePropertiesDialog.this,
		    				"Drawing Properties have changed. Do you want to save changes?",
		    				"Save Changes", JOptionPane.YES_NO_OPTION);
		    		if (rslt == JOptionPane.YES_OPTION)
		    		{
		    			saveform();
		    		}
		    	}
			    setVisible(false);
		    }
		});
     	
     	//Listen for selection
     	_table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				tableSelectionChanged();
			}
		});

     	_moveUpButton.addActionListener(new ActionListener(){
     		public void actionPerformed(ActionEvent evt)
     		{
     			// Ctrl+click jumps the row to the top; a plain click moves it one place up.
     			boolean top = ((evt.getModifiers() & ActionEvent.CTRL_MASK) != 0);				
				if (top)
				{
					moveRowToTop();
				}
				else
				{
					moveRow(-1);
				}
     		}
     	});
		
     	_moveDownButton.addActionListener(new ActionListener(){
     		public void actionPerformed(ActionEvent evt)
     		{
				// Ctrl+click sends the row to the bottom; a plain click moves it one place down.
				boolean bottom = ((evt.getModifiers() & ActionEvent.CTRL_MASK) != 0);				
				if (bottom)
				{
					moveRowToBottom();
				}
				else
				{
					moveRow(1);
				}
     		}
     	});
     	
     	// Each value control writes its new value into the selected row as soon as it changes, so
     	// the table and the sample cell update live.
     	_fontComboBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				updateFont();;
			}
		});
		
		_fontBoldCheckBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				updateBold();
			}
		});
		
		_fontItalicsCheckBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				updateItalics();
			}
		});

		_backgroundCombo.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				updateBackgroundColor();
			}
		});

		_foregroundCombo.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				updateForegroundColor();
			}
		});

		_defaultButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				setAllToDefault();
			}
		});
		
		// Each "Use" box enables or disables its value control and stores its flag in the selected
		// row.
		_useBackgroundCheckbox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				useBackgroundAction();
			}
		});

		_useForegroundCheckbox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				useForegroundAction();
			}
		});
		_useFontCheckbox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0)
			{
				useFontAction();
			}
		});
		
		_useBoldCheckbox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0)
			{
				useBoldAction();
			}
		});
		
		_useItalicsCheckbox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0)
			{
				useItalicsAction();
			}
		});
		
		// command panel listeners
		_commandPanel.addCmdPanelListener(new ButtonCmdPanelListener() 
		{
		    public void buttonCmdActionPerformed(ActionEvent evt) 
		    {
		    	// Apply saves and stays open, Cancel hides without saving, and OK saves then
		    	// hides.
		    	switch(evt.getID())
		    	{
		    	case ButtonCmdPanel.APPLY_BUTTON:
		    		saveform();
		    		break;
		    	case ButtonCmdPanel.CANCEL_BUTTON:
		    		_canceled = true;
		    		setVisible(false);
		    		break;
		    	case ButtonCmdPanel.OK_BUTTON:
		    		if (saveform())
		    		{
		    			setVisible(false);
		    		}
		    		
		    		break;
		    	default:
		    		break;
		    	} 
		    }
		});	
     }

	/**
	 * to immediate update the table display
	 */
	protected void useItalicsAction()
	{
		// The value box follows its "Use" box even with no row selected, so the controls stay
		// consistent when the selection is empty.
		_fontItalicsCheckBox.setEnabled(_useItalicsCheckbox.isSelected());

		OsiTableProperty prop = getSelectedProperties();
		if (prop == null)
		{
			return;
		}

		prop.setUseItalic(_useItalicsCheckbox.isSelected());
		_tablemodel.fireTableCellUpdated(getSelectedRow(), 1);
		_tablemodel.fireTableCellUpdated(getSelectedRow(), 4);
	}

	/**
	 * Takes the state of the GUI Use bold Checkbox and updates the object
	 */
	protected void useBoldAction()
	{
		_fontBoldCheckBox.setEnabled(_useBoldCheckbox.isSelected());

		OsiTableProperty prop = getSelectedProperties();
		if (prop == null)
		{
			return;
		}
		
		prop.setUseBold(_useBoldCheckbox.isSelected());
		_tablemodel.fireTableCellUpdated(getSelectedRow(), 1);
		_tablemodel.fireTableCellUpdated(getSelectedRow(), 4);
	}

	/**
	 * Takes the state of the GUI Use Font name Checkbox and updates the object
	 */
	protected void useFontAction()
	{
		_fontComboBox.setEnabled(_useFontCheckbox.isSelected());

		OsiTableProperty prop = getSelectedProperties();
		if (prop == null)
		{
			return;
		}
		
		prop.setUseFont(_useFontCheckbox.isSelected());
		_tablemodel.fireTableCellUpdated(getSelectedRow(), 1);
		_tablemodel.fireTableCellUpdated(getSelectedRow(), 4);
	}
	
	/**
	 * Takes the state of the GUI use foreground check box and updates the object
	 */
	protected void useForegroundAction()
	{
		_foregroundCombo.setEnabled(_useForegroundCheckbox.isSelected());

		OsiTableProperty prop = getSelectedProperties();
		if (prop == null)
		{
			return;
		}
		
		prop.setUseFgColor(_useForegroundCheckbox.isSelected());
		_tablemodel.fireTableCellUpdated(getSelectedRow(), 2);
		_tablemodel.fireTableCellUpdated(getSelectedRow(), 4);
	}

	/**
	 * Takes the state of the GUI use background check box and updates the object
	 */
	protected void useBackgroundAction()
	{
		_backgroundCombo.setEnabled(_useBackgroundCheckbox.isSelected());

		OsiTableProperty prop = getSelectedProperties();
		if (prop == null)
		{
			return;
		}
		
		prop.setUseBgColor(_useBackgroundCheckbox.isSelected());
		_tablemodel.fireTableCellUpdated(getSelectedRow(), 3);
		_tablemodel.fireTableCellUpdated(getSelectedRow(), 4);
	}
	
	/**
	 * Confirms first; on Yes it replaces the working rows with _props' defaults in their default
	 * order.
	 */
	protected void setAllToDefault()
	{
		int rslt = JOptionPane.showConfirmDialog(
				TablePropertiesDialog.this,
				"<html>This will reset all settings to their default values as well as the order."
						+ "<br>Continue?", "Reset to Defaults",
				JOptionPane.YES_NO_OPTION);

		if (rslt == JOptionPane.YES_OPTION)
		{
			
			fillTable(_props.getDefaultProperties());
			_table.repaint();
			// Must follow fillTable, which clears the modified flag; setting it afterward makes
			// the reset count as an unsaved change that the close prompt will offer to save.
			setModified(true);
		}
	}
	
	protected void moveRowToTop()
	{
		int row = getSelectedRow();
		if (row < 0)
		{
			return;
		}
		
		_tablemodel.moveToTop(row);
		// The model's data-changed event clears the table selection, so the moved row is
		// reselected at its new index 0. That clearing also runs tableSelectionChanged, which
		// saves the panel into the moved row before the panel is refilled.
		_table.updateSelection(0, 0, false, false);
		setModified(true);
	}
	
	protected void moveRowToBottom()
	{
		int row = getSelectedRow();
		if (row < 0)
		{
			return;
		}
		_tablemodel.moveToBottom(row);
		// The last index is the row count minus one: with 4 rows the moved row is selected at 3.
		int lastrow = _table.getRowCount() - 1;
		_table.updateSelection(lastrow, 0, false, false);
		setModified(true);
	}
	
	/**
	 * k is -1 to move up one place and +1 to move down. The new selection is row + k, which the
	 * model's moveRow also uses as the insert position.
	 */
	protected void moveRow(int k)
	{
		int row = getSelectedRow();	
		if (row < 0)
		{
			return;
		}
		
		_tablemodel.moveRow(k, row);
		_table.updateSelection(row + k, 0, false, false);
		setModified(true);
	}

	/**
	 * Returns null when no row is selected, which includes a table with no rows.
	 */
	private OsiTableProperty getSelectedProperties()
	{
		int row = _table.getSelectedRow();
		if (row == -1)
		{
			return null;
		}
		return _tablemodel.getPropertiesFor(row);
	}

	private int getSelectedRow()
	{
		return _table.getSelectedRow();
	}

	/**
	 * Stores both the use flag and the italic value from their boxes, so one click keeps the two
	 * in step.
	 */
	protected void updateItalics()
	{
		OsiTableProperty prop = getSelectedProperties();
		if (prop == null)
		{
			return;
		}
		prop.setUseItalic(_useItalicsCheckbox.isSelected());
		prop.setItalics(_fontItalicsCheckBox.isSelected());
		_tablemodel.fireTableCellUpdated(getSelectedRow(), 1);
		_tablemodel.fireTableCellUpdated(getSelectedRow(), 4);
	}

	/**
	 * Stores the bold value and its use flag together, as updateItalics does for italics.
	 */
	protected void updateBold()
	{
		OsiTableProperty prop = getSelectedProperties();
		if (prop == null)
		{
			return;
		}
		prop.setBold(this._fontBoldCheckBox.isSelected());
		prop.setUseBold(this._useBoldCheckbox.isSelected());
		_tablemodel.fireTableCellUpdated(getSelectedRow(), 1);
		_tablemodel.fireTableCellUpdated(getSelectedRow(), 4);
	}
	
	/**
	 * The placeholder maps to a null font name, meaning the row keeps the table's own font.
	 */
	protected void updateFont()
	{
		OsiTableProperty prop = getSelectedProperties();
		if (prop == null)
		{
			return;
		}
		String fontname = (String) _fontComboBox.getSelectedItem();		
		if (USE_TABLE_FONT.equals(fontname))
		{
			fontname = null;
		}
		prop.setUseFont(this._useFontCheckbox.isSelected());
		prop.setFontName(fontname);
		_tablemodel.fireTableCellUpdated(getSelectedRow(), 1);
		_tablemodel.fireTableCellUpdated(getSelectedRow(), 4);
	}
	
	/**
	 * Stores the combo's current color in the selected row; the use flag is left to
	 * useBackgroundAction.
	 */
	protected void updateBackgroundColor()
	{
		OsiTableProperty prop = getSelectedProperties();
		if (prop == null)
		{
			return;
		}
		prop.setBgcolor(_backgroundCombo.getSelectedColor());
		_tablemodel.fireTableCellUpdated(getSelectedRow(), 3);
		_tablemodel.fireTableCellUpdated(getSelectedRow(), 4);
	}

	protected void updateForegroundColor()
	{
		OsiTableProperty prop = getSelectedProperties();
		if (prop == null)
		{
			return;
		}
		prop.setFgcolor(_foregroundCombo.getSelectedColor());
		_tablemodel.fireTableCellUpdated(getSelectedRow(), 2);
		_tablemodel.fireTableCellUpdated(getSelectedRow(), 4);
	}

	/**
	 * fillLowerPanels runs with save on, so the panel is first written back into the row shown
	 * before and then refilled from the newly selected row, or cleared when there is none.
	 */
	protected void tableSelectionChanged()
	{
		int row = _table.getSelectedRow();
		boolean enable = (row != -1);
		_lowerPanel.setEnabled(enable);
		fillLowerPanels(row, true);	
		updateMoverButtons(row);
		_defaultButton.setEnabled(enable);
	}

	/**
	 * Enables the arrows by position: none with no selection, only down on the first row (none if
	 * it is the only row), only up on the last row, both otherwise.
	 */
	private void updateMoverButtons(int idx)
	{
		if (idx == -1)
		{
			_moveUpButton.setEnabled(false);
			_moveDownButton.setEnabled(false);
		}
		else if (idx == 0)
		{
			_moveUpButton.setEnabled(false);
			_moveDownButton.setEnabled(_table.getRowCount() > 1);
		}
		else if (idx >= (_table.getRowCount() - 1))
		{
			_moveUpButton.setEnabled(true);
			_moveDownButton.setEnabled(false);
		}
		else
		{
			_moveUpButton.setEnabled(true);
			_moveDownButton.setEnabled(true);
		}
	}
	
	/**
	 * When save is true, the current panel values are first written into the previously shown row.
	 * The panel is then loaded from row, or cleared for a negative row.
	 */
	private void fillLowerPanels(int row, boolean save)
	{
		if (save) 
		{
			saveLowerPanels(row);
		}
		
		// Modified events are ignored while controls are set in code, so just viewing a row does
		// not mark the dialog changed; finally restores this even if loading throws.
		setIgnoreModifiedEvents(true);
		try{
			if (row >= 0)
			{
				OsiTableProperty prop = _tablemodel.getPropertiesFor(row);
				// The label names the row's test type, looked up from its type number.
				_selectedItemLabel.setText(OpVarTestType.getOpVar(prop.getType()).toString());
				_selectedProp = prop;
				
				_useBoldCheckbox.setSelected(prop.usingBold());
				_fontBoldCheckBox.setSelected(prop.isBold());
				// Each "use" action here, run after its boxes are set, enables the matching value
				// control and writes the same flag back into the row.
				useBoldAction();

				_useItalicsCheckbox.setSelected(prop.usingItalic());
				_fontItalicsCheckBox.setSelected(prop.isItalics());
				useItalicsAction();

				String fontName = prop.getFontName();
				if (fontName == null)
				{
					fontName = USE_TABLE_FONT;
				}
				// The use box is set before the combo so that anything run by the combo change,
				// such as updateFont reading this box, stores this row's flag rather than the
				// previous row's.
				_useFontCheckbox.setSelected(prop.usingFont());
				_fontComboBox.setSelectedItem(fontName);
				useFontAction();
				
				
				Color fgcolor = prop.getFgcolor();
				// A row with no foreground color shows the placeholder entry instead of a color.
				if (fgcolor == null)
				{
					_foregroundCombo.setSelectedItem(_notSetFgItem);
				}
				else
				{
					_foregroundCombo.setSelectedColor(fgcolor);
				}
				_useForegroundCheckbox.setSelected(prop.usingFgColor());
				useForegroundAction();

				Color bgcolor = prop.getBgcolor();
				if (bgcolor == null)
				{
					_backgroundCombo.setSelectedItem(_notSetBgItem);
				}
				else
				{
					_backgroundCombo.setSelectedColor(bgcolor);
				}
				_useBackgroundCheckbox.setSelected(prop.usingBgColor());
				useBackgroundAction();
				
				
			}
			else
			{
				_selectedItemLabel.setText("   ");//don't leave it as null, just blanks
				_selectedProp = null;
			}
		}
		finally
		{
			setIgnoreModifiedEvents(false);
		}
	}

	/**
	 * Copies every panel control into _selectedProp, turning the font placeholder back into a null
	 * name; it does nothing if no row was shown before.
	 */
	private void saveLowerPanels(int row)
	{
		if (_selectedProp == null)
		{
			return;
		}
		
		String fontName = (String) _fontComboBox.getSelectedItem();
		if (USE_TABLE_FONT.equals(fontName))
		{
			fontName = null;
		}
		_selectedProp.setFontName(fontName);
		_selectedProp.setUseFont(_useFontCheckbox.isSelected());
		Color fgcolor = _foregroundCombo.getSelectedColor();
		_selectedProp.setFgcolor(fgcolor);
		_selectedProp.setUseFgColor(_useForegroundCheckbox.isSelected());
		Color bgcolor = _backgroundCombo.getSelectedColor();
		_selectedProp.setBgcolor(bgcolor);
		_selectedProp.setUseBgColor(_useBackgroundCheckbox.isSelected());
		_selectedProp.setBold(_fontBoldCheckBox.isSelected());
		_selectedProp.setUseBold(_useBoldCheckbox.isSelected());
		_selectedProp.setItalics(_fontItalicsCheckBox.isSelected());
		_selectedProp.setUseItalic(_useItalicsCheckbox.isSelected());
	}

	/**
	 * Family names of the fonts installed in the local graphics environment.
	 */
	public String[] getFontList()
	{
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		return ge.getAvailableFontFamilyNames();
	}

	/**
	 * Opens the dialog on its own with no properties loaded. DO_NOTHING_ON_CLOSE leaves closing to
	 * the window listener, which hides the dialog.
	 */
	public static void main(String[] args)
	{
		TablePropertiesDialog tpd = new TablePropertiesDialog(new Frame(), false);
		tpd.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		tpd.setVisible(true);
		
	}
	public class PropertyCellRenderer extends DefaultTableCellRenderer
	{
		public PropertyCellRenderer()
		{
			super();
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// Only the sample column is restyled; other columns keep the default look.
			if (column == _headers.length - 1)
			{
				OsiTableProperty prop = _tablemodel.getPropertiesFor(row);			
				
				//check if we're to set color foreground and background
				if (prop.usingFgColor())
				{
					comp.setForeground(prop.getFgcolor());
				}
				else
				{
					comp.setForeground(_table.getForeground());
				}
				if (prop.usingBgColor())
				{
					comp.setBackground(prop.getBgcolor());
				}
				else
				{
					comp.setBackground(_table.getBackground());	
				}
				//check if we're to set bold/italic/font name
				if (prop.usingFont() && ((prop.getFontName() != null) || prop.isBold() || prop.isItalics()))
				{
					Font curFont = comp.getFont();
					// Without a stored name the current font's face name is reused, so only the
					// style changes.
					String fontName = prop.getFontName() == null ? curFont.getFontName() : prop.getFontName();
					// With bold and italic both in use and set, style becomes BOLD | ITALIC;
					// italic alone gives ITALIC.
					int style = Font.PLAIN;				
					if (prop.usingBold() && prop.isBold())
					{
						style = Font.BOLD;
					} 
					if (prop.usingItalic() && prop.isItalics())
					{
						style |= Font.ITALIC;
					}
					Font font = new Font(fontName, style, curFont.getSize());
					comp.setFont(font);
				}
				
				// Unselected cells get no border; selected ones keep the border set by the
				// superclass.
				if (!isSelected)
				{
					((JComponent)comp).setBorder(null);
				}
			}
			return comp;
		}
	}
	/**
	 * Working model behind the table. Its rows are clones of the list it was built from, and the
	 * move methods reorder only those clones.
	 */
	public class PropertyTableModel extends AbstractRmaTableModel
	{
		private List<OsiTableProperty> _originalproplist;
		private List<OsiTableProperty> _copiedproplist;
		
		public PropertyTableModel(List<OsiTableProperty> list)
		{
			super();
			// The column names come from the dialog's headers array, so the model and the table
			// agree on the six columns.
			m_columnNames = _headers;
			
			// Keeps the caller's list object itself; the table shows the separately cloned working
			// rows.
			_originalproplist = list;//original properties for the table
			_copiedproplist = new ArrayList<OsiTableProperty>();//making a copy b/c this a temporary until hit save
			
			for (int k = 0; k < list.size(); k++)
			{
				OsiTableProperty prop = list.get(k).clone();
				_copiedproplist.add(prop);
			}
		}
		/**
		 * Removes the row and reinserts it at row + k. For [A,B,C] with row 1: k = -1 gives
		 * [B,A,C], and k = 1 gives [A,C,B]. row + k must stay within the list, which the
		 * edge-disabled move buttons keep true.
		 */
		public void moveRow(int k, int row)
		{
			if (row == -1)
			{
				return;
			}
			
			int toRow = row + k;
			OsiTableProperty prop = _copiedproplist.remove(row);
			_copiedproplist.add(toRow, prop);
			this.fireTableDataChanged();// refresh the model
		}
		/**
		 * For [A,B,C] with row 2 the result is [C,A,B]; the other rows keep their relative order.
		 */
		public void moveToTop(int row)
		{
			if (row == -1)
			{
				return;
			}
			OsiTableProperty prop = _copiedproplist.remove(row);
			_copiedproplist.add(0, prop);
			this.fireTableDataChanged();// refresh the model
		}
		/**
		 * Appending after the removal puts the row last: for [A,B,C] with row 0 the result is
		 * [B,C,A].
		 */
		public void moveToBottom(int row)
		{
			if (row == -1)
			{
				return;
			}
			OsiTableProperty prop = _copiedproplist.remove(row);
			_copiedproplist.add(prop);
			this.fireTableDataChanged();// refresh the model
		}
		/**
		 * Clones again, so the list handed to _props shares no objects with the rows the dialog
		 * keeps editing.
		 */
		public List<OsiTableProperty> saveProperties()
		{
			List<OsiTableProperty> list = new ArrayList<OsiTableProperty>();
			for (int i = 0; i < _copiedproplist.size(); i++)
			{
				OsiTableProperty prop = _copiedproplist.get(i).clone();
				list.add(prop);
			}
			return list;
		}
		//some getters
		public OsiTableProperty getPropertiesFor(int row)
		{
			// Uses ArrayList.get, so a row outside 0 to size - 1 throws, unlike getValueAt, which
			// returns null.
			return _copiedproplist.get(row);
		}
		
		/**
		 * Appends clones to the list given to the constructor; the displayed rows do not change,
		 * and null is ignored.
		 */
		public void setPropertiesFor(List<OsiTableProperty> list)
		{
			if (list == null)
			{
				return;
			}
			for (int i = 0; i < list.size(); i++)
			{
				OsiTableProperty prop = list.get(i).clone();
				_originalproplist.add(prop);
			}
		}

		public int getRowCount()
		{
			return _copiedproplist.size();
		}

		/**
		 * Rows outside the list give null, as does a null entry.
		 */
		public Object getValueAt(int row, int column)
		{
			if (row < 0 || row >= _copiedproplist.size())
			{
				return null;
			}
			OsiTableProperty prop = _copiedproplist.get(row);
			if (prop == null)
			{
				return null;
			}

			switch (column)
			{
			case 0:
				// Priority is the 1-based position, so the top row shows 1.
				return (row + 1);
			case 1:
				int type = prop.getType();
				return OpVarTestType.getOpVar(type);
			case 2:
				// Joins the active parts with ", ": a used name Arial with bold used and set gives
				// "Arial, Bold"; with the font flag off and only italic used and set the cell
				// reads "Italic".
				String value = "";
				if (prop.usingFont())
				{
					value = value.concat(prop.getFontName()!=null? prop.getFontName() : "");
				}

				if (prop.usingBold() && prop.isBold())
				{
					if (value.length() > 0)
					{
						value = value.concat(", ");
					}
					value = value.concat("Bold");
				}
				
				if (prop.usingItalic() && prop.isItalics())
				{
					if (value.length() > 0)
					{
						value = value.concat(", ");
					}					
					value = value.concat("Italic");
				}
				return value;
			case 3:
				// Gives a color only when the row uses its foreground and one is stored, and null
				// otherwise; the Background column follows the same rule.
				if(prop.usingFgColor())
				{
					Color fgcolor = prop.getFgcolor();
					if (fgcolor == null)
					{
						return null;
					}
					return fgcolor;	
				}
				return null;
			case 4:
				if (prop.usingBgColor())
				{
					Color bgcolor = prop.getBgcolor();
					if (bgcolor == null)
					{
						return null;
					}
					else
					{
						return bgcolor;
					}
				}
				else
				{
					return null;
				}
			case 5:
				// The sample column always holds the same text; its look comes from
				// PropertyCellRenderer.
				return SAMPLE_TEXT;
			}
			
			return null;
		}
	}
}
