/*
 * A modal Swing dialog that links the output files of an upstream W2 model to the
 * boundary-condition input files of a downstream W2 model. The constructor builds the controls,
 * wires the OK/Cancel buttons and then fills the form. Filling the form loads the model's inflow
 * elements into a table with four rows per element: a grey header row, then Flow, Temperature and
 * Constituent Conc rows. Any saved W2BcConnection list is then overlaid onto those rows. On OK,
 * saveBcMappingTable walks the same four-row layout and replaces the model's mapping list. Both
 * directions depend on that fixed layout and on the row order Flow, Temperature, Constituent.
 */
package hec.rss.plugins.w2.client;

import hec.clientapp.client.ClientApp;
import hec.io.Identifier;
import hec.rss.plugins.w2.model.W2Alt;
import hec.rss.plugins.w2.model.W2BcConnection;
import hec.rss.plugins.w2.model.W2Model;
import hec.rss.plugins.w2.model.W2OutputConnection;
import hec.rss.plugins.w2.model.W2flow;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

import mil.army.usace.hec.rmi.client.RmiFileChooserField;
import mil.army.usace.hec.rmi.csinterface.RmiFileManager;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextField;
import rma.swing.table.ColumnGroup;
import rma.swing.table.GroupableTableHeader;
import rma.swing.table.RmaCellEditor;
import rma.swing.table.RmaTableModelInterface;
import rma.util.RMAFilenameFilter;
import rma.util.RMAIO;

public class W2BcAssignmentsEditor extends RmaJDialog
{
  
  protected static final int w2ElementColumn = 0;
  protected static final int typeColumn = 1;
  protected static final int parameterColumn=2;
  protected static final int downstreamFileColumn=3;
  protected static final int upstreamFileColumn=4;
  /**
   * Same index as downstreamFileColumn. setFileChooserEditor compares against this constant, so
   * the downstream file column gets the chooser that shows paths relative to the model directory.
   */
  protected static final int downstreamPathColumn=3;
  
  RmaJTable                      _mappingTable;
  private ButtonCmdPanel                _cmdPanel;
  private RmaJTextField                 _downStreamModelFld;
  private RmaJTextField                 _downStreamModelPathFld;

  RmiFileChooserField _tableUpstrmFileChooser;
  RmiFileChooserField _tableDwnstrmFileChooser;
  /**
   * Set to true when the dialog is closed with Cancel and to false after OK has saved the form.
   */
  protected boolean _canceled;

  private W2Model _model;
  List<W2Model> _modelList;
  W2Alt _w2Alt;
  private List<W2OutputConnection> _tsrMapping=new ArrayList<W2OutputConnection>();
  private Identifier  _id;


  String _modelDirectory;
  private String _exeDirectory;

  protected JMenu _editMenu;
  protected JMenuItem _insertRow;
  protected JMenuItem _deleteRow;
  protected JMenuItem _appendRow;
  
  
  /**
   * The order matters: addListeners needs the _cmdPanel created by buildControls. fillForm needs
   * the table and both file choosers. The fixed setSize after pack replaces the packed size.
   */
  public W2BcAssignmentsEditor(Dialog owner, boolean modal, W2Model model, List<W2Model> modelList, W2Alt w2Alt, String modelDir, String exeDirectory)
  {
    super (owner, modal);

    _model=model;
    _modelList=modelList;
    _modelDirectory=modelDir;
    _exeDirectory=exeDirectory;
    _w2Alt=w2Alt;
    buildControls();
    addListeners();
    fillForm();
    pack();
    setSize(840,480);
    setLocationRelativeTo(getParent());
  }

  protected void buildControls()
  {
  	
    getContentPane().setLayout(new GridBagLayout());
    
    setTitle("Link W2 Upstream Output to Downstream Model Input");
    GridBagConstraints gbc = new GridBagConstraints();
    
    JPanel panel1 = new JPanel(new GridBagLayout());
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 1.0;
    gbc.weighty = .3;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = RmaInsets.INSETS5050;
    getContentPane().add(panel1, gbc);

    JLabel labDownstreamModel = new JLabel("Downstream W2 Model:");
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = RmaInsets.INSETS5505;
    panel1.add(labDownstreamModel, gbc);

    _downStreamModelFld = new RmaJTextField();
    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = RmaInsets.INSETS5505;
    panel1.add(_downStreamModelFld, gbc);
    _downStreamModelFld.setEditable(false);

    JLabel labDownstreamModelPath = new JLabel("Downstream Directory:");
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = RmaInsets.INSETS5505;
    panel1.add(labDownstreamModelPath, gbc);

    _downStreamModelPathFld = new RmaJTextField();
    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 1;
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = RmaInsets.INSETS5505;
    panel1.add(_downStreamModelPathFld, gbc);
    _downStreamModelPathFld.setEditable(false);

    String[] columnNames = {"W2 Element",  "Type", "Parameter", "Downstream File", "Upstream File"};
    // Takes the column headers from columnNames; the column index constants above must match their
    // order.
    _mappingTable = new RmaJTable(this,columnNames)
    {
			
		};
    _mappingTable.setTableHeader(new GroupableTableHeader(_mappingTable.getColumnModel()));
    _mappingTable.setRowSorter(new TableRowSorter(_mappingTable.getModel())
               );
    _mappingTable.setColumnWidths(new int[] {80,100,80, 250, 250});
    // The element, type and parameter columns are read-only, so only the two file columns can be
    // edited.
    _mappingTable.setColumnEnabled(false,w2ElementColumn);
    _mappingTable.setColumnEnabled(false,typeColumn);
    _mappingTable.setColumnEnabled(false,parameterColumn);
    _mappingTable.setHorizontalAlignment(SwingConstants.RIGHT, upstreamFileColumn);

    TableColumnModel cm = _mappingTable.getColumnModel();
    ColumnGroup g1;
    // One header group spans all five columns and is drawn above the column titles by the
    // GroupableTableHeader installed earlier.
    g1=new ColumnGroup("Link W2 Upstream Output to Downstream Input");
    g1.add(cm.getColumn(w2ElementColumn));
    g1.add(cm.getColumn(typeColumn));
    g1.add(cm.getColumn(parameterColumn));
    g1.add(cm.getColumn(downstreamFileColumn));
    g1.add(cm.getColumn(upstreamFileColumn));

    GroupableTableHeader header = (GroupableTableHeader)_mappingTable.getTableHeader();
    header.addColumnGroup(g1);  
    // Upstream cells browse for .opt files and downstream cells for .npt files. The returned
    // choosers are kept so fillForm can set their starting directories.
    _tableUpstrmFileChooser=setFileChooserEditor(_mappingTable,upstreamFileColumn,new RMAFilenameFilter("*.opt","upstrm files"));
    _tableDwnstrmFileChooser=setFileChooserEditor(_mappingTable,downstreamFileColumn,new RMAFilenameFilter("*.npt","dwnstrm files"));
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.gridwidth = 2;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = RmaInsets.INSETS5505;
    panel1.add(_mappingTable.getScrollPane(), gbc);

    _cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);
    // gridwidth of 2 carries over from the table constraints
    gbc.gridx = 0;
    gbc.gridy = 10;
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = RmaInsets.INSETS5505;
    getContentPane().add(_cmdPanel, gbc);

  }
  /**
   * Adds an Edit menu whose items change the table's row structure.
   */
  protected void buildMenus()
  {
    JMenuBar menuBar = new JMenuBar();
    _editMenu = new JMenu("Edit");
    _insertRow = new JMenuItem("Insert Row(s)", KeyEvent.VK_I);
    _editMenu.add(_insertRow);
    _appendRow = new JMenuItem("Append Row", KeyEvent.VK_A);
    _editMenu.add(_appendRow);
    _deleteRow = new JMenuItem("Delete Row(s)", KeyEvent.VK_D);
    _editMenu.add(_deleteRow);
    menuBar.add(_editMenu);
    setJMenuBar(menuBar);
    _insertRow.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        RmaJTable table = _mappingTable;
        // Any cell edit still in progress is committed before rows are inserted, appended or
        // deleted, so the typed value is not lost or applied to a shifted row.
        table.commitEdit(true);
        table.insertRow();
      }
    });
    _appendRow.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        RmaJTable table = _mappingTable;
        table.commitEdit(true);
        table.appendRow();
      }
    });
    _deleteRow.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        RmaJTable table = _mappingTable;
        table.commitEdit(true);
        table.deleteRow();
      }
    });
    
  }

  protected void addListeners()
  {
    _cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener()
    {
      public void buttonCmdActionPerformed(java.awt.event.ActionEvent e)
      {
        switch (e.getID())
        {
        
          // Cancel hides the dialog without calling saveForm, so the model's mapping is left
          // unchanged.
          case ButtonCmdPanel.CANCEL_BUTTON:
          {
            _canceled = true;
            setVisible(false);
            break;
          }
          case ButtonCmdPanel.OK_BUTTON:
          {
            
            // The save runs before the dialog is hidden, so the model is updated by the time the
            // dialog closes.
            saveForm();
            _canceled = false;
            setVisible(false);
            break;
          }
        }
      }
    });
  }

  protected void saveForm()
  {
    saveBcMappingTable();
  }
  /**
   * Rebuilds the model's boundary-condition mapping from the table. It uses the layout written by
   * fillMappingTable: element e has its header row at 4*e and its Flow, Temperature and
   * Constituent rows at 4*e+1 to 4*e+3.
   */
  protected void saveBcMappingTable()
  {
    // Commits a pending cell edit so the value still in the editor is included in the save.
    _mappingTable.commitEdit(true);
    int row,rowCount,elementCount;
    rowCount=_mappingTable.getRowCount();
    // Integer division means rows beyond the last complete group of four are not read.
    elementCount=rowCount/4;
    // Position j in this array gives the BC type for parameter row j. The order must stay Flow,
    // Temperature, Constituent to match the rows built by fillMappingTable.
    int[] bcTypeArr={W2BcConnection.BC_TYPE_FLOW, W2BcConnection.BC_TYPE_TEMPERATURE, W2BcConnection.BC_TYPE_CONSTITUENT_CONC};
    String[] bcTypeVerifyArr={"Flow","Temperature","Cons"};
    List<W2BcConnection> list=new ArrayList<W2BcConnection>();
    
    for(int elem=0; elem < elementCount; elem++)
    {
      // Shifting left by 2 multiplies by 4. For example, element 2 has its header at row 8 and its
      // parameter rows at 9, 10 and 11.
      row = elem << 2;
      String w2ElementName=(String)_mappingTable.getValueAt(row, w2ElementColumn);
      int elemType=getElementType(w2ElementName);
      for(int j=0; j < 3; j++)
      {
        row = (elem << 2) + 1 + j;
        String bcParameter=(String)_mappingTable.getValueAt(row, parameterColumn);
        bcParameter.startsWith(bcTypeVerifyArr[j]);
        int bcType=bcTypeArr[j];
        String w2DownstreamFilename=(String)_mappingTable.getValueAt(row, downstreamPathColumn);
        // Relative table entries are relative to the model directory. They are made absolute
        // first, then re-expressed relative to the alternative for storage, the form
        // updateTableWithMappingList expects.
        if(!RMAIO.isFullPath(w2DownstreamFilename))
        {
           String upS=RMAIO.makeAbsolutePath(_modelDirectory,w2DownstreamFilename);
           w2DownstreamFilename=upS;
        }

        w2DownstreamFilename=_w2Alt.getRelativePath(w2DownstreamFilename);
        // The upstream file is stored exactly as the cell holds it.
        String w2UpstreamFilename=(String)_mappingTable.getValueAt(row, upstreamFileColumn);
        list.add(new W2BcConnection(w2ElementName,bcType,w2DownstreamFilename,w2UpstreamFilename));
      }
    }
    // Replaces the whole mapping, so any connection whose element no longer appears in the table
    // is dropped.
    _model.setW2BcMapping(list);
  }
  
  /**
   * Shows the downstream model's name and directory, which stay blank when _model is null. It then
   * builds the table rows and overlays any saved mapping. setModified(false) runs last so that
   * loading the form does not count as a user change.
   */
  private void fillForm()
  {
    String modelName = "";
    String modelDirectory="";
    if (_model != null)
    {
      modelName = _model.getName();
      modelDirectory = _model.getDefaultDirectory();
    }
    _downStreamModelFld.setText(modelName);
    _downStreamModelPathFld.setText(modelDirectory);
    int upstreamIndex= -1;
    // The upstream model is the entry just before _model in _modelList, matched by toString. If
    // _model is first in the list (index 0) or not found (-1), only a message is printed. The
    // upstream chooser then keeps its own default path.
    if(_model != null && _modelList != null && _tableUpstrmFileChooser != null)
    {
      String str=_model.toString();
      for(int i=0; i < _modelList.size(); i++)
      {
        if(str.equals(_modelList.get(i).toString()))
        {
          upstreamIndex=i;
          break;
        }
      }
    if(upstreamIndex <= 0)
      System.out.println("W2BcAssignmentsEditor: Upstream Model not found "+upstreamIndex);
    else
    {
      W2Model upStrmW2Model = _modelList.get(upstreamIndex-1);
      String upstreamModelPath=upStrmW2Model.getDefaultDirectory()+"/";
      _tableUpstrmFileChooser.setDefaultPath(upstreamModelPath);
    }
    // The downstream chooser starts in the downstream model's default directory; this only happens
    // inside the null-guarded block.
    String downstreamModelPath=_model.getDefaultDirectory()+"/";
    _tableDwnstrmFileChooser.setDefaultPath(downstreamModelPath);
    }
    fillMappingTable();
    updateTableWithMappingList();
    setModified(false);
  }
  /**
   * Clears the table, then asks the model for its flows through the remote file manager. Only
   * flows whose type starts with "inflow" (any case) get rows. Each such flow adds four rows, and
   * rowCount tracks the index of the next header row.
   */
  private void fillMappingTable()
  {
    _mappingTable.deleteCells();
    int rowCount=0;
    RmiFileManager rmiFM=(RmiFileManager) ClientApp.app().getFileManager().getRemote();
    List<W2flow> flowList = _model.findflows(_modelDirectory,_exeDirectory,rmiFM);
    int size=flowList.size();
    StringBuffer strBuf=new StringBuffer();
    for(int i=0; i < size; i++)
    {
      W2flow inflow=flowList.get(i);
      if(inflow.getType().toLowerCase().startsWith("inflow"))
      {
        int elementType=getElementType(inflow.getName());
        String flowName=inflow.getPath();
        int index;
        index=flowName.toLowerCase().indexOf("qin");
        if(index < 0)
        {
          if(elementType==2)
          {
            index=flowName.toLowerCase().indexOf("tr");
          }
          else if(elementType==3)
          {
            index=flowName.toLowerCase().indexOf("qdt");
          }
        }
        strBuf.setLength(0);
        strBuf.append(flowName);
        Vector elementRow=new Vector(5);
        // The row values are read from a clone of the flow, not from the flow returned by
        // findflows.
        W2flow clonedFlow=inflow.clone();
        elementRow.add(clonedFlow.getName());
        elementRow.add(clonedFlow.getDescription());
        String str="";
        _mappingTable.appendRow(elementRow);
        // The header row holds the element name and description. It is greyed and disabled so it
        // cannot be edited, and saving reads the element name from it.
        _mappingTable.setRowBackground(rowCount, Color.LIGHT_GRAY);
        _mappingTable.setRowEnabled(false, rowCount);
        Vector dataRow;
        dataRow=new Vector(5);
        dataRow.add("");
        dataRow.add("");
        dataRow.add("Flow");
        // The Flow row starts with the flow's own path in the downstream column. The Temperature
        // and Constituent rows start with an empty downstream file. All three start with an empty
        // upstream file.
        dataRow.add(clonedFlow.getPath());
        dataRow.add(str);
        _mappingTable.appendRow(dataRow);
        dataRow=new Vector(5);
        dataRow.add("");
        dataRow.add("");
        dataRow.add("Temperature");
        dataRow.add("");
        dataRow.add(str);
        _mappingTable.appendRow(dataRow);
        dataRow=new Vector(3);
        dataRow=new Vector(5);
        dataRow.add("");
        dataRow.add("");
        dataRow.add("Constituent Conc");
        dataRow.add("");
        dataRow.add(str);
        _mappingTable.appendRow(dataRow);      
        // each element occupies a header row plus three parameter rows
        rowCount += 4;
      }
    }
  }
  
  /**
   * Copies saved connections back into the table. Nothing happens when the model has no mapping.
   * Connections are first grouped by element name into three slots in the same order as the
   * parameter rows. If two connections share an element and type, the later one wins. A BC type
   * other than the three handled is ignored.
   */
  protected void updateTableWithMappingList()
  {
    List<W2BcConnection> mappingList;
    int row,rowCount,elementCount;
    int i;
    W2BcConnection conn;
    mappingList=_model.getW2BcMapping();
    if(mappingList == null || mappingList.size() <= 0)
      return;
    
    W2BcConnection[] connArr;
    Map<String,W2BcConnection[]> mapList=new HashMap<String,W2BcConnection[]>();
    for(i=0; i < mappingList.size(); i++)
    {
      conn=mappingList.get(i);
      connArr=mapList.get(conn.getW2ElementName());
      if(connArr ==  null)
      {
        connArr=new W2BcConnection[3];
        mapList.put(conn.getW2ElementName(), connArr);
      }
      switch (conn.getBcType()) 
      {
      case W2BcConnection.BC_TYPE_FLOW:
        connArr[0]=conn;
        break;
      case W2BcConnection.BC_TYPE_TEMPERATURE:
        connArr[1]=conn;
        break;
      case W2BcConnection.BC_TYPE_CONSTITUENT_CONC:      
        connArr[2]=conn;
        break;
      }
    }
    rowCount=_mappingTable.getRowCount();
    elementCount=rowCount/4;
    for(int elem=0; elem < elementCount; elem++)
    {
      row = elem * 4;
      String w2ElementName=(String)_mappingTable.getValueAt(row, w2ElementColumn);
      connArr=mapList.get(w2ElementName);
      // Elements in the table with no saved connections keep the defaults written by
      // fillMappingTable.
      if(connArr == null)
        continue;
      for(int j=0; j < 3; j++)
      {
        row = ((elem * 4) + j+1);
        conn = connArr[j];
        // A missing slot leaves that parameter row's defaults in place.
        if(conn == null)
          continue;
        String w2DownstreamFilename=conn.getW2DownstreamFile();
        String w2UpstreamFilename=conn.getW2UpstreamFile();
        if(w2DownstreamFilename != null && w2DownstreamFilename.length() > 0)
        {
          // This reverses saveBcMappingTable. The stored path, relative to the alternative, is
          // made absolute and then shown relative to the model directory.
          String upS=_w2Alt.makeAbsolutePath(w2DownstreamFilename);
          String rel=RMAIO.getRelativePath(_modelDirectory,upS);
          _mappingTable.setValueAt(rel, row, downstreamFileColumn);
        }
        if(w2UpstreamFilename != null && w2UpstreamFilename.length() > 0 )
          _mappingTable.setValueAt(w2UpstreamFilename, row, upstreamFileColumn);
      }
    }
  }
  /**
   * Classifies a name by its first three characters: "qin" gives 1, "tr_" gives 2, "qdt" gives 3
   * and anything else 0. For example, "tr_branch2" gives 2. A name shorter than three characters
   * makes substring throw StringIndexOutOfBoundsException.
   */
  protected int getElementType(String name)
  {
    int elemType;
    String subName=name.substring(0,3);
    elemType=0;
    if(subName.equals("qin"))
      elemType=1;
    else if(subName.equals("tr_"))
      elemType=2;
    else     
      if(subName.equals("qdt"))
        elemType=3;
    
    return elemType;
  }
  /**
   * Installs a file-chooser cell editor on one column and returns the chooser. It returns null if
   * the column index is out of range or the column is missing.
   */
  public RmiFileChooserField setFileChooserEditor(RmaJTable table,
                                           int col, RMAFilenameFilter filter)
  {
    if (col >= table.getColumnModel().getColumnCount() || col < 0)
    {
      return null;
    }
    TableColumn column = table.getColumnModel().getColumn(col);

    if (column == null)
    {
      return null;
    }
    RmiFileChooserField rfcf; 
    // The downstream chooser shows paths relative to the model directory and resolves them against
    // it. A full path typed by the user is returned unchanged.
    if(col == downstreamPathColumn)
    {
      rfcf = new RmiFileChooserField()
      {
        public String getPath()
        {
          String relStr, fileStr;
          relStr=super.getText();
          if(RMAIO.isFullPath(relStr))
            return relStr;
          fileStr=RMAIO.makeAbsolutePath(_modelDirectory,relStr);
          return fileStr;
        }
        public void setText(String path)
        {
          String relStr, fileStr;
          fileStr=path;
          
          relStr=RMAIO.getRelativePath(_modelDirectory, fileStr);
          super.setText(relStr);
        }
      };
      
   } 
    else
    {
      // Choosers for any other column show and resolve paths relative to the W2 alternative
      // instead.
      rfcf = new RmiFileChooserField()
      {
        public String getPath()
        {
          String relStr, fileStr;
          relStr=super.getText();
          fileStr=_w2Alt.makeAbsolutePath(relStr);
          return fileStr;
        }
        public void setText(String path)
        {
          String relStr, fileStr;
          fileStr=path;
          
          relStr=_w2Alt.getRelativePath(fileStr);
          super.setText(relStr);
        }
      };
      
    } 
    Vector<RMAFilenameFilter> projectFilters = new Vector<RMAFilenameFilter>(1);
    projectFilters.add(filter);
    
    rfcf.setFilters(projectFilters);
    rfcf.addMouseListener(table);
    RmaCellEditor cellEditor =
      new RmaCellEditor(rfcf);
    // The editor opens on the same number of clicks as the table's other editors.
    cellEditor.setClickCountToStart(table.getClickCountToStart());
    column.setCellEditor(cellEditor);
    table.setHorizontalAlignment(SwingConstants.LEFT, col);
    if (table.getModel() instanceof RmaTableModelInterface)
    {
      ((RmaTableModelInterface)table.getModel()).setColumnClass(col, Number.class);
    }
    return rfcf;
  }
}
