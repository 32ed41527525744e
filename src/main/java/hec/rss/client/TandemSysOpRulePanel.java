/*
 * Editor panel for a tandem system operation rule held by an OpRuleRef, with a read-only name
 * field, a description field and a downstream reservoir combo. The reservoir list comes in through
 * setDownstreamReservoirComboModel(). setRuleRef() saves unsaved edits to the previous rule and
 * then calls fillPanel() to load the new one. savePanel() writes the name and description back to
 * the rule and clears the modified flag.
 */
package hec.rss.client;

import hec.rss.model.OpRuleRef;
import hec.rss.model.ReservoirElement;
import hec.rss.model.TandemSysOpRule;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;

import rma.swing.DefaultJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDescriptionField;
import rma.swing.RmaJDssPathPartField;
import rma.swing.RmaJTextField;
import rma.util.RMAIO;

public class TandemSysOpRulePanel extends DefaultJPanel {

   private OpRuleRef _currentRuleRef; // The TandemSysOpRule
   /**
    * Name last loaded into or saved from the panel.
    */
   private String _oldRuleName = "";
   private DefaultJPanel _parent = null;

   private JLabel jRuleNameLabel;
   private RmaJTextField jRuleNameTxt;

   private JLabel jDescriptionLabel;
   private RmaJDescriptionField jDescriptionTxt;

   private JLabel jReservoirLabel = new JLabel("Downstream Reservoir:");
   private RmaJComboBox jReservoirCombo = new RmaJComboBox();

   /**
    * Constructor
    */
   public TandemSysOpRulePanel()
   {
      super();
      setLayout(new GridBagLayout());
      GridBagConstraints c = null;

      jRuleNameLabel = new JLabel("Tandem System Rule");
      c = new GridBagConstraints();
      c.gridx = 0;
      c.gridy = 0;
      c.gridwidth = 1;
      c.anchor = GridBagConstraints.NORTHWEST;
      c.fill = GridBagConstraints.NONE;
      c.insets = RmaInsets.insets(5, 5, 0, 5);
      add(jRuleNameLabel, c);

      jRuleNameTxt = new RmaJDssPathPartField();
      jRuleNameTxt.setModifiable(false);
      // The name field is read-only, so its text changes only through fillPanel() and
      // clearPanel().
      jRuleNameTxt.setEditable(false);
      c = new GridBagConstraints();
      c.gridx = 1;
      c.gridy = 0;
      c.gridwidth = 1;
      c.weightx = 1;
      c.anchor = GridBagConstraints.NORTHWEST;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.insets = RmaInsets.insets(5, 5, 0, 5);
      add(jRuleNameTxt, c);

      // An empty label in column 3 shares the extra width with the name field, so the name field
      // fills only part of its row, while the description and combo below span columns 1 to 3.
      c = new GridBagConstraints();
      c.gridx = 3;
      c.gridy = 0;
      c.gridwidth = 1;
      c.weightx = 1;
      c.anchor = GridBagConstraints.NORTHWEST;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.insets = RmaInsets.insets(5, 5, 0, 5);
      add(new JLabel(), c);

      jDescriptionLabel = new JLabel("Description");
      c = new GridBagConstraints();
      c.gridx = 0;
      c.gridy = 1;
      c.gridwidth = 1;
      c.anchor = GridBagConstraints.NORTHWEST;
      c.fill = GridBagConstraints.NONE;
      c.insets = RmaInsets.insets(5, 5, 0, 5);
      add(jDescriptionLabel, c);

      jDescriptionTxt = new RmaJDescriptionField();
      c = new GridBagConstraints();
      c.gridx = 1;
      c.gridy = 1;
      c.gridwidth = 3;
      c.weightx = 1;
      c.anchor = GridBagConstraints.NORTHWEST;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.insets = RmaInsets.insets(5, 5, 0, 5);
      add(jDescriptionTxt, c);

      // the reservoir combo
      jReservoirLabel = new JLabel("Downstream Reservoir:");
      c = new GridBagConstraints();
      c.gridx = 0;
      c.gridy = 2;
      c.gridwidth = 1;
      c.anchor = GridBagConstraints.NORTHWEST;
      c.fill = GridBagConstraints.NONE;
      c.insets = RmaInsets.insets(5, 5, 0, 5);
      add(jReservoirLabel, c);

      jReservoirCombo = new RmaJComboBox();
      jReservoirCombo.setModifiable(true);
      c = new GridBagConstraints();
      c.gridx = 1;
      c.gridy = 2;
      c.gridwidth = 3;
      c.weightx = 1;
      // The last row takes all extra height, and its north anchor keeps every row at the top of
      // the panel.
      c.weighty = 1;
      c.anchor = GridBagConstraints.NORTHWEST;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.insets = RmaInsets.insets(5, 5, 0, 5);
      add(jReservoirCombo, c);
   }

   /**
    * Set the DefaultComboBox for the reservoir combo box.
    * 
    * @param v Vec of various grid element we will only add the reservoir grid
    *           elements
    */
   public void setDownstreamReservoirComboModel(Vector v)
   {
      Vector reservoirs = new Vector();
      for(int i = 0; i < v.size(); ++i)
      {
         Object o;
         // Only ReservoirElement items go into the combo; other grid elements are dropped.
         if((o = v.get(i)) instanceof ReservoirElement)
         {
            reservoirs.add(o);
         }
      }

      // The panel is detached as item listener during the model swap and attached again
      // afterwards, so replacing the list does not reach its own item handling.
      jReservoirCombo.removeItemListener(this);
      jReservoirCombo.setModel(new DefaultComboBoxModel(reservoirs));
      jReservoirCombo.addItemListener(this);
   }

   /**
    * Set the OpRuleRef
    */
   public void setRuleRef(OpRuleRef ref)
   {
      if(ref != null)
      {
         // Unsaved edits are written to the current rule before it is replaced; a null reference
         // changes nothing.
         if(isModified()) savePanel();
         _currentRuleRef = ref;
         fillPanel();
      }
   }

   /**
    * Fill the controls
    */
   public void fillPanel()
   {
      if(_currentRuleRef == null) return;
      TandemSysOpRule rule = (TandemSysOpRule) _currentRuleRef.getRule();
      clearPanel();
      jRuleNameTxt.setText(rule.getName());
      jDescriptionTxt.setText(rule.getDescription());
      _oldRuleName = rule.getName();
      // set combo selection
      jReservoirCombo.setSelectedIndex(0);
      // Cleared last so loading the controls does not count as an edit, and a later setRuleRef()
      // will not save it back.
      setModified(false);
   }

   public void refresh()
   {}

   /**
    * Save the panel, set the name of the rule according to the alias.
    */
   @Override
   public boolean savePanel()
   {
      if(_currentRuleRef == null) return false;

      // An empty name stops the save with an error before the rule is touched, and the modified
      // flag stays as it was.
      if(jRuleNameTxt.getText().length() == 0)
      {
         RMAIO.postError(this, "Cannot have an empty rule name!");
         return false;
      }
      TandemSysOpRule rule = (TandemSysOpRule) _currentRuleRef.getRule();

      // set the new name
      _currentRuleRef.getRule().setName(jRuleNameTxt.getText());
      _currentRuleRef.setName(jRuleNameTxt.getText());
      _oldRuleName = jRuleNameTxt.getText();

      rule.setDescription(jDescriptionTxt.getText());

      jReservoirCombo.getSelectedItem();

      setModified(false);

      return true;
   }

   /**
    * Clear the panel
    */
   public void clearPanel()
   {
      jRuleNameTxt.setText("");
      jDescriptionTxt.setText("");
      jReservoirCombo.setSelectedIndex(-1);
   }

   public void setParent(JPanel panel)
   {
      // The given panel must be a JOperationsPanel, otherwise the cast throws ClassCastException.
      _parent = (JOperationsPanel) panel;
   }
}
