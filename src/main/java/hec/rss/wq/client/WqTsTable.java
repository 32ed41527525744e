/*
 * Non-modal dialog that shows the input water-quality time-series records and PDC records of an
 * RssAlt in two read-only tables. The alternative combo is filled from the proxy list. Choosing an
 * alternative loads its manager, rebuilds the variant combo with a "Standalone" entry first, and
 * refills both tables. Choosing a variant refills the tables for that variant, with Standalone
 * meaning the alternative's default data sets. The delete button removes the selected variant and
 * clears the tables. Initial selection and filling are deferred to the AWT event queue.
 */
package hec.rss.wq.client;

import hec.clientapp.client.HecClientFrame;
import hec.clientapp.model.ManagerProxy;
import hec.clientapp.model.ManagerProxyListContainer;
import hec.clientapp.model.TSDataSet;
import hec.model.AbstractTSRecord;
import hec.rss.client.DeleteVariantAction;
import hec.rss.model.PDCDataSet;
import hec.rss.model.PDCRecord;
import hec.rss.model.RssAlt;
import hec.rss.model.TsVariant;
import hec.rss.wq.util.WqI18n;

import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTable;
import rma.swing.list.RmaListModel;

public class WqTsTable extends RmaJDialog
{
	private RmaJComboBox<ManagerProxy> _altCombo;
	private RmaJComboBox<TsVariant> _variantCombo;
	private RmaJTable _tsTable;
	private RmaJTable _pdcTable;
	private ButtonCmdPanel _cmdPanel;
	/**
	 * Sentinel entry placed first in every variant list; getSelectedVariant compares by identity
	 * and maps it to null.
	 */
	private TsVariant _standAloneVariant;
	/**
	 * True while fillForm(ManagerProxy) runs, so a call made during a fill returns at once.
	 */
	private boolean _fillingForm;
	/**
	 * Enabled only while a non-Standalone variant is selected.
	 */
	private JButton _deleteBtn;

	public WqTsTable(HecClientFrame parent, ManagerProxyListContainer proxyList)
	{
		super(parent, false);
		// Components must exist before listeners are attached, and listeners before the combos are
		// filled.
		buildControls();
		addListeners();
		fillAltCombo(proxyList);
		// Queued after the Standalone selection that fillVariantCombo queued during fillAltCombo,
		// so the tables are filled once that variant is in place.
		EventQueue.invokeLater(()-> {
			if(_altCombo.getSelectedItem() != null)
			{

				fillForm((ManagerProxy)_altCombo.getSelectedItem());
			}
		});
		pack();
		// Overrides the packed size with a fixed 1000 by 500 window.
		setSize(1000, 500);
		setLocationRelativeTo(getParent());
	}


	private void buildControls()
	{
		// Built once per dialog so the same instance can be matched by identity each time the
		// variant list is rebuilt.
		_standAloneVariant = new TsVariant("Standalone");
		// Build content pane
		getContentPane().setLayout(new GridBagLayout());
		this.setTitle(WqI18n.create("WqTsTable.Title").getText());
		// ---------------
		// Alt combo
		// ---------------
		JLabel label = WqI18n.create("WqTsTable.Label.Alternative").createJLabel();
		// One constraints object is reused for every component; GridBagLayout copies it on add, so
		// each block resets all fields before adding.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = .0;
		gbc.weighty = .0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		getContentPane().add(label, gbc);
	
		_altCombo = new RmaJComboBox<>();
		label.setLabelFor(_altCombo);
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		// REMAINDER ends the row, so each label and its combo share one row and the next component
		// starts a new row.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1;
		gbc.weighty = .0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		getContentPane().add(_altCombo, gbc);
		//-------------
		//Variant combo
		//-------------
		label = WqI18n.create("WqTsTable.Label.Variant").createJLabel();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = .0;
		gbc.weighty = .0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		getContentPane().add(label, gbc);
	
		_variantCombo = new RmaJComboBox<>();
		label.setLabelFor(_variantCombo);
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1;
		gbc.weighty = .0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		getContentPane().add(_variantCombo, gbc);
		//--------------
		//Separator
		//-------------
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1;
		gbc.weighty =  .0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		// JDialog.add goes to the content pane, the same as the explicit getContentPane().add
		// calls.
		add(new JSeparator(), gbc);
		//--------------
		//Label
		//-------------
		label = WqI18n.create("WqTsTable.Label.TS").createJLabel();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = .0;
		gbc.weighty =  .0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		add(label, gbc);
		//--------------
		// TS Table
		//--------------
		String headers[] =
			{WqI18n.create("WqTsTable.Header.Index").getText(),
         WqI18n.create("WqTsTable.Header.Type").getText(),
         WqI18n.create("WqTsTable.Header.Name").getText(),
         WqI18n.create("WqTsTable.Header.Parameter").getText(),
         WqI18n.create("WqTsTable.Header.DssFile").getText(),
         WqI18n.create("WqTsTable.Header.DssPath").getText()
			};
		// Cells are never editable; the table only displays records.
		_tsTable = new RmaJTable(this, headers)
		{
			@Override
			public boolean isCellEditable(int row, int col)
			{
				return false;
			}
		};
		_tsTable.removePopupMenuSumOptions();
		_tsTable.removePopupMenuRowEditingOptions();
		_tsTable.setHorizontalAlignment(SwingConstants.CENTER, SwingConstants.CENTER);
		// One width per header, six columns in total.
		int[] colWidths = {50, 70, 240, 137, 300, 300};
		_tsTable.setColumnWidths(colWidths);
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1;
		// Extra height is split 1 to 0.5 with the PDC table, so the time-series table grows twice
		// as fast.
		gbc.weighty = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS5505;
		getContentPane().add(_tsTable.getScrollPane(), gbc);
		//--------------
		//Label for PDC
		//-------------
		label = WqI18n.create("WqTsTable.Label.PDC").createJLabel();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = .0;
		gbc.weighty =  .0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		add(label, gbc);
		//--------------
		// PDC Table
		//--------------
		_pdcTable = new RmaJTable(this, headers)
		{
			@Override
			public boolean isCellEditable(int row, int col)
			{
				return false;
			}
		};
		_pdcTable.removePopupMenuSumOptions();
		_pdcTable.removePopupMenuRowEditingOptions();
		_pdcTable.setHorizontalAlignment(SwingConstants.CENTER, SwingConstants.CENTER);
		int[] colWidths2 = {50, 70, 240, 137, 300, 300};
		_pdcTable.setColumnWidths(colWidths2);
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1;
		gbc.weighty = .5;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS5505;
		getContentPane().add(_pdcTable.getScrollPane(), gbc);
		//----------------------
		// Delete Variant Button
		//---------------------
		_deleteBtn = new JButton("Delete Variant");
		// Turned on by variantSelected once a real variant is chosen.
		_deleteBtn.setEnabled(false);
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		// Width 1 keeps the delete button on the same row as the command panel, which takes the
		// remainder.
		gbc.gridwidth = 1;
		gbc.weightx = 0;
		gbc.weighty = .0;
		gbc.anchor = GridBagConstraints.SOUTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5555;
		add(_deleteBtn, gbc);
		//--------------
		//Command panel
		//-----------------
		_cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.CLOSE_BUTTON);
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1;
		gbc.weighty = 0.;
		gbc.anchor = GridBagConstraints.SOUTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5555;
		getContentPane().add(_cmdPanel, gbc);
	}

	private void addListeners()
	{
		_altCombo.addItemListener(itemEvent -> alternativeSelected(itemEvent));
		_variantCombo.addItemListener(itemEvent -> variantSelected(itemEvent));
		_cmdPanel.addCmdPanelListener( new ButtonCmdPanelListener()
		{
			public void buttonCmdActionPerformed(ActionEvent e)
			{
				// Only the close button is handled; it hides the dialog and does not dispose it.
				switch(e.getID())
				{
				// close button
				case ButtonCmdPanel.CLOSE_BUTTON:
					setVisible(false);
				}
			}

		});

		_deleteBtn.addActionListener(actionEvent -> deleteVariantAction());
	}

	/**
	 * Deletes the selected variant of the selected alternative after confirmation. On success it
	 * empties both tables and drops the variant from the combo; if the delete is declined or
	 * fails, nothing changes.
	 */
	private void deleteVariantAction()
	{
		TsVariant variant = getSelectedVariant();
		RssAlt alt = getSelectedAlternative();
		DeleteVariantAction action = new DeleteVariantAction(alt, variant);
		boolean deleted = action.confirmAndDelete(this, true);
	
		if(deleted)
		{
			_tsTable.deleteCells();
			_pdcTable.deleteCells();
			_variantCombo.removeItem(variant);
		}
	}

	/**
	 * Expects an alternative to be selected; the manager is loaded from its proxy.
	 */
	private RssAlt getSelectedAlternative()
	{
		ManagerProxy proxy = (ManagerProxy)_altCombo.getSelectedItem();
		RssAlt alt = (RssAlt) proxy.loadManager(null, null);
		return alt;
	}

	/**
	 * Has no state-change filter, so it runs for deselection and selection events alike, each time
	 * reading the combo's current selection.
	 */
	private void variantSelected(ItemEvent itemEvent)
	{
		TsVariant variant = getSelectedVariant();
		_deleteBtn.setEnabled(variant != null);
		ManagerProxy proxy = (ManagerProxy)_altCombo.getSelectedItem();
		fillForm(proxy);
	}

	private void alternativeSelected(ItemEvent itemEvent)
	{
		// The old item's deselection is ignored; only the newly selected alternative is loaded.
		if(ItemEvent.DESELECTED == itemEvent.getStateChange())
		{
			return;
		}
	
		ManagerProxy proxy = (ManagerProxy)_altCombo.getSelectedItem();
		RssAlt alt = (RssAlt)proxy.loadManager(null, null);
		// The variant combo is rebuilt before the tables are filled, so the fill reads a variant
		// list built for this alternative rather than the previous one.
		fillVariantCombo(alt);
		fillForm(proxy);
	}

	private void fillAltCombo(ManagerProxyListContainer proxyList)
	{
		// Only proxies listed under "rss" with the RssAlt class name are offered.
		Vector<ManagerProxy> alts = proxyList.getManagerProxyList(
				"rss", RssAlt.class.getName());
		RmaListModel<ManagerProxy> model = new RmaListModel<>(true, alts);
		_altCombo.setModel(model);
		// If the new model starts with a selection, the variant combo is filled for it right away.
		ManagerProxy proxy = (ManagerProxy)_altCombo.getSelectedItem();
		if(proxy != null)
		{
			RssAlt alt = (RssAlt)proxy.loadManager(null, null);
			fillVariantCombo(alt);
		}
	}

	/**
	 * Fill the tables with time-series and pdc data for the specified RssAlt
	 * and its selected Tsvariant.
	 * @param proxy
	 */
	private void fillForm(ManagerProxy proxy)
	{
		// Guards against re-entry; the flag is cleared in finally, so an exception while loading
		// does not block later fills.
		if(_fillingForm)
		{
			return;
		}
		_fillingForm = true;
		try
		{
			RssAlt alt = (RssAlt) proxy.loadManager(null, null);
			fillTsTable(alt);
			fillPdcTable(alt);
		}
		finally
		{
			_fillingForm = false;
		}
	}

	private void fillVariantCombo(RssAlt alt)
	{
		// No alternative gives an empty variant list.
		if(alt == null)
		{
			RmaListModel<TsVariant> model = new RmaListModel<>(false);
			_variantCombo.setModel(model);
			return;
		}
		List<TsVariant> variants = alt.getInputTSVariants();
		// Copied so that adding the sentinel leaves the alternative's own variant list untouched.
		ArrayList<TsVariant> all = new ArrayList<>(variants);
	
		// Index 0, so Standalone is always listed first.
		all.add(0,_standAloneVariant);
		RmaListModel<TsVariant> model = new RmaListModel<>(false, all);
		_variantCombo.setModel(model);
		// Deferred so the selection, and the variantSelected refill it triggers, happen after the
		// current event finishes.
		EventQueue.invokeLater(()-> {
			if(model.size() > 0)
			{
				_variantCombo.setSelectedItem(_standAloneVariant);
			}
		});
	}

	/**
	 * Clears the time-series table and selects the combo entry whose loaded manager is this
	 * alternative. A null or unknown alternative clears the selection by setting index -1.
	 */
	private void fillForm(RssAlt alt)
	{
		_tsTable.deleteCells();
		if(alt == null)
		{
			_altCombo.setSelectedIndex(-1);
			return;
		}
	
		ManagerProxy proxy = getProxyForAlt(alt);
		if(proxy != null)
		{
			_altCombo.setSelectedItem(proxy);
		}
		else
		{
			_altCombo.setSelectedIndex(-1);
		}
	}

	/**
	 * Matches by reference on each proxy's manager, not by equals, and returns the first match or
	 * null.
	 */
	private ManagerProxy getProxyForAlt(RssAlt alt)
	{
		int n = _altCombo.getItemCount();
		for(int i=0; i< n; i++)
		{
			ManagerProxy proxy = _altCombo.getItemAt(i);
			Object obj = proxy.getManager();
			if(obj == alt)
				return proxy;
		}
		return null;
	}

	/**
	 * Fill the timeseries table from the specified alternative.
	 * @param alt
	 */
	private void fillTsTable(RssAlt alt)
	{
		// The sorter is detached while rows are rebuilt and a new one is built over the final
		// model, so any previous sort order is dropped on each refill.
		_tsTable.deleteCells();
		_tsTable.setRowSorter(null);
		TSDataSet tsd = null;
		TsVariant variant = getSelectedVariant();
		// A null variant means Standalone or no selection, and uses the alternative's default data
		// set.
		if(variant == null)
		{
			tsd = alt.getInputWQTSDataSet();
		}
		else
		{
			tsd = alt.getInputWQTSDataSet(variant);
		}
		if(tsd != null)
		{
			Vector tsv = tsd.getTSRecords();
			for(int i=0; i<tsv.size(); i++)
			{
				Vector row = new Vector();
				AbstractTSRecord tsr = (AbstractTSRecord)tsv.get(i);
				// Index is the 1-based position in the record vector, so the third record shows 3
				// whatever the sort order.
				row.add(Integer.valueOf(i+1));
				String desc = tsr.getDescription();
				// The type column comes from the description prefix, checked in order: for example
				// "SubDomain 2" gives "BC Data", and an unmatched description gives an empty
				// string.
				if(desc.startsWith("Met"))
				{
					row.add("Met Data");
				}
				else if(desc.startsWith("SubDomain"))
				{
					row.add("BC Data");
				}
				else if(desc.startsWith("MassInject"))
				{
					row.add("MI Data");
				}
				else
				{
					row.add("");
				}
				// The record object itself fills the Name column and is shown through its string
				// form.
				row.add(tsr);
				row.add(tsr.getParamName());
				row.add(tsr.getDSSFilename());
				row.add(tsr.getDSSPathname());
				_tsTable.appendRow(row);
			}
		}
		TableModel model = _tsTable.getModel();
		TableRowSorter<TableModel> rowSorter = new TableRowSorter<>(model);
		_tsTable.setRowSorter(rowSorter);
	}

	/**
	 * Returns null both for the Standalone sentinel and when nothing is selected.
	 */
	private TsVariant getSelectedVariant()
	{
		TsVariant variant = (TsVariant)_variantCombo.getSelectedItem();
		if(variant == _standAloneVariant)
		{
			variant = null;
		}
		return variant;
	}

	private void fillPdcTable(RssAlt alt)
	{
		// Same rebuild pattern as fillTsTable: clear, detach the sorter, append rows, then attach
		// a fresh sorter.
		_pdcTable.deleteCells();
		_pdcTable.setRowSorter(null);
		TsVariant variant = getSelectedVariant();
		PDCDataSet pdcdata = null;
		if(variant == null)
		{
			pdcdata = alt.getInputWQPDCDataSet();
		}
		else
		{
			pdcdata = alt.getInputWQPDCDataSet(variant);
		}
		if(pdcdata != null)
		{
			List pdcs = pdcdata.getAll();
			for(int i=0; i< pdcs.size(); i++)
			{
				Vector row = new Vector();
				PDCRecord pdc = (PDCRecord)pdcs.get(i);
				row.add(Integer.valueOf(i+1));
				String desc = pdc.getDescription();
				// Every PDC row gets the fixed type "IC"; the other columns follow the time-series
				// table.
				row.add("IC");
				row.add(pdc);
				row.add(pdc.getParamName());
				row.add(pdc.getDSSFilename());
				row.add(pdc.getDSSPathname());
				_pdcTable.appendRow(row);
			}
		}
		TableModel model = _pdcTable.getModel();
		TableRowSorter<TableModel> rowSorter = new TableRowSorter<>(model);
		_pdcTable.setRowSorter(rowSorter);
	}
}
