/*
 * Chooser entry that addAllAlternativesAction builds for each alternative name in the simulation
 * file that is not yet under the node.
 */
package hec.rss.util;

import hec.lang.NamedType;

class ComputeConfigFileEditor$ConfigFilePanel$22 extends NamedType { 
  final ComputeConfigFileEditor$ConfigFilePanel panel;

 ComputeConfigFileEditor$ConfigFilePanel$22(final ComputeConfigFileEditor$ConfigFilePanel panel, String name, String clssname) {
        super(name, clssname);
        this.panel = panel;
   }
}
