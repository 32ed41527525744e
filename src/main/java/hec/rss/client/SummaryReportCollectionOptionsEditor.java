/*
 * Modal dialog that lets the user pick, for each computing plugin entry of each run's alternative,
 * one summary report collection from a list. The constructor builds one label and combo per entry
 * whose useCompute() is true, then fill() preselects each run's stored choice. OK calls save() to
 * write the selections back to the runs, while Cancel writes nothing and only sets the flag read
 * by isCanceled(). buildControls(), fill() and save() walk runs, alternatives and plugin data in
 * the same order with their own row counters, so row n means the same combo and the same
 * collections list in each of them.
 */
package hec.rss.client;

import hec.model.RunInfo;
import hec.rss.model.RssAlt;
import hec.rss.model.RssRun;
import hec.rss.plugins.model.AltPluginData;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDialog;

public class SummaryReportCollectionOptionsEditor extends RmaJDialog
{
   /**
    * Holds one label and combo row per computing plugin entry, starting at grid row 1, and sits
    * itself at row 0 of the content pane.
    */
   private JPanel _collectionPanel;
   /**
    * Indexed by row minus one and sized to the collections list, so the number of computing
    * entries across all runs must not exceed collections.size().
    */
   private RmaJComboBox[] _collectionCombos;
   private ButtonCmdPanel _cmdPanel;
   private List<RunInfo> _runs;
   /**
    * Choice lists per row: entry n supplies the items of the combo in row n + 1.
    */
   private List<List<String>> _collections;
   JLabel[] _labels;

   /**
    * Stays false until Cancel is pressed; OK sets it back to false after saving.
    */
   boolean _canceled = false;

   public SummaryReportCollectionOptionsEditor(JFrame parent, List<RunInfo> runs, List<List<String>> collections)
   {
      super(parent, true);
      _runs = runs;
      _collections = collections;
      // Both arrays take their length from collections, not runs, because a run with several
      // computing entries needs several slots; each run's run object must be an RssRun or the
      // casts below throw.
      _labels = new JLabel[collections.size()];
      _collectionCombos = new RmaJComboBox[collections.size()];
      buildControls();
      fill();
      pack();
      setLocationRelativeTo(getParent());
   }

   private void buildControls()
   {
      getContentPane().setLayout(new GridBagLayout());
      setTitle("Collection Run Options");
      GridBagConstraints gbc;
      
      
      _collectionPanel = new JPanel(new GridBagLayout());
      gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.weightx = 0.0;
      gbc.weighty = 0.0;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.insets = RmaInsets.INSETS5555;
      getContentPane().add(_collectionPanel, gbc);
      int row = 1;
      for(int i = 0; i < _runs.size(); ++i)
      {
         RssAlt alt;
         // Runs without an alternative, or with a null or empty plugin list, add no rows.
         if((alt = ((RssRun)(_runs.get(i).run)).getAlternative()) != null)
         {
            List pdl;
            if((pdl = alt.getPluginDataList()) != null && !pdl.isEmpty())
            {
               for(int r = 0; r < pdl.size(); ++r)
               {
                  AltPluginData data;
                  if((data = (AltPluginData) pdl.get(r)).useCompute())
                  {
                     // The label is the run's name, so a run with two computing entries gets two
                     // rows with the same label; for example, runs A (two entries) and B (one)
                     // give rows 1 to 3 labelled A, A, B, using collections 0, 1 and 2.
                     _labels[row - 1] = new JLabel(((RssRun)_runs.get(i).run).getDisplayName() + ":");
                     gbc = new GridBagConstraints();
                     gbc.gridx = 0;
                     gbc.gridy = row;
                     gbc.weightx = 0.0;
                     gbc.weighty = 0.0;
                     gbc.anchor = GridBagConstraints.NORTHWEST;
                     gbc.fill = GridBagConstraints.BOTH;
                     gbc.insets = RmaInsets.INSETS5505;
                     _collectionPanel.add(_labels[row - 1], gbc);
                     _collectionCombos[row - 1] = new RmaJComboBox(_collections.get(row - 1).toArray());
                     gbc = new GridBagConstraints();
                     gbc.gridx = 1;
                     gbc.gridy = row;
                     gbc.weightx = 1.0;
                     gbc.weighty = 1.0;
                     gbc.anchor = GridBagConstraints.NORTHWEST;
                     gbc.fill = GridBagConstraints.HORIZONTAL;
                     gbc.insets = RmaInsets.INSETS5505;
                     _collectionPanel.add(_collectionCombos[row - 1], gbc);
                     row++;
                  }
               }
            }
         }
      }

      // Add the commmand panel.
      _cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);
      // Reuses the last constraints object and resets the fields that matter; gridy 2 +
      // runs.size() is always above 0, so the buttons land below the collection panel.
      gbc.gridx = 0;
      gbc.gridy = 2 + _runs.size();
      gbc.weightx = 1.0;
      gbc.weighty = 0.0;
      gbc.anchor = GridBagConstraints.SOUTHWEST;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.insets = RmaInsets.INSETS5555;
      getContentPane().add(_cmdPanel, gbc);


      // Add listener cmd panel.
      _cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener()
      {
         @Override
         public void buttonCmdActionPerformed(ActionEvent e)
         {
            switch(e.getID())
            {
            case ButtonCmdPanel.OK_BUTTON:
               // Selections are saved before the dialog is hidden, so a caller resuming after the
               // modal show already finds the runs updated.
               save();
               _canceled = false;
               setVisible(false);
               break;
            case ButtonCmdPanel.CANCEL_BUTTON:
               _canceled = true;
               setVisible(false);
               break;
            }
         }
      });
   }

   public boolean isCanceled()
   {
      return _canceled;
   }

   private void fill()
   {
      int row = 1;
      for(int i = 0; i < _runs.size(); ++i)
      {
         RssAlt alt;
         if((alt = ((RssRun)_runs.get(i).run).getAlternative()) != null)
         {
            List pdl;
            if((pdl = alt.getPluginDataList()) != null && !pdl.isEmpty())
            {
               for(int r = 0; r < pdl.size(); ++r)
               {
                  AltPluginData data;
                  if((data = (AltPluginData) pdl.get(r)).useCompute())
                  {
                     // A stored choice is selected by value; with none stored, the first
                     // collection is preselected.
                     if(((RssRun)_runs.get(i).run).getSelectedSummaryReportCollectionRun() != null)
                     {
                        _collectionCombos[row - 1].setSelectedItem(((RssRun)_runs.get(i).run).getSelectedSummaryReportCollectionRun());
                        row++;
                     }
                     else if(_collectionCombos[row - 1] != null)
                     {
                        _collectionCombos[row - 1].setSelectedIndex(0);
                        row++;
                     }
                  }
               }
            }
         }
      }
   }

   public void save()
   {
      int row = 1;
      for(int i = 0; i < _runs.size(); ++i)
      {
         RssAlt alt;
         if((alt = ((RssRun)(_runs.get(i).run)).getAlternative()) != null)
         {
            List pdl;
            if((pdl = alt.getPluginDataList()) != null && !pdl.isEmpty())
            {
               for(int r = 0; r < pdl.size(); ++r)
               {
                  AltPluginData data;
                  if((data = (AltPluginData) pdl.get(r)).useCompute())
                  {
                     ((RssRun)(_runs.get(i).run)).setSelectedSummaryReportCollectionRun((String)_collectionCombos[row - 1].getSelectedItem());
                     row++;
                  }
               }
            }
         }
      }
   }
}
