// Stand-in for the maker's UI library: date-time document.
package rma.swing.text;

public class DateTimeDocument extends javax.swing.text.PlainDocument {
}
