/*
 * Dialog that edits the study's drawing properties through two tabs: a station panel and one "Draw
 * ... Names" check box for each kind of object. Subclasses supply the data objects through the
 * abstract getters, which the constructor calls while building the controls. OK writes the station
 * panel, then copies each box into its data object and saves it, hides the dialog and runs the
 * post-save action; Cancel only hides it.
 */
package hec.watershed.client;

import hec.client.ResDrawPropData;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import rma.swing.RmaJCheckBox;
import rma.swing.RmaJDialog;

/**
 * Edits the drawing properties of the study's objects: the station colors and names, and whether
 * the names of the other kinds of objects are drawn. Subclasses hand in the properties; OK saves
 * them and runs the post-save action (e.g. repainting the map).
 */
public abstract class AbstractStudyPropertiesEditor extends RmaJDialog
{
	private static final long serialVersionUID = 1L;

	private final Runnable _postSaveAction;
	private StationSetPropPanel _stationPanel;
	/**
	 * Each name-flag data object maps to the box that edits it; the linked map keeps the order the
	 * boxes were added, so saving follows the order they are shown.
	 */
	private final Map<StudyNameDrawPropData, RmaJCheckBox> _nameBoxes = new LinkedHashMap<>();

	protected AbstractStudyPropertiesEditor(Frame parent, boolean modal, Runnable postSaveAction)
	{
		super(parent, "Study Drawing Properties", modal);
		_postSaveAction = postSaveAction;
		// The abstract getters run here, inside the base constructor, so a subclass's fields are
		// still unset when they are called and its getters must not rely on them.
		buildControls();
	}

	protected abstract ImpactAreaDrawPropData getStudyImpactAreaDPData();

	protected abstract CompPtDrawPropData getStudyCompDPData();

	protected abstract ChannelModDrawPropData getStudyChannelModDPData();

	protected abstract DiversionDrawPropData getStudyDiversionDPData();

	protected abstract LeveeDrawPropData getStudyLeveeDPData();

	protected abstract ResDrawPropData getStudyReservoirDPData();

	protected abstract StudyStationSetDPData getStationSetDPData();

	private void buildControls()
	{
		JTabbedPane tabs = new JTabbedPane();
		_stationPanel = new StationSetPropPanel(getStationSetDPData());
		tabs.addTab("Stations", _stationPanel);

		JPanel names = new JPanel(new GridLayout(0, 1));
		addNameBox(names, "Reservoirs", getStudyReservoirDPData());
		addNameBox(names, "Diversions", getStudyDiversionDPData());
		addNameBox(names, "Levees", getStudyLeveeDPData());
		addNameBox(names, "Channel Modifications", getStudyChannelModDPData());
		addNameBox(names, "Impact Areas", getStudyImpactAreaDPData());
		addNameBox(names, "Computation Points", getStudyCompDPData());
		tabs.addTab("Names", names);

		JButton ok = new JButton("OK");
		ok.addActionListener(e -> save());
		JButton cancel = new JButton("Cancel");
		// Cancel writes nothing, since values reach the data objects only in save.
		cancel.addActionListener(e -> setVisible(false));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	private void addNameBox(JPanel panel, String kind, Object data)
	{
		// A null or non-matching data object gets no box, so that kind of object is simply left
		// off the Names tab.
		if (data instanceof StudyNameDrawPropData)
		{
			RmaJCheckBox box = new RmaJCheckBox("Draw " + kind + " Names", ((StudyNameDrawPropData) data).isDrawName());
			_nameBoxes.put((StudyNameDrawPropData) data, box);
			panel.add(box);
		}
	}

	/**
	 * Order matters: the data is written and saved first, the dialog is hidden next, and only then
	 * does the post-save action run, so it sees the saved values.
	 */
	private void save()
	{
		_stationPanel.savePanel();
		_nameBoxes.forEach((data, box) ->
		{
			data.setDrawName(box.isSelected());
			data.save();
		});
		setVisible(false);
		if (_postSaveAction != null)
		{
			_postSaveAction.run();
		}
	}
}
