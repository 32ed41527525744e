/*
 * Lets the user draw and edit diverted outlets of a reservoir network on a map canvas, acting on
 * the first RssSystemGlyph in the panel's glyph list, which is looked up again on most events.
 * Holding Ctrl and pressing on a reservoir starts a new outlet. Each later press adds a vertex,
 * and a release without Ctrl ends it at a junction under the cursor, or with no end node if none
 * is there. A double-click selects an outlet for editing. Presses then pick the inflow node, the
 * outflow end or a vertex, drags rubber-band it with XOR drawing, and the release commits it. All
 * of this is driven by the mode flags below, which the listener methods share.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.map.LocalPt;
import hec.map.LocalRect;
import hec.map.LocalRegion;
import hec.map.MapCanvas;
import hec.map.MapGlyph;
import hec.map.MapMouseAdapter;
import hec.map.MapPanel;
import hec.map.WorldPt;
import hec.map.WorldRect;
import hec.model.StreamElement;
import hec.rss.model.DivertedOutletElement;
import hec.rss.model.Element;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssNode;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

import rma.swing.RmaImage;

public class RssDivOutletMouseAdapter extends MapMouseAdapter
  implements MouseListener, MouseMotionListener
{
  /**
   * Network glyph found by findGlyph; null when the panel holds none.
   */
  RssSystemGlyph _sysglyph = null;

  /**
   * World points of the outlet being created; the first element is the start node's location and
   * each creation press appends one. It is emptied only when a new creation starts.
   */
  Vector _ptVec = new Vector();

  // flags that define what the mouse is doing
  boolean _creatingDiv = false;
  /**
   * True after a double-click picked an outlet that can be edited; enables the Ctrl and
   * plain-press editing branches of mousePressed.
   */
  boolean _editingDiv = false;
  /**
   * Set when a press hits the outflow end of a line that has no downstream node; mouseReleased
   * then snaps it to a junction or leaves it free.
   */
  boolean _movingOutflow = false;
  /**
   * Set when a press hits the outlet's reference point; mouseDragged then keeps the drag on the
   * upstream node's stream.
   */
  boolean _movingInflow = false;
  boolean _toolTipShowing = false;

  /**
   * Set to 1 when creation began on a reservoir and 0 when the Ctrl-press found none; passed to
   * createDivertedOutlet.
   */
  int _inFlowType = 0;

  // misc
  LocalPt _beginPt = new LocalPt();
  /**
   * _pt0 and _pt are the fixed and moving ends of the XOR rubber-band line. _pt also holds the
   * last snapped drag position that mouseReleased commits for an inflow move.
   */
  LocalPt _endPt = new LocalPt();
  LocalPt _pt = new LocalPt();
  LocalPt _pt0 = new LocalPt();
  /**
   * Screen copy of the picked point. _selectedWPt is the world point the pick came from; for a
   * vertex it is the object from the line's own point list.
   */
  LocalPt _selectedPt = null;
  WorldPt _selectedWPt = null;
  /**
   * Hit-test box, re-centred on the cursor for each test.
   */
  LocalRect _lrc = new LocalRect();
  WorldRect _wrc = new WorldRect();
  DivertedOutletElement _diversionElem;
  /**
   * Reservoir remembered by the last successful findReservoir call.
   */
  ReservoirElement _reservoir = null;
  RssNode _selectedNode = null;
  /**
   * Start node of the outlet being created; _divNode1 is its end node, or null when the release
   * found no junction.
   */
  RssNode _divNode0;
  RssNode _divNode1;
  /**
   * Stream of the upstream node while the inflow is being moved.
   */
  StreamElement _stream = null;

  private Cursor _divCursor; 

  public static final String POINTER_CURSOR="DiversionCursor";


  /**
   * Loads the custom cursor with its hotspot at the top-left. If loading fails the error is
   * printed and _divCursor stays null, so getCursor falls back to the parent's cursor.
   */
  public RssDivOutletMouseAdapter(MapPanel panel, MapCanvas canvas)
  {
    super(panel,canvas);
    Image img;

    try {
      img = RmaImage.loadURLImage(canvas, "Images/pointers/DivertedOutletCursor.gif");
      _divCursor = Toolkit.getDefaultToolkit().createCustomCursor(img, new Point(0,0),
               POINTER_CURSOR);
    }
    catch (Exception e) {
      System.out.println("init:failed to find cursor image: "+
            "Images/pointer/DivertedOutletCursor.gif. Error:"+e);
    }

  }


  public void init()
  {
      findGlyph();
  }


  /**
   * Re-finds the glyph and clears its selection, then leaves creation and editing mode and drops
   * the current outlet.
   */
  public void abort()
  {
      findGlyph();
      if(_sysglyph != null)
          _sysglyph.clearSelection();
      _creatingDiv = false;
      _editingDiv = false;
      _diversionElem = null;
  }


  /**
   * Scans the panel's glyph list in order and keeps the first RssSystemGlyph, skipping null
   * entries; returns whether one was found.
   */
  boolean findGlyph()
  {
    _sysglyph = null;
    
    List list = _mapPanel.managerGlyphList();

    for(int i=0; i<list.size(); ++i)
    {
      MapGlyph glyph;
      if((glyph = (MapGlyph)list.get(i)) != null)
      {
        if( glyph instanceof RssSystemGlyph )
        {
          _sysglyph = (RssSystemGlyph)glyph;
          break;
        }
      }
    }
    if(_sysglyph == null)
        return false;
    return true;
  }

  // returns WorldPt of junction
  WorldPt findJunction(LocalPt pt)
  {
    if(!findGlyph())
        return null;
    
    WorldPt wpt = _mapPanel.scale().lp2wp(pt);

    // Tolerance is the world distance spanned by 5 pixels in x. For example, at 20 world units per
    // pixel, scl is 100.
    double scl = _mapPanel.scale().x2e(pt.x + 5) - _mapPanel.scale().x2e(pt.x);

    Element elem;
    if((elem=_sysglyph.findJunction(wpt, scl)) == null)
        return null;

    return elem.getReferencePt();
  }

  // returns the given point if a reservoir is found there, remembering that reservoir
  WorldPt findReservoir(WorldPt wpt)
  {
    if(!findGlyph())
        return null;
    ReservoirElement resElem;
    if((resElem=_sysglyph.findReservoir(wpt)) == null)
        return null;
    _reservoir = resElem;
    
    return wpt;
  }



  ////////////////////////////
  ////  MouseListener interface
  ////////////////////////////

  public void mouseReleased(MouseEvent e)
  {

    if(!findGlyph())
      return;

    // Releasing with Ctrl still held keeps creation going. Only a release without Ctrl ends it,
    // after the matching press has already added its vertex.
    if(_creatingDiv && !e.isControlDown())
    {
      _creatingDiv = false;
      LocalPt lp = new LocalPt(e.getX(), e.getY());
      _mapPanel.scale().lp2wp(lp);

      WorldPt wpt;
      // The end node is placed at the junction's reference point, not at the cursor.
      if((wpt = findJunction(lp)) != null)
      {
        LocalPt lpt = _mapPanel.scale().wp2lp(wpt);
        _divNode1 = _sysglyph.createDivOutletNode(lpt, _divNode0);
      }
      else
        _divNode1 = null;

      _sysglyph.createDivertedOutlet(_divNode0, _divNode1, _ptVec, _inFlowType, _reservoir);

      return;
    }

    // Inflow move. The node takes its position from _pt, the last drag position already snapped to
    // the stream, rather than from the release point. Its coordinate, station, index and name are
    // then set from the stream.
    if(_selectedNode != null)
    {

      WorldPt wpt = _mapPanel.scale().lp2wp(_pt);

      double streamCoord = _stream.getLine().getCoordAtLocation(wpt);
      _selectedNode.setStreamCoord(streamCoord);
      _selectedNode.setStreamIndex(_stream.getIndex());
      _selectedNode.setStreamName(_stream.getName());
      _selectedNode.setStreamStation( _stream.getStationByCoord(streamCoord) );
      _selectedNode.setLocation(wpt);
      _selectedNode = null;
      _selectedPt = null;
      _selectedWPt = null;
      _movingInflow = false;
      
      ((Element)_diversionElem).getSystem().setModified(true);
      _mapPanel.paintMap();
      return;
    }

    // Vertex or outflow move. The point was already moved in place during the drag, so here the
    // element is reconnected through the glyph.
    if(_selectedPt != null)
    {
      _sysglyph.connectDivertedOutletElement(_diversionElem, _selectedPt);
      if(_movingOutflow)
      {
        LocalPt lp = new LocalPt(e.getX(),e.getY());
        _mapPanel.scale().lp2wp(lp);
        WorldPt wpt;
        if((wpt = findJunction(lp)) != null)
        {
          RssNode divNode;

          // An existing downstream node is moved to the junction; otherwise a diversion node is
          // created there and wired into the parent reservoir and the element.
          if((divNode=((Element)_diversionElem).getDownstreamNode()) != null)
          {
            divNode.setLocation(wpt);
          }
          else
          {
            LocalPt lpt = _mapPanel.scale().wp2lp(wpt);
            _divNode1 = _sysglyph.createDiversionNode(lpt, ((Element)_diversionElem).getUpstreamNode());
            ((ReservoirElement)((Element)_diversionElem).getTopParent()).reconnectDivertedOutlet(_divNode1);
            ((Element)_diversionElem).addNode(_divNode1, 0);

          }

          // The line's last vertex is snapped onto the junction so the drawn line meets the node.
          _diversionElem.getLine().getLastPt().init(wpt);
  
        }
        else
        {
          RssNode divNode;
          
          // Dropping the outflow away from any junction detaches the downstream node.
          if((divNode=((Element)_diversionElem).getDownstreamNode()) != null)
            ((Element)_diversionElem).removeNode(divNode);

        }
        ((Element)_diversionElem).getSystem().setModified(true);

      }
      _selectedPt = null;
      _selectedWPt = null;
      _movingOutflow = false;

      ((Element)_diversionElem).getSystem().setModified(true);
      _mapPanel.paintMap();

      return;
    }

    if(!e.isPopupTrigger())
      pressedButton3(e);
  }

  public void mousePressed(MouseEvent e)
  {
    // The popup menu is shown, but the method does not return here, so the mode branches below
    // still run for the same press.
    if( (e.isPopupTrigger() || pressedButton3(e)) && !e.isControlDown() )
    {

      if(!findGlyph())
          return;

      LocalPt lp = new LocalPt(e.getX(),e.getY());
      _sysglyph.divertedOutletPopupMenu(lp);
    }

    if(_creatingDiv)
    {
      _pt0.init(_pt);
      _pt.init(e.getX(), e.getY());
      drawPt(_pt, true);
      WorldPt wpt = _mapPanel.scale().lp2wp(new LocalPt(_pt));

      _ptVec.addElement(wpt);

      return;
    }
    // Ctrl+Shift must be tested before plain Ctrl, since the Ctrl-only branch would also match. It
    // removes the vertex within the 5-pixel tolerance.
    if(_editingDiv && e.isControlDown() && e.isShiftDown() )
    {
      _pt.init(e.getX(), e.getY());
      WorldPt wpt = _mapPanel.scale().lp2wp(_pt);
      double scl = _mapPanel.scale().x2e(_pt.x + 5) - _mapPanel.scale().x2e(_pt.x);
      _diversionElem.getLine().removePt(wpt, scl);
      ((Element)_diversionElem).getSystem().setModified(true);
      _mapPanel.paintMap();

      return;
    }
    // Ctrl while editing inserts a vertex near the cursor, then redraws the outlet.
    if(_editingDiv && e.isControlDown() && _diversionElem != null)
    {
      _pt.init(e.getX(), e.getY());
      WorldPt wpt = _mapPanel.scale().lp2wp(_pt);
      double scl = _mapPanel.scale().x2e(_pt.x + 5) - _mapPanel.scale().x2e(_pt.x);
      _diversionElem.getLine().insertPt(wpt, scl);
      drawDivertedOutletElement(_diversionElem, false);
    }
    else if(_creatingDiv == false && e.isControlDown())
    {
        if(!findGlyph())
        {
            RSS.app();
            JOptionPane.showMessageDialog(ClientApp.frame(), "Please create/open a Reservoir Network first");
            return;
        }
        if(!_sysglyph.isWriteLocked())
        {
          JOptionPane.showMessageDialog(_mapPanel, "You must first lock the Reservoir Network.",
              "Cannot Create Diverted Outlet",
              JOptionPane.INFORMATION_MESSAGE);
          return;
        }

      LocalPt lpt = new LocalPt(e.getX(), e.getY());
      WorldPt wpt0;
      if(( wpt0=findReservoir(_mapPanel.scale().lp2wp(lpt)) ) == null)
      {
        _inFlowType = 0;
        return;
      }
      _inFlowType = 1;

      LocalPt lpt0 = _mapPanel.scale().wp2lp(wpt0);
      _pt0.init(lpt0);
      _pt.init(_pt0);
      drawPt(_pt, true);
      _divNode0 = _sysglyph.createDivOutletNode(_pt, null);
      _ptVec.removeAllElements();
      _mapPanel.scale().lp2wp(_pt);
      // Creation mode starts only if the glyph made a start node.
      if(_divNode0 != null)
      {
        _creatingDiv = true;
        _ptVec.addElement(_divNode0.getLocation());
      }
      return;
    }
    else if(_editingDiv && _diversionElem != null)
    {
      _pt.init(e.getX(), e.getY());
      _pt0.init(_pt);
      LocalPt lp = new LocalPt();

      WorldPt wpt;
      wpt = ((Element)_diversionElem).getReferencePt();
      _mapPanel.scale().wp2lp(wpt, lp);
      // A 17-pixel box around the cursor is used to test whether the press hit the reference
      // point.
      _lrc.init(_pt.x-8, _pt.y-8, _pt.x+8, _pt.y+8);
      if(_lrc.contains(lp))
      {
        _selectedNode=((Element)_diversionElem).getUpstreamNode();
        if(_selectedNode == null)
          return;
        _stream = _selectedNode.getStream();
        double streamCoord = _stream.getLine().getCoordAtLocation(wpt);
        _stream.getStationByCoord(streamCoord);

        // The drag anchor is the reference point's position on the stream, so the rubber band
        // starts on the stream line.
        LocalPt lpt = _mapPanel.scale().wp2lp(_stream.getLocationByCoord(streamCoord));
        _pt.init(lpt);

        _movingInflow = true;
        _movingOutflow = false;
        _selectedPt = lpt;
        _selectedWPt = wpt;
        return;
      }
      else
      {
        _movingInflow = false;
        wpt = _diversionElem.getLine().getLastPt();
        _mapPanel.scale().wp2lp(wpt,lp);
        _lrc.init(_pt.x-8, _pt.y-8, _pt.x+8, _pt.y+8);
        if(_lrc.contains(lp))
        {
          // An outflow end already tied to a downstream node cannot be picked here.
          if( ((Element)_diversionElem).getDownstreamNode() != null)
            return;
          _movingOutflow = true;
          _selectedPt = lp;
          _selectedWPt = wpt;
        }
        else
        {
          _movingOutflow = false;
          // Vertex picks use a tighter 7-pixel box, and the first vertex in list order that
          // matches wins.
          _lrc.init(_pt.x-3, _pt.y-3, _pt.x+3, _pt.y+3);
          for(int i=0; i<_diversionElem.getLine().pts.size(); ++i)
          {
            if((wpt=(WorldPt)_diversionElem.getLine().pts.elementAt(i)) != null)
            {
              _mapPanel.scale().wp2lp(wpt,lp);
              if(_lrc.contains(lp))
              {
                _selectedPt = lp;
                _selectedWPt = wpt;
                return;
              }
            }
          }

        }

      }
    }
    else
      return;

    ((Element)_diversionElem).getSystem().setModified(true);

    return;
  }


  ////////////////////////////
  ////  MouseMotionListener interface
  ////////////////////////////


  public void mouseMoved(MouseEvent e)
  {

    if(_creatingDiv)
    {
      Graphics g = _mapCanvas.getGraphics();
      g.setXORMode(new Color(0xff, 0xff, 0xff));
      g.drawLine(_pt0.x,_pt0.y,_pt.x,_pt.y);
      _pt.init(e.getX(),e.getY());
      g.drawLine(_pt0.x,_pt0.y,_pt.x,_pt.y);
      g.setPaintMode();
      g.dispose();
      return;
    }
  }


  public void mouseDragged(MouseEvent e)
  {
    // Inflow drag, only for outlets whose inflow type is 1. The previous rubber band and marker
    // are erased by drawing them again in XOR mode.
    if( _selectedNode != null &&
        _diversionElem != null &&
        _diversionElem.getInflowType() == 1 )
    {
        Graphics g = _mapCanvas.getGraphics();
        g.setXORMode(new Color(0xff, 0xff, 0xff));
        g.drawLine(_pt0.x,_pt0.y,_pt.x,_pt.y);
        if(!_pt.equals(_pt0))
            drawPt(_pt,true);

        LocalPt lp = new LocalPt(e.getX(), e.getY());
        WorldPt wp = _mapPanel.scale().lp2wp(lp);
        Element elem;

        // The drag only moves while the cursor is over a reservoir. resCoord is that reservoir's
        // outlet coordinate on its stream.
        if((elem=_sysglyph.findReservoir(wp)) == null)
            return;

        RssNode resOutlet = elem.getDownstreamNode();
        double resCoord = resOutlet.getStreamCoord();
        _diversionElem.getLine().getCoordAtLocation(wp);

        
        
        if(_movingInflow)
        {
          WorldPt newLoc = _mapPanel.scale().lp2wp(lp);
          double streamCoord = _stream.getLine().getCoordAtLocation(newLoc);
          _stream.getStationByCoord(streamCoord);

          double outflowCoord;
          
          // The move is refused while the upstream node's coordinate lies below the reservoir
          // outlet's coordinate.
          if((outflowCoord = ((Element)_diversionElem).getUpstreamNode().getStreamCoord()) < resCoord)
              return;

          // The node may not pass its neighbour on the stream. For example, with the node at 100
          // and the neighbour found below it at 80, a drag to 70 is refused and a drag to 90 is
          // kept.
          if(streamCoord < outflowCoord)
          {
            RssNode searchNode = _sysglyph.findDownstreamNode(_stream, outflowCoord);
            if(searchNode != null && streamCoord <  searchNode.getStreamCoord())
            {
              System.out.println("downstream");
              return;
            }
          }
          else
          {
            RssNode searchNode = _sysglyph.findUpstreamNode(_stream, outflowCoord);
            if(searchNode != null && streamCoord > searchNode.getStreamCoord())
            {
              System.out.println("upstream");
              return;
            }
          }

          // The accepted position is snapped onto the stream line before it is drawn.
          lp = _mapPanel.scale().wp2lp( _stream.getLocationByCoord(streamCoord) );
          _mapPanel.scale().lp2wp(lp);
        }

        _pt.init(lp);
        g.drawLine(_pt0.x,_pt0.y,_pt.x,_pt.y);
        if(!_pt.equals(_pt0))
          drawPt(_pt,true);
        g.setPaintMode();
        g.dispose();
        return;
    }

    // Vertex or outflow drag: erase the outlet, move the picked point in place, then draw it again
    // in XOR.
    if(_selectedPt != null && _diversionElem != null)
    {
      drawDivertedOutletElement(_diversionElem,true);
      _selectedPt.init(e.getX(), e.getY());
      _mapPanel.scale().lp2wp(_selectedPt, _selectedWPt);
      drawDivertedOutletElement(_diversionElem,true);
      return;
    }


  }


  public void mouseClicked(MouseEvent e)
  {
    if(_creatingDiv)
        return;

    // A double-click picks an outlet for editing. It needs a write-locked network and an outlet
    // that is not tied to a diversion project.
    if(e.getClickCount() == 2)
    {
        if(!findGlyph())
        {
            RSS.app();
            JOptionPane.showMessageDialog(ClientApp.frame(), "Please create/open a Reservoir Network first");
            return;
        }
        if(!_sysglyph.isWriteLocked())
        {
          JOptionPane.showMessageDialog(_mapPanel, "You must first lock the Reservoir Network.",
              "Cannot Edit Diverted Outlet",
              JOptionPane.INFORMATION_MESSAGE);
          return;
        }

      _pt.init(e.getX(),e.getY());
      DivertedOutletElement elem;

      if((elem=_sysglyph.selectDivertedOutlet(_pt,false,true)) != null)
      {
        _editingDiv = true;
        // Long.MIN_VALUE is the value that means no project; any other id deselects the outlet and
        // refuses the edit.
        if(elem.getDiversionProjectId() != Long.MIN_VALUE)
        {
          _sysglyph.selectDivertedOutlet(_pt,false,false);  // unselect
          JOptionPane.showMessageDialog(_mapPanel, "This Diverted Outlet is associated with a Watershed Diversion Project.\n" +
              "Please edit the diversion in the Watershed Setup Module, then update this Network",
              "Cannot Edit Diverted Outlet",
              JOptionPane.INFORMATION_MESSAGE);

          elem = null;
          _editingDiv = false;
        }
      }
      else
        _editingDiv = false;
      _diversionElem = elem;

      return;
    }

    // While editing, single clicks are ignored so they do not replace the outlet being edited.
    if(_editingDiv)
        return;
    if(!findGlyph())
        return;

    // A single click just selects an outlet (or none) and leaves editing mode off.
    _pt.init(e.getX(),e.getY());
    DivertedOutletElement elem;
    elem = _sysglyph.selectDivertedOutlet(_pt,false,false);
    
    _editingDiv = false;
    
    _diversionElem = elem;
    return;
  }


  /**
   * Fills a diamond 3 pixels out from the point. In XOR mode a second call on the same point
   * erases it.
   */
  void drawPt(LocalPt lptn, boolean xor)
  {
    Graphics g = _mapCanvas.getGraphics();
    if(xor)
        g.setXORMode(new Color(0xff, 0xff, 0xff));
    else
        g.setColor(Color.black);

    _xpt[0] = lptn.x - 3;  _ypt[0] = lptn.y;
    _xpt[1] = lptn.x;        _ypt[1] = lptn.y+3;
    _xpt[2] = lptn.x +3;   _ypt[2] = lptn.y;
    _xpt[3] = lptn.x;        _ypt[3] = lptn.y-3;

    g.fillPolygon(_xpt,_ypt, 4);
    g.setPaintMode();
    g.dispose();
  }


  /**
   * Shared by all instances. _xpt and _ypt hold one diamond, while _xp and _yp collect outline
   * vertices up to the 4000-entry limit.
   */
  static int[] _xpt = new int[4];
  static int[] _ypt = new int[4];
  static int[] _xp = new int[4000];
  static int[] _yp = new int[4000];
  /**
   * Marks each non-null region point with a diamond, then draws the closed outline through those
   * points. Points past the first 4000 are skipped.
   */
  void drawRegion(LocalRegion reg, boolean xor)
  {
    Graphics g = _mapCanvas.getGraphics();
    if(xor)
        g.setXORMode(new Color(0xff, 0xff, 0xff));
    else
        g.setColor(Color.black);

    int vCount=0;
    for(int i=0; i<reg.pts.size() && i<4000; ++i)
    {
      LocalPt lptn;
      if((lptn=(LocalPt)reg.pts.elementAt(i)) != null)
      {
        _xpt[0] = lptn.x - 3;  _ypt[0] = lptn.y;
        _xpt[1] = lptn.x;        _ypt[1] = lptn.y+3;
        _xpt[2] = lptn.x +3;   _ypt[2] = lptn.y;
        _xpt[3] = lptn.x;        _ypt[3] = lptn.y-3;
  
        g.fillPolygon(_xpt,_ypt, 4);

        _xp[vCount] = lptn.x;
        _yp[vCount] = lptn.y;
        ++vCount;
      }
    }

    g.drawPolygon(_xp,_yp, vCount);

    g.setPaintMode();
    g.dispose();
  }


  /**
   * Delegates to the glyph, passing whether to erase and the editing flag; does nothing without a
   * glyph or an outlet.
   */
  void drawDivertedOutletElement(DivertedOutletElement elem, boolean erase)
  {
        if( _sysglyph == null ||
            elem == null)
            return;

        Graphics g = _mapCanvas.getGraphics();
        _sysglyph.drawSelectedDivertedOutlet(g, _mapPanel.scale(), elem,erase, _editingDiv );
        g.dispose();
  }
  
  /**
   * Uses the diverted-outlet cursor when its image loaded, else the parent's cursor.
   */
  public Cursor getCursor() {
      if( _divCursor == null ) 
          return super.getCursor();
      else
          return _divCursor;
  }

}
