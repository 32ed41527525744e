/*
 * Table model for the alternative list with three columns: name, description, and the name of the
 * alternative's network, looked up through the alternative's proxy list. Any row index below zero
 * or past the end of the list gives null for every column.
 */
package hec.rss.client;

import hec.clientapp.model.Manager;
import hec.clientapp.model.ManagerProxy;
import hec.io.Identifier;
import hec.rss.model.RssAlt;
import hec.rss.model.RssSystem;

import java.rmi.RemoteException;

public class AlternativeEditor$RssAlternativeTableModel extends AbstractAlternativeEditor.AlternativeTableModel {
   final AlternativeEditor alternativeEditor;

   public AlternativeEditor$RssAlternativeTableModel(AlternativeEditor parent) {
      // Qualified superclass constructor call, needed because AlternativeTableModel is an inner
      // class of the editor and must be bound to the parent instance.
      parent.super();
      this.alternativeEditor = parent;
      this.m_columnNames = new String[]{"Name", "Description", "Network"};
   }

   public Object getValueAt(int row, int column) {
      if (row >= 0 && this.m_altList.size() > row) {
         switch (column) {
            case 0:
               return this.m_altList.get(row).toString();
            case 1:
               return this.m_altList.get(row).getDescription();
            case 2:
               Manager object;
               if ((object = this.m_altList.get(row)) instanceof RssAlt) {
                  RssAlt alt = (RssAlt)object;
                  ManagerProxy proxy = null;
                  int systemIndex;
                  // A non-negative system index is used to look up the network directly; otherwise
                  // the stored path becomes an identifier, and a RemoteException during that
                  // lookup leaves the proxy null.
                  if ((systemIndex = alt.getSystemIndex()) >= 0) {
                     proxy = alt.getProxyList().getManagerProxy(RssSystem.class.getName(), systemIndex);
                  } else {
                     String systemPath = alt.getSystemPath();
                     Identifier id = new Identifier(systemPath);

                     try {
                        proxy = alt.getProxyList().getManagerProxy(RssSystem.class.getName(), id);
                     } catch (RemoteException e) {
                     }
                  }

                  if (proxy != null) {
                     return proxy.getName();
                  }
               }
            // Case 2 falls through to here when the row isn't an RssAlt or no proxy is found, so
            // those network cells are null.
            default:
               return null;
         }
      } else {
         return null;
      }
   }
}
