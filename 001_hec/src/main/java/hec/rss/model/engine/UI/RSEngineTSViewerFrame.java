package hec.rss.model.engine.UI;

public class RSEngineTSViewerFrame extends javax.swing.JFrame
{
}
