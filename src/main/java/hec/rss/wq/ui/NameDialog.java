/*
 * Shows a Swing dialog that asks for a name and, optionally, a description, and records whether
 * the user accepted it. Every constructor ends in createControls, which builds the layout once:
 * name and description rows, an auxiliary panel, then OK, Cancel and optional Help buttons. OK
 * runs isValidData, copies the text into _label and _description, clears _isCanceled and disposes
 * the dialog. Cancel disposes it with _isCanceled left true, and closing the window only hides it.
 * After the dialog closes, callers read isCanceled, getName and getDescription.
 */
package hec.rss.wq.ui;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import rma.swing.RmaJDescriptionField;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTextField;

public class NameDialog extends RmaJDialog implements ActionListener, FocusListener
{
	/**
	 * Guards createControls so that a constructor chain, or a later call, cannot build a second
	 * set of components.
	 */
	boolean _controlsCreated = false;
	protected String _description;
	protected String _label;
	/**
	 * Starts true, so a window close or Cancel reports the dialog as canceled; only a successful
	 * cmdOkAction sets it to false.
	 */
	protected boolean _isCanceled = true;
	protected String _mode;
	/**
	 * While false, a blank name keeps the dialog open without any message.
	 */
	private boolean _showEmptyNameWaring = false;
	public static final String ZONE_CONFIG = "ZONE_CONFIG";
	public static final String ALTERNATIVE = "ALTERNATIVE";
	public static final String LOSS_ZONE = "LOSS_ZONE";
	public static final String BASEFLOW_ZONE = "BASEFLOW_ZONE";
	/**
	 * HELP and DESCRIPTION are bit flags that are ORed into displayOptions.
	 */
	public static final int HELP = 0x0001;
	public static final int DESCRIPTION = 0x0002;
	protected JLabel _labelLbl;
	protected JLabel _descriptionLbl;
	protected JTextField _labelTxt;
	protected RmaJDescriptionField _descriptionTxt;
	protected JScrollPane _scrollPane;
	protected JPanel panel1;
	protected JPanel buttonPanel;
	protected JButton _cmdCancel;
	protected JButton _cmdOK;
	protected JButton _cmdHelp;
	protected JPanel _compPanel;
	/**
	 * Names the new name may not match, compared through toString and ignoring case; null entries
	 * are skipped.
	 */
	protected List _existingNames;

	public NameDialog(Frame parent, boolean isModal)
	{
		super(parent, isModal);
		setTitle("Name Dialog");
		createControls();
	}

	public NameDialog(Dialog parent, boolean isModal)
	{
		super(parent, isModal);
		setTitle("Name Dialog");
		createControls();
	}

	public NameDialog(Dialog parent, String title, boolean isModal)
	{
		super(parent, isModal);
		setTitle(title);
		createControls();
	}

	public NameDialog(Dialog parent, String title, boolean isModal, int displayOptions)
	{
		super(parent, isModal);
		setTitle(title);
		createControls(displayOptions);
	}

	/**
	 * Delegates to the two-argument Frame constructor, which builds the controls under the title
	 * "Name Dialog", and then replaces that title.
	 */
	public NameDialog(Frame frame, String title, boolean isModal)
	{
		this(frame, isModal);
		setTitle(title);
	}

	public NameDialog(Frame frame, String title, boolean isModal, int displayOptions)
	{
		super(frame, isModal);
		setTitle(title);
		createControls(displayOptions);

	}

	public NameDialog(Frame frame)
	{
		this(frame, false);
	}

	public NameDialog(Dialog dialog)
	{
		this(dialog, false);
	}

	protected void createControls()
	{
		createControls(HELP | DESCRIPTION);
	}

	protected void createControls(int displayOptions)
	{
		if (_controlsCreated)
		{
			return;
		}
		// For example, displayOptions DESCRIPTION (2) gives 2 & 1 = 0, so there is no Help button,
		// and 2 & 2 = 2 > 0, so the description row is shown.
		boolean showHelp = (displayOptions & HELP) > 0;
		boolean showDescription = (displayOptions & DESCRIPTION) > 0;

		getContentPane().setLayout(new GridBagLayout());
		setSize(400, 200);
		setLocationRelativeTo(this.getParent());
		this.setDefaultSize(400, 200);

		_labelLbl = new JLabel("Name:");
		_labelLbl.setDisplayedMnemonic('N');
		GridBagConstraints constrs = new GridBagConstraints();
		constrs.gridx = 0;
		constrs.gridy = 0;
		constrs.anchor = GridBagConstraints.WEST;
		constrs.fill = GridBagConstraints.NONE;
		constrs.insets = new Insets(15, 5, 0, 0);
		getContentPane().add(_labelLbl, constrs);

		// Fixes the preferred width at 325 pixels and keeps the height the field computes for
		// itself.
		_labelTxt = new RmaJTextField()
		{
			public Dimension getPreferredSize()
			{
				Dimension d = super.getPreferredSize();
				d.width = 325;
				return d;
			}
		};

		_labelLbl.setLabelFor(_labelTxt);
		constrs = new GridBagConstraints();
		constrs.gridx = 1;
		constrs.gridy = 0;
		constrs.weightx = 1.0;
		// Without a description row, the name row takes the extra vertical space.
		constrs.weighty = showDescription ? 0.0 : 1.0;
		constrs.anchor = GridBagConstraints.WEST;
		constrs.fill = GridBagConstraints.HORIZONTAL;
		constrs.insets = new Insets(15, 5, 0, 5);
		getContentPane().add(_labelTxt, constrs);


		if (showDescription)
		{
			_descriptionLbl = new JLabel("Description:");
			_descriptionLbl.setDisplayedMnemonic('D');
			constrs = new GridBagConstraints();
			constrs.gridx = 0;
			constrs.gridy = 1;
			constrs.anchor = GridBagConstraints.WEST;
			constrs.fill = GridBagConstraints.NONE;
			constrs.insets = new Insets(5, 5, 0, 0);
			getContentPane().add(_descriptionLbl, constrs);

			_descriptionTxt = new RmaJDescriptionField();
			_descriptionLbl.setLabelFor(_descriptionTxt);

			constrs = new GridBagConstraints();
			constrs.gridx = 1;
			constrs.gridy = 1;
			constrs.weightx = 1.0;
			constrs.weighty = 0.;
			constrs.anchor = GridBagConstraints.WEST;
			constrs.fill = GridBagConstraints.HORIZONTAL;
			constrs.insets = new Insets(5, 5, 0, 5);
			getContentPane().add(_descriptionTxt, constrs);

			// Enter is left to the description field while it has focus
			_descriptionTxt.addFocusListener(new FocusListener()
			{
				public void focusGained(FocusEvent e)
				{
					// Temporary focus changes are ignored, so the Enter binding is not toggled by
					// them.
					if (e.isTemporary())
					{
						return;
					}
					NameDialog.this.getRootPane().unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true));
				}

				public void focusLost(FocusEvent e)
				{
					if (e.isTemporary())
					{
						return;
					}
					// Puts the Enter binding back when focus leaves the description field for
					// good.
					NameDialog.this.registerEnterKey();
				}
			});

		}


		// Row 5 places this panel below the name row (0), the description row (1) and the
		// accessory row (3); the buttons at row 100 stay last.
		_compPanel = new JPanel(new GridBagLayout());
		constrs = new GridBagConstraints();
		constrs.gridx = 0;
		constrs.gridy = 5;
		constrs.gridwidth = 2;
		constrs.weightx = 1.0;
		constrs.anchor = GridBagConstraints.SOUTH;
		constrs.fill = GridBagConstraints.HORIZONTAL;
		constrs.insets = new Insets(5, 5, 0, 5);
		getContentPane().add(_compPanel, constrs);

		buttonPanel = new JPanel(new GridBagLayout());
		GridBagConstraints constraints5 = new GridBagConstraints();
		constraints5.gridx = 0;
		constraints5.gridy = 100;
		constraints5.gridwidth = 2;
		constraints5.weightx = 1.0;
		constraints5.weighty = .01;
		constraints5.anchor = GridBagConstraints.SOUTHEAST;
		constraints5.fill = GridBagConstraints.HORIZONTAL;
		constraints5.insets = new Insets(0, 0, 0, 0);
		getContentPane().add(buttonPanel, constraints5);

		_cmdCancel = new JButton("Cancel");
		GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
		gridBagConstraints4.gridx = 1;
		gridBagConstraints4.gridy = 0;
		gridBagConstraints4.weightx = .0;
		gridBagConstraints4.weighty = .0;
		gridBagConstraints4.anchor = GridBagConstraints.EAST;
		gridBagConstraints4.fill = GridBagConstraints.NONE;
		gridBagConstraints4.insets = new Insets(5, 0, 5, 5);
		gridBagConstraints4.ipadx = 15;
		gridBagConstraints4.ipady = 0;
		buttonPanel.add(_cmdCancel, gridBagConstraints4);

		_cmdOK = new JButton("OK");
		GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
		gridBagConstraints5.gridx = 0;
		gridBagConstraints5.gridy = 0;
		// With weight 1 and anchored EAST, OK takes the spare width and sits against Cancel at the
		// right edge; Help, in column 2, comes after Cancel.
		gridBagConstraints5.weightx = 1.0;
		gridBagConstraints5.weighty = .0;
		gridBagConstraints5.anchor = GridBagConstraints.EAST;
		gridBagConstraints5.fill = GridBagConstraints.NONE;
		gridBagConstraints5.insets = new Insets(5, 0, 5, 5);
		gridBagConstraints5.ipadx = 40;
		gridBagConstraints5.ipady = 0;
		buttonPanel.add(_cmdOK, gridBagConstraints5);

		if (showHelp)
		{
			_cmdHelp = new JButton("Help");
			_cmdHelp.setEnabled(false);
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 2;
			gridBagConstraints3.gridy = 0;
			gridBagConstraints3.weightx = .0;
			gridBagConstraints3.weighty = .0;
			gridBagConstraints3.anchor = GridBagConstraints.EAST;
			gridBagConstraints3.fill = GridBagConstraints.NONE;
			gridBagConstraints3.insets = new Insets(5, 0, 5, 5);
			gridBagConstraints3.ipadx = 30;
			gridBagConstraints3.ipady = 0;
			buttonPanel.add(_cmdHelp, gridBagConstraints3);
		}

		this.addWindowListener(new SymWindow());
		_cmdOK.addActionListener(this);
		_cmdCancel.addActionListener(this);
		this.addFocusListener(this);
		// Packs, then uses the preferred size as both the default and the current size, replacing
		// the earlier 400x200.
		pack();

		Dimension d = getPreferredSize();
		setDefaultSize(d.width, d.height);
		setSize(d.width, d.height);
		_mode = ALTERNATIVE;
		_controlsCreated = true;
		// With no default button, enterPressed does nothing until a caller sets one.
		getRootPane().setDefaultButton(null);

	}

	/**
	 * Forwards a close to dialogWindowClosing only when the event comes from this dialog.
	 */
	class SymWindow extends WindowAdapter
	{
		public void windowClosing(WindowEvent e)
		{
			Object source = e.getSource();
			if (source == NameDialog.this)
			{
				dialogWindowClosing(e);
			}
		}
	}

	/**
	 * Binds the release of Enter, anywhere in the dialog, to enterPressed; the description field's
	 * focus listener unregisters this same KeyStroke, so the two must stay identical.
	 */
	final void registerEnterKey()
	{
		getRootPane().registerKeyboardAction(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				enterPressed();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	}


	/**
	 * Routes OK and Cancel clicks to their handlers; any other source is ignored.
	 */
	public void actionPerformed(ActionEvent evt)
	{
		Object source = evt.getSource();
		if (source == _cmdOK)
		{
			cmdOkAction(evt);
			return;
		}
		if (source == _cmdCancel)
		{
			cmdCancelAction(evt);
			return;
		}
	}

	/**
	 * Uses a vertical weight of 0 and horizontal fill.
	 */
	public void addAuxilaryPanel(JPanel panel)
	{
		if (panel == null)
		{
			return;
		}
		addAuxilaryPanel(panel, 0., GridBagConstraints.HORIZONTAL);
	}

	public void addAuxilaryPanel(JPanel panel, double weighty, int fill)
	{
		if (panel == null)
		{
			return;
		}
		// Uses the current component count as the row, so panels stack in the order they are
		// added; for example, with two panels present, the next one goes to row 2.
		int row = _compPanel.getComponentCount();
		_compPanel.add(panel, new GridBagConstraints(0, row, 1, 1, 1.0, weighty,
		                                             GridBagConstraints.NORTHWEST, fill,
		                                             new Insets(0, 0, 0, 0), 0, 0));

	}

	void dialogWindowClosing(WindowEvent e)
	{
		setVisible(false);
	}

	/**
	 * On a validation failure the dialog stays open and _isCanceled keeps its value.
	 */
	protected void cmdOkAction(ActionEvent e)
	{
		if (!isValidData())
		{
			return;
		}

		_isCanceled = false;
		// The stored name is trimmed; the description is kept as typed, and only when the
		// description field was created.
		_label = _labelTxt.getText().trim();
		if (_descriptionTxt != null)
		{
			_description = _descriptionTxt.getText();
		}
		setVisible(false);
		dispose();
	}

	/**
	 * For example, with existing names ["Zone A"], an entry of " zone a " trims to "zone a",
	 * equalsIgnoreCase matches, a warning appears and focus returns to the name field.
	 */
	protected boolean isValidData()
	{
		String label = _labelTxt.getText().trim();
		if (label.length() == 0)
		{
			if (_showEmptyNameWaring)
			{
				JOptionPane.showMessageDialog(this,
				                              "Please enter a name",
				                              "Empty Name", JOptionPane.WARNING_MESSAGE);
				_labelTxt.requestFocus();
			}
			return false;
		}

		if (_existingNames != null)
		{
			for (int i = 0; i < _existingNames.size(); i++)
			{
				Object o = _existingNames.get(i);
				if (o == null)
				{
					continue;
				}
				String s = o.toString();
				if (s.equalsIgnoreCase(label))
				{
					JOptionPane.showMessageDialog(this,
					                              label + " already exists.\n"
						                              + " Please "
						                              + "enter a new name",
					                              "Duplicate Name", JOptionPane.WARNING_MESSAGE);
					_labelTxt.requestFocus();
					return false;
				}
			}
		}

		return true;
	}

	void cmdCancelAction(ActionEvent e)
	{
		_isCanceled = true;
		setVisible(false);
		dispose();
	}

	public void setNameLabel(String label)
	{
		_labelLbl.setText(label);
	}


	public boolean isCanceled()
	{
		return _isCanceled;
	}

	public String getLabel()
	{
		return _label;
	}

	/**
	 * Overrides Component.getName to return the accepted name; it stays null until OK succeeds.
	 */
	public String getName()
	{
		return _label;
	}

	/**
	 * Overrides Component.setName to preset the text field; the select-all is deferred with
	 * invokeLater so it runs after pending events, and typing then replaces the preset text.
	 */
	public void setName(String name)
	{
		_labelTxt.setText(name);
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				_labelTxt.selectAll();
			}
		});
	}

	public void setShowWarningForEmptyName(boolean enable)
	{
		_showEmptyNameWaring = enable;
	}

	public String getDescription()
	{
		return _description;
	}

	/**
	 * Usable only when the dialog was built with DESCRIPTION, because the description field is
	 * created only then.
	 */
	public void setDescription(String description)
	{
		_descriptionTxt.setText(description);
	}

	public void setDescriptionLablel(String label)
	{
		_descriptionLbl.setText(label);
	}

	/**
	 * Applies the new mode right away through updateDialog.
	 */
	public void setMode(String mode)
	{
		_mode = mode;
		updateDialog();
	}

	/**
	 * LOSS_ZONE and BASEFLOW_ZONE hide the description row and resize the dialog to 427x150; any
	 * other mode shows the row and keeps the current size.
	 */
	public void updateDialog()
	{
		if (_mode.equals(LOSS_ZONE) || _mode.equals(BASEFLOW_ZONE))
		{
			_descriptionLbl.setVisible(false);
			_descriptionTxt.setVisible(false);
			if (_scrollPane != null) _scrollPane.setVisible(false);
			this.setSize(427, 150);
		}
		else
		{
			_descriptionLbl.setVisible(true);
			_descriptionTxt.setVisible(true);
			if (_scrollPane != null) _scrollPane.setVisible(true);
		}
	}

	/**
	 * Whenever the dialog itself gains focus, it passes focus on to the name field.
	 */
	public void focusGained(FocusEvent e)
	{
		_labelTxt.requestFocus();
	}

	public void focusLost(FocusEvent e)
	{
	}


	/**
	 * doClick fires the button's listeners as if it were pressed, so a default OK button still
	 * goes through validation in cmdOkAction.
	 */
	public void enterPressed()
	{
		JButton b = getRootPane().getDefaultButton();
		if (b != null)
		{
			b.doClick();
		}
	}

	/**
	 * Row 3 places this panel between the description row and the auxiliary panel; pack then
	 * refits the dialog to it.
	 */
	public void setAccessoryPanel(JPanel panel)
	{
		if (panel == null)
		{
			return;
		}
		GridBagConstraints constraints3 = new GridBagConstraints();
		constraints3.gridx = 0;
		constraints3.gridy = 3;
		constraints3.gridwidth = 2;
		constraints3.weightx = 1.0;
		constraints3.anchor = GridBagConstraints.NORTHWEST;
		constraints3.fill = GridBagConstraints.HORIZONTAL;
		constraints3.insets = new Insets(0, 0, 0, 0);
		getContentPane().add(panel, constraints3);
		pack();

	}

	/**
	 * Opens a modeless dialog under the default title on a new frame, at screen position 100,100.
	 */
	public static void launchDemo(String[] args)
	{
		NameDialog nc = new NameDialog(new JFrame(), false);
		nc.setLocation(100, 100);
		nc.setVisible(true);
	}


	/**
	 * Keeps the given list itself, so later changes to it affect validation.
	 */
	public void setExistingNames(List names)
	{
		_existingNames = names;
	}

	/**
	 * An empty array returns early and leaves any earlier list in place; otherwise the array is
	 * copied into a new list.
	 */
	public void setExistingNames(String[] names)
	{
		if (names.length == 0)
		{
			return;
		}
		_existingNames = new ArrayList();
		for (int i = 0; i < names.length; i++)
		{
			_existingNames.add(i, names[i]);
		}
	}

	/**
	 * Set a document to use for the name field
	 */
	public void setNameFieldDocument(Document doc)
	{
		if (doc == null)
		{
			return;
		}
		_labelTxt.setDocument(doc);
	}

	/**
	 * Has the same precondition as setDescription; pack refits the dialog after the row is shown
	 * or hidden.
	 */
	public void setDescriptionVisible(boolean visible)
	{
		_descriptionLbl.setVisible(visible);
		_descriptionTxt.setVisible(visible);
		if (_scrollPane != null) _scrollPane.setVisible(visible);
		pack();
	}
}
