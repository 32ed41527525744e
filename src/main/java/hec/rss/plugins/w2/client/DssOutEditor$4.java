/*
 * Menu action that commits any pending cell edit, then deletes rows from the editor's mapping
 * table.
 */
package hec.rss.plugins.w2.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DssOutEditor$4 implements ActionListener {
  private DssOutEditor editor;

  DssOutEditor$4(DssOutEditor editor) {
    this.editor = editor;
  }

  public void actionPerformed(ActionEvent evt) {
    this.editor._mappingTable.commitEdit(true);
    this.editor._mappingTable.deleteRow();
  }
}
