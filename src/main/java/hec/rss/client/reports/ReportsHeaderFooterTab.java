/*
 * A Swing panel for editing a report's title, header and footer text, each in a scrollable text
 * area beside its label. The three rows sit in a grid where the label column keeps its size and
 * the text column takes all spare space. Right-clicking an area opens a popup whose only item
 * shows a modal font chooser for that area. fillPanel remembers the given report, clears the
 * areas, and loads the report's text and fonts. savePanel writes them back to that same report, so
 * fillPanel must run first; until then savePanel changes nothing and returns true.
 */
package hec.rss.client.reports;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import rma.swing.FontChooser;
import rma.swing.RmaInsets;
import rma.swing.RmaJTextArea;

public class ReportsHeaderFooterTab extends CutCopyPastePanel
{

	RmaJTextArea _titleTxt;

	RmaJTextArea _headerTxt;

	RmaJTextArea _footerTxt;

	/**
	 * The report last passed to fillPanel; savePanel writes into it, and null means there is
	 * nothing to save.
	 */
	private UserReport _selectedReport;

	/**
	 * Creates a new HeaderFooterTab object.
	 */
	public ReportsHeaderFooterTab()
	{
		super();

		buildControls();
	}

	protected void buildControls()
	{
		setLayout(new GridBagLayout());
		JLabel label;
		String msg;
		GridBagConstraints gbc;

		msg = "Title:";
		label = new JLabel(msg);
		label.setDisplayedMnemonic('T');

		// This one constraints object is reused for every cell, so the anchor and insets set here
		// carry over to all later rows.
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.insets = RmaInsets.insets(5, 5, 0, 5);
		add(label, gbc);

		_titleTxt = new RmaJTextArea(4, 40);
		_titleTxt.setDragEnabled(true);
		label.setLabelFor(_titleTxt);

		// Only the text areas get weight 1.0, so a resize stretches them while the labels keep
		// their preferred size.
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		add(new JScrollPane(_titleTxt), gbc);

		msg = "Header Text:";
		label = new JLabel(msg);
		label.setDisplayedMnemonic('H');

		gbc.fill = GridBagConstraints.NONE;
		gbc.gridy = 1;
		gbc.gridx = 0;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		add(label, gbc);

		_headerTxt = new RmaJTextArea(4, 40);
		_headerTxt.setDragEnabled(true);
		label.setLabelFor(_headerTxt);

		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 1;
		add(new JScrollPane(_headerTxt), gbc);

		msg = "Footer Text:";
		label = new JLabel(msg);
		label.setDisplayedMnemonic('F');

		gbc.fill = GridBagConstraints.NONE;
		gbc.gridy = 2;
		gbc.gridx = 0;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		add(label, gbc);

		_footerTxt = new RmaJTextArea(4, 40);
		label.setLabelFor(_footerTxt);

		_footerTxt.setDragEnabled(true);

		gbc.gridy = 2;
		gbc.gridx = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		add(new JScrollPane(_footerTxt), gbc);

		_titleTxt.addMouseListener(new MouseAdapter()
		{

			@Override
            public void mouseClicked(MouseEvent e)
			{
				// The right-button test also covers platforms where the popup trigger comes with
				// the press or release rather than with the click.
				if(e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e))
				{
					displayPopup(_titleTxt, e.getPoint());
				}
			}
		});

		_headerTxt.addMouseListener(new MouseAdapter()
		{

			@Override
            public void mouseClicked(MouseEvent e)
			{
				if(e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e))
				{
					displayPopup(_headerTxt, e.getPoint());
				}
			}
		});

		_footerTxt.addMouseListener(new MouseAdapter()
		{

			@Override
            public void mouseClicked(MouseEvent e)
			{
				if(e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e))
				{
					displayPopup(_footerTxt, e.getPoint());
				}
			}
		});
	}

	protected void displayPopup(final RmaJTextArea area, Point pt)
	{
		JPopupMenu popup = new JPopupMenu();

		JMenuItem mi = new JMenuItem("Set Font...");
		mi.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				ReportsHeaderFooterTab.this.displayFontChooser(area);
			}
		});
		popup.add(mi);

		// The point comes from the click on this same area, so it is already in the area's
		// coordinates.
		popup.show(area, pt.x, pt.y);
	}

	protected void displayFontChooser(RmaJTextArea area)
	{
		FontChooser fc;
		// FontChooser needs a Dialog or a Frame as its owner, so the constructor is picked by the
		// type of the window holding this panel.
		Window w = SwingUtilities.windowForComponent(this);
		if(w instanceof Dialog)
		{
			Dialog d = (Dialog) w;
			fc = new FontChooser(d, "Change Font", true, area.getFont());
		}
		else
		{
			Frame f = (Frame) w;
			fc = new FontChooser(f, "Change Font", true, area.getFont());
		}

		// The chooser is modal, so this line runs only after the user closes it; null means no
		// font was chosen, and the area and modified flag stay as they were.
		Font f = fc.getSelectedFont();
		if(f == null)
		{
			return;
		}

		area.setFont(f);
		setModified(true);
	}

	protected void clearPanel()
	{
		_titleTxt.setText("");
		_headerTxt.setText("");
		_footerTxt.setText("");

		// In Swing a null font makes each area inherit its parent's font again, undoing any font
		// set for a previous report.
		_titleTxt.setFont(null);
		_headerTxt.setFont(null);
		_footerTxt.setFont(null);
	}

	public void fillPanel(UserReport report)
	{
		_selectedReport = report;

		// Clearing first means a null report, or one without header/footer data, leaves all three
		// areas empty.
		clearPanel();

		if(_selectedReport == null)
		{
			return;
		}

		UserReportHeaderFooter hf = report.getHeaderFooter();
		if(hf == null)
		{
			return;
		}

		_titleTxt.setText(hf.getTitle());
		_headerTxt.setText(hf.getHeader());
		_footerTxt.setText(hf.getFooter());

		_titleTxt.setFont(hf.getTitleFont());
		_headerTxt.setFont(hf.getHeaderFont());
		_footerTxt.setFont(hf.getFooterFont());
	}

	@Override
    public boolean savePanel()
	{
		if(_selectedReport == null)
		{
			return true;
		}

		UserReportHeaderFooter hf = _selectedReport.getHeaderFooter();
		if(hf == null)
		{
			// A report with no header/footer data gets a new one here, so text typed for it is not
			// lost.
			hf = new UserReportHeaderFooter();
			_selectedReport.setHeaderFooter(hf);
		}

		hf.setTitle(_titleTxt.getText());
		hf.setHeader(_headerTxt.getText());
		hf.setFooter(_footerTxt.getText());

		// A font is copied only when the area reports one as set, which leaves the report's stored
		// font alone otherwise.
		if(_titleTxt.isFontSet())
		{
			hf.setTitleFont(_titleTxt.getFont());
		}
		if(_headerTxt.isFontSet())
		{
			hf.setHeaderFont(_headerTxt.getFont());
		}
		if(_footerTxt.isFontSet())
		{
			hf.setFooterFont(_footerTxt.getFont());
		}

		return true;
	}
}
