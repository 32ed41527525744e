/*
 * Holds one output variable for display: type, name, description, parameter id, a list of
 * paired-data containers, bin settings, optional analytic x/y arrays and a list of scalar
 * outputters. Units are looked up on each getUnits call from the parameter id and the workspace's
 * current unit system. The outputter list is null until setScalarOutputters supplies one, and
 * addScalarOutputter relies on that list existing.
 */
package hec.rss.plugins.montecarlo.model;

import hec.clientapp.client.ClientApp;
import hec.data.Parameter;
import hec.io.PairedDataContainer;
import hec.model.RunTimeWindow;
import hec.model.ScalarOutputVariable;
import hec.model.ScalarOutputter;
import hec.model.ScalarOutputterContainer;

import java.util.List;

import org.jdom.Element;

public class MCDisplayVar implements ScalarOutputVariable, ScalarOutputterContainer
{
	private String type;
	private String name = "";
	private String description = "";
	private int paramId = -1;
	private List<PairedDataContainer> pairedDataList;
	/**
	 * binType, numBins and binSize start at 0, 20 and 1.0, and within this class only their
	 * setters change them.
	 */
	private int binType = 0;
	private int numBins = 20;
	private double binSize = 1.d;
	
	private List<ScalarOutputter> scalarOutputters;
	/**
	 * The arrays are stored and returned as given, so changes made by a caller show through.
	 */
	private double[] analyticX, analyticY;
	
	public MCDisplayVar(String type, String name, int paramId, List<PairedDataContainer> pdcList)
	{
		setType(type);
		setName(name);
		setParamId(paramId);
		// The list reference is kept as passed, not copied.
		pairedDataList = pdcList;
	}
	
	public void setBinType(int i)
	{	
		binType = i;
	}
	
	public int getBinType()
	{
		return binType;
	}
	
	public void setNumBins(int i)
	{
		numBins = i;
	}
	
	public int getNumBins()
	{
		return numBins;
	}
	
	public void setBinSize(double d)
	{
		binSize = d;
	}
	
	public double getBinSize()
	{
		return binSize;
	}

	public void setType( String type )
	{
		this.type = type;
	}
	
	public String getType()
	{
		return type;
	}

	public void setName( String s )
	{
		name = s;
	}
	
	public String getName()
	{
		return name;
	}
	
	@Override
	public String toString()
	{
		// Returning the name makes Swing lists and combo boxes display the variable by its name.
		return getName();
	}
	
	public void setDescription( String s )
	{
		description = s;
	}

	public String getDescription()
	{
		return description;
	}

	public void setParamId( int id )
	{
		paramId = id;
	}

	public int getParamId()
	{	
		return paramId;
	}
	
	public String getUnits()
	{
		// The unit system is read at call time, so the string follows later workspace unit
		// changes.
		int unitSystem = ClientApp.Workspace().getUnitSystem();
		return Parameter.getUnitsStringForSystem(getParamId(), unitSystem);
	}
	
	public void loadPDC( int PairedDataId )
	{

	}
	
	public List<PairedDataContainer> getPairedDataList()
	{
		return pairedDataList;
	}

	public void setAnalyticX(double[] x)
	{
		analyticX = x;
	}
	
	public double[] getAnalyticX()
	{
		return analyticX;
	}
	
	public void setAnalyticY(double[] y)
	{
		analyticY = y;
	}
	
	public double[] getAnalyticY()
	{
		return analyticY;
	}
	
	public List<ScalarOutputter> getScalarOutputters()
	{
		return scalarOutputters;
	}
	
	public void loadOutputters( Element e )
	{
		
	}

	public void saveOutputters( Element e )
	{
		
	}
	
	/**
	 * The window argument is not used; this returns the same list as the no-argument getter.
	 */
	public List<ScalarOutputter> getScalarOutputters(RunTimeWindow discardWin)
	{
		return scalarOutputters;
	}

	public boolean hasScalarOutputters()
	{
		// A null list and an empty list both count as having no outputters.
		if (scalarOutputters == null)
		{
			return false;
		}
		else
		{
			if (scalarOutputters.size() > 0)
				return true;
			else
				return false;
		}
	}

	public void setScalarOutputters( List<ScalarOutputter> scalarOutputters )
	{
		this.scalarOutputters = scalarOutputters;		
	}
	
	public void addScalarOutputter( ScalarOutputter so)
	{
		// With no list set yet, the outputter is dropped silently; setScalarOutputters must first
		// supply a mutable list.
		if (scalarOutputters == null)
		{
			return;
		}
		else
		{
			scalarOutputters.add(so);
		}
	}

}
