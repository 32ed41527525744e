package hec.rss.plugins.excelrange;

import hec.plugins.excel.ExcelPanel;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

import rma.swing.RmaInsets;
import rma.util.RMAIO;

/**
 * Modal dialog that shows an Excel file for selecting a workbook and range.
 *
 */
public class ExcelDialog extends JDialog
{
	protected ExcelPanel _excelPanel;
	
	/**
	 * Create a new ExcelDialog.
	 * 
	 * @param filePath This is the full path of the file to be loaded.
	 */
	public ExcelDialog(final String filePath)
	{
		// The Dialog cast selects the owner-and-modality constructor; true makes it modal so
		// setVisible blocks the caller.
		super((Dialog)null, true);
		
		// Controls must exist first because loading goes into _excelPanel; pack runs last so the
		// size fits the loaded file.
		this.buildControls();
		this.loadExcelFile(filePath);
		this.pack();
		this.setLocationRelativeTo(this.getParent());
	}
	
	/**
	 * Build the controls for the dialog.
	 */
	protected void buildControls()
	{
		this.getContentPane().setLayout(new GridBagLayout());

		{
			_excelPanel = new ExcelPanel();
			final GridBagConstraints c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 0;
			c.weightx = 1.0;
			c.weighty = 1.0;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.fill = GridBagConstraints.BOTH;
			c.insets = RmaInsets.INSETS5505;
			this.getContentPane().add(_excelPanel, c);
			this.setJMenuBar(_excelPanel.getJMenuBar());
		}
		
		this.addListeners();
	}

	/**
	 * Add the window listener that closes the dialog.
	 */
	protected void addListeners()
	{
		// Closing from the title bar goes through close(), so the window is disposed rather than
		// only hidden.
		this.addWindowListener(
				new WindowAdapter()
				{
					public void windowClosing(WindowEvent e)
					{
						_excelPanel.close();
						ExcelDialog.this.close();
					}
				});
	}
	
	/**
	 * Load the given file into the ExcelPanel and use its name as the title if loading succeeds.
	 * 
	 * @param filePath The excel file to load.
	 */
	protected void loadExcelFile(final String filePath)
	{
		// When loading fails the dialog keeps no title.
		if(_excelPanel.loadFile(filePath))
		{
			this.setTitle(RMAIO.getFileNameNoExtension(filePath));
		}
	}
	
	/**
	 * Get the currently selected workbook.
	 * @return The currently selected workbook.
	 */
	public String getSelectedWorkbook()
	{
		return _excelPanel.getSelectedWorkbook();
	}
	
	/**
	 * Get the currently selected range.
	 * @return The currently selected range.
	 */
	public String getSelectedRange()
	{
		return _excelPanel.getSelectedRange();
	}
	
	/**
	 * Close down the dialog.
	 */
	public void close()
	{
		// Releases the panel before the window is disposed.
		_excelPanel.close();
		this.dispose();
	}
}
