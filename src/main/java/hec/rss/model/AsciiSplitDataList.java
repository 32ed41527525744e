/*
 * Saves the list in one pass. Each loaded, modified object is saved; only when all succeed is the
 * remote list saved and the modified flag cleared.
 */
package hec.rss.model;

import hec.clientapp.model.DataListContainer;
import hec.clientapp.rmi.csinterface.RmiDataList;
import hec.model.DataObject;
import hec.watershed.model.DefaultDataList;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Enumeration;

public class AsciiSplitDataList extends DefaultDataList implements Serializable
{
  /**
   *Constructor.
   * @param list RmiDataList
   * @param dataListContainer DataListContainer
   * @param description String
   */
   public AsciiSplitDataList(RmiDataList list, DataListContainer dataListContainer, String description)
   {
     super(list, dataListContainer, description);
   }

   /**
    * Saves each loaded, modified object, then the list itself.
    * @param user String
    * @return boolean
    */
   public boolean saveAll(String user)
   {
     // A read-only container reports success without saving anything, even before the user check.
     if (_dataListContainer.isReadOnly())
     {
       return true;
     }

     Enumeration enumer = _objects.elements();
     DataObject obj;
     boolean statusOk = true;

     if (!_dataListContainer.checkUser(user))
     {
       return false;
     }
     while (enumer.hasMoreElements())
     {
       obj = (DataObject)enumer.nextElement();
       if (obj.isLoaded())
       {
         if (obj.isModified())
         {
           // A failed object save does not stop the loop, so the remaining objects are still
           // tried, but the list save is skipped.
           if (!saveObject(obj))
           {
             statusOk = false;
           }
         }
       }
     }

     try
     {
       if (statusOk)
       {
         // This is an assignment: the remote save's result becomes the returned status, and the
         // modified flag is cleared only if it succeeds.
         if (statusOk = _rmiDataList.save(user))
         {
           setModified(false);
         }
       }
     }
     catch (RemoteException re)
     {
       System.out.println(this.getClass(    ) + ".saveAll: save failed " + re);
       return false;
     }
     return statusOk;
   }
 }
