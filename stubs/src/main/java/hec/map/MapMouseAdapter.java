// Stand-in for the maker's map library: a map tool, the mouse (and key) handler of the map canvas while
// it is the current tool.
package hec.map;

import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class MapMouseAdapter extends MouseAdapter implements KeyListener {
    /** The map the tool works on (public: the tool objects of the program reach it from their helpers). */
    public MapPanel _mapPanel;
    protected MapCanvas _mapCanvas;

    public MapMouseAdapter(MapPanel mapPanel, MapCanvas mapCanvas) {
        _mapPanel = mapPanel;
        _mapCanvas = mapCanvas;
    }

    /** Called when the tool becomes the current one. */
    public void init() {
    }

    /** Called when another tool takes over; drops any edit in progress. */
    public void abort() {
    }

    public Cursor getCursor() {
        return Cursor.getDefaultCursor();
    }

    /** Whether the event is from the third (right) button. */
    protected boolean pressedButton3(MouseEvent e) {
        return SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger();
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void keyPressed(KeyEvent e) {
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }
}
