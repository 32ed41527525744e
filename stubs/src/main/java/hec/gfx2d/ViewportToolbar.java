// Stand-in for the maker's plot library: a plot's toolbar; its buttons pick the mouse tool (pointer or
// zoom) of the plot's viewports.
package hec.gfx2d;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import rma.swing.RmaImage;

public class ViewportToolbar extends JToolBar {
    private final G2dPanel _panel;
    private final List<Object> _listeners = new ArrayList<>();
    private final ButtonGroup _group = new ButtonGroup();

    public ViewportToolbar(G2dPanel panel) {
        _panel = panel;
        setFloatable(false);
    }

    /** Makes the buttons (the first is selected). */
    public void configureToolbar(ViewportToolbarProp prop) {
        removeAll();
        for (ToolbarButtonProp b : prop.buttons()) {
            ImageIcon up = RmaImage.getImageIcon(b.up);
            boolean zoom = b.adapter != null && b.adapter.contains("Zoom");
            boolean pointer = b.adapter == null || b.adapter.endsWith("PointerAdapter");
            String text = zoom ? "Zoom" : pointer ? "Select" : b.toolTipText != null ? b.toolTipText : "Tool";
            JToggleButton t = up != null ? new JToggleButton(up) : new JToggleButton(text);
            ImageIcon on = RmaImage.getImageIcon(b.on);
            if (on != null) {
                t.setSelectedIcon(on);
            }
            t.setToolTipText(b.toolTipText != null ? b.toolTipText : text);
            String adapter = zoom || pointer ? null : b.adapter;
            t.addActionListener(e -> {
                if (_panel != null) {
                    _panel.setZoomTool(zoom);
                    _panel.setTool(adapter);
                }
            });
            _group.add(t);
            add(t);
            if (getComponentCount() == 1) {
                t.setSelected(true);
                if (_panel != null) {
                    _panel.setZoomTool(zoom);
                    _panel.setTool(adapter);
                }
            }
        }
        revalidate();
    }

    /** Components (viewports, axes, panels) the tools act on. */
    public void addToolbarListener(Object component) {
        _listeners.add(component);
    }

    public void addViewport(Viewport viewport) {
        _listeners.add(viewport);
    }
}
