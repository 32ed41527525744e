/*
 * Builds a check-box tree of report sections from the nested SECTIONS table, keeps one
 * AltInputReportItem per section in a map, and turns the checked sections into a JDOM document
 * when a report is created or saved. Clicking a row flips that section and everything under it.
 * The report walks the run, the alternative and the alternative's network; each model object
 * writes its own part into the XML element it is given. The same document is pretty-printed into
 * the text area and, on saving, written to the chosen file.
 */
package hec.rss.client.reports;

import hec.rss.model.DiversionElement;
import hec.rss.model.JunctionElement;
import hec.rss.model.ReachElement;
import hec.rss.model.ReservoirElement;
import hec.rss.model.ReservoirSysOp;
import hec.rss.model.RssAlt;
import hec.rss.model.RssRun;
import hec.rss.model.RssSystem;
import hec.rss.model.StateVariable;
import hec.rss.model.globalvariable.BaseGlobalVariable;
import hec.rss.model.globalvariable.GlobalVariable;
import hec.rss.model.reports.AltInputReportEnums;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.model.reports.AltInputReportItem;
import hec.rss.model.reports.AlternativeInputReport;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import rma.swing.RmaJDialog;
import rma.util.RMAIO;

/**
 * The Alternative Input Report: the sections checked in the tree (of the simulation run, the
 * alternative and its network) are written as an XML report, shown, and saved on request.
 */
public class AlternativeInputReportEditor extends RmaJDialog
{
	/** Each section with the sections under it; leaves are listed with no children. */
	private static final Object[] SECTIONS = {
		AltInputReportEnums.SIMULATION_RUN, new Object[] {AltInputReportEnums.SIM_TIME_WINDOW,
				AltInputReportEnums.SIM_OVERRIDES, AltInputReportEnums.SIM_COMPUTE_OPTIONS},
		AltInputReportEnums.ALTERNATIVE, new Object[] {
			AltInputReportEnums.INPUT_DATA, new Object[] {AltInputReportEnums.RUN_CONTROLS, AltInputReportEnums.OPERATIONS,
					AltInputReportEnums.LOOKBACK, AltInputReportEnums.TIMESERIES, AltInputReportEnums.TIMESERIES_DATA,
					AltInputReportEnums.OBSERVED, AltInputReportEnums.OBESERVED_TIMESERIES_DATA, AltInputReportEnums.HOTSTART,
					AltInputReportEnums.FIRM_YIELD, AltInputReportEnums.DSS_OUTPUT, AltInputReportEnums.PLUGINS},
			AltInputReportEnums.ALT_GLOBAL_VARS},
		AltInputReportEnums.NETWORK, new Object[] {
			AltInputReportEnums.RESERVOIRS, new Object[] {
				AltInputReportEnums.RES_PHYSICAL, new Object[] {AltInputReportEnums.RES_POOL, AltInputReportEnums.RES_DAM,
						AltInputReportEnums.RES_DIVERTED_OUTLET, AltInputReportEnums.RES_LEAKAGE, AltInputReportEnums.RES_TAILWATER,
						AltInputReportEnums.RES_FOREBAY_HEADLOSS, AltInputReportEnums.RES_CONTROLLED_OUTLET,
						AltInputReportEnums.RES_UNCONTROLLED_OUTLET, AltInputReportEnums.RES_OUTLET_GROUP,
						AltInputReportEnums.RES_POWER_PLANT, AltInputReportEnums.RES_PUMP},
				AltInputReportEnums.RES_OPERATIONAL, new Object[] {AltInputReportEnums.RES_ZONES, AltInputReportEnums.RES_RULES,
						AltInputReportEnums.RES_IF_THEN_ELSE, AltInputReportEnums.RES_SCRIPT_DATA,
						AltInputReportEnums.RES_RELEASE_ALLOCATION, AltInputReportEnums.RES_OUTAGES,
						AltInputReportEnums.RES_STORAGE_CREDIT, AltInputReportEnums.RES_DECISION_SCHEDULE,
						AltInputReportEnums.RES_PROJECTED_ELEVATION},
				AltInputReportEnums.RES_OBSERVED_DATA},
			AltInputReportEnums.REACHES, new Object[] {AltInputReportEnums.REACH_ROUTING, AltInputReportEnums.REACH_LOSSES,
					AltInputReportEnums.REACH_OBSERVED},
			AltInputReportEnums.JUNCTIONS, new Object[] {AltInputReportEnums.JUNCTION_INFO, AltInputReportEnums.JUNCTION_LOCAL_FLOW,
					AltInputReportEnums.JUNC_RATING_CURVE, AltInputReportEnums.JUNC_OBSERVED},
			AltInputReportEnums.DIVERSIONS, new Object[] {AltInputReportEnums.DIVERSIONS_ROUTING,
					AltInputReportEnums.DIVERSIONS_LOSSES, AltInputReportEnums.DIVERSIONS_OBSERVED},
			AltInputReportEnums.STATE_VARIABLES, AltInputReportEnums.NET_GLOBAL_VARS, AltInputReportEnums.RESERVOIR_SYSTEMS}};

	/**
	 * The alternative whose network is reported; when the dialog is opened for a run, this is the
	 * run's alternative.
	 */
	private final RssAlt _alternative;
	/**
	 * Null when the dialog is opened for an alternative alone; the simulation run section is then
	 * never written.
	 */
	private final RssRun _run;
	/**
	 * Holds every section in SECTIONS, filled by addItems. createReport reads it, and so does the
	 * AlternativeInputReport built from it.
	 */
	private final Map<AltInputReportEnums, AltInputReportItem> _items = new EnumMap<>(AltInputReportEnums.class);
	private final DefaultMutableTreeNode _root = new DefaultMutableTreeNode("Report");
	private final JTree _tree = new JTree(_root);
	private final JTextArea _reportText = new JTextArea();

	public AlternativeInputReportEditor(Frame parent, RssAlt alternative)
	{
		this(parent, alternative, null);
	}

	public AlternativeInputReportEditor(Frame parent, RssRun run)
	{
		// The run's own alternative is the one reported, so the two cannot disagree.
		this(parent, run.getAlternative(), run);
	}

	private AlternativeInputReportEditor(Frame parent, RssAlt alternative, RssRun run)
	{
		super(parent, false);
		_alternative = alternative;
		_run = run;
		// The title names the run if there is one, else the alternative.
		setTitle("Alternative Input Report - " + (run != null ? run.getName() : alternative.getName()));
		// Nodes are added under the root after the model already holds it, and that raises no
		// model events, so the reload below is needed for the tree to show them.
		addItems(SECTIONS, _root, null);
		((DefaultTreeModel) _tree.getModel()).reload();
		// getRowCount is read again on each pass. Expanding a row adds its children as later rows,
		// which the loop then reaches, so every nesting level ends up expanded.
		for (int row = 0; row < _tree.getRowCount(); row++)
			_tree.expandRow(row);
		// The "Report" root is hidden, so the top sections show as separate roots.
		_tree.setRootVisible(false);
		_tree.setCellRenderer(new CheckRenderer());
		_tree.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// A click outside any row gives a null path and does nothing. Any click on a row,
				// on its label or its box, toggles it.
				TreePath path = _tree.getPathForLocation(e.getX(), e.getY());
				if (path != null)
					toggle((DefaultMutableTreeNode) path.getLastPathComponent());
			}
		});

		JButton reportButton = new JButton("Create Report");
		// Builds a fresh report from the current checks each time; nothing is cached between
		// clicks.
		reportButton.addActionListener(e -> _reportText.setText(toXml(createReport())));
		JButton saveButton = new JButton("Save Report...");
		saveButton.addActionListener(e -> saveReport());
		JButton closeButton = new JButton("Close");
		closeButton.addActionListener(e -> setVisible(false));
		JPanel buttons = new JPanel(new GridLayout(1, 3, 5, 5));
		buttons.add(reportButton);
		buttons.add(saveButton);
		buttons.add(closeButton);

		_reportText.setEditable(false);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(_tree),
				new JScrollPane(_reportText)), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(800, 600);
	}

	private void addItems(Object[] sections, DefaultMutableTreeNode parentNode, AltInputReportItem parent)
	{
		for (int i = 0; i < sections.length; i++)
		{
			AltInputReportEnums type = (AltInputReportEnums) sections[i];
			// The label is the enum name with underscores as spaces, so RES_POOL shows as "RES
			// POOL". The third argument is false only for SIMULATION_RUN when there is no run.
			AltInputReportItem item = new AltInputReportItem(RMAIO.replace(type.name(), "_", " "), type,
					type != AltInputReportEnums.SIMULATION_RUN || _run != null, parent);
			if (parent != null)
				parent.addChild(item);
			_items.put(type, item);
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(item);
			parentNode.add(node);
			// In SECTIONS, an Object[] that follows an enum holds that enum's children. The ++i
			// steps past that array so the loop never casts it to an enum. For example,
			// SIMULATION_RUN at 0 recurses into the array at 1, i becomes 1, and the loop goes on
			// to ALTERNATIVE at 2.
			if (i + 1 < sections.length && sections[i + 1] instanceof Object[])
			{
				addItems((Object[]) sections[++i], node, item);
			}
		}
	}

	/** Checks or unchecks the section of the node with all sections under it. */
	private void toggle(DefaultMutableTreeNode node)
	{
		// The new state is the opposite of the clicked node's own state. Every node under it is
		// set to that state, so children that were mixed all end up matching it.
		boolean enabled = !((AltInputReportItem) node.getUserObject()).isEnabled();
		java.util.Enumeration<?> nodes = node.breadthFirstEnumeration();
		while (nodes.hasMoreElements())
		{
			((AltInputReportItem) ((DefaultMutableTreeNode) nodes.nextElement()).getUserObject()).setEnabled(enabled);
		}
		// The renderer reads isEnabled when it paints, so a repaint is enough to show the new
		// boxes.
		_tree.repaint();
	}

	/**
	 * The report of the checked sections: the simulation run, the alternative, and the network's
	 * elements, state variables, global variables and reservoir systems.
	 */
	Document createReport()
	{
		AlternativeInputReport report = new AlternativeInputReport(_items);
		Element top = new Element("Alternative_Input_Report");
		// This section needs a run as well as its check, because _run is null for a dialog opened
		// on an alternative.
		if (_run != null && _items.get(AltInputReportEnums.SIMULATION_RUN).isActive())
			top.addContent(report(report, "Simulation_Run", _run));
		if (_items.get(AltInputReportEnums.ALTERNATIVE).isActive())
			top.addContent(report(report, "Alternative", _alternative));
		RssSystem system = _alternative.getSystem();
		// Without a system, the whole Network element is left out, whatever sections under it are
		// checked.
		if (system != null && _items.get(AltInputReportEnums.NETWORK).isActive())
		{
			Element network = new Element("Network");
			network.setAttribute("Name", system.getName());
			addElements(report, network, system, AltInputReportEnums.RESERVOIRS, ReservoirElement.class, "Reservoir");
			addElements(report, network, system, AltInputReportEnums.REACHES, ReachElement.class, "Reach");
			addElements(report, network, system, AltInputReportEnums.JUNCTIONS, JunctionElement.class, "Junction");
			addElements(report, network, system, AltInputReportEnums.DIVERSIONS, DiversionElement.class, "Diversion");
			if (_items.get(AltInputReportEnums.STATE_VARIABLES).isActive())
			{
				Element section = new Element("State_Variables");
				for (StateVariable sv : system.getStateVariableList())
					section.addContent(report(report, "State_Variable", sv));
				network.addContent(section);
			}
			if (_items.get(AltInputReportEnums.NET_GLOBAL_VARS).isActive())
			{
				Element section = new Element("Global_Variables");
				for (GlobalVariable gv : system.getGlobalVariableList())
				{
					// Only BaseGlobalVariable instances have outputReport here. Other global
					// variables are skipped and leave no element behind.
					if (gv instanceof BaseGlobalVariable)
					{
						Element element = new Element("Global_Variable");
						((BaseGlobalVariable) gv).outputReport(report, element);
						section.addContent(element);
					}
				}
				network.addContent(section);
			}
			if (_items.get(AltInputReportEnums.RESERVOIR_SYSTEMS).isActive())
			{
				Element section = new Element("Reservoir_Systems");
				for (ReservoirSysOp sysOp : system.getReservoirSysOps())
				{
					Element element = new Element("Reservoir_System");
					// Each reservoir system lists its reservoirs by name only, followed by one
					// element per system operation set, looked up by its ID.
					element.setAttribute("Name", sysOp.getUserName());
					for (ReservoirElement reservoir : sysOp.getReservoirList())
						element.addContent(new Element("Reservoir").setAttribute("Name", reservoir.getName()));
					for (int id : sysOp.getSystemOpSetIDs())
						element.addContent(report(report, "System_Operation_Set", sysOp.getSystemOpSet(id)));
					section.addContent(element);
				}
				network.addContent(section);
			}
			top.addContent(network);
		}
		return new Document(top);
	}

	private void addElements(AlternativeInputReport report, Element network, RssSystem system, AltInputReportEnums section,
			Class<?> type, String name)
	{
		// When the section is active, the plural element, for example "Reservoirs", is added to
		// the network even if no element matches.
		if (!_items.get(section).isActive())
			return;
		Element sectionElement = new Element(name + "s");
		for (Object element : system.getElementVector())
		{
			// Goes through every network element and keeps those of the given class. A match is
			// cast to AltInputReportInfc so it can write itself.
			if (type.isInstance(element))
				sectionElement.addContent(report(report, name, (AltInputReportInfc) element));
		}
		network.addContent(sectionElement);
	}

	private static Element report(AlternativeInputReport report, String name, AltInputReportInfc source)
	{
		Element element = new Element(name);
		// The source fills the element itself; the report object passes on which subsections are
		// checked.
		source.outputReport(report, element);
		return element;
	}

	private static String toXml(Document doc)
	{
		return new XMLOutputter(Format.getPrettyFormat()).outputString(doc);
	}

	private void saveReport()
	{
		JFileChooser chooser = new JFileChooser();
		// Suggests a file name made from the alternative's name turned into a file name, followed
		// by "_InputReport.xml".
		chooser.setSelectedFile(new File(RMAIO.userNameToFileName(_alternative.getName()) + "_InputReport.xml"));
		// Cancelling returns before any report is built.
		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		// The report is rebuilt at save time, so the file matches the current checks rather than
		// the text last shown.
		Document doc = createReport();
		try (Writer writer = new FileWriter(chooser.getSelectedFile()))
		{
			new XMLOutputter(Format.getPrettyFormat()).output(doc, writer);
			// The text area is updated only after a successful write. On an IOException the error
			// is posted and the old text stays.
			_reportText.setText(toXml(doc));
		}
		catch (IOException ex)
		{
			RMAIO.postError(this, "Unable to write " + chooser.getSelectedFile() + ": " + ex.getMessage());
		}
	}

	/** Shows each section with a check box. */
	private static class CheckRenderer implements TreeCellRenderer
	{
		/**
		 * A single check box is reused to paint every row, so each call must set its text and
		 * state again.
		 */
		private final JCheckBox _check = new JCheckBox();

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
				boolean leaf, int row, boolean hasFocus)
		{
			Object item = ((DefaultMutableTreeNode) value).getUserObject();
			_check.setText(String.valueOf(item));
			// The hidden root holds a String, not an item, and so paints unchecked.
			_check.setSelected(item instanceof AltInputReportItem && ((AltInputReportItem) item).isEnabled());
			// Not opaque, so the tree's own background shows behind each row.
			_check.setOpaque(false);
			return _check;
		}
	}
}
