/*
 * Ties a DSS path and file to the model variable it plots. When built with a collection list, it
 * also keeps a copy of the collection sequence IDs used to read an ensemble.
 */
package hec.rss.client;

import hec.heclib.dss.DataReference;
import hec.model.ModelVariable;

import java.util.ArrayList;
import java.util.List;

class ModelVariableDataReference extends DataReference
{
  private ModelVariable _mv;
  /**
   * Stays null when the three-argument constructor is used, so getCollections then returns null.
   */
  private List<String> _collections;
  
  public ModelVariableDataReference(String path, String filename, ModelVariable mv)
  {
    super( path, filename );
    _mv = mv;
  }
  
  public ModelVariableDataReference(String path, String filename, ModelVariable mv, List collections)
  {
    super( path, filename );
    _mv = mv;
    _collections = new ArrayList<String>(collections);
  }
  
  public ModelVariable getModelVariable()
  {
    return _mv;
  }
  
  public List<String> getCollections()
  {
  	return _collections;
  }
}
