/*
 * Base for the function cards; it keeps the owning rule panel. Its setData, saveTable,
 * getPlotObjects, isEmpty and rebuildTableColumnLabels do nothing or return null or false, which
 * lets it serve unchanged as the blank card. Each stopped edit and each table data change replots
 * the owner and reapplies the client unit system to the plot.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;

import java.awt.LayoutManager;

import javax.swing.JPanel;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import rma.swing.event.TableChangeListener;
import rma.swing.event.TableUpdateEvent;

// base for the card panels holding a rule function table; replots whenever the table changes
public class DiversionRulePanel$RuleTablePanel extends JPanel implements CellEditorListener, TableChangeListener
{

  final DiversionRulePanel owner;

  DiversionRulePanel$RuleTablePanel(DiversionRulePanel diversionRulePanel, LayoutManager lm) {
    super(lm);
    owner = diversionRulePanel;
  }

  void setData(Object obj)
  {
	}
		
		Object getPlotObjects()
		{
			return null;
		}

		Object saveTable()
		{
			return null;
		}

		boolean isEmpty()
		{
			// The blank card never reports empty, so callers that save only non-empty tables get
			// its null table.
			return false;
		}

		void rebuildTableColumnLabels()
		{
		}
		
		@Override
		public void editingCanceled(ChangeEvent e)
		{
		}

		@Override
        public void editingStopped(ChangeEvent e)
		{
			owner.plotTable();

			int dus = ClientApp.app().getClientUnitSystem();
			owner._plotPanel.setDisplayUnitsSystem(dus);
		}

		public void tableDataChanged(TableUpdateEvent event) {
			
            owner.plotTable();
			int dus = ClientApp.app().getClientUnitSystem();
			owner._plotPanel.setDisplayUnitsSystem(dus);
			
		}
}
