/*
 * Routes button clicks from TSDataSetDialog to the matching handler. It compares the event source
 * with each button field of the dialog it was built with.
 */
package hec.rss.server;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TSDataSetDialog$SymAction implements ActionListener 
{
  private TSDataSetDialog adaptee;
  
  TSDataSetDialog$SymAction(TSDataSetDialog adaptee) 
  {
    this.adaptee = adaptee;
  }
  
  public void actionPerformed(ActionEvent event) 
  {
    Object object = event.getSource();
    // The chain stops at the first match. A source with no branch, such as jComboBoxA, is ignored.
    // Update is called without the event.
    if (object == adaptee.jButtonCancel)
      adaptee.jButtonCancel_actionPerformed(event);
	else if(object == adaptee.jButtonOpen)
      adaptee.jButtonOpen_actionPerformed(event);
	else if(object== adaptee.jButtonUpdate)
      adaptee.jButtonUpdate_actionPerformed();
    else if (object == adaptee.jButtonDelete)
      adaptee.jButtonDelete_actionPerformed(event);
    else if (object == adaptee.jButtonAdd)
      adaptee.jButtonAdd_actionPerformed(event);
    else if (object == adaptee.jButtonSelect)
      adaptee.jButtonSelect_actionPerformed(event);
    else if (object == adaptee.jButtonOk)
      adaptee.jButtonOk_actionPerformed(event);
  }
}
