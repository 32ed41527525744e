package hec.clientapp.client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import rma.swing.DefaultJPanel;
import rma.swing.RmaJDialog;

/**
 * Tools > Options: a page for the watershed locations (OptionsDirectoryPanel), the pages the
 * plug-ins registered (ClientApp.addOptionPanelClass) and those of the modes, each filled from what
 * it edits. A page class is shown once (the modes' pages of one class edit the same options, and a
 * second copy saved after the first would put back what the first was changed from). OK saves every
 * page.
 */
public class OptionDialog extends RmaJDialog
{
	private static final long serialVersionUID = 1L;
	private final JTabbedPane _tabs = new JTabbedPane();
	private final List<DefaultJPanel> _panels = new ArrayList<>();

	/**
	 * @param showApply not used; OK applies the changes
	 */
	public OptionDialog(Frame parent, boolean modal, boolean showApply)
	{
		super(parent, "Options", modal);
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> {
			for (DefaultJPanel p : _panels)
			{
				p.savePanel();
			}
			setVisible(false);
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> setVisible(false));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(_tabs, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	private void addPanel(DefaultJPanel panel)
	{
		if (panel == null || _panels.stream().anyMatch(p -> p.getClass() == panel.getClass()))
		{
			return;
		}
		panel.fillPanel();
		_panels.add(panel);
		_tabs.addTab(panel.getName() == null ? panel.getClass().getSimpleName() : panel.getName(), panel);
	}

	/** Builds the pages and shows the one of class selected (null for the first). */
	public void fillForm(Vector<ClientMode> modes, Class selected)
	{
		_tabs.removeAll();
		_panels.clear();
		addPanel(new OptionsDirectoryPanel());
		for (Class<?> c : ClientApp.app().getOptionPanelClasses())
		{
			try
			{
				addPanel((DefaultJPanel) c.getDeclaredConstructor().newInstance());
			}
			catch (ReflectiveOperationException | ClassCastException e)
			{
				System.out.println("OptionDialog: can't show " + c.getName() + " " + e);
			}
		}
		for (ClientMode m : modes)
		{
			DefaultJPanel[] pages = m.getModuleOptionsPanels();
			if (pages != null)
			{
				for (DefaultJPanel p : pages)
				{
					addPanel(p);
				}
			}
		}
		for (Component c : _tabs.getComponents())
		{
			if (selected != null && selected.isInstance(c))
			{
				_tabs.setSelectedComponent(c);
			}
		}
		pack();
	}
}
