package hec.watershed.client;

import hec.map.MapCanvas;
import hec.map.MapGlyph;
import hec.map.MapMouseAdapter;
import hec.map.MapPanel;
import hec.map.streamAlignment.StreamAlignmentGlyph;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JOptionPane;

import rma.util.logging.MarkingClassLogger;
import rma.util.logging.marking.MapPropLoggingMarker;

/** 
 * An adapter for MapPanel to support mouse editing in a study system map.
 *
 */
public abstract class StudyMouseAdapter extends MapMouseAdapter
{
	private static final MarkingClassLogger MAP_PROP_LOGGER = MarkingClassLogger.forMarkingClass(MapPropLoggingMarker.class);
    /**
     * _mode picks which of the ready, creating or editing handlers gets each mouse event.
     */
    public static final int READY=0;
    public static final int CREATING=1;
    public static final int EDITING=2;

    protected StudySystemMapGlyph _sysglyph = null;
	protected StreamAlignmentGlyph _alignglyph = null;

    protected int _mode = READY;

	/** When set, mouse events print the current mode.  Set in init() */
	protected boolean _debug;


    /** 
     * Construct StudyMouseAdapter.
     */
    public StudyMouseAdapter(MapPanel panel, MapCanvas canvas)
    {
        super(panel, canvas);
    }
    
    /** 
     * Initialization tasks common to all subclasses.
     */
    public void init()
    {
        // Both lookups must run before the handlers use _sysglyph or _alignglyph. Either field
        // stays null if the map lacks that glyph.
        findStudySystemGlyph();
        findStreamAlignmentGlyph();

		// The level is read once, so a later change to the logger takes effect only when init runs
		// again.
		_debug = MAP_PROP_LOGGER.atFine().isEnabled();
	}

    /**
     * Abort subclass editing operations.
     */
    public void abort()
    {
        // The glyph is looked up again, so abort works even if init has not run. With no glyph
        // found, no selection is cleared, but the cursor and mode still reset.
        findStudySystemGlyph();
        if(_sysglyph != null)
            _sysglyph.clearSelection();

        _mapPanel.viewport().setCursor(getCursor());
        _mode = READY;
    }

    void abortEditing()
    {
        abort();
    }


    /** 
     * Find the StudySystemMapGlyph for this map, storing it into _sysglyph. 
     * @return true if successful
     */
    protected boolean findStudySystemGlyph()
    {
        // The field is cleared first so a failed search leaves null rather than an older glyph.
        // Only the first match in the list is kept.
        _sysglyph = null;
        List gvec = _mapPanel.managerGlyphList();
        for(int i = 0; i < gvec.size(); i++)
        {
            MapGlyph g = (MapGlyph)gvec.get(i);
            if(g != null && g instanceof StudySystemMapGlyph)
            {
                _sysglyph = (StudySystemMapGlyph)g;
                break;
            }
        }

        if(_sysglyph == null)
        {
            System.out.println("findStudySystemGlyph:"+
                "failed to find StudySystemMapGlyph");
            return(false);
        }
        return(true);
    }

    /** 
     * Find the StreamAlignmentGlyph for this map, storing it into _alignglyph. 
     * @return true if successful
     */
    protected boolean findStreamAlignmentGlyph()
    {
        // This search works like the study glyph lookup but prints nothing on failure.
        _alignglyph = null;
        List gvec = _mapPanel.managerGlyphList();
        for(int i = 0; i < gvec.size(); i++)
        {
            MapGlyph g = (MapGlyph)gvec.get(i);
            if(g != null && g instanceof StreamAlignmentGlyph)
            {
                _alignglyph = (StreamAlignmentGlyph)g;
                break;
            }
        }

        if(_alignglyph == null)
            return(false);
        return(true);
    }

    /** 
     * If the interface isn't locked, pops up 
     * a dialog informing user of problem.
     */
    protected boolean isConfigurationLocked(String title)
    {
        // This returns true only when the study glyph exists and is write-locked. With no study
        // glyph it returns false without a dialog. When the glyph is unlocked it shows the dialog
        // and returns false.
        if(_sysglyph == null)
            return(false);
        
        if(title == null)
            title = "Cannot Edit";
        if(!_sysglyph.isWriteLocked())
        {           
            JOptionPane.showMessageDialog(_mapPanel, "You must first lock the watershed configuration.",
                    title, JOptionPane.INFORMATION_MESSAGE);
            return(false);
        }
        return(true);
    }


    // not documented since this inherits javadoc
    public void mouseReleased(MouseEvent e)
    {
		if (_debug)
		{
			System.out.println("mouseReleased:mode="+getModeString());
		}
    
        // Mode values other than the three constants are ignored by every dispatcher.
        if(_mode == READY)
        {
            readyMouseReleased(e);
        }
        else if(_mode == CREATING)
        {
            creatingMouseReleased(e);
        }
        else if(_mode == EDITING)
        {
            editingMouseReleased(e);
        }
    }

    // not documented since this inherits javadoc
    public void mousePressed(MouseEvent e)
    {
		if (_debug)
		{
			System.out.println("mousePressed:mode="+getModeString());
		}

        if(_mode == READY)
        {
            readyMousePressed(e);
        }
        else if(_mode == CREATING)
        {
            creatingMousePressed(e);
        }
        else if(_mode == EDITING)
        {
            editingMousePressed(e);
        }
    }  


    // not documented since this inherits javadoc
    public void mouseMoved(MouseEvent e)
    {
        if(_mode == READY)
        {
            readyMouseMoved(e);
        }
        else if(_mode == CREATING)
        {
            creatingMouseMoved(e);
        }
        else if(_mode == EDITING)
        {
            editingMouseMoved(e);
        }
    }  

    // not documented since this inherits javadoc
    public void mouseDragged(MouseEvent e)
    {
        if(_mode == READY)
        {
            readyMouseDragged(e);
        }
        else if(_mode == CREATING)
        {
            creatingMouseDragged(e);
        }
        else if(_mode == EDITING)
        {
            editingMouseDragged(e);
        }
    }

    // not documented since this inherits javadoc
    public void mouseClicked(MouseEvent e)
    {
		if (_debug)
		{
			System.out.println("mouseClicked:mode="+getModeString());
		}

        if(_mode == READY)
        {
            readyMouseClicked(e);
        }
        else if(_mode == CREATING)
        {
            creatingMouseClicked(e);
        }
        else if(_mode == EDITING)
        {
            editingMouseClicked(e);
        }
    }


    // not documented since this inherits javadoc
    public void keyPressed(KeyEvent e)
    {
    }

    // not documented since this inherits javadoc
    public void keyReleased(KeyEvent e)
    {
    }

    // not documented since this inherits javadoc
    public void keyTyped(KeyEvent e)
    {
    }

    protected void readyMouseReleased(MouseEvent e)
    {
    }

    /** Respond to pressed mouse button in ready mode. 
     */
    protected void readyMousePressed(MouseEvent e)
    {
        // isPopupTrigger is set on press on some platforms and only on release on others, so the
        // second test also opens the popup on a press.
        if(e.isPopupTrigger() || pressedButton3(e))
        {
            showPopupMenu(e);
        }
    }

    protected void readyMouseMoved(MouseEvent e)
    {
        super.mouseMoved(e);
    }
    protected void readyMouseDragged(MouseEvent e)
    {
    }

    /** Handle a click in ready mode. */
    protected void readyMouseClicked(MouseEvent e)
    {
        // Ctrl takes precedence, so a ctrl double-click creates rather than edits. A plain single
        // click only selects.
        if (e.isControlDown())
        {
            initiateCreateObject(e);
        }
        else if (e.getClickCount() == 2)
        {
            selectObjectForEditing(e);
        }
        else
        {
            selectObject(e);
        }
    }

    /** Initiate create object based on ctrl-click parameters.
     * e holds position, so we can create a point
     */
    protected void initiateCreateObject(MouseEvent e)
    {
    }

    /** Select an object for editing. */
    protected void selectObjectForEditing(MouseEvent e)
    {
    }

    /** Select an object but not edit. */
    protected void selectObject(MouseEvent e)
    {
    }

    // Creating mode
    protected void creatingMouseReleased(MouseEvent e)
    {
    }
    protected void creatingMousePressed(MouseEvent e)
    {
        if(e.isPopupTrigger() || pressedButton3(e))
            showPopupMenu(e);
    }
    protected void creatingMouseMoved(MouseEvent e)
    {
    }
    protected void creatingMouseDragged(MouseEvent e)
    {
    }
    protected void creatingMouseClicked(MouseEvent e)
    {
    }

    // Editing mode
    protected void editingMouseReleased(MouseEvent e)
    {
    }
    protected void editingMousePressed(MouseEvent e)
    {
    }
    protected void editingMouseMoved(MouseEvent e)
    {
        super.mouseMoved(e);    
    }
    protected void editingMouseDragged(MouseEvent e)
    {
    }
    protected void editingMouseClicked(MouseEvent e)
    {
        // In editing mode only a double click acts, selecting an object for editing; single clicks
        // are ignored.
        if(e.getClickCount() == 2)
            selectObjectForEditing(e);
    }

    void showPopupMenu(MouseEvent e)
    {
    }

    public String getModeString()
    {
        // Values outside the three modes are reported with their number, as in "unknown:7".
        if(_mode == READY)
            return("ready");
        else if(_mode == EDITING)
            return("editing");
        else if(_mode == CREATING)
            return("creating");
        else
            return("unknown:"+_mode);
    }
}
