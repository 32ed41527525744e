/*
 * Lets the user pick from a list of objects, each shown by its toString, and in the SAVE_AS and
 * NEW modes also type a name and description. Callers fill the list with setObjectList, choose a
 * mode, show the dialog and then read the result. OK closes the dialog only when validateForm
 * passes, going through buttonNew_Action in NEW mode, and sets the _ok flag. Cancel clears that
 * flag, and every showing resets it, so the selection getters return nothing unless the last close
 * was a valid OK. Subclasses change the checks by overriding validateForm and selectionChanged.
 */
package hec.clientapp.client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import rma.swing.RmaJDialog;

/**
 * A dialog that lists objects (shown by their names) to choose from. In the modes that name a
 * new object (SAVE_AS, NEW) a name and description are also asked for.
 */
public class ObjectChooser extends RmaJDialog
{
	private static final long serialVersionUID = 1L;
	public static final int OPEN = 0;
	public static final int SAVE_AS = 1;
	public static final int DELETE = 2;
	public static final int NEW = 3;
	public static final int SELECT = 4;

	/**
	 * Change this through setMode, which also shows or hides the name panel to match.
	 */
	protected int _mode = OPEN;
	protected final JLabel _titleLabel = new JLabel(" ");
	protected final DefaultListModel<Object> _listModel = new DefaultListModel<>();
	protected final JList<Object> _list = new JList<>(_listModel);
	protected final JTextField _nameField = new JTextField(25);
	protected final JTextArea _descriptionArea = new JTextArea(3, 25);
	protected final JPanel _namePanel = new JPanel(new GridBagLayout());
	protected final JPanel _accessoryHolder = new JPanel(new BorderLayout());
	/**
	 * Set only by a valid OK and cleared by Cancel and by each showing; getSelectedObject and
	 * getSelectedObjects check it.
	 */
	private boolean _ok = false;

	public ObjectChooser(Component parent, boolean modal)
	{
		this(parent, modal, OPEN, 0L);
	}

	/**
	 * @param mode    OPEN, SAVE_AS, DELETE, NEW or SELECT
	 * @param options not used
	 */
	public ObjectChooser(Component parent, boolean modal, int mode, long options)
	{
		// The owner is the window that holds the parent, so any component inside a frame or dialog
		// can be passed.
		super(windowOf(parent), modal);
		buildControls();
		setMode(mode);
	}

	private static Window windowOf(Component c)
	{
		// A null parent gives a null owner, and a Window is used as it is; otherwise the ancestor
		// lookup may still give null when the component is in no window.
		return c == null || c instanceof Window ? (Window) c : SwingUtilities.getWindowAncestor(c);
	}

	private void buildControls()
	{
		_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Skipping adjusting events reacts once, after a mouse drag over the list ends, not at
		// each row it passes.
		_list.addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting())
			{
				selectionChanged();
			}
		});
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		// RELATIVE stacks each added component in column 0 under the one before it: label, field,
		// label, description.
		c.gridy = GridBagConstraints.RELATIVE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 5, 2, 5);
		_namePanel.add(new JLabel("Name:"), c);
		// Only the name field and the description area take extra width; the labels keep their own
		// size.
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		_namePanel.add(_nameField, c);
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		_namePanel.add(new JLabel("Description:"), c);
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		_namePanel.add(new JScrollPane(_descriptionArea), c);

		JButton ok = new JButton("OK");
		ok.addActionListener(e -> {
			// NEW goes through buttonNew_Action so subclasses can add to it, though both paths end
			// in validateForm.
			if (_mode == NEW)
			{
				buttonNew_Action(e);
			}
			else if (validateForm())
			{
				_ok = true;
				setVisible(false);
			}
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> {
			_ok = false;
			setVisible(false);
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		getRootPane().setDefaultButton(ok);

		JPanel center = new JPanel(new BorderLayout(5, 5));
		center.add(_titleLabel, BorderLayout.NORTH);
		center.add(new JScrollPane(_list), BorderLayout.CENTER);
		JPanel south = new JPanel(new BorderLayout());
		south.add(_namePanel, BorderLayout.NORTH);
		south.add(_accessoryHolder, BorderLayout.CENTER);
		center.add(south, BorderLayout.SOUTH);
		center.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}

	/** The selection changed; the name field follows it. */
	protected void selectionChanged()
	{
		Object o = _list.getSelectedValue();
		// In the other modes the name field is hidden, so it is left alone.
		if (o != null && (_mode == SAVE_AS || _mode == NEW))
		{
			_nameField.setText(o.toString());
		}
	}

	/** OK in NEW mode: closes with OK when the name is valid. */
	protected void buttonNew_Action(ActionEvent e)
	{
		if (validateForm())
		{
			_ok = true;
			setVisible(false);
		}
	}

	/** True when the dialog may close with OK. */
	protected boolean validateForm()
	{
		if (_mode == SAVE_AS || _mode == NEW)
		{
			// The name is trimmed, so one of only spaces fails the check.
			return !_nameField.getText().trim().isEmpty();
		}
		return !_list.isSelectionEmpty();
	}

	public void setMode(int mode)
	{
		_mode = mode;
		_namePanel.setVisible(mode == SAVE_AS || mode == NEW);
	}

	public int getMode()
	{
		return _mode;
	}

	public void setTitleLabel(String text)
	{
		_titleLabel.setText(text);
	}

	public void setNamePanelBorderTitle(String title)
	{
		_namePanel.setBorder(title == null || title.isEmpty() ? null : BorderFactory.createTitledBorder(title));
	}

	public void setObjectList(Vector objects)
	{
		_listModel.clear();
		if (objects != null)
		{
			for (Object o : objects)
			{
				_listModel.addElement(o);
			}
		}
	}

	public void setMultipleSelectionsAllowed(boolean allowed)
	{
		// With several rows chosen, getSelectedObject returns only the first selected one.
		_list.setSelectionMode(allowed ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
	}

	public void setAccessoryPanel(JPanel panel)
	{
		_accessoryHolder.removeAll();
		// A null panel just empties the holder.
		if (panel != null)
		{
			_accessoryHolder.add(panel, BorderLayout.CENTER);
		}
	}

	/** True when the dialog was closed with OK. */
	public boolean ok()
	{
		return _ok;
	}

	public boolean isCanceled()
	{
		return !_ok;
	}

	public Object getSelectedObject()
	{
		// After Cancel this is null even when a row is still highlighted.
		return _ok ? _list.getSelectedValue() : null;
	}

	public Vector getSelectedObjects()
	{
		Vector v = new Vector();
		if (_ok)
		{
			List<Object> sel = _list.getSelectedValuesList();
			v.addAll(sel);
		}
		return v;
	}

	public String getSelectedName()
	{
		return _nameField.getText().trim();
	}

	public String getSelectedDescription()
	{
		return _descriptionArea.getText();
	}

	/** Puts the name in the name field. */
	@Override
	public void setName(String name)
	{
		super.setName(name);
		// Fields are still null while a superclass constructor runs, so a call from there skips
		// the field.
		if (_nameField != null)
		{
			_nameField.setText(name == null ? "" : name);
		}
	}

	/** Puts the description in the description field. */
	public void setDescription(String description)
	{
		_descriptionArea.setText(description == null ? "" : description);
	}

	@Override
	public void setVisible(boolean visible)
	{
		if (visible)
		{
			// Closing the window without a button then counts as a cancel, and pack fits the
			// layout to the current mode and accessory panel.
			_ok = false;
			pack();
		}
		super.setVisible(visible);
	}
}
