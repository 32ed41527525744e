/*
 * Edits a Muskingum routing function through three fields: K in hours, X limited to 0 to 0.5, and
 * a subreach count from 1 up to the outer routing panel's maximum. fillPanel copies a function's
 * first K value, first X value and reach count into the fields as text. savePanel parses the
 * fields back into the given function and keeps that function as the current one. clearPanel
 * empties K and X and sets the count back to 1.
 */
package hec.rss.server;

import hec.rss.model.Function;
import hec.rss.model.MuskingumRouting;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import rma.swing.RmaInsets;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJIntegerField;
import rma.swing.RmaJLabel;
import rma.util.NumberFormat;
import rma.util.RMAIO;

class RoutingPanel$MuskingumRoutingPanel extends JPanel implements
		RoutingPanel$IRoutingPanel<MuskingumRouting> {
	private RmaJIntegerField _numberOfReaches;
	private RmaJDecimalField _muskingumK;
	private RmaJDecimalField _muskingumX;
	MuskingumRouting _function;
	final RoutingPanel routingPanel;

	public RoutingPanel$MuskingumRoutingPanel(RoutingPanel routingPanel) {
		// The outer panel must be stored before initComponents runs, because the subreach field
		// takes its maximum from it.
		this.routingPanel = routingPanel;
		initComponents();
		_function = new MuskingumRouting();
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	/**
	 * Lays the controls out in a two-column grid, with labels in column 0 and inputs in column 1,
	 * one row per value. The inputs' weightx gives any extra width to column 1, and the weighty on
	 * the last row pushes all rows to the top.
	 */
	private void initComponents() {
		// Muskingum K
		this.setLayout(new GridBagLayout());
		RmaJLabel muskingumKLabel = new RmaJLabel("Muskingum K (hrs)");
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.INSETS5500;
		this.add(muskingumKLabel, c);

		_muskingumK = new RmaJDecimalField();
		_muskingumK.setColumns(15);
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 0;
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.insets(5, 10, 0, 0);
		this.add(_muskingumK, c);
		
		// Muskingum X
		_muskingumX = new RmaJDecimalField();
		_muskingumX.setMinValue(0.0);
		_muskingumX.setMaxValue(0.5);
		_muskingumX.setSelectionColor(new Color(0));

		_muskingumX.setColumns(15);
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 1;
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.insets(5, 10, 0, 0);
		this.add(_muskingumX, c);

		RmaJLabel label = new RmaJLabel("Muskingum X");
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.INSETS5500;
		this.add(label, c);

		// number of subreaches
		RmaJLabel numReachesLabel = new RmaJLabel("Number of Subreaches");
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 2;
		c.weighty = 1.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.INSETS5500;
		this.add(numReachesLabel, c);

		int maxReaches = routingPanel.getMaxNumberSubReaches();
		_numberOfReaches = new RmaJIntegerField();
		// The count starts at 1, its lower bound; its upper bound is whatever the outer panel
		// reports while the panel is being built.
		_numberOfReaches.setMinValue(1);
		_numberOfReaches.setValue(1);
		_numberOfReaches.setMaxValue(maxReaches);
		_numberOfReaches.setColumns(15);
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 2;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.insets(5, 10, 0, 0);
		this.add(_numberOfReaches, c);
	}

	@Override
	public boolean canHandleFunction(Function func) {
		// Only the exact MuskingumRouting class matches, so an instance of a subclass is not
		// handled.
		return func.getClass().equals(MuskingumRouting.class);
	}

	@Override
	public MuskingumRouting getFunction() {
		return _function;
	}

	@Override
	public void savePanel(MuskingumRouting f) {
		_function = f;
		// the same array is passed for both X and K
		double[] values = new double[1];
		values[0] = RMAIO.parseDouble(_muskingumX.getText());
		f.setmuskingumX(values);
		f.setnumberReaches(RMAIO.parseInt(_numberOfReaches.getText(), 1));		
		values[0] = RMAIO.parseDouble(_muskingumK.getText());
		f.setmuskingumK(values);
	}

	@Override
	public void fillPanel(MuskingumRouting f) {
		// Each array must hold at least one value, and only the first is shown. K gets two
		// decimals and X gets four, so an X of 0.25 shows as 0.2500.
		double values[] = f.getmuskingumK();
		_muskingumK.setText(new NumberFormat("%.2f").form(values[0]));
		values = f.getmuskingumX();
		_muskingumX.setText(new NumberFormat("%.4f").form(values[0]));
		_numberOfReaches.setText(f.getnumberReaches()+ "");
	}

	@Override
	public void clearPanel() {
		_muskingumK.setText("");
		_muskingumX.setText("");
		// The count goes back to 1, the field's minimum, rather than being left empty.
		_numberOfReaches.setText("1");
	}
}
