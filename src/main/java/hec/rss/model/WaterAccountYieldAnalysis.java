/*
 * Adds water-account settings to the base yield analysis: a storage tolerance, the account's index
 * and an optional demand variation limit. writeFile and readFile exchange these as key=value lines
 * between begin and end markers, with the base analysis's own block nested inside. applyTolerances
 * pushes the tolerance into the shared analysis data.
 */
package hec.rss.model;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

import rma.util.RMAConst;
import rma.util.RMAIO;

public class WaterAccountYieldAnalysis extends YieldAnalysis
{
	/**
	 * Transient and never written by writeFile; only the index is persisted, so the account object
	 * must be reattached through setWaterAccount after reading.
	 */
	private transient WaterAccount waterAccount = null;
	/**
	 * Integer.MIN_VALUE marks no account chosen; writeFile writes it out as is when unset.
	 */
	private int waterAccountIndex = Integer.MIN_VALUE;

	private double tolerance = 0.0;
	private int demandVarLimit;
	private boolean useDemandVarLimit;

	public void setTolerance(double tol)
	{
		tolerance = tol;
	}

	public double getTolerance3()
	{
		return tolerance;
	}

	/**
	 * Reads the tolerance field, so it takes effect only after setTolerance; each call also forces
	 * the lower storage limit to 0.0.
	 */
	public void applyTolerances()
	{
		YieldAnalysisData data = getYieldAnalysisData();
		data.setLowerLimitStor(0.0);
		data.setLowerLimitStorTol(tolerance);
		data.setStorageTol(tolerance);
	}

	public void setWaterAccountIndex(int id)
	{
		waterAccountIndex = id;
	}

	public int getWaterAccountIndex()
	{
		return waterAccountIndex;
	}

	public WaterAccount getWaterAccount2()
	{
		return waterAccount;
	}

	public void setWaterAccount(WaterAccount act)
	{
		waterAccount = act;
	}

	@Override
	public boolean writeFile(BufferedWriter f, RssAlt parent)
		throws IOException
	{
		if(f == null)
		{
			return false;
		}

		f.write("WaterAccountYieldAnalysisBegin");
		f.newLine();
		// The key text must match what readFile compares against, character for character.
		f.write("Tolerence=" + Double.toString(getTolerance3()));
		f.newLine();
		f.write("WaterAccountIndex=" + waterAccountIndex);
		f.newLine();
		f.write("UseDemandVarLimit=" + Boolean.toString(isUseDemandVarLimit()));
		f.newLine();
		int demVarLim = getDemandVarLimit();
		// When RMAConst.isValidValue rejects the limit no line is written, and readFile then
		// leaves the field unchanged.
		if(RMAConst.isValidValue(demVarLim)) {
			f.write("DemandVarLimit=" + Integer.toString(demVarLim));
			f.newLine();
		}
		super.writeFile(f, parent);
		f.write("WaterAccountYieldAnalysisEnd");
		f.newLine();

		return true;
	}

	@Override
	public boolean readFile(BufferedReader f)
		throws IOException
	{
		if(f == null)
		{
			return false;
		}

		String inline = f.readLine();
		while(inline != null)
		{
			int index;
			// Splits at the first '=', so "Tolerence=0.25" gives name "Tolerence" and value
			// "0.25"; unknown keys are skipped, and only the two demand keys ignore case.
			if((index = inline.indexOf('=')) >= 0)
			{
				String name = inline.substring(0, index);
				String value = inline.substring(index + 1);

				if(name.equals("Tolerence"))
				{
					this.setTolerance(RMAIO.parseDouble(value));
				}
				else if(name.equals("WaterAccountIndex"))
				{
					// Integer.parseInt throws NumberFormatException on a non-integer value, which
					// escapes readFile.
					this.setWaterAccountIndex(Integer.parseInt(value));
				}
				else if (name.equalsIgnoreCase("UseDemandVarLimit")) {
					useDemandVarLimit = RMAIO.parseBoolean(value, false);
				}
				else if (name.equalsIgnoreCase("DemandVarLimit")) {
					this.setDemandVarLimit(RMAIO.parseInt(value));
				}
			}
			else if(inline.startsWith("YieldAnalysisBegin"))
			{
				// The base reader consumes the nested block from the same stream, and this loop
				// resumes after it.
				super.readFile(f);
			}
			else if(inline.startsWith("WaterAccountYieldAnalysisEnd"))
			{
				return true;
			}

			inline = f.readLine();
		}

		// Running out of input before the end marker still counts as success.
		return true;
	}

	public void setDemandVarLimit(int demandVarLimit) {
		this.demandVarLimit = demandVarLimit;
	}

	public int getDemandVarLimit() {
		return demandVarLimit;
	}

	@Override
	public Object clone()
	{
		WaterAccountYieldAnalysis tob = (WaterAccountYieldAnalysis)super.clone();

		tob.setTolerance(this.getTolerance3());
		tob.setWaterAccountIndex(waterAccountIndex);

		return tob;
	}

	public boolean isUseDemandVarLimit() {
		return useDemandVarLimit;
	}

	public void setUseDemandVarLimit(boolean useDemandVarLimit) {
		this.useDemandVarLimit = useDemandVarLimit;
	}
}
