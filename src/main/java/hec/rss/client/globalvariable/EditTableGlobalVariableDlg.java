/*
 * Dialog that edits a table global variable of an alternative, with an AltGlobalTablePanel placed
 * above OK, Apply and Cancel buttons. OK and Apply both save the selected table variable through
 * the panel. On success they mark the parent alternative editor modified, pass the variable to it
 * with the panel's time-series variant, and clear this dialog's modified flag. Cancel and the
 * window close button share one path, which offers to save unsaved changes. A trailing asterisk in
 * the title mirrors the modified flag.
 */
package hec.rss.client.globalvariable;

import hec.appInterface.AppDaddy;
import hec.lang.NamedType;
import hec.rss.client.AlternativeEditor;
import hec.rss.model.RssAlt;
import hec.rss.model.RssSystem;
import hec.rss.model.TsVariant;
import hec.rss.model.globalvariable.TableGlobalVariable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import rma.swing.ButtonCmdPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJDialog;

final class EditTableGlobalVariableDlg extends RmaJDialog
{
	private final AlternativeEditor _parent;
	AltGlobalTablePanel _tablePanel;
	private ButtonCmdPanel _okCancelPanel;

	EditTableGlobalVariableDlg(AlternativeEditor parent, RssAlt alt, TsVariant tsVariant, boolean isCompute)
	{
		super(parent, "Edit Table Global Variable", isCompute);
		_parent = parent;
		
		setLayout(new GridBagLayout());

		// This must run first, because every later call in the constructor goes to _tablePanel.
		// fillPanel runs last and clears the modified flag so the dialog opens unmodified.
		buildControls();
		
		addListeners();

		setSize(600, 500);
		this.setMinimumSize(new Dimension(550, 450));
		this.setLocationRelativeTo(parent);
		// The close button does nothing by itself; the windowClosing listener sends it to
		// cancelAction so unsaved edits can be saved.
		this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		_tablePanel.setSystem(alt.getSystem());
		this.setTsVariant(tsVariant);
		
		fillPanel(alt);
	}

	private void addListeners()
	{
		addFocusListener(getFocusAdapter());
		_okCancelPanel.getButton(ButtonCmdPanel.OK_BUTTON).addActionListener( (evt) -> okAction());
		_okCancelPanel.getButton(ButtonCmdPanel.APPLY_BUTTON).addActionListener((evt) -> applyPressed());
		_okCancelPanel.getButton(ButtonCmdPanel.CANCEL_BUTTON).addActionListener( (evt) -> cancelAction());
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e)
			{
			    cancelAction();
			}
			
		});
	}

	/**
	 * Errors are shown as messages, and the dialog stays open either way.
	 */
	private void applyPressed()
	{
		try
		{
			applyAction();
		}
		
		//@formatter:off
		catch (NoManualTableSelectedException ex) { displayNoManualTableSelectedError(ex); }
		catch (IllegalArgumentException ex){ JOptionPane.showMessageDialog(this, ex.getMessage(), "Save Failed", JOptionPane.ERROR_MESSAGE); }
		//@formatter:on
	}

	private FocusListener getFocusAdapter()
	{
		return new FocusAdapter() 
		{
			// When focus moves to the main application frame or anything inside it, the dialog
			// pulls focus back to itself. Focus moving to the table selector, or anywhere else,
			// keeps the default handling.
			public void focusLost(FocusEvent e)
			{
				JFrame frame = (JFrame)AppDaddy.getFrame();
				if(e.getSource() instanceof Component)
				{
					// the table selector keeps its normal focus handling
					if(e.getSource() == _tablePanel.getSelector())
					{
						super.focusLost(e);
					}
					else if(frame == e.getSource() || frame.isAncestorOf((Component)e.getSource()))
					{
						requestFocus();
					}else
						super.focusLost(e);
				}else
					super.focusLost(e);
			}
		};
	}

	void cancelAction()
	{
		// YES saves through okAction, which hides the dialog only if the save succeeds. NO
		// discards the edits and hides the dialog. CANCEL, or closing the prompt, keeps the dialog
		// open with the edits.
		if(isModified())
		{
			String title = _tablePanel.getSelectedTableGv().getName();
			String msg = title + " has changed. Save Changes?";
			String dlgTitle = "Confirm Save";
			int ret = JOptionPane.showConfirmDialog(this, msg, dlgTitle, JOptionPane.YES_NO_CANCEL_OPTION);
			if (ret == JOptionPane.YES_OPTION)
				okAction();
			else if(ret == JOptionPane.NO_OPTION)
				setVisible(false);
		}
		else
			setVisible(false);
	}

	private void okAction()
	{
		try
		{
			// When applyAction returns false, the dialog stays open for correction.
			if(applyAction())
				setVisible(false);
		}
		
		//@formatter:off
		catch (NoManualTableSelectedException ex) { displayNoManualTableSelectedError(ex); }
		catch (IllegalArgumentException ex)
		{ 
			// The html break puts the question on its own line. YES closes without saving, while
			// NO keeps the dialog open.
			String msg = "<html>" + ex.getMessage() + "<br>" +  "Do you want to close the editor?";
			int ret = JOptionPane.showConfirmDialog(this, msg, "Save Failed", JOptionPane.YES_NO_OPTION);
			if (ret == JOptionPane.YES_OPTION)
				setVisible(false);
		}
		//@formatter:on
	}

	private void displayNoManualTableSelectedError(NoManualTableSelectedException ex)
	{
		JOptionPane.showMessageDialog(this, ex.getMessage(), "Save Failed", JOptionPane.ERROR_MESSAGE);
	}

	private boolean applyAction() throws NoManualTableSelectedException, IllegalArgumentException
	{
		TableGlobalVariable tgv = _tablePanel.getSelectedTableGv();
		boolean existSaved = true;
		try
		{
			// An IllegalArgumentException from this call is not caught here and reaches the
			// caller's handler.
			existSaved = _tablePanel.saveTableGv(tgv);
		}
		catch (NoManualTableSelectedException ex)
		{
			// A missing manual table is reported here and returns false, so OK leaves the dialog
			// open.
			JOptionPane.showMessageDialog(this, ex.getMessage(), "Save Failed", JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		
		if(existSaved)
		{
			// The parent is marked modified and updated before this dialog's flag is cleared, so a
			// later cancel prompts only if new edits follow.
			_parent.setModified(true);
			_parent.updateGlobalVariable(_tablePanel.getTSVariant(), tgv);
			setModified(false);
		}
		else
		{
			JOptionPane.showMessageDialog(this, "Failed to save " + tgv.getName(), "Save Failed",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	@Override
	public final void setModified(boolean b)
	{
		super.setModified(b);
		String title = this.getTitle();
		if (b)
		{
			if (!title.endsWith("*"))
			{
				setTitle(title + "*");
			}

		}
		else
		{
			if (title.endsWith("*") == true)
			{
				setTitle(title.substring(0, title.length() - 1));
			}
		}
	}

	private void buildControls()
	{
		_tablePanel = new AltGlobalTablePanel(this, _parent);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS5500;
		add(_tablePanel, gbc);
		
		// OK, Apply and Cancel buttons
		_okCancelPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON | ButtonCmdPanel.APPLY_BUTTON);
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.SOUTHEAST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5, 5, 5, 10);

		add(_okCancelPanel, gbc);
	}


	public final void fillPanel(NamedType namedType)
	{
		_tablePanel.fillPanel(namedType);
		this.setModified(false);
	}

	public final void fillPanel(TableGlobalVariable tgv)
	{
		_tablePanel.fillPanel(tgv);
		// The flag is cleared on the event queue, so it runs after events already queued,
		// including any raised while the panel was filled.
		SwingUtilities.invokeLater( () -> setModified(false));
	}
	
	public final void setVisible(boolean tf)
	{
		super.setVisible(tf);
		if(tf)
		{
			// Queued so the resize to the current size and the column-width update happen after
			// the dialog has been shown.
			EventQueue.invokeLater(() -> {
				setSize(getSize().width, getSize().height);
				_tablePanel.updateColWidths();
			});
		}
	}
	
	public final void setSystem(RssSystem system)
	{
		_tablePanel.setSystem(system);
	}
	
	final void setTsVariant(TsVariant t)
	{
		_tablePanel.setTSVariant(t);
	}
	
	/**
	 * Enables or disables the OK and Apply buttons.
	 * 
	 * @param b - should the ok and apply buttons be enabled
	 */
	public final void setOkApplyButtonsEnabled(boolean b)
	{
		// Only OK and Apply are toggled; Cancel stays enabled so the dialog can still be closed.
		JButton ok = _okCancelPanel.getButton(ButtonCmdPanel.OK_BUTTON);
		ok.setEnabled(b);
		JButton apply = _okCancelPanel.getButton(ButtonCmdPanel.APPLY_BUTTON);
		apply.setEnabled(b);
	}
}
