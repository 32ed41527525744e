// Stand-in for the maker's UI library: combo box of colors shown as swatches, with an optional "Custom..."
// entry that opens a color chooser; an item may also be a {Color, name} pair shown under its own name.
package rma.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JList;

public class RmaJColorComboBox extends JComboBox<Object> {
    private static final String[] NAMES = {"black", "blue", "cyan", "darkGray", "gray", "green", "lightGray",
        "magenta", "orange", "pink", "red", "white", "yellow"};
    /** The item standing for "choose another color". */
    private static final Color CUSTOM = new Color(0, 0, 0, 0);

    private boolean _modifiable = true;
    private boolean _allowsCustom;
    private Color _lastSelected;

    public RmaJColorComboBox() {
        for (String n : NAMES) {
            addItem(named(n));
        }
        setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                Color c = colorOf(value);
                if (c == CUSTOM) {
                    setText("Custom...");
                    setIcon(null);
                } else {
                    setText(c == null ? "" : nameOfItem(value));
                    setIcon(c == null ? null : new javax.swing.Icon() {
                        @Override
                        public void paintIcon(Component comp, java.awt.Graphics g, int x, int y) {
                            g.setColor(c);
                            g.fillRect(x, y, 24, 10);
                            g.setColor(Color.black);
                            g.drawRect(x, y, 24, 10);
                        }

                        @Override
                        public int getIconWidth() {
                            return 26;
                        }

                        @Override
                        public int getIconHeight() {
                            return 12;
                        }
                    });
                }
                return this;
            }
        });
        addItemListener(e -> {
            if (e.getStateChange() != ItemEvent.SELECTED) {
                return;
            }
            if (e.getItem() == CUSTOM) {
                Color c = JColorChooser.showDialog(this, "Custom Color", _lastSelected);
                setSelectedColor(c != null ? c : _lastSelected);
                return;
            }
            _lastSelected = colorOf(e.getItem());
            if (_modifiable && (isPopupVisible() || hasFocus())) {
                RmaJPanel.forwardModified(getParent());
            }
        });
    }

    /** The color of an item: the item, or the first element of a {Color, name} pair. */
    private static Color colorOf(Object item) {
        if (item instanceof Object[] && ((Object[]) item).length > 0 && ((Object[]) item)[0] instanceof Color) {
            return (Color) ((Object[]) item)[0];
        }
        return item instanceof Color ? (Color) item : null;
    }

    /** The name of an item: a pair's name, else the color's. */
    private static String nameOfItem(Object item) {
        if (item instanceof Object[] && ((Object[]) item).length > 1) {
            return String.valueOf(((Object[]) item)[1]);
        }
        Color c = colorOf(item);
        return c == null ? null : nameOf(c);
    }

    private static Color named(String name) {
        try {
            return (Color) Color.class.getField(name).get(null);
        } catch (ReflectiveOperationException e) {
            return Color.black;
        }
    }

    private static String nameOf(Color c) {
        for (Field f : Color.class.getFields()) {
            try {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == Color.class && c.equals(f.get(null))
                        && Character.isLowerCase(f.getName().charAt(0))) {
                    return f.getName();
                }
            } catch (IllegalAccessException e) {
                // public field
            }
        }
        return RmaColor.color2String(c);
    }

    public void setModifiable(boolean modifiable) {
        _modifiable = modifiable;
    }

    public void setAllowsCustomColor(boolean allows) {
        if (allows == _allowsCustom) {
            return;
        }
        _allowsCustom = allows;
        if (allows) {
            addItem(CUSTOM);
        } else {
            removeItem(CUSTOM);
        }
    }

    public Color getSelectedColor() {
        Object o = getSelectedItem();
        return o == CUSTOM ? _lastSelected : colorOf(o);
    }

    /** Selects the color, adding it to the list when it is not there. */
    public void setSelectedColor(Color c) {
        if (c == null) {
            return;
        }
        for (int i = 0; i < getItemCount(); i++) {
            if (c.equals(getItemAt(i))) {
                setSelectedIndex(i);
                return;
            }
        }
        insertItemAt(c, _allowsCustom ? getItemCount() - 1 : getItemCount());
        setSelectedItem(c);
    }

    /** The selected color's name (a pair's own name). */
    public String getSelectedColorName() {
        Object o = getSelectedItem();
        return o == CUSTOM ? (_lastSelected == null ? null : nameOf(_lastSelected)) : nameOfItem(o);
    }

    /** Selects by a pair's name, by color name ("red") or by "r,g,b". */
    public void setSelectedColorName(String name) {
        for (int i = 0; name != null && i < getItemCount(); i++) {
            if (getItemAt(i) instanceof Object[] && name.equals(nameOfItem(getItemAt(i)))) {
                setSelectedIndex(i);
                return;
            }
        }
        Color c = name == null ? null : RmaColor.parseColorString(name);
        setSelectedColor(c);
    }
}
