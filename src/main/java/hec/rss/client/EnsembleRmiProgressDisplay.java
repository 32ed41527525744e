/*
 * Extends the RMI progress display with ensemble calls: setting the thread count and starting each
 * ensemble run.
 */
package hec.rss.client;

import mil.army.usace.hec.rmi.client.RMIProgressDisplay;

public interface EnsembleRmiProgressDisplay extends RMIProgressDisplay  {

    public void setThreadCount(int i);

    public void startNextEnsemble(int reps, int whichOne);

}
