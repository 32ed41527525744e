/*
 * Lays out a read-only table of reservoirs that scrolls horizontally, with one column per
 * constituent. The columns are built from the constituent set when the panel is constructed.
 * Because column titles are fixed at that point, a later change to the constituent set does not
 * show up without a new panel.
 */
package hec.rss.wq.client.initialcondition;

import hec.rss.plugins.waterquality.model.RssWQGeometry;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.Constituent;
import hec.wqengineimpl.WQConstituentSet;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;

import rma.swing.RmaInsets;
import rma.swing.RmaJTable;

public class ReservoirSummaryPanel extends JPanel {
	private ReservoirSummaryTreeNode _treeNode;
	private RssWQGeometry _geo;
	private WQConstituentSet _constituentSet;
	private RmaJTable _reservoirTable;
	public ReservoirSummaryPanel(ReservoirSummaryTreeNode node, RssWQGeometry geo, WQConstituentSet cSet){
		super(new GridBagLayout());
		_geo = geo;
		_constituentSet = cSet;
		_treeNode = node;
		buildControls();
		fillPanel();
	}
	private void buildControls(){
		
		List<Constituent> cons = _constituentSet.getConstituentList();		
		// There is one reservoir column plus one per constituent, taken in the set's list order
		// without sorting.
		String[] columnTitles = new String[cons.size()+1];
		int i = 0;
		columnTitles[i++] = WqI18n.create("IC.ReservoirSummaryPanel.Header.Reservoir").getText();
		for(int j=0;j<cons.size();j++){
			Constituent c = cons.get(j);
			// Each title ends in a literal "(%s)" placeholder; for example, a constituent named DO
			// gives "DO(%s)".
			String title = c.getName() + "(%s)";
			columnTitles[1+j] = title;
		}
		
		_reservoirTable = new RmaJTable(this, columnTitles){
			public boolean isCellEditable(int row, int col){
				return false;
			}
		};
		_reservoirTable.removePopuMenuFillOptions();
		_reservoirTable.removePopupMenuInsertAppendOnly();
		_reservoirTable.removePopupMenuRowEditingOptions();
		_reservoirTable.removePopupMenuSumOptions();
		// With auto-resize off, columns keep their widths and the always-shown horizontal scroll
		// bar handles any overflow.
		_reservoirTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		_reservoirTable.getScrollPane().setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS5505;
		add(_reservoirTable.getScrollPane(),gbc);
		
	}
	private void fillPanel(){
		
	}
	
}
