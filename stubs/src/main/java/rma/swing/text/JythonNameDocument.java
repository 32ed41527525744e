// Stand-in for the maker's UI library: Jython name document.
package rma.swing.text;

public class JythonNameDocument extends javax.swing.text.PlainDocument {
}
