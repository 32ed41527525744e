// Stand-in for the maker's hec.statistics library (MultiParametrizadDist): a distribution that can be given by two sets of parameters.
package hec.statistics;

import java.io.BufferedWriter;

/**
 * Parametrization 1 ("Log") is the distribution's own parameters, the ones its constructor and
 * getParamVals take; parametrization 2 ("Linear") is the mean and standard deviation of the values.
 */
public abstract class MultiParametrizadDist extends AbstractContDist
{
    private int parametrizationNumber = 1;

    protected MultiParametrizadDist(double... params)
    {
        super(params);
    }

    public abstract String[] getParamNames2();

    public abstract double[] getParams2();

    public abstract void setParams2(double[] params2);

    public String[] getParamNames1()
    {
        return getParamNames();
    }

    public double[] getParams1()
    {
        return params.clone();
    }

    public void setParams1(double[] params1)
    {
        params = params1.clone();
    }

    public int getParametrizationNumber()
    {
        return parametrizationNumber;
    }

    public void setParametrizationNumber(int parametrizationNumber)
    {
        this.parametrizationNumber = parametrizationNumber;
    }

    public String getParametrizationName()
    {
        return parametrizationNumber == 2 ? "Linear" : "Log";
    }

    public void setParametrizationName(String name)
    {
        parametrizationNumber = "Linear".equals(name) ? 2 : 1;
    }

    public String[] getActiveParamNames()
    {
        return parametrizationNumber == 2 ? getParamNames2() : getParamNames1();
    }

    public double[] getActiveParams()
    {
        return parametrizationNumber == 2 ? getParams2() : getParams1();
    }

    @Override
    protected void readField(String key, String value)
    {
        if (key.equals("Parametrization"))
        {
            parametrizationNumber = Integer.parseInt(value);
        }
        else
        {
            super.readField(key, value);
        }
    }

    @Override
    protected void writeFields(BufferedWriter writer)
    {
        super.writeFields(writer);
        line(writer, "Parametrization:" + parametrizationNumber);
    }
}
