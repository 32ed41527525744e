/*
 * Concrete PDC record that stores DSS file and pathname, parameter name, units, variable id, curve
 * index and an input flag, with name and description inherited from NamedType. writeData writes
 * one "PDCRecordImpl <Key>=<value>" line per field, skipping null strings and a null curve index,
 * and finishes with "PDCRecordImpl End=". readData reads such lines back into the matching setters
 * until it meets End or a line without the prefix. equals and hashCode use the DSS file, pathname
 * and parameter name ignoring case, plus the input flag, variable id and curve index; name,
 * description and units take no part in either.
 */
package hec.rss.model;

import com.google.common.flogger.FluentLogger;

import hec.lang.NamedType;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Objects;

import rma.util.RMAIO;

public class PDCRecordImpl extends NamedType implements PDCRecord
{
  final private static FluentLogger logger = FluentLogger.forEnclosingClass();

  /**
   * Each line is written as REC, a space, the key, '=' and the value. readData rebuilds the same
   * "REC key" strings and compares them exactly, so these keys must stay in step between writer
   * and reader.
   */
  public static final String REC = "PDCRecordImpl",
                             NAME = "Name",
                             DESCRIPTION = "Description",
                             UNITS = "Units",
                             INPUT = "Input",
                             VARIABLE_ID = "VariableId",
                             PARAM_NAME = "ParamName",
                             DSS_FILENAME = "DssFilename",
                             CURVE_INDEX = "CurveIndex",
                             DSS_PATHNAME = "DssPathname",
                             END = "End";

  /**
   * Package-private, unlike the other fields, and false until setInput is called.
   */
  boolean _isInput = false;
  private String _dssFilename;
  private String _dssPathname;
  private Integer _curveIndex;
  private String _paramName;
  private String _units;
  private int _varId;


  public PDCRecordImpl()
  {
  }


  // ===== Setters ===== //

  public void setInput( boolean in )
  {
    _isInput = in;
  }

  public void setDSSPathname( String path )
  {
    _dssPathname = path;
  }

  /**
   * Fewer than six elements leaves the current pathname unchanged, and elements beyond the sixth
   * are ignored. {"A","B","C","D","E","F"} gives "/A/B/C/D/E/F/". A null element is concatenated
   * as the text "null".
   */
  public void setDSSPathname( String[] array )
  {
    if ( array.length < 6 )
    {
      return;
    }
    _dssPathname = "/" + array[ 0 ] + "/" + array[ 1 ] + "/" + array[ 2 ] + "/" + array[ 3 ] + "/" + array[ 4 ] + "/"
                   + array[ 5 ] + "/";
  }

  public void setDSSFilename( String filename )
  {
    _dssFilename = filename;
  }

  public void setParamName( String param )
  {
    _paramName = param;
  }

  @Override
  public String getParamName()
  {
    return _paramName;
  }

  public void setUnits( String units )
  {
    _units = units;
  }

  public void setVariableId( int id )
  {
    _varId = id;
  }

  @Override
  public int getVariableId()
  {
    return _varId;
  }


  // ========= Getters ========== //

  @Override
  public String getDSSPathname()
  {
    return _dssPathname;
  }

  @Override
  public String getDSSFilename()
  {
    return _dssFilename;
  }

  public void setCurveIndex( Integer curveIndex )
  {
    _curveIndex = curveIndex;
  }

  @Override
  public Integer getCurveIndex()
  {
    return _curveIndex;
  }

  @Override
  public String getUnits()
  {
    return _units;
  }

  @Override
  public boolean isInput()
  {
    return _isInput;
  }

  // ======= Utility ======= //

  // Omits the line when the value is null, so readData then leaves that field null.
  private static void writeOptional( BufferedWriter bw, String key, String value ) throws IOException
  {
    if ( value != null )
    {
      bw.write( String.format( "%s %s=%s", REC, key, value ) );
      bw.newLine();
    }
  }

  @Override
  public boolean writeData( BufferedWriter bw )
  {
    try
    {
      writeOptional( bw, NAME, getName() );

      writeOptional( bw, DESCRIPTION, getDescription() );

      writeOptional( bw, UNITS, getUnits() );

      // The input flag is always written, as "true" or "false", whereas null string fields are
      // skipped.
      bw.write( String.format( "%s %s=%s", REC, INPUT, isInput() ) );
      bw.newLine();

      // The variable id is always written as a decimal number, so a record never set gets
      // "VariableId=0".
      bw.write( String.format( "%s %s=%d", REC, VARIABLE_ID, getVariableId() ) );
      bw.newLine();

      writeOptional( bw, PARAM_NAME, getParamName() );

      Integer curveIndex = getCurveIndex();
      if ( curveIndex != null )
      {
        // A null curve index writes no line, so a record read back from this block keeps its curve
        // index null.
        bw.write( String.format( "%s %s=%s", REC, CURVE_INDEX, curveIndex ) );
        bw.newLine();
      }

      writeOptional( bw, DSS_FILENAME, getDSSFilename() );

      writeOptional( bw, DSS_PATHNAME, getDSSPathname() );

      // The End line has an empty value; readData stops at it and returns true.
      bw.write( String.format( "%s %s=", REC, END ) );
      bw.newLine();

      return true;
    }
    catch ( IOException e )
    {
      // Returns false after logging, but any lines already written stay in the writer.
      logger.atWarning().withCause( e ).log( "Failed write " + REC );
      return false;
    }
  }

  @Override
  public boolean readData( BufferedReader br )
  {
    String line;
    String type;
    String param;

    try
    {
      line = br.readLine();
      while ( line != null )
      {
        if ( line.length() == 0 )
        {
          line = br.readLine();
          continue;
        }
        // A line lacking "PDCRecordImpl" anywhere ends the record. That line has already been
        // taken from the reader at this point.
        if ( line.indexOf( REC ) < 0 )
        {
          return true;
        }
        type = RMAIO.getType( line, "=" );
        // Values are trimmed, so leading and trailing spaces in names or descriptions are not
        // kept. Prefixed lines with unknown keys are skipped.
        param = RMAIO.getParam( line, "=" ).trim();

        if ( type.equals( String.format( "%s %s", REC, NAME ) ) )
        {
          setName( param );
        }
        else if ( type.equals( String.format( "%s %s", REC, DESCRIPTION ) ) )
        {
          setDescription( param );
        }
        else if ( type.equals( String.format( "%s %s", REC, UNITS ) ) )
        {
          setUnits( param );
        }
        else if ( type.equals( String.format( "%s %s", REC, INPUT ) ) )
        {
          setInput( RMAIO.parseBoolean( param, false ) );
        }
        else if ( type.equals( String.format( "%s %s", REC, VARIABLE_ID ) ) )
        {
          setVariableId( RMAIO.parseInt( param ) );
        }
        else if ( type.equals( String.format( "%s %s", REC, PARAM_NAME ) ) )
        {
          setParamName( param );
        }
        else if ( type.equals( String.format( "%s %s", REC, DSS_FILENAME ) ) )
        {
          setDSSFilename( param );
        }
        else if ( type.equals( String.format( "%s %s", REC, CURVE_INDEX ) ) )
        {
          setCurveIndex( RMAIO.parseInt( param ) );
        }
        else if ( type.equals( String.format( "%s %s", REC, DSS_PATHNAME ) ) )
        {
          setDSSPathname( param );
        }
        else if ( type.equals( String.format( "%s %s", REC, END ) ) )
        {
          return true;
        }

        line = br.readLine();
      }
      // Reaching end of stream also returns true, so a block without an End line still counts as
      // read.
      return true;
    }
    catch ( IOException e )
    {
      logger.atWarning().withCause( e ).log( "Failed read " + REC );
      return false;
    }

  }

  @Override
  public boolean equals( Object o )
  {
    if ( this == o )
    {
      return true;
    }
    if ( o == null || getClass() != o.getClass() )
    {
      return false;
    }
    PDCRecordImpl record = (PDCRecordImpl) o;
    // Each string field counts as equal when Objects.equals holds or when equalsIgnoreCase does,
    // so "Flow" equals "FLOW". The getClass comparison means an instance of a subclass never
    // equals a PDCRecordImpl.
    return _isInput == record._isInput && _varId == record._varId && (
        Objects.equals(_dssFilename, record._dssFilename)  // Checks if both _dssFilename is null or both are equal
        || _dssFilename != null && _dssFilename.equalsIgnoreCase( record._dssFilename )
            ) && ( Objects.equals(_dssPathname, record._dssPathname) // Checks if both _dssPathname is null or both are equal
                   || _dssPathname != null && _dssPathname.equalsIgnoreCase( record._dssPathname ) )
        && Objects.equals( _curveIndex, record._curveIndex ) && (Objects.equals(_paramName, record._paramName) // Checks if both _paramName is null or both are equal
                                                                || _paramName != null && _paramName.equalsIgnoreCase( record._paramName ) );
  }

  @Override
  public int hashCode()
  {
    // Lowercases the same three strings that equals compares ignoring case, so records that
    // compare equal also hash alike; any change to equals must be mirrored here.
    return Objects.hash( _isInput,
                         _dssFilename == null ? (String) null : _dssFilename.toLowerCase(),
                         _dssPathname == null ? (String) null : _dssPathname.toLowerCase(),
                         _curveIndex,
                         _paramName == null ? (String) null : _paramName.toLowerCase(),
                         _varId );
  }
}
