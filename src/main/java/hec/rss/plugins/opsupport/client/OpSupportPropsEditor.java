/*
 * Provides a window for editing how each data type is drawn: a table lists one row per plot
 * property of every data type, and a tab beside it edits the selected row's line or marker
 * properties. fillForm loads the rows from OsiDataTypeFactory. Selecting a row copies its
 * properties into the matching card of the tab. Changing the selection first writes any pending
 * tab edits back into the previously selected type. Apply, OK and closing with unsaved changes
 * call saveDataTypes, which writes through the factory and asks the parent frame to redraw. The
 * inner renderer paints a small preview of each line or marker style in the table.
 */
package hec.rss.plugins.opsupport.client;

import hec.gfx2d.G2dLineMarkerPropertiesPanel;
import hec.gfx2d.G2dLinePropertiesPanel;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.G2dMarkerProperties;
import hec.gfx2d.LineProperties;
import hec.gfx2d.PlotProperties;
import hec.gfx2d.Symbol;
import hec.rss.plugins.opsupport.model.OsiDataType;
import hec.rss.plugins.opsupport.model.OsiDataTypeFactory;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import rma.lang.Modifiable;
import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.DefaultJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJFrame;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextField;
import rma.swing.table.ColumnGroup;
import rma.swing.table.GroupableTableHeader;
import rma.swing.table.RmaTableModel;
import rma.util.FillPatternFactory;
import rma.util.RMASort;
import rma.util.RMAUtil;

public class OpSupportPropsEditor extends RmaJFrame
{
	/**
	 * Model column indexes; the renderer, the tooltip and the selection listener all read cells
	 * through these indexes.
	 */
	protected static final int		COLUMN_NAME		= 0;
	protected static final int		COLUMN_DRAW		= 1;
	protected static final int		COLUMN_LINE_FILL	= 2;
	private OpSupportFrame			_parent;
	/**
	 * Each row holds an OsiDataType, its drawn flag and one of its PlotProperties, so a data type
	 * with several properties spans several rows.
	 */
	RmaJTable						_dataTypeTable;
	ModifiableTabbedPane			_tabbedPane;
	private RmaJTextField			_statusLineTxt;
	private RmaJTextField			_modifiedLineTxt;
	G2dLinePropertiesPanel 			_linePanel;
	/**
	 * Type of the row selected last; pending tab edits are saved into it before the selection
	 * moves or the data is written.
	 */
	OsiDataType						_selectedDataType;
	private JButton					_resetToDefaultBtn;
	private ButtonCmdPanel			_cmdPanel;
	G2dLineMarkerPropertiesPanel	_markerPanel;
	JPanel _cardPanel;
	/**
	 * The card panel last filled from a selection; its savePanel call pushes the tab's edits back
	 * into that row's properties.
	 */
	DefaultJPanel _currentPanel;
	
	/**
	 * The controls must exist before addListeners attaches to them, and pack must run before the
	 * window is placed relative to the parent.
	 */
	public OpSupportPropsEditor(OpSupportFrame parent)
	{
		super("Operations Support Properties");
		_parent= parent;
		buildControls();
		addListeners();
		pack();
		setLocationRelativeTo(parent);
	}
	
	/**
	 * build the controls and add them to the frame
	 */
	protected void buildControls()
	{
		// get the content pane and set the layout on it
		getContentPane().setLayout(new GridBagLayout());
		
		// The model keeps the row vectors but answers for the Name and Draw columns from the
		// OsiDataType in column 0.
		RmaTableModel dataTypeModel= new RmaTableModel(new String[] {"Name", "Draw", "Line/Fill"},
				new Object[][] {}, new boolean[] {})
		{
			@Override
			public Object getValueAt(int row, int col)
			{
				// A row whose Name cell is null reads as an empty string in every column.
				OsiDataType dt= (OsiDataType)super.getValueAt(row, COLUMN_NAME);
				if(dt==null) return "";
				switch(col)
				{
					case COLUMN_NAME:
						return dt;
					case COLUMN_DRAW:
						// Draw comes from the data type, not the stored Boolean, so all rows of
						// one data type show the same flag.
						return Boolean.valueOf(dt.isDrawn());
					case COLUMN_LINE_FILL:
						return super.getValueAt(row, col);
					default:
						return "";
				}
			}
			
			@Override
			public boolean isCellEditable(int row, int col)
			{
				// Only the Draw check box can be edited; the tab changes line properties, not the
				// table.
				if(col==COLUMN_DRAW) return true;
				return false;
			}
			
			@Override
			public void setValueAt(Object value, int row, int col)
			{
				// Null values and columns other than Draw are ignored. The flag is parsed from the
				// value's text, so "true" in any letter case sets it and anything else clears it.
				if(value==null) return;
				switch(col)
				{
					case COLUMN_DRAW:
					{
						OsiDataType dt= (OsiDataType)super.getValueAt(row, COLUMN_NAME);
						dt.setDrawn(Boolean.parseBoolean(value.toString()));
						break;
					}
				}
			}
		};
		
		_dataTypeTable= new RmaJTable(this, new String[] {"Name", "Draw", "Line/Fill"})
		{
			@Override
			public String getToolTipText(MouseEvent event)
			{
				Point p= event.getPoint();
				int col= _dataTypeTable.columnAtPoint(p);
				// Only the Name column gets a location tooltip; other columns use the table's own
				// tooltip.
				if(col!=COLUMN_NAME) return super.getToolTipText(event);
				int row= _dataTypeTable.rowAtPoint(p);
				OsiDataType osiDT= (OsiDataType)this.getValueAt(row, col);
				if(osiDT==null) return null;
				// file location of the data type
				switch(osiDT.getFileLocation())
				{
					// The file location number chooses the label; other numbers fall back to the
					// default tooltip.
					case 1:
						return "<html>Name:" + osiDT.getName() + "<BR>Location:USER ALL</html>";
					case 2:
						return "<html>Name:" + osiDT.getName() + "<BR>Location:CWMS WATERSHED</html>";
					case 3:
						return "<html>Name:" + osiDT.getName() + "<BR>Location:CWMS ALL</html>";
				}
				return super.getToolTipText(event);
			}
		};
		
		// The header has to be a GroupableTableHeader before the cast further down that adds the
		// column group.
		_dataTypeTable.setTableHeader(new GroupableTableHeader(_dataTypeTable.getColumnModel()));
		_dataTypeTable.setModel(dataTypeModel);
		_dataTypeTable.setColumnWidths(new int[] {133, 91, 67});
		_dataTypeTable.setCellSelectionEnabled(false);
		_dataTypeTable.setColumnSelectionAllowed(false);
		_dataTypeTable.setRowSelectionAllowed(true);
		_dataTypeTable.setEditable(false);
		_dataTypeTable.setRowHeight(24);
		// Draw is rendered and edited as a check box. Row selection stays single, so the tab
		// always edits one properties object.
		_dataTypeTable.setCheckBoxCellEditor(COLUMN_DRAW);
		_dataTypeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		// create a renderer for line or marker props
		TableColumnModel cm= _dataTypeTable.getColumnModel();
		// Column 2 is the Line/Fill column; its cells hold PlotProperties, which the renderer
		// paints as a preview.
		TableColumn tc= cm.getColumn(2);
		if(tc!=null)
		{
			tc.setCellRenderer(new LinePropertiesRenderer());
		}
		
		// Puts all three columns under a shared "Line Styles" header.
		ColumnGroup columnGroup= new ColumnGroup("Line Styles");
		columnGroup.add(cm.getColumn(0));
		columnGroup.add(cm.getColumn(1));
		columnGroup.add(cm.getColumn(2));
		GroupableTableHeader header= (GroupableTableHeader)_dataTypeTable.getTableHeader();
		header.addColumnGroup(columnGroup);
		
		GridBagConstraints gbc1= new GridBagConstraints();		
		GridBagConstraints gbc= new GridBagConstraints();		
		// The table fills grid columns 0 and 1 of row 1 and takes the spare width and height.
		gbc.gridx= 0;
		gbc.gridy= 1;
		gbc.gridwidth= 2;
		gbc.weightx= 1.0;
		gbc.weighty= 1.0;
		gbc.anchor= GridBagConstraints.NORTHWEST;
		gbc.fill= GridBagConstraints.BOTH;
		gbc.insets= RmaInsets.insets(5, 5, 0, 5);
		getContentPane().add(_dataTypeTable.getScrollPane(), gbc);
		_dataTypeTable.getScrollPane().setHorizontalScrollBarPolicy(
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		_tabbedPane= new ModifiableTabbedPane();
		gbc= new GridBagConstraints();
		// The tab sits right of the table with weightx 0, so widening the window widens only the
		// table.
		gbc.gridx= 2;
		gbc.gridy= 1;
		gbc.gridwidth= 1;
		gbc.weightx= 0.0;
		gbc.weighty= 1.0;
		gbc.anchor= GridBagConstraints.NORTHWEST;
		gbc.fill= GridBagConstraints.BOTH;
		gbc.insets= RmaInsets.insets(5, 5, 0, 5);
		getContentPane().add(_tabbedPane, gbc);
		
		JPanel panel= new JPanel(new GridBagLayout());
		gbc= new GridBagConstraints();
		// Buttons go in row 2 below the table and the tab.
		gbc.gridx= 1;
		gbc.gridy= 2;
		gbc.gridwidth= GridBagConstraints.REMAINDER;
		gbc.weightx= 1.0;
		gbc.weighty= 0.0;
		gbc.anchor= GridBagConstraints.SOUTHWEST;
		gbc.fill= GridBagConstraints.HORIZONTAL;
		gbc.insets= RmaInsets.INSETS0000;
		this.getContentPane().add(panel, gbc);
		
		_resetToDefaultBtn= new JButton("Reset To Defaults");
		gbc= new GridBagConstraints();
		gbc.gridx= GridBagConstraints.RELATIVE;
		gbc.gridy= GridBagConstraints.RELATIVE;
		gbc.gridwidth= 1;
		gbc.weightx= 1.0;
		gbc.weighty= 0.0;
		gbc.anchor= GridBagConstraints.NORTHWEST;
		gbc.fill= GridBagConstraints.NONE;
		gbc.insets= RmaInsets.INSETS5555;
		panel.add(_resetToDefaultBtn, gbc);
		
		// add the command buttons to the panel.
		_cmdPanel= new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON | ButtonCmdPanel.APPLY_BUTTON);
		gbc= new GridBagConstraints();
		gbc.gridx= GridBagConstraints.RELATIVE;
		gbc.gridy= GridBagConstraints.RELATIVE;
		gbc.gridwidth= GridBagConstraints.REMAINDER;
		gbc.weightx= 1.0;
		gbc.weighty= 0.0;
		gbc.anchor= GridBagConstraints.NORTHEAST;
		gbc.fill= GridBagConstraints.HORIZONTAL;
		gbc.insets= RmaInsets.INSETS5505;
		panel.add(_cmdPanel, gbc);
		
		JPanel _msgPanel= new JPanel(new GridBagLayout());
		gbc1= new GridBagConstraints();
		gbc1.gridx= 0;
		// The status line spans all three grid columns in row 3, at the bottom.
		gbc1.gridy= 3;
		gbc1.gridwidth= 3;
		gbc1.anchor= GridBagConstraints.SOUTHWEST;
		gbc1.fill= GridBagConstraints.HORIZONTAL;
		gbc1.insets= RmaInsets.insets(0, 0, 0, 0);
		getContentPane().add(_msgPanel, gbc1);
		
		_statusLineTxt= new RmaJTextField();
		_statusLineTxt.setEditable(false);
		gbc1= new GridBagConstraints();
		gbc1.gridx= 0;
		gbc1.gridy= 0;
		gbc1.weightx= 1.0;
		gbc1.gridwidth= 1;
		gbc1.anchor= GridBagConstraints.SOUTHWEST;
		gbc1.fill= GridBagConstraints.HORIZONTAL;
		gbc1.insets= RmaInsets.insets(5, 5, 5, 1);
		_msgPanel.add(_statusLineTxt, gbc1);
		
		// The blank text and the 10-column width keep room for the right-hand field.
		_modifiedLineTxt= new RmaJTextField("             ");
		_modifiedLineTxt.setColumns(10);
		_modifiedLineTxt.setEditable(false);
		gbc1= new GridBagConstraints();
		gbc1.gridx= 1;
		gbc1.gridy= 0;
		gbc1.gridwidth= 1;
		gbc1.weightx= 0.0;
		gbc1.anchor= GridBagConstraints.SOUTHEAST;
		gbc1.fill= GridBagConstraints.NONE;
		gbc1.insets= RmaInsets.insets(5, 1, 5, 5);
		_msgPanel.add(_modifiedLineTxt, gbc1);
		
		_linePanel= new G2dLinePropertiesPanel();
		_markerPanel= new G2dLineMarkerPropertiesPanel();
		// Marker value entry is hidden in this editor.
		_markerPanel.setMarkerValuePanelVisible(false);
		
		// Line and marker panels share one tab through a CardLayout; the selection listener shows
		// the card that fits the row's properties.
		_cardPanel=new JPanel(new CardLayout());
		_cardPanel.add("line", _linePanel);
		_cardPanel.add("marker", _markerPanel);
		_tabbedPane.addTab("Line", _cardPanel);
		
		// Nothing is selected yet, so the tab starts disabled.
		setTabsEnabled(false);
		_tabbedPane.setEnabledAt(0, false); // disable if no data is selected.
	}

	@Override
	protected void closeWindow()
	{
		// YES saves and then hides, NO hides without writing, and CANCEL keeps the window open.
		// Closing the dialog without a choice also hides the window.
		if(isModified())
		{
			int ans= JOptionPane.showConfirmDialog(this,
					"Line Styles have change.\nSave Changes?", "Save Changes?", JOptionPane.YES_NO_CANCEL_OPTION);
			if(ans==JOptionPane.YES_OPTION)
			{
				saveDataTypes();
			}
			else if(ans==JOptionPane.CANCEL_OPTION)
			{
				return;
			}
		}
		setVisible(false);
	}
	
	/**
	 * Stopping the table edit first makes sure a Draw change still being edited reaches the data
	 * type before the file is written.
	 */
	protected void saveDataTypes()
	{
		//fire event to stop editing.
		_dataTypeTable.commitEdit(true);
		// Tab edits for the selected type are not yet in its properties; savePanel copies them in,
		// and the type is marked location 1, which the tooltip labels USER ALL.
		if(_selectedDataType!=null && _tabbedPane.isModified())
		{
			// save the edits from the current line or marker panel
			if(_currentPanel != null)
				_currentPanel.savePanel();
			_selectedDataType.setFileLocation(1);
			_selectedDataType.setModified(true);
		}
		// The modified flag is cleared only when the write succeeds, so a failed save still
		// triggers the close prompt. The parent is refreshed either way.
		if(OsiDataTypeFactory.getFactory().writeFile())
		{
			_statusLineTxt.setText("Data Saved.");
			setModified(false);
		}
		else
		{
			_statusLineTxt.setText("Error saving data.");
		}
		if(_parent!=null) _parent.refreshPlot();
	}
	
	private void addListeners()
	{
		_resetToDefaultBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				resetToDefaults();
			}
		});
		
		_cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener()
		{
			public void buttonCmdActionPerformed(ActionEvent ae)
			{
				switch(ae.getID())
				{
					// APPLY saves and keeps the window open. OK falls through into the CANCEL
					// case, so it saves and then hides.
					case ButtonCmdPanel.APPLY_BUTTON: // save
						saveDataTypes();
						return;
					case ButtonCmdPanel.OK_BUTTON: // save, then close
						saveDataTypes();
					case ButtonCmdPanel.CANCEL_BUTTON:
						setVisible(false);
						return;
				}
			}
		});
		
		_dataTypeTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent ae)
			{
				// Waits for the final selection event so panels are filled once per selection
				// change.
				if(ae.getValueIsAdjusting()) return; // bail don't do it yet!
				int row= _dataTypeTable.getSelectedRow();
				// An empty selection leaves the panels' contents in place but disables them and
				// clears the selected type.
				if(row== -1)
				{
					_selectedDataType= null;
					setTabsEnabled(false);
					return;
				}
				setTabsEnabled(true);
				// Saves pending tab edits into the type being left. Clearing the tab's flag stops
				// those edits being applied to the next type.
				if(_selectedDataType!=null && _tabbedPane.isModified())
				{
					// save the edits from the current line or marker panel
					if(_currentPanel != null)
						_currentPanel.savePanel();
					_selectedDataType.setFileLocation(1);
					_selectedDataType.setModified(true);
					_tabbedPane.setModified(false);
				}
				
				// Ignoring modified events while panels are filled keeps loading values from
				// counting as an edit.
				setIgnoreModifiedEvents(true);
				// set the selected data type and scrape its props
				Object rowData= _dataTypeTable.getValueAt(row, COLUMN_NAME);
				_selectedDataType= (OsiDataType)rowData;
				// The Line/Fill cell picks the card: line properties show the line panel and
				// marker properties show the marker panel. Any other type leaves the previous card
				// and _currentPanel in place.
				PlotProperties cellValue = (PlotProperties)_dataTypeTable.getValueAt(row, COLUMN_LINE_FILL);
				if((Object)cellValue instanceof G2dLineProperties)
				{
					_linePanel.setData((G2dLineProperties)(Object)cellValue);
					_linePanel.fillPanel();
					_currentPanel= _linePanel;
					((CardLayout)_cardPanel.getLayout()).show(_cardPanel, "line");
					
				}
				else if(cellValue instanceof G2dMarkerProperties)
				{
					_markerPanel.setData((G2dMarkerProperties)cellValue);
					_markerPanel.fillPanel();
					_currentPanel= _markerPanel;
					((CardLayout)_cardPanel.getLayout()).show(_cardPanel, "marker");
				}
				setIgnoreModifiedEvents(false);
			}
		});
		
		this.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				closeWindow();
			}
		});

	}
	
	protected void resetToDefaults()
	{
		System.out.println("resetToDefaults TODO implement me");
		
		
	}
	
	/**
	 * Drops existing rows before reloading, so calling this again does not duplicate them.
	 */
	public void fillForm()
	{
		_dataTypeTable.deleteCells();
		List groupList= OsiDataTypeFactory.getFactory().getDataTypes();
		_statusLineTxt.setText("Opened " + OsiDataTypeFactory.getFactory().getFileName());
		fillForm(groupList);
		pack();
		setLocation();
	}

	/**
	 * The list is passed to RMASort.quickSort before rows are built, so rows follow that order.
	 * Example: type A with two properties and type B with one give three rows, A, A, B; a type
	 * with no properties gets no row.
	 */
	private void fillForm(List<OsiDataType> dataTypes)
	{
		RMASort.quickSort(dataTypes);
		OsiDataType dt;
		for(int i=0; i<dataTypes.size(); i++)
		{
			dt= dataTypes.get(i);
			List lineProps= dt.getPlotProperties();
			for(int j=0; j<lineProps.size(); j++)
			{
				Vector row= new Vector(4);
				row.add(dt);
				row.add(Boolean.valueOf(dt.isDrawn()));
				row.add((PlotProperties)lineProps.get(j));
				_dataTypeTable.appendRow(row);
			}
		}
		// Loading rows is not an edit, so the modified state is cleared.
		setModified(false);
	}

	
	/**
	 * Both cards and tab 0 change together, so whichever card is showing follows the selection
	 * state.
	 */
	protected void setTabsEnabled(boolean b)
	{
		_linePanel.setEnabled(b);
		_markerPanel.setEnabled(b);
		_tabbedPane.setEnabledAt(0, b);
	}
	
	/**
	 * Paints a preview of a line or marker style in a table cell. The text fields below carry the
	 * label and its width from paintLine into the draw helpers.
	 */
	class LinePropertiesRenderer extends JPanel implements TableCellRenderer
	{
		int strLen;
		String _sampleText;
		PlotProperties _props;

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			if(isSelected)
			{
				setBorder(BorderFactory.createLineBorder(table.getSelectionBackground()));
			}
			else
			{
				setBorder(null);
			}
			// The properties are read back from the table. Sizing the panel to the cell lets the
			// paint helpers lay out from getSize.
			_props= (PlotProperties)table.getValueAt(row,column);
			Rectangle r= table.getCellRect(row,column,false);
			setSize(r.width, r.height);
			setBackground(((RmaJTable)table).getCellBackground(row, column));
			// A cell with no properties renders as an empty label.
			if(_props==null)
				return new JLabel();
			else
				return this;
		}
		 
		public void paint(Graphics g) 
		{
			// super.paint fills the background set by the renderer. The graphics colour is put
			// back afterwards so later painting is not affected.
			super.paint(g);
			Color clr= g.getColor();
			if((Object)_props instanceof G2dLineProperties)
				paintLine(g, (G2dLineProperties)(Object)_props);
			else if(_props instanceof G2dMarkerProperties)
				paintMarker(g, (G2dMarkerProperties)_props);
			g.setColor(clr);
		}

		/**
		 * drawCenterCenter reads _sampleText and strLen, which this method does not set, so they
		 * keep the values from the last paintLine call.
		 */
		public void paintMarker(Graphics g, G2dMarkerProperties m)
		{
			Dimension d= this.getSize();
			g.setColor(Color.white);
			// The backing box is inset 15 pixels on each side and starts 20 pixels down; a
			// 67-pixel column gives a 37-pixel wide box.
			g.fillRect(15, 20, d.width-30, d.height-30);
			g.setColor(m.getLineColor());
			drawCenterCenter(g, m);
		}

		protected void paintLine(Graphics g, G2dLineProperties lp)
		{
			Dimension d= this.getSize();
			// A non-zero fill type paints the backing box with a pattern from FillPatternFactory
			// and then restores the previous Paint.
			if(lp.getFillType()!=0) // 0: no fill
			{
				g.setColor(lp.getFillColor());
				Paint p= ((Graphics2D)g).getPaint();
				((Graphics2D)g).setPaint(FillPatternFactory.createFillPattern(lp.getFillType(), lp.getFillColor()));
				g.fillRect(15, 20, d.width-30, d.height-30);
				((Graphics2D)g).setPaint(p);
			}
			else
			{
				g.setColor(Color.white);
				g.fillRect(15, 20, d.width-30, d.height-30);
			}
			g.setColor(lp.getLineColor());
			// The label width is measured here because every draw helper uses strLen to place the
			// text or the gap in the line.
			if(lp.hasLabel())
			{
				_sampleText= lp.getLabel();
				strLen= g.getFontMetrics().stringWidth(_sampleText);
			}
			else
			{
				_sampleText= null;
				strLen= 0;
			}
			// label position: 0 above, 1 below, 2 center; alignment: 0 left, 1 right, 2 center
			if(lp.getLabelPosition()==0 && lp.getLabelAlignment()==0) //left-above
			{
				drawAboveLeft(g, lp);
			}
			else if(lp.getLabelPosition()==0 && lp.getLabelAlignment()==2) //center-above
			{
				drawAboveCenter(g, lp);
			}
			else if(lp.getLabelPosition()==0 && lp.getLabelAlignment()==1) //right-above
			{
				drawAboveRight(g, lp);
			}
			else if(lp.getLabelPosition()==1 && lp.getLabelAlignment()==0) //left-below
			{
				drawBelowLeft(g, lp);
			}
			else if(lp.getLabelPosition()==1 && lp.getLabelAlignment()==2) //center-below
			{
				drawBelowCenter(g, lp);
			}
			else if(lp.getLabelPosition()==1 && lp.getLabelAlignment()==1) //right-below
			{
				drawBelowRight(g, lp);
			}
			else if(lp.getLabelPosition()==2 && lp.getLabelAlignment()==2) //center-center
			{
				drawCenterCenter(g, lp);
			}
			else if(lp.getLabelPosition()==2 && lp.getLabelAlignment()==1) //center-right
			{
				drawCenterRight(g, lp);
			}
			else if(lp.getLabelPosition()==2 && lp.getLabelAlignment()==0) //center-left
			{
				drawCenterLeft(g, lp);
			}
		}

		private void drawAboveLeft(Graphics g, LineProperties lp)
		{
			Dimension d= this.getSize();
			// The line runs at height/2+2. Subtracting the descent puts the label's lowest strokes
			// on the line: with height 24 and descent 3, the line is at y 14 and the baseline at
			// 11.
			drawLine(g, lp, 5, d.height/2+2, d.width-5, d.height/2+2);
			if(_sampleText!=null)
			{
				g.setColor(Color.black);
				g.drawString(_sampleText,15, d.height/2+2-g.getFontMetrics().getDescent());
			}
		}
		
		private void drawAboveCenter(Graphics g, LineProperties lp)
		{
			Dimension d= this.getSize();
			drawLine(g, lp, 5, d.height/2+2, d.width-5, d.height/2+2);
			if(_sampleText!=null)
			{
				g.setColor(Color.black);
				// The label starts half its width left of the cell centre, so it is centred.
				g.drawString(_sampleText, d.width/2-strLen/2,d.height/2+2-g.getFontMetrics().getDescent());
			}
		}

		private void drawAboveRight(Graphics g, LineProperties lp)
		{
			Dimension d= this.getSize();
			drawLine(g, lp, 5, d.height/2+2, d.width-5, d.height/2+2);
			if(_sampleText!=null)
			{
				g.setColor(Color.black);
				g.drawString(_sampleText, d.width-15-strLen,d.height/2+2-g.getFontMetrics().getDescent());
			}
		}

		private void drawBelowLeft(Graphics g, LineProperties lp)
		{
			Dimension d= this.getSize();
			drawLine(g, lp, 5, d.height/2+2, d.width-5, d.height/2+2);
			if(_sampleText!=null)
			{
				g.setColor(Color.black);
				// Adding the ascent puts the top of the label just under the line.
				g.drawString(_sampleText, 10,d.height/2+2+g.getFontMetrics().getAscent());
			}
		}

		private void drawBelowCenter(Graphics g, LineProperties lp)
		{
			Dimension d= this.getSize();
			drawLine(g, lp, 5, d.height/2+2, d.width-5, d.height/2+2);
			if(_sampleText!=null)
			{
				g.setColor(Color.black);
				g.drawString(_sampleText, d.width/2-strLen/2,d.height/2+2+g.getFontMetrics().getAscent());
			}
		}

		private void drawBelowRight(Graphics g, LineProperties lp)
		{
			Dimension d= this.getSize();
			drawLine(g, lp, 5, d.height/2+2, d.width-5, d.height/2+2);
			if(_sampleText!=null)
			{
				g.setColor(Color.black);
				g.drawString(_sampleText, d.width-10-strLen,d.height/2+2+g.getFontMetrics().getAscent());
			}
		}

		private void drawCenterRight(Graphics g, LineProperties lp)
		{
			Dimension d= this.getSize();
			// The line is split around the label. For width 67 and a 20-pixel label, the left part
			// ends at 35, the text covers 32 to 52, and the right stub runs 59 to 62.
			drawLine(g, lp, 5, d.height/2+2, d.width-12-strLen, d.height/2+2);
			drawLine(g, lp, d.width-10+2, d.height/2+2, d.width-5, d.height/2+2);
			if(_sampleText!=null)
			{
				g.setColor(Color.black);
				// Half the ascent minus one pixel lowers the baseline so the label sits vertically
				// centred on the line.
				g.drawString(_sampleText, d.width-15-strLen,d.height/2+2+g.getFontMetrics().getAscent()/2-1);
			}
		}

		private void drawCenterCenter(Graphics g, LineProperties p)
		{
			Dimension d= this.getSize();
			// The gap is the label width plus 2 pixels on each side. For width 67 and strLen 20,
			// the left part runs 5 to 21, the text starts at 23, and the right part runs 45 to 62.
			drawLine(g, p, 5, d.height/2+2, d.width/2-strLen/2-2, d.height/2+2);
			drawLine(g, p, d.width/2+strLen/2+2, d.height/2+2, d.width-5, d.height/2+2);
			if(_sampleText!=null)
			{
				g.setColor(Color.black);
				g.drawString(_sampleText, d.width/2-strLen/2,d.height/2+2+g.getFontMetrics().getAscent()/2-1);
			}
		}

		private void drawCenterLeft(Graphics g, LineProperties lp)
		{
			Dimension d= this.getSize();
			// Only a 3-pixel stub is drawn left of the label; the rest of the line starts 2 pixels
			// after the label's end.
			drawLine(g, lp, 5, d.height/2+2, 8, d.height/2+2);
			drawLine(g, lp, 10+strLen+2, d.height/2+2, d.width-5, d.height/2+2);
			if(_sampleText!=null)
			{
				g.setColor(Color.black);
				g.drawString(_sampleText, 15,d.height/2+2+g.getFontMetrics().getAscent()/2-1);
			}
		}

		/**
		 * Paints the fill, the line and the point symbol for one segment. Split labels call it
		 * twice, once per side.
		 */
		private void drawLine(Graphics g, LineProperties lp, int x1, int y1, int x2, int y2)
		{
			int filltype= lp.getFillType();
			Color old= g.getColor();

			Dimension d= this.getSize();
			Color c;
			// fill type: 0 none, 1 above, 2 below
			if(filltype !=0)
			{
				c= lp.getFillColor();
				// Pattern 0 fills with solid colour; other patterns are painted at 50% alpha. The
				// previous Composite and Paint are restored afterwards.
				if(lp.getFillPattern() == 0) // solid
				{
					((Graphics2D)g).setColor(c);
					// Fill type 1 covers the area above the line, from y 2 down to height/2. Type
					// 2 covers the area below, from height/2+2 to the bottom; with height 24 that
					// is y 14 to 24.
					if(filltype == 1)
					{
						((Graphics2D)g).fillRect(5, 2, d.width-9, d.height/2);
					}
					else if(filltype == 2)
					{
						((Graphics2D)g).fillRect(5, d.height/2+2, d.width-9, d.height/2-2);
					}
				}
				else //patterns
				{
					Composite save = ((Graphics2D)g).getComposite();
					AlphaComposite alpha =AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .5f);
					Paint p= ((Graphics2D)g).getPaint();
					int pattern= lp.getFillPattern();
					((Graphics2D)g).setPaint(FillPatternFactory.createFillPattern(pattern, c));
					((Graphics2D)g).setComposite(alpha);
					if(filltype == 1)
					{
						((Graphics2D)g).fillRect(5, 2, d.width-9, d.height/2);
					}
					else if(filltype == 2)
					{
						((Graphics2D)g).fillRect(5, d.height/2+2, d.width-9, d.height/2-2);
					}
					((Graphics2D)g).setComposite(save);
					((Graphics2D)g).setPaint(p);
				}
			}
			if(lp.drawLine())
			{
				float lineWidth= lp.getLineWidth();
				float[] linePattern= lp.getLinePattern();
	
				//--- set the color ---//
				g.setColor(lp.getLineColor());
				
				//--- create the stroke ---//
				BasicStroke s0= new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, linePattern, 0f);
				
				//--- set the stroke ---//
				Graphics2D g2= (Graphics2D)g;
				
				Stroke st= g2.getStroke();
				g2.setStroke(s0);
					
				
				//--- draw the line ---//
				g.drawLine(x1, y1, x2, y2);
				
				//restore old stroke
				g2.setStroke(st);
			}
			if(lp.drawPoints())
			{
				// The symbol is always placed at the cell centre on the line, whatever segment is
				// being drawn.
				Symbol.draw(g, d.width/2, d.height/2+2, lp.getSymbolType(), lp.getPointLineColor(), lp.getPointFillColor(), lp.getSymbolSize());
			}
			g.setColor(old);
		}
	}
	
	/**
	 * Tab container that tracks an edit flag. The editor reads and clears it to decide whether tab
	 * edits must be saved into the selected type.
	 */
	class ModifiableTabbedPane extends JTabbedPane implements Modifiable
	{
		private boolean _modified;

		public void setModified(boolean b)
		{
			_modified= b;
			// Setting the flag calls RMAUtil.setParentModified on this pane, and clearing it calls
			// setChildrenUnmodified.
			if(b) RMAUtil.setParentModified(this);
			else RMAUtil. setChildrenUnmodified(this);
		}

		public boolean isModified()
		{
			return _modified;
		}
	}
}
