/*
 * Provides a dialog that edits a W2Model's restart settings: whether to read an input restart
 * file, which file, whether to write restart files, and a table of output restart dates with
 * frequencies. The constructor builds the controls, attaches the button listener and fills the
 * form from the model's current restart info, in that order, because fillForm writes into controls
 * that buildControls creates. OK passes through saveForm, which replaces the model's restart info
 * with a newly built object; Cancel leaves the model untouched. isCanceled tells the caller which
 * button closed the dialog.
 */
package hec.rss.plugins.w2.client;

import hec.clientapp.client.ClientApp;
import hec.heclib.util.HecTime;
import hec.io.Identifier;
import hec.rss.plugins.w2.model.DateTimeFrequencyRecord;
import hec.rss.plugins.w2.model.W2Model;
import hec.rss.plugins.w2.model.W2RestartInfo;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import mil.army.usace.hec.rmi.client.RmiFileChooserField;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.DateTimePanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJDialog;
import rma.swing.RmaJRadioButton;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextField;
import rma.util.RMAFilenameFilter;
import rma.util.RMAIO;

/**
 *  Edits the W2 restart settings of a W2Model
 *
 */
public class W2RestartEditor extends RmaJDialog
{
        // restart block
    private JPanel _restartInputPanel;
    /**
     * Selection is stored as the shouldInputRestartFile flag on save.
     */
    private RmaJCheckBox _w2RestartInCheck;
    private JPanel _restartOutputPanel;
    /**
     * Selection is stored as the shouldWriteRestartFile flag on save.
     */
    private RmaJCheckBox _w2RestartOutCheck;
    private RmaJTextField _w2RestartOutFileFld;
    private DateTimePanel _restartDatePanel;
    /**
     * Holds the input restart file name; saveForm stores it relative to the model's default
     * directory.
     */
    private RmiFileChooserField _restartFileFld;
    private RmaJRadioButton _restartByDateRadio;
    private RmaJRadioButton _restartByFrequencyRadio;
    /**
     * Each row with a non-empty date becomes one DateTimeFrequencyRecord on save.
     */
    private RmaJTable _outputRestartTable;

    private Identifier _id;
    private ButtonCmdPanel _cmdPanel;
    /**
     * Holds Java's default of false until a button is pressed.
     */
    protected boolean _canceled;
    private W2Model _model;
    private AltW2Panel _altPanel;
    private String _fpart = "";

    public W2RestartEditor( Dialog parent, boolean modal, W2Model model, AltW2Panel altPanel )
    {
        super( parent, modal );
        _model = model;
        _altPanel = altPanel;
        
        buildControls( );
        addListeners( );
        fillForm( );
        pack( );
        // The fixed size set after pack() decides the dialog's final dimensions.
        setSize( 500, 400 );
        setLocationRelativeTo( getParent( ) );
    }

    protected void buildControls( )
    {
        getContentPane( ).setLayout( new GridBagLayout( ) );
        setTitle( "W2 Restart Control Editor" );

        GridBagConstraints mainConstraints = new GridBagConstraints( );

            // restart block
        JPanel restartPanel = new JPanel( new GridBagLayout( ) );
        mainConstraints.gridx = 0;
        mainConstraints.gridy = 0;
        mainConstraints.weightx = 1;
        mainConstraints.weighty = 0;
        mainConstraints.gridwidth = 1;
        mainConstraints.anchor = GridBagConstraints.NORTHWEST;
        mainConstraints.fill = GridBagConstraints.HORIZONTAL;
        mainConstraints.insets = RmaInsets.insets( 10, 0, 0, 0 );
        // The first panel, on row 0 of the content pane, holds the input-restart checkbox and file
        // field.
        getContentPane( ).add( restartPanel, mainConstraints );
        JComponent parent = restartPanel;

        _w2RestartInCheck = new RmaJCheckBox( "Read W2 Input Restart File" );
        GridBagConstraints constraints = new GridBagConstraints( );
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 1;
        constraints.weighty = 0;
        constraints.gridwidth = 2;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = RmaInsets.INSETS5505;
        parent.add( _w2RestartInCheck, constraints );

        JLabel label = new JLabel( "Input Restart File:" );
        constraints = new GridBagConstraints( );
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = RmaInsets.INSETS5505;
        parent.add( label, constraints );

        _restartFileFld = new RmiFileChooserField( );
        _restartFileFld.setOpenFile( );
        // This workspace-based default path applies only until fillForm resets it to the model's
        // default directory.
        _restartFileFld.setDefaultPath( ClientApp.Workspace( ).getWorkspacePath( ) + "/w2" );
        label.setLabelFor( _restartFileFld );
        Vector v = new Vector( 1 );
        // Limits the chooser to names matching the "rs*.*pt" pattern.
        v.add( new RMAFilenameFilter( "rs*.*pt", "W2 Restart File") );
        _restartFileFld.setFilters( v );

        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.weightx = 1;
        constraints.weighty = 0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = RmaInsets.INSETS5505;
        parent.add( _restartFileFld, constraints );

        // The second panel reuses the constraints object from the file field and sits on row 1 of
        // the content pane; weighty 1 gives it the spare vertical space for the table.
        restartPanel = new JPanel( new GridBagLayout( ) );
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.weightx = 1;
        constraints.weighty = 1;
        constraints.gridwidth = 1;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = RmaInsets.insets( 10, 0, 0, 0 );
        getContentPane( ).add( restartPanel, constraints );
        parent = restartPanel;

        // Column 0 holds the date, 1 the time and 2 the frequency; saveForm reads the cells by
        // these indexes.
        String[] colHeadings = { "Date" , "Time" , "Frequency" };
        _outputRestartTable = new RmaJTable( this , colHeadings );
        _outputRestartTable.setColumnWidth( 1 , 50 );
        _outputRestartTable.setColumnWidth( 2 , 50 );
        _outputRestartTable.setPrecision( 2 );
        _outputRestartTable.setDateCellEditor( 0 , "DDMMMYYYY" , true );
        _outputRestartTable.setTimeCellEditor( 1 );
        _outputRestartTable.setDoubleCellEditor( 2 );
        _outputRestartTable.setHorizontalAlignment( 0 , 0 );
        _outputRestartTable.setHorizontalAlignment( 0 , 1 );
        // The table starts with four rows, so four date/frequency entries can be typed in.
        _outputRestartTable.setNumRows( 4 );
        constraints = new GridBagConstraints( );
        constraints.gridx = 0;
        constraints.gridy = 3;
        constraints.weightx = 1;
        constraints.weighty = 1;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets( 15, 5, 5, 5 );
        parent.add( _outputRestartTable.getScrollPane( ), constraints );
        
        _w2RestartOutCheck = new RmaJCheckBox( "Write W2 Restart File(s)" );
        constraints = new GridBagConstraints( );
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 1;
        constraints.weighty = 0;
        constraints.gridwidth = 2;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = RmaInsets.INSETS5505;
        parent.add( _w2RestartOutCheck, constraints );

        _restartDatePanel = new DateTimePanel( 1 , "W2 Restart Date:" , "Time:" ,"DDMMMYYYY" );
        _restartDatePanel.showTimeAsBeginningOfDay( false );
        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.weightx = 1;
        constraints.weighty = 0;
        constraints.gridwidth = 1;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = RmaInsets.insets( 0 , 30 , 0 , 5 );

        _cmdPanel = new ButtonCmdPanel( ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON );
        constraints.gridx = 0;
        constraints.gridy = 10;
        constraints.weightx = 1;
        constraints.weighty = 0;
        constraints.gridwidth = 2;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = RmaInsets.insets( 5, 5, 5, 5 );
        // The OK/Cancel panel goes on row 10 of the content pane, below both restart panels.
        getContentPane( ).add( _cmdPanel, constraints );
    }

    protected void addListeners( )
    {
        _cmdPanel.addCmdPanelListener( new ButtonCmdPanelListener( )
        {
            public void buttonCmdActionPerformed( ActionEvent e )
            {
                // Cancel sets _canceled and hides the dialog without touching the model. OK writes
                // the form into the model before hiding, so a caller of a modal dialog sees the
                // saved restart info whenever isCanceled returns false.
                switch ( e.getID( ) )
                {
                case ButtonCmdPanel.CANCEL_BUTTON:
                    _canceled = true;
                    setVisible( false );
                    break;
                case ButtonCmdPanel.OK_BUTTON:
                    saveForm( );
                    _canceled = false;
                    setVisible( false );
                    break;
                }
            }
        } );
        
        ActionListener listener = new ActionListener( )
        {
            public void actionPerformed( ActionEvent e )
            {
            }
        };
    }

    /**
     * Read by the caller after a modal dialog returns; true only when Cancel closed it.
     */
    public boolean isCanceled( )
    {
        return _canceled;
    }

    /**
     *  Save the form into the model's restart info
     */
    protected void saveForm( )
    {
        // Commits any cell still being edited so that getValueAt sees the value just typed.
        _outputRestartTable.commitEdit( true );
        int tableRows = _outputRestartTable.getNumRows( );
        List outputRecordsList = new ArrayList( );
        for( int iRow=0; iRow<tableRows; iRow++ )
        {
                // get columns
            String dateStr;
            String timeStr;
            double frequency;
            Object obj = null;
            obj = _outputRestartTable.getValueAt( iRow , 0 );
            // A row with a null or empty date is skipped whole, so blank rows between entries are
            // dropped and the saved list holds only filled rows, in table order.
            if( obj != null && !"".equals( obj ) )
            {
                dateStr = (String) obj;
                obj = _outputRestartTable.getValueAt( iRow , 1 );
                // A missing time defaults to "0000", so a row with only a date "01JAN2000" gives
                // 01JAN2000 at 0000.
                if( obj == null || "".equals( obj ) )
                {
                    timeStr = "0000";
                }
                else 
                {
                    timeStr = (String) obj;
                }
                HecTime hecTime = new HecTime( dateStr , timeStr , 1 );
                obj = _outputRestartTable.getValueAt( iRow , 2 );
                // 100 is passed to parseDouble as the value to use when the frequency cell cannot
                // be read as a number.
                frequency = RMAIO.parseDouble( obj , 100. );
                DateTimeFrequencyRecord dateTimeFrequencyRecord = new DateTimeFrequencyRecord( hecTime , frequency );
                outputRecordsList.add( dateTimeFrequencyRecord );
            }
        }

        // A new object is built each time, so settings not set here are not carried over from the
        // model's previous restart info.
        W2RestartInfo restartInfo = new W2RestartInfo( );
        restartInfo.setShouldInputRestartFile( _w2RestartInCheck.isSelected( ) );
        restartInfo.setShouldWriteRestartFile( _w2RestartOutCheck.isSelected( ) );
        String fileNoPath;
        String filePart = _restartFileFld.getText( );
        // A non-blank name is resolved against the model's default directory and stored relative
        // to it. With base "/ws/w2", "rs1.opt" becomes "/ws/w2/rs1.opt" and then "rs1.opt" again.
        // A blank field is stored unchanged.
        if( filePart.trim( ).length( ) > 0 )
        {
            String baseFile = _model.getDefaultDirectory( );
            String testFilePart = filePart;
            if( !RMAIO.isFullPath( filePart ) )
            {
                testFilePart = RMAIO.makeAbsolutePath( baseFile , filePart );
            }
            fileNoPath = RMAIO.getRelativePath( baseFile , testFilePart );
            filePart = fileNoPath;
        }

        restartInfo.setInputRestartFilename( filePart );
        restartInfo.setOutputRecordsList( outputRecordsList );
        _model.setRestartInfo( restartInfo );
    }

    /**
     *  Fill the form from the model's restart info.
     */
    private void fillForm()
    {
        // Clearing first removes any earlier values, so a model without restart info, or a null
        // model, leaves an empty form.
        clearPanel( );
        if( _model != null )
        {
            String baseFile = _model.getDefaultDirectory( );
            // Points the file chooser at the model's directory instead of the workspace path set
            // in buildControls.
            _restartFileFld.setDefaultPath( baseFile );
            W2RestartInfo restartInfo = _model.getRestartInfo( );

            if( restartInfo != null )
            {
                _w2RestartInCheck.setSelected( restartInfo.shouldInputRestartFile( ) );
                String filePart = restartInfo.getInputRestartFilename( );
                String fileNoPath;
                // Uses the same resolve-then-relativize step as saveForm, so a stored absolute
                // path inside the default directory is shown relative to it.
                if( filePart.trim( ).length( ) > 0 )
                {
                    String testFilePart = filePart;
                    if( !RMAIO.isFullPath( filePart ) )
                    {
                        testFilePart = RMAIO.makeAbsolutePath( baseFile , filePart );
                    }
                    fileNoPath = RMAIO.getRelativePath( baseFile , testFilePart );
                    filePart = fileNoPath;
                }
                _restartFileFld.setText( filePart );

                _w2RestartOutCheck.setSelected( restartInfo.shouldWriteRestartFile( ) );
                List outputRecordsList = restartInfo.getOutputRecordsList( );
                if( outputRecordsList != null && outputRecordsList.size( ) > 0 )
                {
                    // Records fill table rows by list index, starting at row 0.
                    for( int iRow=0; iRow<outputRecordsList.size( ); iRow++ )
                    {
                        DateTimeFrequencyRecord dateTimeFrequencyRecord = (DateTimeFrequencyRecord) outputRecordsList.get( iRow );
                        String dateStr = dateTimeFrequencyRecord.hecTime.date( 104 );
                        // A record whose formatted date is blank or a single character gets three
                        // empty cells, and saveForm later skips that row.
                        if( dateStr.trim( ).length( ) > 1 )
                        {
                            _outputRestartTable.setValueAt( dateStr , iRow , 0 );
                            String timeStr = dateTimeFrequencyRecord.hecTime.getTime( false );
                            _outputRestartTable.setValueAt( timeStr , iRow , 1 );
                            _outputRestartTable.setValueAt( dateTimeFrequencyRecord.frequency , iRow , 2 );
                        }
                        else
                        {
                            _outputRestartTable.setValueAt( "" , iRow , 0 );
                            _outputRestartTable.setValueAt( "" , iRow , 1 );
                            _outputRestartTable.setValueAt( "" , iRow , 2 );
                        }
                    }
                }
            }
            // Reset after the programmatic fill so the loaded values do not count as user edits;
            // the null-model path relies on clearPanel for this.
            setModified( false );
        }
    }
    
    /**
     *  Clear the form
     */
    private void clearPanel( )
    {
        // Empties the output table, unchecks both restart options and blanks the file name;
        // fillForm calls it before loading the model's values.
        _outputRestartTable.clear( );
        _w2RestartInCheck.setSelected( false );
        _w2RestartOutCheck.setSelected( false );
        _restartFileFld.setText( "" );
        setModified( false );
    }
}
