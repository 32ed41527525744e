package hec.rss.plugins.montecarlo.client;

import java.util.ArrayList;
import java.util.List;

import rma.swing.RmaJComboBox;

/**
 * Simple extension of RmaJComboBox that will properly insert the value in
 * alphabetical order into the box
 */

class AlphabeticalComboBox extends RmaJComboBox
{

  public AlphabeticalComboBox()
  {
    super();
  }

  /**
   * Inserts so the list stays in case-insensitive order. Assumes every item is a String and the
   * box is already sorted; a new name equal to an existing one goes before it.
   */
  public void addItem(Object newValue)
  {
     int numItems=this.getItemCount();
     String newStr=(String)newValue;
     List curList=new ArrayList();
     for(int i=0; i<numItems; i++)
     {
       curList.add((String)this.getItemAt(i));
     }
     //<editor-fold defaultstate="collapsed" desc="just do a simple add when we have no items in box">
     if(curList.size()==0)
     {
       super.addItem(newStr);
       return;
     }
     //</editor-fold>
     //<editor-fold defaultstate="collapsed" desc="do simple insert if first item is already bigger than 'newStr'">
     if(newStr.toLowerCase().compareTo(((String)curList.get(0)).toLowerCase())<=0)
     {
       this.insertItemAt(newStr,0);
       return;
     }
     //</editor-fold>
     //<editor-fold defaultstate="collapsed" desc="find correct place to insert into list">
     int indToInsert=0;
     // Finds the last item smaller than the new name and inserts right after it, e.g. "b" into [a,
     // c] stops at index 0 and lands at 1.
     for(int i=0; i<numItems; i++)
     {
       if(newStr.toLowerCase().compareTo(((String)curList.get(i)).toLowerCase())>0)
         indToInsert=i;
     }
     this.insertItemAt(newStr,indToInsert+1);
     //</editor-fold>

  }

}
