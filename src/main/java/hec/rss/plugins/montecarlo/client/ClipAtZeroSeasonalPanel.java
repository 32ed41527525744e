/*
 * Seasonal version of the clip-at-zero panel, in which clip bounds are per-season records rather
 * than single values. fillPanel only stores the seasonal distribution and checks the box when a
 * clip flag is set. getDistribution then writes the checkbox state into the distribution's
 * seasonal clip records and returns that same distribution.
 */
package hec.rss.plugins.montecarlo.client;

import hec.heclib.util.HecTime;
import hec.model.SeasonalRecord;
import hec.rss.plugins.montecarlo.model.SeasonalClipData;
import hec.rss.plugins.montecarlo.model.SeasonalContinuousDistribution;
import hec.statistics.AbstractContDist;
import hec.statistics.ClipDist;

import java.util.List;

public class ClipAtZeroSeasonalPanel extends ClipAtZeroPanel
{
private List<HecTime> _dates;
    public ClipAtZeroSeasonalPanel(DistributionPanel  parent)
    {
        super(parent);
    }
    
    /**
     * Unlike the parent version, it does not call updateActions and does not uncheck the box, so a
     * box that is already checked stays checked.
     */
    public void fillPanel(ClipDist dist, int fillInd)
    {
      SeasonalContinuousDistribution scd=(SeasonalContinuousDistribution)dist;
      HecTime[] t=new HecTime[scd.getHecTimes().size()];
      AbstractContDist[] d=new AbstractContDist[scd.getHecTimes().size()];
      for(int x=0; x<t.length; x++)
      {
        t[x]=scd.getHecTimes().get(x);
        d[x]=scd.getDist(x);
      }
      _dist=scd;
      if(dist.getClipData().hasMinClip()|| dist.getClipData().hasMaxClip())
      {
        _clipZeroCheckbox.setSelected(true);
      }
    }
    
    /**
     * When the box is checked, both clip flags are set and each season's bounds start at zero;
     * then each season keeps only one finite bound, chosen by its minimum probability. With
     * minProb [0.2, 0.9], min becomes [0, -inf] and max becomes [+inf, 0], so the first season is
     * clipped below zero and the second above. When unchecked, both flags are off and every bound
     * is infinite. The value arrays must hold at least as many entries as getTimes returns.
     */
    public ClipDist getDistribution()
    {
        if(_clipZeroCheckbox.isSelected())
        {
            this._dist.getClipData().setMinClip(true);
            double[] maxVal=((SeasonalClipData)this._dist.getClipData()).getMaxValRecord().getDataArray();
            double[] minVal=((SeasonalClipData)this._dist.getClipData()).getMinValRecord().getDataArray();
            int[] times=this.getTimes();
            for(int i=0; i<times.length;i++)
                minVal[i]=0;
            this._dist.getClipData().setMaxClip(true);
            for(int i=0; i<times.length;i++)
                maxVal[i]=0;
            SeasonalRecord maxSr=new SeasonalRecord();
            maxSr.setArrays(this.getTimes(),maxVal);
            ((SeasonalClipData)_dist.getClipData()).setMaxVal(maxSr);
            SeasonalRecord minSr=new SeasonalRecord();
            minSr.setArrays(this.getTimes(),minVal);
            ((SeasonalClipData)_dist.getClipData()).setMinVal(minSr);
            double[] minProb=((SeasonalClipData)this._dist.getClipData()).getMinProbRecord().getDataArray();
            for (int i=0; i<minProb.length;i++)
            {
            	if(minProb[i]<=0.5)
            	{
            		maxVal[i]= Double.POSITIVE_INFINITY;
            	}
            	else
            	{
            		minVal[i]= Double.NEGATIVE_INFINITY;
            	}
            }
            // The records are set again so that they carry the infinity-adjusted arrays.
            maxSr.setArrays(this.getTimes(),maxVal);
            ((SeasonalClipData)_dist.getClipData()).setMaxVal(maxSr);
            minSr.setArrays(this.getTimes(),minVal);
            ((SeasonalClipData)_dist.getClipData()).setMinVal(minSr);
        }
        else
        {
            this._dist.getClipData().setMinClip(false);
            this._dist.getClipData().setMaxClip(false);
            double[] maxVal=((SeasonalClipData)this._dist.getClipData()).getMaxValRecord().getDataArray();
            double[] minVal=((SeasonalClipData)this._dist.getClipData()).getMinValRecord().getDataArray();
            
            SeasonalRecord maxSr=new SeasonalRecord();
            SeasonalRecord minSr=new SeasonalRecord();
            for (int i=0; i<minVal.length;i++)
            {
            	maxVal[i]= Double.POSITIVE_INFINITY;
            	minVal[i]= Double.NEGATIVE_INFINITY;
            }

            maxSr.setArrays(this.getTimes(),maxVal);
            ((SeasonalClipData)this._dist.getClipData()).setMaxVal(maxSr);
            minSr.setArrays(this.getTimes(),minVal);
            ((SeasonalClipData)this._dist.getClipData()).setMinVal(minSr);
        }
        return _dist;
    }

    /**
     * Converts each season date to minutes with the year fixed at 1900, so only month and day
     * matter: the day number from iymdjl is multiplied by 1440 minutes per day. It also refreshes
     * _dates as a side effect.
     */
    private int[] getTimes()
   {
       _dates=((SeasonalContinuousDistribution)this._dist).getFullHecTimes();
       int[] minutes=new int[_dates.size()];
       for(int i=0; i<_dates.size();i++)
           minutes[i]=HecTime.iymdjl(1900,_dates.get(i).month(),_dates.get(i).day())*1440;
       return minutes;
   }
}
