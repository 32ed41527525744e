// Stand-in for the maker's hec.tcu.AcknowledgeInterimTermsFileDialog (class of its client/server library).
package hec.tcu;

public class AcknowledgeInterimTermsFileDialog extends javax.swing.JDialog
{
}
