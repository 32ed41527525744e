/*
 * Table whose first three columns are never editable and whose column 3 holds data-location
 * entries. An empty string in that column reads back as null, and writing null over an
 * AltW2Panel.DataLocation marks the table modified. Tooltips describe a W2flow cell by file,
 * description, units and position. For a DataLocation cell, the tooltip names the time series the
 * owning panel resolves for that row.
 */
package hec.rss.plugins.w2.client;

import hec.io.TimeSeriesContainer;
import hec.rss.plugins.w2.model.W2flow;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.util.Vector;

import rma.swing.RmaJTable;

class AltW2Panel$15 extends RmaJTable {
    final AltW2Panel this$0;

    AltW2Panel$15(AltW2Panel panel, Component component, Object[] headers) {
        super(component, headers);
        this.this$0 = panel;
    }

    @Override
    public Object getValueAt(int row, int col) {
        Object o = super.getValueAt(row, col);
        // Normalising an empty column-3 string to null lets every caller of getValueAt treat a
        // blank cell the same as an unset one.
        if(col == 3) {
            if(o instanceof String) {
                String str = (String)o;
                if(str.length() <= 0) {
                    return null;
                }
            }
        }
        return o;
    }

    @Override
    public void setValueAt(Object obj, int row, int col) {
        // Only a null written over an existing DataLocation sets the modified flag, and
        // super.setValueAt runs in every case. This.getValueAt is the override above, so a blank
        // string already counts as null and never sets the flag.
        if(col == 3) {
            if(obj == null) {
                Object currVal = this.getValueAt(row, col);
                if(currVal != null) {
                    if(currVal instanceof AltW2Panel.DataLocation) {
                        this.setModified(true);
                    }
                }
            }
        }
        super.setValueAt(obj, row, col);
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        Dimension size = super.getPreferredScrollableViewportSize();
        // Fixed 70-pixel viewport height, whatever the row height or row count.
        size.height = 70;
        return size;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Columns 0 to 2 are never editable; column 3 and above defer to the superclass.
        if (column < 3) {
            return false;
        }
        return super.isCellEditable(row, column);
    }

    @Override
    public String getToolTipText(MouseEvent e) {
        int row = this.rowAtPoint(e.getPoint());
        if(row < 0) {
            return super.getToolTipText(e);
        }
        int col = this.columnAtPoint(e.getPoint());
        if(col < 0) {
            return super.getToolTipText(e);
        }

        Object value = this.getValueAt(row, col);
        String text = null;
        if(value instanceof W2flow) {
            W2flow flow = (W2flow)value;
            StringBuilder builder = new StringBuilder();
            builder.append("<html><b>File:</b>").append(flow.getPath());
            builder.append("<br><b>Description:</b>").append(flow.getDescription());
            builder.append("<br><b>Units:</b>").append(flow.getUnits());
            text = builder.toString();
            // A position line is added only for flows with more than one entry; index 0 of count 3
            // shows as "1 of 3".
            if(flow.getCount() > 1) {
                builder = new StringBuilder();
                builder.append(text).append("<br>");
                builder.append(flow.getIndex() + 1).append(" of ").append(flow.getCount());
                text = builder.toString();
            }
        }
        else if(value instanceof AltW2Panel.DataLocation) {
            AltW2Panel.DataLocation dataLoc = (AltW2Panel.DataLocation)value;
            // getTimeSeries takes an array of row indices, so the single hovered row is wrapped in
            // one. The first returned container's fullName is returned directly and skips the
            // default fallback.
            int[] rows = new int[1];
            rows[0] = row;
            Vector timeSeries = this.this$0.getTimeSeries(rows);
            if(timeSeries.size() > 0) {
                TimeSeriesContainer tsc = (TimeSeriesContainer)timeSeries.get(0);
                return tsc.fullName;
            }
        }
        // Reached with null text for other value types, or for a DataLocation row for which no
        // time series came back.
        if(text == null) {
            text = super.getToolTipText(e);
        }
        return text;
    }
}
