/*
 * Abstract layout shared by the global variable panels. At the top sit a bold type label and a
 * read-only name/description panel. Below them is a scrollable inner panel that opens with an
 * Input/Output usage-type combo, followed by the subclass's own controls. Subclasses supply the
 * type text, the combo's grid span and weight, and those controls, and they implement fill, save
 * and validation. The usage type lives only as the combo's selected string.
 */
package hec.rss.client.globalvariable;

import hec.gui.NameDescriptionPanel;
import hec.rss.model.globalvariable.GlobalVariable;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JScrollPane;

import rma.swing.RmaInsets;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJPanel;

/**
 * Base class for global variable panels.
 */
public abstract class BaseGlobalVarPanel extends RmaJPanel
{
	/**
	 * These two strings are the combo's only items. isInput compares against INPUT, so any other
	 * selection reads as output.
	 */
	public static final String INPUT = 	"Input";
	public static final String OUTPUT = "Output";
	
	private RmaJPanel _panel;
	private RmaJComboBox<String> _usageTypeCombo;

	private NameDescriptionPanel _descriptionPanel;
	protected GlobalVariableEditor _editor;
	private JLabel _typeLabel;



	/**
	 * This class never adds it to a layout; it only reads its state in isDataLocationSelected.
	 */
	protected final RmaJCheckBox _isDataLocationCheckBox = new RmaJCheckBox("Is Data Location");

    /**
     * This constructor calls getTypeString, usageTypeRemainder, usageTypeWeightX and
     * addTopPanelComponents before the subclass's field initializers and constructor body run.
     * Their implementations must therefore not rely on subclass fields.
     */
    public BaseGlobalVarPanel(GlobalVariableEditor editor)
    {
		super(new GridBagLayout());

		_editor = editor;

		addDescriptionPanel();// This panel is at the top

		// Panel is put into a scroll panel which is put inside of this
		// base class. The base panel must be instantiated
		// prior to the addPanel()call.
        addPanel();
    }

	/**
	 * RELATIVE gridx and gridy place each component after the previous one, and a REMAINDER
	 * gridwidth ends the row so the next component starts below.
	 */
	private void addPanel()
	{
		_panel = new RmaJPanel(new GridBagLayout());
		
		GridBagConstraints gbc = new GridBagConstraints();
		JLabel label = new JLabel("Usage Type:");
		
        gbc.gridx =GridBagConstraints.RELATIVE;
        gbc.gridy =GridBagConstraints.RELATIVE;
        gbc.gridwidth = 1;
        gbc.weightx   = 0;
        gbc.weighty   = 0;
        gbc.anchor    =GridBagConstraints.WEST;
        gbc.fill      =GridBagConstraints.NONE;
        gbc.insets    = RmaInsets.INSETS5550;
		_panel.add(label, gbc);

		String[] values = { INPUT, OUTPUT };
		_usageTypeCombo = new RmaJComboBox<>(values);
		_usageTypeCombo.setModifiable(true);
        gbc.gridx =GridBagConstraints.RELATIVE;
        gbc.gridy =GridBagConstraints.RELATIVE;
        // Subclasses choose how many cells the combo spans; returning REMAINDER puts their first
        // component on a new row.
        gbc.gridwidth = usageTypeRemainder();
        gbc.weightx   = usageTypeWeightX();
        gbc.weighty   = 0;
        gbc.anchor    =GridBagConstraints.WEST;
        gbc.fill      =GridBagConstraints.NONE;
        gbc.insets    = RmaInsets.INSETS5550;
		_panel.add(_usageTypeCombo, gbc);

		// This runs after the combo is added, so subclass components follow it in the same grid.
		addTopPanelComponents();

		// The panel is placed inside a scroll pane
		JScrollPane scrollPane = new JScrollPane(_panel);
		scrollPane.setBorder(null);

        gbc.gridx =GridBagConstraints.RELATIVE;
        gbc.gridy =GridBagConstraints.RELATIVE;
        // The scroll pane takes all remaining space (weights 1, fill BOTH) below the description
        // panel added earlier.
        gbc.gridwidth =GridBagConstraints.REMAINDER;
        gbc.weightx   = 1;
        gbc.weighty   = 1;
        gbc.anchor    =GridBagConstraints.NORTHWEST;
        gbc.fill      =GridBagConstraints.BOTH;
        gbc.insets    = RmaInsets.INSETS0000;
        add(scrollPane, gbc);
	}

	/**
	 * The default weight of 0 keeps the combo from taking spare horizontal space.
	 */
	protected double usageTypeWeightX()
	{
		return 0;
	}
	
	protected abstract int usageTypeRemainder();
	
	public RmaJComboBox<String> getUsageTypeCombo()
	{
		return _usageTypeCombo;
	}
	
	protected abstract void addTopPanelComponents();

	protected abstract void fillPanel(GlobalVariable v);
	protected abstract void savePanel();
	protected abstract boolean isValidPanel();

	public RmaJPanel getPanel()
	{
		return _panel;
	}

	public GlobalVariableEditor getEditor()
	{
		return _editor;
	}

	public void setInput(boolean tf)
	{
		setUsageType(tf);
	}

	private void setUsageType(boolean tf)
	{
		String value = tf ? INPUT : OUTPUT;

		_usageTypeCombo.setSelectedItem(value);
	}

	/**
	 * A null selection returns false, so it reads as output.
	 */
	public boolean isInput()
	{
		return INPUT.equals(_usageTypeCombo.getSelectedItem());
	}

	/**
	 * Shows the name in the description panel; the component's own name is not changed.
	 */
	public void setName(String name)
	{
		_descriptionPanel.setName(name);
	}

	private void addDescriptionPanel()
	{
		_typeLabel = new JLabel(getTypeString());	
		Font f = _typeLabel.getFont();
		Font bold = f.deriveFont(Font.BOLD);
		_typeLabel.setFont(bold);
			
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx      =GridBagConstraints.RELATIVE;
		gbc.gridy      =GridBagConstraints.RELATIVE;
		gbc.gridwidth  =GridBagConstraints.REMAINDER;
		gbc.weightx    = 1;
		gbc.weighty    = 0;
		gbc.anchor     =GridBagConstraints.NORTHWEST;
		gbc.fill       =GridBagConstraints.HORIZONTAL;
		gbc.insets     = RmaInsets.INSETS5505;
		add(_typeLabel, gbc);

		
		_descriptionPanel = new NameDescriptionPanel(8L);
		// The name is read-only here and only changes through setName or setDescriptionPanel.
		_descriptionPanel.setNameEditable(false);
		
		gbc.gridx      =GridBagConstraints.RELATIVE;
		gbc.gridy      =GridBagConstraints.RELATIVE;
		gbc.gridwidth  =GridBagConstraints.REMAINDER;
		gbc.weightx    = 1;
		gbc.weighty    = 0;
		gbc.anchor     =GridBagConstraints.NORTHWEST;
		gbc.fill       =GridBagConstraints.HORIZONTAL;
		gbc.insets     = RmaInsets.INSETS5000;

		add(_descriptionPanel, gbc);
	}
	
	protected abstract String getTypeString();
	
	public NameDescriptionPanel getDescriptionPanel()
	{
		return _descriptionPanel;
	}
	
	public void setDescriptionPanel(String name, String desc)
	{
		_descriptionPanel.setName(name);
		_descriptionPanel.setDescription(desc);
	}
	public boolean isDataLocationSelected()
	{
		return _isDataLocationCheckBox.isSelected();
	}
}
