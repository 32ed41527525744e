// Stand-in for the maker's UI library: pathname document.
package rma.swing.text;

public class PathnameDocument extends javax.swing.text.PlainDocument {
}
