/*
 * Profile-plot dialog that only forwards its constructor, plus a static helper that loads profile
 * records for one named reach from a fixed HDF5 file path and shows them in a modal
 * ProfilePlotDialog.
 */
package hec.rss.wq.client.results;

import hec.gfx2d.profilePlot.AnimatedProfileG2dDialog;
import hec.gfx2d.profilePlot.ProfileDataG2dObject;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class ProfilePlotDialog2 extends AnimatedProfileG2dDialog
{

	public ProfilePlotDialog2( Frame parent, String title, boolean modal, Vector dataObjects, Vector colorObjects, boolean showTime, boolean showColorGroup )
	{
		super( parent, title, modal, dataObjects, colorObjects, showTime, showColorGroup );
	}
	
	public static void showTestProfilePlot(String[] args) throws IOException
	{
		File path = new File("J:\\temp\\WaterQuality\\TestPlots\\V2260_WQ--0.h5");	
		
		// The records are read for the named reach from the file above, and the single data object
		// built from them is the only curve passed to the dialog.
		WQProfileDataRecords dataRecords = new WQProfileDataRecords(path, "Healdsburg to Dry Creek RR");
		
		ProfileDataG2dObject g2dObj = new ProfileDataG2dObject(dataRecords, "");	
		
		Vector<ProfileDataG2dObject> dataObjects = new Vector<ProfileDataG2dObject>();
		dataObjects.add(g2dObj);
		// The color-group vector is left empty.
		Vector<ProfileDataG2dObject> colorObjects = new Vector<ProfileDataG2dObject>();
		
		ProfilePlotDialog pd = new ProfilePlotDialog(null, "Test Plot", true, dataObjects, colorObjects, false, true);
		
		pd.setSize(750, 500);
		
		pd.setLocation(600,600);
		// The dialog is modal, so this call blocks until it is closed.
		pd.setVisible(true);
	}

}
