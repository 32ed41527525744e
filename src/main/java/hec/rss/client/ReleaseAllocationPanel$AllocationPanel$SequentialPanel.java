/*
 * Edits the sequential allocation, type 0: the node's child controllers appear as an ordered list,
 * and the order is the release priority. setSelectedNode builds the list from the saved order. The
 * up and down buttons move the selected controller one place. Each move is written back into the
 * tree node at once, by rebuilding the node's children and refreshing the shared tree.
 * getReleaseAllocation turns the current list order into a type-0 allocation of controller
 * indexes. _node must have been set by setSelectedNode before a button is pressed, because the
 * move handler rebuilds that node.
 */
package hec.rss.client;

import hec.heclib.util.intContainer;
import hec.lang.NamedType;
import hec.rss.model.OpController;
import hec.rss.model.ReleaseAllocation;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import rma.swing.RmaImage;
import rma.swing.RmaInsets;
import rma.swing.RmaJList;
import rma.swing.list.RmaListModel;
import rma.util.RMAIO;

/* ***********************************************************************
 * SequentialPanel - displays a list of outlets that the allocation
 *                   should be applied to and allows user to prioritize
 */
class ReleaseAllocationPanel$AllocationPanel$SequentialPanel  extends JPanel {
      /**
       * The list model is always an RmaListModel; the casts in the move handler and in
       * getReleaseAllocation depend on this.
       */
      RmaJList      _outletList;
      JButton       _spinUpButton;
      JButton       _spinDownButton;
      private ActionListener _spinAl;
      /**
       * This is the node whose children are being ordered. setSelectedNode sets it, and each move
       * rebuilds it.
       */
      OpControllerTreeNode _node;
      final ReleaseAllocationPanel$AllocationPanel allocationPanel;

      ReleaseAllocationPanel$AllocationPanel$SequentialPanel(ReleaseAllocationPanel$AllocationPanel panel) {
        super(new GridBagLayout());
        this.allocationPanel = panel;
        buildControls();
      }

      protected void buildControls() {
        ListModel dataList = new RmaListModel(false);
        _outletList =
          new RmaJList(dataList) {
            public Dimension getPreferredScrollableViewportSize() {
              Dimension size = super.getPreferredScrollableViewportSize();
              size.height = 300;
              size.width = 200;

              return size;
            }

            // Selecting the value that is already selected skips the scan and only repaints. A
            // null value clears the selection, and so does a value not found in the model.
            public void setSelectedValue(Object anObject, boolean shouldScroll) {
              if (anObject == null) {
                setSelectedIndex(-1);
              }
              else if (!anObject.equals(getSelectedValue())) {
                ListModel dataModel = getModel();
                int size = dataModel.getSize();
                int i;
                Object obj;
                // The scan is linear and the first equal element wins; the list scrolls to that
                // element only when shouldScroll is set.
                for (i = 0; i < size; i++) {
                  obj = dataModel.getElementAt(i);
                  if (anObject.equals(obj)) {
                    setSelectedIndex(i);
                    if (shouldScroll) {
                      ensureIndexIsVisible(i);
                    }
                    repaint();

                    return;
                  }
                }
                setSelectedIndex(-1);
              }
              repaint();
            }
          };

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.insets = RmaInsets.insets(5, 5, 0, 5);
        add(new JScrollPane(_outletList), gbc);

        JPanel buttonPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc2 = new GridBagConstraints();
        // The button column sits in grid column 1, beside the list. It has a small horizontal
        // weight, so the list takes most of the extra width.
        gbc2.gridx = 1;
        gbc2.gridy = 0;
        gbc2.gridwidth = 1;
        gbc2.gridheight = 1;
        gbc2.anchor = GridBagConstraints.NORTHWEST;
        gbc2.fill = GridBagConstraints.VERTICAL;
        gbc2.weightx = 0.1;
        gbc2.weighty = 1.0;
        gbc2.insets = RmaInsets.insets(5, 5, 0, 5);
        add(buttonPanel, gbc2);

        _spinUpButton = new JButton(RmaImage.getImageIcon("Images/spinUp.gif"));
        // Both buttons start disabled, because a new list has no selection.
        _spinUpButton.setEnabled(false);
        _spinUpButton.setToolTipText("Move Item up");
        _spinUpButton.setMargin(RmaInsets.insets(0, 0, 0, 0));
        gbc2.gridx = 0;
        gbc2.gridy = 0;
        gbc2.gridwidth = 1;
        gbc2.gridheight = 1;
        gbc2.weighty = 0.0;
        gbc2.weightx = 0.0;
        gbc2.anchor = GridBagConstraints.CENTER;
        gbc2.fill = GridBagConstraints.NONE;
        gbc2.insets = RmaInsets.insets(5, 5, 0, 5);
        buttonPanel.add(_spinUpButton, gbc2);

        _spinDownButton = new JButton(RmaImage.getImageIcon("Images/spinDown.gif"));
        _spinDownButton.setEnabled(false);
        _spinDownButton.setToolTipText("Move Item down");
        _spinDownButton.setMargin(RmaInsets.insets(0, 0, 0, 0));
        gbc2.gridx = 0;
        gbc2.gridy = 1;
        gbc2.gridwidth = 1;
        gbc2.anchor = GridBagConstraints.CENTER;
        gbc2.fill = GridBagConstraints.NONE;
        gbc2.insets = RmaInsets.insets(5, 5, 0, 5);
        buttonPanel.add(_spinDownButton, gbc2);

        // On every selection change, up is disabled at the first row, down at the last row, and
        // both when nothing is selected. A one-item list therefore disables both buttons.
        _outletList.addListSelectionListener(
          new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
              updateSpinButtons();
              int index = _outletList.getSelectedIndex();
              _spinDownButton.setEnabled(true);
              _spinUpButton.setEnabled(true);
              if (index == -1) {
                _spinDownButton.setEnabled(false);
                _spinUpButton.setEnabled(false);
              }
              else {
                if (index == 0) _spinUpButton.setEnabled(false);
                if (index == _outletList.getModel().getSize() - 1) _spinDownButton.setEnabled(false);
              }
            }
          });

        // One listener serves both buttons and tells them apart by the event source.
        _spinAl = new ActionListener() {
          public void actionPerformed(ActionEvent evt) {
            int pos = _outletList.getSelectedIndex();
            if (pos == -1) {
              updateSpinButtons();
              return;
            }
            // The selection is cleared before the model changes. The moved item is selected again
            // at the end of the handler.
            _outletList.getSelectionModel().clearSelection();

            Object src = evt.getSource();

            boolean up = false;
            if (src == _spinUpButton) up = true;
            RmaListModel dataModel = (RmaListModel)_outletList.getModel();

            // These guards stop a move past either end even when a button is enabled. With 4
            // items, pressing down at position 3 returns without a change.
            if (up && pos <= 0) return; // already at top
            if (!up && pos == dataModel.size() - 1) return; // already at bottom
            // The move removes the item and reinserts it one slot over. Moving position 2 up
            // removes it and inserts it at 1, which shifts the former item 1 down to 2.
            Object newItem = dataModel.elementAt(pos);
            dataModel.removeElementAt(pos);
            if (up) pos--;
            else pos++;
            dataModel.insertElementAt(newItem, pos);
            _outletList.setModel(dataModel);

            // The tree selection is saved before the node's children are rebuilt and
            // nodeStructureChanged is fired, and it is restored afterwards.
            TreePath lastPath = allocationPanel.panel._tree.getSelectionPath();

            // The new order is written into the node right away, by rebuilding its child list from
            // a fresh type-0 allocation, so the tree shows the same order as the list.
            _node.rebuildChildList(getReleaseAllocation());
            ((DefaultTreeModel) allocationPanel.panel._tree.getModel()).nodeStructureChanged(_node);
            allocationPanel.panel.expandAllTreeNodes();

            // If the previously selected node has no children, its parent path is selected
            // instead.
            TreeNode lastNode = (TreeNode)lastPath.getLastPathComponent();
            if (lastNode != null && lastNode.getChildCount() == 0) {
              lastPath = lastPath.getParentPath();
            }

            allocationPanel.panel._tree.setSelectionPath(lastPath);

            // Selecting the moved item again fires the selection listener, which sets the button
            // states for the item's new position.
            _outletList.setSelectedValue(newItem, true);
            _outletList.revalidate();
            allocationPanel.setModified(true);
          } };

        _spinUpButton.addActionListener(_spinAl);
        _spinDownButton.addActionListener(_spinAl);
      }

      /**
       * The flag is passed unchanged, so TRUE enables both buttons whatever is selected. The next
       * selection change recomputes them.
       */
      public void setDisabled(Boolean disabled) {
        _spinUpButton.setEnabled(disabled);
        _spinDownButton.setEnabled(disabled);
      }

      /**
       * This applies the same rules as the selection listener: no selection disables both buttons,
       * the first row disables up, and the last row disables down.
       */
      void updateSpinButtons() {
        int index = _outletList.getSelectedIndex();
        _spinDownButton.setEnabled(true);
        _spinUpButton.setEnabled(true);
        if (index == -1) {
          _spinDownButton.setEnabled(false);
          _spinUpButton.setEnabled(false);
        }
        else {
          if (index == 0) _spinUpButton.setEnabled(false);
          if (index == _outletList.getModel().getSize() - 1) _spinDownButton.setEnabled(false);
        }
      }

      /**
       * A fresh model is built on every call, so a null node leaves an empty list.
       */
      void setSelectedNode(OpControllerTreeNode node) {
        RmaListModel model = new RmaListModel(false);
        _node = node;
        if (node != null) {
          ReleaseAllocation allocation = node.getReleaseAllocation();
          // Only a saved type-0 allocation supplies an order. Any other type, or no allocation at
          // all, lists the children in tree order.
          if (allocation != null &&
            0 == allocation.getAllocationType()) {

            List list = allocation.getAllocationList();
            // Controllers are appended in the order of the saved index containers, and entries
            // that are not intContainers are skipped. For example, saved indexes 5, 2 over
            // children with indexes 2, 5, 9 list 5 and then 2 first.
            for (int i = 0; i < list.size(); i++) {
              Object containerObj = list.get(i);
              if (!(containerObj instanceof intContainer)) continue;

              intContainer container = (intContainer)containerObj;
              for (int j = 0; j < node.getChildCount(); j++) {
                OpControllerTreeNode child =
                  (OpControllerTreeNode)node.getChildAt(j);
                OpController controller = child.getController();

                if (controller.getIndex() == container.value) {
                  model.addElement(controller);
                }
              }
            }

            // now add any elements not already in list
            for (int k = 0; k < node.getChildCount(); k++) {
              OpControllerTreeNode child =
                (OpControllerTreeNode)node.getChildAt(k);
              OpController controller = child.getController();
              if (!model.contains(controller)) model.addElement(controller);
            }
          }
          else {
            for (int j = 0; j < node.getChildCount(); j++) {
              OpControllerTreeNode child =
                (OpControllerTreeNode)node.getChildAt(j);
              model.addElement(child.getController());
            }
          }
        }

        _outletList.setModel(model);
      }

      /**
       * Each element's index goes into an intContainer in list order, so an element's position in
       * the allocation is its priority. An empty list yields an allocation with no elements.
       */
      public ReleaseAllocation getReleaseAllocation() {
        ReleaseAllocation releaseAllocation =
          new ReleaseAllocation(0);
        RmaListModel model = (RmaListModel)_outletList.getModel();
        for (int i = 0; i < model.size(); i++) {
          NamedType type = (NamedType)model.get(i);
          String indexString = String.valueOf(type.getIndex());
          intContainer container =
            new intContainer(RMAIO.parseInt(indexString));

          releaseAllocation.addReleaseElement(container);
        }

        return releaseAllocation;
      }
    }
