/*
 * Replays a tab-separated history of time-series values and limit rules, drawing a grid with one
 * column per series and one row per time step, where each cell holds a small sparkline of the
 * values recorded there. loadFile reads the file once to count series and steps and keeps the raw
 * lines. resetData then sizes empty value and limit lists for each series and step, and
 * incrDrawStep or setDrawStep parse lines into those lists before draw repaints. _curStep marks
 * the last applied line, and play runs incrDrawStep on a background thread until the end or until
 * a control call clears _isAnimating. A side panel plots the series picked by a mouse release, and
 * moving the mouse with Alt held pops up an enlarged view of one cell.
 */
package hec.rss.model.engine.UI;

import hec.rss.model.engine.RSRuleLimit;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import rma.util.RMAIO;


public class RSEngineTSViewerPanel extends rma.swing.RmaJPanel
					  implements MouseListener, MouseMotionListener, Runnable
{
	RSEngineTSViewerFrame _frame;

	/**
	 * Path of the loaded history file, relative to the working directory unless absolute.
	 */
	String              _resultFileName;
	/**
	 * Number of data lines read, which equals _lineList.size() and is the upper bound for
	 * _curStep.
	 */
	int               _commandCount;
	/**
	 * One more than the largest step number seen in the file, so step numbers index directly into
	 * the per-step arrays.
	 */
	int               _numSteps;
	int               _tsCount;

	/**
	 * Series names in first-seen order; a name's position here is its index in _tsMap, _valueList
	 * and _limitList.
	 */
	java.util.List<String>      _tsNameList;
	/**
	 * One entry per series, each an array indexed by step whose list collects every value applied
	 * for that step, in file order.
	 */
	java.util.List<ArrayList<Double>[]> _valueList;
	/**
	 * Parallel to _valueList, but each step collects the limit-rule arrays parsed from the lines'
	 * limit field.
	 */
	java.util.List<ArrayList<RSRuleLimit[]>[]> _limitList;
	java.util.Map<String,Integer>               _tsMap; 
	/**
	 * Raw file lines kept so steps can be replayed by reparsing them rather than rereading the
	 * file.
	 */
	java.util.List<String>            _lineList;

	/**
	 * Set by play and cleared by run or by any control call, which makes the animation loop stop
	 * after its current step.
	 */
	boolean _isAnimating = false;
	int _drawStep = 0;
	Thread _animationThread = null;
	
   // current position in the command list
   private int _curStep = -1;

	/**
	 * Series name and step number parsed from the most recently applied line.
	 */
	private String _currentTSName;
	private int _currentTimeStep;


	/**
	 * Width in pixels reserved on the right for the plot panel; grid layout uses only what
	 * remains.
	 */
	private int _plotPanelWidth = 200;

	/**
	 * Series shown in the plot panel and the step shown in the enlarged popup; both start at 0, so
	 * the first series is plotted by default.
	 */
	private int _plotTSId, _plotStepId;

	/**
	 * Layout cached by recalcDrawDimensions, which every draw, tooltip and mouse handler calls
	 * first so these match the current size.
	 */
	private transient Dimension drawSize;
	private transient int tsOffset = 0;
	private transient int stepOffset = 0;
	private transient int cellWidth, cellHeight;
	private transient int visibleTSCount, visibleStepCount;

	/**
	 * Smallest cell size in pixels; below it fewer columns or rows are shown and the offsets
	 * scroll through the rest.
	 */
	public static final int CELL_X_MIN = 50;
	public static final int CELL_Y_MIN = 20;

public RSEngineTSViewerPanel() {
	super();

	addMouseListener(this);
	addMouseMotionListener(this);
	this.addComponentListener(	new java.awt.event.ComponentAdapter()
	{
		public void componentResized(java.awt.event.ComponentEvent e)
		{
			repaint();
		}
	});

	// The file name is fixed, so the panel loads this history as soon as it is built.
	loadFile("PriroVanTSHist.txt");

}

@Override
public String getToolTipText(MouseEvent event) {
	if (_isAnimating) {
		return null;
	}

   Dimension dss = new Dimension();
   Dimension ddd = new Dimension();
   Dimension dvd = new Dimension();

   // Refreshes the cached layout so the column math below uses the current cell width and offsets.
   getDrawDimensions(dss, ddd, dvd);
   
   int cellWidth = ddd.width;
   // Column 0 holds the step labels, hence the minus one; with cellWidth 60 and tsOffset 0, x =
   // 130 gives 130/60-1 = 1, the second series.
   int tsId = event.getX()/cellWidth-1+tsOffset;
   if (tsId < 0 || tsId >= _tsNameList.size()) {
    return null;
   }

  return _tsNameList.get(tsId);
}	
/*
 * Add a reference to our parent frame.
 */
public void setViewerFrame(RSEngineTSViewerFrame frame) {
	_frame = frame;
}

/**
 * Makes a single pass to learn the series names, the step count and the raw lines; values are not
 * stored until steps are replayed.
 */
void loadFile(String filename) {

	_resultFileName = filename;

	File fin = new File(filename);
	
	// Clearing all counters and collections first lets a second call replace the previous history
	// instead of adding to it.
	_commandCount = 0;
	_numSteps = 0;
	_tsCount = 0;
	_tsNameList = new ArrayList<String>();

	_valueList = new ArrayList<ArrayList<Double>[]>();
	_limitList = new ArrayList<ArrayList<RSRuleLimit[]>[]>();

	_tsMap = new HashMap<String, Integer>();
   _lineList = new ArrayList<String>();
	
	// Open file for reading.
	try (BufferedReader fr = new BufferedReader(new FileReader(fin)))
	{
		// Skip over header.
		fr.readLine();

		String tsName;
		int time;
	
		String line = fr.readLine();
		// Reading stops at end of file or at the first empty line, so anything after a blank line
		// is ignored.
		while ((line != null) && (line.length() > 0)) {
	
			StringTokenizer st = new StringTokenizer(line, "\t");
			// Get data.
			tsName = st.nextToken();
			// Only the name and step fields are read here; the value and limit fields are parsed
			// later by incrDrawStep and setDrawStep.
			time = Integer.parseInt(st.nextToken());

			_lineList.add(line);
			
			// Process data.
			_commandCount ++;
			// A step of 7 makes _numSteps at least 8, so arrays sized by resetData can be indexed
			// by any step in the file.
			if (time >= _numSteps) {
				_numSteps = time + 1;
			}

			Integer tsIndex = _tsMap.get(tsName);
			if (tsIndex == null) {
				_tsNameList.add(tsName);
				_tsMap.put(tsName, _tsCount);
				_tsCount ++;
			}
			
			line = fr.readLine();
		}
		
      // Sizes the per-step lists from the counts just gathered; on an IOException this is skipped
      // and the empty lists created above remain.
      resetData();
		
	} catch (IOException ex) {
		System.out.println(ex);
	}
	
   
}

public void pause()
{
		// Only clears the flag; the running thread sees it at its next loop test and exits.
		if (_isAnimating)
		{
			_isAnimating = false;
			return;
		}
}
	
/*
 * start the animation from where it was before the pause
 */
public void play()
{
		// Acts as a toggle: a call during animation stops it, and otherwise animation resumes from
		// _curStep.
		if (_isAnimating)
		{
			_isAnimating = false;
			return;
		}
		else
		{
         // A negative _curStep means nothing has been applied yet, so data and the grid are
         // cleared before the first step.
         if (_curStep < 0) {
           resetData();
           resetDraw(getGraphics());
         }

			
			_isAnimating = true;
			// Each start creates a new thread running run(), which drives incrDrawStep on that
			// thread.
			_animationThread = new Thread(this);
			_animationThread.start();
		}
	
	
}

public void run()
{

   // restart from the beginning if the animation already finished
   if (_curStep >= _commandCount) {
     _curStep = 0;
   }

   // Each pass advances _curStep by one through incrDrawStep, so the loop applies the remaining
   // lines and then stops; clearing _isAnimating ends it early.
   for (int j=_curStep; (j<_commandCount) && _isAnimating; j++) {
			incrDrawStep(1);
	}
	
		// We are no longer animating.
	_isAnimating = false;

		
}

public void next()
{
	// Like the other controls, a call during animation only stops it and does not step.
	if (_isAnimating)
	{
		_isAnimating = false;
		return;
	}
	incrDrawStep(1);

}

public void prev()
{
	if (_isAnimating)
	{
		_isAnimating = false;
		return;
	}
	// Going back cannot remove values already added, so setDrawStep rebuilds all data up to the
	// earlier step.
	setDrawStep(_curStep-1);
}

public void last()
{
	if (_isAnimating)
	{
		_isAnimating = false;
		return;
	}
	// Replays every line, giving the same picture as letting the animation finish.
	setDrawStep(_lineList.size() - 1);
}

public void stop()
{
}	

public void reset()
{
	if (_isAnimating)
	{
		_isAnimating = false;
		return;
	}
	
	// Empties the data, clears the grid, then applies the first line so step 0 is shown.
	resetData();
	resetDraw(getGraphics());
	
	_curStep = -1;
	incrDrawStep(1);
}

public void setStep(int newStep) {
}

public void resetDraw(Graphics g) {
	// Clears the whole panel, including the plot panel area, with the background colour.
	Dimension ss = getSize();
	g.setColor(Color.LIGHT_GRAY);
	g.fillRect(0, 0, ss.width, ss.height);
}

public void paint(Graphics g) {
	resetDraw(g);
	draw(g);
}

public void resetData() {
	// Replaces the lists instead of clearing them, so arrays held by an earlier draw pass are left
	// untouched.
	_valueList = new ArrayList<ArrayList<Double>[]>();
	_limitList = new ArrayList<ArrayList<RSRuleLimit[]>[]>();

	for (int j=0; j<_tsCount; j++) {
		// Raw generic arrays are used because Java cannot create arrays of a parameterized type
		// directly.
		ArrayList<Double>[] value = new ArrayList[_numSteps];
		ArrayList<RSRuleLimit[]>[] limit = new ArrayList[_numSteps];
		for (int i=0; i<_numSteps; i++) {
			value[i] = new ArrayList<Double>();
			limit[i] = new ArrayList<RSRuleLimit[]>();
		}
		_valueList.add(value);
		_limitList.add(limit);
	}
	
}
/**
 * limit the drawing size so that there is room for the plot area and the title bars of the spark plugs
 */
public void recalcDrawDimensions()
{

	// Example: width 800 leaves 600 for the grid; with 20 series cellWidth is 600/21 = 28, under
	// 50, so 600/50-1 = 11 columns fit at 600/12 = 50 pixels each.
	drawSize = getSize();
	drawSize.width -= _plotPanelWidth;
	// The extra column and row hold the step labels and the series headers.
	cellWidth = drawSize.width/(_tsCount+1);
	cellHeight = drawSize.height/(_numSteps+1);
	visibleTSCount = _tsCount;
	visibleStepCount = _numSteps;
	
	if (cellWidth < CELL_X_MIN)
	{
		visibleTSCount = drawSize.width/CELL_X_MIN - 1;
		cellWidth = drawSize.width/(visibleTSCount+1);
	}
	
	if (cellHeight < CELL_Y_MIN)
	{
		visibleStepCount = drawSize.height/CELL_Y_MIN - 1;
		cellHeight = drawSize.height/(visibleStepCount+1);
	}
	
	// Pulls the scroll offsets back when the panel grows or fewer cells are hidden, and never lets
	// them go below 0.
	if (tsOffset > _tsCount-visibleTSCount)
	{
		tsOffset = _tsCount-visibleTSCount;
		tsOffset = Math.max(tsOffset, 0);
	}
	
	if (stepOffset > _numSteps-visibleStepCount)
	{
		stepOffset = _numSteps-visibleStepCount;
		stepOffset = Math.max(stepOffset, 0);
	}



}
/*
 * get the drawable size and visible cell count for the painting
 */

public void getDrawDimensions(Dimension ss, Dimension dd, Dimension vd)
{
	// With any null argument nothing is filled in and the layout is not recalculated.
	if (ss==null || dd==null || vd==null) 
		return;

	recalcDrawDimensions();
	ss.setSize(drawSize);
	dd.width = cellWidth;
	dd.height = cellHeight;
	vd.width = visibleTSCount;
	vd.height = visibleStepCount;
	
}

public void draw(Graphics g) {

	recalcDrawDimensions();
	Dimension ss = drawSize;
	int cellWidth = this.cellWidth;
	int cellHeight = this.cellHeight;
	int visibleTSCount = this.visibleTSCount;
	int visibleStepCount = this.visibleStepCount;
	int plotPanelWidth = _plotPanelWidth;

	// Draw vertical lines and time series headers.
	for (int j=0; j<visibleTSCount; j++) 
	{
		// grid
		g.setColor(Color.GRAY);
		g.drawLine((j+1)*cellWidth, 0, (j+1)*cellWidth, ss.height);
		// fill
		g.setColor(Color.GRAY);
		g.fillRect((j+1)*cellWidth+1, (0)*cellHeight+1, cellWidth-2, cellHeight-2);

		g.setColor(Color.BLACK);
		// Headers show the series number counted from 1 plus the scroll offset, not the series
		// name, which appears in tooltips.
		g.drawString("TS" + Integer.toString(j+1+tsOffset), (int)((j+1.5)*cellWidth)-4, cellHeight/2+4);

	}

	// Draw horizontal lines and step labels.
	for (int t=0; t<visibleStepCount; t++) 
	{
		g.setColor(Color.GRAY);
		g.drawLine(0, (t+1)*cellHeight, ss.width, (t+1)*cellHeight);
		
		// fill
		g.setColor(Color.GRAY);
		g.fillRect((0)*cellWidth+1, (t+1)*cellHeight+1, cellWidth-2, cellHeight-2);
		g.setColor(Color.BLACK);
		// Row labels are the step numbers themselves, starting at stepOffset.
		g.drawString(Integer.toString(t + stepOffset), cellWidth/2 - 6, (int)((t+1.5)*cellHeight)+4);
	}

	// Step through all of the spark plugs.
	int[] x1 = new int[4];
	int[] y1 = new int[4];
	
	
	for (int j=0; j<visibleTSCount; j++) 
	{
		
//*****************************************		
// step through this timeseries at each calculation interval
//*****************************************		
			ArrayList<Double>[] plugValue = _valueList.get(j+tsOffset);

			// draw the plot lines for this timeseries
			for (int t=0; t<visibleStepCount; t++) 
			{
				
				// fill
				g.setColor(Color.WHITE);
				g.fillRect((j+1)*cellWidth+1, (t+1)*cellHeight+1, cellWidth-2, cellHeight-2);
				
				
				// Outlines every visible cell of the series currently shown in the plot panel.
				if ((j+tsOffset) == _plotTSId)
				{
					// selected time series
					g.setColor(Color.MAGENTA);
					g.drawRect((j+1)*cellWidth, (t+1)*cellHeight, cellWidth, cellHeight);
				}
				// find min and max
				g.setColor(Color.BLUE);
				ArrayList<Double> values = plugValue[t+stepOffset];
				int count = values.size();
				
				// A sparkline needs at least two values; a cell with one value shows only its
				// text.
				if (count > 1) 
				{	// find max and min
					double minVal;
					double maxVal;
					double prevVal;
					// prevVal holds the left end of each segment, and endval is the step's final
					// value, used as the baseline for the filled area.
					minVal = maxVal = prevVal = (values.get(0)).doubleValue();
					double endval = (values.get(count-1)).doubleValue();
					for (int k=1; k<count; k++) {
						double val = (values.get(k)).doubleValue();
						maxVal = Math.max(val, maxVal);
						minVal = Math.min(val, minVal);
					}
					
					// Splits the cell width into count slots; drawing starts at k = 1, so the
					// segments end one slot short of the right edge.
					double valInc = (cellWidth-2.0)/count;
					// When all values are equal this divides by zero and gives infinity; 0 times
					// infinity is NaN, which casts to 0, so the line sits on the cell's top edge.
					double ht = (cellHeight-2.0)/(maxVal - minVal);
					
					for (int k=1; k<count; k++) 
					{
						double val = (values.get(k)).doubleValue();
						x1[0] = (j+1)*cellWidth+1 + (int)((k-1)*valInc);
						x1[1] = (j+1)*cellWidth+1 + (int)(k*valInc);
						x1[2] = x1[1];
						x1[3] = x1[0];
						
						// Larger values sit higher: maxVal maps to the cell top and minVal to its
						// bottom.
						y1[0] = (t+1)*cellHeight+1 + (int)((maxVal - prevVal)*ht);
						y1[1] = (t+1)*cellHeight+1 + (int)((maxVal - val)*ht);
						y1[2] = (t+1)*cellHeight+1 + (int)((maxVal - endval )*ht);
						y1[3] = y1[2];
						
						g.setColor(Color.CYAN);
						// Fills the quadrilateral between the segment and the final-value level,
						// shading how each value differs from where the step ended.
						g.fillPolygon(x1, y1, 4);
						
						g.setColor(Color.BLUE);
						g.drawLine(x1[0], y1[0], x1[1], y1[1]);

						prevVal = val;
					}
					
					
				}
				// lastly, put the status string and color code the cell
				g.setColor(getTextColor(count));
				String valStr = "N/A";
				if (count > 0) 
				{
					// Shows the last value recorded for the step with two decimals, or N/A when
					// the step got none.
					valStr = RMAIO.setPrecision2(values.get(count-1).doubleValue(), 2);
					
				}
				g.drawString(valStr, (j+1)*cellWidth + 4, (int)((t+1.5)*cellHeight)+4);
			}
	}

		// plot the selected timeseries
		if (_plotTSId >=0 && _plotTSId < _tsCount)
		{
			// clear the plot panel
			g.setColor(Color.WHITE);
			g.fillRect(drawSize.width+1, 1, plotPanelWidth-2, drawSize.height-2);
			
			// draw title
			g.setColor(Color.BLACK);
			g.drawString(_tsNameList.get(_plotTSId), drawSize.width+2, 15);
			
			// find max & min

			ArrayList<Double>[] plugVal = _valueList.get(_plotTSId);
			ArrayList<RSRuleLimit[]>[] plugLimits = _limitList.get(_plotTSId);

			// The range covers every step of the series, not just the visible rows, so scrolling
			// does not rescale the plot.
			double ymax=-Double.MAX_VALUE, ymin=Double.MAX_VALUE;

			for (int t=0; t<_numSteps; t++)
			{


				// consider the data in calculation
				ArrayList<Double> values = plugVal[t];
				int count = values.size();
				if (count > 0) {
				for (int k=0; k<count; k++)
				{
						double nextval = values.get(k).doubleValue();
						// -Float.MAX_VALUE is treated as a missing value and left out of the
						// range.
						if (nextval == -Float.MAX_VALUE)
							continue;
						ymax = Math.max(nextval, ymax);
						ymin= Math.min(nextval, ymin);
					}
				}

				// slightly less likely to be used, consider the max and min limits
				ArrayList<RSRuleLimit[]> limits = plugLimits[t];
				int lcount = limits.size();
				if (lcount > 0) {
				for (int k=0; k<lcount; k++)
				{
					RSRuleLimit[] rl = limits.get(k);
					if (rl == null || rl.length <= 0) continue;

					for (int nextCount = 0; nextCount < rl.length; nextCount++)
					{
						if (rl[nextCount] == null) continue;
						// Limit values widen the range both ways so that every limit marker lands
						// inside the panel.
						if (rl[nextCount].hasLimit(RSRuleLimit.RULE_TYPE.MAX) ) {
							ymax = Math.max(rl[nextCount].getValue(RSRuleLimit.RULE_TYPE.MAX), ymax);
							ymin = Math.min(rl[nextCount].getValue(RSRuleLimit.RULE_TYPE.MAX), ymin);;
						}
						if (rl[nextCount].hasLimit(RSRuleLimit.RULE_TYPE.MIN) ) {
							ymax = Math.max(rl[nextCount].getValue(RSRuleLimit.RULE_TYPE.MIN), ymax);
							ymin = Math.min(rl[nextCount].getValue(RSRuleLimit.RULE_TYPE.MIN), ymin);
						}
						if (rl[nextCount].hasLimit(RSRuleLimit.RULE_TYPE.DEMAND) ) {
							ymax = Math.max(rl[nextCount].getValue(RSRuleLimit.RULE_TYPE.DEMAND), ymax);
							ymin = Math.min(rl[nextCount].getValue(RSRuleLimit.RULE_TYPE.DEMAND), ymin);
						}
					}
				}
				}
			}
			
			// If nothing was found the range collapses to zero before the padding below is
			// applied.
			if (ymax == -Double.MAX_VALUE) 
			{
				ymax = 0.0;
				ymin = 0.0;
			}
			
			// Pads by 5% of each end's magnitude: ymax 100 and ymin 50 become 105 and 47.5.
			ymax += 0.05*Math.abs(ymax);
			ymin -= 0.05*Math.abs(ymin);
			
			// if there is no room for a data point in the y direction, allow some space
			// based on the magnitude of the ymax
			double range = ymax-ymin;
			// Example: all values 0 give a range of 0 and a minimum range of 0.01, so the axis
			// becomes -0.005 to 0.005, which avoids dividing by zero just below.
			double minrange = Math.max(0.01, Math.abs(ymax/100));
			if (minrange > range)
			{
				double mid = (ymax+ymin)*0.5;
				ymax = mid + minrange/2;
				ymin = mid - minrange/2;
			
			}
			
			// Values run horizontally across the plot panel and steps run downward, one band of
			// height yval per visible row.
			double xval = (plotPanelWidth-2.0)/(ymax-ymin);
			double yval = ((double)drawSize.height-cellHeight-2.0)/visibleStepCount;


			// draw a marker for each value at this time step
			g.setColor(Color.ORANGE);
			for (int t=0; t<this.visibleStepCount; t++) {
				ArrayList<Double> values = plugVal[t+stepOffset];
				int count = values.size();
				for (int k=0; k<count; k++)
				{
					double nextval = values.get(k).doubleValue();
					int xpos = (int)((nextval-ymin)*xval);
					// Each mark is a 3x3 square centred on the value's position in the band's
					// vertical centre.
					g.fillRect(drawSize.width+1+xpos-1, cellHeight+1+(int)((t+0.5)*yval)-1, 3, 3);
				}
			}
			
			
			
			// draw the connecting line for the last value in each sample period
			g.setColor(Color.MAGENTA);
			// Joins the last value of each visible step to the next one; a step with no values is
			// marked with -Float.MAX_VALUE and breaks the line.
			ArrayList<Double> values = plugVal[stepOffset];
			int count = values.size();
			double pt1, pt2;
			if (count > 0)
				pt1 = (values.get(count-1)).doubleValue();
			else
				pt1 = -Float.MAX_VALUE;
			
			for (int t=1; t<this.visibleStepCount; t++) {
				values = plugVal[t+stepOffset];
				count = values.size();
				if (count > 0)
					pt2 = (values.get(count-1)).doubleValue();
				else
					pt2 = - Float.MAX_VALUE;

				// pt1 moves to pt2 either way, so after a gap the line restarts from the next step
				// that has a value.
				if (pt1 != -Float.MAX_VALUE && pt2 != -Float.MAX_VALUE) 
				{
					int xpos1 = (int)((pt1-ymin)*xval);
					int xpos2 = (int)((pt2-ymin)*xval);
					g.drawLine(drawSize.width+1+xpos1, cellHeight+1+(int)((t-1+0.5)*yval), drawSize.width+1+xpos2, cellHeight+1+(int)((t+0.5)*yval));
					pt1 = pt2;
				}
				
				else
				{
					pt1 = pt2;
				}
			}
			
					
			
			
			
			// draw the limit indicators for every step number
			for (int t=0; t<this.visibleStepCount; t++) 
			{
			
				// limits for this step
				// at a given timestep there can be multiple limit rules
				ArrayList<RSRuleLimit[]> limits = plugLimits[t+stepOffset];
				int lcount = limits.size();
				
				if (lcount > 0) 
				{
					// if there is more than one, only draw the LAST one
					int k = lcount-1; 
					
					RSRuleLimit[] rl = limits.get(k);
					
					// Here continue skips to the next step, because the enclosing loop is the step
					// loop.
					if (rl == null || rl.length <= 0) continue;
					for (int nextCount = 0; nextCount < rl.length; nextCount++)
					{
						if (rl[nextCount] == null)
							continue;
						if (rl[nextCount].hasLimit(RSRuleLimit.RULE_TYPE.MAX) ) 
						{
							double nextValue = rl[nextCount].getValue(RSRuleLimit.RULE_TYPE.MAX);
							g.setColor(Color.RED.darker());
							int xpos = drawSize.width+1 + (int)((nextValue-ymin)*xval);
							int ypos = cellHeight+1+(int)((t+0.5)*yval);
							//	draw the spark plug
							g.fillRect(xpos, ypos-3, 1, 7);
							g.fillRect(xpos, ypos-1, 5, 3);
							g.drawString(Integer.toString(nextCount), xpos, ypos - 1);
						}
						
						if (rl[nextCount].hasLimit(RSRuleLimit.RULE_TYPE.MIN) ) 
						{
							double nextValue = rl[nextCount].getValue(RSRuleLimit.RULE_TYPE.MIN);
							g.setColor(Color.RED.brighter());
							int xpos = drawSize.width+1 + (int)((nextValue-ymin)*xval);
							int ypos = cellHeight+1+(int)((t+0.5)*yval);
							g.fillRect(xpos-1, ypos-3, 1, 7);
							g.fillRect(xpos-5, ypos-1, 5, 3);
							g.drawString(Integer.toString(nextCount), xpos, ypos + 10);
						}
						
						if (rl[nextCount].hasLimit(RSRuleLimit.RULE_TYPE.DEMAND) ) 
						{
							double nextValue = rl[nextCount].getValue(RSRuleLimit.RULE_TYPE.DEMAND);
							g.setColor(Color.PINK);
							int xpos = drawSize.width+1 + (int)((nextValue-ymin)*xval);
							int ypos = cellHeight+1+(int)((t+0.5)*yval);
							g.fillRect(xpos-1, ypos-3, 3, 7);
							g.fillRect(xpos-3, ypos-1, 7, 3);
						}
					}
					
					
				} // count > 0

				
			}
			
			
			
		}
	
}
/**
 * Draws an enlarged spark plug for the selected time series and step near the cursor.
 */
private void drawBigSpark(Graphics g, int xx, int yy) 
{

	// Works in the grid area only, so the popup avoids the plot panel when it fits.
	Dimension ss = getSize();
	int plotPanelWidth = _plotPanelWidth;

	ss.width -= plotPanelWidth;

	int startx, starty;
	int maxx, maxy;
	startx = xx+50;
	maxx = startx + 800;
	// The 800x400 box opens 50 pixels right of and below the cursor and flips left or up when it
	// would overflow; with xx = 700 and width 1000 it flips to -150, clamped to 0.
	if (maxx > ss.width)
	{
		startx = xx-50-800;
		if (startx < 0) startx=0;
	}
	starty = yy+50;
	maxy = starty + 400;
	if (maxy > ss.height)
	{
		starty = yy-50-400;
		if (starty < 0) starty=0;
	}
	int[] x1 = new int[4];
	int[] y1 = new int[4];
	
	ArrayList<Double>[] plugValue = _valueList.get(_plotTSId);
	ArrayList<RSRuleLimit[]>[] plugLimits = _limitList.get(_plotTSId);
	int j = _plotStepId;
	
	// fill
	g.setColor(Color.WHITE);
	g.fillRect(startx, starty, 800, 400);
	
	g.setColor(Color.BLACK);
	g.drawRect(startx, starty, 800, 400);

	g.setColor(Color.BLACK);

	g.drawString(_tsNameList.get(_plotTSId) + ", step " + _plotStepId, startx + 800/2 - 50, starty+15);
	
	// find min and max
	g.setColor(Color.BLUE);
	ArrayList<Double> values = plugValue[j];
	int count = values.size();
	
	// The box and title are drawn even when the step has no values; only the curve and labels are
	// skipped.
	if (count <= 0) return;
	
	// find max and min
	double minVal;
	double maxVal;
	double prevVal;
	minVal = maxVal = prevVal = (values.get(0)).doubleValue();
	double endval = (values.get(count-1)).doubleValue();
	for (int k=1; k<count; k++) {
		double val = (values.get(k)).doubleValue();
		maxVal = Math.max(val, maxVal);
		minVal = Math.min(val, minVal);
	}
	
	
	// consider the limits
	ArrayList<RSRuleLimit[]> limits = plugLimits[j];
	int lcount = limits.size();
	// Every rule array of the step widens the range, and all of them are drawn below, unlike the
	// plot panel, which draws only the last.
	if (lcount > 0)
	{
		for (int k=0; k<lcount; k++)
		{
			RSRuleLimit[] rl = limits.get(k);
			if (rl == null || rl.length <=0) continue;
			for (int m = 0; m < rl.length; m++)
			{
				if (rl[m] == null) continue;
				if (rl[m].hasLimit(RSRuleLimit.RULE_TYPE.MAX) ) {
					maxVal = Math.max(rl[m].getValue(RSRuleLimit.RULE_TYPE.MAX), maxVal);
					minVal = Math.min(rl[m].getValue(RSRuleLimit.RULE_TYPE.MAX), minVal);;
				}
				if (rl[m].hasLimit(RSRuleLimit.RULE_TYPE.MIN) ) {
					maxVal = Math.max(rl[m].getValue(RSRuleLimit.RULE_TYPE.MIN), maxVal);
					minVal = Math.min(rl[m].getValue(RSRuleLimit.RULE_TYPE.MIN), minVal);
				}
				if (rl[m].hasLimit(RSRuleLimit.RULE_TYPE.DEMAND) ) {
					maxVal = Math.max(rl[m].getValue(RSRuleLimit.RULE_TYPE.DEMAND), maxVal);
					minVal = Math.min(rl[m].getValue(RSRuleLimit.RULE_TYPE.DEMAND), minVal);
				}
			}
		}
	}
	
	if (maxVal == Double.MIN_VALUE) 
	{
		maxVal = 0.0;
		minVal = 0.0;
	}
	
	// Uses the same 5% padding and minimum range rule as the plot panel, so a flat series still
	// gets a nonzero scale.
	maxVal += 0.05*Math.abs(maxVal);
	minVal -= 0.05*Math.abs(minVal);
	
		// if there is no room for a data point in the y direction, allow some space
	// based on the magnitude of the ymax
	double range = maxVal-minVal;
	double minrange = Math.max(0.01, Math.abs(maxVal/100));
	if (minrange > range)
	{
		double mid = (maxVal+minVal)*0.5;
		maxVal = mid + minrange/2;
		minVal = mid - minrange/2;
		
	}
	
	// Maps the curve into a 760x360 area inset 20 pixels from the box's top-left corner.
	double valInc = 760.0/count;
	double ht = 360.0/(maxVal - minVal);
	
	// draw the line that represents values
	
	for (int k=1; k<count; k++) 
	{
		double val = (values.get(k)).doubleValue();
		x1[0] = startx + 20 + (int)((k-1)*valInc);
		x1[1] = startx + 20 + (int)(k*valInc);
		x1[2] = x1[1];
		x1[3] = x1[0];
		
		y1[0] = starty + 20 + (int)((maxVal - prevVal)*ht);
		y1[1] = starty + 20 + (int)((maxVal - val)*ht);
		y1[2] = starty + 20 + (int)((maxVal - endval )*ht);
		y1[3] = y1[2];
		
		g.setColor(Color.CYAN);
		g.fillPolygon(x1, y1, 4);
		
		g.setColor(Color.BLUE);
		g.drawLine(x1[0], y1[0], x1[1], y1[1]);
		
		prevVal = val;
	}
	
	for (int k=0; k<lcount; k++)
	{
			RSRuleLimit[] rl = limits.get(k);
			if (rl == null || rl.length <=0) continue;
			for (int m = 0; m < rl.length; m++)
			{
				if (rl[m] == null) continue;
				// draw the limits
				if (rl[m].hasLimit(RSRuleLimit.RULE_TYPE.MAX) ) 
				{
					double limitValue = rl[m].getValue(RSRuleLimit.RULE_TYPE.MAX);
					g.setColor(Color.RED.darker());
					// get position
					int xpos = startx + 20 + (int)(k*valInc);
					int ypos = starty + 20 + (int)((maxVal - limitValue)*ht);

					
					// draw the spark plug
					g.fillRect(xpos-3, ypos-1, 7, 1);
					g.fillRect(xpos-1, ypos-5, 3, 5);
					g.drawString(Integer.toString(m), xpos+2, ypos - 1);
				}
				
				if (rl[m].hasLimit(RSRuleLimit.RULE_TYPE.MIN) ) 
				{
					double limitValue = rl[m].getValue(RSRuleLimit.RULE_TYPE.MIN);
					g.setColor(Color.RED.brighter());
					// get position
					int xpos = startx + 20 + (int)(k*valInc );
					int ypos = starty + 20 +  (int)((maxVal - limitValue)*ht);

					// draw the spark plug
					g.fillRect(xpos-3, ypos, 7, 1);
					g.fillRect(xpos-1, ypos, 3, 5);
					g.drawString(Integer.toString(m), xpos+2, ypos + 10);
				}
				
				if (rl[m].hasLimit(RSRuleLimit.RULE_TYPE.DEMAND) ) 
				{
					double limitValue = rl[m].getValue(RSRuleLimit.RULE_TYPE.DEMAND);
					g.setColor(Color.PINK);
					// get position
					int xpos = startx + 20 + (int)(k*valInc);
					int ypos = starty + 20 + (int)((maxVal - limitValue)*ht);

					// draw the spark plug
					g.fillRect(xpos-1, ypos-3, 3, 7);
					g.fillRect(xpos-3, ypos-1, 7, 3);
				}
			}
			
			
	}
						
	g.setColor(Color.BLACK);
	g.drawString(RMAIO.setPrecision2(maxVal, 2), startx + 800 - 50, starty + 15);
	g.drawString(RMAIO.setPrecision2(minVal, 2), startx + 800 - 50, starty + 400 - 4);

	g.setColor(Color.BLACK);
	// The range is shown as a percentage of the step's final value, or of the padded maximum when
	// that value is 0; 95 to 105 ending at 100 gives 10%.
	double pctRange = ((maxVal - minVal)/maxVal)*100;
	if (endval != 0)
		pctRange = ((maxVal - minVal)/endval)*100;
	
	g.drawString("Range " + RMAIO.setPrecision2(pctRange, 1) + "%, " + count + " iterations", startx + 800/2 - 50, starty+400-4);

	g.setColor(getTextColor(count));
	String statusStr = "N/A";
	if (count > 0) 
	{
		statusStr = RMAIO.setPrecision2(values.get(count-1).doubleValue(), 2);
	}
	
	// Places the final-value label beside where the curve ends, held between 20 and 20 pixels
	// above the box bottom.
	int ypos = starty + 20 + (int)((maxVal - endval)*ht)-4;
	if (ypos < 20) ypos = 20;
	if (ypos > starty+400-20) ypos = starty+400-20;
	g.drawString(statusStr, startx + 800 - 50, ypos);

	
}

private Color getFillColor(int pct) {

	int redVal = 255;
	int greenVal = 255;
	int blueVal = 255;

	pct = Math.min(99, pct);

	if (pct == 0) return Color.WHITE;
	if (pct >= 67) {
		redVal = (int)(255*(pct-67)/33.0);
		greenVal = (int)(255*(1.0-(pct-67)/33.0));
		blueVal = 255;
	}
	else if (pct >= 33) {
		redVal = 255;
		greenVal = (int)(255*(pct-33)/34.0);
		blueVal = (int)(255*(1.0-(pct-33)/34.0));
	}
	else {
		redVal = 255-(int)(255*(pct)/33.0);
		greenVal = redVal;
		blueVal = 255;
	}

	return new Color(redVal, greenVal, blueVal);
}

/**
 * Maps a count to a colour ramp: 0 is black, 1 to 32 go from black toward blue, 33 to 66 from blue
 * toward green, and 67 and above from green toward red.
 */
private Color getTextColor(int pct) {
	int redVal = 0;
	int greenVal = 0;
	int blueVal = 0;

	// Counts above 99 are capped; 80 gives red 255*13/33 = 100 and green 255*20/33 = 154.
	pct = Math.min(99, pct);

	if (pct == 0) return Color.BLACK;

	if (pct >= 67) {
		redVal = (int)(255*(pct-67)/33.0);
		greenVal = (int)(255*(1.0-(pct-67)/33.0));
		blueVal = 0;
	}
	else if (pct >= 33) {
		redVal = 0;
		greenVal = (int)(255*(pct-33)/34.0);
		blueVal = (int)(255*(1.0-(pct-33)/34.0));
	}
	else {
		redVal = 0;
		greenVal = 0;
		blueVal = (int)(255*(pct)/33.0);
	}

	return new Color(redVal, greenVal, blueVal);
}
/**
 * use this for animation
 */
private void incrDrawStep(int stepIncrement) 
{
      // Stepping before the start resets and shows the first line; stepping past the end does
      // nothing and leaves _curStep unchanged.
      if (_curStep + stepIncrement < 0) 
      {
         reset();
         return;
      }

      if (_curStep + stepIncrement >= this._commandCount)
      {
      	return;
      }

      _curStep += stepIncrement;

			
      String line = _lineList.get(_curStep);
      StringTokenizer st = new StringTokenizer(line, "\t");

      // Get data.
      _currentTSName = st.nextToken();
      _currentTimeStep = Integer.parseInt(st.nextToken());
      double value = Double.parseDouble(st.nextToken());
      int status = Integer.parseInt(st.nextToken());
      String limitString = st.nextToken();
		
      RSRuleLimit[] limitRules = null;
      // When a sixth field exists it replaces the fifth and is split on '#' into one rule per
      // part.
      if (st.hasMoreTokens()) 
      {
         limitString = st.nextToken();
         StringTokenizer sst = new StringTokenizer(limitString, "#");
         int delimCount = sst.countTokens();
         if (delimCount > 0)
         {
            limitRules = new RSRuleLimit[delimCount];
            for (int j=0; j<delimCount; j++)
            {
               String lim = sst.nextToken();
               if (lim != null && lim.trim().length() > 0)
               {
                  RSRuleLimit one = new RSRuleLimit();
                  one.setUnbounded();
                  // Each rule is max;min;demand. StringTokenizer merges adjacent ';' characters,
                  // so an empty slot needs a blank such as a space to keep later values in place.
                  StringTokenizer netla = new StringTokenizer(lim, ";");
                  lim = netla.nextToken();
                  if (lim != null && lim.trim().length() > 0)
                  {
                     double lvalue = (new Double(lim)).doubleValue();
                     one.setMax(lvalue);
                  }
                  lim = netla.nextToken();
                  if (lim != null && lim.trim().length() > 0)
                  {
                     double lvalue = (new Double(lim)).doubleValue();
                     one.setMin(lvalue);
                  }
                  lim = netla.nextToken();
                  if (lim != null && lim.trim().length() > 0)
                  {
                     double lvalue = (new Double(lim)).doubleValue();
                     one.setDemand(lvalue);
                  }
                  
                  // A rule goes into its slot only when isUnspecified() is true; other slots stay
                  // null and every drawing loop skips them.
                  if (one.isUnspecified()) {
                    limitRules[j] = one;
                  }
               }
            }
         }
      } 

      // Process data.
      // Search through spark plugs for match.
      Integer tsIndex = _tsMap.get(_currentTSName);
      // Lines for names not found in _tsMap are dropped; otherwise the value is appended and the
      // grid redrawn at once.
      if (tsIndex != null) {
         _valueList.get(tsIndex)[_currentTimeStep].add(new Double(value));
         if (limitRules != null) 
         _limitList.get(tsIndex)[_currentTimeStep].add(limitRules);
         draw(getGraphics());	
      }
   }

private void setDrawStep(int curStep) 
{
		// Starts from empty lists, because values already added for later lines cannot be taken
		// back one at a time.
		resetData();

	      if (curStep < 0) {
	        curStep = 0;
	      }

	      // With no lines at all curStep ends at -1, the loop does nothing and _curStep returns to
	      // the not-started state.
	      if (curStep >= this._commandCount)
	      {
	      	curStep = _commandCount-1;
	      }

	      // Replays lines up to and including curStep without drawing, then draws once at the end.
	      for (int j = 0; j <= curStep; j++) {
	         String line = _lineList.get(j);
	         StringTokenizer st = new StringTokenizer(line, "\t");
	
	         // Get data.
	         _currentTSName = st.nextToken();
	         _currentTimeStep = Integer.parseInt(st.nextToken());
	         double value = Double.parseDouble(st.nextToken());
	         int status = Integer.parseInt(st.nextToken());
	         String limitString = st.nextToken();
	
	         RSRuleLimit[] limitRules = null;
	         if (st.hasMoreTokens()) {
	            limitString = st.nextToken();
	            StringTokenizer sst = new StringTokenizer(limitString, "#");
	            int delimCount = sst.countTokens();
	            if (delimCount > 0) {
	               limitRules = new RSRuleLimit[delimCount];
	               for (int i=0; i<delimCount; i++) {
	                  String lim = sst.nextToken();
	                  if (lim != null && lim.trim().length() > 0) {
		                  RSRuleLimit one = new RSRuleLimit();
		                  one.setUnbounded();
	                     StringTokenizer netla = new StringTokenizer(lim, ";");
	                     lim = netla.nextToken();
	                     if (lim != null && lim.trim().length() > 0) {
	                        double lvalue = (new Double(lim)).doubleValue();
	                        one.setMax(lvalue);
	                     }
	                     lim = netla.nextToken();
	                     if (lim != null && lim.trim().length() > 0) {
	                        double lvalue = (new Double(lim)).doubleValue();
	                        one.setMin(lvalue);
	                     }
	                     lim = netla.nextToken();
	                     if (lim != null && lim.trim().length() > 0) {
	                        double lvalue = (new Double(lim)).doubleValue();
	                        one.setDemand(lvalue);
	                     }
	                     
	                     if (one.isUnspecified()) {
	                       limitRules[i] = one;
	                     }
	                  }
	               }
	            }
	         }
	
	         // Process data.
	         // Search through spark plugs for match.
	         Integer tsIndex = _tsMap.get(_currentTSName);
	         if (tsIndex != null) {
	            _valueList.get(tsIndex)[_currentTimeStep].add(new Double(value));
	            if (limitRules != null) 
	            _limitList.get(tsIndex)[_currentTimeStep].add(limitRules);
	         }
	      }
	      // Sets _curStep only after the replay, so a following incrDrawStep continues from this
	      // line.
	      _curStep = curStep;
	      draw(getGraphics());	
	
}

public void mouseClicked(MouseEvent e) {
}

public void mouseEntered(MouseEvent e) {
}

public void mouseExited(MouseEvent e) {
}

public void mousePressed(MouseEvent e) {
}

public void mouseReleased(MouseEvent e) 
{
	if (_isAnimating) return;

   Dimension ss = new Dimension();
   Dimension ddd = new Dimension();
   Dimension dvd = new Dimension();
   getDrawDimensions(ss, ddd, dvd);
   
   int cellWidth = ddd.width;
   // Uses the same column mapping as getToolTipText; clicks on the label column or past the last
   // series change nothing.
   int tsId = e.getX()/cellWidth-1+tsOffset;
   if (tsId < 0 || tsId >= _tsNameList.size()) {
    return;
   }

   _plotTSId = tsId;

   draw(getGraphics());
}

public void mouseDragged(MouseEvent e) {
}

public void mouseMoved(MouseEvent e) 
{
  
	if (_isAnimating) return;

	// The enlarged popup appears only while Alt is held during the move.
	if (!e.isAltDown()) return;

   Dimension ss = new Dimension();
   Dimension ddd = new Dimension();
   Dimension dvd = new Dimension();
   getDrawDimensions(ss, ddd, dvd);
   
   int cellWidth = ddd.width;
   int cellHeight = ddd.height;
   int tsId = e.getX()/cellWidth-1+tsOffset;
   
   if (tsId < 0 || tsId >= _tsNameList.size()) {
    return;
   }


	_plotTSId = tsId;
	_plotStepId = e.getY()/cellHeight-1+stepOffset;

	// An out-of-range row, such as the header row or a point below the last step, falls back to
	// step 0.
	if (_plotStepId < 0 || _plotStepId >= _numSteps) 
	{
		_plotStepId = 0;
	}


   // Redraws the grid first so the popup from the previous position is painted over.
   draw(getGraphics());
	drawBigSpark(getGraphics(), e.getPoint().x, e.getPoint().y);			

}

public void setTSOffset(int offset) 
{
	// Clamped to 0 through _tsCount - visibleTSCount using the layout from the last recalculation;
	// repaint runs only when the offset actually changes.
	int val = Math.min(_tsCount-visibleTSCount, offset);
	val = Math.max(val, 0);
	if (tsOffset != val)
	{
		tsOffset = val;
		repaint();
	}
}

public void setStepOffset(int offset) 
{
	// Same clamping as setTSOffset, applied to rows.
	int val = Math.min(_numSteps-visibleStepCount, offset);
	val = Math.max(val, 0);
	if (stepOffset != val)
	{
		stepOffset = val;
		repaint();
	}
}

public int getTSOffset() {
	return tsOffset;
}
public int getTSCount() {
	return _tsCount;
}
public int getNumSteps() {
	return _numSteps;
}
public int getStepOffset() {
	return stepOffset;
}

}
