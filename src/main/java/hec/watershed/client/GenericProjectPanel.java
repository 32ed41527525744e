/*
 * Edits the settings shared by every project type: label position, the existing and Corps flags,
 * year in service, and a stream name looked up from the stream alignment. fillPanel(NamedType)
 * passes a Project on to fillPanel(Project). That method stores it in _project and copies its
 * values into the controls, finding the stream name through the alignment given to
 * setStreamAlignment. savePanel writes the control values back into the given project, or into
 * _project, and queues the project's save on the event thread. setIsEditable walks the component
 * tree, then gives the stream field the flag from setStreamListEnabled instead of the panel's edit
 * state.
 */
package hec.watershed.client;

import hec.gui.AbstractEditorPanel;
import hec.lang.NamedType;
import hec.map.MapLabelItem;
import hec.map.streamAlignment.StreamAlignmentIfc;
import hec.model.StreamElement;
import hec.watershed.model.Project;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import rma.swing.EditableComponent;
import rma.swing.RmaInsets;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJIntegerField;
import rma.swing.RmaJTextField;
import rma.swing.text.IntegerDocument;

/**
 * <p>Title: GenericProjectPanel </p>
 * <p>Description: this panel contains information that applies to all project types</p>
 *
 */

public class GenericProjectPanel extends AbstractEditorPanel implements EditableComponent
{
	private RmaJDecimalField eastingTxt;
	private RmaJDecimalField northingTxt;
	private RmaJIntegerField yearInServiceTxt;
	private RmaJTextField streamTxt;
	private RmaJComboBox labelPosition;
	private RmaJCheckBox existingProject;
	private RmaJCheckBox isCorpsProject;

    /**
     * The project last passed to fillPanel(Project). savePanel() and savePanel(null) write into
     * it, and both do nothing while it is null.
     */
    protected Project _project;
    /**
     * Kept so that setIsEditable can reapply the stream field's state after its recursive pass. It
     * starts true, so the stream field is editable until setStreamListEnabled(false) is called.
     */
    private boolean _streamListEnabled = true;


  public GenericProjectPanel() {
    // Controls are built here, so every control field is non-null before any fill or save call.
    buildControls();
  }

	////////////////////////////////////////////////////////////////////////////
	// Following methods are used to build layout
	////////////////////////////////////////////////////////////////////////////

  protected void buildControls()
  {
	setLayout(new GridBagLayout());

	GridBagConstraints gbc;

    // Locations panel
    JPanel locationsPanel = new JPanel(new GridBagLayout());

    // Checkbox panel
    JPanel nullItemsPanel = new JPanel(new GridBagLayout());

    // Year in service panel
    JPanel yisPanel = new JPanel(new GridBagLayout());

    // The locations panel spans both rows on the left. The checkbox row (weighty 0) and the year
    // row (weighty 1) share the right column, so extra height goes to the locations and year rows
    // and the checkboxes stay compact.
    add(locationsPanel, new GridBagConstraints(0, 0, 2, 2, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, RmaInsets.INSETS0000, 0, 0));
    add(nullItemsPanel, new GridBagConstraints(2, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, RmaInsets.INSETS0000, 0, 0));
    add(yisPanel, new GridBagConstraints(2, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, RmaInsets.INSETS0000, 0, 0));

	// existing project checkbox
	existingProject = new RmaJCheckBox("Existing Project");
	existingProject.setMnemonic('e');
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.gridwidth = 1;
	gbc.weightx = 0;
	gbc.weighty = 0;
	gbc.anchor = GridBagConstraints.NORTHWEST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = RmaInsets.insets(5, 5, 0, 0);
	nullItemsPanel.add(existingProject, gbc);
	existingProject.setMargin(RmaInsets.INSETS0000);

	// corps project checkbox
	isCorpsProject = new RmaJCheckBox("Corps Project");
	isCorpsProject.setMnemonic('c');
	gbc = new GridBagConstraints();
	gbc.gridx = 1;
	gbc.gridy = 0;
	gbc.gridwidth = 1;
	// The second checkbox takes all extra width, which keeps both boxes packed against the left
	// edge.
	gbc.weightx = 1;
	gbc.weighty = 0;
	gbc.anchor = GridBagConstraints.NORTHWEST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = RmaInsets.insets(5, 5, 0, 5);
	nullItemsPanel.add(isCorpsProject, gbc);
	isCorpsProject.setMargin(RmaInsets.INSETS0000);

    //Stream
	JLabel label = new JLabel("Stream Name:", SwingConstants.RIGHT);
	label.setDisplayedMnemonic('s');
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.anchor = GridBagConstraints.NORTHEAST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = RmaInsets.insets(5,5,0,0);
	locationsPanel.add(label, gbc);
	streamTxt = new RmaJTextField();
	// Links the 's' mnemonic to the stream field, so the key moves focus there.
	label.setLabelFor(streamTxt);
	gbc = new GridBagConstraints();
	gbc.gridx = 1;
	gbc.gridy = 0;
	gbc.weightx = 1;
	gbc.anchor = GridBagConstraints.NORTHWEST;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = RmaInsets.insets(5,5,0,5);
	gbc.ipadx = 40;
	locationsPanel.add(streamTxt, gbc);

    // label position
    label = new JLabel("Label Position:", SwingConstants.RIGHT);
    label.setDisplayedMnemonic('l');
    locationsPanel.add(label, new GridBagConstraints(0, 1, 1, 1, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, RmaInsets.INSETS5550, 0, 0));
    // The selected index is what savePanel stores as the label position, so the order of these
    // strings fixes the index each position is saved under.
    labelPosition = new RmaJComboBox(MapLabelItem.POSITION_STRINGS);
    labelPosition.setModifiable(true);
    locationsPanel.add(labelPosition, new GridBagConstraints(1, 1, 1, 1, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, RmaInsets.INSETS5555, 0, 0));

	// year in service
    label = new JLabel("Year in Service:", SwingConstants.RIGHT);
    label.setDisplayedMnemonic('y');
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.anchor = GridBagConstraints.NORTHEAST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = RmaInsets.insets(5, 5, 5, 0);
    yisPanel.add(label, gbc);
    yearInServiceTxt = new RmaJIntegerField(0,5);
    ((IntegerDocument)yearInServiceTxt.getDocument()).setLength(4);
    label.setLabelFor(yearInServiceTxt);
    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.weightx = 1;
    gbc.weighty = 1;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.ipadx = 75;
    gbc.insets = RmaInsets.insets(5, 5, 5, 5);
    yisPanel.add(yearInServiceTxt, gbc);

	}

  @Override
  public boolean savePanel()
  {
    // Delegates using the filled project; before any fill, this returns true without changing
    // anything.
    return savePanel(_project);
  }
  /**
  * Saves the Project object.  This method is overridden in the symbol specific sub-classes to
  * handle the saving of their particular information.  just call this super method in the sub-class methods.
  * @param dobj NamedType
  */
  public boolean savePanel(NamedType dobj)
  {
    // Picks the target: a null argument falls back to _project, and any other non-Project type
    // leaves it null.
    Project project = null;
    if (dobj == null)
    {
      project = _project;
    }
    else if (dobj instanceof Project)
    {
      project = (Project)dobj;
    }
    if (project == null)
    {
      // With no project to write to, this still reports success.
      return true;
    }
    // Only label position, the two flags and year in service are written back; the stream name is
    // display only.
    project.setLabelPosition(labelPosition.getSelectedIndex());
    project.setIsExisting(existingProject.isSelected());
    project.setIsCorpsProject(isCorpsProject.isSelected());

    // The year is narrowed to a short, which holds four-digit years (up to 32767).
    project.setYearInService((short) yearInServiceTxt.getValue());
    final Project fproject = project;
	// The setters above take effect at once, but save runs later on the event thread, so the
	// returned true does not reflect the save's outcome.
	EventQueue.invokeLater(fproject::save);
    return true;
  }

  @Override
  public void setStreamAlignment(StreamAlignmentIfc alignment)
  {
	// The superclass keeps the alignment in _alignment, which fillPanel uses to resolve the stream
	// name; the shown name changes only on the next fill.
	super.setStreamAlignment(alignment);
	if (_alignment != null)
	{
	}
  }

  /**
  * This method does the filling of the panel controls.  It just calls the specific supported memberfunctions.
  * @param dobj NamedType
  */
  public void fillPanel(NamedType dobj)
  {
    // A null or non-Project argument is ignored, leaving _project and the controls as they were.
    if (dobj instanceof Project)
    {
      fillPanel((Project)dobj);
    }
  }
  /**
  * Specific fill routine to fill from a Project object.  Just call this super method in sub-classed
  * fill routines.
  * @param proj Project
  */
  public void fillPanel(Project proj)
  {
    // _project is assigned before the null check, so fillPanel((Project) null) clears it, and
    // later savePanel() calls become no-ops while the controls keep their old values.
    _project = proj;
	if (proj == null)
	{
		return;
	}

    yearInServiceTxt.setValue(_project.getYearInService());
    labelPosition.setSelectedIndex(_project.getLabelPosition());

	if (_alignment != null)
	{
		// The name comes from the reach matching the project's stream id. If there is no alignment
		// or no matching reach, the field is cleared so the previous project's name does not
		// linger.
		StreamElement elem = _alignment.findReach(_project.getStreamId());
		if (elem != null)
		{
			streamTxt.setText(elem.getName());
		}
		else
		{
			streamTxt.setText("");
		}
	}
	else
	{
		streamTxt.setText("");
	}

	existingProject.setSelected(_project.isExisting());
	isCorpsProject.setSelected(_project.isCorpsProject());
  }
  public String getTabname()
  {
    return "Project";
  }

  /**
   * Applies the setting now and records it so setIsEditable can restore it.
   */
  public void setStreamListEnabled(boolean enabled)
  {
	streamTxt.setEditable(enabled);
	_streamListEnabled = enabled;
  }

	@Override
	public void setIsEditable(boolean editable)
	{
		// The top-level components are the three sub-panels, so the recursion reaches the controls
		// inside them.
		setComponentsEditable(getComponents(), editable);
		// The recursive pass may have changed the stream field, so it is reset from the flag; it
		// can stay editable even when the panel is read-only.
		streamTxt.setEditable(_streamListEnabled);
	}

	public void setComponentsEditable(Component[] comps, boolean editable)
	{
	if(comps == null) return;

	for (int i=0;i<comps.length;++i)
	{
		Component c = comps[i];

		// An EditableComponent handles its own state and is not descended into; plain containers
		// such as JPanel are recursed.
		if (c instanceof EditableComponent)
		{
			((EditableComponent)c).setIsEditable(editable);
		}
		else if (c instanceof Container)
		{
			setComponentsEditable(((Container)c).getComponents(),editable);
		}
	}
  }

}
