// Stand-in for the maker's UI library: DSS pathname part document.
package rma.swing.text;

public class DssPathnamePartDocument extends javax.swing.text.PlainDocument {
}
