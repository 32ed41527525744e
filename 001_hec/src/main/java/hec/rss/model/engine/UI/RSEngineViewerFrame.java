package hec.rss.model.engine.UI;

public class RSEngineViewerFrame extends javax.swing.JFrame
{
}
