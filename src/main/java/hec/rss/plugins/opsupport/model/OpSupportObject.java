package hec.rss.plugins.opsupport.model;

import hec.rss.plugins.opsupport.client.ActionOrScript;

import java.util.List;

/**
 * An operations support object that holds its own list of action buttons and scripts: the
 * configuration, a tab and a model variable (column).
 */
public interface OpSupportObject
{
    List<ActionOrScript> getListNoHierarchy();

    OpSupportActionsScripts getActionsScripts();

    void moveObject(ActionOrScript object, boolean moveUp);

    void addObject(ActionOrScript object);

    void removeObject(ActionOrScript object);

    void resetActions();

    void clearActions();

    void setActionsEnabled(boolean enabled);

    boolean getNoActionValue();

    void setNoActionValue(boolean noAction);
}
