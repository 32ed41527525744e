/*
 * Shows and edits the top-of-dam elevation and length of a reservoir dam element, beside a
 * read-only table of its composite release capacity. createControls builds the widgets once, and
 * the other methods use them afterwards; fillPanel calls it when needed. fillPanel then loads the
 * dam and tailwater objects from the tree node into _dam and _junc. savePanel writes the two
 * edited numbers back to that same dam object, so it relies on an earlier fillPanel.
 */
package hec.rss.client;

import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.model.PairedValuesExt;
import hec.rss.model.Dam;
import hec.rss.model.Element;
import hec.rss.model.Junction;
import hec.rss.model.ReservoirDamElement;
import hec.rss.model.ReservoirElement;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJLabel;
import rma.swing.RmaJTable;
import rma.swing.table.RmaTableModel;
import rma.util.RMAIO;

public class JDamCardPanel extends PhysicalTreeCardPanel
{
	String units = "";
	/**
	 * Set by fillPanel even when the element returns null for it, and checked by savePanel. A dam
	 * element with no dam function leaves this null, so a later save posts an error and returns
	 * false.
	 */
	Dam _dam;
	Junction _junc;
	JPanel _damPanel = new JPanel();
	RmaJLabel elevationLabel;
	RmaJLabel lengthLabel;
	RmaJDecimalField elevationTxt;
	RmaJDecimalField jTxtFieldLength;
	/**
	 * Four columns: elevation, then controlled, uncontrolled and total flow. The second label
	 * array gives each column's parameter name, and the int array gives its parameter id, which is
	 * flow for the last three.
	 */
	PairedValuesExtPanel _compositeReleasePanel = new PairedValuesExtPanel(
		new String[]
		{
			"Elevation\n(%S)", "Controlled\n(%S)", "Uncontrolled\n(%S)",
				"Total\n(%S)"
		}, new String[]
		{
			"Elevation\n(%S)", "Flow\n(%S)", "Flow\n(%S)", "Flow\n(%S)"
		}, new int[]
		{
			Parameter.PARAMID_ELEV, Parameter.PARAMID_FLOW,
				Parameter.PARAMID_FLOW, Parameter.PARAMID_FLOW
		}, true);

	public void createControls()
	{
		// The guard makes repeated calls harmless, so fillPanel can call this on every load.
		if (areControlsCreated())
		{
			return;
		}

		setLayout(new GridBagLayout());
		_damPanel.setLayout(new GridBagLayout());

		elevationLabel = new RmaJLabel("Elevation at top of dam (%S)");
		elevationLabel.setDisplayedMnemonic('p');

		lengthLabel = new RmaJLabel("Length at top of dam (%S)");
		lengthLabel.setDisplayedMnemonic('L');

		elevationTxt = new RmaJDecimalField();
		elevationTxt.setPrecision(2);
		elevationLabel.setLabelFor(elevationTxt);
		
		jTxtFieldLength = new RmaJDecimalField();
		jTxtFieldLength.setPrecision(3);
		lengthLabel.setLabelFor(jTxtFieldLength);

		_damPanel.add(elevationLabel, new RmaGridBagConstraints(0, 0, 1, 1, 0,
			0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS5500, 0,
			0));
		
		_damPanel.add(lengthLabel, new RmaGridBagConstraints(0, 1, 1, 1, 0,
				1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS5500, 0,
				0));
		
		_damPanel.add(elevationTxt, new RmaGridBagConstraints(1, 0, 1, 1, 1, 0,
			GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS5500,
			0, 0));
		
		_damPanel.add(jTxtFieldLength, new RmaGridBagConstraints(1, 1, 1, 1, 1, 1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS5500,
				0, 0));

		// An empty filler in column 2 spans both rows and is padded 160 pixels wide beside the
		// fields.
		_damPanel.add(new JPanel(), new RmaGridBagConstraints(2, 0, 1, 2, 0, 0,
			GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS5500,
			160, 0));

		add(_damPanel, new RmaGridBagConstraints(0, 0, 1, 1, 1, 0,
			GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS5500,
			0, 0));

		// add the composite release panel
		_compositeReleasePanel.setBorder(BorderFactory
			.createTitledBorder("Composite Release Capacity"));
		// Only this panel has vertical weight and fills both ways, so extra height goes to the
		// release table rather than to the dam fields.
		add(_compositeReleasePanel, new RmaGridBagConstraints(0, 1, 1, 1, 1, 1,
			GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, INSETS5500, 0, 0));
		// The release capacity is only displayed here; savePanel never writes it.
		_compositeReleasePanel.setEnabled(false);

		super._controlsCreated = true;
		setModified(false);
	}

	public boolean areControlsCreated()
	{
		return super._controlsCreated;
	}

	public void itemStateChanged(ItemEvent evt)
	{
	}

	public void fillPanel(ReservoirElement res, RSimTreeNode node)
	{
		super.fillPanel(res, node);
		if (!super._controlsCreated)
		{
			createControls();
		}

		// Loading stops silently when there is no node, no element, or the element is not a dam
		// element; the fields then keep whatever they showed before.
		if (node == null)
		{
			return;
		}

		Element elem;
		if ((elem = node.getElement()) != null)
		{
			if (elem instanceof ReservoirDamElement)
			{
				_dam = ((ReservoirDamElement) elem).getDamFunction();
				if (_dam == null)
				{
					return;
				}
				_junc = ((ReservoirDamElement) elem).getTailwaterFunction();
				if (_junc == null)
				{
					return;
				}
				// Each early return leaves the fields unchanged, but _dam and _junc have already
				// been replaced, so savePanel sees the new, possibly null, values.
				if (super._currentReservoir == null)
				{
					return;
				}

				// One holder is filled by getTopOfDam and set into the elevation field, then
				// refilled by getWidthOfDam for the length field.
				ParamDouble param = new ParamDouble();
				_dam.getTopOfDam(param);
				elevationTxt.setValue(param);
				_dam.getWidthOfDam(param);
				jTxtFieldLength.setValue(param);
				
				//set the plot title names, etc
				String[] names = {"Controlled Release Capacity", "Uncontrolled Release Capacity", "Total Release Capacity"};
				_compositeReleasePanel.setPopupPlotLegendNames(names);
				_compositeReleasePanel.setPopupPlotTitle("Release Capacity: "+res.getName()+"-"+elem.getName());
				
				PairedValuesExt pvExt = ((ReservoirDamElement) elem).getCompositeRelease();
				_compositeReleasePanel.fillForm(pvExt);
				
				// Disabled again after filling, so the loaded table stays read-only.
				_compositeReleasePanel.setEnabled(false);

				// Values set by code are not user edits, so the modified flag is reset.
				setModified(false);
				
				RmaJTable rmaTable = _compositeReleasePanel.getTable();
				// Precision comes from the Dam.TablePrecision system property, and
				// Integer.getInteger falls back to 2 when it is unset or not an integer; for
				// example, -DDam.TablePrecision=4 shows four decimals.
				rmaTable.setPrecision(Integer.getInteger("Dam.TablePrecision", 2));
				RmaTableModel rmaModel = (RmaTableModel) rmaTable.getModel();
				
				
			}
		}
	}

	/**
	 * Only the two text fields are blanked; the release table keeps its last contents.
	 */
	public void clearPanel()
	{
		elevationTxt.setText("");
		jTxtFieldLength.setText("");
	}

	public boolean savePanel()
	{
		// controls not created means nothing to save
		if (!areControlsCreated())
		{
			// Returning true when nothing was built lets callers treat a panel that was never
			// opened as saved.
			return true;
		}

		Vector tree = new Vector();
		// This fails when the last fillPanel found no dam function or no tailwater function.
		if (_dam == null || _junc == null)
		{
			RMAIO.postError(this,"Data Error!  NULL Data object");
			return false;
		}

		// Only the elevation and length go back to the dam; _junc is checked but not written.
		_dam.setTopOfDam(elevationTxt.getParamValue());
		_dam.setWidthOfDam(jTxtFieldLength.getParamValue());

		return true;
	}
}
