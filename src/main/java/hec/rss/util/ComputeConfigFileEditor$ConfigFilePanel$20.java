/*
 * Chooser entry that addAlternativeAction builds for each trial run name in the simulation file
 * that is not yet under the node.
 */
package hec.rss.util;

import hec.lang.NamedType;

class ComputeConfigFileEditor$ConfigFilePanel$20 extends NamedType { 
  final ComputeConfigFileEditor$ConfigFilePanel panel;

 ComputeConfigFileEditor$ConfigFilePanel$20(final ComputeConfigFileEditor$ConfigFilePanel panel, String name, String clssname) {
        super(name, clssname);
        this.panel = panel;
   }
}
