/*
 * Name dialog with an extra combo box for choosing where a new mass injection site goes: at the
 * stream junction, on one of the streams meeting there, at the network junction, or at the closest
 * water quality cell on the stream. setJunctions fills the combo and getSelectedObject maps the
 * chosen entry back to the junction or stream object. The combo shows no choices until
 * setJunctions is called.
 */
package hec.rss.wq.client.massinjection;

import hec.gui.NameDialog;
import hec.model.StreamElement;
import hec.model.StreamJunction;
import hec.rss.model.JunctionElement;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.list.RmaListModel;

public class PlaceMassInjectionSiteDialog extends NameDialog
{
	private RmaJComboBox _locationCombo;
	private StreamJunction _streamJunction;
	private JPanel _locationPanel;
	private JunctionElement _sysJunc;
	private StreamElement _stream;

	public PlaceMassInjectionSiteDialog(Frame owner, boolean modal,StreamElement stream)
	{
		super(owner,modal);
		_stream = stream;


		buildControls();
	}

	protected void buildControls()
	{
		// The label is placed on row 0 and the combo below it on row 1, stretched horizontally.
		// The whole panel is then added to the content pane at column 1, row 5, and the dialog is
		// packed and positioned only after that.
		this.setTitle("Name new Mass Injection Site");

		_locationPanel = new JPanel(new GridBagLayout());
		JLabel lbl = new JLabel("Select the placement of the Mass Injection Site:");
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.gridwidth = 1;
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.NONE;
		gc.insets = RmaInsets.insets(5, 0, 0, 5);
		_locationPanel.add(lbl, gc);

		_locationCombo = new RmaJComboBox();
		_locationCombo.setToolTipText(null);


		gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 1;
		gc.gridwidth = 1;
		gc.weightx = 1.0;
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.insets = RmaInsets.insets(5, 0, 0, 5);

		_locationPanel.add(_locationCombo, gc);
		gc = new GridBagConstraints();
		gc.gridx = 1;
		gc.gridy = 5;
		gc.gridwidth = 1;
		gc.weightx = 1.0;
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.insets = new Insets(0, 0, 0, 0);

		getContentPane().add(_locationPanel, gc);

		pack();
		setLocation();
	}

	public void setJunctions(StreamJunction streamJun,JunctionElement sysJun)
	{
		_streamJunction = streamJun;
		_sysJunc = sysJun;

		// With neither junction there is nothing to place the site at, so the combo gets an empty
		// model.
		if(streamJun == null && sysJun == null)
		{
			RmaListModel model = new RmaListModel(true);
			_locationCombo.setModel(model);
		}
		else
		{
			RmaListModel model = new RmaListModel(false);
			if(streamJun != null)
			{
				String desc = "At the Stream Junction";

				model.addElement(desc);
				Vector<StreamElement> v = new Vector<StreamElement>();
				streamJun.getInflowingStreams(v);

				for(int i = 0; i < v.size(); i++)
					model.addElement(v.get(i));

				//now add outflowing streams, skipping duplicates
				v.clear();
				streamJun.getOutflowingStreams(v);
				for(int i=0;i<v.size();i++)
				{
					Object str = v.get(i);
					if(!model.contains(str))
						model.addElement(str);
				}
			}

			if(sysJun != null)
			{
				String desc = "At the Network Junction";
				model.addElement(desc);
			}
			
			// Whenever a junction exists, this plain text entry is always appended last, built
			// from the stream's string form.
			model.addElement("Closest Water Quality Cell on the "+_stream);
			_locationCombo.setModel(model);
		}
	}

	/**
	 * A StreamElement is returned as is. The two junction labels are matched by string equality
	 * against the same literals written in setJunctions, so changing one text means changing both.
	 * The closest-cell entry and an empty selection both yield null.
	 */
	public Object getSelectedObject()
	{
		Object sel = _locationCombo.getSelectedItem();
		if(sel instanceof StreamElement)
			return sel;
		if("At the Stream Junction".equals(sel))
			return _streamJunction;
		if("At the Network Junction".equals(sel))
			return _sysJunc;
		return null;
	}
}
