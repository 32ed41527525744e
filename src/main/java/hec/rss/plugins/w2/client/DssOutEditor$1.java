/*
 * Swing table for the editor's mapping grid; its scrollable viewport asks for exactly five rows of
 * height.
 */
package hec.rss.plugins.w2.client;

import java.awt.Component;
import java.awt.Dimension;

import rma.swing.RmaJTable;

class DssOutEditor$1 extends RmaJTable {
  final DssOutEditor this$0;

  DssOutEditor$1(DssOutEditor editor, Component comp, Object[] colHeads) {
    super(comp, colHeads);
    this.this$0 = editor;
  }

  public Dimension getPreferredScrollableViewportSize() {
    Dimension d = super.getPreferredScrollableViewportSize();
    // Width stays as the superclass computes it.
    d.height = getRowHeight() * 5;
    return d;
  }
}
