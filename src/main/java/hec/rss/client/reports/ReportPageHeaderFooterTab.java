/*
 * Edits the page header and footer of a report: left, center and right text fields plus an
 * omit-from-first-page check box for each, and three buttons that insert format codes into
 * whichever of the six fields last had focus. fillPanel clears the form, remembers the report and
 * copies its header/footer values in. savePanel writes the form back into that remembered report,
 * creating its header/footer object if it has none. A focus listener records the active field and
 * a shared action listener performs the insertion, so the two are linked only through
 * _currentTxtFld.
 */
package hec.rss.client.reports;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.BadLocationException;

import rma.swing.RmaImage;
import rma.swing.RmaInsets;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJTextField;

public class ReportPageHeaderFooterTab extends CutCopyPastePanel {
    // UserReportPageHeaderFooter
    private RmaJTextField _headerLeftTxt;
    private RmaJTextField _headerRightTxt;
    private RmaJTextField _headerCenterTxt;
    private RmaJCheckBox _omitHeaderCheck;
    private RmaJTextField _footerLeftTxt;
    private RmaJTextField _footerRightTxt;
    private RmaJTextField _footerCenterTxt;
    private RmaJCheckBox _omitFooterCheck;
    private UserReport _selectedReport;

    /**
     * Last of the six text fields to gain focus; it stays set while focus moves to a code button,
     * which is why a click can still reach the field. It is null until a field has been focused,
     * and until then the buttons do nothing.
     */
    protected RmaJTextField _currentTxtFld;

    /**
     * constructor
     */
    public ReportPageHeaderFooterTab() {
        super();
        buildControls();
    }

    /**
     * Builds the controls and layout.
     */
    protected void buildControls() {
        setLayout(new GridBagLayout());

        // buttons that insert page number, total pages and date codes
        JPanel copyPanel = new JPanel(new GridBagLayout());
        // One constraints object is reused for every add below, and GridBagLayout keeps its own
        // copy on each add. Any field not reset carries over into later components, such as these
        // insets and the NORTHWEST anchor.
        GridBagConstraints gc_ = new GridBagConstraints();
        gc_.gridx = 0;
        gc_.gridy = 0;
        gc_.gridheight = 1;
        gc_.gridwidth = 1;
        gc_.anchor = GridBagConstraints.NORTHWEST;
        gc_.fill = GridBagConstraints.BOTH;
        gc_.weightx = 1.0;
        gc_.weighty = 0;
        gc_.insets = RmaInsets.insets(5, 5, 0, 5);
        add(copyPanel, gc_);

        JButton per = new JButton(RmaImage.getImageIcon("Images/printer/pageNum.gif"));
        // The button's name is the code string it inserts; buttonClickedAction reads it through
        // getName, so the name is the inserted text.
        per.setName("%p");
        per.setToolTipText("Add the page number");
        per.setMargin(RmaInsets.INSETS0000);
        gc_.gridx = 0;
        gc_.weightx = 0;
        gc_.fill = GridBagConstraints.NONE;
        // Zero weight and no fill keep the buttons at icon size, packed to the left of the row.
        copyPanel.add(per, gc_);

        JButton ppper = new JButton(RmaImage.getImageIcon("Images/printer/totalPages.gif"));
        ppper.setName("%n");
        ppper.setToolTipText("Add the total pages");
        ppper.setMargin(RmaInsets.INSETS0000);
        gc_.gridx = 1;
        gc_.weightx = 0;
        copyPanel.add(ppper, gc_);

        JButton dtper = new JButton(RmaImage.getImageIcon("Images/printer/date.gif"));
        dtper.setName("%d");
        dtper.setToolTipText("Add the current date");
        dtper.setMargin(RmaInsets.INSETS0000);
        gc_.weightx = 0;
        gc_.gridx = 2;
        copyPanel.add(dtper, gc_);

        JPanel headerPanel = new JPanel(new GridBagLayout());
        headerPanel.setBorder(BorderFactory.createTitledBorder("Page Header"));
        gc_.gridy = 1;
        gc_.gridx = 0;
        gc_.weightx = 1.0;
        gc_.weighty = 1.0;
        gc_.fill = GridBagConstraints.BOTH;
        // The header and footer boxes take weighty 1.0 and share any extra height, while the
        // button row keeps weighty 0.
        add(headerPanel, gc_);

        JLabel lbl = new JLabel("Left Text");
        lbl.setDisplayedMnemonic('L');
        // Rows inside headerPanel restart at gridy 0 because it has its own GridBagLayout; gridx
        // is still 0 from the add above.
        gc_.fill = GridBagConstraints.NONE;
        gc_.gridy = 0;
        gc_.weightx = 0;
        gc_.weighty = 0;
        headerPanel.add(lbl, gc_);
        _headerLeftTxt = new RmaJTextField();
        lbl.setLabelFor(_headerLeftTxt);
        gc_.fill = GridBagConstraints.HORIZONTAL;
        gc_.gridx = 1;
        gc_.weightx = 1.0;
        gc_.weighty = 0;
        headerPanel.add(_headerLeftTxt, gc_);

        lbl = new JLabel("Center Text");
        lbl.setDisplayedMnemonic('C');
        gc_.gridy = 1;
        gc_.gridx = 0;
        gc_.fill = GridBagConstraints.NONE;
        gc_.weightx = 0;
        gc_.weighty = 0;
        headerPanel.add(lbl, gc_);
        _headerCenterTxt = new RmaJTextField();
        lbl.setLabelFor(_headerCenterTxt);
        gc_.fill = GridBagConstraints.HORIZONTAL;
        gc_.gridx = 1;
        gc_.weightx = 1.0;
        gc_.weighty = 0;
        headerPanel.add(_headerCenterTxt, gc_);

        lbl = new JLabel("Right Text");
        lbl.setDisplayedMnemonic('R');
        gc_.gridy = 2;
        gc_.gridx = 0;
        gc_.fill = GridBagConstraints.NONE;
        gc_.weightx = 0;
        gc_.weighty = 0;
        headerPanel.add(lbl, gc_);
        _headerRightTxt = new RmaJTextField();
        lbl.setLabelFor(_headerRightTxt);
        gc_.fill = GridBagConstraints.HORIZONTAL;
        gc_.gridx = 1;
        gc_.weightx = 1.0;
        gc_.weighty = 0;
        headerPanel.add(_headerRightTxt, gc_);

        _omitHeaderCheck = new RmaJCheckBox("omit from first page");
        _omitHeaderCheck.setMnemonic('o');
        gc_.gridy = 3;
        gc_.gridx = 0;
        gc_.fill = GridBagConstraints.NONE;
        gc_.weightx = 0;
        gc_.weighty = 0;
        headerPanel.add(_omitHeaderCheck, gc_);

        JPanel footerPanel = new JPanel(new GridBagLayout());
        footerPanel.setBorder(BorderFactory.createTitledBorder("Page Footer"));
        // Every constraint is set again here because the last header add left fill NONE and zero
        // weights.
        gc_.gridx = 0;
        gc_.gridy = 2;
        gc_.gridheight = 1;
        gc_.gridwidth = 1;
        gc_.anchor = GridBagConstraints.NORTHWEST;
        gc_.fill = GridBagConstraints.BOTH;
        gc_.weightx = 1.0;
        gc_.weighty = 1.0;
        gc_.insets = RmaInsets.insets(5, 5, 0, 5);
        add(footerPanel, gc_);

        lbl = new JLabel("Left Text");
        gc_.gridy = 0;
        // setLabelFor makes each mnemonic move focus to its field; the footer uses f, e and T so
        // no key collides with the header's L, C and R or the check boxes' o and m.
        lbl.setDisplayedMnemonic('f');
        gc_.fill = GridBagConstraints.NONE;
        gc_.weightx = 0;
        gc_.weighty = 0;
        footerPanel.add(lbl, gc_);
        _footerLeftTxt = new RmaJTextField();
        lbl.setLabelFor(_footerLeftTxt);
        gc_.fill = GridBagConstraints.HORIZONTAL;
        gc_.gridx = 1;
        gc_.weightx = 1.0;
        gc_.weighty = 0;
        footerPanel.add(_footerLeftTxt, gc_);
        lbl = new JLabel("Center Text");
        lbl.setDisplayedMnemonic('e');
        gc_.gridy = 1;
        gc_.gridx = 0;
        gc_.fill = GridBagConstraints.NONE;
        gc_.weightx = 0;
        gc_.weighty = 0;
        footerPanel.add(lbl, gc_);
        _footerCenterTxt = new RmaJTextField();
        lbl.setLabelFor(_footerCenterTxt);
        gc_.fill = GridBagConstraints.HORIZONTAL;
        gc_.gridx = 1;
        gc_.weightx = 1.0;
        gc_.weighty = 0;
        footerPanel.add(_footerCenterTxt, gc_);
        lbl = new JLabel("Right Text");
        lbl.setDisplayedMnemonic('T');
        gc_.gridy = 2;
        gc_.gridx = 0;
        gc_.fill = GridBagConstraints.NONE;
        gc_.weightx = 0;
        gc_.weighty = 0;
        footerPanel.add(lbl, gc_);
        _footerRightTxt = new RmaJTextField();
        lbl.setLabelFor(_footerRightTxt);
        gc_.fill = GridBagConstraints.HORIZONTAL;
        gc_.gridx = 1;
        gc_.weightx = 1.0;
        gc_.weighty = 0;
        footerPanel.add(_footerRightTxt, gc_);
        _omitFooterCheck = new RmaJCheckBox("omit from first page");
        _omitFooterCheck.setMnemonic('m');
        gc_.gridy = 3;
        gc_.gridx = 0;
        gc_.fill = GridBagConstraints.NONE;
        gc_.weightx = 0;
        gc_.weighty = 0;
        footerPanel.add(_omitFooterCheck, gc_);

        // Shared by all six fields; getSource is cast to RmaJTextField, so it must only be added
        // to fields of that type.
        FocusAdapter focusListener = new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                _currentTxtFld = (RmaJTextField) e.getSource();
            }
        };

        _headerCenterTxt.addFocusListener(focusListener);
        _headerLeftTxt.addFocusListener(focusListener);
        _headerRightTxt.addFocusListener(focusListener);
        _footerCenterTxt.addFocusListener(focusListener);
        _footerLeftTxt.addFocusListener(focusListener);
        _footerRightTxt.addFocusListener(focusListener);

        // Shared by the three code buttons; the cast to JButton holds because only those buttons
        // register it.
        ActionListener listener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                buttonClickedAction((JButton) e.getSource());
            }
        };

        dtper.addActionListener(listener);
        ppper.addActionListener(listener);
        per.addActionListener(listener);
    }

    /**
     * Inserts the special format string of the clicked button at the caret of the current text
     * field.
     *
     * @param buttonClicked button that was clicked
     */
    protected void buttonClickedAction(JButton buttonClicked) {
        if (_currentTxtFld == null || buttonClicked == null) {
            return;
        }
        try {
            int index_ = _currentTxtFld.getCaretPosition();
            // A negative caret position is clamped to 0, putting the code at the start of the
            // text.
            if (index_ < 0) {
                index_ = 0;
            }
            // Inserts at the caret without replacing any selection: with "Page " and the caret at
            // 5, the page-number button gives "Page %p".
            _currentTxtFld.getDocument().insertString(index_, buttonClicked.getName(), null);
            setModified(true);
        } catch (BadLocationException e) {
            // A failed insert is only printed; the field stays unchanged and the tab is not marked
            // modified.
            System.out.println("buttonClickedAction:BadLocationException occurred " + e);
        }
    }

    /**
     * Clears the text fields and check boxes.
     */
    public void clearForm() {
        _headerLeftTxt.setText("");
        _headerRightTxt.setText("");
        _headerCenterTxt.setText("");
        _omitHeaderCheck.setSelected(false);
        _footerLeftTxt.setText("");
        _footerRightTxt.setText("");
        _footerCenterTxt.setText("");
        _omitFooterCheck.setSelected(false);
    }

    /**
     * Fills the panel.
     */
    public void fillPanel(UserReport rptVts) {
        // Clearing first means a null report, or one without a header/footer, shows an empty form
        // rather than the previous report's values.
        clearForm();
        // Stored before the null checks, so savePanel later writes to this report, or does nothing
        // if it is null.
        _selectedReport = rptVts;
        if (this._selectedReport == null) {
            return;
        }
        UserReportPageHeaderFooter hf_ = rptVts.getPageHeaderFooter();

        if (hf_ == null) {
            return;
        }

        _headerLeftTxt.setText(hf_.getHeaderLeftText());
        _headerRightTxt.setText(hf_.getHeaderRightText());
        _headerCenterTxt.setText(hf_.getHeaderCenterText());
        _omitHeaderCheck.setSelected(hf_.isOmitHeaderFirstPage());
        _footerLeftTxt.setText(hf_.getFooterLeftText());
        _footerRightTxt.setText(hf_.getFooterRightText());
        _footerCenterTxt.setText(hf_.getFooterCenterText());
        _omitFooterCheck.setSelected(hf_.isOmitFooterFirstPage());
    }

    /**
     * Saves the form to the report.
     */
    @Override
    public boolean savePanel() {
        if (_selectedReport == null) {
            return true;
        }
        UserReportPageHeaderFooter hf_ = _selectedReport.getPageHeaderFooter();
        // A report without a header/footer object gets a new one here, so saving after an empty
        // fill still attaches one.
        if (hf_ == null) {
            hf_ = new UserReportPageHeaderFooter();
            _selectedReport.setPageHeaderFooter(hf_);
        }
        // All eight values are copied unconditionally; an empty field is saved as the empty string
        // getText returns.
        hf_.setHeaderLeftText(_headerLeftTxt.getText());
        hf_.setHeaderRightText(_headerRightTxt.getText());
        hf_.setHeaderCenterText(_headerCenterTxt.getText());
        hf_.setOmitHeaderFirstPage(_omitHeaderCheck.isSelected());

        hf_.setFooterLeftText(_footerLeftTxt.getText());
        hf_.setFooterRightText(_footerRightTxt.getText());
        hf_.setFooterCenterText(_footerCenterTxt.getText());
        hf_.setOmitFooterFirstPage(_omitFooterCheck.isSelected());
        // Always true: no value on this tab is checked, so a save is never refused.
        return true;
    }
}
