/*
 * Adds a linear-interpolation flag to the log-normal clip distribution and saves it inside its own
 * Begin/End block, which wraps the parent's block. read and write expect the same layout: the
 * begin marker, the UseLinear line, the parent block, then the end marker. clone carries the flag
 * over to the copy.
 */
package hec.rss.model;

import hec.statistics.LogNormalClipDist;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

import rma.util.RMAIO;

public class LinearLogNormalClipDist
extends LogNormalClipDist
{
	private boolean _useLinear = false;
	
	public LinearLogNormalClipDist() {
		super();
	}
	
	public LinearLogNormalClipDist(final double d, final double e, final boolean lin) {
		super(d, e);
		_useLinear = lin;
	}

	public void setInterpLinear (boolean lin) {
		_useLinear = lin;
	}
	
	public boolean useLinear() {
		return _useLinear;
	}
	
	/**
	 * Blank and unrecognised lines are skipped. The flag and the parent block may come in either
	 * order. If the stream ends before LinearLogNormalClipDistEnd, the method just returns with
	 * whatever it has read so far.
	 */
	public void read(BufferedReader in) {
		String inString;
		String param;
		String type;
		
		try {
			inString = in.readLine();
			while (inString != null) {
				if (inString.length() == 0) {
					inString = in.readLine();
					
					continue;
				}
				
				type = RMAIO.getType(inString, ":");
				param = RMAIO.getParam(inString, ":");
				
				if (type.equals("LinearLogNormalClipDistEnd")) {
					return;
				}
				else if (type.equals("UseLinear")) {
					setInterpLinear(Boolean.parseBoolean(param));
				}
				else if (type.equals("LogNormalClipDistBegin")) {
					// The parent reader takes over the stream here and consumes its own block
					// before this loop goes on.
					super.read(in);
				}
				
				inString = in.readLine();
			}
		}
		catch(IOException e) {
			System.out.println("Failed to read LogNormalClipDist Data.   "
					+ e.getStackTrace());
		}
		
		return;
	}
	
	/**
	 * This order must match what read expects. Any other text placed before the end marker is
	 * ignored when read back.
	 */
	public void write (BufferedWriter out) {
		RMAIO.fout(out, "LinearLogNormalClipDistBegin");
		RMAIO.fout(out, "UseLinear:" + useLinear());
		super.write(out);
		RMAIO.fout(out, "LinearLogNormalClipDistEnd");
	}
	
	public Object clone() {
		LinearLogNormalClipDist llncd;
		
		llncd = (LinearLogNormalClipDist) super.clone();
		// Sets the flag explicitly on the copy returned by the parent clone.
		llncd.setInterpLinear(_useLinear);
		
		return llncd;
	}
}
