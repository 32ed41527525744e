/*
 * Shows one row per node of an RssSystem in a sortable table, and lets the user export, print,
 * clean the network or delete a selected node. fillForm stores the network in _network and
 * rebuilds every row through addNodeRow. The Edit actions change that same network and then call
 * fillForm again, so the table keeps matching it. Menu items reach their handler methods through
 * _listener by method name. Rows go into _model, while the table itself shows the _sorter that
 * wraps it.
 */
package hec.rss.client;

import hec.model.StreamElement;
import hec.rss.client.reports.PrintableReport;
import hec.rss.model.Element;
import hec.rss.model.RssNode;
import hec.rss.model.RssSystem;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

import rma.swing.RmaInsets;
import rma.swing.RmaJFrame;
import rma.swing.RmaJTable;
import rma.swing.RmaJTableSorter;
import rma.swing.event.ReflectMultiListener;
import rma.swing.table.RmaTableModel;
import rma.util.RMAConst;
import rma.util.RMAIO;

public class NodeReportDlg extends RmaJFrame implements PrintableReport
{
   /**
    * Read-only table whose model is swapped for _sorter in createComponents, so rows must be added
    * through _model, not through the table's current model.
    */
   RmaJTable      _table;
   private Vector _listenerList = new Vector();
   private ReflectMultiListener _listener
           = new ReflectMultiListener();

   /**
    * Network last passed to fillForm, stored even when null; the Edit actions and the row rebuild
    * read it.
    */
   RssSystem         _network;

   /**
    * Original row store created by RmaJTable; the sorter wraps it, so rows appended here appear in
    * the sorted view.
    */
   private RmaTableModel _model;
   private RmaJTableSorter _sorter;

   static
   {
      new Color(170,170,170);
      new Color(220,220,220);
   }

   public NodeReportDlg()
   {
      createComponents();
   }

   void createComponents()
   {
      getContentPane().setLayout(new GridBagLayout());
      setSize(640, 450);
      setLocation();

      buildMenus();

      _table = new RmaJTable(this,
               new String[]{"Node ID",
                  "Name",
                  "KeyStr",
                  "Upstrm\nElem",
                  "Dnstrm\nElem",
                  "Stream",
                  "Stream\nStation",
                  "Stream\nCoord." });

      // The model must be fetched before setModel runs, because afterwards getModel returns the
      // sorter instead of this store.
      _model =  (RmaTableModel)_table.getModel();
      _sorter = new RmaJTableSorter(_model);
      _sorter.addMouseListenerToHeaderInTable(_table);
      _table.setModel(_sorter);
      _table.setMlHeaderRenderer();
      _table.setEnabled(false);
      _table.setCellSelectionEnabled(false);
      _table.setColumnSelectionAllowed(false);
      _table.setRowSelectionAllowed(true);
      _table.setAddRemoveEnabled(false);
      // Row selection is limited to one row, so deleteNode always acts on a single node.
      _table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

      // Row 0 takes all the weight, so the table grows with the window while the notes label below
      // keeps its own height.
      GridBagConstraints all
              = new GridBagConstraints();
      all.gridx = 0;
      all.gridy = 0;
      all.weightx = 1.0;
      all.weighty = 1.0;
      all.fill = GridBagConstraints.BOTH;
      all.insets = new Insets(5, 5, 5, 5);

      getContentPane().add(_table.getScrollPane(), all );

      // HTML lets the label break the note over two lines.
      String notes = new String( "<html>Table Notes:");
      notes += "<br>In KeyStr fields, ~E# references the name of element with id #<html>";

      JLabel infoLabel = new JLabel();
      infoLabel.setText(notes);

      GridBagConstraints gbc
              = new GridBagConstraints();

      gbc.gridx = 0;
      gbc.gridy = 1;
      gbc.weightx = 1;
      gbc.weighty = 0;
      gbc.insets = RmaInsets.insets(5,5,5,5);
      gbc.fill = GridBagConstraints.HORIZONTAL;
      getContentPane().add(infoLabel, gbc);
   }

   private void buildMenus()
   {
      JMenuBar jmb = new JMenuBar();

      JMenu fileMenu = new JMenu( "File" );
      fileMenu.setMnemonic( 'F' );
      jmb.add( fileMenu );

      JMenuItem exportMenu = new JMenuItem( "Export", KeyEvent.VK_E );
      exportMenu.setAccelerator( KeyStroke.getKeyStroke(
            KeyEvent.VK_E, ActionEvent.CTRL_MASK ) );

      // The string names the method of this class that the item runs. The strings here match
      // exportReport, printReport, printPreviewReport, closeDialog, cleanNetwork and deleteNode
      // exactly, so renaming one of those methods means changing its string too.
      exportMenu.addActionListener(
               _listener.add(this, exportMenu, "exportReport"));
      fileMenu.add( exportMenu );

      fileMenu.addSeparator();

      JMenuItem printMenu = new JMenuItem( "Print", KeyEvent.VK_P );
      printMenu.setAccelerator( KeyStroke.getKeyStroke(
            KeyEvent.VK_P, ActionEvent.CTRL_MASK ) );

      printMenu.addActionListener(
               _listener.add(this, printMenu, "printReport"));
      fileMenu.add( printMenu );

      JMenuItem printPreviewMenu = new JMenuItem( "Print Preview", 'v' );
      printPreviewMenu.setAccelerator( KeyStroke.getKeyStroke(
            KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK ) );

      printPreviewMenu.addActionListener(
               _listener.add(this, printPreviewMenu, "printPreviewReport"));
      fileMenu.add( printPreviewMenu );

      fileMenu.addSeparator();

      JMenuItem exitMenu = new JMenuItem( "Close", KeyEvent.VK_C );
      exitMenu.setAccelerator( KeyStroke.getKeyStroke(
            KeyEvent.VK_W, ActionEvent.CTRL_MASK ) );

      exitMenu.addActionListener(
               _listener.add(this, exitMenu, "closeDialog"));
      fileMenu.add( exitMenu );


      JMenu editMenu = new JMenu( "Edit" );
      editMenu.setMnemonic( 'E' );
      jmb.add( editMenu );

      JMenuItem cleanMenu = new JMenuItem( "Clean Network", KeyEvent.VK_C );
      cleanMenu.addActionListener(
                   _listener.add(this, cleanMenu, "cleanNetwork"));
      editMenu.add( cleanMenu );

      JMenuItem deleteNodeMenu = new JMenuItem( "Delete Node", KeyEvent.VK_D );
      deleteNodeMenu.addActionListener(
                   _listener.add(this, deleteNodeMenu, "deleteNode"));
      editMenu.add( deleteNodeMenu );

      setJMenuBar(jmb);
   }

   /**
    * Replaces every row with the nodes of network. A null network returns before the clear, so the
    * old rows and title stay. A null node vector returns after the clear, which leaves the table
    * empty.
    */
   public void fillForm( RssSystem network )
   {
      _network = network;

      if( network == null )
         return;
      setTitle( "PriroVan Node Report - " + network.getName() );

      _table.clearColors();
      _table.deleteCells();

      Vector nodes = network.getNodeVector();
      if( nodes == null ) return;
      int    numNodes = nodes.size();

      int row=0;
      for( int n=0; n < numNodes; n++ )
      {
         RssNode node = (RssNode)nodes.elementAt(n);
         // Null entries in the node vector are skipped, so the table can have fewer rows than the
         // vector has elements.
         if( node == null ) continue;

         row = addNodeRow( network, node, row );
      }

      // Runs after all rows are in, so the sorter's index map covers the new row count.
      _sorter.reallocateIndexes();

   }

   /**
    * Builds the eight cells in header order and appends them as one row, then returns row plus
    * one, which fillForm feeds back in as a running count. Column 1 holds the RssNode object
    * itself, which deleteNode reads back from the selected row.
    */
   int addNodeRow( RssSystem network, RssNode node, int row )
   {
      Vector out = new Vector();

      out.add( new Integer(node.getIndex()) );
      out.add( node );
      out.add( node.getName() );

      Element upstream = node.getUpstreamElement();
      // Each element column shows the network's name for the element's key string, or a blank cell
      // when the node has no such element.
      if( upstream != null )
         out.add( network.getNameForKeyString(upstream.getDisplayName()) );
      else
         out.add( "" ); 

      Element downstream = node.getDownstreamElement();
      if( downstream != null )
         out.add( network.getNameForKeyString(downstream.getDisplayName()) );
      else
         out.add( "" ); 

      StreamElement stream = node.getStream();
      if( stream != null )
         out.add( stream.getName() );
      else
         out.add( "<not on stream>" );

      // Values that RMAConst.isValidValue rejects become blank cells. Valid values pass through
      // setPrecision2 with 2 places for the station and 4 for the coordinate.
      double station = node.getStreamStation();
      if( RMAConst.isValidValue(station) )
         out.add( RMAIO.setPrecision2(station, 2) );
      else
         out.add( "" ); 

      double coord = node.getStreamCoord();
      if( RMAConst.isValidValue(coord) )
         out.add( RMAIO.setPrecision2(coord, 4) );
      else
         out.add( "" ); 

      _model.addRow( out );
      row++;

      return row;
   }


   /**
    * Asks the network to clean its vectors, then rebuilds the table from the result.
    */
   void cleanNetwork()
   {
      _network.cleanVectors();
      fillForm( _network );
   }

   void deleteNode()
   {
      if( _network == null ) return;

      // With no row selected, getSelectedRow returns -1, so the user is told to pick a row first.
      int row = _table.getSelectedRow();
      if( row < 0 )
      {
         JOptionPane.showMessageDialog(this,
                "To delete a node you must first select a row in the table.", "",
                JOptionPane.INFORMATION_MESSAGE);
         return;
      }

      // the node object is held in column 1
      RssNode node = (RssNode)_table.getCell(row, 1);

      int answer = JOptionPane.showConfirmDialog(this,
           "Warning: deleting a node can break the network connectivity.\n" +
           "Are you sure you want to delete node \"" +
           _network.getNameForKeyString(node.getDisplayName()) + "\"?",
           "Confirm Delete Node", JOptionPane.YES_NO_OPTION,
           JOptionPane.QUESTION_MESSAGE);
      // OK_OPTION has the same value as YES_OPTION, so only Yes goes on; No or closing the dialog
      // returns without changes.
      if (answer != JOptionPane.OK_OPTION) {
         return;
      }

      // Cleaning right after the delete and then refilling stops the table from still listing the
      // removed node.
      _network.deleteNode( node );
      _network.cleanVectors();
      fillForm( _network );
   }

   /**
    * Export, print and preview all act on the table's current rows.
    */
   public void exportReport()
   {
      _table.exportData();
   }
   
   public void printReport()
   {

      _table.printData();
   }
   
   public void printPreviewReport()
   {
      _table.printPreview();
   }

   /**
    * Hides the frame rather than disposing of it, so a later fillForm can reuse the same window.
    */
   void closeDialog()
   {
      setVisible(false);
   }
}
