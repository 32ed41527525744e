/*
 * Dialog for choosing and editing the time-series columns of one report block. fillForm loads a
 * clone of the block into a ReportColumnsTableModel. The user then copies series selected in an
 * AvailableTimeSeriesPanel into that model, or appends, inserts, deletes, reorders and edits rows
 * through the table. saveFormAction writes the model's list back into the clone and flags the
 * parent Modifiable. Each change calls setModified(true), which drives closeAction's save prompt
 * and adds an asterisk to the title.
 */
package hec.rss.client.reports;

import hec.rss.model.RssRun;
import hec.rss.model.RssSystem;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import rma.lang.Modifiable;
import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJTable;
import rma.swing.event.ReflectMultiListener;

/**
 * Editor form for selecting the columns of a ReportBlock
 */
public class ReportBlockColumnEditor
    extends ReportDialog
{
    /**
     * @param parent
     */
    public ReportBlockColumnEditor(Dialog parent)
    {
        super( parent, true);
        buildControls();
    }

    /**
     * Builds the whole layout once from the constructor: a label row, a vertical split with
     * available series above and the column table below, and the command panel at the bottom. It
     * then wires every button to an action method.
     */
    protected void buildControls()
    {
        int row = 0;

        int gridHeight = 1;
        getContentPane().setLayout( new GridBagLayout());

        //Set title
        setTitle( "Report Content Selection");

        _listener = new ReflectMultiListener();

        JLabel jlabel;
        jlabel = new JLabel("Report Block:");

        GridBagConstraints c;
        // One GridBagConstraints instance is reused for every add. GridBagLayout copies it on each
        // add, so each later block resets only the fields it needs, and any field it does not
        // reset carries over from the previous component.
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = row;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.insets = RmaInsets.insets( 5, 5, 0, 5);
        getContentPane().add( jlabel, c);

        _reportBlockName = new JLabel();
        c.gridx = 1;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        getContentPane().add( _reportBlockName, c);

        row += gridHeight;
        JPanel jpanel;
        JPanel tsPanelWrapper;
        tsPanelWrapper = new JPanel( new GridBagLayout());
        tsPanelWrapper.setBorder( BorderFactory
            .createTitledBorder( "Available Time Series"));
        c.gridx = 0;
        c.gridy = row;
        c.gridheight = 1;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = .5;
        c.insets = RmaInsets.insets( 5, 5, 0, 5);
        _tsPanel = new AvailableTimeSeriesPanel( this);
        AvailableTimeSeriesPanel availableTimeSeriesPanel;
        availableTimeSeriesPanel = _tsPanel;
        // weighty, gridwidth and gridy are overridden here because this panel is the first cell of
        // the wrapper's own grid, not a row of the content pane.
        c.weighty = 1.0;
        c.gridwidth = 1;
        c.gridy = 0;
        tsPanelWrapper.add( availableTimeSeriesPanel, c);

        jpanel = new JPanel( new GridBagLayout());
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.gridy = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHEAST;
        tsPanelWrapper.add( jpanel, c);
        _selectButton = new JButton( "Add to Report Columns");
        _selectButton.setMnemonic( 'S');
        _selectButton.setEnabled( false);

        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridy = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        jpanel.add( _selectButton, c);

        JPanel reportColumnPanelWrapper;
        reportColumnPanelWrapper = new JPanel( new GridBagLayout());
        reportColumnPanelWrapper.setBorder( BorderFactory
            .createTitledBorder( "Report Columns"));
        c.gridy = 2;
        c.weighty = .5;
        c.weightx = 1.0;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.NORTHWEST;

        // The override fixes the preferred viewport height at 200 pixels while keeping the default
        // width, so pack() sizes the lower half of the split around that height.
        _columnTable = new RmaJTable( this)
            {
                @Override
                public Dimension getPreferredScrollableViewportSize()
                {
                    Dimension viewSize = super
                        .getPreferredScrollableViewportSize();
                    viewSize.height = 200;
                    return viewSize;
                }
            };
        _columnModel = new ReportColumnsTableModel( this);
        _columnTable.setModel( _columnModel);
        _columnTable.setHorizontalAlignment( 0, SwingConstants.CENTER);
        // Column 3 holds the column header, whose text can contain newlines (see
        // selectTimeSeriesAction), and gets a text-area cell editor.
        _columnTable.setTextAreaCellEditor( 3);
        _columnTable.setAddRemoveEnabled( false);

        JButton optionsEditButton;
        // Column 4 shows a button in its cell editor; the returned button is wired below to
        // editColumnOptionsAction, which finds its row through the table's editing row.
        optionsEditButton = _columnTable.setButtonCellEditor( 4);
        // Five widths, one per model column in order.
        _columnTable.setColumnWidths( new int[]
        {
            41, 219, 118, 213, 70
        });

        c.gridy = 0;
        c.weighty = .5;
        c.gridwidth = 1;
        reportColumnPanelWrapper.add( _columnTable.getScrollPane(), c);

        jpanel = new JPanel( new GridBagLayout());
        c.anchor = GridBagConstraints.NORTHEAST;
        c.gridy = 1;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        reportColumnPanelWrapper.add( jpanel, c);

        JButton appendButton;
        appendButton = new JButton( "Append");
        appendButton.setMnemonic( 'A');

        c.gridy = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.insets = RmaInsets.insets( 3, 5, 0, 5);
        jpanel.add( appendButton, c);

        _insertButton = new JButton( "Insert");
        _insertButton.setEnabled( false);
        _insertButton.setMnemonic( 'I');

        c.gridx = 1;
        jpanel.add( _insertButton, c);

        _deleteButton = new JButton( "Delete");
        _deleteButton.setEnabled( false);
        _deleteButton.setMnemonic( 'D');

        c.gridx = 2;
        jpanel.add( _deleteButton, c);

        _moveUpButton = new JButton( "Move Up");
        _moveUpButton.setEnabled( false);
        _moveUpButton.setMnemonic( 'U');

        c.gridx = 3;
        jpanel.add( _moveUpButton, c);

        _moveDownButton = new JButton( "Move Down");
        _moveDownButton.setEnabled( false);
        _moveDownButton.setMnemonic( 'M');

        c.gridx = 4;
        jpanel.add( _moveDownButton, c);

        JSplitPane jsplitpane;
        jsplitpane = new JSplitPane( JSplitPane.VERTICAL_SPLIT, tsPanelWrapper,
            reportColumnPanelWrapper);
        jsplitpane.setBorder( null);
        c.gridx = 0;
        c.gridy = 1;
        c.gridheight = 1;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.insets = RmaInsets.insets( 5, 5, 0, 5);
        getContentPane().add( jsplitpane, c);

        //Create Button CmdPanel
        _cmdPanel = new ButtonCmdPanel( ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);

        // gridy 3 leaves row 2 of the content pane empty; GridBagLayout gives an empty row no
        // height, so the command panel sits directly below the split pane.
        c.gridy = 3;
        c.gridx = 0;
        c.anchor = GridBagConstraints.SOUTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.gridwidth = 2;
        c.weighty = 0.0;
        c.insets = RmaInsets.insets( 5, 5, 5, 5);
        getContentPane().add( _cmdPanel, c);

        //Add Button CmdPanel Listener
        _cmdPanel.addCmdPanelListener( new ButtonCmdPanelListener()
            {
                @Override
                public void buttonCmdActionPerformed( ActionEvent ae)
                {
                    int id;
                    id = ae.getID();
                    // Only IDs 4 and 8 are handled, and any other ID does nothing. The 4 branch
                    // goes through closeAction, so with unsaved changes the user can still save or
                    // stay in the dialog, and _canceled stays true either way. The 8 branch saves
                    // without asking and hides.
                    switch( id)
                    {
                        // cancel button
                        case 4:
                            _canceled = true;
                            closeAction();
                            break;
                        // save button
                        case 8:
                            _canceled = false;
                            saveFormAction();
                            setVisible( false);
                            break;
                    }
                }
            });

        //Other Listeners
        setDefaultCloseOperation( DO_NOTHING_ON_CLOSE);
        // The close box is routed through closeAction instead of closing directly, so unsaved
        // changes trigger the save prompt and choosing Cancel there keeps the dialog open; this
        // path leaves _canceled unchanged.
        addWindowListener( new WindowAdapter()
            {
                @Override
                public void windowClosing( WindowEvent ev)
                {
                    closeAction();
                }
            });

        // Each listener is bound to a method of this class by its name as a string, so renaming
        // appendRowAction, moveRowUpAction or any other action method requires changing the
        // matching string here.
        optionsEditButton.addActionListener( _listener.add( this,
            optionsEditButton, "editColumnOptionsAction"));
        appendButton.addActionListener( _listener.add( this, appendButton,
            "appendRowAction"));
        _insertButton.addActionListener( _listener.add( this, _insertButton,
            "insertRowAction"));
        _deleteButton.addActionListener( _listener.add( this, _deleteButton,
            "deleteRowAction"));
        _moveUpButton.addActionListener( _listener.add( this, _moveUpButton,
            "moveRowUpAction"));
        _moveDownButton.addActionListener( _listener.add( this, _moveDownButton,
            "moveRowDownAction"));
        _selectButton.addActionListener( _listener.add( this, _selectButton,
            "selectTimeSeriesAction"));

        //Selection listener for enabling the row buttons
        _columnTable.getSelectionModel().addListSelectionListener(
            new ListSelectionListener()
                {
                    @Override
                    public void valueChanged( ListSelectionEvent e)
                    {
                        // Any change in row selection re-runs the button enabling logic.
                        columnTabledSelectedAction();
                    }

                });

        pack();
        setLocation();
        setSizeAndLocation();
    }

    //Listener Action Methods
    /**
     * Method for enable/disable buttons based on row selection for the table
     * series.
     * 
     */
    public void columnTabledSelectedAction()
    {
        int selectedRow;
        boolean rowSelected;
        int maxRow;

        // getSelectedRow gives the lowest selected index, so with several rows selected only the
        // first one is compared with the ends. With rows 1 and 3 of four selected, Move Down stays
        // enabled, but moveRowDownAction then returns because its own check looks at the bottom
        // selected row.
        selectedRow = _columnTable.getSelectedRow();

        rowSelected = selectedRow == -1 ? false : true;
        maxRow = _columnTable.getRowCount();
        _insertButton.setEnabled( rowSelected);
        _deleteButton.setEnabled( rowSelected);
        // Worked case with three rows: selecting row 0 enables Insert, Delete and Move Down but
        // not Move Up; selecting row 2 disables Move Down instead. With a single row both move
        // buttons stay off because maxRow is 1.
        _moveUpButton.setEnabled( rowSelected && (maxRow > 1) ? true : false);
        _moveDownButton.setEnabled( rowSelected && (maxRow > 1) ? true : false);
        if( selectedRow == 0)
            _moveUpButton.setEnabled( false);
        else if( selectedRow == (maxRow - 1))
            _moveDownButton.setEnabled( false);
        // When every row is selected there is nowhere to move, so both move buttons are turned off
        // whatever the position.
        if( _columnTable.getSelectedRowCount() == maxRow)
        {
            _moveUpButton.setEnabled( false);
            _moveDownButton.setEnabled( false);
        }

    }

    /**
     * @see rma.swing.RmaJTable#appendRow()
     */
    public void appendRowAction()
    {
        // Marks the form modified so closeAction will prompt to save.
        _columnTable.appendRow();
        setModified( true);
    }

    /**
     * @see rma.swing.RmaJTable#insertRow()
     */
    public void insertRowAction()
    {
        _columnTable.insertRow();
        setModified( true);
    }

    protected void closeAction()
    {
        // if modified, ask user if they want to save first
        if( isModified())
        {
            // Cancel returns with the dialog still shown. Yes saves and then hides. No, or
            // dismissing the prompt, hides without saving.
            int index = JOptionPane
                .showConfirmDialog(
                    this,
                    "<html>Report Block has changed.<br><br> Save Changes?</html>",
                    "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION);
            if( index == JOptionPane.CANCEL_OPTION)
            {
                return;
            }

            if( index == JOptionPane.YES_OPTION)
            {
                saveFormAction();
            }
        }
        setVisible( false);
    }

    /**
     * @see rma.swing.RmaJTable#deleteRow()
     */
    public void deleteRowAction()
    {
        int rowCount;
        // The prompt lists each selected row by its column 0 label, for example C1 and C3 for the
        // first and third rows.
        int[] rowsSelected = _columnTable.getSelectedRows();
        rowCount = rowsSelected.length;
        if( rowCount == 0)
            return;
        StringBuffer message = new StringBuffer(
            "<html>Confirm deletion of the following Report Columns:<br>");
        for( int i = 0; i < rowCount; i++)
        {
            message.append( "<b>");
            message.append( _columnTable.getValueAt( rowsSelected[i], 0));
            message.append( "</b><br>");
        }
        message.append( "Ok to delete rows?");
        int answer = JOptionPane.showConfirmDialog( this, message.toString(),
            "Confirm Deletion", JOptionPane.YES_NO_OPTION);
        if( answer == JOptionPane.YES_OPTION)
        {
            _columnTable.deleteRow();
        }
        // setModified(true) runs whether or not the user confirmed.
        setModified( true);
    }

    //Uses the model to do the work
    public void moveRowUpAction()
    {
        // getSelectedRows is ascending, so rowsSelected[0] is the topmost row; if it is already
        // row 0, the whole selection stays put.
        int[] rowsSelected = _columnTable.getSelectedRows();
        if( rowsSelected.length == 0 || rowsSelected[0] == 0)
            return;
        // Ascending order moves each row into the slot its upper neighbour has just vacated.
        // Selecting rows 2 and 3 moves row 2 to 1 and then row 3 to 2, keeping their order.
        for( int i = 0; i < rowsSelected.length; i++)
        {
            int rowSelect = rowsSelected[i];
            swapTableRow( rowSelect, rowSelect - 1);
            rowsSelected[i]--;
        }
        // One full data-changed event is fired after all the moves, because swapTableRow fires
        // none.
        _columnModel.fireTableDataChanged();
        setModified( true);
    }

    //Uses the model to do the work
    public void moveRowDownAction()
    {
        int[] rowsSelected = _columnTable.getSelectedRows();
        // Returns when nothing is selected or when the bottom selected row is already the last
        // row.
        if( rowsSelected.length == 0
            || rowsSelected[rowsSelected.length - 1] == _columnTable
                .getRowCount() - 1)
            return;
        // Descending order for the mirror reason: selecting rows 1 and 2 of four moves row 2 to 3
        // first, then row 1 to 2.
        for( int i = rowsSelected.length - 1; i >= 0; i--)
        {
            int rowSelect = rowsSelected[i];
            swapTableRow( rowSelect, rowSelect + 1);
            rowsSelected[i]++;
        }
        _columnModel.fireTableDataChanged();
        setModified( true);
    }

    /**
     * Moves the row at row1 to position row2 in the model data.
     * 
     * @param row1
     * @param row2
     */
    protected void swapTableRow( int row1, int row2)
    {
        // Works on the model's package-private list directly and fires no event, so callers must
        // fire one afterwards. Removing and then re-adding at row2 equals a swap only when the two
        // rows are adjacent, which is how both move methods call it.
        List data = _columnModel._data;
        Object tmpObject = data.remove( row1);
        data.add( row2, tmpObject);
    }

    public void editColumnOptionsAction()
    {
        UserReportColumnOptions reportData;
        // The Edit button lives in a cell editor, so the row comes from the table's editing row,
        // which is -1 when no cell is being edited.
        int selectedRow = _columnTable.getEditingRow();

        if( selectedRow == -1)
        {
            return;
        }
        // The options editor is created on first use and reused for later rows.
        if( _reportColumnOptionsEditor == null)
        {
            _reportColumnOptionsEditor = new ReportColumnOptionsEditor( this);
        }

        String labelText;
        // The column 0 value is the row label, for example C2 for the second row.
        labelText = (String) _columnTable.getValueAt( selectedRow, 0);
        _reportColumnOptionsEditor.setColumnTitleText( labelText);

        UserReportColumn userReportColumn;
        userReportColumn = _columnModel.getReportColumnAt( selectedRow);

        _reportColumnOptionsEditor.setColumnName( userReportColumn
            .getDisplayName());
        _reportColumnOptionsEditor.setParameter( userReportColumn.getVariable());

        reportData = userReportColumn.getOptions();

        _reportColumnOptionsEditor.fillForm( reportData);
        _reportColumnOptionsEditor.setVisible( true);
        // This check reflects the user's choice only if setVisible(true) above returns after the
        // options editor has closed.
        if( _reportColumnOptionsEditor.isCanceled())
            return;

        // Nothing here calls setModified, so changed options alone do not put the asterisk in the
        // title.
        _reportColumnOptionsEditor.saveForm();

    }

    public void selectTimeSeriesAction()
    {
        // Each selected row's info array supplies the series name at index 0 and the parameter at
        // index 1.
        int[] rows = _tsPanel.getSelectedRows();

        if( rows.length == 0)
            return;
        for( int i = 0; i < rows.length; i++)
        {
            String[] rowInfo = _tsPanel.getRowInfo( rows[i]);
            UserReportColumn tsClass;
            tsClass = new UserReportColumn();
            tsClass.setTSName( rowInfo[0]);
            // The header puts each hyphen-separated part of the name, then the parameter, on its
            // own line: name A-B with parameter FLOW becomes A, B and FLOW on three lines.
            tsClass.setColumnName( rowInfo[0].replace( '-', '\n') + "\n"
                + rowInfo[1]);
            tsClass.setVariable( rowInfo[1]);
            // Rows are appended in selection order with no duplicate check, so adding the same
            // series twice gives two columns.
            _columnModel.addReportColumn( tsClass);
        }

        setModified( true);
    }

    /**
     * @param userTimeseriesCount
     * @param userSafeString
     */
    public void fillForm( UserReportBlock userTimeseriesCount,
            String userSafeString)
    {
        String reportBlockLabel;
        // Edits go to a clone, and setData copies the column list into the model's own list, so
        // adding, removing or reordering rows leaves the caller's block alone. Whether in-place
        // edits of a column reach that block depends on how deep clone copies.
        _selectedReportBlock = (UserReportBlock) userTimeseriesCount.clone();

        _columnModel.setData( _selectedReportBlock.getColumns());

        reportBlockLabel = _selectedReportBlock.getLabel();
        // A null or empty label falls back to the second argument for display.
        if( reportBlockLabel == null || reportBlockLabel.length() <= 0)
        {
            _reportBlockName.setText( userSafeString);
        }
        else
        {
            _reportBlockName.setText( reportBlockLabel);
        }
        // Loading counts as unmodified, which also clears the asterisk from the title.
        setModified( false);
    }

    public UserReportBlock saveFormAction()
    {
        // Returns null when fillForm has never been called.
        if( _selectedReportBlock == null)
        {
            return _selectedReportBlock;
        }

        _columnTable.commitEdit( true);

        List columnsList;
        columnsList = _columnModel.getData();

        // getData returns the model's own list, not a copy, so the block holds the same list
        // object that the table keeps editing afterwards.
        _selectedReportBlock.setColumns( columnsList);

        Modifiable parentMod = _parentModifiable;
        // The parent, when set, is flagged modified on every save, even if nothing changed.
        if( parentMod != null)
        {
            parentMod.setModified( true);
        }
        return _selectedReportBlock;
    }

    //Getters Setters
    public boolean isCanceled()
    {
        // True after the command panel's 4 branch and false after its 8 branch; closing through
        // the close box does not change it.
        return _canceled;
    }

    /**
     * Sets _canceled
     */
    public void setCanceled( boolean canceled)
    {
        _canceled = canceled;

    }

    /**
     * Sets the system and run used to fill the list of available time series
     * 
     * @param system
     * @param current
     */
    public void setNetwork( RssSystem system, RssRun current)
    {
        _tsPanel.setNetwork( system, current);
    }

    @Override
    public void setModified( boolean changed)
    {
        // Besides the inherited flag, the title carries an asterisk while changes are unsaved.
        super.setModified( changed);
        if( changed)
        {
            setTitle( "Report Content Selection*");
        }
        else
        {
            setTitle( "Report Content Selection");
        }
    }

    @Override
    public void setVisible( boolean makeVisible)
    {
        super.setVisible( makeVisible);
        if( makeVisible)
        {
            // Setting the OK button as the root pane's default is queued on the event thread
            // instead of being done inline.
            SwingUtilities.invokeLater( new Runnable()
                {
                    public void run()
                    {
                        // save button as default
                        getRootPane().setDefaultButton(
                            _cmdPanel.getButton( ButtonCmdPanel.OK_BUTTON));
                    }
                });
        }
        else
        {
            // Every hide, whether from OK, Cancel or the close box, saves the dialog's size and
            // location.
            saveSizeAndLocation();
        }
    }
    
    public Modifiable getParentModifiable()
    {
        return _parentModifiable;
    }

    public void setParentModifiable( Modifiable node)
    {
        _parentModifiable = node;
    }

    private AvailableTimeSeriesPanel _tsPanel;
    JButton _selectButton;
    private RmaJTable _columnTable;
    ButtonCmdPanel _cmdPanel;

    private JButton _insertButton;
    private JButton _deleteButton;
    private JButton _moveUpButton;
    private JButton _moveDownButton;
    /**
     * Package-private and written only by the command panel listener and setCanceled.
     */
    boolean _canceled;
    private ReportColumnsTableModel _columnModel;
    //Used for consistant creation of listener objects
    private ReflectMultiListener _listener;
    /**
     * Created on first use by editColumnOptionsAction.
     */
    private ReportColumnOptionsEditor _reportColumnOptionsEditor;

    /**
     * Null until fillForm runs; it then holds the clone being edited.
     */
    private UserReportBlock _selectedReportBlock;
    private JLabel _reportBlockName;

    /**
     * Optional; saveFormAction marks it modified when it is not null.
     */
    private Modifiable _parentModifiable;

    @Override
    public String getPropPrefix()
    {
        return "PriroVan.reports.columnEditor";
    }

}
