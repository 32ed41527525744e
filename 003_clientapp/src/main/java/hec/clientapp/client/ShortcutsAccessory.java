package hec.clientapp.client;

public class ShortcutsAccessory extends javax.swing.JPanel
{
}
