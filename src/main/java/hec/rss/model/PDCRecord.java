package hec.rss.model;

import java.io.BufferedReader;
import java.io.BufferedWriter;

/**
 * Used internally to associate information between particular study names,
 * parameter types and DSS pathnames versus TSRecords and their various
 * characteristics.
 *
 */
public interface PDCRecord
{
  public String getName();
  public String getDescription();

  public int getIndex();

  public int getVariableId();

  public String getParamName();

  public String getDSSPathname();
  public void setDSSPathname( String path );

  /**
   * Sets the dss pathname using an array of each pathname part. The array must
   * be in the order of the following:
   *
   * A-Part, B-Part, C-Part, D-Part, E-Part, F-Part.
   *
   * The system will assemble the parts in the correct order delimited by slashes.
   * @param array
   */
  public void setDSSPathname( String[] array );


  public String getDSSFilename();
  public void setDSSFilename(String filename);


  /**
   * Null when no curve index is set.
   */
  public Integer getCurveIndex();

  public String getUnits();

  public boolean isInput();

  /**
   * Returns false if writing fails. The lines written end with an End line that readData stops at.
   */
  public boolean writeData( BufferedWriter bw );

  public boolean readData( BufferedReader br );

}
