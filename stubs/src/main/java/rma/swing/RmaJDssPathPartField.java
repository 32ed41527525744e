// Stand-in for the maker's UI library: field for one part of a DSS pathname.
package rma.swing;

import javax.swing.text.Document;

import rma.swing.text.DssPathnamePartDocument;

public class RmaJDssPathPartField extends RmaJTextField {
    public RmaJDssPathPartField() {
    }

    @Override
    protected Document createDefaultModel() {
        return new DssPathnamePartDocument();
    }
}
