// Stand-in for the maker's UI library: a file path field whose "..." button opens a local file chooser.
package hec.client;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import hec.gui.AbstractFileChooserField;

public class FileChooserFld extends AbstractFileChooserField {
    @Override
    public boolean displayFileChooserDialog() {
        if (!isEditable() || !isEnabled()) {
            return false;
        }
        String path = getPath();
        File start = path.isEmpty() ? (getDefaultPath() == null ? null : new File(getDefaultPath())) : new File(path);
        JFileChooser chooser = new JFileChooser(start == null || start.isDirectory() ? start : start.getParentFile());
        if (start != null && start.isFile()) {
            chooser.setSelectedFile(start);
        }
        if (getChooserTitle() != null) {
            chooser.setDialogTitle(getChooserTitle());
        }
        if (getFilters() != null) {
            for (Object f : getFilters()) {
                chooser.addChoosableFileFilter((FileFilter) f);
            }
        }
        chooser.setFileSelectionMode(getOpenType() == 0 ? JFileChooser.FILES_ONLY : JFileChooser.DIRECTORIES_ONLY);
        int r = isOpening() ? chooser.showOpenDialog(SwingUtilities.windowForComponent(this))
                : chooser.showSaveDialog(SwingUtilities.windowForComponent(this));
        if (r != JFileChooser.APPROVE_OPTION || chooser.getSelectedFile() == null) {
            return false;
        }
        setText(chooser.getSelectedFile().getPath());
        setModified(true);
        fireFileChosen();
        return true;
    }
}
