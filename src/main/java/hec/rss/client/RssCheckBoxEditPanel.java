/*
 * Puts a check box and an "Edit..." button in one row. A click made through doClick enables or
 * disables the whole panel to match the box's new state. Action listeners are attached to the
 * button and item listeners to the check box. setSelected changes the box silently and leaves the
 * panel's enabled state as it is.
 */
package hec.rss.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.JButton;

import rma.swing.EnabledJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJCheckBox;

/**
 * A composite panel of a Check Box and a button to allow editing of the properties
 * specific to the option being checked
 */
@SuppressWarnings(value={"serial"})
public class RssCheckBoxEditPanel extends EnabledJPanel {

  RmaJCheckBox _checkBox;
  JButton      _button;
  // Starts true. It is only stored and returned here.
  boolean      _hasDefaultValues = true;

  public RssCheckBoxEditPanel(String label) {
    super(new GridBagLayout());
    buildControls(label);
  }

  protected void buildControls(String label) {

    // clicking the check box enables or disables the panel
    _checkBox = new RmaJCheckBox(label) {
      @Override
      public void doClick(int timeout) {
        super.doClick(timeout);

        // Runs after super.doClick has toggled the selection, so the panel follows the new state.
        RssCheckBoxEditPanel.this.setEnabled(this.isSelected());
      }
    };
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.weightx = 1.0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = RmaInsets.insets(0, 5, 0, 5);
    add(_checkBox, gbc);

    _button = new JButton("Edit...");
    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.NORTHEAST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = RmaInsets.insets(0, 5, 0, 5);
    add(_button, gbc);
  }

  // Goes through the overridden check box doClick so that the panel's enabled state is updated
  // too.
  public void doClick(int pressTime) {
    _checkBox.doClick(pressTime);
  }

  // Every item listener, including any added through addItemListener, is detached while the state
  // changes and then re-added in the same order, so none of them gets an event for this change.
  public void setSelected(boolean value) {
    ItemListener[] itemListeners;
    if ((itemListeners = _checkBox.getItemListeners()) != null) {
      for (int i=0; i < itemListeners.length; i++) {
        _checkBox.removeItemListener(itemListeners[i]);
      }
    }
    _checkBox.setSelected(value);
    if (itemListeners != null) {
      for (int i=0; i < itemListeners.length; i++) {
        _checkBox.addItemListener(itemListeners[i]);
      }
    }
  }


  public boolean isSelected() {
    return _checkBox.isSelected();
  }

  public void addActionListener(ActionListener l) {
    _button.addActionListener(l);
  }
  public void removeActionListener(ActionListener l) {
    _button.removeActionListener(l);
  }

  public void addItemListener(ItemListener l) {
    _checkBox.addItemListener(l);
  }
  public void removeItemListener(ItemListener l) {
    _checkBox.removeItemListener(l);
  }

  public void setHasDefaultValues(boolean value) {
    _hasDefaultValues = value;
  }

  public boolean hasDefaultValues() {
    return _hasDefaultValues;
  }

}
