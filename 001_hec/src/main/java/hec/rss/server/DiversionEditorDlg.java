package hec.rss.server;

public class DiversionEditorDlg extends javax.swing.JDialog
{
}
