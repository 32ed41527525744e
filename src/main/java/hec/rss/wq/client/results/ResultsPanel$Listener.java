/*
 * Responds to the pointer moving over the contour plot by rebuilding the two side plots from the
 * data ResultsPanel.setData loaded. The pointer's x, in UTC epoch seconds, picks a time row of
 * _zvalues, and its y is used as an elevation. From these it builds the constituent's vertical
 * profile at that row, with the selected observed profile drawn over it. It also builds a time
 * series of the constituent interpolated at that elevation, with one point per observed profile.
 * It writes the pointer position, bounds and plot objects back into ResultsPanel fields that the
 * panel's other methods read.
 */
package hec.rss.wq.client.results;

import com.ixnebex.paint.isoclineg2dplot.IsoclineG2dObject;

import hec.data.Parameter;
import hec.data.Units;
import hec.data.UnitsConversionException;
import hec.geometry.WorldRect;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.PairedDataSet;
import hec.gfx2d.TimeSeriesDataSet;
import hec.gfx2d.TitleDrawProp;
import hec.heclib.dss.DSSPathname;
import hec.heclib.util.HecTime;
import hec.io.PairedDataContainer;
import hec.io.TimeSeriesContainer;
import hec.rss.wq.model.pv.PairedDataContinuousFunction;
import hec.rss.wq.util.WqI18n;

import java.awt.Color;
import java.text.DecimalFormat;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import rma.lang.RmaMath;
import rma.services.ServiceLookup;

/**
 * One instance is made per setData call and holds the panel whose package fields it reads and
 * writes.
 */
class ResultsPanel$Listener implements IsoclineG2dObject.PointOverListener {
   final ResultsPanel resultsPanel;

   ResultsPanel$Listener(ResultsPanel textPanel) {
      this.resultsPanel = textPanel;
   }

   /**
    * Both arguments are used as model values, not pixels: x is compared with epoch seconds and y
    * with cell elevations.
    */
   public void pointOver(Double screenX, Double screenY) {
      // Stored before the range check, so showProfilesChecked can replay this position later even
      // when it lies outside the rows.
      this.resultsPanel._prevGradientPlotX = screenX;
      this.resultsPanel._prevGradientPlotY = screenY;
      double depth = screenY;
      // pointOverDepth is the elevation in the file's units; setDisplayUnitsSystem converts it
      // again for the time series title.
      this.resultsPanel.pointOverDepth = depth;
      String elevationPlot = "Elevation";
      // Maps x linearly onto row indices and truncates. Example: with 11 rows, x halfway between
      // start and end gives 5.0, so row 5. A position outside the rows leaves the plots
      // unchanged.
      int index = (int)RmaMath.linearInterpolate((double)this.resultsPanel._startDate.toEpochSecond(ZoneOffset.UTC), 0.0D, (double)this.resultsPanel._endDate.toEpochSecond(ZoneOffset.UTC), (double)(this.resultsPanel._zvalues.length - 1), screenX);
      if (index < 0 || index >= this.resultsPanel._zvalues.length) {
         return;
      } else {
         // Profile arrays have one entry per cell, and series arrays have one entry per time row.
         double[] xValues = new double[this.resultsPanel._elevations.length];
         double[] yValues = new double[this.resultsPanel._elevations.length];
         double[] tsValues = new double[this.resultsPanel._zvalues.length];
         int[] tsTimes = new int[this.resultsPanel._zvalues.length];
         DateTimeFormatter df = DateTimeFormatter.ofPattern("ddMMMyyyy");
         DateTimeFormatter tf = DateTimeFormatter.ofPattern("HHmm");
         // HecTime for the first date stamp, built from its day-month-year and hour-minute text;
         // wseTime is reset to it for each row.
         HecTime startTime = new HecTime(df.format(this.resultsPanel._startDate), tf.format(this.resultsPanel._startDate));
         HecTime wseTime = new HecTime(startTime);
         // Needs _elevations in ascending order, as Arrays.binarySearch requires. A miss returns
         // -(insertion point) - 1, which is turned back into the insertion point: with elevations
         // 10, 20, 30 and y 25 the search returns -3, so elevIndex is 2 and the value is
         // interpolated between the cells at 20 and 30.
         int elevIndex = Arrays.binarySearch(this.resultsPanel._elevations, screenY);
         if (elevIndex < 0) {
            elevIndex = -1 * (elevIndex + 1);
         }

         // The cell below; at the bottom both indices point at cell 0, and above the top cell
         // both point at the top cell.
         int prevElevIndex = elevIndex - 1;
         if (prevElevIndex < 0) {
            prevElevIndex = elevIndex;
         }

         // A y above every cell gives an insertion point equal to the length: with three cells y
         // 35 gives 3, prevElevIndex is already 2, and elevIndex is clamped to 2 as well.
         if (elevIndex >= this.resultsPanel._elevations.length) {
            elevIndex = this.resultsPanel._elevations.length - 1;
         }

         String dateTimeString = "";

         for(int t = 0; t < this.resultsPanel._zvalues.length; ++t) {
            // Rows whose water surface lies below the pointer have no water at that elevation and
            // get negative infinity, as do rows where either neighbouring cell holds the invalid
            // flag.
            if (this.resultsPanel._wse[t] < screenY) {
               tsValues[t] = Double.NEGATIVE_INFINITY;
            } else {
               double val0;
               if (this.resultsPanel._zvalues[t][prevElevIndex] != this.resultsPanel._invalidDataValue) {
                  val0 = this.resultsPanel._zvalues[t][prevElevIndex];
               } else {
                  val0 = Double.NEGATIVE_INFINITY;
               }

               double val1;
               if (this.resultsPanel._zvalues[t][elevIndex] != this.resultsPanel._invalidDataValue) {
                  val1 = this.resultsPanel._zvalues[t][elevIndex];
               } else {
                  val1 = Double.NEGATIVE_INFINITY;
               }

               if (val0 != Double.NEGATIVE_INFINITY && val1 != Double.NEGATIVE_INFINITY) {
                  // Equal values need no interpolation; this also handles the clamped case, where
                  // both indices name one cell, before linearInterpolate would get two equal
                  // elevations.
                  if (val0 == val1) {
                     tsValues[t] = val0;
                  } else if (this.resultsPanel._elevations[elevIndex] > this.resultsPanel._wse[t]) {
                     tsValues[t] = val0;
                  } else {
                     // Linear in elevation: cells at 20 and 30 holding 8 and 12 give 10 at y 25.
                     tsValues[t] = RmaMath.linearInterpolate(this.resultsPanel._elevations[prevElevIndex], val0, this.resultsPanel._elevations[elevIndex], val1, depth);
                  }
               } else {
                  tsValues[t] = Double.NEGATIVE_INFINITY;
               }
            }

            wseTime.set(startTime);
            // _times holds day offsets from the start, so 0.5 adds 43200 seconds; the int cast
            // limits offsets to about 24855 days.
            wseTime.addSeconds((int)(86400.0D * this.resultsPanel._times[t]));
            tsTimes[t] = wseTime.value();
            // The hovered row's time text becomes the profile plot title when no observed profile
            // is selected.
            if (t == index) {
               dateTimeString = wseTime.dateAndTime(4);
            }
         }

         // Builds the profile for the hovered row. Cells below the water surface give their value,
         // or negative infinity for the invalid flag, and cells at or above it give negative
         // infinity; y is always the cell elevation. The loop runs over the row's length but reads
         // _elevations, so each row must have one entry per cell.
         for(int i = 0; i < this.resultsPanel._zvalues[index].length; ++i) {
            if (this.resultsPanel._elevations[i] < this.resultsPanel._wse[index]) {
               xValues[i] = this.resultsPanel._zvalues[index][i] != this.resultsPanel._invalidDataValue ? this.resultsPanel._zvalues[index][i] : Double.NEGATIVE_INFINITY;
               yValues[i] = this.resultsPanel._elevations[i];
            } else {
               xValues[i] = Double.NEGATIVE_INFINITY;
               yValues[i] = this.resultsPanel._elevations[i];
            }

            // The elevation bounds are the min and max over the row's cells, recomputed on each
            // call and read by the profile data set's getBounds.
            if (i == 0) {
               this.resultsPanel.maxDepthElevationBounds = this.resultsPanel._elevations[i];
               this.resultsPanel.minDepthElevationBounds = this.resultsPanel._elevations[i];
            } else {
               this.resultsPanel.maxDepthElevationBounds = Math.max(this.resultsPanel._elevations[i], this.resultsPanel.maxDepthElevationBounds);
               this.resultsPanel.minDepthElevationBounds = Math.min(this.resultsPanel._elevations[i], this.resultsPanel.minDepthElevationBounds);
            }
         }

         // A single curve of elevation against constituent value, with axis labels built from the
         // panel's parameter and unit strings, such as "temperature (C)".
         PairedDataContainer pdc = new PairedDataContainer();
         pdc.xOrdinates = xValues;
         pdc.yOrdinates = new double[][]{yValues};
         pdc.xunits = this.resultsPanel.waterQualityValueParameter + " (" + this.resultsPanel.waterQualityValueUnits + ")";
         pdc.yunits = elevationPlot + " (" + this.resultsPanel.waterQualityLocationUnits + ")";
         pdc.curveVisible = new boolean[]{true};
         pdc.numberCurves = 1;
         pdc.numberOrdinates = this.resultsPanel._elevations.length;
         this.resultsPanel.depthTempPanel.setVisible(false);
         // Overrides the bounds so x spans the global minZValue to maxZValue and y spans the cell
         // elevation range. This keeps the axes the same from one pointer position to the next
         // instead of fitting each profile.
         this.resultsPanel.depthTempPDC = new PairedDataSet(pdc) {
            public WorldRect getBounds() {
               WorldRect r = super.getBounds();
               r.w = ResultsPanel$Listener.this.resultsPanel.minZValue;
               r.e = ResultsPanel$Listener.this.resultsPanel.maxZValue;
               r.n = ResultsPanel$Listener.this.resultsPanel.maxDepthElevationBounds;
               r.s = ResultsPanel$Listener.this.resultsPanel.minDepthElevationBounds;
               return r;
            }

            public String getYAxisName() {
               return "Elevation (%S)";
            }
         };
         String obsPDC;
         // With an observed profile selected, its pathname's D part names the plot, or its E part
         // when D is blank; otherwise the hovered row's time does.
         if (this.resultsPanel._selectedObsPDSet != null && this.resultsPanel._selectedObsPDSet._pairedData != null) {
            DSSPathname pathname = new DSSPathname(this.resultsPanel._selectedObsPDSet._pairedData.getFullName());
            obsPDC = pathname.getDPart();
            if (obsPDC == null || obsPDC.trim().isEmpty()) {
               obsPDC = pathname.getEPart();
            }
         } else {
            obsPDC = dateTimeString;
         }

         this.resultsPanel.depthTempPDC.setYParameterId(Parameter.PARAMID_ELEV);
         this.resultsPanel.depthTempPDC.setUnitSystem(Units.getUnitSystemForUnits(this.resultsPanel.waterQualityLocationUnits));
         this.resultsPanel.depthTempPDC.setName(obsPDC);
         List<PairedDataSet> pdcs = new ArrayList();
         // This localized label is the name the profile data set keeps for the legend.
         this.resultsPanel.depthTempPDC.setName(WqI18n.create("WqContourPlot.Legend.ModelData.Label").getText());
         pdcs.add(this.resultsPanel.depthTempPDC);
         this.resultsPanel.depthTempPanel.buildComponents(pdcs);
         // The selected observed profile is drawn in red over the model profile only while Show
         // Profiles is checked.
         if (this.resultsPanel._selectedObsPDSet != null && this.resultsPanel._showProfilesCheckBox.isSelected()) {
            G2dLineProperties lineProps = new G2dLineProperties();
            lineProps.setLineColor(Color.RED);
            this.resultsPanel._selectedObsPDSet.setName(WqI18n.create("WqContourPlot.Legend.ObsData.Label").getText());
            this.resultsPanel.depthTempPanel.addPlotObject(this.resultsPanel._selectedObsPDSet, lineProps, true);
         }

         this.resultsPanel.depthTempPanel.getViewportAxis(this.resultsPanel.depthTempPanel.getViewports()[0], 2);
         TitleDrawProp tProp = new TitleDrawProp();
         // The title reads, for example, "Elevation vs temperature at Time: " followed by the name
         // chosen above.
         tProp.setLabel(elevationPlot + " vs " + this.resultsPanel.waterQualityValueParameter + " at Time: " + obsPDC);
         tProp.setFontSize(14);
         tProp.setMaxFontSize(14);
         tProp.setMinFontSize(14);
         tProp.setDrawTitle(true);
         this.resultsPanel.depthTempPanel.getTitlePanel().setProperties(tProp);
         this.resultsPanel.tempTimeSeriesPanel.setVisible(false);
         TimeSeriesContainer tsc = new TimeSeriesContainer();
         tsc.numberValues = tsValues.length;
         tsc.times = tsTimes;
         tsc.values = tsValues;
         tsc.units = this.resultsPanel.waterQualityValueParameter + " (" + this.resultsPanel.waterQualityValueUnits + ")";
         // Constituent value over time at the pointer elevation; its y bounds are fixed to the
         // global minZValue to maxZValue, like the profile's x bounds.
         this.resultsPanel.constituentTimeSeries = new TimeSeriesDataSet(tsc) {
            public WorldRect getBounds() {
               WorldRect r = super.getBounds();
               r.s = ResultsPanel$Listener.this.resultsPanel.minZValue;
               r.n = ResultsPanel$Listener.this.resultsPanel.maxZValue;
               return r;
            }
         };
         List<WQConstituentTSProfilePoint> obsPoints = new ArrayList();
         // Observed profiles for the current constituent, as setData stored them; a missing list
         // means no observation points.
         List<PairedDataSet> obsprofileData = (List)this.resultsPanel._obsPDCsForConstituents.get(this.resultsPanel.waterQualityValueParameter);
         if (obsprofileData != null) {
            Iterator profileIterator = obsprofileData.iterator();

            while(profileIterator.hasNext()) {
               PairedDataSet pairedDataSet = (PairedDataSet)profileIterator.next();
               // Each point is a one-value clone of the model series, so it keeps the series'
               // units.
               TimeSeriesContainer pointerOverTsc = (TimeSeriesContainer)tsc.clone();
               PairedDataContainer pc = pairedDataSet._pairedData;
               DSSPathname pathname = new DSSPathname(pc.fullName);
               // parseDssTimeMinutes turns the E part into minutes since the HecTime reference
               // date, then the value is cast to int.
               double time = ResultsPanel.parseDssTimeMinutes(pathname.getEPart());
               pointerOverTsc.times = new int[]{(int)time};
               double[] xData = pc.yOrdinates[0];
               double[] yData = pc.xOrdinates;
               // The profile's y ordinates and x ordinates are passed in that order, and the
               // function is asked for the value at the pointer elevation.
               PairedDataContinuousFunction function = new PairedDataContinuousFunction(xData, yData);
               Double v = function.interpolate(screenY);
               // A null answer leaves this profile out of the time series plot.
               if (v != null) {
                  pointerOverTsc.values = new double[]{v};
                  pointerOverTsc.setName(pathname.getEPart());
                  // The point carries the global value range and the model series' first and last
                  // times.
                  WQConstituentTSProfilePoint point = new WQConstituentTSProfilePoint(pointerOverTsc, this.resultsPanel.minZValue, this.resultsPanel.maxZValue, tsc.times[0], tsc.times[tsc.times.length - 1]);
                  point.setName(pathname.getEPart());
                  obsPoints.add(point);
               }
            }
         }

         int elevationUnits = Units.getUnitSystemForUnits(this.resultsPanel.waterQualityLocationUnits);
         double currentZValue = 0.0D;

         try {
            // Converts the pointer elevation from the file's unit system to the display unit
            // system; on failure the stack trace is printed and the title shows .00.
            currentZValue = Units.convertUnits(this.resultsPanel.pointOverDepth, Parameter.PARAMID_ELEV, elevationUnits, this.resultsPanel.displayUnitsSystem);
         } catch (UnitsConversionException e) {
            e.printStackTrace();
         }

         // Two decimals with no forced integer digit: 123.456 prints as 123.46 and 0.5 as .50.
         DecimalFormat decimalFormat = new DecimalFormat("###.00");
         // Fills "{0} at {1} : {2} {3}", giving for example "temperature at Elevation : 123.46
         // ft".
         String pointOverValuePlot = this.resultsPanel.timeSeriesPlotTitleFormat.format(new String[]{this.resultsPanel.waterQualityValueParameter, elevationPlot, decimalFormat.format(currentZValue), this.resultsPanel.displayUnitsString});
         // The model series is installed first, and each observation point is then added as its
         // own plot object.
         this.resultsPanel.tempTimeSeriesPanel.buildComponents(Collections.singletonList(this.resultsPanel.constituentTimeSeries));
         Iterator pointIterator = obsPoints.iterator();

         while(pointIterator.hasNext()) {
            WQConstituentTSProfilePoint obsPoint = (WQConstituentTSProfilePoint)pointIterator.next();
            this.resultsPanel.tempTimeSeriesPanel.addPlotObject(obsPoint);
         }

         this.resultsPanel.constituentTimeSeries.setName(pointOverValuePlot);
         this.resultsPanel.tempTimeSeriesPanel.setLegendVisible(false);
         TitleDrawProp pointOverValuePlotprop = new TitleDrawProp();
         pointOverValuePlotprop.setLabel(pointOverValuePlot);
         pointOverValuePlotprop.setFontSize(14);
         pointOverValuePlotprop.setMaxFontSize(14);
         pointOverValuePlotprop.setMinFontSize(14);
         pointOverValuePlotprop.setDrawTitle(true);
         this.resultsPanel.tempTimeSeriesPanel.getTitlePanel().setProperties(pointOverValuePlotprop);
         ServiceLookup.getUnitsDisplayService().updateUnitSystem(this.resultsPanel);
         // The glyphs for the observation points, mapped to WaterQualityProfileDotGlyph in
         // ResultsPanel's static block, get the selected observation time and the Show Profiles
         // state. They are updated only when the constituent has an observed profile list.
         Iterator glyphIterator = this.resultsPanel.tempTimeSeriesPanel.getViewports()[0].getGlyphVector().iterator();

         while(glyphIterator.hasNext()) {
            Object g = glyphIterator.next();
            if (g instanceof WaterQualityProfileDotGlyph) {
               WaterQualityProfileDotGlyph tsProfileGlyph = (WaterQualityProfileDotGlyph)g;
               List<PairedDataSet> pairedDataSets = (List)this.resultsPanel._obsPDCsForConstituents.get(this.resultsPanel.waterQualityValueParameter);
               if (pairedDataSets != null) {
                  tsProfileGlyph.setSelectedTime(this.resultsPanel._selectedObsTime);
                  tsProfileGlyph.setShowProfiles(this.resultsPanel._showProfilesCheckBox.isSelected());
               }
            }
         }

         // Both panels were hidden before their contents were replaced and are shown again here;
         // an exception in between leaves them hidden.
         this.resultsPanel.tempTimeSeriesPanel.setVisible(true);
         this.resultsPanel.depthTempPanel.setLegendVisible(this.resultsPanel._showPlotLegendCheckBox.isSelected());
         this.resultsPanel.depthTempPanel.setVisible(true);
         // Same legend placement as showPlotLegendChecked.
         if (this.resultsPanel._showPlotLegendCheckBox.isSelected()) {
            this.resultsPanel.depthTempPanel.moveLegendToPosition(7);
         }

      }
   }
}
