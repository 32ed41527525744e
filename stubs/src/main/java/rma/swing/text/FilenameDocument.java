// Stand-in for the maker's UI library: file name document.
package rma.swing.text;

public class FilenameDocument extends javax.swing.text.PlainDocument {
}
