package hec.rss.server;

public class JunctionDialog extends javax.swing.JDialog
{
}
