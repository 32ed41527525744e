/*
 * Builds a non-modal, read-only dialog that lists every simulation period in the current
 * workspace, with one table row per alternative run. The constructor builds the table and the
 * Close button, wires the listener, then fills the table from the workspace before sizing the
 * window. fillForm clears the table and refills it, so it can be called again to refresh. Each
 * period that loads gives a shaded main row with its name, description and run-time window,
 * followed by unshaded rows that carry only an alternative name and its last compute time.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.clientapp.model.SimRunInfo;
import hec.clientapp.model.SimulationPeriod;
import hec.io.Identifier;
import hec.model.RunTimeWindow;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTable;
import rma.util.RMAIO;

public class SimulationListReport extends RmaJDialog
{
	private RmaJTable _simTable;
	private ButtonCmdPanel _cmdPanel;

	public SimulationListReport(Frame mainWindow)
	{
		// Passing false makes the dialog non-modal, so it can stay open beside the main window.
		super(mainWindow,false);
		
		buildControls();
		addListeners();
		fillForm();
		
		pack();
		// Calling setSize after pack replaces the packed size with a fixed 800 by 300.
		setSize(800,300);
		this.setLocationRelativeTo(getParent());
	}
	
	protected void buildControls()
	{
		this.getContentPane().setLayout(new GridBagLayout());

		String[] headers = {"Simulation", "Description", "Lookback Time", 
			"Start Time", "End Time", "Alternative", "Last Computed"};

		_simTable = new RmaJTable(this,headers);
		
		_simTable.setEditable(false);
		// There are seven widths, one per header, in header order.
		_simTable.setColumnWidths(new int[]{115,173,107,107,107,85,107});
		
		//        gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor 
		//          fill,    insets,  ipadx,  ipady
		GridBagConstraints gbc = 
		     new GridBagConstraints(0,   0, 1,       1,      1.0,     1.0,
		     	GridBagConstraints.NORTHWEST,
		     	GridBagConstraints.BOTH, 
		     	RmaInsets.INSETS5505, 0, 0);
		this.getContentPane().add(_simTable.getScrollPane(), gbc);

		_cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.CLOSE_BUTTON);
		gbc = new GridBagConstraints(0,1,1,1,1.0,0.0,
			GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, RmaInsets.INSETS5505,0,0);

		this.getContentPane().add(_cmdPanel, gbc);
	}
	
	public void addListeners()
	{
		_cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener() 
		{
			public void buttonCmdActionPerformed(ActionEvent e)
			{
				switch (e.getID())
				{
					case ButtonCmdPanel.CLOSE_BUTTON:
						setVisible(false);
						break;					
				}				
			}
		});				
	}
	
	public void fillForm()
	{
		this.setTitle("Simulation List for " + ClientApp.Workspace().getTitleName());
		
		SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyyyy HHmm");
		
		// Clearing the cells and colors first lets a second call rebuild the table without
		// leftover rows or shading.
		_simTable.deleteCells();
		_simTable.clearColors();
		
		Color mainColor = new Color(245,245,245);
		
		String workspaceType = ClientApp.app().getAppType();
		
		// This call lists only identifiers; each manager is loaded one at a time below, and one
		// that loads as null adds no rows.
		List managerIDList = ClientApp.Workspace().getManagerIDList(workspaceType, SimulationPeriod.class.getName());
		
		int managerCount = managerIDList.size();
		int rowIndex = 0;
		
		for (int i=0; i < managerCount; i++)
		{
			Identifier identifer = (Identifier) managerIDList.get(i);
			
			SimulationPeriod period;
			if ((period = (SimulationPeriod)ClientApp.Workspace().loadManager(workspaceType, SimulationPeriod.class.getName(), identifer)) != null)
			{
				
				RunTimeWindow rtw = period.getRunTimeWindow();
				
				Vector rowVector = new Vector();
				
				rowVector.add(period.getName());
				rowVector.add(period.getDescription());
				rowVector.add(rtw.getLookbackTimeString());
				rowVector.add(rtw.getStartTimeString());
				rowVector.add(rtw.getEndTimeString());
				
				SimRunInfo[] runInfo = period.getAlternativeInfo();
				
				long ctime = 0;
				
				if (runInfo != null && runInfo.length > 0)
				{
					// Only the first alternative goes on the main row, with trailing '-'
					// characters stripped from its name.
					rowVector.add(RMAIO.removeTrailingChars(runInfo[0].getName(), '-'));
					
					// A compute time of zero or less shows as N/A; a positive value is treated as
					// epoch milliseconds and formatted with the ddMMMyyyy HHmm pattern.
					if ((ctime = period.getLastComputeTime(runInfo[0].getIndex())) > 0)
					{
						rowVector.add(sdf.format(new Date(ctime)));
					}
					else
						rowVector.add("N/A");
				}
				
				_simTable.appendRow(rowVector);
				// rowIndex follows the table row of each appended line, so the shading lands on
				// this period's main row; the continuation rows below still advance it but keep
				// the default background.
				_simTable.setRowBackground(rowIndex++, mainColor);		
				
				// See if we have more than one run...
				if (runInfo != null && runInfo.length > 1)
				{
					// For example, a period with three alternatives gives one shaded row plus two
					// rows whose first five cells are blank.
					for (int r=1; r < runInfo.length; r++)
					{
						Vector row = new Vector();
						row.add("");
						row.add("");
						row.add("");
						row.add("");						
						row.add("");
						row.add(RMAIO.removeTrailingChars(runInfo[r].getName(), '-'));
						
						if ((ctime = period.getLastComputeTime(runInfo[r].getIndex())) != 0)
							row.add(sdf.format(new Date(ctime)));
						else
							row.add("N/A");
						_simTable.appendRow(row);								
						rowIndex++;				
					}
				}
			}
		}
	}
}
