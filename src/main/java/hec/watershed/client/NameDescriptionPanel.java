/*
 * Panel holding an object's name field and a description text area below it, laid out on a grid
 * bag. The name is read and set through the overridden getName and setName, which trim the typed
 * text and turn null into an empty field. Callers can swap the name field's document, relabel it,
 * give it a mnemonic and listen to its focus.
 */
package hec.watershed.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.Document;

import rma.swing.RmaJTextArea;
import rma.swing.RmaJTextField;

/**
 * The name and description of an object: a name field and a description area under it.
 */
public class NameDescriptionPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	private final JLabel _nameLabel = new JLabel("Name:");
	private final RmaJTextField _nameField = new RmaJTextField();
	private final RmaJTextArea _descriptionArea = new RmaJTextArea();

	public NameDescriptionPanel()
	{
		// Three description rows unless a count is given.
		this(3L);
	}

	/**
	 * @param rows the rows the description area shows
	 */
	public NameDescriptionPanel(long rows)
	{
		super(new GridBagLayout());
		// Fewer than one row is raised to one.
		_descriptionArea.setRows((int) Math.max(1, rows));
		_descriptionArea.setLineWrap(true);
		_descriptionArea.setWrapStyleWord(true);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridx = 0;
		gbc.gridy = 0;
		add(_nameLabel, gbc);
		gbc.gridx = 1;
		gbc.weightx = 1;
		// Only the second column takes extra width, so the labels keep their size and the fields
		// stretch.
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(_nameField, gbc);
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 0;
		gbc.fill = GridBagConstraints.NONE;
		add(new JLabel("Description:"), gbc);
		gbc.gridx = 1;
		gbc.weightx = 1;
		// The description alone takes extra height, so growing the panel enlarges the text area,
		// not the name row.
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		add(new JScrollPane(_descriptionArea), gbc);
	}

	/** The name typed. */
	@Override
	public String getName()
	{
		// Field initializers run only after the JPanel constructor returns, so a call made during
		// that constructor finds the field null and falls back to the component name.
		return _nameField == null ? super.getName() : _nameField.getText().trim();
	}

	@Override
	public void setName(String name)
	{
		if (_nameField == null)
		{
			super.setName(name);
			return;
		}
		_nameField.setText(name == null ? "" : name);
	}

	public String getDescription()
	{
		return _descriptionArea.getText();
	}

	public void setDescription(String description)
	{
		_descriptionArea.setText(description == null ? "" : description);
		// Moving the caret to the start keeps a long description scrolled to its top.
		_descriptionArea.setCaretPosition(0);
	}

	public void setNameEditable(boolean editable)
	{
		_nameField.setEditable(editable);
	}

	/** The document of the name field, which can limit what is typed. */
	public void setNameDocument(Document doc)
	{
		// A new document starts with its own content, so the typed name is saved first and put
		// back in; the new document may then filter or limit it.
		String name = _nameField.getText();
		_nameField.setDocument(doc);
		_nameField.setText(name);
	}

	public void setNameLabel(String label)
	{
		_nameLabel.setText(label);
	}

	public void setNameLabelMnemonic(char mnemonic)
	{
		_nameLabel.setDisplayedMnemonic(mnemonic);
		// Linking the label to the field lets the mnemonic move focus to the name field.
		_nameLabel.setLabelFor(_nameField);
	}

	public RmaJTextField getNameField()
	{
		return _nameField;
	}

	public void addNameFocusListener(FocusListener listener)
	{
		_nameField.addFocusListener(listener);
	}
}
