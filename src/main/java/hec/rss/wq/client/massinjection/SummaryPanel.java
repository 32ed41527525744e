/*
 * Panel holding a read-only three-column table of constituent, data source and value for one mass
 * injection site. fillPanel clears the table and, when every input is present, installs a new
 * inner model. The model builds its rows once from the selected site node's constituent children,
 * sorted by ConstituentComparator, and looks each constituent up in the site data. The inner model
 * reuses the panel's header array as its column names, so buildControls must run before any model
 * is made.
 */
package hec.rss.wq.client.massinjection;

import hec.rss.wq.client.WqUiUtils;
import hec.rss.wq.client.initialcondition.ConstituentComparator;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.Constituent;
import hec.wqenginecore.ConstituentSet;
import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.massinjection.MassInjectionConstituentData;
import hec.wqengineimpl.massInjection.WQMassInjectionSet;
import hec.wqengineimpl.massInjection.WQMassInjectionSite;
import hec.wqengineimpl.massInjection.WQMassInjectionSiteData;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;

import rma.swing.RmaInsets;
import rma.swing.RmaJTable;
import rma.swing.table.AbstractRmaTableModel;
import rma.swing.table.MleHeadRenderer;

public class SummaryPanel extends JPanel
{
	private RmaJTable _summaryTable;
	/**
	 * Package-visible so the inner table model can take it as its column names.
	 */
	String[] _headers;
	public SummaryPanel()
	{
		super(new GridBagLayout());
		buildControls();
	}
	
	private void buildControls()
	{
		setLayout(new GridBagLayout());
		_headers = new String[3];
		
		_headers[0] = WqI18n.create("MI.MassInjectionSummaryPanel.Header.Constituent").getText();
		_headers[1] = WqI18n.create("MI.MassInjectionSummaryPanel.Header.DataSource").getText();
		_headers[2] = WqI18n.create("MI.MassInjectionSummaryPanel.Header.Value").getText();
		_summaryTable = new RmaJTable(this,_headers);
		_summaryTable.getTableHeader().setDefaultRenderer(new MleHeadRenderer());
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.gridwidth = GridBagConstraints.REMAINDER;
		gc.gridheight = 1;
		gc.weightx = 1.0;
		gc.weighty = 1.0;
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.BOTH;
		gc.insets = RmaInsets.INSETS5555;
		
		add(_summaryTable.getScrollPane(),gc);
	}

	public void fillPanel(WQMassInjectionSet miSet,WQMassInjectionSite miSite,WQMassInjectionSiteData miSiteData,ConstituentSet cSet,
			MassInjectSiteTreeNode selNode)
	{
		// The table is cleared before the null checks, so any missing argument leaves an empty
		// table rather than stale rows.
		_summaryTable.clearCells();
		if(miSet==null || miSite == null || miSiteData == null)
			return;
		if(cSet == null || selNode == null)
			return;
		
		// Each call builds a new model whose rows are a snapshot; later edits show only after
		// fillPanel is called again.
		MassInjectSiteSummaryTableModel model = new MassInjectSiteSummaryTableModel(miSet,miSite,miSiteData,cSet,selNode);
		_summaryTable.setModel(model);
	}

	/**
	 * Table model listing each constituent of a mass injection site with its data source and value.
	 */
	public class MassInjectSiteSummaryTableModel extends AbstractRmaTableModel
	{
		private WQMassInjectionSet _miSet;
		private WQMassInjectionSite _site;
		private WQMassInjectionSiteData _data;

		private List<List<Object>> _rowData = new ArrayList<List<Object>>(); 

		private ConstituentSet _cSet;
		private MassInjectSiteTreeNode _node;

		public MassInjectSiteSummaryTableModel(WQMassInjectionSet miSet,WQMassInjectionSite site,WQMassInjectionSiteData data,
				ConstituentSet cSet,MassInjectSiteTreeNode node)
		{
			super();

			m_columnNames = _headers;
			_miSet = miSet;
			_site = site;
			_data = data;
			_cSet = cSet;
			_node = node;
			fillModel();
		}

		private void fillModel()
		{

			// Every child of the site node is cast to ConstituentTreeNode, so the rows follow the
			// node's children, not the whole constituent set.
			int nodeCount = _node.getChildCount();

			List<Object> constituents = new ArrayList<Object>();
			for(int i = 0; i < nodeCount; i++)
			{
				ConstituentTreeNode constNode = (ConstituentTreeNode)_node.getChildAt(i);
				constituents.add(constNode.getConstituent());
			}

			List<Object> consts = new ArrayList<Object>(constituents);
			// The sort runs on a copy, and the rows are built in the comparator's order.
			Collections.sort(consts,new ConstituentComparator());

			for(int i=0;i<consts.size();i++)
			{
				// Each row always gets exactly three entries, matching the three headers. These
				// are the display name, then the first and second strings from describeData.
				// Blanks fill both slots when the constituent has no data, no selected data
				// source, or describeData returns null.
				List<Object> dataRow = new ArrayList<Object>(3);

				Constituent constituent = (Constituent) consts.get(i);
				dataRow.add(constituent.getDisplayName());

				MassInjectionConstituentData miConstData = _data.getMassInjectionConstituentData(constituent);

				if(miConstData != null)
				{
					Data constituentData = miConstData.getSelectedDataSource();
					if(constituentData != null)
					{
						String[] str = WqUiUtils.describeData(constituentData);
						if(str != null)
						{
							dataRow.add(str[0]);
							dataRow.add(str[1]);
						}
						else
						{
							dataRow.add("");
							dataRow.add("");
						}
					}
					else
					{
						dataRow.add("");
						dataRow.add("");
					}
				}
				else
				{
					dataRow.add("");
					dataRow.add("");
				}

				_rowData.add(dataRow);
			}

		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			// Every cell is read-only; edits are made elsewhere, and this table only summarizes
			// them.
			return false;
		}

		@Override
		public int getRowCount() 
		{
			return _rowData.size();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			// Out-of-range indexes return null instead of throwing. Column bounds come from the
			// header array, whose length of 3 equals each row's size.
			if(rowIndex < 0 || rowIndex >= _rowData.size())return null;
			if(columnIndex < 0 || columnIndex >= m_columnNames.length)return null;

			List<Object> row = _rowData.get(rowIndex);
			return row.get(columnIndex);
		}

	}
}
