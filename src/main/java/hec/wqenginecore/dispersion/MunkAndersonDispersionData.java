/*
 * Holds four coefficients with defaults and is written with a type-id property that TypeResolver
 * resolves. Passing 1 to the int constructor rescales _CCoeff and _Dzmin by a metre-to-foot
 * factor. Any other value, or the no-arg constructor, keeps the defaults as they are.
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
public class MunkAndersonDispersionData
{
    @ServiceProvider(service = TypeResolver.TypeResolverRegistration.class)
    public static class Resolver extends TypeResolver.BaseRegistration {}

    private double _ACoeff = 3.33;
    private double _BCoeff = 1.5;
    private double _CCoeff = 0.03;
    private double _Dzmin = 0;

    public MunkAndersonDispersionData(){}

    public MunkAndersonDispersionData(int unitSys)
    {

        if(unitSys == 1) //convert mks values to english
        {
            convertDefaultValsToEnglish();
        }
    }

    public double getACoeff()
    {
        return _ACoeff;
    }

    public void setACoeff(double _ACoeff)
    {
        this._ACoeff = _ACoeff;
    }

    public double getBCoeff()
    {
        return _BCoeff;
    }

    public void setBCoeff(double _BCoeff)
    {
        this._BCoeff = _BCoeff;
    }

    public double getCCoeff()
    {
        return _CCoeff;
    }

    public void setCCoeff(double _CCoeff)
    {
        this._CCoeff = _CCoeff;
    }

    public double getDzmin()
    {
        return _Dzmin;
    }

    public void setDzmin(double _Dzmin)
    {
        this._Dzmin = _Dzmin;
    }

    /**
     * The factor is 1 metre in feet, about 3.28084. _CCoeff is multiplied by it once and _Dzmin by
     * its square, so 0.03 becomes about 0.0984 and 0 stays 0. If the conversion throws, the factor
     * stays 1.0 and the values are left unchanged.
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

        _CCoeff *= m2ft;
        _Dzmin = _Dzmin*m2ft*m2ft;
    }
}
