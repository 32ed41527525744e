/*
 * Builds the HTML tooltip for the contour plot. The mouse point goes through the first viewport's
 * scale to a time and an elevation, and the plot's function is evaluated there. The text shows the
 * parameter, value, units, time and elevation.
 */
package hec.rss.wq.client.results;

import com.ixnebex.paint.isoclineg2dplot.IsoclineG2dObject;

import hec.geometry.Scale;
import hec.gfx2d.G2dObject;
import hec.gfx2d.G2dPanel;
import hec.heclib.util.HecTime;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.Locale;

import rma.util.RMAIO;

class ResultsPanel$WQToolTipProvider implements WaterQualityIsoclineGlyph$ToolTipProvider {
   private final G2dObject object;
   private final G2dPanel panel;
   private final String units;
   private final String parameter;

   public ResultsPanel$WQToolTipProvider(ResultsPanel resultsPanel, G2dPanel panel, G2dObject object, String parameter, String units) {
      this.panel = panel;
      this.object = object;
      this.parameter = parameter;
      this.units = units;
   }

   public String getToolTipText(MouseEvent e) {
      // No event means no tooltip.
      if (e == null) {
         return null;
      } else {
         Point point = e.getPoint();
         Scale scale = this.panel.getViewports()[0].getScale();
         double modelx = scale.x2e(point.x);
         double modely = scale.y2n(point.y);
         // The object must be an IsoclineG2dObject, or the cast throws ClassCastException.
         IsoclineG2dObject iso = (IsoclineG2dObject)this.object;
         // Mouse x, UTC epoch seconds cut to the minute, goes through HecTime and its
         // "ddMMMyyyy, HH:mm" text back to UTC epoch seconds, which is the x the function is
         // evaluated at. The pattern must match dateAndTime(4).
         HecTime dataTime = HecTime.fromInstant(Instant.ofEpochSecond((long)modelx / 60 * 60), ZoneOffset.UTC);
         DateTimeFormatter newFormat = new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern("ddMMMyyyy, HH:mm").toFormatter(Locale.ENGLISH);
         LocalDateTime localDateTime = LocalDateTime.parse(dataTime.dateAndTime(4), newFormat);
         Double result = (Double)iso.getFunction().compute((double)localDateTime.toEpochSecond(ZoneOffset.UTC), modely);
         String dataValue = "";
         if (result != null) {
            // Two decimals, so 12.3 shows as 12.30; a null result leaves the value blank.
            dataValue = String.format("%2.2f", result);
         }

         // The second line shows, inside brackets, the time text, a space and the elevation passed
         // through RMAIO.setPrecision2 with 2.
         String toolTipText = "<html>" + this.parameter + " " + dataValue + " " + this.units + "<br>[" + dataTime.dateAndTime(4) + " " + RMAIO.setPrecision2(modely, 2) + "]</html>";
         return toolTipText;
      }
   }
}
