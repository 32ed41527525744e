/*
 * Holds a reservoir index together with credit limits: a maximum credit pool, a maximum credit,
 * and whether credit may go negative. Both limits start at Double.NEGATIVE_INFINITY. Fields can be
 * read and written by reflection, and the four values are written as attributes of a report
 * element.
 */
package hec.rss.model;

import hec.io.AsciiSerializable;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.model.reports.AlternativeInputReport;

import java.lang.reflect.Field;

public class CreditReservoirRef implements AsciiSerializable, AltInputReportInfc, Cloneable
{
	private int _reIndex;
	/**
	 * Until set, outputReport writes these limits as "-Infinity", because that is what
	 * Double.toString gives for this value.
	 */
	private double _maxCreditPool = Double.NEGATIVE_INFINITY;
	private double _maxCredit = Double.NEGATIVE_INFINITY;
	private boolean _allowNegCredit = false;

	@Override
	public synchronized Object clone() throws CloneNotSupportedException
	{
		// All fields are primitives, so the shallow copy from Object.clone fully separates the
		// clone.
		return super.clone();
	}

	public void setReservoirIndex(int reIndex)
	{
		_reIndex = reIndex;
	}

	public void setMaxCredit(double max)
	{
		_maxCredit = max;
	}

	public void setAllowNegCredit(boolean neg)
	{
		_allowNegCredit = neg;
	}

	public void setMaxCreditPool(double maxCP)
	{
		_maxCreditPool = maxCP;
	}

	public int getReservoirIndex()
	{
		return _reIndex;
	}

	public double getMaxCredit()
	{
		return _maxCredit;
	}

	public boolean getAllowNegCredit()
	{
		return _allowNegCredit;
	}

	public double getMaxCreditPool()
	{
		return _maxCreditPool;
	}

	public Object getFieldObject(Field f)
	{
		Object obj = null;
		try
		{
			obj = f.get(this);
			return obj;
		}
		catch (java.lang.IllegalAccessException ex)
		{
			// Unlike the subclasses of Function, there is no superclass to fall back to, so
			// failure yields null here and false in setFieldObject.
			return null;
		}
	}

	public boolean setFieldObject(Field f, Object obj)
	{
		try
		{
			f.set(this, obj);
			return true;
		}
		catch (java.lang.IllegalAccessException ex)
		{
			return false;
		}
		catch (java.lang.IllegalArgumentException ex)
		{
			// Also covers a value whose type does not fit the field.
			return false;
		}
	}

	@Override
	public void outputReport(AlternativeInputReport report, org.jdom.Element e)
	{
		e.setAttribute("ReservoirID", Integer.toString(_reIndex));
		e.setAttribute("MaxCreditPool", Double.toString(_maxCreditPool));
		e.setAttribute("MaxCredit", Double.toString(_maxCredit));
		e.setAttribute("AllowNegativeCredit", Boolean.toString(_allowNegCredit));
	}
}
