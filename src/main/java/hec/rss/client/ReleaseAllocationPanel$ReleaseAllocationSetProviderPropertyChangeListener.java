/*
 * Rebuilds the outer panel's tree when the provider fires a property change named
 * "NEW_RELEASE_ALLOCATION_SET"; all other property names are ignored. The panel registers this
 * listener on each provider it is given.
 */
package hec.rss.client;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class ReleaseAllocationPanel$ReleaseAllocationSetProviderPropertyChangeListener implements PropertyChangeListener{
    private ReleaseAllocationPanel panel;

    ReleaseAllocationPanel$ReleaseAllocationSetProviderPropertyChangeListener(ReleaseAllocationPanel panel) {
      this.panel = panel;
    }

    public void propertyChange(PropertyChangeEvent event) {
      String propertyName = event.getPropertyName();
      if(propertyName.equals("NEW_RELEASE_ALLOCATION_SET")) {
        panel.updateTree();
      }
    }
  }
