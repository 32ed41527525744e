package hec.rss.plugins.server;

import hec.rss.plugins.model.EmbeddedAlternative;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A child workspace whose alternatives are embedded in this model's runs.
 */
public interface EmbeddedWorkspace extends Remote
{
    EmbeddedAlternative getAlternative(long id, String className) throws RemoteException;
}
