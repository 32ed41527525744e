/*
 * Lets the user choose a location's vertical datum type and name a local datum. The form has two
 * rows, each with a label and a field. A listener on the combo keeps the name field enabled only
 * while LOCAL is selected, and the field starts disabled. The name is returned trimmed, and a null
 * type sets the combo to UNSPECIFIED.
 */
package hec.rss.client.datum;

import hec.rss.model.VerticalDatumType;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

import rma.swing.RmaJComboBox;
import rma.swing.RmaJTextField;

/**
 * A location's vertical datum: its type, and the name of the local datum when it is a local one.
 */
public class VerticalDatumGroupPanel extends JPanel
{
    private final RmaJComboBox<VerticalDatumType> mTypeCombo = new RmaJComboBox<>(VerticalDatumType.values());
    private final RmaJTextField mLocalNameTxt = new RmaJTextField();

    public VerticalDatumGroupPanel()
    {
        super(new GridBagLayout());
        // Labels go in column 0 with no stretch. The fields go in column 1, with weightx 1 and
        // horizontal fill, so they take the extra width.
        GridBagConstraints c = new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0);
        add(new JLabel("Vertical Datum:"), c);
        c.gridy = 1;
        add(new JLabel("Local Datum Name:"), c);
        c.gridx = 1;
        c.gridy = 0;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(mTypeCombo, c);
        c.gridy = 1;
        add(mLocalNameTxt, c);
        // The name field is enabled only while LOCAL is selected.
        mTypeCombo.addActionListener(e -> mLocalNameTxt.setEnabled(getType() == VerticalDatumType.LOCAL));
        mLocalNameTxt.setEnabled(false);
    }

    public VerticalDatumType getType()
    {
        return (VerticalDatumType) mTypeCombo.getSelectedItem();
    }

    /** A null type selects Unspecified. */
    public void setType(VerticalDatumType type)
    {
        mTypeCombo.setSelectedItem(type == null ? VerticalDatumType.UNSPECIFIED : type);
    }

    public String getLocalDatumName()
    {
        // Trimmed, so a name of only spaces comes back as "".
        return mLocalNameTxt.getText().trim();
    }

    public void setLocalDatumName(String name)
    {
        mLocalNameTxt.setText(name);
    }
}
