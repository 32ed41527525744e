/*
 * Adds a demand-variation limit and its on/off flag to the base yield analysis. It reads and
 * writes them inside a ReservoirYieldAnalysisBegin/End block that wraps the base class's own
 * block.
 */
package hec.rss.model;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

import rma.util.RMAConst;
import rma.util.RMAIO;

public class ReservoirYieldAnalysis extends YieldAnalysis {
	private int demandVarLimit;
	private boolean useDemandVarLimit;
	
	public boolean writeFile(BufferedWriter bw, RssAlt alt) throws IOException {
		if (bw == null) return false;
		bw.write("ReservoirYieldAnalysisBegin");
		bw.newLine();
		bw.write("UseDemandVarLimit=" + Boolean.toString(getUseDemandVarLimit()));bw.newLine();
		int limit = getDemandVarLimit();
		// The limit is written only when RMAConst treats it as valid. Otherwise the line is left
		// out, and reading keeps the field's current value.
		if (RMAConst.isValidValue(limit)) {
			bw.write("DemandVarLimit=" + Integer.toString(limit)); bw.newLine();
		}

		super.writeFile(bw, alt);
		
		bw.write("ReservoirYieldAnalysisEnd");
		bw.newLine();
		return true;
	}
	public boolean readFile(BufferedReader br) throws IOException {
		if (br == null) return false;
		String line;
		// Lines are consumed up to the end marker. If the stream runs out first, the result is
		// still true.
		while (null != (line = br.readLine())) {
			
			if (line.equalsIgnoreCase("ReservoirYieldAnalysisEnd")) return true;
			
			else if (line.startsWith("UseDemandVarLimit")) {
				useDemandVarLimit = RMAIO.parseBoolean(
						RMAIO.getParam(line, "="), false);
			}
			else if (line.startsWith("DemandVarLimit")) {
				demandVarLimit = RMAIO.parseInt(RMAIO.getParam(line, "="));
			}
			else
				if (line.equalsIgnoreCase("YieldAnalysisBegin")) {
					// The base class reads its own block from the same reader, starting after its
					// begin line.
					super.readFile(br);
				}
	
		}
		return true;
	}
	
	public void setDemandVarLimit(int i) {
		demandVarLimit = i;
	}

	public int getDemandVarLimit() {
		return demandVarLimit;
	}

	public Object clone(){
		ReservoirYieldAnalysis ma = (ReservoirYieldAnalysis)super.clone();
		return ma;
	}

	public boolean getUseDemandVarLimit() {
		return useDemandVarLimit;
	}
	public void setUseDemandVarLimit(boolean use)
	{
		useDemandVarLimit = use;		
	}

}
