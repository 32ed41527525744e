package hec.rss.plugins.montecarlo.model;

import hec.rss.model.RssAlt;

import java.io.BufferedReader;
import java.io.BufferedWriter;

/**
 * A Monte Carlo input variable: a model input at a location that each realization of the compute
 * sets from a sampled cumulative probability, and puts back afterwards.
 */
public interface MCInputVariable extends Cloneable
{
    String getLocation();

    void setLocation(String location);

    String getParameter();

    void setParameter(String parameter);

    String getParameterEqualString();

    void setParameterEqualString(String parameterEqualString);

    /** the kind of variable: 0 time series, 1 rule parameter, 2 lookback, 3 rating curve, 4 time series multiplier, else script */
    int getType();

    boolean isActive();

    void setActive(boolean active);

    int getParamId();

    void setParamId(int id);

    String getClassName();

    void read(BufferedReader reader);

    void write(BufferedWriter writer);

    MCInputVariable clone();

    /** readies the variable for the computes of the alternative */
    boolean initInputVariable(RssAlt alt);

    /** sets the model input from the sampled cumulative probability */
    boolean applyRealization(double probability);

    /** puts the model input back as it was before the realizations */
    boolean restoreInputVariable(Object... params);

    boolean checkErrors(String[] errors);

    boolean checkWarnings(String[] warnings, RssAlt alt);
}
