/*
 * A single shared instance registers two data types, "Range" and "Other", under the "Excel" source
 * type. It lets a user pick a file and then a workbook and range in a modal ExcelDialog. The
 * choice comes back as an ExternalDataLocation.
 */
package hec.rss.plugins.excelrange;

import hec.externalplugin.ExternalDataLocation;
import hec.externalplugin.ExternalDataType;
import hec.externalplugin.SelfRegisteringExternalDataPlugin;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;

/**
 * This is a plugin used to extract data from a range in an Excel spreadsheet.
 * 
 */
public final class ExcelDataRangePlugin extends SelfRegisteringExternalDataPlugin
{
	// singleton instance of ExcelDataRangePlugin
	private static final ExcelDataRangePlugin INSTANCE = new ExcelDataRangePlugin();
	
	/**
	 * Filled once by the constructor and never changed afterwards.
	 */
	private final List<ExternalDataType> dataTypes = new ArrayList<ExternalDataType>();
	
	/**
	 * Private constructor to prevent instantiation.
	 */
	private ExcelDataRangePlugin()
	{
		{
			final ExternalDataType rangeDataType = new ExternalDataType();
			// These overridden methods return constants, so they give full values even while the
			// constructor is still running.
			rangeDataType.setPluginName(this.getName());
			rangeDataType.setSourceType(this.getSupportedSourceType());
			rangeDataType.setDataType("Range");
			this.dataTypes.add(rangeDataType);
		}
		
		{
			final ExternalDataType rangeDataType = new ExternalDataType();
			rangeDataType.setPluginName(this.getName());
			rangeDataType.setSourceType(this.getSupportedSourceType());
			rangeDataType.setDataType("Other");
			this.dataTypes.add(rangeDataType);
		}
	}
	
	/**
	 * Get the static plugin instance.
	 * @return the singleton ExcelDataRangePlugin instance
	 */
	public static ExcelDataRangePlugin getPlugin()
	{
		return INSTANCE;
	}
	
	@Override
	public final String getName()
	{
		return "Excel Data Plugin";
	}
	
	@Override
	public final String getDescription()
	{
		return "Loads a range of data from an Excel workbook";
	}
	
	@Override
	public final String getSupportedSourceType()
	{
		return "Excel";
	}
	
	@Override
	public final List<ExternalDataType> getSupportedDataTypes()
	{
		// Reads the list from the shared instance and copies it, so changes to the returned list
		// never reach the plugin's own list.
		return new ArrayList<ExternalDataType>(ExcelDataRangePlugin.getPlugin().dataTypes);
	}
	
	@Override
	public final ExternalDataLocation selectSourceAndDataLocation(final ExternalDataType dataType, final ExternalDataLocation previousSelection)
	{
		ExternalDataLocation retVal = null;
		
		String initialDir = "";
		if(previousSelection != null)
		{
			initialDir = previousSelection.getSource();
		}
		
		final JFileChooser chooser = new JFileChooser(initialDir);
		// A null parent centres the chooser on the screen rather than on a window.
		final int selection = chooser.showOpenDialog(null);
		if(selection == JFileChooser.APPROVE_OPTION)
		{
			final ExcelDialog dialog = new ExcelDialog(chooser.getSelectedFile().getAbsolutePath());
			// The dialog is modal, so this call blocks until it closes, and only then are the
			// workbook and range read.
			dialog.setVisible(true);
			
			final String path = chooser.getSelectedFile().getAbsolutePath();
			// Joins workbook and range with a colon, so workbook Book1 and range A1:B10 give
			// Book1:A1:B10.
			final String dataLocation = dialog.getSelectedWorkbook() + ":" + dialog.getSelectedRange();
			retVal = new ExternalDataLocation();
			retVal.setSource(path);
			retVal.setDataLocation(dataLocation);
		}
		
		// Null when the file chooser was cancelled or closed.
		return retVal;
	}
	
	public static void main(String[] args)
	{
	}

	public static void main(Object[] args)
	{
	}
}
