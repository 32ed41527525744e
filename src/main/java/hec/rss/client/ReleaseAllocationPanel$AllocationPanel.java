/*
 * Shows the release location and the allocation type of a selected controller node, with a card
 * panel that holds one editor per allocation type. The selected combo string is used directly as a
 * card name, so it must match one of the card keys. setSelectedNode first writes the editor's
 * result into the node that was shown before. It then loads the new node into all three editors
 * and sets _currentNode last; the stepped editor reads _currentNode in getReleaseAllocation.
 */
package hec.rss.client;

import hec.rss.model.ReleaseAllocation;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.tree.MutableTreeNode;

import rma.swing.AbstractJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;

/* ***************************************************************************
 * AllocationPanel - displays properties of a release element and the
 *                   allocation of water to its outlets
 */
class ReleaseAllocationPanel$AllocationPanel  extends AbstractJPanel {
    private JLabel        _releaseLocation;
    RmaJComboBox  _allocationTypeCombo;
    JPanel                  _cardPanel;
    private ReleaseAllocationPanel$AllocationPanel$SequentialPanel _sequentialPanel;
    private ReleaseAllocationPanel$AllocationPanel$BalancedPanel   _balancedPanel;
    private ReleaseAllocationPanel$AllocationPanel$SteppedPanel    _steppedPanel;
    OpControllerTreeNode  _currentNode;
    private JPanel        _emptyPanel;
    final ReleaseAllocationPanel panel;

    ReleaseAllocationPanel$AllocationPanel(ReleaseAllocationPanel panel) {
        super(new GridBagLayout());
        this.panel = panel;
        buildControls();
    }

    protected void buildControls() {
      JLabel releaseLabel = new JLabel("Release Location:");
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.gridwidth = 1;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.NONE;
      gbc.insets = RmaInsets.insets(5, 5, 0, 5);
      add(releaseLabel, gbc);

      _releaseLocation = new JLabel();
      gbc.gridx = 1;
      gbc.gridy = 0;
      gbc.gridwidth = 1;
      gbc.weightx = 1.0;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.insets = RmaInsets.insets(5, 5, 0, 5);
      add(_releaseLocation, gbc);

      JLabel allocationTypeLabel = new JLabel("Allocation Type:");
      gbc.gridx = 0;
      gbc.gridy = 1;
      gbc.gridwidth = 1;
      gbc.weightx = 0.0;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.NONE;
      gbc.insets = RmaInsets.insets(5, 5, 0, 5);
      add(allocationTypeLabel, gbc);

      _allocationTypeCombo = new RmaJComboBox(ReleaseAllocation.RELEASE_NAMES);
      _allocationTypeCombo.setModifiable(true);
      gbc.gridx = 1;
      gbc.gridy = 1;
      gbc.gridwidth = 1;
      gbc.weightx = 1.0;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.insets = RmaInsets.insets(5, 5, 0, 5);
      add(_allocationTypeCombo, gbc);

      _cardPanel = new JPanel(new CardLayout());
      gbc.gridx = 0;
      gbc.gridy = 2;
      gbc.gridwidth = 2;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.BOTH;
      gbc.weightx = 1.0;
      gbc.weighty = 1.0;
      gbc.insets = RmaInsets.insets(5, 5, 0, 5);
      add(_cardPanel, gbc);

      _emptyPanel = new JPanel();
      _sequentialPanel = new ReleaseAllocationPanel$AllocationPanel$SequentialPanel(this);
      _balancedPanel = new ReleaseAllocationPanel$AllocationPanel$BalancedPanel(this);
      _steppedPanel = new ReleaseAllocationPanel$AllocationPanel$SteppedPanel(this);

      _cardPanel.add("EMPTY", _emptyPanel);
      _cardPanel.add("Sequential", _sequentialPanel);
      _cardPanel.add("Balanced", _balancedPanel);
      _cardPanel.add("Stepped", _steppedPanel);

      // Selecting a type shows the card with the same name.
      _allocationTypeCombo.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          String type = (String) _allocationTypeCombo.getSelectedItem();
          CardLayout cl = (CardLayout)_cardPanel.getLayout();
          cl.show(_cardPanel, type);
        }});
      // Balanced is the type shown when the panel is first built.
      _allocationTypeCombo.setSelectedItem("Balanced");
    }

    /**
     * The flag is passed unchanged to the combo, the card panel, every editor and this panel's own
     * setEnabled.
     */
    public void setDisabled(Boolean disabled) {
      _allocationTypeCombo.setEnabled(disabled);
      _cardPanel.setEnabled(disabled);
      _sequentialPanel.setDisabled(disabled);
      _balancedPanel.setDisabled(disabled);
      _steppedPanel.setDisabled(disabled);
      _emptyPanel.setEnabled(disabled);
      super.setEnabled(disabled);
    }

    /**
     * The editor matching the selected type is asked for its allocation. Any other selection,
     * including none, returns null.
     */
    public ReleaseAllocation getReleaseAllocation() {
      Object type = _allocationTypeCombo.getSelectedItem();
      ReleaseAllocation allocation = null;
      if ("Sequential".equals(type)) {
        allocation = _sequentialPanel.getReleaseAllocation();
      }
      else  if ("Balanced".equals(type)) {
        allocation = _balancedPanel.getReleaseAllocation();
      }
      else  if ("Stepped".equals(type)) {
        allocation = _steppedPanel.getReleaseAllocation();
      }

      return allocation;
    }

    void setSelectedNode(OpControllerTreeNode node) {
      // Before switching, the current editor's result is saved into the outgoing node, but only
      // when it is not null. A null result leaves that node's earlier allocation in place.
      if (_currentNode != null) {
        Object type = _allocationTypeCombo.getSelectedItem();
        ReleaseAllocation allocation = null;
        if ("Sequential".equals(type)) {
          allocation = _sequentialPanel.getReleaseAllocation();
        }
        else  if ("Balanced".equals(type)) {
          allocation = _balancedPanel.getReleaseAllocation();
        }
        else  if ("Stepped".equals(type)) {
          allocation = _steppedPanel.getReleaseAllocation();
        }

        if (allocation != null) {
          _currentNode.setReleaseAllocation(allocation);
        }
      }

      if (node != null) {
        // A leaf node has no outlets to allocate, so the type is cleared and disabled and the
        // empty card is shown.
        if (node.getChildCount() == 0) {
          _allocationTypeCombo.setSelectedIndex(-1);
          _allocationTypeCombo.setEnabled(false);
          _releaseLocation.setText(node.getName());
          ((CardLayout)_cardPanel.getLayout()).show(_cardPanel, "EMPTY");
        }
        else {
          _allocationTypeCombo.setEnabled(true);
          // The type combo is disabled when any node in the provider's list is named "Default
          // Allocation Set".
          List nodes = panel._provider.getReleaseAllocationNodes(panel._tree);
          for (Iterator iter = nodes.iterator(); iter.hasNext();) {
            MutableTreeNode defaultNode = (MutableTreeNode)iter.next();

            if ("Default Allocation Set".equals(defaultNode.toString())) {
              _allocationTypeCombo.setEnabled(false);
            }
          }
          _releaseLocation.setText(node.getName());
          ReleaseAllocation allocation = node.getReleaseAllocation();
          // A saved allocation's type name selects the matching card; a node without a saved
          // allocation defaults to Balanced.
          if (allocation != null)
            _allocationTypeCombo.setSelectedItem(allocation.getAllocationTypeString());
          else
            _allocationTypeCombo.setSelectedItem("Balanced");
        }
      }
      else {
        _releaseLocation.setText(null);
        // With no node, the Stepped card is shown, and its editor holds a single empty column.
        _allocationTypeCombo.setSelectedItem("Stepped");
      }

      // All three editors are loaded whatever the type, so switching the type later shows this
      // node's data.
      _balancedPanel.setSelectedNode(node);
      _sequentialPanel.setSelectedNode(node);
      _steppedPanel.setSelectedNode(node);
      // This is set last, because the save step at the top of the method must target the previous
      // node.
      _currentNode = node;
    }

    public void fillPanel() {}

    public boolean savePanel() {
      // The allocation is read from the outer panel's allocation editor, and the method always
      // returns true.
      panel._allocationPanel.getReleaseAllocation();

      return true;
    }

    public void undoEdits() {}

    public void deselectPanel() {
      // Leaving the panel runs the same step as savePanel.
      savePanel();
    }
  }
