// Stand-in for the maker's UI library: name and description dialog.
package hec.gui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.Document;

import rma.swing.RmaJDescriptionField;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTextField;

/** Asks for a name (and optionally a description); OK checks the name is not blank or already used. */
public class NameDialog extends RmaJDialog {
    public static final int HELP = 0x0001;
    public static final int DESCRIPTION = 0x0002;

    protected String _label;
    protected String _description = "";
    protected boolean _isCanceled = true;
    protected JLabel _labelLbl;
    protected JLabel _descriptionLbl;
    protected RmaJTextField _labelTxt;
    protected RmaJDescriptionField _descriptionTxt;
    protected JScrollPane _descriptionScroll;
    protected JPanel buttonPanel;
    protected JButton _cmdOK;
    protected JButton _cmdCancel;
    protected JPanel _auxPanel;
    private List<String> _existingNames = new ArrayList<>();
    private boolean _warnEmptyName = true;

    public NameDialog(Frame parent) {
        this(parent, true);
    }

    public NameDialog(Dialog parent) {
        this(parent, true);
    }

    public NameDialog(Frame parent, boolean modal) {
        this(parent, "Name", modal, DESCRIPTION);
    }

    public NameDialog(Dialog parent, boolean modal) {
        this(parent, "Name", modal, DESCRIPTION);
    }

    public NameDialog(Frame parent, String title, boolean modal) {
        this(parent, title, modal, DESCRIPTION);
    }

    public NameDialog(Dialog parent, String title, boolean modal) {
        this(parent, title, modal, DESCRIPTION);
    }

    public NameDialog(Frame parent, String title, boolean modal, int displayOptions) {
        super(parent, title, modal);
        init(displayOptions);
    }

    public NameDialog(Dialog parent, String title, boolean modal, int displayOptions) {
        super(parent, title, modal);
        init(displayOptions);
    }

    private void init(int displayOptions) {
        createControls(displayOptions);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                _isCanceled = true;
            }
        });
        setLocationRelativeTo(getOwner());
    }

    /** Builds the name row (0), the description row (1) when asked, the extra panel row (3) and the buttons (100). */
    protected void createControls(int displayOptions) {
        getContentPane().setLayout(new GridBagLayout());
        setSize(400, 200);
        _labelLbl = new JLabel("Name:");
        _labelLbl.setDisplayedMnemonic('N');
        getContentPane().add(_labelLbl, gbc(0, 0, 1, 0, 0, GridBagConstraints.NONE, new Insets(15, 5, 0, 0)));
        _labelTxt = new RmaJTextField();
        _labelTxt.setColumns(25);
        _labelLbl.setLabelFor(_labelTxt);
        boolean desc = (displayOptions & DESCRIPTION) != 0;
        getContentPane().add(_labelTxt, gbc(1, 0, 1, 1, desc ? 0 : 1, GridBagConstraints.HORIZONTAL, new Insets(15, 5, 0, 5)));
        _descriptionLbl = new JLabel("Description:");
        _descriptionLbl.setDisplayedMnemonic('D');
        _descriptionTxt = new RmaJDescriptionField();
        _descriptionTxt.setRows(3);
        _descriptionLbl.setLabelFor(_descriptionTxt);
        _descriptionScroll = new JScrollPane(_descriptionTxt);
        getContentPane().add(_descriptionLbl, gbc(0, 1, 1, 0, 0, GridBagConstraints.NONE, new Insets(5, 5, 0, 0)));
        getContentPane().add(_descriptionScroll, gbc(1, 1, 1, 1, 1, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5)));
        setDescriptionVisible(desc);

        buttonPanel = new JPanel();
        _cmdOK = new JButton("OK");
        _cmdOK.addActionListener(this::cmdOk_Action);
        _cmdCancel = new JButton("Cancel");
        _cmdCancel.addActionListener(e -> {
            _isCanceled = true;
            setVisible(false);
        });
        buttonPanel.add(_cmdOK);
        buttonPanel.add(_cmdCancel);
        GridBagConstraints c = gbc(0, 100, 2, 1, 0, GridBagConstraints.NONE, new Insets(5, 5, 5, 5));
        c.anchor = GridBagConstraints.EAST;
        getContentPane().add(buttonPanel, c);
        getRootPane().setDefaultButton(_cmdOK);
        registerEscapeKey(true);
    }

    private static GridBagConstraints gbc(int x, int y, int w, double wx, double wy, int fill, Insets insets) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = x;
        c.gridy = y;
        c.gridwidth = w;
        c.weightx = wx;
        c.weighty = wy;
        c.anchor = GridBagConstraints.WEST;
        c.fill = fill;
        c.insets = insets;
        return c;
    }

    protected void cmdOk_Action(ActionEvent e) {
        if (!isValidData()) {
            return;
        }
        _label = _labelTxt.getText().trim();
        _description = _descriptionTxt.getText();
        _isCanceled = false;
        setVisible(false);
    }

    /** The name must not be blank or one of the existing names (ignoring case). */
    protected boolean isValidData() {
        String name = _labelTxt.getText().trim();
        if (name.isEmpty()) {
            if (_warnEmptyName) {
                JOptionPane.showMessageDialog(this, "Please enter a name.", "Invalid Name", JOptionPane.WARNING_MESSAGE);
            }
            return false;
        }
        for (String existing : _existingNames) {
            if (existing != null && existing.trim().equalsIgnoreCase(name)) {
                JOptionPane.showMessageDialog(this, "The name \"" + name + "\" is already in use.", "Invalid Name",
                        JOptionPane.WARNING_MESSAGE);
                return false;
            }
        }
        return true;
    }

    /** Adds a panel of extra controls below the name and description. */
    public void addAuxilaryPanel(JPanel panel) {
        if (_auxPanel != null) {
            getContentPane().remove(_auxPanel);
        }
        _auxPanel = panel;
        getContentPane().add(panel, gbc(0, 3, 2, 1, 0, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5)));
        pack();
    }

    public void setNameLabel(String label) {
        _labelLbl.setText(label);
    }

    public void setNameFieldDocument(Document doc) {
        String text = _labelTxt.getText();
        _labelTxt.setDocument(doc);
        _labelTxt.setText(text);
    }

    public void setDescriptionVisible(boolean visible) {
        _descriptionLbl.setVisible(visible);
        _descriptionScroll.setVisible(visible);
    }

    public void setShowWarningForEmptyName(boolean warn) {
        _warnEmptyName = warn;
    }

    public void setExistingNames(List<?> names) {
        _existingNames = new ArrayList<>();
        if (names != null) {
            for (Object o : names) {
                _existingNames.add(o == null ? null : o.toString());
            }
        }
    }

    public void setExistingNames(Vector<?> names) {
        setExistingNames((List<?>) names);
    }

    public void setExistingNames(String[] names) {
        setExistingNames(names == null ? null : Arrays.asList(names));
    }

    public boolean isCanceled() {
        return _isCanceled;
    }

    /** The entered name. */
    @Override
    public String getName() {
        if (_labelTxt == null) {
            return super.getName();
        }
        return _label != null ? _label : _labelTxt.getText().trim();
    }

    @Override
    public void setName(String name) {
        if (_labelTxt == null) {
            super.setName(name);
        } else {
            _label = name;
            _labelTxt.setText(name);
            _labelTxt.selectAll();
        }
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description == null ? "" : description;
        _descriptionTxt.setText(_description);
    }
}
