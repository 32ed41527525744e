/*
 * Draws every curve of a SeasonalPairedValuesData as point-marked line segments, and gives a
 * date/value tooltip for a data point under the mouse. draw loads the inherited _line from the
 * data object's plot arrays and stores it in _lineArray. getToolTipText searches _lineArray, so it
 * returns null until a draw has filled it.
 */
package hec.rss.client;

import hec.data.DataSetException;
import hec.data.Units;
import hec.geometry.LocalPt;
import hec.geometry.Scale;
import hec.geometry.WorldPt;
import hec.gfx2d.G2dGlyph;
import hec.gfx2d.G2dLine;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.Viewport;
import hec.heclib.util.HecTime;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import rma.util.RMAConst;
import rma.util.RMAIO;

public class  SeasonalPairedValuesGlyph extends G2dGlyph
{
	SeasonalPairedValuesData _obj;
    G2dLine[] _lineArray=null;
/**
 * Constructor.
 *
 * @param vport Owning viewport.
 * @param obj Associated object.
 * @param scale Associated graphics scale.
 */
public SeasonalPairedValuesGlyph(Viewport vport, SeasonalPairedValuesData obj, Scale scale)
{
    super(vport, obj, scale);
    _obj = obj;
    G2dLineProperties lineProperties = _line.getProperties();
    lineProperties._drawPoints = true;
    lineProperties._symbolSize=3;
    _line.setProperties(lineProperties);
    // Sized by the number of curves at construction; a later change in the data's curve count does
    // not resize it.
    _lineArray=new G2dLine[_obj.numberCurves];
}

/**
 * Draw method for rendering this glyph.
 *
 * @param g Graphics context.
 */
public void draw(Graphics g)
{
    if(_obj.tdata == null || _obj.ydata == null)
    {
        return;
    }
    Rectangle vport = getVisibleRect();
    _line.clearLineData();
    // Points are buffered and handed to the line in chunks of at most this many.
    int maxvals = 10000;
    double[] x = new double[maxvals];
    double[] y = new double[maxvals];

    for(int curve=0;curve<_obj.numberCurves;curve++)
    {
        int nvals = 0;
        double y_value=0;
        for(int i = 0; i < _obj.tdata.length; i++)
        {
            double x_value=_obj.tdata[i];
            y_value=_obj.ydata[curve][i];
            // An invalid time or value ends the current run, so gaps in the data break the line.
            if(!RMAConst.isValidValue(x_value)||!RMAConst.isValidValue(y_value))
            {
                if(nvals > 0)
                {
                    _line.addLineData(x, y, nvals);
                    nvals = 0;
                }
            }
            else {
                x[nvals] = x_value;
                y[nvals] = y_value;
                ++nvals;
            }
            if(nvals >= maxvals)
            {
                _line.addLineData(x, y, nvals);
                nvals = 0;
            }
        }
        if(nvals > 0)
        {
            // A final point with a negative-infinity value at the last time is added after each
            // curve's run. The earlier flush at maxvals keeps this slot inside the buffer.
            x[nvals] = x[nvals-1];
            y[nvals] = Double.NEGATIVE_INFINITY;
            ++nvals;
        }
        if(nvals > 0)
        {
            _line.addLineData(x, y, nvals);
        }
        // Every curve is added to the same _line, so each slot ends up holding that one object,
        // carrying the segments of all curves.
        _lineArray[curve]=_line;
    }
    for(int i=0;i<_lineArray.length;i++)
    {
        _lineArray[i].drawLine(g, vport);
    }
}



    public String getToolTipText(MouseEvent e) {
        if (e == null) return null;
        LocalPt lpt=new LocalPt(e.getX(),e.getY());
        for(int count=0;count<_lineArray.length;count++) {
            if (_lineArray[count] == null) continue;
            _line=_lineArray[count];
            if ( _line.contains(lpt)) {
                LocalPt dlpt=_line.getNearestDataPt(lpt);
                WorldPt dwpt = new WorldPt();
                double dist=_line.getNearestDataPt(lpt,dwpt);
                if(dist != Double.NEGATIVE_INFINITY) {
                  // The local x is mapped back to world minutes on axis 0, and dividing by 1440
                  // gives whole days for the date label.
                  int minute=(int)_scale.getAxis(0).l2w(dlpt.x);
                   int hecMinutes = minute / 1440;
                   String dateTime = HecTime.juldat(hecMinutes, 4);

                    // Drops the last four characters of the date string.
                    String label =dateTime.substring(0,dateTime.length() - 4);
                    try {
                        // Converts the value from the data's unit system to the display units. If
                        // conversion fails, the unconverted value is shown instead.
                        double returnValue = Units.convertUnits(dwpt.n,_obj.getYParameterId(),_obj.getUnitSystem(), _scale.getDisplayUnitSystem());
                        return new String("[" + label + " ," +RMAIO.setPrecision2(returnValue,0) + "]");
                    } catch (DataSetException ex) {
                        return new String("[" + label + " ," +RMAIO.setPrecision2(dwpt.n,0) + "]");
                    }

                }
            }
        }
        return null;
    }
}
