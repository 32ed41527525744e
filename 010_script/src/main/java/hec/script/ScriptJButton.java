package hec.script;

public class ScriptJButton extends javax.swing.JButton
{
}
