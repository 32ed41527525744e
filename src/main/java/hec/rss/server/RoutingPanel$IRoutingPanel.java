/*
 * Contract for a routing editor: which functions it handles, loading, saving, clearing, and its
 * Swing component.
 */
package hec.rss.server;

import hec.rss.model.Function;

import javax.swing.JComponent;

interface RoutingPanel$IRoutingPanel<I extends Function> {
   boolean canHandleFunction(Function function);

   void savePanel(I function);

   void fillPanel(I function);

   I getFunction();

   void clearPanel();

   JComponent getComponent();
}
