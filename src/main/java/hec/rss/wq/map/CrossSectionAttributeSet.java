/*
 * Drawing attribute set whose attribute "name" and set name are both "Cross Sections".
 */
package hec.rss.wq.map;

import hec.map.ModelDrawingAttributeSet;

public class CrossSectionAttributeSet extends ModelDrawingAttributeSet
{
  public static final String CS_NAME = "Cross Sections";

  public CrossSectionAttributeSet()
  {
    _attributes.put("name", CS_NAME);
    setName(CS_NAME);
  }
}
