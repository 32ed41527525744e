// Stand-in for the maker's mil.army.usace.hec.script.gui.AbstractScriptBuilderPanel (class of its client/server library).
package mil.army.usace.hec.script.gui;

public class AbstractScriptBuilderPanel extends javax.swing.JPanel
{
}
