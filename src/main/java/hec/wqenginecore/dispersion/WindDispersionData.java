/*
 * Holds wind coefficients with defaults, plus a _Dzmax value and a flag for whether it is used,
 * and is written with a type-id property that TypeResolver resolves. Passing 1 to the int
 * constructor rescales _Dzmin and _A1 by a metre-to-foot factor; _A2 and _Dzmax keep their values.
 */
package hec.wqenginecore.dispersion;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

import hec.data.Units;
import hec.data.UnitsConversionException;
import hec.wqenginecore.jackson.TypeResolver;

import rma.services.annotations.ServiceProvider;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY)
@JsonTypeIdResolver(TypeResolver.class)
public class WindDispersionData
{
    @ServiceProvider(service = TypeResolver.TypeResolverRegistration.class)
    public static class Resolver extends TypeResolver.BaseRegistration {}

    private double _Dzmin = 1e-6;
    private double _A1 = 1e-5;
    private double _A2 = 4.6;
    /**
     * Starts at negative infinity with _useDzMax false. The flag and the value are set separately,
     * so turning on the flag alone leaves this default in place.
     */
    private double _Dzmax = Double.NEGATIVE_INFINITY;
    @JsonProperty("useDzMax")
    private boolean _useDzMax = false;

    public WindDispersionData(){}

    public WindDispersionData(int unitSys)
    {
        if(unitSys == 1) //convert mks values to english
        {
            convertDefaultValsToEnglish();
        }
    }

    @JsonIgnore
    public boolean useDzMax()
    {
        return _useDzMax;
    }

    public void setUseDzMax(boolean useDzMax)
    {
        this._useDzMax = useDzMax;
    }

    public double getDzmin()
    {
        return _Dzmin;
    }

    public void setDzmin(double dzmin)
    {
        this._Dzmin = dzmin;
    }

    public double getA1()
    {
        return _A1;
    }

    public void setA1(double a1)
    {
        this._A1 = a1;
    }

    public double getA2()
    {
        return _A2;
    }

    public void setA2(double a2)
    {
        this._A2 = a2;
    }

    public double getDzmax()
    {
        return _Dzmax;
    }

    public void setDzmax(double dzmax)
    {
        this._Dzmax = dzmax;
    }

    /**
     * _Dzmin is multiplied by the squared factor and _A1 by the single one. With about 3.28084 ft
     * per m, 1e-6 becomes about 1.08e-5 and 1e-5 becomes about 3.28e-5. If the conversion throws,
     * both stay unchanged.
     */
    private void convertDefaultValsToEnglish()
    {
        double m2ft = 1.0;
        try
        {
            m2ft = Units.convertUnits(1.0, "m", "ft");
        }
        catch (UnitsConversionException e)
        {
            e.printStackTrace();
        }

        _Dzmin = _Dzmin*m2ft*m2ft;
        _A1 *= m2ft;
    }
}
