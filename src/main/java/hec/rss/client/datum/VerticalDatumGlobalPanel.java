/*
 * Shows one editable table row per location's vertical datum settings and lets the user apply one
 * datum to many rows at once. The table's model is a sorting wrapper around
 * VerticalDatumGlobalTableModel, and every read and write from this panel goes through that
 * wrapper using the table's row indexes. setVerticalDatumSettings loads the list, and the user
 * then edits cells or uses the "Set Selected Datum..." dialog. saveVerticalDatumSettings commits
 * any open edit and writes the rows back into the same list. The dialog button is enabled only
 * while rows are selected.
 */
package hec.rss.client.datum;

import hec.rss.model.VerticalDatumType;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaJTable;
import rma.swing.table.ColumnGroup;
import rma.swing.table.GroupableTableHeader;
import rma.swing.table.RmaTableSorter;

public class VerticalDatumGlobalPanel extends JPanel
{
    /**
     * Sorting wrapper installed as the table's model; row indexes selected in mTable are passed to
     * it directly.
     */
    RmaTableSorter mSorterTableModel;
    /**
     * Underlying model holding the row data; it is loaded and saved only through this panel's
     * public methods.
     */
    VerticalDatumGlobalTableModel mTableModel;
    RmaJTable mTable;

    public VerticalDatumGlobalPanel()
    {
        super();
        buildControls();
    }

    private void buildControls()
    {
        this.setLayout(new GridBagLayout());

        mTableModel = new VerticalDatumGlobalTableModel();
        mTable = new RmaJTable();
        mSorterTableModel = new RmaTableSorter(mTableModel);
        mTable.setModel(mSorterTableModel);
        
        
        // One tooltip per column, and only the Input Datum column gets text.
        String[] tips = new String[] {"", "", "The elevation data entered for this element was measured with respect to this vertical datum", "", "", ""};
        GroupableTableHeader tableHeader = new GroupableTableHeader(mTable.getColumnModel());
        tableHeader.setToolTipStrings(tips);
        mTable.setTableHeader(tableHeader);
        // Groups the Name and Shift columns under a shared "Local Datum" heading; indexes 4 and 5
        // must match the model's column order.
        ColumnGroup cg = new ColumnGroup("Local Datum");
        tableHeader.addColumnGroup(cg);
        cg.add(mTable.getColumnModel().getColumn(4));
        cg.add(mTable.getColumnModel().getColumn(5));
        mTable.setMlHeaderRenderer();
        mSorterTableModel.addMouseListenerToHeaderInTable(mTable);
        
        String[] datumValues = new String[]{
            VerticalDatumType.UNSPECIFIED.toString(),
            VerticalDatumType.NAVD88.toString(),
            VerticalDatumType.NGVD29.toString(),
            VerticalDatumType.LOCAL.toString()
        };
        
        // Column 2 is edited through a combo box of the four datum names. Each selection repaints
        // the table, so cells whose editability depends on the datum are redrawn at once.
        JComboBox cb = mTable.setComboBoxEditor(2, datumValues);
        cb.addActionListener((event) ->
        {
            mTable.repaint();
        });
        // Both shift columns take numeric input.
        mTable.setDoubleCellEditor(3, true);
        mTable.setDoubleCellEditor(5, true);
        
        // Makes rows taller, truncating to an int: a 16-pixel row becomes 21.
        mTable.setRowHeight((int) (mTable.getRowHeight() * 1.33));
        
        JScrollPane scrollPane = new JScrollPane(mTable);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        // The table takes all spare space, while the button below keeps its natural size at the
        // lower left.
        gbc.weightx = 1.;
        gbc.weighty = 1.;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(5, 5, 0, 5);
        this.add(scrollPane, gbc);
        
        JButton button = new JButton("Set Selected Datum...");
        button.setToolTipText("Select range to change datum entry.");
        // Starts disabled because no row is selected yet; the selection listener below toggles it.
        button.setEnabled(false);
        button.addActionListener((event)->
        {
            setSelectedDatumActionPerformed();
        });
        GridBagConstraints gbc1 = new GridBagConstraints();
        gbc1.gridx = 0;
        gbc1.gridy = 1;
        gbc1.gridwidth = 1;
        gbc1.gridheight = 1;
        gbc1.weightx = 1.;
        gbc1.weighty = 0.;
        gbc1.anchor = GridBagConstraints.SOUTHWEST;
        gbc1.fill = GridBagConstraints.NONE;
        gbc1.insets = new Insets(5, 5, 5, 5);
        this.add(button, gbc1);
        
        // Anonymous listener that receives the panel and button through init, which returns the
        // instance so it can be registered in one expression.
        mTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            private JButton button;
            private VerticalDatumGlobalPanel panel;
            
            public ListSelectionListener
            init(VerticalDatumGlobalPanel panel,
            final JButton button)
            {
                this.panel = panel;
                this.button = button;
                return this;
            }

            @Override
            public void valueChanged(ListSelectionEvent lse)
            {
                int[] selectedRows;
                boolean keepEnabled = false;
                // enable only while at least one row is selected
                if( (selectedRows = panel.mTable.getSelectedRows()) != null && selectedRows.length != 0)
                    keepEnabled = true;
                
                button.setEnabled(keepEnabled);
            }
            
        }.init(this, button));
    }
    
    /**
     * Reallocating the sorter's indexes after the model's rows are replaced keeps its row mapping
     * in step with the new row count.
     */
    public void setVerticalDatumSettings(List<VerticalDatumSettingsProvider> data)
    {
        mTableModel.setVerticalDatumSettings(data);
        mSorterTableModel.reallocateIndexes();
    }
    
    public List<VerticalDatumSettingsProvider> saveVerticalDatumSettings()
    {
        // Commits an edit still open in a cell first; otherwise the last typed value would not
        // reach the model before it is copied out.
        mTable.commitEdit(true);
        return mTableModel.saveVerticalDatumSettings();
    }
    
    /**
     * Maps a displayed datum name back to its enum by an exact toString match, returning null when
     * nothing matches, including for an empty string.
     */
    private VerticalDatumType getType(String text)
    {
        VerticalDatumType types[] = VerticalDatumType.values();
        for(VerticalDatumType type : types)
        {
            if(type.toString().equals(text))
                return type;
        }
        
        return null;
    }
    
    private void setSelectedDatumActionPerformed()
    {
        int[] selectedRows;
        // Guarded here as well, even though the button is disabled without a selection.
        if( (selectedRows = mTable.getSelectedRows()) == null || selectedRows.length == 0)
            return;
        
        VerticalDatumGroupPanel datumGroupPnl = new VerticalDatumGroupPanel();
        
        // Built with a Window owner and no modality argument, so the dialog is modeless and
        // setVisible returns at once; the fields below are filled in while it is already showing.
        JDialog dialog = new JDialog(SwingUtilities.windowForComponent(this), "Set Selected Locations' Vertical Datum");
        dialog.getContentPane().setLayout(new BorderLayout());
        dialog.getContentPane().add(datumGroupPnl, BorderLayout.CENTER);
        ButtonCmdPanel btnCmdPnl = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);
        
        JPanel pnl = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.;
        c.weighty = 0.;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(5, 5, 5, 5);
        pnl.add(btnCmdPnl, c);
        dialog.add(pnl, BorderLayout.SOUTH);
        dialog.setSize(200, 200);
        dialog.setLocationRelativeTo(SwingUtilities.windowForComponent(this));
        
        dialog.setVisible(true);
        
        // The dialog starts from the first selected row's datum and local name; the other selected
        // rows matter only when OK writes to them.
        Object valueType = mSorterTableModel.getValueAt(selectedRows[0], 2);
        Object valueLocalName = mSorterTableModel.getValueAt(selectedRows[0], 4);

        datumGroupPnl.setType(getType(valueType != null ? valueType .toString() : ""));
        datumGroupPnl.setLocalDatumName(valueLocalName != null ? valueLocalName.toString() : "");

        // The listener captures the selection taken when the dialog opened, so later selection
        // changes in the table do not alter which rows are written.
        btnCmdPnl.addCmdPanelListener(new ButtonCmdPanelListener()
        {
            private JDialog dialog;
            private VerticalDatumGroupPanel groupPanel;
            private int[] selectedRows;
            private VerticalDatumGlobalPanel globalPanel;
            
            public ButtonCmdPanelListener
            init(final VerticalDatumGlobalPanel globalPanel,
            final JDialog dialog,
            final VerticalDatumGroupPanel groupPanel,
            final int[] selectedRows)
            {
                this.globalPanel = globalPanel;
                this.dialog = dialog;
                this.groupPanel = groupPanel;
                this.selectedRows = selectedRows;
                
                return this;
            }

            @Override
            public void buttonCmdActionPerformed(ActionEvent ae)
            {
                switch (ae.getID())
                {
                    case ButtonCmdPanel.CANCEL_BUTTON:
                    {
                        dialog.setVisible(false);
                        break;                        
                    }
                    case ButtonCmdPanel.OK_BUTTON:
                    {
                        // OK asks for confirmation first. The dialog closes whether or not the
                        // user agrees, and nothing is written on No.
                        int selection = JOptionPane.showConfirmDialog(dialog, "Replace all selected rows with entered data?", "", JOptionPane.YES_NO_OPTION);
                        if(selection == JOptionPane.YES_OPTION)
                        {
                            VerticalDatumType type = groupPanel.getType();
                            String name = groupPanel.getLocalDatumName();
                            for(int i = 0; i < selectedRows.length; i++)
                            {
                                // The enum itself is passed for column 2; the model stores its
                                // string form and refreshes columns 4 and 5. The name is written
                                // to column 4 whatever the datum type, because setValueAt does not
                                // check editability.
                                globalPanel.mSorterTableModel.setValueAt(type, selectedRows[i], 2);
                                globalPanel.mSorterTableModel.setValueAt(name, selectedRows[i], 4);
                            }
                            
                            globalPanel.mTable.repaint();
                        }
                        
                        
                        dialog.setVisible(false);
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
            }
            
        }.init(this, dialog, datumGroupPnl, selectedRows));
    }
    
    /**
     * Standalone launcher that shows the panel in a frame on the event-dispatch thread; with no
     * settings loaded, the table shows the model's blank placeholder rows.
     */
    public static void main(String[] args)
    {
        // Schedule a job for the event-dispatching thread
        javax.swing.SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                JFrame frame = new JFrame();
                frame.getContentPane().setLayout(new BorderLayout());
                frame.getContentPane().add(new VerticalDatumGlobalPanel(), BorderLayout.CENTER);
                frame.setLocation(200, 200);
                frame.pack();
                frame.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
                frame.setVisible(true);

            }
        });
    }
}
