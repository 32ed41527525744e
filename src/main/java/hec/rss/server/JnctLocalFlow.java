package hec.rss.server;

import hec.clientapp.client.ClientApp;
import hec.rss.model.RssSystem;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import rma.swing.RmaJTable;
import rma.swing.print.PageText;

/**
 * Table editor for a junction's local flows: column 0 holds the name, column 1 the factor.
 */
public class JnctLocalFlow extends JPanel
{
	public JnctLocalFlow()
	{
		//{{INIT_CONTROLS
		setLayout(new GridBagLayout());
		setSize(405,305);
		String titles[] = {"Name","Factor"};
		localFlowTable = new RmaJTable(this,titles);
		localFlowTable.setDssPathPartCellEditor(0);
		// Column 1 is the factor column; column 0 takes DSS path part names.
		localFlowTable.setHorizontalAlignment(SwingConstants.RIGHT,1);
		// change the column widths
		int[] columnWidths = {200,50};
		localFlowTable.setColumnWidths(columnWidths);
		localFlowTable.setNumColumns(2);
		localFlowTable.setDssPathPartCellEditor(0);
		// make the cells edittable
		localFlowTable.setDoubleCellEditor(1);
		GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
		gridBagConstraints7.gridx = 0;
		gridBagConstraints7.gridy = 0;
		gridBagConstraints7.weightx = 1.0;
		gridBagConstraints7.weighty = 1.0;
		gridBagConstraints7.fill = GridBagConstraints.BOTH;
		gridBagConstraints7.insets = new Insets(10,10,10,10);
		gridBagConstraints7.ipadx = 363;
		gridBagConstraints7.ipady = 193;
		((GridBagLayout)getLayout()).setConstraints(localFlowTable.getScrollPane(),gridBagConstraints7);
		add(localFlowTable.getScrollPane());
		//}}
		//{{REGISTER_LISTENERS
		JnctLocalFlow$SymKey aSymKey = new JnctLocalFlow$SymKey(this);
		localFlowTable.addKeyListener(aSymKey);
		//}}
	}
	
	
	
	/**
	 * Each time the panel is shown it is moved back to 50,50.
	 */
	@Override
	public void setVisible(boolean b)
	{
		if(b)
		{
			setLocation(50,50);
		}
		super.setVisible(b);
	}
	
	/**
	 *	Once, after the peer has been created, grows the panel by its
	 *	insets and moves all components down and right by the
	 *	top and left insets.
	 */
	@Override
	public void addNotify()
	{
		// The size is read before the peer exists, so the insets are added once to the design size
		// of 405x305.
		java.awt.Dimension size = getSize();
	
		// Let the panel create its peer
		super.addNotify();
	
		// Only do the following code once!
		if (fComponentsAdjusted)
			return;
	
		// Adjust the size of the panel based on the insets.
		Insets insets = getInsets();
	
		setSize(
			insets.left + insets.right + size.width, 
			getInsets().top + insets.bottom + size.height);
		
		// Adjust the location of the components based on the
		// insets size.
		java.awt.Component components[] = getComponents();
		for (int i = 0; i < components.length; i++)
		{
			java.awt.Point p;
			p = components[i].getLocation();
			p.translate(getInsets().left,getInsets().top);
			components[i].setLocation(p);
		}
		fComponentsAdjusted = true;
	}
	
	
	/**
	 * set the focus of the table
	 */
	public void setTableFocus()
	{
		localFlowTable.requestFocus();
	}
	
	/**
	 * clear all form fields
	 */
	public void clearForm()
	{
		localFlowTable.clearCells();
		localFlowTable.deleteCells();
		isM = false;
	}
	
	/**
	 * collect values from form and put into a junction object
	 */
	public JunctionElementData storeForm(JunctionElementData jdata,RssSystem system)
	{
		// Reset even when validation below fails.
		isM = false;
		// Commits any cell still being edited, so its text is included in the rows read below.
		localFlowTable.commitEdit(true);
		localFlowTable.getCells();
		int c = 0;
		Vector lfNames = new Vector();
		for(int i = 0; i < localFlowTable.getRowCount(); i++)
		{
			// check to see if there is a name 
			String cell = (String)localFlowTable.getValueAt(i,0);
			// Rows with a blank name are dropped, even if they have a factor.
			if(((cell == null) || (cell.length() == 0)))
			{
				continue;
			} 
			// Make sure this isn't a duplicate name.  If it is show message
			// and return out of method.
			for(int j = 0; j < lfNames.size(); j++)
			{
				String lfName = (String)lfNames.get(j);
				if(cell.equalsIgnoreCase(lfName))
				{
					int typ = JOptionPane.INFORMATION_MESSAGE;
					JOptionPane.showMessageDialog(this,"The local flow name " + cell + " is already being used for a local flow.  Please use a different name.","Local Name Error",typ);
					_storeSuccess = false;
					return jdata;
				} 
				
			}
			lfNames.add(cell);
			// Make sure this name isn't a junctions name.  If it is, show message
			// dialog and return out of this method.
			String[] jnctNames = system.getJunctionNames();
			for(int j = 0; j < jnctNames.length; j++)
			{
				String jnctName = jnctNames[j];
				if(jnctName.compareToIgnoreCase(cell) == 0)
				{
					int typ = JOptionPane.INFORMATION_MESSAGE;
					JOptionPane.showMessageDialog(this,"The local flow name " + cell + " is already being used for a Junction.  Please use a different name.","Local Name Error",typ);
					_storeSuccess = false;
					return jdata;
				} 
				
			}
			// get the factor
			String factor = (String)localFlowTable.getValueAt(i, 1);
			// A blank factor becomes "1.0" and is written back into the table.
			if(factor == null || factor.length() == 0)
			{
				factor = "1.0";
				localFlowTable.setValueAt(factor,i,1);
			} 
			String[] row = new String[4];
			row[0] = cell;
			row[1] = factor;
			row[2] = "";
			row[3] = "";
			// Existing rows are updated in place at index c, so elements 2 and 3 are kept. New
			// rows get empty strings there.
			if(jdata.localFlows.size()>c)
			{
				String[] destRow = (String[])jdata.localFlows.elementAt(c);
				destRow[0] = row[0];
				destRow[1] = row[1];
			} 
			else 
			{
				jdata.localFlows.addElement(row);
			}
			c++;
		} 
		
		// Drops stale trailing rows. For example, 3 stored rows and 2 non-blank names leave 2
		// rows.
		if(jdata.localFlows.size()>c)
		{
			jdata.localFlows.setSize(c);
		} 
		_storeSuccess = true;
		return jdata;
	}
	
	/**
	 * Set print headers for the table 
	 */
	public void setTablePrintHeaders(RssSystem system,JunctionElementData jdata)
	{
		// get client app
		ClientApp.app();
		
		// workspace title
		String workspaceName = "Workspace: " + ClientApp.Workspace().getTitleName();
		
		String sysName = new String(workspaceName + "\n PriroVan System: " + system.getName());
		sysName = sysName + "\n Junction: " + jdata.name;  
		sysName = sysName + "\n Local Flow " + "\n ";
		
		PageText sysNameText = new PageText(sysName,0);
		localFlowTable.setPrintTitle(sysNameText);
		
	
	}
	
	/**
	 * fill local flow information form with values from an junction object
	 */    
	public void fillForm(JunctionElementData jnct)
	{
		isM = false;
		Vector lfs = jnct.localFlows;
		// Null entries, or entries shorter than 2, leave empty cells in that row.
		String[][] cellData = new String[lfs.size()][2];
		String[] lf;
		String[] header = new String[2];
		for(int i = 0; i < lfs.size(); i++)
		{
			lf = (String[])lfs.elementAt(i);
			if(lf != null)
			{
				if(lf.length >= 2)
				{
					cellData[i][0] = lf[0];
					cellData[i][1] = lf[1];
				} 
			} 
			
		}
		// make sure there are at least 5 cells open in table
		if(lfs.size()<5)
		{
			// Keeps spare blank rows: 3 flows give 15 rows and 12 flows give 17 rows.
			localFlowTable.setNumRows(15);
		} 
		else 
		{
			localFlowTable.setNumRows(lfs.size() + 5);
		}
		localFlowTable.setCells(cellData);
	} 
	
	/**
	 * is this edit session modified
	 */
	public boolean isModified()
	{
		return isM;
	}
	
	/**
	 * Check after storeForm; false means a name clash stopped the store.
	 */
	public boolean isStoreSuccess()
	{
		return _storeSuccess;
	}
	
	void localFlowTable_keyTyped(KeyEvent event)
	{
		isM = true;
	}
	
	/**
	 * this method called if cancel happens
	 */
	void cancel()
	{
		// Discards any in-progress cell edit without committing it.
		localFlowTable.removeEditor();
		localFlowTable.clearSelection();
	}
	
	//{{DECLARE_CONTROLS
	boolean fComponentsAdjusted = false;
	RmaJTable localFlowTable;
	//}}
	
	boolean isM = false;
	boolean _storeSuccess = true;
}
