package hec.watershed.res.model;

import hec.model.ModelVariable;

import java.util.Vector;

/**
 * An object whose model variables can be plotted.
 */
public interface PlottableObject
{
    

    /**
     * Raw Vectors; the element types are set by the implementing classes.
     */
    public Vector getModelVariables(Vector models);
    public Vector getPlotTypes();
    public Vector getTSRecords(ModelVariable mvar,Vector mOpt,
										Vector rs);
										
    public Vector getDefaultModelVariables();
}
