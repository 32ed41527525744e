// Stand-in for the maker's UI library: table header with a tool tip for each column.
package rma.swing.table;

import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public class ToolTipHeader extends JTableHeader {
    private String[] _toolTips = new String[0];

    public ToolTipHeader(TableColumnModel model) {
        super(model);
    }

    /** The tips in model column order. */
    public void setToolTipStrings(String[] tips) {
        _toolTips = tips == null ? new String[0] : tips.clone();
    }

    @Override
    public String getToolTipText(MouseEvent e) {
        int view = columnAtPoint(e.getPoint());
        int col = view < 0 ? -1 : getColumnModel().getColumn(view).getModelIndex();
        return col >= 0 && col < _toolTips.length && _toolTips[col] != null ? _toolTips[col] : super.getToolTipText(e);
    }
}
