// Stand-in for the maker's UI library: frame with a modified flag, a display unit system and time zone
// that it passes to the panels in it, and the application's default icon.
package rma.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.util.TimeZone;

import javax.swing.JFrame;

import rma.services.tz.TimeZoneComponent;
import rma.services.units.UnitsComponent;

public class RmaJFrame extends JFrame {
    private static Image _defaultIconImage;
    private static TimeZone _timeZone = TimeZone.getDefault();

    private boolean _modified;
    private boolean _ignoreModifiedEvents;
    private int _unitSystem = getDefaultUnitSystem();

    public RmaJFrame() {
        if (_defaultIconImage != null) {
            setIconImage(_defaultIconImage);
        }
    }

    public RmaJFrame(String title) {
        this();
        setTitle(title);
    }

    /** Centres the window on the screen. */
    public void setLocation() {
        setLocationRelativeTo(null);
    }

    /** Closes the window (hides it); subclasses first ask about unsaved changes. */
    protected void closeWindow() {
        setVisible(false);
    }

    /** The icon given to every frame, those open now and those made later. */
    public static void setDefaultIconImage(Image image) {
        _defaultIconImage = image;
        for (Frame f : Frame.getFrames()) {
            if (f instanceof RmaJFrame && image != null) {
                f.setIconImage(image);
            }
        }
    }

    /** The time zone times are shown in. */
    public static TimeZone getTimeZone() {
        return _timeZone;
    }

    /** The active window, else the last visible frame. */
    public static Window getTopWindow() {
        Window w = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        if (w != null) {
            return w;
        }
        Frame[] frames = Frame.getFrames();
        for (int i = frames.length - 1; i >= 0; i--) {
            if (frames[i].isVisible()) {
                return frames[i];
            }
        }
        return null;
    }

    static int getDefaultUnitSystem() {
        return 1;
    }

    /** The unit system values are shown in (the window's unit system). */
    public int getUnitDisplaySystem() {
        return getUnitSystem();
    }

    public int getUnitSystem() {
        return _unitSystem;
    }

    public boolean isModified() {
        return _modified;
    }

    public void setModified(boolean modified) {
        if (modified && _ignoreModifiedEvents) {
            return;
        }
        _modified = modified;
    }

    public void setIgnoreModifiedEvents(boolean ignore) {
        _ignoreModifiedEvents = ignore;
    }

    public void setDefaultSize(int width, int height) {
        Dimension screen = getToolkit().getScreenSize();
        setSize(Math.min(width, screen.width), Math.min(height, screen.height));
    }

    /** Shows the values of the panels in c in this frame's unit system. */
    public void updateUnitSystem(Container c) {
        applyUnitSystem(c, getUnitSystem());
    }

    /** Gives the time-zone-aware panels in c the display time zone. */
    public boolean updateTimeZone(Container c) {
        return applyTimeZone(c);
    }

    static void applyUnitSystem(Component c, int unitSystem) {
        if (c instanceof UnitsComponent) {
            ((UnitsComponent) c).setDisplayUnitsSystem(unitSystem);
        } else if (c instanceof RmaJDecimalField) {
            ((RmaJDecimalField) c).setDisplayUnitsSystem(unitSystem);
        } else if (c instanceof RmaJLabel) {
            ((RmaJLabel) c).setDisplayUnitsSystem(unitSystem);
        } else if (c instanceof RmaJTable) {
            ((RmaJTable) c).setDisplayUnitsSystem(unitSystem);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                applyUnitSystem(child, unitSystem);
            }
        }
    }

    static boolean applyTimeZone(Component c) {
        if (c instanceof TimeZoneComponent) {
            ((TimeZoneComponent) c).setTimeZone(_timeZone);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                applyTimeZone(child);
            }
        }
        return true;
    }
}
