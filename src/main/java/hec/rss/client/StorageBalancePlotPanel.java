/*
 * Plots a reservoir system operation set's storage pattern for one day of the year, as one stacked
 * viewport per reservoir. Each viewport carries dashed markers for system zone storage and
 * reservoir zone storage on that day. Editing the date runs dateChangeAction, which saves the text
 * and rebuilds through fillPlots. fillPlots builds the viewports and then calls computeZones to
 * add the markers. The popup plot runs computeZones again on its own panel, with marker labels
 * shown and axis tics kept.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.data.Parameter;
import hec.gfx2d.AxisLabel;
import hec.gfx2d.G2dDialog;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.G2dMarkerProperties;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.HotPlotDefaults;
import hec.gfx2d.PlotDefaults;
import hec.gfx2d.PlotDefaultsManager;
import hec.gfx2d.PlotLayout;
import hec.gfx2d.SimpleArray;
import hec.gfx2d.Viewport;
import hec.gfx2d.ViewportLayout;
import hec.heclib.util.HecTime;
import hec.rss.model.ResSystemOpSet;
import hec.rss.model.ReservoirElement;
import hec.rss.model.SystemStorageZone;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

import rma.swing.RmaInsets;
import rma.swing.RmaJCalendarField;
import rma.swing.RmaJTextField;

public class StorageBalancePlotPanel extends JPanel {
	
	G2dPanel _plot;
	private RmaJTextField _dateField;
	/**
	 * Day and month in the field's DDMMM form, default 01Jan; fillPlots writes it back into the
	 * field on every rebuild.
	 */
	private String _date = "01Jan";
	private PlotLayout _plotLayout;
	/**
	 * The operation set being plotted; fillPlots sets it, and computeZones and the popup title
	 * read it.
	 */
	ResSystemOpSet _resSysOp;
	
	
	public StorageBalancePlotPanel()
	{
		buildPanel();
	}

	private void buildPanel ()
	{
		setLayout(new GridBagLayout());
		GridBagConstraints gridConst = new GridBagConstraints();
		JLabel label = new JLabel("Display Date:");
		 // Constrain for label
		gridConst.gridx = 0;
		gridConst.gridy = 0;
		gridConst.gridwidth = 1;
		gridConst.gridheight = 1;
		gridConst.weightx = 0.0;
		gridConst.weighty = 0.0;
		gridConst.anchor = GridBagConstraints.NORTHWEST;
		gridConst.fill = GridBagConstraints.NONE;
		gridConst.insets = RmaInsets.INSETS5500;
		 
		 add(label, gridConst);
		 
		_dateField = new RmaJCalendarField("DDMMM", "");
		label.setLabelFor(_dateField);
		gridConst.gridx = 1;
		gridConst.gridy = 0;
		gridConst.gridwidth = 1;
		gridConst.gridheight = 1;
		gridConst.weightx = 1.0;
		gridConst.weighty = 0.0;
		gridConst.anchor = GridBagConstraints.NORTHWEST;
		gridConst.fill = GridBagConstraints.HORIZONTAL;
		gridConst.insets = RmaInsets.INSETS5505;
		
		add(_dateField, gridConst);
		_dateField.addActionListener(new ActionListener()
		{
			public void actionPerformed (ActionEvent e)
			{
				dateChangeAction();
			}
		});
		
		_plot = new G2dPanel()
		{
			// The popup has its own plot panel, so zone markers are added again there, this time
			// with labels.
			protected G2dDialog createPopupPlot()
			{
				G2dDialog dlg =	m_popupPlotCreator.createPopupPlot(_plot);
				computeZones(true, dlg.getPlotpanel());
				dlg.setTitle("System Storage Balance Plot - " + _resSysOp.getDisplayName());
				return dlg;
			}
		};
		
		gridConst.gridx = 0;
		gridConst.gridy = 1;
		gridConst.gridwidth = 2;
		gridConst.gridheight = 1;
		gridConst.weightx = 1.0;
		gridConst.weighty = 1.0;
		gridConst.anchor = GridBagConstraints.NORTHWEST;
		gridConst.fill = GridBagConstraints.BOTH;
		gridConst.insets = RmaInsets.INSETS5555;
		
		add (_plot, gridConst);

}
	
	
	private void fillPlots()
	{
		fillPlots(_resSysOp);
	}

	public void fillPlots(ResSystemOpSet aResSysOp)
	{
		// A fresh layout on each call, so viewports from an earlier date are not carried over.
		_plotLayout = new PlotLayout();
		_dateField.setText(_date);
		_resSysOp = aResSysOp;

		if (_resSysOp != null)
		{
			int[] ids = _resSysOp.getReservoirSystemOp().getReservoirIDs();
			HecTime time = new HecTime();
			// The field holds only day and month, so a fixed year is appended: "01Jan" becomes
			// "01Jan1900".
			time.setDate(_dateField.getText() + "1900");
			// Each row holds one value per reservoir followed by the shared x value: with 3
			// reservoirs, data[j][0..2] are the reservoirs' values and data[j][3] is the x
			// coordinate.
			double[][] data = _resSysOp.getResStoragePattern(time);
			
			for(int i=0; i<ids.length; ++i)
			{
				ReservoirElement res = (ReservoirElement)  _resSysOp.getReservoirSystemOp().getSystem().getElement(ids[i]);
				
				// A reservoir id with no element gets no viewport.
				if (res != null)
				{
		            double[] x = new double[data.length];
		            double[] y = new double[data.length];
					
					for(int j=0; j<data.length; ++j)
					{
						x[j] = data[j][ids.length];
						y[j] = data[j][i];
					}
										
					ViewportLayout viewportLayout = _plotLayout.addViewport();
					
					viewportLayout.setAxisLabel("X1", "Storage (%S)");
					SimpleArray curve = getReservoirCurve(x, y, res);
					viewportLayout.addCurve("Y1", curve);
					
					viewportLayout.setAxisLabel("Y1", res.getName());
	
	     		}
	 		}
			_plotLayout.setHasLegendOff();
			_plotLayout.setHasToolbar(false);
			// The global plot defaults are replaced by HotPlotDefaults only while the panel is
			// built, then restored so that other plots keep the previous defaults.
			PlotDefaults currentDefaults = PlotDefaultsManager.getDefaults();
			HotPlotDefaults defaults = new HotPlotDefaults();
			PlotDefaultsManager.setDefaults(defaults);

			 _plot.buildComponents(_plotLayout);
			_plot.setDisplayUnitsSystem(ClientApp.Workspace().getUnitSystem());
			computeZones(false, _plot);
			_plot.setHorizontalViewportSpacing(0);
			PlotDefaultsManager.setDefaults(currentDefaults);
		}
		
	}
	
	private SimpleArray getReservoirCurve(double[] x, double[] y, ReservoirElement elem)
	{
		SimpleArray curve = new SimpleArray();
		curve.setYAxisName(elem.getName());
		curve.setUnitSystem(ClientApp.Workspace().getUnitSystem());
		curve.setData(x, y);
		curve.setXParameterId(Parameter.PARAMID_STOR);
				
		return curve;
	}
	
	/**
	 * The text is saved first because fillPlots writes _date back into the field.
	 */
	final void dateChangeAction()
	{
		_date = _dateField.getText();
		_plot.clearPanel();
		fillPlots();
		_plot.repaint();
	}
	 
	/**
	 * For each system storage zone and each viewport with a matching reservoir, adds two dashed
	 * markers for the date in the field. One sits on axis 0 at the system zone storage, the other
	 * on axis 1 at that reservoir's zone storage. Labels appear only on the interactive plot. The
	 * embedded plot instead hides the y tics, and the x tics on the last viewport, and both plots
	 * drop the major grid lines.
	 */
	final void computeZones(boolean forInteractivePlot, G2dPanel plotpanel )
	{
		if (forInteractivePlot)
			plotpanel.setTitle("System Storage Plot - " + _resSysOp.getName());
		Viewport[] viewports = plotpanel.getViewports();
		double rzval = 0.0;
		HecTime time = new HecTime();
		time.setDate(_dateField.getText() + "1900");
		double szval = 0.0;
		
		if (_resSysOp != null)
		{
			int[] ids = _resSysOp.getReservoirSystemOp().getReservoirIDs();
			int[] szids = _resSysOp.getStorageZoneIDs();
			
			SystemStorageZone aZone;
			for (int j=0; j < szids.length; j++)
			{
				aZone = _resSysOp.getStorageZone(szids[j]);
				String label = aZone.getName();
				szval = _resSysOp.getSysZoneStorage(time, szids[j]);
				G2dMarkerProperties props = new G2dMarkerProperties();
				props.setMarkerValue(szval);
				if (forInteractivePlot)
					props.setMarkerLabel(label);
				props.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
				// system zone markers go on axis 0, reservoir zone markers on axis 1
				props.setDrawOnAxis(0);
				// The same system-zone marker object is added to every viewport.
				for (int i=0; i < viewports.length; i++)
				{
					Viewport viewport = viewports[i];
					if (i < ids.length)
					{
						AxisLabel axisLabel = viewport.getAxisLabel("y1");
						// Integer division shrinks the label as viewports grow: 3 viewports give
						// size 10, and 4 give 7.
						axisLabel.setFontSize(30/viewports.length);
						viewport.addAxisMarker(props);
						rzval = _resSysOp.getResZoneStorage(time, szids[j], ids[i]);
						G2dMarkerProperties props1 = new G2dMarkerProperties();
						props1.setMarkerValue(rzval);
						if (forInteractivePlot)
							props1.setMarkerLabel(_resSysOp.getStorageZone(szids[j]).toString());

						props1.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
						props1.setDrawOnAxis(1);
						viewport.addAxisMarker(props1);
						viewport.setMajorGridYVisible(false);
						viewport.setMajorGridXVisible(false);
						if (!forInteractivePlot)
						{
							viewport.getAxisTics("y1").setVisible(false);
							if(i == viewports.length-1)
								viewport.getAxisTics("x1").setVisible(false);
						}
					}
				}
			}
		}		
	}
}
