/*
 * Links a list of check-box menu items to a parallel list of observed variables, and on any menu
 * action plots the variables whose items are checked. Items are matched to variables by position,
 * so addMenuItem must be called in the same order as the variable list. There must be no more
 * items than variables.
 */
package hec.rss.wq.client.results;

import hec.wqenginecore.observed.ObsVariable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;

class ObservedTimeSeriesResultsDialog$DisplayConstituentAction implements ActionListener
    {
        
        private final List<ObsVariable> variables;
        private final List<JCheckBoxMenuItem> menuItems;
private ObservedTimeSeriesResultsDialog dialog;

        public ObservedTimeSeriesResultsDialog$DisplayConstituentAction( ObservedTimeSeriesResultsDialog dialog, List variables )
        {
    this.dialog = dialog;
            menuItems = new ArrayList<JCheckBoxMenuItem>( );
            this.variables = variables;
        }

        @Override
        public void actionPerformed( ActionEvent e )
        {
            List<ObsVariable> selected = new ArrayList<ObsVariable>( );
            // Item i stands for variable i, which is why the dialog registers items in variable
            // order.
            for ( int i = 0; i < menuItems.size(); i++ )
            {
                if ( menuItems.get( i ).isSelected( ) )
                {
                    selected.add( variables.get( i ) );
                }
            }
            // An empty list is passed on as well, so unchecking every item rebuilds the plot with
            // no viewports.
            dialog.plotConstituent( selected );
        }

        final void addMenuItem( JCheckBoxMenuItem mi )
        {
            menuItems.add( mi );
        }

    }
