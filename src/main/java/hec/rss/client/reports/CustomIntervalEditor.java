/*
 * Dialog for editing the custom report intervals held by a ReportIntervalManager. fillForm must
 * run before any menu action, since those actions read _manager. The selector panel holds the
 * interval list, and ReportIntervalPanel shows and edits the one selected. The File menu creates,
 * copies, renames and deletes entries in the selector and marks the dialog modified. saveForm
 * writes the panel back into the selected interval, then hands the whole selector list to the
 * manager and saves it.
 */
package hec.rss.client.reports;

import hec.gui.NameDialog;
import hec.gui.SelectorPanelEditor;
import hec.rss.model.ReportInterval;
import hec.rss.model.ReportIntervalManager;
import hec.rss.model.SeasonalReportInterval;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import rma.swing.event.ReflectMultiListener;

public class CustomIntervalEditor extends SelectorPanelEditor
{
	ReportIntervalPanel _intervalPanel;
	ReportIntervalManager _manager;
	ReflectMultiListener _listener;
	public CustomIntervalEditor(JDialog parent) 
	{
		super(parent, true);
		setTitle("Custom Interval Editor");
		setLocationRelativeTo(getParent());
		buildControls();
	}
	
	protected void buildControls()
	{
		// The listener must exist before buildMenus, which registers every menu item through it.
		_listener = new ReflectMultiListener();
		_intervalPanel = new ReportIntervalPanel(this);
		addPanel(_intervalPanel);
		
		buildMenus();
		
		pack();
	}

	private void buildMenus()
	{
		JMenuBar menu = new JMenuBar();
		this.setJMenuBar(menu);
		
		JMenu fileMenu = new JMenu("File");
		menu.add(fileMenu);

		JMenuItem newCtrl = new JMenuItem("New...");
		fileMenu.add(newCtrl);
		// The strings passed to the listener match the private action methods below, so renaming
		// one of those methods means changing its string too.
		newCtrl.addActionListener(_listener.add(this, newCtrl, "newIntervalAction"));
		
		JMenuItem deleteCtrl = new JMenuItem("Delete");
		fileMenu.add(deleteCtrl);
		deleteCtrl.addActionListener(_listener.add(this, deleteCtrl, "deleteIntervalAction"));
		
		JMenuItem renameCtrl = new JMenuItem("Rename...");
		fileMenu.add(renameCtrl);
		renameCtrl.addActionListener(_listener.add(this, renameCtrl, "renameIntervalAction"));
		
		JMenuItem saveAsCtrl = new JMenuItem("Save As...");
		fileMenu.add(saveAsCtrl);
		saveAsCtrl.addActionListener(_listener.add(this, saveAsCtrl, "saveAsIntervalAction"));

		fileMenu.addSeparator();
		
		JMenuItem closeCtrl = new JMenuItem("Close");
		fileMenu.add(closeCtrl);
		closeCtrl.addActionListener(_listener.add(this, closeCtrl, "closeDialog"));
	}

	/**
	 * Creates a new interval of seasonal type with the trimmed name and description from the
	 * dialog, then adds it to the selector.
	 */
	private void newIntervalAction()
	{
		NameDialog dlg = new NameDialog(this, "New Custom Interval", true);
		dlg.setShowWarningForEmptyName(true);
		dlg.setExistingNames(_manager.getCustomeIntervalNameList());
		dlg.setVisible(true);
		if(dlg.isCanceled())
			return;
		
		String name = dlg.getName();
		name = name.trim();

		ReportInterval reportInterval = new ReportInterval();
		reportInterval.setName(name);
		reportInterval.setDescription(dlg.getDescription());
		reportInterval.setType(ReportInterval.seasonalType);
		
		getSelectorPanel().addSelectionItem(reportInterval, true);
		setModified(true);
	}
	
	/**
	 * Copies the selected interval under a new name, and only for seasonal-type intervals; for
	 * other types nothing happens once the dialog closes. Names that are empty after trimming are
	 * rejected with an error message.
	 */
	private void saveAsIntervalAction()
	{
		if(getSelectorPanel().getSelectedItem() == null)
			return;
		String title = "Save " + ((ReportInterval)getSelectorPanel().getSelectedItem()).getName() + " Custom Interval As";
		NameDialog dlg = new NameDialog(this, title, true);
		dlg.setExistingNames(_manager.getCustomeIntervalNameList());
		dlg.setVisible(true);
		if(dlg.isCanceled())
			return;
		
		String name = dlg.getName();
		name = name.trim();
		if(name.isEmpty())
		{
			JOptionPane.showMessageDialog(this, "Requires a name", "Missing name", JOptionPane.ERROR_MESSAGE);
			return;
		}
		if(((ReportInterval)getSelectorPanel().getSelectedItem()).getIntervalType().equals(ReportInterval.seasonalType))
		{
			SeasonalReportInterval reportInterval = new SeasonalReportInterval((ReportInterval)getSelectorPanel().getSelectedItem());
			reportInterval.setName(name);
			reportInterval.setDescription(dlg.getDescription());
			// Dates are copied only when the selected item is already a SeasonalReportInterval.
			if(getSelectorPanel().getSelectedItem() instanceof SeasonalReportInterval)
				reportInterval.setDates(((SeasonalReportInterval)getSelectorPanel().getSelectedItem()).getDates());
			
			getSelectorPanel().addSelectionItem(reportInterval, true);
			setModified(true);
		}
	}
	
	private boolean confirmDelete(String name)
	{
		String title = "Delete Custom Interval " + name + "?";
		int intRetVal = JOptionPane.showConfirmDialog(this, title, "Delete Custom Interval", JOptionPane.YES_NO_OPTION);
		if (intRetVal != JOptionPane.YES_OPTION)
		{
			return false;
		}
		
		return true;
	}

	/**
	 * Removes the selected interval after a yes/no confirmation. When the list becomes empty, the
	 * panel is refilled with nothing, and editing stays enabled only while some item is still
	 * selected.
	 */
	private void deleteIntervalAction()
	{
		ReportInterval reportInterval = (ReportInterval)getSelectorPanel().getSelectedItem();
		if(reportInterval == null)
			return;
		if(!confirmDelete(reportInterval.getName()))
			return;
		
		getSelectorPanel().removeSelectionItem(reportInterval);
		if(getSelectorPanel().getSelectorItems().size() == 0)
		{
			fillPanel();
		}
		setEditable(getSelectorPanel().getSelectedItem() != null);
		setModified(true);
	}
	
	private void renameIntervalAction()
	{
		ReportInterval reportInterval = (ReportInterval)getSelectorPanel().getSelectedItem();
		if(reportInterval == null)
			return;
		NameDialog dlg = new NameDialog(this, "Rename", true);
		dlg.setExistingNames(_manager.getCustomIntervallList());
		dlg.setName(reportInterval.getName());
		dlg.setDescription(reportInterval.getDescription());
		dlg.setVisible(true);
		
		if(dlg.isCanceled())
			return;
		
		String name = dlg.getName();
		name = name.trim();
		if(name.isEmpty())
		{
			JOptionPane.showMessageDialog(this, "Requires a name", "Missing name", JOptionPane.ERROR_MESSAGE);
			return;
		}
		reportInterval.setName(dlg.getName());
		reportInterval.setDescription(dlg.getDescription());
		
		getSelectorPanel().setDescription(reportInterval.getDescription());
		getSelectorPanel().getComboBox().repaint();
		setModified(true);
	}
	
	/**
	 * Selects the first interval when the list is non-empty, fills the panel, then clears the
	 * modified flag so that loading does not count as an edit.
	 */
	public void fillForm(ReportIntervalManager manager)
	{
		_manager = manager;
		setSelectionList(_manager.getCustomIntervallList());
		if(_manager.getCustomIntervallList() != null && _manager.getCustomIntervallList().size() > 0)
			getSelectorPanel().setSelectedIndex(0);
		fillPanel();
		setModified(false);
	}
	
	/**
	 * A null selection clears the panel, and a selection that is not a ReportInterval leaves it
	 * unchanged.
	 */
	public void fillPanel()
	{
		Object obj = getSelectorPanel().getSelectedItem();
		
		if(obj == null)
			_intervalPanel.fillPanel(null);
		
		if(obj instanceof ReportInterval)
		{
			_intervalPanel.fillPanel((ReportInterval)obj);
		}
	}
	
	/**
	 * Modified events are suppressed while the panel is written into the selected interval. The
	 * result is true only when the selection is a ReportInterval and savePanel succeeds.
	 */
	private boolean saveInterval()
	{
		setIgnoreModifiedEvents(true);
		boolean ok = false;
		Object obj = getSelectorPanel().getSelectedItem();
		if(obj instanceof ReportInterval)
			ok = _intervalPanel.savePanel((ReportInterval)obj);
		else
			return false;
		if(ok)
		{
			setIgnoreModifiedEvents(false);
			return true;
		}
		return false;
	}
	
	@Override
	public boolean saveForm()
	{
		// The list is handed to the manager and saved under its identifier only after the current
		// panel saves without error; both the manager's and the editor's modified flags are then
		// cleared.
		if(saveInterval())
		{
			_manager.setIntervalList(getSelectorPanel().getSelectorItems());
			_manager.save(_manager.getIdentifier());
			_manager.setModified(false);
			setModified(false);
			return true;
		}
		return false;
	}

}
