/*
 * Holds the settings for one W2 model run inside an alternative: the control file, the executable,
 * run flags, the DSS, TSR, profile and boundary-condition mapping lists, habitat and selective
 * withdrawal data, and restart options. saveData writes these as a W2Model XML element, loadData
 * reads the same layout back, and clone and copyModel copy them between models. The file methods
 * resolve the control file against the owning alternative and read files in the same directory
 * through the client's remote file manager: dssout.npt goes into a cached lookup map, and the
 * control file's HABTATC block and the selective withdrawal file are also read. findflows runs an
 * external executable through executeProcess and then parses table_inflows_outflows.opt from the
 * directory it was given. The scans need _alt and a control file name set first.
 */
package hec.rss.plugins.w2.model;

import hec.clientapp.client.ClientApp;
import hec.heclib.util.HecTime;
import hec.io.HecFile;
import hec.io.Identifier;
import hec.io.ProcessOutput;
import hec.io.ProcessOutputLine;
import hec.io.ProcessOutputReader;
import hec.lang.NamedType;
import hec.lang.UserId;
import hec.rss.plugins.DssConnection;
import hec.rss.plugins.w2.io.DssOutput;
import hec.util.XMLUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import mil.army.usace.hec.rmi.csinterface.RmiFileManager;

import org.jdom.Element;

import rma.util.RMAIO;

/**
 * Cloneable so that a copy can be edited apart from the original; NamedType supplies the _name
 * field that saveData, loadData and toString use.
 */
public class W2Model extends NamedType implements Cloneable
{
  /**
   * Looked up in the control file's directory by scanSelectiveWithdrawalFile.
   */
  public static final String SELECTIVE_WITHDRAWAL_FILE = "w2_selective.npt";
	/**
	 * Path relative to the alternative, resolved with _alt.makeAbsolutePath before any remote
	 * access; when it is null or empty, readDssOutFile, scanControlFile and
	 * scanSelectiveWithdrawalFile give up at once.
	 */
	private String _controlFilename;
	private String _w2Exe;
	/**
	 * The mapping lists belong to this model: setters clear and refill them and getters hand out
	 * new lists, so editing a returned list leaves these unchanged, though the entries themselves
	 * are shared.
	 */
	private List<W2DssConnection> _dssMapping = new ArrayList<W2DssConnection>();
	private HabitatData _habitatVolumeData;
	private boolean _runHabitatVolume;
	private SelectiveWithdrawalData _selWithdrawalData;
	private boolean _runSelWithdrawal;
	private List<W2OutputConnection> _tsrMapping = new ArrayList<W2OutputConnection>();
	private List<W2OutputConnection> _profileMapping = new ArrayList<W2OutputConnection>();
	private List<W2BcConnection> _bcMapping = new ArrayList<W2BcConnection>();
	/**
	 * Null until it is set, or until loadData meets a W2RestartInfo element; saveData skips it
	 * while it is null.
	 */
	private W2RestartInfo _restartInfo;
  private boolean _changeRestartOptions = false;
	/**
	 * Owning alternative, used for every path resolution, so the scanning methods throw
	 * NullPointerException if it is null.
	 */
	private W2Alt _alt;

	private boolean _runBCBatchFile;
  private boolean _runDssOut;
  /**
   * Defaults to true, and loadData also falls back to true when ShouldExecute is absent.
   */
  private boolean _execute=true;
  private boolean _w2HabitatC_On = false;// these aren't saved to the config file
  private boolean _w2SelectC_On = false;// since the source is the W2 control file
  /**
   * Upper-cased line following the HABTATC line, as last found by scanControlFile; each scan first
   * resets it to empty, so it stays empty when the control file cannot be read or lacks that line.
   */
  private String  _miscellLine ="";
  /**
   * Cache of dssout.npt entries keyed by "W2:" plus the upper-cased output file name;
   * getUserLabelForW2File fills it lazily and clearDssOutDataList empties it so that the next
   * lookup reads the file again.
   */
  private Map<String,DssOutData> _dssOutDataMap = new HashMap<String,DssOutData>();


	/**
	 * The name starts null, so toString falls back to the control file name or "unnamed" until
	 * loadData supplies a name.
	 */
	public W2Model(W2Alt alt)
	{
	  super((String) null);

	  _alt = alt;

	}

	/** The alternative that holds this model, whose folder its files are relative to. */
	void setAlt(W2Alt alt)
	{
		_alt = alt;
	}

	public void setControlFilename(String controlFilename)
	{
		_controlFilename = controlFilename;
	}

	public String getControlFilename()
	{
		return _controlFilename;
	}

	public String getW2Exe()
	{
		return _w2Exe;
	}

	public void setW2Exe(String w2Exe)
	{
		_w2Exe = w2Exe;
	}

	public void setDssMapping(List<W2DssConnection> dssMapping)
	{
		// A null argument leaves the mapping empty rather than unchanged.
		_dssMapping.clear();
		if(dssMapping == null)
			return;
		_dssMapping.addAll(dssMapping);
	}

	public List<W2DssConnection> getDssMapping()
	{
		List<W2DssConnection> dssMapping = new ArrayList<W2DssConnection>();
		dssMapping.addAll(_dssMapping);
		return dssMapping;
	}

	/**
	 * return the DssOutData object having the F-part and E-part of a given O-file name
	 * parameter used as the search key is W2:O-file
	 */
	public DssOutData getUserLabelForW2File(String dateIQ, String pathIQ)
	{
	  // Only an empty cache triggers a read. If dssout.npt is missing or unreadable the map stays
	  // empty and null is returned, and the next call tries the file again.
	  if (_dssOutDataMap.isEmpty() )
	  {
	    if ( !readDssOutFile() )
	      return null;
	    if ( _dssOutDataMap.isEmpty() )
	      return null;
	  }

	  // The key must match exactly, so callers pass the form readDssOutFile builds; for example,
	  // output file "abc.opt" is stored under "W2:ABC.OPT".
	  return _dssOutDataMap.get(pathIQ);
	}

	/**
	 * Reads dssout.npt and adds one map entry per DssOutData record; returns false when there is
	 * no control file name, the file is absent, it cannot be opened, parsing fails or a
	 * RemoteException occurs.
	 */
	private boolean readDssOutFile()
	{
	  if ( _controlFilename == null || _controlFilename.length() == 0 )
	    return false;
    String relCtlPath = getControlFilename();
    String absCtlPath = _alt.makeAbsolutePath(relCtlPath);
    String dssOutname = RMAIO.getDirectoryFromPath(absCtlPath);
    // The file name is fixed; only its directory follows the control file.
    dssOutname = dssOutname + "/" + "dssout.npt";
    if ( dssOutname.length() <= 0 )
      return false;
    ClientApp app = ClientApp.app();
    RmiFileManager remoteFileMgr = (RmiFileManager)app.getFileManager().getRemote();
    boolean fexists = false;
    try
    {
      fexists = remoteFileMgr.fileExists(dssOutname);
      if ( !fexists )   // no dssout.npt
        return false;

      // openFile asks the server for the file under the current user id; DssOutput reads the
      // identifier the server returns, not the local one.
      Identifier id = new Identifier(dssOutname);
      //  fetch the identifier from the server
      Identifier rid = remoteFileMgr.openFile(UserId.getUserId(),id);
      if(null == rid){
        return false; // failed to retrieve the dssout file
      }
      DssOutput dssout = new DssOutput(rid);
      if ( !dssout.readDssOutFile() )
        return false;
      List<DssOutData> unitDataList = dssout.getDssOutData();
      // Output file names that differ only in case map to the same key, and the later record
      // replaces the earlier one.
      for(int i=0; i<unitDataList.size();i++)
      {
        DssOutData ptr = unitDataList.get(i);
        String optFilename = ptr.getOptFile();
        String key = new String("W2:") + optFilename.toUpperCase();
        _dssOutDataMap.put(key,ptr);
      }
      return true;
    }

    catch(RemoteException e)
    {
      System.out.println("DssOutFile:failed: RemoteException " + e);
      return false;
    }
	}

  /**
   * Directory of the resolved control file; unlike the scan methods, it does not check for a
   * missing control file name first.
   */
  public String getDefaultDirectory()
  {
    String relCtlPath = getControlFilename();
    String absCtlPath = _alt.makeAbsolutePath(relCtlPath);
    String directory = RMAIO.getDirectoryFromPath(absCtlPath);
    return directory;
  }

  /**
   * Call this after the dssout file may have changed; the next getUserLabelForW2File then reloads
   * it.
   */
  public void clearDssOutDataList()
  {
    _dssOutDataMap.clear();
  }

  public void setHabitatData(HabitatData habitatData)
	{
		_habitatVolumeData = habitatData;
	}

	public HabitatData getHabitatData()
	{
		return _habitatVolumeData;
	}

	public void setSelectiveWithdrawalData(SelectiveWithdrawalData selectiveWithdrawalData)
	{
		_selWithdrawalData = selectiveWithdrawalData;
	}

	public SelectiveWithdrawalData getSelectiveWithdrawalData()
	{
		return _selWithdrawalData;
	}

	public void setRestartInfo(W2RestartInfo restartInfo)
	{
		_restartInfo = restartInfo;
	}

	public W2RestartInfo getRestartInfo()
	{
		return _restartInfo;
	}


	/**
	 * Appends a new W2Model child under parent on every call, so saving twice into one parent
	 * gives two elements; always returns true. The layout must stay in step with what loadData
	 * reads.
	 */
	public boolean saveData(Element parent)
	{
		Element w2ModelElement = new Element("W2Model");
		parent.addContent(w2ModelElement);

		// Name and ControlFile are left out when null or empty; loadData then keeps the current
		// name and sets the control file to null.
		if(_name != null && _name.length() > 0)
			w2ModelElement.setAttribute("Name", _name);
		if(_controlFilename != null && _controlFilename.length() > 0)
			w2ModelElement.setAttribute("ControlFile", _controlFilename);
		if(_w2Exe != null)
			w2ModelElement.setAttribute("W2Exe", _w2Exe);
		// Boolean flags are stored as "true" or "false" text, which loadData reads back with
		// XMLUtilities.getAttributeValueAsBoolean.
		w2ModelElement.setAttribute("ShouldExecute",String.valueOf(_execute));
    w2ModelElement.setAttribute("RunBCBatchFile",String.valueOf(_runBCBatchFile));
		w2ModelElement.setAttribute("RunDssOut",String.valueOf(_runDssOut));
		w2ModelElement.setAttribute("RunHabitatVolume",String.valueOf(_runHabitatVolume));
		w2ModelElement.setAttribute("RunSelectiveWithdrawal",String.valueOf(_runSelWithdrawal));

	    // Written even when the DSS mapping list is empty.
	    Element w2PriroVanConnElement = new Element("W2ResSimConnectivity");
		w2ModelElement.addContent(w2PriroVanConnElement);

		int size = _dssMapping.size();
		for(int i=0;i<size;++i)
		{
			W2DssConnection dssMapping = _dssMapping.get(i);
			Element dssmappingElement = new Element("DssMapping");
			dssmappingElement.setAttribute("w2Name",dssMapping.getW2Name());
			dssmappingElement.setAttribute("w2File",dssMapping.getW2File());
			dssmappingElement.setAttribute("tSName",dssMapping.getRssTscName());
			dssmappingElement.setAttribute("varId",String.valueOf(dssMapping.getVarId()));
			dssmappingElement.setAttribute("param",dssMapping.getParam());
			// flowType is the only optional DssMapping attribute; loadData gets null back when it
			// is missing.
			if ( dssMapping.getFlowType() != null )
			  dssmappingElement.setAttribute("flowType",dssMapping.getFlowType());
			dssmappingElement.setAttribute("flowIndex",String.valueOf(dssMapping.getFlowIndex()));
			dssmappingElement.setAttribute("flowCount",String.valueOf(dssMapping.getFlowCount()));
			w2PriroVanConnElement.addContent(dssmappingElement);
		}

		if (_habitatVolumeData != null)
		{
			Element w2HabitatVolumeElement = new Element("W2HabitatVolume");
			// The habitat output file is stored on the W2Model element itself, not on
			// W2HabitatVolume, and loadData reads it from there.
			w2ModelElement.setAttribute("HabitatOutputFile",_habitatVolumeData.getOptFile());
			w2ModelElement.addContent(w2HabitatVolumeElement);
			List fishGroupList = _habitatVolumeData.getFishGroupList();
			int gcount = fishGroupList.size();
			for ( int j=0; j< gcount; ++j)
			{
				FishGroup fishGroup = (FishGroup) fishGroupList.get(j);
				Element fishGroupElement = new Element("FishGroup");
				fishGroupElement.setAttribute("groupName",fishGroup.getGroupName());
				fishGroupElement.setAttribute("minTemp",String.valueOf(fishGroup.getMinTemp()));
				fishGroupElement.setAttribute("maxTemp",String.valueOf(fishGroup.getMaxTemp()));
				fishGroupElement.setAttribute("minDO",String.valueOf(fishGroup.getMinDO()));
				w2HabitatVolumeElement.addContent(fishGroupElement);
			}
		}

		if (_selWithdrawalData != null)
		{
			Element w2SelWithdrawalElement = new Element("W2SelectiveWithdrawal");
			w2ModelElement.addContent(w2SelWithdrawalElement);
			// For selective withdrawal, only the target temperature is saved.
			w2SelWithdrawalElement.setAttribute("targetTemp",String.valueOf(_selWithdrawalData.getTargetTemperature()));
		}

		// The mapping lists are never null, so W2TsrMapping, W2ProfileMapping and W2BcMapping are
		// written even when empty; on reload, an empty element still clears the matching list.
		if (_tsrMapping != null)
		{
			Element w2TsrElement = new Element("W2TsrMapping");
			w2ModelElement.addContent(w2TsrElement);
			int tcount = _tsrMapping.size();
			for ( int j=0; j< tcount; ++j)
			{
				W2OutputConnection tsrUnit = _tsrMapping.get(j);
				Element tsrWithdrawalElement = new Element("W2OutputConnection");
				tsrWithdrawalElement.setAttribute("w2File",tsrUnit.getW2File());
				tsrWithdrawalElement.setAttribute("priroVanName",tsrUnit.getPriroVanName());
				tsrWithdrawalElement.setAttribute("userName",tsrUnit.getUserName());
				w2TsrElement.addContent(tsrWithdrawalElement);
			}
		}

		if (_profileMapping != null)
		{
			Element w2ProfileElement = new Element("W2ProfileMapping");
			w2ModelElement.addContent(w2ProfileElement);
			int tcount = _profileMapping.size();
			for ( int j=0; j< tcount; ++j)
			{
				W2OutputConnection profileUnit = _profileMapping.get(j);
				Element profileElement = new Element("W2OutputConnection");
				profileElement.setAttribute("w2File",profileUnit.getW2File());
				profileElement.setAttribute("priroVanName",profileUnit.getPriroVanName());
				profileElement.setAttribute("userName",profileUnit.getUserName());
				w2ProfileElement.addContent(profileElement);
			}
		}

		if (_bcMapping != null)
		{
			Element w2BcElement = new Element("W2BcMapping");
			w2ModelElement.addContent(w2BcElement);
			int tcount = _bcMapping.size();
			for ( int j=0; j< tcount; ++j)
			{
				W2BcConnection bcUnit = _bcMapping.get(j);
				Element bcElement = new Element("W2BcConnection");
				bcElement.setAttribute("w2Element",bcUnit.getW2ElementName());
				// bcType is stored as integer text; loadData parses it back, with 0 when it is
				// missing.
				bcElement.setAttribute("bcType",String.valueOf(bcUnit.getBcType()));
				bcElement.setAttribute("downstreamFile",bcUnit.getW2DownstreamFile());
				bcElement.setAttribute("upstreamFile",bcUnit.getW2UpstreamFile());
				w2BcElement.addContent(bcElement);
			}
		}

		if ( _restartInfo != null)
		{
			Element restartInfoElement = new Element("W2RestartInfo");
			w2ModelElement.addContent(restartInfoElement);
			restartInfoElement.setAttribute("UseRestartFile",String.valueOf(_restartInfo.shouldInputRestartFile()));
			restartInfoElement.setAttribute("RestartInputFile",_restartInfo.getInputRestartFilename());
			restartInfoElement.setAttribute("WriteRestartFile",String.valueOf(_restartInfo.shouldWriteRestartFile()));

			List outputRecordsList = _restartInfo.getOutputRecordsList();
			int rcount = outputRecordsList.size();
			for ( int j=0; j<rcount; ++j)
			{
				DateTimeFrequencyRecord rec = (DateTimeFrequencyRecord) outputRecordsList.get(j);
				Element restartOptionElement = new Element("DateTimeFreqRec");
				// Times are written with HecTime.dateAndTime(104), and loadData parses that text
				// with new HecTime(text, 1).
				restartOptionElement.setAttribute("dateTime",rec.hecTime.dateAndTime(104));
				restartOptionElement.setAttribute("freq",String.valueOf(rec.frequency));
				restartInfoElement.addContent(restartOptionElement);
			}

		}

		return true;
	}

	/**
	 * Merges a W2Model element into the current state and returns true, or returns false with no
	 * change when the element has another name. Some parts replace current values and others
	 * append to them, so loading into a fresh model reproduces the saved state.
	 */
	public boolean loadData(Element parent)
	 {
	    if (!"W2Model".equals(parent.getName()))
	      return false;

	      // ControlFile is taken as it is, so a missing attribute sets it to null, while a missing
	      // Name or W2Exe keeps the current value.
	      _controlFilename = parent.getAttributeValue("ControlFile");
	      String name = parent.getAttributeValue("Name");
	      if(name != null)
	          _name = name;
	      String w2Exe = parent.getAttributeValue("W2Exe");
	      if(w2Exe != null)
		      _w2Exe = w2Exe;
	      // RunBCBatchFile and RunDssOut keep their current values when absent; ShouldExecute,
	      // RunHabitatVolume and RunSelectiveWithdrawal default to true.
	      _runBCBatchFile = XMLUtilities.getAttributeValueAsBoolean(parent,"RunBCBatchFile",_runBCBatchFile);
        _runDssOut = XMLUtilities.getAttributeValueAsBoolean(parent,"RunDssOut",_runDssOut);
        _execute = XMLUtilities.getAttributeValueAsBoolean(parent,"ShouldExecute",true);
        _runHabitatVolume = XMLUtilities.getAttributeValueAsBoolean(parent,"RunHabitatVolume",true);
        _runSelWithdrawal = XMLUtilities.getAttributeValueAsBoolean(parent,"RunSelectiveWithdrawal",true);

	      // Connectivity with DSS File
	      Element w2PriroVanConElement = parent.getChild("W2ResSimConnectivity");
	      if(w2PriroVanConElement != null)
	      {
	    	  // DssMapping entries are appended without clearing _dssMapping first, so loading
	    	  // twice into one model duplicates them; children with other names are ignored.
	    	  List children = w2PriroVanConElement.getChildren();

	    	  for (int j = 0; j < children.size(); j++)
	    	  {
	    		  Element child = (Element) children.get(j);

	    		  if ("DssMapping".equals(child.getName()))
	    		  {
	    			  String w2Name = child.getAttributeValue("w2Name");
	    			  String w2File = child.getAttributeValue("w2File");
	    			  String tsName = child.getAttributeValue("tSName");
	    			  int varId = RMAIO.parseInt(child.getAttributeValue("varId"));
	    			  String inParam = child.getAttributeValue("param");
	    			  String flowType = child.getAttributeValue("flowType");
	    			  // A missing flowIndex becomes -1 and a missing flowCount becomes 0.
	    			  int flowIndex = RMAIO.parseInt(child.getAttributeValue("flowIndex"),-1);
	    	      int flowCount = RMAIO.parseInt(child.getAttributeValue("flowCount"),0);

	    			  W2DssConnection dssMap = new W2DssConnection(w2Name, w2File, tsName,inParam,varId,flowType,flowIndex,flowCount);
	    			  _dssMapping.add(dssMap);
	    		  }
	    	  }
	      }

	     Element w2HabitatElement = parent.getChild("W2HabitatVolume");
	     if (w2HabitatElement != null)
	     {
	    	  List children = w2HabitatElement.getChildren();

	    	  // Existing habitat data is reused and its fish group list extended, so groups
	    	  // already present stay ahead of the loaded ones.
	    	  if ( _habitatVolumeData == null )
	    		  _habitatVolumeData = new HabitatData("HabitatVolume");
	    	  String optFilename = parent.getAttributeValue("HabitatOutputFile");
	    	  _habitatVolumeData.setOptFile(optFilename);

	    	  List fishGroupList = _habitatVolumeData.getFishGroupList();
	    	  for (int j = 0; j < children.size(); j++)
	    	  {
	    		  Element child = (Element) children.get(j);

	    		  if ("FishGroup".equals(child.getName()))
	    		  {
	    			  String groupName = child.getAttributeValue("groupName");
	    			  // Fallbacks when an attribute is missing: minTemp -99, maxTemp 99, minDO
	    			  // -99.
	    			  double minTemp = RMAIO.parseDouble(child.getAttributeValue("minTemp"),-99);
	    			  double maxTemp = RMAIO.parseDouble(child.getAttributeValue("maxTemp"),99);
	    			  double minDO = RMAIO.parseDouble(child.getAttributeValue("minDO"),-99);
	    			  FishGroup fishGroup = new FishGroup(groupName,minTemp,maxTemp,minDO);
	    			  fishGroupList.add(fishGroup);
	    		  }
	    	  }
	    	  _habitatVolumeData.setFishGroupList(fishGroupList);
	     }


	     Element w2SelElement = parent.getChild("W2SelectiveWithdrawal");
	     if (w2SelElement != null)
	     {
	    	  String targetTempStr = w2SelElement.getAttributeValue("targetTemp");
	    	  double targetTemp = RMAIO.parseDouble(targetTempStr,-3.4028234663852886E38);
	    	  // The target temperature is applied only when no selective withdrawal data exists
	    	  // yet; existing data keeps its own value.
	    	  if ( _selWithdrawalData == null )
	    	  {
	    		  _selWithdrawalData = new SelectiveWithdrawalData();
	    		  _selWithdrawalData.setTargetTemperature(targetTemp);
	    	  }
	     }

	     // TSR Withdrawal
	     Element w2TsrElement = parent.getChild("W2TsrMapping");
	     if(w2TsrElement != null)
	     {
	       // we don't clear if no elements in the stored file
	       _tsrMapping.clear();

	       // Only W2OutputConnection children become TSR entries.
	       List children = w2TsrElement.getChildren();
	       for(int j=0; j<children.size();j++)
	       {
	         Element child = (Element) children.get(j);
	         if("W2OutputConnection".equals(child.getName()))
	         {
	        	 String w2File = child.getAttributeValue("w2File");
	             String priroVanName = child.getAttributeValue("priroVanName");
	             String userName = child.getAttributeValue("userName");
	             W2OutputConnection tsr = new W2OutputConnection(w2File,priroVanName,userName);
	             _tsrMapping.add(tsr);
	         }
	       }
	     }
	     // Profiles
	     Element w2ProfileElement = parent.getChild("W2ProfileMapping");
	     if (w2ProfileElement != null)
	     {
	       // we don't clear if no elements in the stored file
	       _profileMapping.clear();

	       // Profiles load the same way as TSR entries, from W2OutputConnection children.
	       List children = w2ProfileElement.getChildren();
	       for(int j=0; j<children.size();j++)
	       {
	         Element child = (Element) children.get(j);
	         if("W2OutputConnection".equals(child.getName()))
	         {
	           String w2File = child.getAttributeValue("w2File");
	           String priroVanName = child.getAttributeValue("priroVanName");
	           String userName = child.getAttributeValue("userName");
	           W2OutputConnection profile = new W2OutputConnection(w2File,priroVanName,userName);
	           _profileMapping.add(profile);
	         }
	       }
	     }

	     // Boundary Conditions
	     Element w2BcElement = parent.getChild("W2BcMapping");
	     if (w2BcElement != null)
	     {
	       // we don't clear if no elements in the stored file
	       _bcMapping.clear();
	       List children = w2BcElement.getChildren();
	       for(int j=0; j<children.size();j++)
	       {
	         Element child = (Element) children.get(j);
	         if("W2BcConnection".equals(child.getName()))
	         {
	           String w2Element = child.getAttributeValue("w2Element");
             String downstreamFile = child.getAttributeValue("downstreamFile");
             String upstreamFile = child.getAttributeValue("upstreamFile");
             // bcType falls back to 0 when the attribute is missing.
             int bcType = RMAIO.parseInt(child.getAttributeValue("bcType"),0);
	           W2BcConnection bc = new W2BcConnection(w2Element,bcType,downstreamFile,upstreamFile);
	           _bcMapping.add(bc);
 	         }
	       }
	     }
	     Element w2RestartInfoElement = parent.getChild("W2RestartInfo");
	     if ( w2RestartInfoElement != null )
	     {
	    	 // An existing restart info object is updated in place.
	    	 if (_restartInfo == null )
	    		 _restartInfo = new W2RestartInfo();
	    	 // Both restart flags default to false here, unlike the run flags above.
	    	 boolean useRestartFile = XMLUtilities.getAttributeValueAsBoolean(w2RestartInfoElement,"UseRestartFile",false);
	    	 String restartInputFile = w2RestartInfoElement.getAttributeValue("RestartInputFile");
	    	 _restartInfo.setShouldInputRestartFile(useRestartFile);
	    	 _restartInfo.setInputRestartFilename(restartInputFile);

	    	 boolean writeRestartFile = XMLUtilities.getAttributeValueAsBoolean(w2RestartInfoElement,"WriteRestartFile",false);
			 _restartInfo.setShouldWriteRestartFile(writeRestartFile);

	    	 List children = w2RestartInfoElement.getChildren();
	    	 List outputRecordsList = _restartInfo.getOutputRecordsList();
	    	 // The current output record list is emptied before the saved records are added, so
	    	 // restart records are replaced rather than merged.
	    	 outputRecordsList.clear();
	    	 for ( int j=0; j < children.size(); ++j)
	    	 {
	    		 Element child = (Element) children.get(j);
	    		 if ("DateTimeFreqRec".equals(child.getName()))
	    		 {
	    			 String hectimeStr = child.getAttributeValue("dateTime");
	    			 HecTime hecTime = new HecTime(hectimeStr, 1);
	    			 // A missing freq becomes 100.0.
	    			 double freq = RMAIO.parseDouble(child.getAttributeValue("freq"),100.0);
	    			 DateTimeFrequencyRecord rec = new DateTimeFrequencyRecord(hecTime,freq);
	    			 outputRecordsList.add(rec);
	    		 }
	    	 }
	    	 _restartInfo.setOutputRecordsList(outputRecordsList);
	     }


	    return true;
	 }

	 /**
	  * Uses the name first, then the file part of the control path, then "unnamed"; an empty name
	  * still wins over the file name because only null is tested.
	  */
	 @Override
	 public String toString()
	   {
	     if(_name != null)
	       return _name;

	     if(_controlFilename != null && _controlFilename.length() > 0)
	       return RMAIO.getFileFromPath(_controlFilename);

	     return "unnamed";
	   }
 /**
  * Call the external process:
  * @param fullfeilname passed to the executable; also the directory holding the flow table it writes
  * @param exedirectory where control_file_read_write.exe lives
  * @return
  */
  public List<W2flow> findflows(String fullfeilname, String exedirectory,RmiFileManager remoteFileMgr)
  {
    String fsep = "/";
    List<W2flow> flowlist = new ArrayList<W2flow>();
    String cmd1 = exedirectory + fsep + "control_file_read_write.exe";
    // Backslashes become forward slashes here, and executeProcess converts them again to
    // File.separatorChar for the platform branch it picks.
    cmd1 = cmd1.replace("\\", "/");    // normalize path separators
    // The argument is wrapped in double quotes so that a path with spaces stays one argument.
    String[] cmd = { cmd1, "\"" + fullfeilname + "\"" };

    ProcessOutput procOut = executeProcess(cmd);
    if ( procOut.getExitCode() != 0 )
    {
      System.out.println("findflows:error running " + cmd[0] + " Exit code=" + procOut.getExitCode());
      List errList = procOut.getProcessOutput();
      for (int i = 0; i < errList.size(); i++)
      {
        String line = (String) errList.get(i);
        System.out.println("\t" + line);
      }
      return flowlist;
    }
    //
    //  read the "table_inflows_outflows.opt"
    //
    readFlowTable(fullfeilname, remoteFileMgr, flowlist);
    return flowlist;
  }

  /**
   * Runs cmd, waits for it and gathers stdout and stderr lines into one ProcessOutput. It does not
   * throw: no command, a security refusal, an unknown OS type, or any exception while starting or
   * waiting each come back as exit code -1 with an explanatory line.
   */
  private ProcessOutput executeProcess(String[] cmd)
  {
    if( cmd == null || cmd.length == 0 )
    {
      ProcessOutput procOut = new ProcessOutput(cmd);
      procOut.setExitCode(-1);
      procOut.addProcessOutput(new ProcessOutputLine("No command specified", true));
      return procOut;
    }
    String args = "";
    // When a SecurityManager is installed, checkExec must allow cmd[0] before anything runs.
    SecurityManager mgr = System.getSecurityManager();
    Vector itsProcessOutput = new Vector(100);
    List logList = new ArrayList(2);

    ProcessOutput procOut;
    try
    {
      if (mgr != null)
        mgr.checkExec(cmd[0]);
    } catch (SecurityException ex)
    {
      System.out.println("exec: Security EXCEPTION on cmd [" + cmd[0] + "] error " + ex);
      procOut = new ProcessOutput(cmd);
      procOut.setExitCode(-1);
      procOut.addProcessOutput(new ProcessOutputLine("Security EXCEPTION on cmd [" + cmd[0] + "] error " + ex, true));
      return procOut;
    }

    // The branch depends on the numeric type RMAIO reports; only values 0, 1 and 2 start a
    // process.
    int ostype = RMAIO.getOSType();
    System.out.println("OS Type is " + ostype);

    try
    {
      Process rp = null;
      if ( ostype == 0 || ostype == 1 )
      {
        // cmd is edited in place, so the caller's array also sees the converted first element.
        cmd[0] = cmd[0].replace('/', File.separatorChar);
        // wrap anything that is neither a "start" command nor an .exe in "cmd /c"
        if (! cmd[0].startsWith ("start ") && ! cmd[0].endsWith(".exe"))
        {
          // Example: {"run.bat", "x"} becomes {"cmd", "/c", "run.bat", "x"}; commands ending in
          // .exe, such as the one findflows builds, pass through unchanged.
          String[] cmdnew = new String[cmd.length+2];
          System.arraycopy(cmd, 0, cmdnew, 2, cmd.length);
          cmdnew[0] = "cmd";
          cmdnew[1] = "/c";
          cmd = cmdnew;
        }
        for (int i = 0; i < cmd.length; ++i)
          System.out.println("exec:" + cmd[i]);
        procOut = new ProcessOutput(cmd);
        rp = Runtime.getRuntime().exec(cmd);

      } else
      if ( ostype == 2 )
      {
        // In this branch every argument, not just the command, has its backslashes replaced.
        for (int i = 0; i < cmd.length; ++i)
          cmd[i] = cmd[i].replace('\\', File.separatorChar);
        System.out.println("exec:Command is:");
        for (int i = 0; i < cmd.length; ++i)
          System.out.println("\t" + i + " " + cmd[i]);
        procOut = new ProcessOutput(cmd);
        rp = Runtime.getRuntime().exec(cmd);
      } 
    else
      if ( ostype == 1 )
      {
        String[] cmdnew = new String[cmd.length+2];
        for (int i = 0; i < cmd.length; ++i)
          cmdnew[i+2] = cmd[i].replace('/', File.separatorChar);
        cmdnew[0] = "start";
        cmdnew[1] = "/wait";
        cmd = cmdnew;
        for (int i = 0; i < cmd.length; ++i)
          System.out.println("exec:" + cmdnew[i]);
        procOut = new ProcessOutput(cmd);
        rp = Runtime.getRuntime().exec(cmdnew);
      } 
    else
      {
        System.out.println("Unknown OS Type " + ostype);
        procOut = new ProcessOutput(cmd);
        procOut.addProcessOutput(new ProcessOutputLine("Unknown OS Type " + ostype + " " + System.getProperty("os.name"), true));
        procOut.setExitCode(-1);
        return procOut;
      }
      //========================
      // I/O:
      //========================
      // If anything was exec'ed:
      //
      if (rp != null)
      {
        BufferedReader stderr = new BufferedReader(new InputStreamReader(rp.getErrorStream()));
        BufferedReader stdout = new BufferedReader(new InputStreamReader(rp.getInputStream()));

        // Both readers are given the shared itsProcessOutput vector, one tagged "stdout" and one
        // "stderr", and that vector becomes the ProcessOutput contents only after the exit code is
        // known.
        ProcessOutputReader std1 = new ProcessOutputReader(stdout, itsProcessOutput, "stdout", false, false);
        ProcessOutputReader std2 = new ProcessOutputReader(stderr, itsProcessOutput, "stderr", false, true);
        // waitFor blocks the caller until the process ends; there is no timeout.
        rp.waitFor();
        int retcode = rp.exitValue();
        procOut.setExitCode(retcode);
        System.out.println("exec:Process Exited with " + retcode);
        procOut.setProcessOutput(itsProcessOutput);
      }
      return procOut;

    } catch (Exception ex)
    {
      args = Arrays.toString(cmd);
      System.out.println("exec:Unable to exec cmd ->" + args + "<-");
      System.out.println("exec:Exception: " + ex.getMessage());
      ex.printStackTrace();
      procOut = new ProcessOutput(cmd);
      procOut.addProcessOutput(new ProcessOutputLine("Unable to exec cmd " + args + " Error:" + ex.getMessage(), true));
      procOut.setExitCode(-1);
      return procOut;
    }
  }
  /**
   * @param fullctlFilename directory holding the flow table
   * @param flowlist output
   * @param remoteFileMgr
   * @return  false if the table file could not be opened
   */
  private boolean readFlowTable(String fullctlFilename, RmiFileManager remoteFileMgr,
      List<W2flow> flowlist)
  {
    String fsep = "/";
    // The table name is fixed and joined to the given directory with "/".
    String tfilename = fullctlFilename + fsep + "table_inflows_outflows.opt";
    Identifier id = new Identifier(tfilename);
    //  fetch the identifier from the server
    Identifier FileId;
    try
    {
      FileId = remoteFileMgr.openFile(UserId.getUserId(),id);
      if(null == FileId){
        System.out.println("readTableFile:failed to find table file " + tfilename);
        return false; // failed to retrieve the table file
      }
    }
    catch (RemoteException e2)
    {
      System.out.println("readTableFile:RemoteException " + e2);
      e2.printStackTrace();
      return false;
    }
    HecFile tableFile = FileId.getFile();
    BufferedReader tableInput = tableFile.getBufferedReader();
    try
    {
      // The first line is treated as a header and is never parsed.
      tableInput.readLine();  // skip header
      String line;
      while ((line = tableInput.readLine()) != null)
      {
        W2flow flow = W2flow.parseTableLine(line);
        // Lines that W2flow.parseTableLine rejects with null are skipped.
        if ( flow == null )
          continue;
        // A flow with a count above 1 is added only if it differs from the last flow added, so
        // consecutive rows for one multi-count flow collapse to one entry; flows with count 1 or
        // less, and the first flow, are always added. Example: rows A(count 2), A(count 2),
        // B(count 1) give A, B.
        if ( flow.getCount() <= 1 || flowlist.size() <= 0 )
          flowlist.add(flow);
        else if ( ! ( flow.equals(flowlist.get(flowlist.size()-1))) )
          flowlist.add(flow);
      }
    }
    catch (IOException e)
    {
      // stop reading; keep the flows read so far
    }
    finally
    {
      if (tableInput != null)
      {
        try
        {
          tableInput.close();
        }
        catch (IOException ex)
        {

          System.out.println("IOException " + ex);
          ex.printStackTrace();
        }
      }
    }
    // Returns true even when reading stopped early on an IOException.
    return true;
  }

  /**
   * Finds inflow and outflow files by scanning the control file text directly, with no executable;
   * returns an empty list when the identifier has no file or reader.
   */
  public List<W2flow> findflowsOld( Identifier controlFileIdentifier,String fullctlFilename,
                                 RmiFileManager remoteFileMgr)
  {
    List<W2flow> flowlist = new ArrayList<W2flow>();
    // verify identifier
    HecFile controlFile = controlFileIdentifier.getFile();
    if (controlFile == null)
      return flowlist;
    //  Read the control file, looking for inflow and outflow filenames
    BufferedReader input = controlFile.getBufferedReader();
    if (input == null)
      return flowlist;
    String line;
    int foundcnt=0;
    try {
      while (true){
        if ( (line = input.readLine()) == null )
          break;
        // Matching ignores case because each line is lower-cased first.
        line = line.toLowerCase();
        if (line.startsWith("qin file.") )
        {
          readflows(flowlist, input,fullctlFilename,"Inflow",remoteFileMgr);
          ++foundcnt;
        }
        if (line.startsWith("qot file.") )
        {
          readflows(flowlist, input,fullctlFilename,"Outflow",remoteFileMgr);
          ++foundcnt;
        }
        // Stops after any two matching sections, so a second "qin file." section also ends the
        // scan.
        if ( foundcnt >= 2 )
          break;
      }
    } catch (IOException e) {
      // A RemoteException from readflows is also an IOException, so a server failure ends here too
      // and keeps the flows found so far.
      System.out.println("findInflows:error reading control file " +
          controlFileIdentifier.getPath() +
          " Error:" + e);
    }
    finally
    {
      try
      {
        if (input != null)
          input.close();
      } catch (IOException e)
      {
      }
    }
    return flowlist;
  }

  /**
   * Consumes the lines after a QIN or QOT header up to the first blank line or end of input, so
   * the caller resumes after that block.
   */
  private void readflows(List<W2flow> flowlist, BufferedReader input, String fullctlFilename,
      String type, RmiFileManager remoteFileMgr) throws IOException
  {
    String line;
    String fsep = "/";

    while ((line = input.readLine()) != null)
    {
      line = line.trim();
      if ( line.length() == 0 )
        break;
      // Each line is split on a space into a parameter and a file name, and the file name is
      // resolved against fullctlFilename.
      String param = RMAIO.getType(line, " ");
      String filename = RMAIO.getParam(line, " ");
      String fullFilename = fullctlFilename + fsep + filename;
      // Only files the server reports as existing are listed; the other fields are fixed, such as
      // units m^3/s and count 1.
      if ( remoteFileMgr.fileExists(fullFilename) )
      {
        String countstr = "";
        String ifstr = "Flow";
        int wcount = 1;
        String units = "m^3/s";
        W2flow flow = new W2flow(param, fullFilename,countstr, ifstr, type, wcount, units);
        flowlist.add(flow);
      }
    }
  }

  @Override
  public W2Model clone()
  {
    // Returns null if cloning is refused.
    try
    {
      // super.clone() is shallow. The DSS, TSR and profile lists and the restart info are copied
      // below, the BC mapping list is copied with shared entries, and the habitat data, selective
      // withdrawal data, the dssout map and _alt are shared with the original.
      W2Model c = (W2Model)super.clone();
      c._dssMapping = new ArrayList<W2DssConnection>(_dssMapping.size());
      for(int i=0;i<_dssMapping.size();++i)
      {
        W2DssConnection conn = _dssMapping.get(i);
        conn = conn.clone();
        c._dssMapping.add(conn);
      }

      c._tsrMapping = new ArrayList<W2OutputConnection>(_tsrMapping.size());
      for(int i=0;i<_tsrMapping.size();++i)
      {
          W2OutputConnection tsr = _tsrMapping.get(i);
          tsr = tsr.clone();
          c._tsrMapping.add(tsr);
      }
      c._profileMapping = new ArrayList<W2OutputConnection>(_profileMapping.size());
      for(int i=0;i<_profileMapping.size();++i)
      {
        W2OutputConnection profile = _profileMapping.get(i);
        profile = profile.clone();
        c._profileMapping.add(profile);
      }
      c._bcMapping = new ArrayList<W2BcConnection>(_bcMapping);
      if ( _restartInfo != null )
        c._restartInfo = _restartInfo.clone();

      return c;
    }
    catch(CloneNotSupportedException cns)
    {
      System.out.println("clone:" + cns);
    }
    return null;
  }
  /**
   * Copies the settings of a clone of the given model into this one.
   * @param w2Model
   * @return
   */
  public boolean copyModel(W2Model w2Model)
  {
    // Working from a clone keeps the copied lists and restart info independent of w2Model; calling
    // shouldRunHabitatVolume on the clone also scans that clone's control file remotely.
    W2Model w2cm2 = w2Model.clone();
    // The name, control file, BC mapping and dssout cache are not copied and keep this model's
    // values; the method always returns true.
    _dssMapping = w2cm2.getDssMapping();
    _habitatVolumeData = w2cm2.getHabitatData();
    _runHabitatVolume = w2cm2.shouldRunHabitatVolume();
    _tsrMapping = w2cm2.getTsrMapping();
    _profileMapping = w2cm2.getProfileMapping();
    _w2Exe = w2cm2.getW2Exe();
    _execute = w2cm2.shouldExecute();
    _runHabitatVolume = w2cm2.shouldRunHabitatVolume();
    _runSelWithdrawal = w2cm2.shouldRunSelectiveWithdrawal();
    _selWithdrawalData = w2cm2.getSelectiveWithdrawalData();
    _runDssOut = w2cm2.shouldRunDssOut();
    _runBCBatchFile = w2cm2.shouldRunBCBatchFile();
    _restartInfo = w2cm2.getRestartInfo();

    return true;
  }

  public void setW2BcMapping(List<W2BcConnection> bcMapping)
  {
    // A null argument leaves the BC mapping empty.
    _bcMapping.clear();
    if(bcMapping == null)
      return;
    _bcMapping.addAll(bcMapping);
  }

  public List<W2BcConnection> getW2BcMapping()
  {
    List<W2BcConnection>  list = new ArrayList<W2BcConnection>();
    list.addAll(_bcMapping);
    return list;
  }


  public void setTsrMapping( List<W2OutputConnection> tsrMapping )
  {
    _tsrMapping.clear();
    if ( tsrMapping == null )
      return;
    _tsrMapping.addAll(tsrMapping);
  }

  public List <W2OutputConnection> getTsrMapping()
  {
    List<W2OutputConnection> list = new ArrayList<W2OutputConnection>();
    list.addAll(_tsrMapping);
    return list;
  }

  public  List <W2OutputConnection> getTsrMapping(String resName)
  {
    // Returns a new list, which is empty when no entry matches resName.
    List<W2OutputConnection> list = new ArrayList<W2OutputConnection>();
    for ( int i=0;i<_tsrMapping.size(); ++i)
    {
      W2OutputConnection tsr =  _tsrMapping.get(i);
      // The match ignores case. Every stored entry must have a non-null PriroVan name or this throws
      // NullPointerException.
      if ( tsr.getPriroVanName().equalsIgnoreCase(resName) )
        list.add(tsr);
    }
    return list;
  }

  public List <W2OutputConnection> getProfileMapping(String resName)
  {
    // Uses the same case-insensitive match as getTsrMapping(String), which likewise needs every
    // stored entry to have a non-null PriroVan name.
    List<W2OutputConnection> list = new ArrayList<W2OutputConnection>();
    for ( int i=0;i<_profileMapping.size(); ++i)
    {
      W2OutputConnection prof =  _profileMapping.get(i);
      if ( prof.getPriroVanName().equalsIgnoreCase(resName) )
        list.add(prof);
    }
    return list;
  }

  public void setProfileMapping( List<W2OutputConnection> profileMapping )
  {
    _profileMapping.clear();
    if ( profileMapping == null )
      return;
    _profileMapping.addAll(profileMapping);
  }

  public List <W2OutputConnection> getProfileMapping()
  {
    List<W2OutputConnection> list = new ArrayList<W2OutputConnection>();
    list.addAll(_profileMapping);
    return list;
  }

  //read the w2 control file
  private boolean scanControlFile()
  {
    // Returns false only when the control file is unnamed, missing or cannot be opened, or on a
    // RemoteException; otherwise it returns true, even when no HABTATC line exists.
    _miscellLine ="";
    if ( _controlFilename == null || _controlFilename.length() == 0 )
      return false;
    String relCtlPath = _controlFilename;
    String absCtlPath = _alt.makeAbsolutePath(relCtlPath);
    ClientApp app = ClientApp.app();
    RmiFileManager remoteFileMgr = (RmiFileManager)app.getFileManager().getRemote();

    Identifier id=null;
    try {
      boolean fexists = remoteFileMgr.fileExists(absCtlPath);
      if ( !fexists )
        return false;
      id = new Identifier(absCtlPath);
      //  fetch the identifier from the server
      id = remoteFileMgr.openFile(UserId.getUserId(),id);
      if(null == id){
        return false; // failed to retrieve the control file:
      }
    }
    catch (RemoteException e2)
    {
      System.out.println("scanControlFile:RemoteException " + e2);
      e2.printStackTrace();
      return false;
    }
    if ( id == null )
    {
      System.out.println("scanControlFile:failed to find W2 control file " + absCtlPath);
      return false;
    }


    // read the control file up to the HABTATC / SELECTC settings
    HecFile controlFile = id.getFile();
    BufferedReader input = controlFile.getBufferedReader();
    try
    {
      input.readLine(); // title
      String line;
      String line2;
      while ( (line = input.readLine() ) != null )
      {
        // Only the first line containing HABTATC counts, and the line after it is taken as the
        // settings line.
        if ( line.indexOf("HABTATC") < 0 )
          continue;
        line2 =input.readLine();
        // That next line must exist and be at least 32 characters long; a null or shorter line
        // throws NullPointerException or StringIndexOutOfBoundsException, which the IOException
        // handler does not catch.
        line2 = line2.toUpperCase();
        //w2_con.npt
        /*
        | OPTIONAL OUTPUTS:                                                        |
        |  HABTATC -> HABITAT CALCULATIONS : OFF                                   |
        |  SELECTC -> SELECTIVE WITHDRAWAL CALCULATIONS : OFF                      |
        */
        //          0123456789012345678901234567890123456789012345678901234567890123456789
        String str1 = line2.substring(24, 32);
        // Columns 24 to 31 set the habitat flag and columns 16 to 23 set the selective withdrawal
        // flag; each is on when its slice contains "ON" after upper-casing.
        if ( str1.indexOf("ON") >=0 )
          _w2HabitatC_On = true;
        else
          _w2HabitatC_On = false;
        str1 = line2.substring(16, 24);
        if ( str1.indexOf("ON") >=0 )
          _w2SelectC_On = true;
        else
          _w2SelectC_On = false;
        _miscellLine = line2;
        System.out.println(" Control line:" + line2);
        break;
      }

    } catch (IOException e)
    {
      // stop reading
    } finally
    {
      try
      {
        if (input != null)
        {
          input.close();
          input = null;
        }
      } catch (IOException e3)
      {
        System.out.println("IOException " + e3);
        e3.printStackTrace();
      }
    }

    return true;
  }

  public String getMiscellLine()
  {
    // The control file is rescanned on every call, so each call means remote file access.
    scanControlFile();
    return _miscellLine;
  }

  public List scanSelectiveWithdrawalFile()
  {
    // Returns every line of w2_selective.npt in order, or null when there is no control file name,
    // the file is missing, it cannot be opened, or a RemoteException occurs; an IOException
    // partway through returns the lines read so far.
    if ( _controlFilename == null || _controlFilename.length() == 0 )
      return null;
    String relCtlPath = _controlFilename;
    String absCtlPath = _alt.makeAbsolutePath(relCtlPath);
    String dir = RMAIO.getDirectoryFromPath(absCtlPath);
    dir += "/";
    String filename = dir + SELECTIVE_WITHDRAWAL_FILE;
    ClientApp app = ClientApp.app();
    RmiFileManager remoteFileMgr = (RmiFileManager)app.getFileManager().getRemote();

    Identifier id=null;
    try {
      boolean fexists = remoteFileMgr.fileExists(filename);
      if ( !fexists )
        return null;
      id = new Identifier(filename);
      //  fetch the identifier from the server
      id = remoteFileMgr.openFile(UserId.getUserId(),id);
      if(null == id){
        return null; // failed to retrieve the selective withdrawal file
      }
    }
    catch (RemoteException e2)
    {
      System.out.println("scanSelectiveWithdrawalFile:RemoteException " + e2);
      e2.printStackTrace();
      return null;
    }
    if ( id == null )
    {
      System.out.println("scanSelectiveWithdrawalFile:failed to find W2 control file " + absCtlPath);
      return null;
    }
    // read all lines of the selective withdrawal file
    HecFile controlFile = id.getFile();
    BufferedReader input = controlFile.getBufferedReader();
    List lines = new Vector();
    try
    {
      String line;
      while ( (line = input.readLine() ) != null )
      {
          lines.add(line);
      }
    } catch (IOException e)
    {
      // stop reading; keep the lines read so far
    } finally
    {
      try
      {
        if (input != null)
        {
          input.close();
          input = null;
        }
      } catch (IOException e3)
      {
        System.out.println("IOException " + e3);
        e3.printStackTrace();
      }
    }

    return lines;
  }

  public void setRunBCBatchFile(boolean flag)
  {
    _runBCBatchFile = flag;
  }

  public boolean shouldRunBCBatchFile()
  {
    return _runBCBatchFile;
  }

  public void setRunDssOut(boolean flag)
  {
    _runDssOut = flag;
  }

  public boolean shouldRunDssOut()
  {
    return _runDssOut;
  }

  public boolean shouldExecute()
  {
    return _execute;
  }

  public void setShouldExecute( boolean choice )
  {
    _execute = choice;
  }

  public boolean shouldRunHabitatVolume()
  {
    // The scan refreshes _w2HabitatC_On and _miscellLine, but the value returned is the stored run
    // flag, not the control file setting.
    scanControlFile();
    return _runHabitatVolume;
  }

  public void setShouldRunHabitatVolume(boolean runHabitatVolume)
  {
    _runHabitatVolume = runHabitatVolume;
  }

  public boolean shouldRunSelectiveWithdrawal()
  {
    return _runSelWithdrawal;
  }

  public void setShouldRunSelectiveWithdrawal(boolean shouldRunSelectiveWithdrawal)
  {
    _runSelWithdrawal = shouldRunSelectiveWithdrawal;
  }

}
