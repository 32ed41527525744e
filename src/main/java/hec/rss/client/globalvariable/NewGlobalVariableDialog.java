/*
 * Modal dialog that collects a name, description and type for a new global variable and, on OK,
 * creates it through the owning editor's network and adds a matching tree node. The constructor
 * builds three stacked rows and wires one button listener. handleButtonCmdClick checks the name
 * against the editor, then addNewVariable creates the variable, records it, copies the description
 * and calls createAndAddNode. A failed check shows a message and keeps the dialog open; success
 * and Cancel only hide it. setGlobalVariableType can be called after construction to preset and
 * lock the type choice.
 */
package hec.rss.client.globalvariable;

import hec.gui.NameDescriptionPanel;
import hec.rss.model.globalvariable.GlobalVariable;
import hec.rss.model.globalvariable.GlobalVariableType;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JOptionPane;

import rma.swing.ButtonCmdPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDialog;
import rma.swing.RmaJLabel;
import rma.swing.RmaJPanel;

public class NewGlobalVariableDialog extends RmaJDialog {

    private NameDescriptionPanel _descriptionPanel;

    private RmaJComboBox<GlobalVariableType> _variableTypeCombo;
    private ButtonCmdPanel _buttonCmdPanel;
    /**
     * Owning editor; it supplies the name check, the network that creates variables and the tree
     * that receives the new node.
     */
    private GlobalVariableEditor _gve;
    private GlobalVariable _newGlobalVar;
    private GlobalVariableType _type;

    public NewGlobalVariableDialog(GlobalVariableEditor gve) {
        super(gve, true);

        this._gve = gve;

        buildControls();
        addListeners();

        pack();
        // setSize after pack replaces the packed size, so the window is fixed at 300 by 195
        // pixels; centering then uses that size.
        setSize(300, 195);
        setLocationRelativeTo(this.getParent());
    }

    private void buildControls() {
        getContentPane().setLayout(new GridBagLayout());

        setTitle("New Global Variable");

        addDescriptionPanel();
        addVariableType();
        addButtonCmdPanels();
    }

    private void addDescriptionPanel() {
        _descriptionPanel = new NameDescriptionPanel();
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        // REMAINDER ends the row, so the description panel spans the full width and the next
        // component starts a new row.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.INSETS5005;

        add(_descriptionPanel, gbc);

    }

    private void addVariableType() {
        GridBagConstraints gbc = new GridBagConstraints();

        RmaJLabel label = new RmaJLabel("Variable Type: ");
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        // Width 1 here and REMAINDER on the combo below put the label and the combo on the same
        // row.
        gbc.gridwidth = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;

        add(label, gbc);

        GlobalVariableType[] types = GlobalVariableType.values();
        Vector<GlobalVariableType> typeV = new Vector<GlobalVariableType>();
        typeV.addAll(Arrays.asList(types));

        // Boolean.getBoolean reads a system property, so EXTERNAL is offered only when
        // PriroVan.HasPluginGlobalVariables is set to "true".
        if (!Boolean.getBoolean("PriroVan.HasPluginGlobalVariables")) {
            typeV.remove(GlobalVariableType.EXTERNAL);
        }

        _variableTypeCombo = new RmaJComboBox<GlobalVariableType>(typeV);

        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1.0;
        // This small nonzero weighty gives this row all spare vertical space, since every other
        // row has weighty 0, which keeps the buttons at the bottom.
        gbc.weighty = 0.001;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.INSETS5505;

        add(_variableTypeCombo, gbc);
    }

    private void addButtonCmdPanels() {
        _buttonCmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.SOUTHEAST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.INSETS5555;

        add(_buttonCmdPanel, gbc);
    }

    private void handleButtonCmdClick(ActionEvent e) {
        // The event ID tells which button was pressed and is compared against the ButtonCmdPanel
        // flags.
        if (e.getID() == ButtonCmdPanel.OK_BUTTON) {

            String name = _descriptionPanel.getName();
            String trimmedName = name.trim();
            // Only the trimmed text is tested, so a name of only spaces counts as empty; for
            // example, "  " trims to length 0 and the dialog stays open.
            if (trimmedName.length() <= 0) {
                JOptionPane.showMessageDialog(this, "Name cannot be empty!", "Invalid Name",
                        JOptionPane.INFORMATION_MESSAGE);
            } else if (_gve.nameInUse(trimmedName)) {
                JOptionPane.showMessageDialog(this, "<html>" + trimmedName + " already exists<br>Please enter a new name</html>",
                        "Duplicate Name", JOptionPane.WARNING_MESSAGE);
            } else {
                addNewVariable();
            }

        }
        if (e.getID() == ButtonCmdPanel.CANCEL_BUTTON) {
            // Cancel only hides the dialog; nothing is created and the fields keep their values.
            this.setVisible(false);
        }
    }

    private void addNewVariable() {

        GlobalVariableType type = (GlobalVariableType) _variableTypeCombo.getSelectedItem();

        // _newGlobalVar must be set here before setDescriptionPanel and createAndAddNode run,
        // because both read it.
        _newGlobalVar = _gve.getNetwork().newGlobalVariable(_descriptionPanel.getName(), type);

        _gve.addToCreatedVarList(_newGlobalVar);
        setDescriptionPanel();
        createAndAddNode();
        _gve.setModified(true);
        this.setVisible(false);
    }

    private void createAndAddNode() {
        GlobalVariableType sType = (GlobalVariableType) _variableTypeCombo.getSelectedItem();
        // The node gets the selected type and the variable just created, and its display name is
        // taken from the panel.
        GlobalVariableTreeNode node = new GlobalVariableTreeNode(_gve, sType, _newGlobalVar);
        node.changeName(_descriptionPanel.getName());

        _gve.addGlobalVariableNode(node, true);
        _gve.resetMinMax(node);

        // The editor's current panel is flagged modified only if it is a BaseGlobalVarPanel; other
        // panels, or null, fail the instanceof test and are left alone.
        RmaJPanel panel = _gve.getSelectedPanel();
        if (panel instanceof BaseGlobalVarPanel) {
            ((BaseGlobalVarPanel) panel).setModified(true);
        }
    }

    private void setDescriptionPanel() {
        _newGlobalVar.setDescription(_descriptionPanel.getDescription());
    }

    public void setGlobalVariableType(GlobalVariableType type) {
        // A null type leaves the combo untouched and enabled; a non-null type is selected and the
        // combo is disabled so the user cannot change it.
        if (type != null) {
            _variableTypeCombo.setSelectedItem(type);
            _variableTypeCombo.setEnabled(false);
        }
    }

    private void addListeners() {
        // OK and Cancel both go through handleButtonCmdClick.
        _buttonCmdPanel.addCmdPanelListener(this::handleButtonCmdClick);
    }
}
