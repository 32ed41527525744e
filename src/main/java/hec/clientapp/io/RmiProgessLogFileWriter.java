/*
 * Writes a progress log to an HecFile, either as plain text lines or, when the client property
 * client.useHtmlForLogs is "true", as an HTML document. The constructor opens the writer and
 * writes the HTML header. write and printSeparator emit single lines, and printTableRow turns
 * tab-separated text into table rows. close writes the HTML footer and closes the writer, so it
 * must come last. In HTML mode each line is wrapped in a paragraph using the current
 * HtmlAttributes.
 */
package hec.clientapp.io;

import hec.clientapp.client.ClientApp;
import hec.io.HecFile;
import hec.lang.ClientAppCheck;
import hec.lang.HtmlAttributes;
import hec.properties.HECProperties;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Used to write to a progess log file,
 * going through the RMI file manager
 */
public class RmiProgessLogFileWriter
{

    public static final String SEP = "--------------------------------------------------------------------------------";
    HecFile _logfile;
    BufferedWriter _logWriter;
    /**
     * Set from the client properties in checkForHtmlFlag and cleared if the HTML header cannot be
     * written.
     */
    boolean _useHtmlForLogging = false;
    HtmlAttributes _htmlAttributes = new HtmlAttributes();
    /**
     * Scratch buffer reused for each line and table row; it is allocated only in HTML mode.
     */
    StringBuffer _htmlbuf;
    /**
     * Set after a table row so the next write closes the table before writing its own text.
     */
    boolean _lastWasTable = false;

	public RmiProgessLogFileWriter(HecFile logfile, String backgroundColor)
	{

		_logfile = logfile;
        _logWriter = _logfile.getBufferedWriter();
        checkForHtmlFlag();
        if ( _useHtmlForLogging)
        {
            try
            {
                _logWriter.write("<HTML><HEAD></HEAD><BODY BGCOLOR=" + backgroundColor + ">");
                _logWriter.newLine();
                _htmlbuf = new StringBuffer();
            }
            catch (IOException ioe)
            {
                // Falls back to plain text so later lines are not wrapped in markup that has no
                // header.
                _useHtmlForLogging = false;
            }

        }
    }

    public void close()
    {
        try
        {
            if (_logWriter != null)
            {
                if (_useHtmlForLogging)
                {
                    _logWriter.write("</BODY></HTML>");
                }
            _logWriter.close();
            }
        }
        catch(IOException e){}
    }

    private void checkForHtmlFlag()
    {
        HECProperties props = null;

        // Without a running client app or its properties, logging stays plain text.
        if ( ClientAppCheck.haveClientApp())
        {
            props = ClientApp.app().getProperties();
        }
        if (props == null)
        {
            return;
        }
        _useHtmlForLogging = Boolean.valueOf( props.getProp("client.useHtmlForLogs", "false")).booleanValue();
        if (_useHtmlForLogging){
            _htmlbuf = new StringBuffer();
        }
    }

    public boolean usingHtmlForLogging()
    {
        return _useHtmlForLogging;
    }
    public HtmlAttributes getLineAttributes()
    {
        return _htmlAttributes;
    }
    public void setLineAttributes( HtmlAttributes a)
    {
        // Null resets to default attributes rather than storing null.
        if (a == null){
            _htmlAttributes = new HtmlAttributes();
        }
        else{
            _htmlAttributes = a;
        }
    }

    public void printSeparator()
    {
        if ( _useHtmlForLogging ){
            write("<HR>");
        }
        else{
            write( SEP);
        }
    }
    /**
     * Only a header row opens a TABLE element, so a header row must come first. In plain text mode
     * nothing is written.
     */
    public void printTableRow(boolean isHeader, String tableRow){
        if ( _useHtmlForLogging )
        {
            _htmlbuf.setLength(0);

            if ( isHeader ) _htmlbuf.append( "<TABLE>\n");
            _htmlbuf.append( "<TR>");
            String cellStart, cellEnd;
            if (isHeader){
                cellStart = "<TH>";
                cellEnd = "</TH>";
            }
            else{
                cellStart = "<TD>";
                cellEnd = "</TD>";
            }
            // Each tab-delimited field becomes one cell: "Name\tValue" yields
            // <TR><TD>Name</TD><TD>Value</TD></TR>.
            StringTokenizer token = new StringTokenizer( tableRow, "\t");
            while( token.hasMoreTokens()){
                _htmlbuf.append( cellStart);
                _htmlbuf.append( token.nextToken());
                _htmlbuf.append( cellEnd);
            }
            _htmlbuf.append( "</TR>");
            _write( _htmlbuf.toString() );
            _lastWasTable = true;
        }

    }
    /**
     * Writes a line to the log file
     */
    public void write(String msg)
    {
        if ( _lastWasTable ){
            _write( "</TABLE>");
            _lastWasTable = false;
        }
        _write( msg );
    }

    private void _write(String msg)
    {
        if (_logWriter != null)
        {
			try
            {
                if (_useHtmlForLogging)
                {
                    _htmlbuf.setLength(0);
                    if ( _htmlAttributes != null)
                    {
                        int style = _htmlAttributes.getLineStyle();
                        _htmlbuf.append("<P ALIGN=" + _htmlAttributes.getAlignmentString() + ">");
                        // Line style bit 1 adds bold and bit 2 adds italic, closed in reverse
                        // order to keep the tags nested: style 3 gives <B><I>msg</I></B>. A font
                        // size of -1 or less skips the FONT tag, which otherwise sets both size
                        // and colour.
                        if ((style & 1) > 0)
                        {
                            _htmlbuf.append("<B>");
                        }
                        if ((style & 2) > 0)
                        {
                            _htmlbuf.append("<I>");
                        }
                        int size = _htmlAttributes.getFontSize();
                        if (size > -1)
                        {
                            _htmlbuf.append("<FONT SIZE=+" + size +
                                            " COLOR=\"" +_htmlAttributes.getLineColor() + "\">");
                        }
                        _htmlbuf.append(msg);
                        if (size > -1)
                        {
                            _htmlbuf.append("</FONT>");
                        }

                        if ((style & 2) > 0)
                        {
                            _htmlbuf.append("</I>");
                        }
                        if ((style & 1) > 0)
                        {
                            _htmlbuf.append("</B>");
                        }
                        _htmlbuf.append("</P>" );
                        _logWriter.write(_htmlbuf.toString());
                    }
                    else
                    {
                        _logWriter.write(msg);
                    }
                }
                else
                {
                    _logWriter.write(msg);
                }
                // Every line ends with a newline in both modes. An IO error only prints to
                // standard output, and that line is lost.
                _logWriter.newLine();

            }
            catch (IOException ioe)
            {
                System.out.println("write2log: IO error writing to log file " + ioe);
            }
        }
    }

}
