/*
 * Pairs a DSS data reference, given as a pathname and file name, with the ModelVariable it plots
 * and the owning PlotDialog, so that getDssList can attach the variable to the data it loads.
 */
package hec.res.client;

import hec.heclib.dss.DataReference;
import hec.model.ModelVariable;

class ModelVariableDataReference 
  extends DataReference {
  private ModelVariable _mv;
  final PlotDialog plotDialog;

  public ModelVariableDataReference(final PlotDialog dialog, String pathname, String dssFilename, ModelVariable mv) {
    super(pathname, dssFilename);
    plotDialog = dialog;
    _mv = mv;
  }

  public ModelVariable getModelVariable() {
    return _mv;
  }

}
