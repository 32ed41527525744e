package hec.clientapp.rmi.csinterface;

import java.rmi.Remote;

/**
 * A client registered with a workspace (addCallBack) to hear of its changes.
 */
public interface RmiWkspCallBack extends Remote
{
}
