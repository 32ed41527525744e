/*
 * A path text field that opens a JFileChooser seeded from its current text, falling back to the
 * default path. When the dialog is approved, it writes the chosen path back, marks the field
 * modified and fires a file-chosen event.
 */
package hec.rss.wq.ui;

import hec.gui.AbstractFileChooserField;

public class FileChooserField extends AbstractFileChooserField {

    /**
     * Created on first use and then reused, so its starting directory comes from the first call;
     * later calls only steer it through setSelectedFile.
     */
    private javax.swing.JFileChooser _fileChooserDialog = null;
    /**
     * When false, the accept-all filter is removed even if no filters are set.
     */
    private boolean _hasAcceptAllFilter = true;

    protected javax.swing.text.Document createDefaultModel() {
        rma.swing.text.PathnameDocument inputdoc = new rma.swing.text.PathnameDocument();
        // Lets the document accept Windows paths and the platform's separator character.
        inputdoc.setAllowWindowsPath(true);
        inputdoc.addAllowableChar(java.io.File.separatorChar, -1);

        return inputdoc;
    }

    public boolean displayFileChooserDialog() {
        // A read-only or disabled field shows no dialog and reports false.
        if (!(isEditable() && isEnabled())) {
            return false;
        }

        String oldPath = getPath();
        String defaultDir = null;
        String fileName = null;
        
        int returnVal;
        
        if (getDefaultPath() == null) {
            // if no default path set, use the user's default directory
            setDefaultPath(javax.swing.filechooser.FileSystemView.getFileSystemView().getDefaultDirectory().getAbsolutePath());
        }

        if (oldPath != null && oldPath.trim().length() > 0) {
            fileName = rma.util.RMAIO.getFileFromPath(oldPath);
            defaultDir = rma.util.RMAIO.getDirectoryFromPath(oldPath);
            // When the directory part equals the whole path, the default path is used as the
            // directory instead.
            if (oldPath.equals(defaultDir))
            {
            	defaultDir = getDefaultPath();
            }
        } else {
            defaultDir = getDefaultPath();
        }
        
        if (_fileChooserDialog == null) {
            _fileChooserDialog = new javax.swing.JFileChooser(defaultDir);
        }

        if (getChooserTitle() != null) {
            _fileChooserDialog.setDialogTitle(getChooserTitle());
        }

        // Preselects the current file so the dialog opens on it.
        if (fileName != null) {
            java.io.File selectedFile = new java.io.File(defaultDir + java.io.File.separator + fileName);
            _fileChooserDialog.setSelectedFile(selectedFile);
        }

        if (getFilters() != null) {
            java.util.List filters = getFilters();
            for (int i = 0; i < filters.size(); i++) {
                javax.swing.filechooser.FileFilter ff =
                        (javax.swing.filechooser.FileFilter) filters.get(i);
                _fileChooserDialog.addChoosableFileFilter(ff);
            }
        } else {
            _fileChooserDialog.setAcceptAllFileFilterUsed(true);
        }
        
        // Runs after the filter setup above, so it wins over setAcceptAllFileFilterUsed(true).
        if (!_hasAcceptAllFilter) {
            _fileChooserDialog.setAcceptAllFileFilterUsed(false);
        }

        if (isOpening()) {
            // open type 0 selects files, anything else selects directories
            if (getOpenType() == 0) {
                _fileChooserDialog.setFileSelectionMode(javax.swing.JFileChooser.FILES_ONLY);
            } else {
                _fileChooserDialog.setFileSelectionMode(javax.swing.JFileChooser.DIRECTORIES_ONLY);
            }
            returnVal =
                    _fileChooserDialog.showOpenDialog(javax.swing.SwingUtilities.windowForComponent(this));
        } else {
            // Save mode sets no selection mode here, so the reused chooser keeps whatever mode an
            // earlier open call set.
            _fileChooserDialog.setDialogType(javax.swing.JFileChooser.SAVE_DIALOG);
            returnVal =
                    _fileChooserDialog.showSaveDialog(javax.swing.SwingUtilities.windowForComponent(this));
        }

        // Cancel or error leaves the text unchanged and returns false.
        if (returnVal != javax.swing.JFileChooser.APPROVE_OPTION) {
            return false;
        }


        java.io.File file = _fileChooserDialog.getSelectedFile();

        if (file != null) {
            setText(file.getPath());
            setModified(true);
            fireFileChosen();
        } else {
            // An approved dialog with no file clears the text but neither marks the field modified
            // nor fires the event; true is still returned.
            setText("");
        }

        return true;
    }

    public void setHasAcceptAllFilter(boolean hasAcceptAllFilter) {
        this._hasAcceptAllFilter = hasAcceptAllFilter;
    }

}
