/*
 * Strips the bold HTML markup that the release decision report puts around labels and draws that
 * text in a bold font instead. All other drawing is left to a wrapped renderer. Units settings are
 * passed on only when the wrapped renderer supports them.
 */
package hec.rss.client;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import rma.swing.table.UnitsCellRenderer;

  class HtmlCellRenderer implements TableCellRenderer,UnitsCellRenderer {

        private TableCellRenderer wrappedRenderer = null;
        public HtmlCellRenderer(RSSDecisionSummaryReport owner, TableCellRenderer renderer) {
            wrappedRenderer = renderer;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            boolean bLabel=false;
            if (value instanceof java.lang.String) {
                String s = (String)value;
                // Everything up to and including the opening tag is dropped (9 is its length), and
                // 11 is the closing tag's length, so "<html><b>GC</b></html>" is shown as "GC" in
                // bold.
                int index = s.indexOf("<html><b>");
                if (index >= 0) {
                    bLabel = true;
                    s = s.substring(index+9);
                }
                if (s.endsWith("</b></html>")) {
                    s = s.substring(0, s.length()-11);
                }
                value = s;
            }

            Component c = wrappedRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            Font f = c.getFont();
            int type = (bLabel ? Font.BOLD : Font.PLAIN);
            // The font is rebuilt on every call, so a component handed back for another cell does
            // not keep bold from an earlier cell.
            c.setFont(new Font(f.getName(),type, f.getSize()));

            return c;
        }

    @Override
    public void setDisplayUnitsSystem(int system)
    {
        if(wrappedRenderer instanceof UnitsCellRenderer)
            ((UnitsCellRenderer)wrappedRenderer).setDisplayUnitsSystem(system);
    }

    @Override
    public void setDisplayScaleFactor(int column, double s)
    {
        if(wrappedRenderer instanceof UnitsCellRenderer)
            ((UnitsCellRenderer)wrappedRenderer).setDisplayScaleFactor(column, s);
    }

    }
