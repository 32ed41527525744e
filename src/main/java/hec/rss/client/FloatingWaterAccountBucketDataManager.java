/*
 * Builds the curve data behind a floating water-account bucket plot and recomputes the bucket
 * shapes for one time step. The constructor picks the first active reservoir zone and loads the
 * run's regulated output. It then creates one conservation curve, one curve for each account with
 * usable storage, and one default curve for that reservoir. updateBucketValues2 reads each curve's
 * max and actual value at a time index and lays the account buckets side by side across a 10-unit
 * width. It solves for each bucket's side offset and fill, finds the default water level by
 * scanning downward, and pushes the results into the curve objects. getAllCurves fixes the order
 * conservation, accounts, default, and both that geometry and the panel's table depend on it.
 */
package hec.rss.client;

import hec.clientapp.model.TSDataSet;
import hec.gfx2d.TimeSeriesDataSet;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssRun;
import hec.rss.model.StorageZoneRef;
import hec.rss.model.WaterAccount;
import hec.rss.model.WaterAccountCurveDataReader;
import hec.rss.model.WaterAccountSet;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

class FloatingWaterAccountBucketDataManager
{

	private WaterAccountCurveDataReader reader;

	/**
	 * Smallest max storage an account may have to be plotted. It is also the limit at or below
	 * which updateBucketValues2 gives a curve no fill.
	 */
	private final double minimumStorage = 0.1;
	private List<FloatingWaterAccountCurveData> accountCurves;
	private final RssRun run;
	private FloatingWaterAccountCurveData defaultData;
	private final WaterAccountSet waterAccountSet;

	private FloatingWaterAccountCurveData conservationData;

	/**
	 * If no reservoir zone is active, a dialog is shown and the constructor returns early, leaving
	 * reader, the curve list, conservationData and defaultData null.
	 */
	FloatingWaterAccountBucketDataManager(RssRun inRun)
	{
		super();
		waterAccountSet = inRun.getAlternative().getWaterAccountSet();
		run = inRun;

		// get first active reservoir
		int res = -1;
		StorageZoneRef ref = null;
		for(int i = 0; i < waterAccountSet.getResZoneRefs().size(); i++)
		{
			 ref = waterAccountSet.getResZoneRefs().get(i);
			if(ref.isActive())
			{
				res = i;
				break;
			}
		}
		if(res == -1)
		{
			JOptionPane.showMessageDialog(null, "There are no active reservoirs.", "No Active Reservoirs", JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		// The run's output records are loaded over the run time window before any curve series is
		// read through the reader below.
		reader = new WaterAccountCurveDataReader(run);
		TSDataSet data = run.getRegOutputTSData();
		data.initialize(run.getRunTimeWindow());
		data.loadTSRecords();

		// For the conservation curve, the guide-curve series goes in the max-curve slot and the
		// difference series in the actual-curve slot. This is the same (name, max, actual,
		// properties) order that createCurveData uses.
		TimeSeriesDataSet guideCurveTimeSeries = reader.getGuideCurveTimeSeries(res);
		TimeSeriesDataSet bucketHeightValues = reader.getDifferenceTimeSeries(res);

		FloatingWaterAccountBucketDrawingProperties conservationDrawingProperties = FloatingWaterAccountBucketDrawingPropertiesFactory.getConservationProperties();
		conservationData = new FloatingWaterAccountCurveData("Conservation", guideCurveTimeSeries, bucketHeightValues, conservationDrawingProperties);

		List<FloatingWaterAccountCurveData> accounts = new ArrayList<FloatingWaterAccountCurveData>();
		FloatingWaterAccountBucketDrawingProperties drawingProperties;

		WaterAccountSet waSet = run.getAlternative().getWaterAccountSet();

		List<WaterAccountPlotRowItem> accountRowItems = new ArrayList<WaterAccountPlotRowItem>();
		// first load all accounts whose storage values are defined and not below the minimum
		for(WaterAccount account: waSet.getWaterAccounts())
		{
			double per = 0;
			double stor = 0;
			// An account is skipped when its limit equals the large negative constant or falls
			// below a floor. The limit is its percent of conservation or its max storage,
			// depending on usePercentOfCon, and the floor is .0001 or minimumStorage respectively.
			boolean usePer = account.usePercentOfCon();
			boolean skip = false;
			if(usePer)
			{
				per = account.getPercentOfCon();

				if(per == -3.4028234663852886E38 || per < .0001)
				{
					skip = true;
				}
			}
			else
			{
				stor = account.getMaxStorage();
				if(stor == -3.4028234663852886E38 || stor < minimumStorage)
				{
					skip = true;
				}

			}

			if(!skip)
			{
				String label = reader.buildCurveLabel(account.getName(), false);
				accountRowItems.add(new WaterAccountPlotRowItem(account.getName(), label));
			}
		}

		// Colours are chosen by position among the row items kept above. An account whose series
		// then proves invalid still uses up its colour index, and getAccountProperties wraps after
		// six colours.
		for(int i = 0; i < accountRowItems.size(); i++)
		{
			drawingProperties = FloatingWaterAccountBucketDrawingPropertiesFactory.getAccountProperties(i);
			WaterAccountPlotRowItem accountRowItem = accountRowItems.get(i);
			FloatingWaterAccountCurveData curveData = createCurveData(accountRowItem, drawingProperties);
			if(curveData.isTimeSeriesDataValid())
				accounts.add(curveData);
		}

		accountCurves = accounts;

		// Reaching this point means an active zone was found, so the list is not empty and the
		// default curve is always built for that reservoir.
		if(!waterAccountSet.getResZoneRefs().isEmpty())
		{
			ReservoirElement elem = reader.getReservoirElement(res);
			String defaultName = elem.getName();
			String defaultLabel = reader.buildCurveLabel(defaultName, true);
			FloatingWaterAccountBucketDrawingProperties defaultDrawingProperties = FloatingWaterAccountBucketDrawingPropertiesFactory.getDefaultProperties();
			defaultData = createCurveData(new WaterAccountPlotRowItem(defaultName + " - Default", defaultLabel), defaultDrawingProperties);
		}
	}

	/**
	 * Reads two series for one row item: code 191 becomes the max curve and code 190 the actual
	 * curve. The curve is named by the row item's toString.
	 */
	private FloatingWaterAccountCurveData createCurveData(WaterAccountPlotRowItem rowItem, FloatingWaterAccountBucketDrawingProperties drawingProperties)
	{
		TimeSeriesDataSet actualCurve = reader.readPlotRowTimeSeries(rowItem, 190);
		TimeSeriesDataSet maxCurve = reader.readPlotRowTimeSeries(rowItem, 191);
		String name = rowItem.toString();
		return new FloatingWaterAccountCurveData(name, maxCurve, actualCurve, drawingProperties);
	}

	/**
	 * @return the conservationData
	 */
	final FloatingWaterAccountCurveData getConservationData()
	{
		return conservationData;
	}

	/**
	 * @return the defaultData
	 */
	final FloatingWaterAccountCurveData getDefaultData()
	{
		return defaultData;
	}

	/**
	 * @return the accountCurves
	 */
	final List<FloatingWaterAccountCurveData> getAccountCurves()
	{
		return accountCurves;
	}

	/**
	 * Builds a new list on each call, in the order conservation, accounts, default.
	 * updateBucketValues2 and the panel's table rows rely on index 0 and the last index being the
	 * two fixed curves.
	 */
	final List<FloatingWaterAccountCurveData> getAllCurves()
	{
		List<FloatingWaterAccountCurveData> all = new ArrayList<FloatingWaterAccountCurveData>();
		all.add(conservationData);
		all.addAll(accountCurves);
		all.add(defaultData);
		return all;
	}

	/**
	 * Recomputes the bucket geometry at a time-step index and writes it to each account curve and
	 * the default curve. The conservation curve only supplies conservationMax. Both value lists
	 * below follow getAllCurves order.
	 */
	final void updateBucketValues2(int index)
	{
		// get the index values
		List<Double> maxes = new ArrayList<Double>();
		List<Double> actuals = new ArrayList<Double>();
		double maxConservation = conservationData.getMaxCurveValue(index);
		maxes.add(maxConservation);
		for(FloatingWaterAccountCurveData accountCurve: accountCurves)
		{
			double max = accountCurve.getMaxCurveValue(index);
			maxes.add(max);
		}
		double maxDefault = defaultData.getMaxCurveValue(index);
		maxes.add(maxDefault);
		//This is for the actual values
		double conActual = conservationData.getActualCurveValue(index);
		actuals.add(conActual);
		for(FloatingWaterAccountCurveData accountCurve: accountCurves)
		{
			double max = accountCurve.getActualCurveValue(index);
			actuals.add(max);
		}
		double defaultActual = defaultData.getActualCurveValue(index);
		actuals.add(defaultActual);

		// bucket widths and percentages
		double totalAccountMax = 0;
		double bHeight = 10.0;
		double bWidth = 10.0;
		double bottomMark = 0.0;
		//The default bucket goes all the way to the bottom.
		double defaultBConservation = 0.0;
		double defaultBucketBottom = 0.0;

		double conservationMax = maxes.get(0);
		int nCurves = accountCurves.size();
		// Example: account maxes 30 and 10 give fractions 0.75 and 0.25, widths 7.5 and 2.5, and
		// centres 3.75 and 8.75. The mark ends at 10, so the buckets tile the full width.
		for(int i = 0; i < nCurves; i++)
		{
			totalAccountMax += maxes.get(i + 1);
		}
		double[] accountPct = new double[nCurves];
		double[] accountBottomMarks = new double[nCurves];
		double[] accountPctConservation = new double[nCurves];
		double[] accountWidths = new double[nCurves];//bWidth * accountPct[i]
		for(int i = 0; i < nCurves; i++)
		{
			accountPct[i] = maxes.get(i + 1) / totalAccountMax; //Decimal-percent of total account max that account contributes
			accountPctConservation[i] = maxes.get(i + 1) / conservationMax;//Decimal-percent of conservation max that account contributes
			accountWidths[i] = bWidth * accountPct[i]; //Proportional width of the account
			accountBottomMarks[i] = bottomMark + accountWidths[i] * 0.5; //Keeps track of the center of the account bucket
			bottomMark = accountBottomMarks[i] + accountWidths[i] * 0.5;//advance the mark past this account bucket
		}

		//
		//Calculate the amount to offset the conservation buckets each account bucket (the bConservations)
		//by solving a quadratic in h.
		//
		double[] bConservations = new double[nCurves];
		double[] accountFills = new double[nCurves];
		final double hMax = 10.0;  //Maximum h value
		// Each account's side offset h solves 2h² + a·h + b = 0. It is used only when exactly one
		// root lies in [0, hMax]; otherwise the offset is 0. Example: two accounts of max 50 with
		// conservationMax 200 give width 5, a = -25, b = 25 and d = 425. The roots are about 11.40
		// and 1.10, so h ≈ 1.10.
		for(int i = 0; i < nCurves; i++)
		{
			//Coefficients of the quadratic for h
			double a = -2.0 * bHeight - accountWidths[i];
			double b = bWidth * bHeight * (accountPct[i] - accountPctConservation[i]);
			double c = 2.0;

			double d = a * a - 4 * c * b;
			double h;
			if(d < 0)//no real roots
			{
				h = -3.4028234663852886E38;
			}
			else if(d == 0)
			{
				h = -a / (2.0 * c); //single root
			}
			else
			{
				// Example: a single account whose max equals conservationMax gives b = 0 and roots
				// 15 and 0. Only 0 is in range, so the offset is 0.
				double root1, root2;
				root1 = (-a + Math.sqrt(d)) / (2.0 * c);
				root2 = (-a - Math.sqrt(d)) / (2.0 * c);
				//check validity of the roots. A root is valid if it lies between 0 and hMax
				boolean isRoot1Valid = isInRange(root1, hMax);
				boolean isRoot2Valid = isInRange(root2, hMax);

				if(isRoot1Valid && isRoot2Valid)
				{
					//both are valid = no unique solution
					h = -3.4028234663852886E38;
				}
				else if(!isRoot1Valid && !isRoot2Valid)
				{
					//neither are valid
					h = -3.4028234663852886E38;
				}
				else
				{
					//One is valid
					h = isRoot1Valid ? root1 : root2;
				}

			}
			if(h == -3.4028234663852886E38)
			{
				bConservations[i] = 0;
			}
			else
			{
				bConservations[i] = h;
			}

			//
			// Actual account values
			//
			double curMax = maxes.get(i + 1);
			// The fill is the actual/max fraction of the height left after the offset. For
			// example, actual 25 of max 50 with h = 1.10 fills 0.5 × 8.90 = 4.45.
			if(curMax > minimumStorage)
			{
				double curActual = actuals.get(i + 1);
				double curPct = curActual / curMax;
				double waterLevel = (bHeight - bConservations[i]);//The bottom of the water level.
				accountFills[i] = curPct * waterLevel;
			}
			else
			{
				accountFills[i] = 0.0;
			}
		}

		//
		// Default values
		//
		int dIndex = maxes.size() - 1;
		double dMax = maxes.get(dIndex);
		double dActual = actuals.get(dIndex);
		double[] accountFillGaps = new double[nCurves];
		double dFill = 0.0;
		// Steps the level th from 10 down to 0 in 0.1 steps, 101 levels in all. At each level,
		// every account adds its width times th, minus its inner width times its fill capped at
		// th. The sum is scaled by conservationMax/100, and the scan stops at the first level
		// where that volume is below the default's actual value. dFill stays 0 when dMax is not
		// above minimumStorage. accountFillGaps keep the values from the last level tried.
		if(dMax > minimumStorage)
		{
			double th = bHeight;
			double dh = bHeight / 100.0;
			for(int i = 0; i < 101; i++)
			{
				th = bHeight - i * 0.1;
				double cumulativeVolume = 0.0;
				for(int t = 0; t < nCurves; t++)
				{
					double volume;
					double curWaterFill2;
					double totalVolume = accountWidths[t] * th;
					double widthBetweenConservations = accountWidths[t] - 2.0 * bConservations[t];
					if(accountFills[t] > th)
					{
						accountFillGaps[t] = 0.0;
						curWaterFill2 = th;
					}
					else
					{
						accountFillGaps[t] = th - accountFills[t];
						curWaterFill2 = accountFills[t];
					}
					volume = totalVolume - widthBetweenConservations * curWaterFill2;

					cumulativeVolume += volume;
				}
				dFill = th;
				double curVolume = cumulativeVolume / 100.0 * conservationMax;
				if(curVolume < dActual)
				{
					break;
				}
			}
		}



		//update the line defining bucket
		defaultData.updateBucketValues(bHeight, bWidth, defaultBucketBottom, defaultBConservation, dFill);
		// The default curve, above, gets the full 10 × 10 frame from 0 with no offset. Each
		// account gets its width less twice its offset, the frame height less the offset, a left
		// edge moved right by the offset, and its gap and fill.
		for(int i = 0; i < nCurves; i++)
		{
			FloatingWaterAccountCurveData acctCurveData = accountCurves.get(i);
			double height = accountWidths[i] - 2 * bConservations[i];
			double con = bHeight - bConservations[i];
			double bottomVal = accountBottomMarks[i] - 0.5 * accountWidths[i] + bConservations[i];
			acctCurveData.updateBucketValues(height, con, bottomVal, accountFillGaps[i], accountFills[i]);
		}

	}

	/**
	 * True when h lies in the closed range [0, hMax].
	 */
	private static boolean isInRange(double h, double hMax) {
		return (h >= 0 && h <= hMax);
	}
}
