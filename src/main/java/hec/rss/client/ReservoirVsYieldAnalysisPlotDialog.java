/*
 * Opens a 1000 by 800 plot dialog titled for the reservoir storage versus yield analysis, passing
 * the given data to its base class.
 */
package hec.rss.client;

import hec.gfx2d.G2dDialogIndividualSelect;
import hec.gfx2d.G2dLineProperties;

import java.awt.Color;
import java.awt.Frame;
import java.util.Vector;

public class ReservoirVsYieldAnalysisPlotDialog extends G2dDialogIndividualSelect
{

	ReservoirVsYieldAnalysisPlotDialog(Frame parent, Vector theData)
	{
		super(parent, "Reservoir Storage Vs. Yield Analysis", theData);
		this.setSize(1000,800);
	}

	
	
	/**
	 * Line style: solid blue line, no point markers.
	 */
	private G2dLineProperties getLineProperties()
	{
		G2dLineProperties theLineProp = new G2dLineProperties();
		theLineProp._drawLine = true;
		theLineProp._lineColor = Color.BLUE;
		theLineProp._drawPoints = false;
		
		return theLineProp;
	}
}
