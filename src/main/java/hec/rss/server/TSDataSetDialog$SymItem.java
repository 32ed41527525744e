/*
 * Sends combo box item events from TSDataSetDialog to the handler named for the source box, by
 * comparing the event source against each combo field of the dialog.
 */
package hec.rss.server;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class TSDataSetDialog$SymItem implements ItemListener 
{
  private TSDataSetDialog adaptee;

  TSDataSetDialog$SymItem(TSDataSetDialog adaptee) 
  {
    this.adaptee = adaptee;
  }

  public void itemStateChanged(ItemEvent event) 
  {
    Object object = event.getSource();

	// Each test is a separate if, so every branch is checked for each event. jComboBoxRS has no
	// branch, so item events from it do nothing here.
	if (object==adaptee.jComboBoxFile)
	  adaptee.jComboBoxFile_itemStateChanged(event);
	  
    if (object == adaptee.jComboBoxA)
      adaptee.jComboBoxA_itemStateChanged(event);
   	if (object == adaptee.jComboBoxB)
      adaptee.jComboBoxB_itemStateChanged(event);
   	if (object == adaptee.jComboBoxC)
      adaptee.jComboBoxC_itemStateChanged(event);
   	if (object == adaptee.jComboBoxD)
      adaptee.jComboBoxD_itemStateChanged(event);
   	if (object == adaptee.jComboBoxE)
      adaptee.jComboBoxE_itemStateChanged(event);
    if (object == adaptee.jComboBoxF)
      adaptee.jComboBoxF_itemStateChanged(event);
	if (object == adaptee.jComboBoxRiver)
      adaptee.jComboBoxRiver_itemStateChanged(event);
	if (object == adaptee.jComboBoxReach)	
	  adaptee.jComboBoxReach_itemStateChanged(event);
  }
}
