/*
 * Tree node for one alternative, with its AlternativeEntry as user object and label; the popup,
 * buttons, renderer and cards all branch on this class.
 */
package hec.rss.util;

import hec.util.AlternativeEntry;

import javax.swing.tree.DefaultMutableTreeNode;

class ComputeConfigFileEditor$AlternativeNode extends DefaultMutableTreeNode { 
  final ComputeConfigFileEditor editor;
    ComputeConfigFileEditor$AlternativeNode(final ComputeConfigFileEditor editor, AlternativeEntry alternativeEntry) {
       super(alternativeEntry);
       this.editor = editor;
   }
}
