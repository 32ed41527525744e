/*
 * Reacts to a file picked in the config file field: configFilePathChanged offers to save pending
 * changes, then reloads the form from the new path.
 */
package hec.rss.util;

import hec.event.FileSelectedEvent;
import hec.event.FileSelectedListener;

class ComputeConfigFileEditor$ConfigFilePanel$16 implements FileSelectedListener {

   private ComputeConfigFileEditor$ConfigFilePanel panel;

   ComputeConfigFileEditor$ConfigFilePanel$16(ComputeConfigFileEditor$ConfigFilePanel panel) {
      this.panel = panel;
   }

   @Override
   public void fileSelected(FileSelectedEvent fse) {
      panel.configFilePathChanged();
   }
}
