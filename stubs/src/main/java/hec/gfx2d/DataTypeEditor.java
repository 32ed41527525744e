// Stand-in for the maker's plot library: window listing the plot data types and the colors of their lines.
package hec.gfx2d;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JScrollPane;

import rma.swing.RmaJDialog;

public class DataTypeEditor extends RmaJDialog {
    private final JList<DataType> _list = new JList<>();

    public DataTypeEditor() {
        setTitle("Default Line Styles");
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(_list), BorderLayout.CENTER);
        _list.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected,
                    boolean focus) {
                DataType t = (DataType) value;
                StringBuilder b = new StringBuilder("<html>").append(t.getName()).append(' ');
                for (Object o : t.getG2dLinesList()) {
                    Color c = ((G2dLineProperties) o).getLineColor();
                    b.append(String.format("<font color='#%06x'>&#9644;</font>", c.getRGB() & 0xffffff));
                }
                return super.getListCellRendererComponent(list, b.toString(), index, selected, focus);
            }
        });
        setSize(350, 300);
    }

    /** Shows the data types made so far. */
    public void fillForm() {
        _list.setListData(new Vector<>(DataTypeFactory.getFactory().dataTypes()));
    }
}
