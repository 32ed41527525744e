package hec.rss.plugins.opsupport.model;

/**
 * What an entry of the operations support action tree is: the master folder, a tab, a column, the
 * folders of available actions and scripts, or an action or a script.
 */
public enum AbstractType
{
    MASTER, TAB, COLUMN, ACTIONS, SCRIPTS, ACTION, SCRIPT
}
