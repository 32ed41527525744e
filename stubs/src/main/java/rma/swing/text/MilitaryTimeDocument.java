// Stand-in for the maker's UI library: 24-hour time document.
package rma.swing.text;

public class MilitaryTimeDocument extends javax.swing.text.PlainDocument {
}
