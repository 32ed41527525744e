/*
 * Builds the New, Copy and Delete menu items for routings, each acting on a shared RoutingPanel.
 * New and Copy open an AddRoutingDialog and add a routing for the time step it reports, with Copy
 * also adding a clone of the selected function. Delete asks for confirmation and then removes the
 * selected time step. Copy and Delete listen for the panel's TimeStepProperty events to enable or
 * disable themselves.
 */
package hec.rss.server.routing;

import hec.rss.model.Function;
import hec.rss.model.RssTSLocationObject;
import hec.rss.model.TimeStepUtil;
import hec.rss.server.RoutingPanel;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class RoutingMenuFactory {
	
	
	public static JMenuItem createAddRoutingMenuItem(final Component dialogOwner, final RoutingPanel routingPanel) {
		final JMenuItem item = new JMenuItem("New");
    	item.addActionListener( e -> {
    		List<TimeStepUtil> usedTimeSteps = routingPanel.getRoutingTimeSteps();
    		// When the panel already holds as many time steps as are defined, there is no step
    		// left to offer, so a warning is shown instead of opening the dialog.
    		if (usedTimeSteps.size() == TimeStepUtil.getDefinedValues().length){
    			JOptionPane.showMessageDialog(dialogOwner, "There are no more available time steps to set routing methods for.", "Warning", JOptionPane.WARNING_MESSAGE );
    			return;
    		}
    		AddRoutingDialog addRoutingdialog = new AddRoutingDialog( SwingUtilities.windowForComponent( dialogOwner ),null, true, usedTimeSteps );
			addRoutingdialog.setLocationRelativeTo( dialogOwner );
			addRoutingdialog.pack();
			// Registered before setVisible, because the dialog fires its property change while it
			// is being shown; Cancel fires nothing, so no time step is added.
			addRoutingdialog.addPropertyChangeListener( AddRoutingDialog.ADD_ROUTING_PROPERTY, e1 -> {
				TimeStepUtil newTimeStep = (TimeStepUtil) e1.getNewValue();
				routingPanel.addRoutingTimeStep(newTimeStep);
			} );
			addRoutingdialog.setVisible( true );
    	} );
    	return item;
	}

	public static JMenuItem createCopyRoutingMenuItem(final Component dialogOwner, final RoutingPanel routingPanel) {
		final JMenuItem item = new JMenuItem("Copy");
		item.addActionListener( e -> {
			final TimeStepUtil currentTimeStep = routingPanel.getSelectedTimeStep();
			// Only the selected time step is excluded from the dialog's choices.
			List<TimeStepUtil> steps = new ArrayList<TimeStepUtil>(); 
    		steps.add(currentTimeStep);
			AddRoutingDialog addRoutingdialog = new AddRoutingDialog( SwingUtilities.windowForComponent( dialogOwner ),null, true, steps );
			addRoutingdialog.setTitle("Copy Routing");
			addRoutingdialog.setLocationRelativeTo( dialogOwner );
			addRoutingdialog.pack();
			addRoutingdialog.addPropertyChangeListener( AddRoutingDialog.ADD_ROUTING_PROPERTY, e1 -> {
				// The selected function is read only when OK is pressed, and it is cloned so the
				// new time step gets its own copy instead of sharing the original object.
				Function f = routingPanel.getSelectedFunction();
				Function f1 = (Function) ((RssTSLocationObject) f).clone();
				final TimeStepUtil newTimeStep = (TimeStepUtil) e1.getNewValue();
				routingPanel.addRoutingTimeStep(newTimeStep, f1);
			} );
			addRoutingdialog.setVisible( true );
		} );
		routingPanel.addPropertyChangeListener(e -> {
			if ("TimeStepProperty".equals(e.getPropertyName())){ 
				Object obj = e.getNewValue();
				// A null new value means no time step is selected, so there is nothing to copy.
				if (obj != null){
					item.setEnabled(true);
				}
				else
				{
					item.setEnabled(false);
				}
			}
		});
		return item;
	}
	
	public static JMenuItem createDeleteRoutingMenuItem(final Component dialogOwner,final RoutingPanel routingPanel) {
		final JMenuItem item = new JMenuItem( "Delete" );
		item.addActionListener( e -> {
			final TimeStepUtil currentTimeStep = routingPanel.getSelectedTimeStep();
			
			StringBuilder msg = new StringBuilder();
			msg.append("Are you sure you want to delete the Routing for the Time Step of: ").append(currentTimeStep.toString());
			int reply = JOptionPane.showConfirmDialog(dialogOwner, msg.toString(), "Delete Routing Time Step", JOptionPane.YES_NO_OPTION);
			// Any other reply, including closing the confirm dialog, leaves the routing in place.
			if (reply == JOptionPane.YES_OPTION){
				routingPanel.deleteRoutingTimeStep(currentTimeStep);
			}
		} );
		routingPanel.addPropertyChangeListener(e -> {
			if ("TimeStepProperty".equals(e.getPropertyName())){ 
				Object obj = e.getNewValue();
				// The TIME_STEP_ALL entry can be selected but not deleted, so selecting it
				// disables the item just as an empty selection does.
				if (obj != null && !TimeStepUtil.TIME_STEP_ALL.equals(obj.toString())){
					item.setEnabled(true);
				}
				else
				{
					item.setEnabled(false);
				}
			}
		});
		return item;
	}
	
}
