package hec.rss.gfx2d;

import hec.data.DataSetException;
import hec.data.Units;
import hec.geometry.LocalPt;
import hec.geometry.Scale;
import hec.geometry.WorldPt;
import hec.gfx2d.G2dGlyph;
import hec.gfx2d.Viewport;
import hec.heclib.util.HecTime;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.SwingUtilities;

import rma.swing.event.TableChangeListener;
import rma.swing.event.TableUpdateEvent;
import rma.util.RMAConst;
import rma.util.RMAIO;

/**
 * Glyph that draws the curves of a SimpleJTableData and redraws them when
 * the underlying table changes.
 */
public class SimpleJTableGlyph extends G2dGlyph
  implements TableChangeListener {
	SimpleJTableData _obj;
	/**
	 * Shared point buffers for every curve; draw() flushes them at 10000 points, so a curve of any
	 * length is drawn in chunks.
	 */
	double[]         xarray = new double[10000];
	double[]         yarray = new double[10000];
	protected boolean _firstDraw = true;

  public SimpleJTableGlyph(Viewport viewport, SimpleJTableData g2dTableObject, Scale scale) {
    super(viewport, g2dTableObject, scale);
	this._obj = g2dTableObject;
  }

  /**
   * Overrides the superclass method to set the name on each g2dline in _lineArray
   */
  @Override
  protected void buildLineArray() {
	  super.buildLineArray();

	  for (int k = 0; _g2dObject != null && k < _g2dObject.getCurveCount(); k++) {
		  _lineArray[k].setName(((SimpleJTableData)_g2dObject).getCurveName(k));
		  _lineArray[k].setLineLabel(_lineArray[k].getName());
      }
  }

  /**
   * Overrides the super class and adds in a property OK listener
   * @return List
   */
  @Override
  protected List getOKListeners() {
	  List ll = super.getOKListeners();
	  ActionListener listener = new PropertiesOKListener(this);
	  ll.add(listener);
	  return ll;
  }
  public void draw(Graphics g) {
	  // Rebuild the lines whenever the number of curves no longer matches, so each curve c has a
	  // _lineArray[c].
	  if ((_lineArray == null) || (_lineArray.length != _obj.getCurveCount())) {
		  buildLineArray();
	  }
	  if ((_obj.xdata != null) && (_obj.ydata != null)) {
		  // With no row counts there is nothing to plot, and the listener is not registered yet.
		  if (_obj._rowData == null) {
			  return;
		  }
		  if (_firstDraw && _obj._table !=null) {
			  // register once for table changes so the glyph is redrawn
			  _obj._table.addTableChangeListener(this);
			  _firstDraw = false;
		  }
		  Rectangle drawRect = getVisibleRect();
		  int l, c;
		  for (c = 0; c < _lineArray.length; ++c) {
			  _lineArray[c].clearLineData();
		  }

		  double x, y;
		  for (c = 0; c < _obj.getCurveCount(); ++c) {
			  // Curves beyond the last x or y column reuse the last column. For example, 3 curves
			  // with a single x column all take x from xdata[0].
			  int xindex = (c < _obj.xdata.length) ? c : _obj.xdata.length - 1;
			  int yindex = (c < _obj.ydata.length) ? c : _obj.ydata.length - 1;
			  int j = 0;
			  for (l = 0; l < _obj._rowData[c]; ++l) {
				  x = _obj.xdata[xindex][l];
				  y = _obj.ydata[yindex][l];
				  // A point with an invalid x or y is dropped and ends the current segment, so the
				  // line shows a gap there instead of joining its neighbours.
				  if (RMAConst.isValidValue(x) && RMAConst.isValidValue(y)) {
					  xarray[j] = x;
					  yarray[j++] = y;
				  } else {
					  if (j>0){
						  _lineArray[c].addLineData(xarray, yarray, j);
						  j=0;
					  }
				  }

				  // flush the point buffer when it is full
				  if (j >= 10000) {
					  _lineArray[c].addLineData(xarray, yarray, j);
					  j = 0;
				  }
			  }

			  // Hand over the points left after the last gap or flush.
			  if (j > 0) {
				  _lineArray[c].addLineData(xarray, yarray, j);
			  }

		  }
		  for (c = 0; c < _obj.getCurveCount(); ++c) {
			  _lineArray[c].drawLine(g, drawRect);
		  }
	  }
  }

  /**
   * Returns the tool tip text for the data point nearest the mouse, as
   * [x,y], or [date and time ,y] when the x axis is a time axis.
   *
   * @param e MouseEvent
   * @return Specifies the tool tip for this component, null if there is no
   *   tool tip.
   */
  public String getToolTipText(MouseEvent e) {
    if (e == null) {
      return null;
    }

    String displayVal = null;
    LocalPt pt = new LocalPt(e.getX(), e.getY());
    if (_line.contains(pt)) {
      LocalPt nearPt = _line.getNearestDataPt(pt);
      if (nearPt == null) {
        return null;
      }
      // Map the nearest screen point back to world values before looking up the stored data point.
      double x = _scale.x2e(nearPt.x);
      double y = _scale.y2n(nearPt.y);

      WorldPt nearWorkPt = new WorldPt(x, y);
      WorldPt workPt = _obj.getNearestDataPt(nearWorkPt);
      if (workPt == null) {
        return null;
      }
      try {
        // Values are shown unconverted when the parameter is unknown (-1) or either unit system is
        // 0.
        if (_obj.getYParameterId() == -1 || _obj.getUnitSystem() == 0 || _scale.getDisplayUnitSystem() == 0 ) {
          y = workPt.n;
          x = workPt.e;
        } else {
          y = Units.convertUnits(workPt.n, _obj.getYParameterId(), _obj.getUnitSystem(), _scale.getDisplayUnitSystem());
          // An x axis of type 1 is a time axis, so x is never unit-converted there.
          if (_obj.getXAxisType() != 1 && _obj.getXParameterId() != -1) {
            x = Units.convertUnits(workPt.e, _obj.getXParameterId(), _obj.getUnitSystem(), _scale.getDisplayUnitSystem());
          }
        }
      }
      catch (DataSetException ex) {}

      if (_obj.getXAxisType() != 1) {
        displayVal = new String("[" + RMAIO.setPrecision2(x, 2) + "," + Double.toString(y) + "]");
      } else {
        HecTime time = new HecTime();
        // On a time axis the x value holds minutes.
        time.setMinutes(workPt.e);
        _scale.convertDataTime(time);
        String value = RMAIO.setPrecision2(y, 2);
        displayVal = new String("[" + time.dateAndTime() + " ," + value +"]");
      }
      return displayVal;
    }
    return null;
  }



	/**
	 * Reloads the data later on the event thread and then repaints the viewport.
	 */
	public void tableDataChanged(TableUpdateEvent ev){
		if (_obj._table != null) {
			  SwingUtilities.invokeLater(
					new Runnable(){
						public void run(){
							_obj.setData(_obj._table, _obj._xCol, _obj._yCol);
							_viewport.paintGfx();
						}
					}
				);
		}
	}

  /**
   * Marks the viewport dirty before repainting so changed properties are drawn again.
   */
  public static class PropertiesOKListener implements ActionListener {
    private SimpleJTableGlyph glyph;

    public PropertiesOKListener(SimpleJTableGlyph glyph) {
      this.glyph = glyph;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      glyph._viewport.setDirty();
      glyph._viewport.repaint();
    }

  }

}
