// Stand-in for the maker's UI library: integer document.
package rma.swing.text;

public class IntegerDocument extends javax.swing.text.PlainDocument {
}
