/*
 * A wizard step that lists the reservoir, reach, junction and diversion elements of a system with
 * a check box beside each one. setImportIntoNetwork loads the rows into an ElementTableModel,
 * which the table shows through a sorter. setSelectedElements checks rows that hold the same
 * element objects. A toggle button checks or clears every row at once. getSelectedElements returns
 * the checked elements in model order. Row edits go into ElementSelection records, which pair each
 * element with its checked flag.
 */
package hec.rss.client;

import hec.gui.WizardPanel;
import hec.lang.NamedType;
import hec.rss.model.DiversionElement;
import hec.rss.model.Element;
import hec.rss.model.JunctionElement;
import hec.rss.model.ReachElement;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssSystem;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import rma.swing.RmaInsets;
import rma.swing.RmaJTable;
import rma.swing.table.AbstractRmaTableModel;
import rma.swing.table.RmaTableSorter;
import rma.util.RMAIO;

/**
 * Wizard panel for selecting network elements.
 */
public class SelectElementsWizardPanel extends WizardPanel {
    
	public final static String PANEL_NAME = "SelectElements";
	/**
	 * Index 0 is the label shown after everything is checked, and index 1 the label shown
	 * otherwise; the button's text decides what the next click does.
	 */
	static String[] buttonLabels = { "Deselect All Elements",
                                     "Select All Elements"   };

	private JLabel _panelTitle;
	JButton _selectButton;
	RmaJTable _networkTable;
	private ElementTableModel _networkTableModel;
    RmaTableSorter _sorter;

	public SelectElementsWizardPanel() 
	{
		super(new GridBagLayout());
		buildControls();
	}

	protected void buildControls() {
		_panelTitle = new JLabel("Select Network Elements");
		Font f = _panelTitle.getFont();
		_panelTitle.setFont(new Font(f.getName(), Font.BOLD, f.getSize()));
		GridBagConstraints gridCons = new GridBagConstraints();
		gridCons.gridwidth = GridBagConstraints.REMAINDER;
		gridCons.weightx = 1.0; // grow horiz
		gridCons.anchor = GridBagConstraints.NORTHWEST;
		gridCons.fill = GridBagConstraints.HORIZONTAL;
		gridCons.insets = RmaInsets.insets(4, 4, 4, 4);
		this.add(_panelTitle, gridCons);

		JPanel panel = new JPanel(new GridBagLayout());
		gridCons = new GridBagConstraints();
		gridCons.gridwidth = GridBagConstraints.REMAINDER;
		gridCons.weightx = 1.0; // grow horiz
		gridCons.anchor = GridBagConstraints.NORTHWEST;
		gridCons.fill = GridBagConstraints.HORIZONTAL;
		gridCons.insets = RmaInsets.insets(0, 0, 0, 0);
		this.add(panel, gridCons);

		JLabel label = new JLabel("Network Elements");
        label.setDisplayedMnemonic('E');
		gridCons = new GridBagConstraints();
		gridCons.gridwidth = GridBagConstraints.RELATIVE;
		gridCons.anchor = GridBagConstraints.NORTHWEST;
		gridCons.fill = GridBagConstraints.NONE;
		gridCons.insets = RmaInsets.insets(4, 4, 0, 4);
		panel.add(label, gridCons);

		_selectButton = new JButton(buttonLabels[1]);
        _selectButton.setMnemonic('A');
        gridCons = new GridBagConstraints();
		gridCons.weightx = 1.0;
		gridCons.gridwidth = GridBagConstraints.REMAINDER;
		gridCons.anchor = GridBagConstraints.NORTHEAST;
		gridCons.fill = GridBagConstraints.NONE;
		gridCons.insets = RmaInsets.insets(0, 4, 2, 4);
		panel.add(_selectButton, gridCons);

		_networkTable = new RmaJTable(this, new String[]{"Selected",
										"Network Element", "Description"})
        {
            public Dimension getPreferredScrollableViewportSize()
            {
                Dimension dim = super.getPreferredScrollableViewportSize();
                // Fixes the visible height at 100 pixels while keeping the computed width.
                dim.height = 100;
                return dim;
            }
            public String getToolTipText(MouseEvent event)
            {
                Point p = event.getPoint();
                int rowIndex = rowAtPoint(p);
                if (rowIndex != -1 && rowIndex < getRowCount())
                {
                    int colIndex = columnAtPoint(p);
                    Object obj = getValueAt(rowIndex, colIndex);
                    // Cells holding a named element show its description as HTML; other cells use
                    // the default tooltip, and points outside the rows give none.
                    if (obj instanceof NamedType)
                    {
                        String tip = ((NamedType)obj).getDescription();
                        tip = RMAIO.toHtmlString(tip);
                        return tip;
                    }
                    return super.getToolTipText(event);
                }
                return null;
            }
        };
        
        label.setLabelFor(_networkTable);
        
		_networkTableModel = new ElementTableModel();
        // The table sees the model only through the sorter, so table row indexes are sorted
        // positions, not model positions.
        _sorter = new RmaTableSorter(_networkTableModel);
	
        _sorter.addMouseListenerToHeaderInTable(_networkTable);
        _networkTable.setModel(_sorter);
        _networkTable.setAddRemoveEnabled(false);
		_networkTable.setCheckBoxCellEditor(0);
		_networkTable.setColumnEnabled(false, 1);
        _networkTable.setColumnEnabled(false, 2);
        _networkTable.setColumnWidths( new int[]{25,100,75,100} );

        gridCons = new GridBagConstraints();
		gridCons.weighty = 1.0; // grow vertically
		gridCons.weightx = 1.0; // grow horiz
		gridCons.gridwidth = GridBagConstraints.REMAINDER;
		gridCons.anchor = GridBagConstraints.NORTHWEST;
		gridCons.fill = GridBagConstraints.BOTH;
		gridCons.insets = RmaInsets.insets(5, 5, 0, 5);
		this.add(_networkTable.getScrollPane(), gridCons);

		_selectButton.addActionListener(new ActionListener()
		{
            public void actionPerformed(ActionEvent evt)
            {
                // If the button shows the Select All label, this click checks every row; otherwise
                // it clears them. The label is then swapped, so clicks alternate.
                boolean selected = _selectButton.getText().equals(
                    buttonLabels[1]);
                Boolean b;
                for (int i=0; i<_networkTable.getRowCount(); i++)
                {
                    b = selected ? Boolean.TRUE : Boolean.FALSE;
                    // Goes through the table and sorter; the model stores the flag by parsing the
                    // value's text.
                    _networkTable.setValueAt(b, i, 0);
                }
                _networkTable.repaint();
                _selectButton.setText(selected ? buttonLabels[0]
                                               : buttonLabels[1]);
            }
        });
	
	}
	
	public void setImportIntoNetwork(RssSystem importIntoNetwork) 
	{
        // A null system leaves the current rows as they are.
        if (importIntoNetwork == null)
        {
            return;
        }
        
        // fill element list
        Vector elements = importIntoNetwork.getElementVector();		
		_networkTableModel.setElements(elements);
	}
	
	public void setSelectedElements(NamedType[] selectedElements)
	{
		for (int i=0; i<selectedElements.length; i++)
        {
            int index = _networkTableModel.indexOf(selectedElements[i]);
            if (index >= 0)
            {                
                // indexOf returns a model position, so this writes to the model directly and
                // bypasses the sorter. The string is parsed to true. Rows not listed keep their
                // current flag.
                _networkTableModel.setValueAt("true", index, 0);
            }
		}
        _networkTable.revalidate();
        
        // if there are no selected elements, sort by element name
        // else sort by selected boolean
        if (selectedElements.length == 0)
        {
            // No selection: sort ascending by element name.
            _sorter.sortByColumn(1, true);
        }
        else
        {
            // Otherwise sort by the check column, keeping the sorter's current direction.
            _sorter.sortByColumn(0, _sorter.ascending());
        }
	}
	
	public NamedType[] getSelectedElements()
	{
        return _networkTableModel.getSelectedElements();
	}
	
	public String getPanelName() 
	{
		return PANEL_NAME;
	}
	
	public boolean isValidPanel() 
	{
		// Every state passes, including having no elements checked.
		return true;
	}
    
    class ElementTableModel extends AbstractRmaTableModel
    {
        private ArrayList _elementList;
        
        public ElementTableModel()
        {
            super();
            _elementList = new ArrayList();
            // Four columns; only column 0, the check box, is editable.
            m_columnNames = new String[]{"Import",
                                        "Network Element", "Element Type", "Description"};
        }
        
        public int getRowCount()
        {
            return _elementList.size();
        }
        
        public boolean isCellEditable(int rowIndex, int colIndex)
        {
            if (colIndex == 0)
            {
                return true;
            }
            return false;
        }
        
        public Object getValueAt(int row, int col)
        {
            ElementSelection es;
            if (row >= _elementList.size())
            {
                return null;
            }

            es = (ElementSelection)_elementList.get(row);
            switch(col)
            {
                case 0:
                    // The flag is returned as the text true or false.
                    return String.valueOf(es.selected);
                case 1:
                    return es.element;
                case 2:
                    return es.element.getElementType();
                case 3:
                    return es.element.getDescription();
                default:
                    break;
            }
            return null;
        }
        
        public void setElements(List rssElements)
        {
            _elementList.clear();
            Object element ;
            for (int i=0; i<rssElements.size(); i++)
            {
                element = rssElements.get(i);
                // Only these four element types become rows; any other entry in the list is
                // skipped.
                if (element instanceof DiversionElement
                    || element instanceof ReachElement
                    || element instanceof ReservoirElement
                    || element instanceof JunctionElement)
                {
                    _elementList.add(new ElementSelection((Element)element));
                }
            }
            // Resizes the sorter's index map to the new row count; without this, sorted positions
            // would refer to the old rows.
            _sorter.reallocateIndexes();
        }

        public void setValueAt(Object obj, int row, int col)
        {
            ElementSelection es;

            // Rows past the end and null values are ignored.
            if (row >= _elementList.size() || obj == null)
            {
                return;
            }

            es = (ElementSelection)_elementList.get(row);
            switch(col)
            {
                case 0: // import checkbox
                    // Any text other than true, ignoring case, clears the flag; for example, TRUE
                    // sets it and yes clears it.
                    es.selected = Boolean.valueOf(obj.toString()).booleanValue();
                    break;

                case 1: // network element
                    // A non-element value leaves the row's element unchanged.
                    if (obj instanceof Element)
                    {
                        es.element = (Element)obj;
                    }
                    break;

                default:
                    break;
            }
        }
        
        /**
         * Returns the index of the specified element.
         * @param element the element for which to return the index.
         * @return the index of the specified element, or -1 if not found.
         */
        public int indexOf(Object element)
        {
            ElementSelection es;
            for (int i=0; i<_elementList.size(); i++)
            {
                es = (ElementSelection)_elementList.get(i);
                // Matches by object identity, not by equals, so an equal but separate copy gives
                // -1.
                if (es.element == element)
                {
                    return i;
                }
            }
            return -1;
        }
        
        /**
         * Returns an array of selected elements (the import checkbox is checked).
         * @return an array of selected elements
         */
        public NamedType[] getSelectedElements()
        {
            // Collects elements in model order, not in the sorted order shown in the table.
            ArrayList selectedElements = new ArrayList(_elementList.size());
            ElementSelection es ;
            for (int i=0; i<_elementList.size(); i++)
            {
                es = (ElementSelection)_elementList.get(i);
                if (es.selected)
                {
                    selectedElements.add(es.element);
                }
            }
            NamedType[] elements = new NamedType[selectedElements.size()];
            selectedElements.toArray(elements);
            return elements;
        }        
    }
    
    static class ElementSelection
    {
        /**
         * Unchecked when created.
         */
        boolean selected;
        Element element;

        ElementSelection(Element element)
        {
            this.element = element;
        }
    }
	
} // end class SelectElementsWizardPanel
