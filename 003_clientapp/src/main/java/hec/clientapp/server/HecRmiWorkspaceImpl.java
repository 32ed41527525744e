package hec.clientapp.server;

public class HecRmiWorkspaceImpl extends RmiWorkspaceImpl implements HecRmiWorkspace
{
}
