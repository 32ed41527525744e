package hec.watershed.client;

public class NameDescriptionPanel extends javax.swing.JPanel
{
}
