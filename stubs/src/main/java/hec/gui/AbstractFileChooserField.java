// Stand-in for the maker's UI library: a text field holding a file path, with a "..." button that opens a file chooser.
package hec.gui;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

import hec.event.FileSelectedEvent;
import hec.event.FileSelectedListener;
import rma.swing.RmaJTextField;

public abstract class AbstractFileChooserField extends RmaJTextField {
    private String _defaultPath;
    private String _chooserTitle;
    private List _filters;
    private boolean _opening = true;
    private int _openType;
    private final List<FileSelectedListener> _listeners = new ArrayList<>();

    protected AbstractFileChooserField() {
        setLayout(new BorderLayout());
        JButton browse = new JButton("...");
        browse.setMargin(new Insets(0, 2, 0, 2));
        browse.setFocusable(false);
        browse.addActionListener(e -> displayFileChooserDialog());
        add(browse, BorderLayout.EAST);
        setMargin(new Insets(0, 2, 0, browse.getPreferredSize().width + 2));
    }

    /** Lets the user pick a file; true when one was picked. */
    public abstract boolean displayFileChooserDialog();

    /** The path typed or picked. */
    public String getPath() {
        return getText().trim();
    }

    public String getDefaultPath() {
        return _defaultPath;
    }

    /** The directory the chooser starts in when the field is empty. */
    public void setDefaultPath(String path) {
        _defaultPath = path;
    }

    public String getChooserTitle() {
        return _chooserTitle;
    }

    /** The file filters (javax.swing.filechooser.FileFilter) the chooser offers, or null. */
    public List getFilters() {
        return _filters;
    }

    public void setFilters(List filters) {
        _filters = filters;
    }

    /** Whether the chooser opens (rather than saves) a file. */
    public boolean isOpening() {
        return _opening;
    }

    /** 0 picks files, 1 directories. */
    public int getOpenType() {
        return _openType;
    }

    /** The chooser picks an existing directory. */
    public void setOpenDirectory() {
        _opening = true;
        _openType = 1;
    }

    public void addFileSelectedListener(FileSelectedListener l) {
        _listeners.add(l);
    }

    /** Tells the listeners that a file was picked. */
    protected void fireFileChosen() {
        FileSelectedEvent e = new FileSelectedEvent(this, getPath());
        for (FileSelectedListener l : new ArrayList<>(_listeners)) {
            l.fileSelected(e);
        }
    }
}
