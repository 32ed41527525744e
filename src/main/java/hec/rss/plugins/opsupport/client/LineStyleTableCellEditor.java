/*
 * Edits a G2dLineProperties cell in a JTable through a separate non-modal properties dialog.
 * getTableCellEditorComponent records the table, row and column, and builds the dialog once on the
 * first edit. It loads the cell value, or new defaults when the value is null, into the panel and
 * shows the dialog. It returns a TestPanel that draws the value with LineStyleTableCellRenderer.
 * The dialog's OK button ends editing and saves unless the dialog was canceled. Apply saves and
 * writes the value into the table while editing goes on.
 */
package hec.rss.plugins.opsupport.client;

import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.G2dLinePropertiesPanel;
import hec.gfx2d.G2dPropertiesDlg;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.Graphics;

import javax.swing.AbstractCellEditor;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import rma.swing.DefaultJPanel;

/**
 * 
 * A table cell editor class for editing line styles.
 */
public class LineStyleTableCellEditor extends AbstractCellEditor 
	implements TableCellEditor
{
	
	/**
	 * Built on the first edit and reused after that; the false argument makes it non-modal.
	 */
	G2dPropertiesDlg dlg = null;
    G2dLineProperties properties;
    private G2dLinePropertiesPanel propertiesPanel;
    /**
     * The editing position is kept for Apply, which writes back through setValueAt.
     */
    JTable editingTable = null;
	int editingRow = 0;
	int editingColumn = 0;
	TestPanel renderPanel;
	
	public LineStyleTableCellEditor ()
	{
		super();
	}

	/*
	 * 	javax.swing.CellEditor interface
	 */

	public Object getCellEditorValue()
	{
        // Before any save, this is the incoming cell value, which may be null; after a save, it is
        // the panel's data.
        return properties; 
	}

	/*
	 * 	javax.swing.table.TableCellEditor interface
	 */

	private void initDialog(Window parent)
	{
        propertiesPanel = new G2dLinePropertiesPanel();
        
        DefaultJPanel[] data = {propertiesPanel};
        
		// The dialog constructor is chosen by the type of the window that holds the table.
		if(parent instanceof Frame)
        {
            dlg = new G2dPropertiesDlg((Frame)parent, false,
                                              "Edit Line Properties", data);
        }     
        else if(parent instanceof Dialog)
        {
            dlg = new G2dPropertiesDlg((Dialog)parent, false,
                                              "Edit Line Properties", data);
        }    
        // OK and Apply presses reach the editor through ActionListenerImpl.
        dlg.addOKListener(new ActionListenerImpl(this));
	}
	
	public Component getTableCellEditorComponent(
					JTable table, Object value, boolean isSelected,
					int row, int column)
	{
        editingTable = table;
		editingRow = row;
		editingColumn = column;
	
		LineStyleTableCellRenderer rend = new LineStyleTableCellRenderer();
		renderPanel = new TestPanel(rend, table, value, isSelected, row, column); 
		// The dialog is built only once, so later edits keep the owner window found for the first
		// table.
		if(dlg == null)
		{
			Window w = SwingUtilities.windowForComponent(table);
			initDialog(w);
		}
		// While the value is null, the panel edits fresh default properties, and the field stays
		// null until a save.
		properties = (G2dLineProperties)value;
		
        propertiesPanel.setData( (G2dLineProperties)value != null ? 
                   (G2dLineProperties)value : 
                   new G2dLineProperties());
        propertiesPanel.fillPanel();
		// The dialog is placed and shown only when hidden, so starting an edit in another cell
		// does not move a dialog that is already open.
		if (!dlg.isVisible())
		{
			dlg.setLocationRelativeTo(table);
			dlg.setVisible(true);
		}

		return renderPanel;
	}
	
    /**
     * Copies the panel into properties and into the preview panel's value, so the cell being
     * edited draws the new style.
     */
    final void savePropertiesPanel()
    {
        propertiesPanel.savePanel();
        properties = propertiesPanel.getData();
        if(renderPanel != null) {
            renderPanel.value = propertiesPanel.getData();
        }
    }
    
	//from CellEditor
	public boolean stopCellEditing()
	{
		// When the dialog was canceled, the panel is not saved and super.stopCellEditing ends
		// editing with properties as they were.
		if(!dlg.isCanceled())
			savePropertiesPanel();
		return super.stopCellEditing();
	}
	
	//from CellEditor
	public void cancelCellEditing()
	{
		super.cancelCellEditing();
	}

    /**
     * Handles the OK and Apply buttons of the properties dialog.
     */
    static class ActionListenerImpl implements ActionListener
    {
        private LineStyleTableCellEditor editor;
        public ActionListenerImpl(LineStyleTableCellEditor ed)
        {
            editor = ed;
        }
        
        
        public void actionPerformed(ActionEvent ev)
        {
			// The buttons are told apart by event id.
			if (ev.getID() == G2dPropertiesDlg.OK_BUTTON_ACTION)
			{
				editor.stopCellEditing();
                editor.editingTable.repaint();
			}
			else if (ev.getID() == G2dPropertiesDlg.APPLY_BUTTON_ACTION)
			{
                editor.savePropertiesPanel();
	     		Object value = editor.getCellEditorValue();
                // Apply writes the value straight into the table without stopping editing, so the
                // dialog and the edit stay open.
                editor.editingTable.setValueAt(value, editor.editingRow, 
                                               editor.editingColumn);
                editor.editingTable.repaint();
			}
        }
        
    }

    /**
     * Paints line properties in a cell
     */
	static class TestPanel extends JPanel 
	{
        
		TableCellRenderer renderer;
		JTable table;
		Object value;
		boolean isSelected;
		int row;
		int column;
		
		public TestPanel (TableCellRenderer renderer, JTable table, 
						  Object value, boolean isSelected, int row, int column)
		{
			super();
			this.renderer = renderer;
			this.table = table;
			this.value = value;
			this.isSelected = isSelected;
			this.row = row;
			this.column = column;
		}
	
		/**
		 * The renderer's component is added for painting, sized to this panel and painted, then
		 * removed so it does not stay a child.
		 */
		protected void paintComponent (Graphics g)
		{
			super.paintComponent(g);
			
			Component cmp = renderer.getTableCellRendererComponent(table, value, isSelected, true, row, column);
			
			//just in case to is still a race condition and the parent of the renderer is not null
			//I don't think this will ever happen but just to be safe
			if (cmp.getParent() != this)
				add(cmp);
			cmp.setBounds(0, 0, getWidth(), getHeight());
			cmp.paint(g);

			remove(cmp);
		}
	}

  
}
