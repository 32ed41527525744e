/*
 * Shows the workspace's watershed info text in an editor with markdown highlighting. Below it are
 * a field for typing a new comment, an Add button and a command panel with only a Close button.
 * The superclass builds the editor, and the buildControls override changes its syntax style and
 * appends the comment rows. addListeners then wires the buttons, so it needs those controls to
 * exist first. Adding a comment gives the trimmed text to the workspace's WatershedInfoFile as a
 * Comment record and appends the returned entry to the editor text.
 */
package hec.rss.client;

import hec.client.TextEditorPanel;
import hec.client.TextFileEditorDialog;
import hec.clientapp.client.ClientApp;
import hec.clientapp.io.WatershedInfoFile;
import hec.io.Identifier;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;

import rma.swing.ButtonCmdPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJTextArea;

/**
 * Dialogue to edit the watershed info text.
 */
@SuppressWarnings("serial")
public class WatershedInfoDialog extends TextFileEditorDialog
{

    /**
     * Text here reaches the file only through the Add button or the close prompt; it is cleared
     * after a successful add, and always once the close prompt has been shown.
     */
    private RmaJTextArea _commentArea;
    private JButton _addCommentBtn;
    private ButtonCmdPanel _cmdPanel;

    /**
     * Constructor.
     *
     * @param parent     owning window
     * @param modal      unused; the dialog is always modal
     * @param identifier the identifier for the file to edit
     */
    public WatershedInfoDialog(Frame parent, boolean modal, Identifier identifier)
    {
        super(parent, true, identifier, false);
        this.setSize(550, 400);
        this.setMinimumSize(new Dimension(400, 400));

        // Runs after super(), so it relies on buildControls having already set _cmdPanel and
        // _addCommentBtn; if either were still null, registering the listener would throw
        // NullPointerException.
        addListeners();
    }

    /**
     * Overrides the created TextEditorPanel
     * @param identifier Identifier
     * @param readOnly Are we editing, or just viewing the file
     * @return the WatershedInfoTextEditorPanel.
     */
    @Override
    protected TextEditorPanel createTextEditorPanel(Identifier identifier, boolean readOnly)
    {
        return new WatershedInfoTextEditorPanel(this, identifier, readOnly);
    }

    /**
     * Customize the text editor panel.
     * @param id Identifier
     * @param readOnly Are we editing, or just viewing the file
     */
    @Override
    protected void buildControls(Identifier id, boolean readOnly)
    {
        super.buildControls(id, readOnly);
        // The cast through Object lets the compiler accept converting the panel's text area to
        // RSyntaxTextArea; if the runtime object is another type, this throws ClassCastException
        // before highlighting is set.
        RSyntaxTextArea rta = (RSyntaxTextArea) (Object) super.getEditorPanel().getTextArea();
        rta.setSyntaxEditingStyle("text/markdown");

        // New rows are numbered 2, 3 and 4 for the separator, the comment row and the Add row; the
        // command panel uses the fixed row 10, which keeps it below them.
        int row = 2;

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = row++;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1.0;
        gbc.weighty = 0.00;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.INSETS5505;
        getContentPane().add( new JSeparator(), gbc);

        JPanel commentPanel = new JPanel( new GridBagLayout());
        gbc.gridx = 0;
        gbc.gridy = row++;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1.0;
        // With weighty 0.75, this row takes extra height as the dialog grows, while the separator
        // and Add rows, at 0, keep their natural height.
        gbc.weighty = 0.75;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = RmaInsets.INSETS0000;
        getContentPane().add( commentPanel, gbc);

        JLabel commentLbl = new JLabel("Add Comment:");
        // RELATIVE places the label and then the scrolled area in one row, and REMAINDER on the
        // area ends that row.
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
        commentPanel.add( commentLbl, gbc);
        _commentArea = new RmaJTextArea();
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth =  GridBagConstraints.REMAINDER;
        gbc.weightx = 1.0;
        gbc.weighty = 0.75;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = RmaInsets.INSETS5505;
        JScrollPane commentScrollPane = new JScrollPane( _commentArea );
        commentPanel.add(commentScrollPane, gbc);

        JPanel addCommentPanel = new JPanel( new GridBagLayout());
        gbc.gridx = 0;
        gbc.gridy = row++;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1.0;
        gbc.weighty = 0.00;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.INSETS0000;
        getContentPane().add( addCommentPanel, gbc);

        _addCommentBtn = new JButton("Add");
        _addCommentBtn.setToolTipText("Add the comment to the watershed info file");
        _addCommentBtn.setMnemonic('A');
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
        addCommentPanel.add( _addCommentBtn, gbc);

        // close button only
        _cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.CLOSE_BUTTON);
        gbc.gridx = 0;
        gbc.gridy = 10;
        gbc.weightx = 1.0;
        gbc.weighty = 0.00;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.SOUTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.INSETS5555;
        getContentPane().add( _cmdPanel, gbc);
    }

    /**
     * Add listeners for controls.
     */
    private void addListeners()
    {
        _cmdPanel.addCmdPanelListener(new WatershedInfoDialogCmdListener(this));
        _addCommentBtn.addActionListener((e)->{ addCommentAction();});
    }

    /**
     * Checks for an outstanding comment and prompts the user to save it.
     * If they don't it just dismisses the edit.
     */
    protected void saveOutStandingComment()
    {
        // Checks the untrimmed text, so whitespace-only text still prompts; answering yes then
        // shows the "Please enter a comment" message.
        if (_commentArea.getText().isEmpty())
        {
            // Nothing to do
            return;
        }
        int result = JOptionPane.showConfirmDialog(this
                , "<html>There is still a comment that hasn't been added.<br>Do you want it added?</html>"
                , "Outstanding Comment", JOptionPane.YES_NO_OPTION);
        if (result == JOptionPane.YES_OPTION)
        {
            addCommentAction();
        }
        // Cleared whatever the answer or outcome, so a declined or unwritten comment is dropped.
        _commentArea.setText("");
    }

    /**
     * Handles the actions of adding the current comment to the project.
     * Adds the comment to the WatershedInfoFile and puts the value into the comment area of the text window.
     */
    private void addCommentAction()
    {
        // Trimmed, so "  note  " is stored as "note", and text made only of spaces counts as
        // empty.
        String comment = _commentArea.getText().trim();
        if (comment.isEmpty())
        {
            JOptionPane.showMessageDialog(this
                    , "Please enter a comment"
                    , "No Comment Entered", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        addCommentAction(comment);
    }

    private void addCommentAction(String comment)
    {
        // Without a WatershedInfoFile in the workspace, nothing is written and the typed text
        // stays in the field.
        WatershedInfoFile watershedInfoFile = ClientApp.Workspace().getWatershedInfoFile();

        if (watershedInfoFile != null)
        {
            // A null result means no entry was made, so the editor and the field stay as they are.
            String entry = watershedInfoFile.addRecord("Comment", comment);
            if (entry != null)
            {
                // The entry plus a line separator puts the new record on its own line without
                // reloading the file; the field is cleared only after this.
                getEditorPanel().getTextArea().append(entry);
                getEditorPanel().getTextArea().append(System.lineSeparator());
                _commentArea.setText("");
            }
        }
    }
}
