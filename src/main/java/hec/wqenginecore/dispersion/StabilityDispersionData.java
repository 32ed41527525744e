/*
 * Holds three coefficients with defaults and is written with a type-id property that TypeResolver
 * resolves. Passing 1 to the int constructor rescales _Ecrit and _A1 by a metre-to-foot factor;
 * _A3 never changes.
 */
package hec.wqenginecore.dispersion;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

import hec.data.Units;
import hec.data.UnitsConversionException;
import hec.wqenginecore.jackson.TypeResolver;

import rma.services.annotations.ServiceProvider;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY)
@JsonTypeIdResolver(TypeResolver.class)
public class StabilityDispersionData
{
    @ServiceProvider(service = TypeResolver.TypeResolverRegistration.class)
    public static class Resolver extends TypeResolver.BaseRegistration {}

    private double _Ecrit = 2e-7;
    private double _A1 = 3e-6;
    private double _A3 = 0.7;

    public StabilityDispersionData(){}

    public StabilityDispersionData(int unitSys)
    {
        if(unitSys == 1) //convert mks values to english
        {
            convertDefaultValsToEnglish();
        }
    }

    public double getEcrit()
    {
        return _Ecrit;
    }

    public void setEcrit(double ecrit)
    {
        this._Ecrit = ecrit;
    }

    public double getA1()
    {
        return _A1;
    }

    public void setA1(double a1)
    {
        this._A1 = a1;
    }

    public double getA3()
    {
        return _A3;
    }

    public void setA3(double a3)
    {
        this._A3 = a3;
    }

    /**
     * With the factor about 3.28084, _Ecrit is divided by it once and _A1 is multiplied by its
     * square. So 2e-7 becomes about 6.1e-8 and 3e-6 becomes about 3.23e-5. A failed conversion
     * leaves the factor at 1.0, so the defaults stay as they were.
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

        _Ecrit /= m2ft;
        _A1 = _A1*m2ft*m2ft;
    }
}
