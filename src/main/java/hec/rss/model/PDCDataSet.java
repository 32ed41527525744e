/*
 * Holds an ordered list of PDC records and saves or loads it as a keyed text file.
 * writeFile(Identifier) writes the last-modified time and then the body through
 * writeFile(BufferedWriter). The body is a dataset name line, a description line with line breaks
 * folded to '|', and, for each non-null record, a "PDCRecord=<index>" header followed by that
 * record's own writeData block. readFile(BufferedReader) reverses this: it clears the list,
 * restores name, description and modified time, builds a record through RecordBuilder for each
 * header and lets that record's readData consume its block. The lookups scan the list in order and
 * return the first match or null.
 */
package hec.rss.model;

import hec.clientapp.model.Manager;
import hec.io.HecFile;
import hec.heclib.dss.DSSPathname;
import hec.io.Identifier;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import rma.util.RMAIO;

/**
 * A data set of PDC Records.
 */
public class PDCDataSet extends Manager
{

  /**
   * Keys of the text format. DATASET and NAME are joined with a space into the "PDCDataSet Name"
   * key, and readFile matches that same joined string, so renaming any of these changes which
   * files can be read back.
   */
  public static final String EXT = ".wqipd",
                             DATASET = "PDCDataSet",
                             NAME = "Name",
                             DESCRIPTION = "Description",
                             PDCRECORD = "PDCRecord";

  /**
   * Insertion-ordered and allowed to hold nulls, since add and addAll accept them; the writer and
   * every lookup skip null entries, and removeIfIsNull purges them.
   */
  private final List<PDCRecord> _records;

  public PDCDataSet()
  {
    _records = new ArrayList<>();
  }

  /**
   * Copies every field of tsrec (the source) into rec (the target). The interface exposes no
   * setters for most of these fields, so the target must be a PDCRecordImpl or an
   * IllegalArgumentException is thrown. A null on either side returns without copying anything.
   */
  public static void copyValues( PDCRecord tsrec,
                                 PDCRecord rec )
  {
    if ( tsrec == null || rec == null )
    {
      return;
    }
    if ( rec instanceof PDCRecordImpl )
    {
      PDCRecordImpl p = ( PDCRecordImpl ) rec;
      p.setName( tsrec.getName() );
      p.setDescription( tsrec.getDescription() );
      p.setIndex( tsrec.getIndex() );
      p.setDSSFilename( tsrec.getDSSFilename() );
      p.setDSSPathname( tsrec.getDSSPathname() );
      p.setInput( tsrec.isInput() );
      p.setParamName( tsrec.getParamName() );
      p.setUnits( tsrec.getUnits() );
      p.setVariableId( tsrec.getVariableId() );
      p.setCurveIndex( tsrec.getCurveIndex() );
    }
    else
    {
      throw new IllegalArgumentException(
          "dstRec must be a PDCRecordImpl" );
    }
  }

  public void init()
  {

  }

  public void clear()
  {
    _records.clear();
  }

  /**
   * Add a number of pdc records to this data set.
   * @param list
   */
  public void addAll( List<PDCRecord> list )
  {
    // Appends in list order without renumbering indices, so the appended records keep whatever
    // getIndex values they already had.
    _records.addAll( list );
  }

  public List<PDCRecord> getAll()
  {
    // Returns the live backing list rather than a copy, so callers that add or remove entries
    // change this data set directly.
    return _records;
  }

  public void addAll( PDCDataSet tsContainer )
  {
    addAll( tsContainer.getAll() );
  }

  public void removeIfIsNull()
  {
    _records.removeIf( Objects::isNull );
  }


  /**
   * Name must match exactly, while the parameter matches ignoring case, so "Flow" finds a record
   * whose parameter is "FLOW". A null or empty argument returns null without scanning.
   */
  public PDCRecord getRecord( final String studyName,
                              final String parameter )
  {
    PDCRecord pdcRecord = null;

    if ( studyName != null && !studyName.isEmpty() && parameter != null && !parameter.isEmpty() )
    {
      for ( PDCRecord r : _records )
      {
        if ( r != null && studyName.equals( r.getName() ) && parameter.equalsIgnoreCase( r.getParamName() ) )
        {
          pdcRecord = r;
          break;
        }
      }
    }
    return pdcRecord;
  }

  /**
   * Matches on exact name plus variable id. A null or empty name returns null; a null list entry
   * is skipped.
   */
  public PDCRecord getRecord( final String studyName,
                           final int variableId)
  {
    if ( studyName != null && !studyName.isEmpty() )
    {
      for ( PDCRecord r : _records )
      {
        if ( r != null && studyName.equals( r.getName() ) && variableId == r.getVariableId() )
        {
          return r;
        }
      }
    }
    return null;
  }

  /**
   * The lookup uses only name and variable id, so parameter is applied only to a newly created
   * record and never to an existing one. The new index is the size before adding, e.g. three
   * records give index 3, even if an existing record already uses 3.
   */
  public PDCRecord getOrCreate( final String studyName, final int variableId, String parameter )
  {
    // Find the record or create a new one if not found
    PDCRecord record = getRecord( studyName, variableId);
    if( record == null )
    {
      PDCRecordImpl newRecord = new PDCRecordImpl();
      newRecord.setIndex( _records.size() );
      newRecord.setName( studyName );
      newRecord.setVariableId( variableId );
      newRecord.setParamName( parameter );
      record = newRecord;
      add( record );
    }
    
    return record;
  }

  public void add( PDCRecord record )
  {
    _records.add( record );
  }

  @Override
  public boolean writeFile( Identifier id )
  {
    // Reloading is suspended for the whole write; the finally block re-enables it and saves the
    // file even if writing throws.
    setReloadOk( false );
    HecFile file = id.getFile();
    if ( file == null )
    {
      return false;
    }
    boolean ok = false;
    
    try
    {
      BufferedWriter bw = file.getBufferedWriter();
      if ( bw != null )
      {
        // The modified-time line is written ahead of the body; readFile recognises it by its
        // "ModifiedTime" key.
        writeLastModTime( bw );
        ok = writeFile( file.getBufferedWriter() );
      }
    }
    finally
    {
      file.save();
      setReloadOk( true );
    }
    // The modified flag is cleared only after a fully successful write.
    if ( ok )
    {
      setModified( false );
    }
    return ok;
  }

  public boolean writeFile( BufferedWriter bw )
  {
    if ( bw == null )
    {
      return false;
    }
    try
    {
      bw.write( String.format(
          "%s %s=%s", DATASET, NAME, getName() ) );
      bw.newLine();
      String desc = getDescription();
      // "\r\n" is replaced before the single characters so that a CRLF becomes one '|' and not
      // two, e.g. "a\r\nb" gives "a|b". readFile turns every '|' back into '\n', so CR and CRLF
      // come back as LF.
      bw.write( String.format(
          "%s=%s", DESCRIPTION, desc == null ? null
              : desc.replace( "\r\n", "|" ).replace( '\r', '|' ).replace( '\n', '|' ) ) );
      bw.newLine();
      bw.newLine();
      PDCRecord rec;
      for ( int i = 0; i < _records.size(); i++ )
      {
        rec = _records.get( i );
        if ( rec != null )
        {
          // The header carries the record's own index, not its position in the list.
          bw.write( String.format(
              "%s=%s", PDCRECORD, Integer.toString( rec.getIndex() ) ) );
          bw.newLine();
          rec.writeData( bw );
          bw.newLine();
        }
      }
      bw.newLine();
      bw.flush();
      // The writer is closed here, so callers cannot write to it afterwards.
      bw.close();
      return true;
    }
    catch ( IOException e )
    {
      printErrorMessage( "Failed to write file" );
      return false;
    }
  }

  @Override
  public boolean readFile( Identifier id )
  {
    HecFile file = id.getFile();
    if ( file == null )
    {
      return false;
    }
    boolean ok = readFile( file.getBufferedReader() );
    if ( ok )
    {
      setModified( false );
    }
    return ok;
  }

  public boolean readFile( BufferedReader br )
  {

    if ( br == null )
    {
      return false;
    }
    // The list is cleared before parsing, so a read that fails partway leaves only the records
    // read up to that point.
    _records.clear();

    String line, type, param;
    int index;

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
        type = RMAIO.getType( line, "=" );
        param = RMAIO.getParam( line, "=" );

        // The dataset name key contains a space ("PDCDataSet Name"), matching what writeFile
        // produces.
        if ( String.format( "%s %s", DATASET, NAME ).equals( type ) )
        {
          setName( param );
        }
        else if ( DESCRIPTION.equals( type ) )
        {
          param = param.replace( '|', '\n' );
          setDescription( param );
        }
        else if ( "ModifiedTime".equals( type ) )
        {
          setLastModifiedTime( RMAIO.parseLong( param, Long.MAX_VALUE ) );
        }
        else if ( PDCRECORD.equals( type ) )
        {
          index = RMAIO.parseInt( param );
          // Only the index is set here; every other field is filled when the record's readData
          // parses its block.
          RecordBuilder builder = new RecordBuilder();
          builder.withIndex( index );
          PDCRecord rec = builder.build();
          // readData consumes the record's lines from the same reader, so the outer loop resumes
          // after that block. A record whose read fails is reported and dropped, but reading
          // continues.
          if ( rec.readData( br ) )
          {
            _records.add( rec );
          }
          else
          {
            printErrorMessage( "Error reading data for PDCRecord " + index );
          }
        }
        line = br.readLine();
      }
      br.close();
      return true;
    }
    catch ( IOException e )
    {
      printErrorMessage( "Failed to open file " );
      return false;
    }
  }

  /**
   * Uses the same matching rule as getRecord(String, String): exact name and case-insensitive
   * parameter, with null returned for null or empty input.
   */
  public PDCRecord getPDCRecord( String stateName, String parameterName )
  {
    if ( stateName == null || stateName.length() == 0 || parameterName == null || parameterName.length() == 0 )
    {
      return null;
    }
    PDCRecord rec;
    for ( int i = 0; i < _records.size(); i++ )
    {
      rec = _records.get( i );
      if ( ( rec != null ) && ( stateName.equals( rec.getName() ) )
           && ( parameterName.equalsIgnoreCase( rec.getParamName() ) ) )
      {
        return rec;
      }
    }
    return null;
  }

  /**
   * Compares the first argument with each record's getIndex and the second with its getVariableId.
   * Either argument below zero returns null without scanning.
   */
  public PDCRecord getPDCRecord( int variableIndex, int curveIndex )
  {
    if ( variableIndex < 0 || curveIndex < 0 )
    {
      return null;
    }
    PDCRecord rec;
    for ( int i = 0; i < _records.size(); i++ )
    {
      rec = _records.get( i );
      if ( ( rec != null ) && ( variableIndex == rec.getIndex() ) && ( curveIndex == rec.getVariableId() ) )
      {
        return rec;
      }
    }
    return null;
  }


  /**
   * Fluent builder for PDCRecordImpl. Fields left unset stay null, 0 or false. Each build call
   * creates a new record, so one builder can produce several records.
   */
  public static class RecordBuilder
  {
    private String name;
    private String description;
    private int index;
    private String dssPathname;
    private String dssFilename;
    private String paramName;
    private Integer curveIndex;
    private String units;
    private int variableId;
    private boolean input;

    public PDCRecord build()
    {
      PDCRecordImpl rec = new PDCRecordImpl();
      rec.setName( name );
      rec.setDescription( description );
      rec.setIndex( index );
      rec.setDSSPathname( dssPathname );
      rec.setDSSFilename( dssFilename );
      rec.setParamName( paramName );
      rec.setUnits( units );
      rec.setVariableId( variableId );
      rec.setInput( input );
      rec.setCurveIndex( curveIndex );
      return rec;
    }

    /**
     * Copies every field of rec through the with-methods, so the pathname also goes through
     * withDssPathname's rebuilding. A null rec throws a NullPointerException.
     */
    public RecordBuilder from( PDCRecord rec )
    {
      return withName( rec.getName() ).withDescription( rec.getDescription() ).withIndex( rec.getIndex() )
                                      .withDssPathname( rec.getDSSPathname() ).withDssFilename( rec.getDSSFilename() )
                                      .withParamName( rec.getParamName() ).withUnits( rec.getUnits() )
                                      .withVarId( rec.getVariableId() ).withIsInput( rec.isInput() )
                                      .withCurveIndex( rec.getCurveIndex() );
    }

    public RecordBuilder withName( String name )
    {
      this.name = name;
      return this;
    }

    public RecordBuilder withDescription( String description )
    {
      this.description = description;
      return this;
    }

    public RecordBuilder withIndex( int index )
    {
      this.index = index;
      return this;
    }
    
    /**
     * A non-null path is parsed into a DSSPathname and stored as that object's getPathname result,
     * so the built record may hold a different string than was passed in. Null is stored as null.
     */
    public RecordBuilder withDssPathname( String dssPathname )
    {
      if ( dssPathname != null )
      {
        DSSPathname path = new DSSPathname( dssPathname );
        dssPathname = path.getPathname();
      }
      this.dssPathname = dssPathname;
      return this;
    }
    
    public RecordBuilder withDssFilename( String dssFilename )
    {
      this.dssFilename = dssFilename;
      return this;
    }
    
    /**
     * Null is allowed and means the record's writeData omits the CurveIndex line.
     */
    public RecordBuilder withCurveIndex( Integer curveIndex )
    {
      this.curveIndex = curveIndex;
      return this;
    }
    
    public RecordBuilder withParamName( String paramName )
    {
      this.paramName = paramName;
      return this;
    }
    
    public RecordBuilder withUnits( String units )
    {
      this.units = units;
      return this;
    }
    
    public RecordBuilder withVarId( int variableId )
    {
      this.variableId = variableId;
      return this;
    }
    
    public RecordBuilder withIsInput( boolean input )
    {
      this.input = input;
      return this;
    }

  }
}
