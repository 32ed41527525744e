/*
 * Runs W2 models for a compute request and keeps the W2 workspace's settings file.
 * computeAlternative opens the W2 alternative and passes each model that should execute to
 * computeModel. computeModel prepares inputs from DSS records and writes a changes.npt of
 * control-file edits. It then runs helper executables and the W2 executable in the control file's
 * directory, checks w2.err and exports results back to DSS. The dssin and dssout files are built
 * from classpath templates whose %-markers are filled from the run window, the DSS mappings and
 * the output files found on disk. Helper executables come from the exe folder, which a child
 * workspace reads from its base workspace, and readConfiguration and writeConfiguration share one
 * key=value layout.
 */
package hec.rss.plugins.w2.server;

import hec.clientapp.client.ClientApp;
import hec.clientapp.model.ComputeInfo;
import hec.clientapp.model.Manager;
import hec.clientapp.model.ManagerProxy;
import hec.clientapp.model.TSRecordProxy;
import hec.clientapp.server.HecRmiWorkspaceImpl;
import hec.clientapp.server.RmiWorkspaceImpl;
import hec.heclib.util.HecTime;
import hec.io.DSSArrayContainer;
import hec.io.DSSIdentifier;
import hec.io.HecFile;
import hec.io.Identifier;
import hec.io.ProcessOutput;
import hec.io.ProcessOutputReader;
import hec.lang.Logger;
import hec.lang.ModelReference;
import hec.lang.UserId;
import hec.map.GlyphDataRecord;
import hec.map.MapIdentifier;
import hec.map.WorldRect;
import hec.rss.model.RssAlt;
import hec.rss.model.RssRun;
import hec.rss.model.RssSimRun;
import hec.rss.model.RssSystem;
import hec.rss.plugins.w2.W2RmiWorkspace;
import hec.rss.plugins.w2.io.DssOutput;
import hec.rss.plugins.w2.model.DateTimeFrequencyRecord;
import hec.rss.plugins.w2.model.DssOutData;
import hec.rss.plugins.w2.model.FishGroup;
import hec.rss.plugins.w2.model.HabitatData;
import hec.rss.plugins.w2.model.SelectiveWithdrawalData;
import hec.rss.plugins.w2.model.W2Alt;
import hec.rss.plugins.w2.model.W2BcConnection;
import hec.rss.plugins.w2.model.W2DssConnection;
import hec.rss.plugins.w2.model.W2Model;
import hec.rss.plugins.w2.model.W2RestartInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import mil.army.usace.hec.rmi.csinterface.DSSManager;
import mil.army.usace.hec.rmi.csinterface.RmiFileManager;

import rma.lang.NestingException;
import rma.text.PrintfFormat;
import rma.util.RMAConst;
import rma.util.RMAIO;

/**
 * Extends RmiWorkspaceImpl, whose inherited fields such as _managerProxys, _listOfUsers, _extents
 * and _mapIdentifiers hold the shared state read and written here.
 */
public class W2RmiWorkspaceImpl extends RmiWorkspaceImpl implements W2RmiWorkspace
{
	//保存W2可执行程序所在的目录
	private String _exeFolder;     

	public W2RmiWorkspaceImpl(int port) throws RemoteException {
		super(port);
		// The type tag "w2" is the key under which getExeFolder looks up the base workspace's W2
		// child.
		_typeOfWorkspace = "w2";
	}
	
	public W2RmiWorkspaceImpl(Integer port) throws RemoteException {
		this(port.intValue());
	}

	/**
	 * Creates the workspace on port 8089 and locks it for the given user
	 */
	public W2RmiWorkspaceImpl(String user, Identifier newIdentifier) throws RemoteException
	{
		this(8089);
		
		setIdentifier(user, newIdentifier);
		// The lock is recorded before addUser, so it stays set even when adding the user fails;
		// that failure is only printed.
		_lockedBy = user;
		try
		{
			addUser(user);
		}
		catch(Exception e)
		{
			System.out.println(e.getMessage());
			e.printStackTrace(System.out);
		}
	}
	
	/**
	 * Reads W2 specific information from the workspace file
	 * . _exeFolder
	 */
	public boolean load()
	{
		HecFile file = identifier.getFile();
		boolean ok = false;
		// Returns false only when the identifier has no file; an unreadable file or a read error
		// still returns true.
		if( file != null )
		{
			readConfiguration(file);
			ok = true;
		}
		
		return ok;
	}
	
	protected synchronized void readConfiguration(HecFile file)
	{
		if( file == null )
			return;
		
		if(!file.canRead())
			return;

		boolean isDebugging = Logger.canDebug("rmiworkspace");

		BufferedReader ir = file.getBufferedReader();
		try
		{
			String line = ir.readLine();
			while( line != null )
			{
				line = line.trim();
				if( isDebugging )
					System.out.println(line);
				
				// Map and manager proxy blocks are handed to readMap and readManagerProxy with the
				// same reader, so the lines they read are not seen by this loop.
				if( line.indexOf("MapBegin") >= 0 )
				{
					readMap(ir);
				}
				else if( line.indexOf("ManagerProxyBegin") >= 0 )
				{
					readManagerProxy(ir);
				}
				else
				{
					// Any other line is split at '=' into a key and a value; unknown keys are
					// ignored.
					String field = RMAIO.getType(line, "=");
					String value = RMAIO.getParam(line, "=");
					if( field.compareTo("WorkspaceName") == 0 )
					{
						setName(value);
						identifier.setName(value);
					}
					else if( field.compareTo("WorkspaceDescription") == 0 )
					{
						identifier.setDescription(value);
					}
					else if( field.compareTo("W2ExeFolder") == 0 )
					{
						// Stored as an absolute path; writeConfiguration turns it back into a
						// relative one, so the file keeps a relative entry.
						_exeFolder = makeAbsolutePath(value);
					}
					else if( field.compareTo( "Extents" ) == 0 )
					{
						// Extents needs four comma-separated numbers, taken in order as west,
						// north, east and south; a missing token or a non-number throws, and the
						// outer catch then stops reading the rest of the file.
						StringTokenizer st = new StringTokenizer(value, ",");
						String tstr = st.nextToken();
						String str2 = st.nextToken();
						String str3 = st.nextToken();
						String str4 = st.nextToken();
						double w = (new Double(tstr)).doubleValue();
						double n = (new Double(str2)).doubleValue();
						double e = (new Double(str3)).doubleValue();
						double s = (new Double(str4)).doubleValue();
						_extents = new WorldRect(w, s, n, e);
					}
				}
				line = ir.readLine();
			}
			ir.close();
		}
		catch(Exception e)
		{
			System.out.println("Error reading in RSS data file  " + e);
		}
		
		// Default data lists are built even after a read error, since the catch only prints.
		createDefaultDataLists(getDataListContainer());
	}
	
	/**
	 * Saves the workspace to the original workspace file that was loaded.
	 * 保存工作空间
	 */
	public void saveWorkspace(String userId) throws RemoteException
	{
		HecFile file = identifier.getFile();
		if( file != null  )
		{
			System.out.println("Save the Workspace " + getTitleName());
			writeConfiguration(file);
		}
		else
		{
			System.out.println("Workspace " + getTitleName() + " not Saved.");
		}
	}

	/**
	 * Save and close the workspace 
	 */
	public void closeWorkspace(String userId) throws RemoteException
	{
		System.out.println("Save and Close the Workspace");
	
		// The workspace is saved before the user is removed, so every close writes the file even
		// when other users remain.
		saveWorkspace(userId);
		removeUser(userId);
		// When the last user has left, a remote workspace is unbound from the RMI registry under
		// stringUrl plus its name; unbind errors are printed and do not stop the close.
		if( _listOfUsers.size() <= 0 )
		{
			if( !_local )
			{
				try
				{
					Naming.unbind( stringUrl + getName() );
				}
				catch(Throwable rmi)
				{
					System.out.println("Exception trying to Close the Workspace");
					System.out.println(rmi.getMessage() + "...." + rmi.toString());
					rmi.printStackTrace(System.out);
				}
			}
			System.gc();
		}
	}

	public int computeAlternative( ComputeInfo info ) throws RemoteException, NestingException
	{
		// Status 2 signals failure and 0 success; every early return below leaves it at 2.
		int status = 2;

		String exeFolder = getExeFolder();
		if ( exeFolder == null )
		{
			printErrorMessage(info.uiWrapper, "No CE-QUAL-W2 Executable directory defined");
            return status;
		}
		
		setProgress(info.uiWrapper, 0);

		Manager manager = null;
		W2Alt modelAlternative = null;
		try
		{
			ModelReference ref = info.modelRef;
			if( ref == null )
			{
				printErrorMessage(info.uiWrapper, "Failed to find ModelReference for " + info.modelAltname );
				System.out.println("w2.computeAlternative: no ModelReference in ComputeInfo");
				return status;
			}
					
			try
			{
				// The alternative is opened through the workspace's manager proxies by the
				// reference in the compute info; anything that is not a W2Alt, including null,
				// ends the compute with status 2.
				manager = _managerProxys.openManager( ref.wkspName, ref.className, ref.newId );
				if( manager instanceof W2Alt )
				{
					modelAlternative = (W2Alt)manager;
				}
				else
				{
					System.out.println("w2.computeAlternative: failed to get an MfpAlternative for " + ref );
					if( manager != null )
						System.out.println("w2.computeAlternative: got a " + manager.getClass().getName() + " instead" );
					printErrorMessage(info.uiWrapper, "Failed to load W2 Alternative for " + info.modelAltname );
					return status;
				}
			}
			catch(Exception e)
			{
				System.out.println("w2.computeAlternative: Error loading " + ref + " Error:" + e);
				e.printStackTrace();
				printErrorMessage(info.uiWrapper, "Error loading W2Alternative for " + info.modelAltname );
				return status;
			}
			if( modelAlternative == null )
			{
				System.out.println("Failed to load W2 Alt " + info.modelAltname + " ModelRef=" + info.modelRef );
				printErrorMessage(info.uiWrapper, "Failed to load W2 Alternative " + info.modelAltname );
				return status;
			}
		}
		catch( Exception e )
		{
			System.out.println("w2.computeAlternative: Exception getting W2Alternative " + e );
			printErrorMessage(info.uiWrapper, "Exception retrieving W2Alternative" );
			return status;
		}
		
		setProgress(info.uiWrapper, 5);
		
		List modelList = modelAlternative.getModelList();
		int numModels = 0;
		// Counting first fixes the progress share per model; with no model to run, the compute
		// reports 100 percent and succeeds.
		for( int i = 0; i < modelList.size(); i++ )
		{
			W2Model model = (W2Model)modelList.get(i);
			if( model.shouldExecute() )
				++numModels;
		}
		printMessage(info.uiWrapper, numModels + " W2 Models to run");
		if( numModels == 0 )
		{
			setProgress(info.uiWrapper, 100);
			return 0;
		}
		
		// The remaining 95 percent is split evenly across the models. With three models the share
		// is 31.67, so progress is set to 31, 62 and 93 after each model, then 100; casting to int
		// keeps each step at or below the true share.
		double percentPerModel = 95.0 / (double)numModels;
		int increment = (int)percentPerModel;
		for( int i = 0; i < modelList.size(); i++ )
		{
			W2Model model = (W2Model)modelList.get(i);
			if( model.shouldExecute() )
			{
				// The first failing model ends the compute; later models are not run.
				if( computeModel( modelAlternative, (W2Model)modelList.get(i), info ) == 2 )
				{
					status = 2;
					return status;
				}
				setProgress(info.uiWrapper, increment);
				increment = (int)(increment + percentPerModel);
			}
		}
		setProgress(info.uiWrapper, 100);
		status = 0;
		return status;
	}

	protected int computeModel( W2Alt modelAlternative, W2Model model, ComputeInfo info )
	{
		int status = 2;
		printMessage(info.uiWrapper, "Running CE-QUAL-W2 model " + model );

		String controlFileName = model.getControlFilename();
		String w2Exe = model.getW2Exe();
		
		if( controlFileName == null || controlFileName.length() == 0 )
		{
			System.out.println("w2.computeAlternative: No W2 Control file defined for " + modelAlternative );
			printErrorMessage(info.uiWrapper, "No W2 Control file defined for " + modelAlternative);
			return status;
		}
		
		if( w2Exe == null || w2Exe.length() == 0 )
		{
			System.out.println("w2.computeAlternative: No W2 executable defined for " + modelAlternative);
			printErrorMessage(info.uiWrapper, "No W2 executable defined for " + modelAlternative);
			return status;
		}

		printMessage(info.uiWrapper, "Running CE-QUAL-W2 " + controlFileName );

		// The control file is located under the forecast path, and its directory becomes the
		// working directory for every executable launched for this model.
		String controlFilePathName = info.forecastpath + "/" + controlFileName;
		String workingDir = RMAIO.getDirectoryFromPath(controlFilePathName);
		
		// Now run the W2 model
		String w2ExePath = null;
		// A relative executable name is resolved against that working directory.
		if( RMAIO.isFullPath(w2Exe) )
			w2ExePath = w2Exe;
		else
			w2ExePath = workingDir + "/" + w2Exe;
		
		try
		{
			// A RemoteException during the existence check is only printed and the compute goes
			// on.
			if( !getFileManager().fileExists(w2ExePath))
			{
				printErrorMessage(info.uiWrapper, "Missing CE-QUAL-W2 executable " + w2ExePath);
				return status;
			}
		}
		catch(RemoteException remote)
		{
			System.out.println("RemoteException " + remote);
			remote.printStackTrace();
		}
		
		
		// run dssin
		if( Boolean.getBoolean("NoW2DssIn") )
		{
			if (!editW2Files( modelAlternative, model, controlFilePathName, info))
			{
				return status;
			}
		}
		else
		{
			// 在把DSS中的数据写入dssin文件的时候需要调用的函数
			if( !writeDssInFile( modelAlternative, model, controlFilePathName, info ) )
			{
				return status;
			}
		}
		
		// changes.npt is written before control_file_read_write.exe runs, and a nonzero exit from
		// that helper stops the model before W2 itself runs.
		if( !editControlFile( model, controlFilePathName, info) )
		{
			return status;
		}
		
		String exe = getExeFolder() + "/control_file_read_write.exe";
		int r = launchExe(exe, workingDir, info);
		if (r != 0)
		{
			return status;
		}
		// The first model in the list never copies BC files; the flag is cleared on the model
		// object itself, so the change outlasts this call.
		if (model == modelAlternative.getModelList().get(0)) {
			model.setRunBCBatchFile(false);
		}
		if ( model.shouldRunBCBatchFile()) {
			// copyBcFiles returns false when the model has no BC mapping, so a model set to copy
			// must have at least one or the compute fails.
			if (!copyBcFiles(modelAlternative, model, workingDir, info)) {
				return status;
			}
		}
		printMessage(info.uiWrapper, "Working Directory: " + workingDir );
		printLogMessage(info.uiWrapper, "CE-QUAL-W2 executable is " + w2ExePath);
		r = launchExe(w2ExePath, workingDir, info);
		// On a zero exit a nonempty w2.err still counts as failure; the dssout step runs only when
		// there were no errors and the model asks for it.
		if( r == 0 )
		{
			String cfDir = RMAIO.getDirectoryFromPath(controlFilePathName);
			String errFileName = cfDir + "/w2.err";
			boolean noErrors = checkErrorFile(errFileName, info);

			// run dssout
			// 在把dssout文件生成，也就是把计算结果存入DSS中。需要调用的函数
			if( noErrors && model.shouldRunDssOut() )
			{
				// a dssout.npt made in the DSS Output editor is edited for this run; without one it
				// is made from the template, listing every W2 output file
				if (new File(cfDir, DSSOUT_NPT_FILE).exists() ? !editDssOutFile( model, controlFilePathName, info)
						: !writeDssOutFile( modelAlternative, model, controlFilePathName, info))
				{
					return status;
				}
			}
			if( noErrors )
			{
				status = 0;
			}
		}
		else
		{
			// On a nonzero exit the w2.err lines are still shown to the user, and the status stays
			// 2.
			String cfDir = RMAIO.getDirectoryFromPath(controlFilePathName);
			String errFileName = cfDir + "/w2.err";
			checkErrorFile(errFileName, info);
		}
		
		return status;
	}

	/**
	 * Edits the dss out file to add the output information
	 * @param model W2Model
	 * @param controlFilePathName String
	 * @return boolean
	 */
	@Override
	public boolean editDssOutFile(W2Model model, String controlFilePathName, ComputeInfo info) {
		String workingDir = RMAIO.getDirectoryFromPath(controlFilePathName);
		String filePath = new StringBuffer(workingDir).append("/").append("dssout.npt").toString();
		Identifier dssOutFile = new Identifier(filePath);
		try {
			// A null from openFile means there is no dssout.npt, which is reported and returns
			// false; this method only edits an existing file and never creates one.
			dssOutFile = this.getFileManager().openFile(UserId.getUserId(), dssOutFile);
			if (dssOutFile == null) {
				if (info != null) {
					printWarningMessage(info.uiWrapper, "No dssout.npt to run.");
				}
				else {
					System.out.println("editDssOutFile:No dssout.npt to run." );
				}
				return false;
			}
		} catch (RemoteException e) {
			System.out.println("editDssOutFile:Error opening " + filePath + " Error:" + e );
			return false;
		}
		if (info != null) {
			printLogMessage(info.uiWrapper, "Editing dssout file " + filePath); 
		}
		else {
			System.out.println("editDssOutFile:Editing dssout file " + filePath);
		}
		DssOutput dssOutput = new DssOutput(dssOutFile);
		if (dssOutput.readDssOutFile() == false) {
			System.out.println("editDssOutFile:failed to read dssout.npt");
			if (info != null) {
				printWarningMessage(info.uiWrapper, "Failed to read dssout.npt");
			}
			return false;
		}
		if (info != null) {
			// With compute info the file is pointed at this run's output DSS file, given relative
			// to the working directory and without its extension, so out/run.dss becomes out/run.
			String dssOutputFilePathName = info.forecastpath + "/" + info.outputDSSFileName;
			String dssOutputFileName = RMAIO.getRelativePath(workingDir,dssOutputFilePathName, true,false);
            //获得dss文件的全称文件名
			int index = dssOutputFileName.lastIndexOf('.');
			//去掉后三位的dss，只留下前面的文件名
			if (index >= 0) {
				dssOutputFileName = dssOutputFileName.substring(0,index);
			}
			dssOutput.setDssFile(dssOutputFileName.replace('/', File.separatorChar)); //设置生成的dss文件名
			List list = dssOutput.getDssOutData();
			// The F part is the leading part of the run name whose length is modelPosition times
			// nameMultiplier; position 2 with multiplier 8 takes the first 16 characters, and a
			// shorter name throws. The year written is the run window's start year.
			String fPart = info.modelAltname.substring(0,(info.modelPosition * info.nameMultiplier));
			dssOutput.setYear(String.valueOf(info.runTimeWindow.getStartTime().year()));
			for(int i=0; i<list.size(); ++i) {
				DssOutData outData = (DssOutData) list.get(i);
				outData.setFPart(fPart);  //设置F部分
			}
		}
		// dssout.exe runs only after the edited file has been written successfully.
		if (dssOutput.writeDssOutFile()) {
	        return runDssOutExe(workingDir,info);
		}
		else {
			return false;
		}
	}
	
	
	/**
	 * Runs copyBc.bat from the given directory when it exists, passing one argument per model in
	 * the alternative, formed as the element getFileFromPath returns, a dash and the model name;
	 * for element base and models A and B the arguments are base-A and base-B. A missing batch
	 * file counts as success.
	 */
	private boolean runCopyBCBatchFile(W2Alt modelAlternative, String filePath, ComputeInfo info) {
		String file = RMAIO.getFileFromPath(filePath);
		StringBuffer path = new StringBuffer(filePath).append("/").append("copyBc.bat");
		try {
			if (!getFileManager().fileExists(path.toString())) return true;
		} catch (RemoteException e) {
			System.out.println("runCopyBCBatchFile: RemoteException " + e);
			return false;
		} 
		printMessage(info.uiWrapper, "Running batch file " + path);
		List modelList = modelAlternative.getModelList();
		
		String[] scriptLineArg = new String[modelList.size() + 1];
		scriptLineArg[0] = path.toString();
		for(int i=0;i<modelList.size();i++)
		{
			scriptLineArg[i+1] = file + "-" + ((W2Model) modelList.get(i)).getName();
		}
		int r = launchExe(scriptLineArg,filePath,info);
		if(r ==0){
			return true;
		}
		else{
			return false;
		}
	}
	







	/**
	 * Copies each BC file pair whose upstream and downstream names are both longer than one
	 * character, resolving both with the alternative's makeAbsolutePath and copying through the
	 * client application's remote file manager. A failed copy is only reported as Success=false, a
	 * RemoteException returns false, and a null or empty mapping list returns false.
	 */
	private boolean copyBcFiles(W2Alt modelAlternative, W2Model model, String controlFilePath, ComputeInfo info) {
		List bcList = model.getW2BcMapping();
		if (bcList != null && bcList.size() > 0) {
			printMessage(info.uiWrapper, "\nCopying BC files ... ");
            for(int i=0; i< bcList.size(); ++i) {
            	W2BcConnection conn = (W2BcConnection) bcList.get(i);
        		String toFile = conn.getW2DownstreamFile(); //模型目标位置 
        		String fromFile = conn.getW2UpstreamFile(); //模型原始位置            			
                if (toFile != null && toFile.length() > 1 && fromFile != null && fromFile.length() > 1) { //如果能找到模型原始位置，则进行复制
                	String fromPath = modelAlternative.makeAbsolutePath(fromFile);
                	String toPath = modelAlternative.makeAbsolutePath(toFile);
    				Identifier src = new Identifier(fromPath);
    				Identifier dest = new Identifier(toPath);
    				boolean success = false;
    			    RmiFileManager fileManager = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
    				try {
    					success = fileManager.copyFile( src, dest );
    				} catch (RemoteException e) {
    					System.out.println("createDssInFile: ****ERROR RemoteException " + e );
    					return false;
    				}
    				printMessage(info.uiWrapper, "From File: " + fromFile + "\nTo File:   " + toFile + "   Success=" + success );
    				if (i == bcList.size()) {
    					printMessage(info.uiWrapper, "");
    				}
                }
        	}
            return true;
		}
		return false;
	}
	
	
	/**
	 * Builds changes.npt beside the control file as a series of W2 control-file sections; the file
	 * is opened, or created when openFile returns null, and failing both returns false.
	 */
	private boolean editControlFile( W2Model model, String controlFilePath, ComputeInfo info) {
		Identifier file = null;
		boolean success = true;
		String directory = RMAIO.getDirectoryFromPath( controlFilePath );
		
		StringBuffer path = new StringBuffer(directory);
		path.append("/").append("changes.npt");
		
		Identifier changesFile = new Identifier(path.toString());
		try {
			file = getFileManager().openFile(UserId.getUserId(), changesFile);
		} catch (RemoteException e) {
			System.out.println("RemoteException " + e);
			e.printStackTrace();
			return false;
		}
		
		if (file == null )
		{
			try {
				file = getFileManager().newFile(UserId.getUserId(),changesFile);
			} catch (RemoteException e) {
				System.out.println("RemoteException " + e);
				e.printStackTrace();
			}
			if (file == null ) 
			{
				System.out.println("editControlFileTimeWindow:failed to open/create changes file " + changesFile.getPath());
				return false;
			}
		}
		HecFile hfile = file.getFile();
		BufferedWriter bw = hfile.getBufferedWriter();
		// Sections are written in a fixed order, time window, MISCELL line, habitat, selective
		// withdrawal and restart, and each one runs only while every earlier one has succeeded.
		success = editControlFileTimeWindow(bw, info);
		if (success) {
			success = editControlFileMiscellLine(bw, model, info);
		}
		HabitatData habitatData;
		// Habitat criteria are written only when the model has habitat data, runs habitat volume
		// and has at least one fish group.
		if (success && (habitatData = model.getHabitatData()) != null && model.shouldRunHabitatVolume() 
				&& habitatData.getNumberOfFishGroups() > 0) {
			success = editControlFileHabitatVolume(bw, habitatData, info);
		}
		SelectiveWithdrawalData selectiveData;
		double targetTemp;
		// Selective withdrawal is written only when its target temperature passes
		// RMAConst.isValidValue.
		if (success && (selectiveData = model.getSelectiveWithdrawalData()) != null && model.shouldRunSelectiveWithdrawal() &&
				RMAConst.isValidValue(targetTemp = selectiveData.getTargetTemperature())) {
			success = editControlFileSelectiveWithdrawal(bw, model, selectiveData, info);
		}
		W2RestartInfo restartInfo;
		if (success && (restartInfo = model.getRestartInfo()) != null) {
			   success = editControlFileRestartOptions(bw, model, restartInfo, info);	
		}
	    // The writer is closed whether or not a section failed, so a partly written changes.npt
	    // stays on disk.
	    if (bw != null) {
	    	try {
				bw.close();
			} catch (IOException e) {
			}
	    }
		return success;
	}
	
	/**
	 * Writes the TIME CON section: start and end as Julian day numbers with a day fraction, then
	 * the start year, left-justified in widths of 7, 8 and 8 after nine leading spaces.
	 */
	private boolean editControlFileTimeWindow(BufferedWriter bw, ComputeInfo info) {
		StringBuffer tbuf = new StringBuffer();
		tbuf.append("         ");  //9个空格
		HecTime start = info.runTimeWindow.getStartTime();
		start.showTimeAsBeginningOfDay(true);
		System.out.println("editControlFileTimeWindow:start time=" + start);
		int julian = start.dayOfYear();    //获得时间开时的Julian数
		String jStringvalue = String.valueOf(julian);
		System.out.println("editControlFileTimeWindow:julian=" + jStringvalue);
		int minutes = start.secondsSinceMidnight();
		String startValue = null;
		// A start exactly at midnight, reported either as 0 or as 86400 seconds, gets the fraction
		// .000.
		if (minutes == 0 || minutes == 24*60*60) {
			startValue = jStringvalue + ".000";
		}
		else {
			// Seconds are cut to whole minutes and divided by 1440; a start at 06:00 of day 32
			// gives 0.25, whose text is kept from its decimal point on, so the value written is 32
			// followed by those digits, such as 32.250.
			minutes /= 60;
			double jt = minutes / 1440.0;  //换算为一天的小数部分
			String sminutes = RMAIO.setPrecision2(jt,3);
			System.out.println("editControlFileTimeWindow:minutes=" + sminutes);
			int index = sminutes.indexOf('.');
			if (index > 0) {
				sminutes = sminutes.substring(index);
			}
			startValue = jStringvalue + sminutes;
		}
		System.out.println("editControlFileTimeWindow:start=" + startValue);
		String startstr = RMAIO.leftJustify(7, startValue).toString();  //设置为左对齐
		System.out.println("editControlFileTimeWindow:justified start=" + startstr);
		tbuf.append(startstr);
		HecTime end = info.runTimeWindow.getEndTime();
		System.out.println("editControlFileTimeWindow:end time=" + end);
		julian = end.dayOfYear();
		jStringvalue = String.valueOf(julian);
		System.out.println("editControlFileTimeWindow:julian=" + jStringvalue);
		minutes = end.secondsSinceMidnight();
		String endValue = null;
		// An end whose fraction works out to exactly one full day rolls to the next day number, so
		// 24:00 on day 90 is written as 91.000.
		if (minutes == 0) {
			endValue = jStringvalue + ".000";
		}
		else {
			minutes /= 60;
			double jt = minutes / 1440.0;
			if (jt == 1.0) {
				julian += 1;
				jStringvalue = String.valueOf(julian);
				endValue = jStringvalue + ".000";
			}
			else {
				String sminutes = RMAIO.setPrecision2(jt,3);
				int index = sminutes.indexOf('.');
				if (index > 0) {
					sminutes = sminutes.substring(index);
				}
				System.out.println("editControlFileTimeWindow:minutes=" + sminutes);
				endValue = jStringvalue + sminutes;
			}
		}
		System.out.println("editControlFileTimeWindow:end=" + endValue);
		String endstr = RMAIO.leftJustify(8, endValue).toString();
		System.out.println("editControlFileTimeWindow:justified end=" + endstr);
		tbuf.append(endstr);
		// The year is taken from the start time only.
		int year = start.year();
		String yearString = String.valueOf(year) ;
		System.out.println("editControlFileTimeWindow:year=" + yearString);
		String ystr = RMAIO.leftJustify(8, yearString).toString();
		System.out.println("editControlFileTimeWindow:justified year=" + ystr);
		tbuf.append(ystr);

		try {
			// Header and value lines are followed by a blank line that separates this section from
			// the next.
			bw.write("TIME CON  TMSTRT   TMEND    YEAR");
			bw.newLine();
			String timeString = tbuf.toString();
			System.out.println("editControlFileTimeWindow:time buffer='" + timeString + "'");
			bw.write(timeString);
			bw.newLine();
			bw.newLine();
		} catch (IOException e1) {
			printErrorMessage(info.uiWrapper, "Error writing W2 changes file: Time Window. Error=" + e1);
			return false;
		}
		return true;
	}
	
	/**
	 * Rewrites the model's MISCELL line so its SELECTC and HABTATC fields match the model's
	 * selective withdrawal and habitat volume switches; a blank line returns false, which stops
	 * editControlFile.
	 */
	private boolean editControlFileMiscellLine(BufferedWriter bw, W2Model model, ComputeInfo info) {
		boolean miscellOn = false;
		boolean habitatOn = false;
		String line = model.getMiscellLine();
		if (line.trim().length() <= 0) {   
			return false;   //如果MISCELL命令行没有就返回false
		}
		line = line.toUpperCase();        //根据文件格式得到并大写
		
		// By the column ruler below, SELECTC is columns 17-24 and HABTATC columns 25-32, so the
		// line must be at least 32 characters long or substring throws.
		String habitat = line.substring(24,32);  //提取相应部分
		String selectc = line.substring(16,24);
		if (habitat.indexOf("ON") >= 0) {
			habitatOn = true;
		}
		if (selectc.indexOf("ON") >= 0) {
			miscellOn = true;
		}
		/*
		 *   1         2         3         4         5         6         7         8 
		 *  12345678901234567890123456789012345678901234567890123456789012345678901234567890
		 *  MISCELL     NDAY SELECTC HABTATC ENVIRPC AERATEC INITUWL
		 *  0.00       12345      ON       ON     OFF     OFF 0.00000
		 */
        if ((model.shouldRunHabitatVolume() == habitatOn) && (model.shouldRunSelectiveWithdrawal() == miscellOn)) {
            // When both switches already match the line, no MISCELL section is written at all.
            return true;  //如果两语句相同，则直接返回True
        }
		
		String habitatLine = "     OFF";
		if (model.shouldRunHabitatVolume()) {
			habitatLine = "      ON";
		}
		
		String selectcLine = "     OFF";
		if (model.shouldRunSelectiveWithdrawal()) {
			selectcLine = "      ON";
		}

		// Only the two 8-character fields are replaced; the rest of the upper-cased line,
		// including NDAY and the later switches, is kept.
		String newLine = line.substring(0,16) + selectcLine + habitatLine + line.substring(32);

		try {
			bw.write("MISCELL     NDAY SELECTC HABTATC ENVIRPC AERATEC INITUWL");
			bw.newLine();
			bw.write(newLine);
			bw.newLine();
			bw.newLine();
			System.out.println(line);
			System.out.println(newLine);
		} catch (IOException e) {
			printErrorMessage(info.uiWrapper, "Error writing W2 changes file: MISCELL Line. Error=" + e);
			return false;
		}
		return true;
	}
	
	/**
	 * Writes the habitat section: the fish group count and quoted output file name, then one row
	 * per fish group with its quoted name, low and high temperature and DO limit.
	 */
	private boolean editControlFileHabitatVolume(BufferedWriter bw, HabitatData habitatData, ComputeInfo info) {

		List fishList = habitatData.getFishGroupList();
		int numberOfFish = fishList.size();
		String outputName = habitatData.getOptFile();
		
		// A blank output name falls back to habitat.opt, and every name is wrapped in single
		// quotes.
		if (outputName.trim().length() <= 0) {
			outputName = "'habitat.opt'";
		}
		else {
			outputName = "'" + outputName + "'";
		}
		StringBuffer buf = new StringBuffer();
		try {
			bw.write("#FISH CRITERIA, OUTPUTFILENAME  ,,");
			bw.newLine();
			buf.append(numberOfFish);
			buf.append("," + outputName + ",,");
			bw.write(buf.toString());
			bw.newLine();
			bw.write("NAMES OF FISH, TEMP-low, TEMP-high, DO limits ");
			bw.newLine();
			for(int i=0; i< numberOfFish; ++i) {
				buf.setLength(0);
				FishGroup fish = (FishGroup) fishList.get(i);
				buf.append("'" + fish.getGroupName() + "',");
				buf.append(fish.getMinTemp() + ",");
				buf.append(fish.getMaxTemp() + ",");
				buf.append(fish.getMinDO());
				bw.write(buf.toString());
				bw.newLine();
			}
			bw.newLine();
		} catch (IOException e1) {
			printErrorMessage(info.uiWrapper, "Error writing W2 changes file: HabitatVolume. Error=" + e1);
			return false;
		}
		return true;
	}
	
	/**
	 * Copies the SPLIT2 sections of the model's selective withdrawal file into changes.npt with
	 * each row's temperature column replaced by the target temperature. Only blocks that start at
	 * a SPLIT1 line are written; other lines are passed over. A missing or empty file returns
	 * false.
	 */
	private boolean editControlFileSelectiveWithdrawal(BufferedWriter bw, W2Model model, SelectiveWithdrawalData selectData, ComputeInfo info) {
		int number = 0;
		String line = null;
		double temperature = selectData.getTargetTemperature();
		List fileLines = model.scanSelectiveWithdrawalFile();
		if (fileLines == null || fileLines.size() <= 0) {
			printErrorMessage(info.uiWrapper, "Error writing W2 changes file: Selective Withdrawal.");
			printErrorMessage(info.uiWrapper, "Check that a w2_selective.npt file exist");
			return false;
		}
		int i=0;
		try {
            printMessage(info.uiWrapper, "W2 - Updating Selective Withdrawal ");
			while( i < fileLines.size() ) {            //遍历所有行
				line = (String) fileLines.get(i);      //获得其中的一行
				line = line.toUpperCase();       //大写转换
				++i;                             //指向下一行

				// After a SPLIT1 line, the next line holds the row count in columns 17-24, one
				// more line is passed over, and the line after must contain SPLIT2; the count rows
				// follow it.
				if (line.indexOf("SPLIT1") >= 0) {
					line = (String) fileLines.get(i);
					++i;
					String numberString = line.substring(16,24);   
					number = RMAIO.parseInt(numberString);				
					// A count outside 1 to 10 stops the edit with false, and the lines needed
					// after SPLIT1 must exist or get throws.
					if (number <= 0 || number > 10) {
						return false;
					}
					
					line = (String) fileLines.get(i);
					++i;
					String outnameLine = line;
					
					line = (String) fileLines.get(i);
					++i;
					String split = line;
					if (split.indexOf("SPLIT2") < 0) {
						return false;
					}

					StringBuffer vbuf; 
					String valstr;
					// RMAIO.sprintf(8, ...) supplies the 8-character temperature field; a result
					// of any other length is printed for checking.
					vbuf = RMAIO.sprintf(8, temperature);
					valstr = vbuf.toString();
					if (valstr.length() != 8) {
						System.out.println("editControlFileSelectiveWithdrawal: valstr='" + valstr + "'");
					}
					bw.write(split);
					bw.newLine();
					for(int j=0; j<number; ++j) {
						line = (String) fileLines.get(i);
						++i;
						
						// Columns 49-56 of each row are replaced by the temperature; with a count
						// of 2 the next two lines are rewritten and the scan resumes after them.
						bw.write(line.substring(0,48) + valstr );
						int len = line.trim().length();
						// Text after column 56 is kept only when the trimmed row is longer than 56
						// characters.
						if (len > 56) {
							bw.write(line.substring(56));
						}
						bw.newLine();
						vbuf = RMAIO.sprintf(8, temperature);
						valstr = vbuf.toString();
						if (valstr.length() != 8) {
							System.out.println("editControlFileSelectiveWithdrawal: valstr='" + valstr + "'");
						}						
					}
					bw.newLine();
				}
			}
		} catch (IOException e1) {
			printErrorMessage(info.uiWrapper, "Error writing W2 changes file: HabitatVolume. Error=" + e1);
			return false;
		}
		return true;
	}
	
	/**
	 * Writes the restart section, plus the RSO date and frequency rows when restart output is
	 * requested and the RSI file row when restart input is requested.
	 */
	private boolean editControlFileRestartOptions(BufferedWriter bw, W2Model model, W2RestartInfo restartInfo, ComputeInfo info) {
		/*
		 *   1         2         3         4         5         6         7         8 
		 *  12345678901234567890123456789012345678901234567890123456789012345678901234567890
		 *  RESTART     RSOC    NRSO    RSIC
		 *          OFF       0     OFF
		 *  
		 *  RSO DATE    RSOD    RSOD    RSOD    RSOD    RSOD    RSOD    RSOD    RSOD    RSOD
		 *        100.00000
		 *  RSO FREQ    RSOF    RSOF    RSOF    RSOF    RSOF    RSOF    RSOF    RSOF    RSOF
		 *          1.000 
		 *  
		 *  RSI FILE..................................RSIFN.................................
		 *  
		 *  restartWrite.npt
		 */
		if (restartInfo != null) {
			try {
				String ON = "      ON";
				String OFF = "     OFF";
				
				
				bw.write("RESTART     RSOC    NRSO    RSIC");
				bw.newLine();
				List outputList = restartInfo.getOutputRecordsList();
				int number = outputList.size();
				// NRSO is the count of output records, written as an 8-wide field.
				StringBuffer numberValue = RMAIO.sprintf(8, number);  //格式化为固定的长度
				
				String writeRSOCToken = OFF;
				
				// RSOC is ON only when writing is requested and at least one output record exists;
				// with zero records it stays OFF, yet the date and frequency rows are still
				// written with no values.
				if (restartInfo.shouldWriteRestartFile()) {
					if (number > 0) {
						writeRSOCToken = ON;
					}
				}
				
				String readRSOCToken = OFF;
				
				if (restartInfo.shouldInputRestartFile()) {
					readRSOCToken = ON;
				}
				
				bw.write("        " + writeRSOCToken + numberValue.toString() + readRSOCToken);
				bw.newLine();
				bw.newLine();                                                      //写入这些框架
				
				if (restartInfo.shouldWriteRestartFile()) {           //如果需要记录重启动文件
					// Each date and frequency is written in %8.3f, eight characters apiece, so a
					// Julian day of 100 prints as " 100.000".
					PrintfFormat format = new PrintfFormat("%8.3f");  //格式化输出为8.3f
					bw.write("RSO DATE    RSOD    RSOD    RSOD    RSOD    RSOD    RSOD    RSOD    RSOD    RSOD");
					bw.newLine();                                    //写入输出的活力时间行
					bw.write("        ");
					DateTimeFrequencyRecord rec;
					for(int i=0; i<number; ++i) {
						rec = (DateTimeFrequencyRecord) outputList.get(i);
						bw.write(format.sprintf(rec.getJuilianDay()));  //把Julian日期写入，以8.3格式化
					}
					bw.newLine();
					bw.newLine();
					bw.write("RSO FREQ    RSOF    RSOF    RSOF    RSOF    RSOF    RSOF    RSOF    RSOF    RSOF");
					bw.newLine();
					bw.write("        ");
					for(int i=0; i<number; ++i) {
						rec = (DateTimeFrequencyRecord) outputList.get(i);
						bw.write(format.sprintf(rec.getFrequency()));   //写入输出重启动信息的频率
					}
					bw.newLine();                                        //换行新开始一行
					bw.newLine();                                        //再加入一个空行以分开
				}
				
				// The input restart file name follows eight spaces as given, with no quoting or
				// padding.
				if (restartInfo.shouldInputRestartFile()) {    //如果需要读取重启动文件
					bw.write("RSI FILE..................................RSIFN.................................");
					bw.newLine();
					bw.write("        ");
					bw.write(restartInfo.getInputRestartFilename());   //写入读取重启动文件的文件名
					bw.newLine();
					bw.newLine();
				}                                //换行新开一行，并再加入一个空行分开即可
			}
			catch( IOException e) {
				printErrorMessage(info.uiWrapper, "Error writing W2 changes file: Restart Info. Error=" + e);
				return false;
			}
		}
		return true;                          //最后如果所有工作完成，则返回成功的标志
	}


	
	/**
	 * A missing or empty w2.err means no errors; any content is reported line by line as error
	 * messages and returns false, as does a read error.
	 */
	private boolean checkErrorFile(String pathname, ComputeInfo info)
	{
		File file = new File( pathname );
		if( !file.exists() )
		{
			return true;
		}
		if( file != null && file.length() > 0 )
		{
			BufferedReader br = null;
			try
			{
				br = new BufferedReader( new FileReader(pathname) );
				String line = br.readLine();
				while( line != null )
				{
					printErrorMessage(info.uiWrapper, line);
					line = br.readLine();
				}
				return false;
			}
			catch( IOException ioe )
			{
				System.out.println("checkErrorFile:**********error reading " + pathname + " Exception " + ioe );
			}
			finally
			{
				if( br != null )
				{
					try
					{
						br.close();
					}
					catch( IOException e ){}
				}
			}
			return false;
		}
		
		return true;
	}


	/**
	 * Builds dssout.npt from the bundled dssout.template, listing the W2 output files found in the
	 * working directory, then runs dssout.exe. The file is opened or, when openFile returns null,
	 * created; a RemoteException or a missing template returns false.
	 */
	private boolean writeDssOutFile(W2Alt modelAlternative, W2Model model, String controlFilePathName, ComputeInfo info) {
		String workingDir = RMAIO.getDirectoryFromPath(controlFilePathName);
		
		// open the dssout file
	    String filePath = workingDir + "/dssout.npt";
	    Identifier dssOutFileId = new Identifier(filePath);
	    Identifier dssOutFile;
	    try {
            if((dssOutFile = this.getFileManager().openFile(UserId.getUserId(), dssOutFileId)) == null) {
                dssOutFile = this.getFileManager().newFile(UserId.getUserId(), dssOutFileId);
            }
	    } catch (RemoteException e1) {
	        System.out.println("writeDssOutFile:****ERROR. RemoteException opening " + dssOutFileId.getPath() + " Error: " + e1);
	        printErrorMessage(info.uiWrapper, "Error Opening dssIn file");
	        return false;
	    }
	    // The template is read as a classpath resource, not from the working directory.
	    InputStream inStream = this.getClass().getClassLoader().getResourceAsStream("hec/rss/plugins/w2/dssout.template");
		if (inStream == null) {
			System.out.println("writeDssOutFile to get reader for dssout.template file");
			printErrorMessage(info.uiWrapper, "Failed to get reader for dssout.template file");
			return false;
		}
		BufferedReader br = new BufferedReader (new InputStreamReader(inStream));
		
		List templateList = new ArrayList();
		try {
		    String line;
		    while((line = br.readLine()) != null) {
		        // Template lines are trimmed, so markers such as %D match even when indented, and
		        // every copied line loses its indentation.
		        templateList.add(line.trim());
		    }
		}
		catch (IOException ioe) {
		    System.out.println("writeDssOutFile reading dssIn template file " + ioe);
		    return false;
		}
		finally {
		    try {
                br.close();
            } catch (Exception e) {
            }
		}
		
		// createDssOutFile returns null when the output file list cannot be read, which aborts
		// before anything is written.
		List newList = createDssOutFile(templateList, modelAlternative, model, controlFilePathName, info);
		if (newList != null) {
		    // write the dssOut File
		    HecFile hecfile = dssOutFile.getFile();
		    BufferedWriter bw = hecfile.getBufferedWriter();
		    String newLine;
		    boolean dataRead = true;
		    try {
		        for(int i=0; i<newList.size(); ++i) {
		            newLine = (String)newList.get(i);
		            bw.write(newLine);
		            bw.newLine();
		        }
		    }
		    catch (IOException ioe) {
		        System.out.println("writeDssOutFile:**** ERROR, writing " + dssOutFile.getPath() + " Error:" + ioe );
		        printErrorMessage(info.uiWrapper, "Error writing " + dssOutFile.getPath() + " Error:" + ioe );
		        dataRead = false;
		    }
		    finally {
		        if (bw != null) {
		            try {
                        bw.close();
                    } catch (IOException ioe2) {
                    }
		        }
		    }
		    if (dataRead == false) {
		        return false;
		    }
		}
		else {
		    return false;
		}
		
		// dssout.exe runs only after dssout.npt has been fully written and closed.
		if(runDssOutExe(workingDir, info)) {
		    return true;
		}
		else {
		    return false;
		}
	}


	/**
	 * If the user has indicated to do I/O of dssin and dssout,
	 * then write the identifiers to the dssin file.
	 */
	private boolean writeDssInFile( W2Alt modelAlternative, W2Model model, String controlFilePathName, ComputeInfo info )
	{
		// Fills the mappings' DSS paths, writes dssin.npt from the bundled dssin.template and runs
		// dssin.exe; a model with no DSS mappings skips all of it and succeeds.
		List dssMapping = model.getDssMapping();
		if( dssMapping.size() == 0 )
		{
			printMessage(info.uiWrapper, "No PriroVan to W2 DSS mappings defined for " + model.getName());
			return true;
		}
		
		// The simulation run named in the compute info is opened through the rss workspace; it
		// must be an RssSimRun to supply the alternative whose time series give the DSS paths.
		Manager manager = openManager("rss", info.simRunPath);
		if( !(manager instanceof RssSimRun) )
		{
			printErrorMessage(info.uiWrapper, "Failed to find PriroVan Alternative" );
			return false;
		}
		RssSimRun simulation = (RssSimRun)manager;
		
		// setDssPathing runs before createDssInFile, since the %p markers write each mapping's
		// stored DSS path.
		if( !setDssPathing( dssMapping, info, simulation.getRssAlt()))
		{
			return false;
		}
		
		String workingDir = RMAIO.getDirectoryFromPath(controlFilePathName);
		
		// open the dssin file
	    String filePath = workingDir + "/dssin.npt";
	    Identifier dssFileId = new Identifier(filePath);
	    Identifier dssFile;
	    try {
            if((dssFile = this.getFileManager().openFile(UserId.getUserId(), dssFileId)) == null) {
                dssFile = this.getFileManager().newFile(UserId.getUserId(), dssFileId);
            }
	    } catch (RemoteException e1) {
	        System.out.println("writeDssInFile:****ERROR. RemoteException opening " + dssFileId.getPath() + " Error: " + e1);
	        printErrorMessage(info.uiWrapper, "Error Opening dssIn file");
	        return false;
	    }
		// newFile can also return null, which ends here with false.
		if (dssFile == null) {
			System.out.println("writeDssInFile:failed to open " + dssFileId.getPath());
			printErrorMessage(info.uiWrapper, "failed to open W2 file " + dssFileId.getPath());
			return false;
		}
		InputStream inStream = this.getClass().getClassLoader().getResourceAsStream("hec/rss/plugins/w2/dssin.template");
		if (inStream == null) {
			System.out.println("writeDssInFile to get reader for dssin.template file");
			printErrorMessage(info.uiWrapper, "Failed to get reader for dssin.template file");
			return false;
		}
		BufferedReader br = new BufferedReader (new InputStreamReader(inStream));
		
		List templateList = new ArrayList();
		try {
		    String line;
		    while((line = br.readLine()) != null) {
		        templateList.add(line.trim());
		    }
		}
		catch (IOException ioe) {
		    System.out.println("writeDssInFile:****ERROR reading dssIn template file " + ioe);
		    return false;
		}
		finally {
		    try {
                br.close();
            } catch (Exception e) {
            }
		}
		
		List newList = createDssInFile(templateList, modelAlternative, model, controlFilePathName, info);
		if (newList != null) {
		    // write the dssIn File
		    HecFile hecfile = dssFile.getFile();
		    BufferedWriter bw = hecfile.getBufferedWriter();
		    String newLine;
		    boolean dataRead = true;
		    try {
		        for(int i=0; i<newList.size(); ++i) {
		            newLine = (String)newList.get(i);
		            bw.write(newLine);
		            bw.newLine();
		        }
		    }
		    catch (IOException ioe) {
		        System.out.println("writeDssInFile:**** ERROR, writing " + dssFile.getPath() + " Error:" + ioe );
		        printErrorMessage(info.uiWrapper, "Error writing " + dssFile.getPath() + " Error:" + ioe );
		        dataRead = false;
		    }
		    finally {
		        if (bw != null) {
		            try {
                        bw.close();
                    } catch (IOException ioe2) {
                    }
		        }
		    }
		    if (dataRead == false) {
		        return false;
		    }
		}
		else {
		    return false;
		}
		// dssin.exe is launched only after dssin.npt has been written and closed.
		if(runDssInExe(workingDir, info)) {
		    return true;
		}
		else {
		    return false;
		}
	}
	
	
	/**
	 * Used instead of dssin.exe. Each mapped PriroVan record is read from the forecast DSS file and
	 * its values are written into the W2 input file in place. Lines up to the first one starting
	 * with "jday" (any case) are kept verbatim. After that header, each line is split at column 8
	 * into a date and a value.
	 */
	private boolean editW2Files(W2Alt modelAlternative, W2Model model, String controlFilePathName, ComputeInfo info) {
		BufferedReader br = null;
		BufferedWriter bw = null;
		List dssMapping = model.getDssMapping();
		if( dssMapping.size() == 0 )
		{
			printWarningMessage(info.uiWrapper, "No PriroVan to W2 DSS mappings defined.");
			return true;
		}
		Manager manager = openManager("rss", info.simRunPath);
		if( !(manager instanceof RssSimRun) )
		{
			printErrorMessage(info.uiWrapper, "Failed to find PriroVan Alternative" );
			return false;
		}
		RssSimRun simulation = (RssSimRun)manager;
		
		if( !setDssPathing( dssMapping, info, simulation.getRssAlt()))
		{
			return false;
		}
		
		DSSIdentifier dssPath = new DSSIdentifier();
		// Every record is read over the run window from the forecast path's output DSS file; only
		// the pathname changes per mapping.
		dssPath.setTimeWindow( info.runTimeWindow.getStartTime(), info.runTimeWindow.getEndTime() );
		DSSManager dssManager = null;
		try
		{
			dssManager = (DSSManager)getDSSFileManager().getRemote();
		}
		catch(RemoteException re )
		{
			System.out.println("editW2Files:****ERROR. RemoteException retriving DSSFileManager " + re);
			printErrorMessage(info.uiWrapper, "Error retrieving DSSFileManager");
			return false;
		}
		if( dssManager == null )
		{
			printErrorMessage(info.uiWrapper, "Failed to get DSSFileManager");
			return false;
		}
		
		String dssFileName =  info.forecastpath + "/" + info.outputDSSFileName;
		//获得dss文件的绝对地址
		dssPath.setFileName(dssFileName);
		for( int i = 0; i < dssMapping.size(); i++ )
		{
			W2DssConnection dssConn = (W2DssConnection)dssMapping.get(i);
			dssPath.setDSSPath(dssConn.getDssPath());
			DSSArrayContainer container = null;
			try
			{
				container = dssManager.read(dssPath);
			}
			catch(Exception e)
			{
				System.out.println("editW2Files:***** Exception retrieving TimeSeries " + e );
				return false;
			}
			// A mapping with no values read stops the whole edit with false; files already
			// rewritten for earlier mappings stay rewritten.
			if( container == null || container.numberRead <= 0 )
			{
				System.out.println("editW2Files:***** No PriroVan DSS data read for " + dssPath );
				printErrorMessage(info.uiWrapper, "No PriroVan DSS data read for " + dssConn + " from " + dssPath );
				return false;
			}
			String inFileName = dssConn.getW2File();
			String inFilePathName = info.forecastpath + "/" + inFileName;
			printMessage(info.uiWrapper, "Editing " + inFilePathName);
			try
			{
				br = new BufferedReader( new FileReader(inFilePathName) );
			}
			catch( FileNotFoundException fnf )
			{
				System.out.println("editW2Files: FileNotFoundException " + fnf );
				printErrorMessage(info.uiWrapper, "Failed to find W2 file " + inFilePathName );
				return false;
			}

			List lines = new ArrayList();
			boolean datalinesDone = false;
			try
			{
				String line = br.readLine();
				while( line != null )
				{
					// The jday line itself is kept as text and turns every later line into a data
					// row; the match ignores case.
					if( line.toLowerCase().startsWith("jday") )
					{
						datalinesDone = true;
						lines.add(line);
					}
					else if( !datalinesDone )
					{
						lines.add(line);
					}
					else
					{
						// Data rows must be at least 8 characters long or substring throws; the
						// remaining text is parsed by RMAIO.parseDouble.
						String dateStr = line.substring(0,8);
						String valStr = line.substring(8);
						lines.add(new JulTimeData(dateStr, RMAIO.parseDouble(valStr)));
					}
					line = br.readLine();
				}
			}
			catch(IOException ioe)
			{
				// A read error is only printed; the lines read up to that point are still
				// processed and written back.
				System.out.println("IOException " + ioe);
				ioe.printStackTrace();
			}
			finally
			{
				if( br != null )
				{
					try
					{
						br.close();
					}
					catch(IOException e)
					{
						System.out.println("IOException " + e);
						e.printStackTrace();
					}
				}
			}
			
			int dssIndex = 0;
			for( int j = 0; j < lines.size(); j++ )
			{
				// The second line of the file is replaced by the record's units, left-justified to
				// 11 characters, when the record has units.
				if( j == 1 && container.getUnits() != null && container.getUnits().length() > 0 )
				{
					lines.set(1, RMAIO.leftJustify(11, container.getUnits()).toString() );
				}
				Object obj = lines.get(j);
				if( obj instanceof JulTimeData )
				{
					JulTimeData jtd = (JulTimeData)obj;
					// DSS values replace data rows in order; with 100 rows and 80 values the last
					// 20 rows keep their old values, and surplus values are ignored.
					if( dssIndex < container.numberRead )
					{
						jtd.value = container.dataArray[dssIndex++];
					}
				}
			}
			try
			{
				// The W2 file is overwritten in place, header lines as text and data rows through
				// JulTimeData.toString.
				bw = new BufferedWriter( new FileWriter(inFilePathName) );
				for( int j = 0; j < lines.size(); j++ )
				{
					Object obj = lines.get(j);
					bw.write( obj.toString() );
					bw.newLine();
				}
			}
			catch(IOException ioe)
			{
				System.out.println("IOException " + ioe);
				return false;
			}
			finally
			{
				if( bw != null )
				{
					try
					{
						bw.close();
					}
					catch(IOException e){}
				}
			}
		}
		return true;
	}
	
	/**
	 * Runs dssin.exe from the exe folder on the working directory; a nonzero exit is reported and
	 * returns false.
	 */
	private boolean runDssInExe(String workingDir, ComputeInfo info) {
		printMessage(info.uiWrapper, "Running dssin...");
		String exe = getExeFolder() + "/dssin.exe";
		int r = launchExe(exe, workingDir, info);
		if( r == 0 )
		{
			return true;
		}
		else
		{
			printErrorMessage(info.uiWrapper, "Failed to run dssin");
			return false;
		}
	}
	
	/**
	 * Works like runDssInExe for dssout.exe, except that info may be null, in which case messages
	 * to the user are skipped.
	 */
	private boolean runDssOutExe(String workingDir, ComputeInfo info) {
		if (info != null) {
			printMessage(info.uiWrapper, "Running dssout...");
		}
		String exe = getExeFolder() + "/dssout.exe";
		int r = launchExe(exe, workingDir, info);
		if( r == 0 )
		{
			return true;
		}
		else
		{
		    if (info != null) {
		        printErrorMessage(info.uiWrapper, "Failed to run dssout");
		    }
			return false;
		}
	}
	
	/**
	 * This method takes the contents of the dssout template file and fills in
	 * the DSS file, the year, the unit system and the W2 output files found in
	 * the working directory.
	 * 
	 * @param templateList List  The contents of the template file to use
	 * @param modelAlternative W2Alt  The W2 Alternative whose information is being written
	 * @param model W2Model  The W2 Model within W2Alternative whose information is being written
	 * @return List  A List of Strings for each line in the dssOut file
	 */
	private List createDssOutFile(List templateList, W2Alt modelAlternative, W2Model model, String controlFilePathName, ComputeInfo info)
	{
		int size = templateList.size();
		String workingDir = RMAIO.getDirectoryFromPath(controlFilePathName);

		// find the number of output files
		printMessage(info.uiWrapper, "Finding w2 output in " + workingDir);
		Vector list = null;
		try
		{
			// Output files are those matching ts*.opt and tw*.opt in the working directory, ts
			// matches first; entries that are directories are removed.
			list = getFileManager().getRemoteFileIDList(UserId.getUserId(), workingDir, "ts*.opt");
			list.addAll(getFileManager().getRemoteFileIDList(UserId.getUserId(), workingDir, "tw*.opt"));
			for(Iterator iter = list.iterator(); iter.hasNext();)
			{
				Identifier currentId = (Identifier) iter.next();
				if(currentId.isDirectory())
				{
					iter.remove();
				}
			}

		}
		catch (RemoteException e)
		{
			printErrorMessage(info.uiWrapper, "Error getting list of w2 outputfiles " + e);
			System.out.println("createDssOutFile: RemoteException " + e );
			return null;
		}
		printMessage(info.uiWrapper, "Found " + list.size()  + " output files");

		List newList = new ArrayList(size);
		for(int i=0; i<size; ++i)
		{
		    String line = (String) templateList.get(i);
		    // Markers are matched against whole trimmed lines: %D is the output DSS file relative
		    // to the working directory with platform separators, %f the number of output files, %y
		    // the start year, %o one line per output file or a single space when none exist, and
		    // %u deg-f when the unit system is 1, else deg-c. %y and %o also match in upper case.
		    if( "%D".equals(line) )
		    {
		        String wkFile = RMAIO.getRelativePath(workingDir,info.forecastpath + "/" + info.outputDSSFileName, true,false);
		        wkFile = wkFile.replace('/', File.separatorChar);
		        newList.add(wkFile);
		    }
		    else if ("%f".equals(line) ) {
		    	if (list != null) {
		    		newList.add(String.valueOf(list.size())); //设置输出文件的个数
		    	}
		    	else {
		    		newList.add("0");
		    	}
		    }
		    else if ("%y".equalsIgnoreCase(line)) {
		    	int year = info.runTimeWindow.getStartTime().year();  //设置年
		    	newList.add(String.valueOf(year));
		    }
		    else if ("%o".equalsIgnoreCase(line)) {
		    	if (list != null && list.size() > 0) {
		    		for(int j=0; j< list.size(); ++j) {
		    			Identifier fileId = (Identifier) list.get(j);
		    			newList.add(fileId.toString());  //添加到输出文件的Id中
		    		}
		    	}
		    	else {
		    		newList.add(" ");
		    	}
		    }
		    else if ("%u".equals(line)) {
		    	if (getUnitSystem() == 1) {
		    		newList.add("deg-f");
		    	}
		    	else {
		    		newList.add("deg-c");
		    	}
		    }
		    else { 
		        // Any other line is copied unchanged.
		        newList.add(line);
		    }
		}
		return newList;
	}

	/**
	 * This method takes the contents of the dssin template file and uses it
	 * to write the identifiers to the dssIn file.
	 * 
	 * @param templateList List  The contents of the template file to use
	 * @param modelAlternative W2Alt  The W2 Alternative whose information is being written
	 * @param model W2Model  The W2 Model within W2Alternative whose information is being written
	 * @return List  A List of Strings for each line in the dssIn file
	 */
	private List createDssInFile(List templateList, W2Alt modelAlternative, W2Model model, String controlFilePathName, ComputeInfo info)
	{
		// Fills dssin.template, expanding the %zs..%ze block once per DSS mapping and the %os..%oe
		// block once per W2 file split across several mappings.
		int size = templateList.size();
		List newList = new ArrayList(size);
		List dssMapping = model.getDssMapping();
	    Identifier controlFile = new Identifier(controlFilePathName);
	    RmiFileManager fileManager = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
	    try {
	        // The control file is opened through the client application's remote file manager; a
	        // RemoteException returns null, which aborts writeDssInFile.
	        fileManager.openFile(ClientApp.app().getUser(), controlFile);
	    } catch (RemoteException e1) {
	        System.out.println("createDssInFile: ****ERROR RemoteException " + e1 );
	        return null;
	    }
	    String workingDir = RMAIO.getDirectoryFromPath(controlFilePathName);

		model.findflows(workingDir, getExeFolder(), fileManager);

	
		HecTime htStart = info.runTimeWindow.getStartTime();
		htStart.showTimeAsBeginningOfDay(true);
		
		// Maps each split W2 file to the FilePosition of every mapping that feeds it;
		// LinkedHashMap keeps the files in order of first use, which sets the order of the %os
		// blocks.
		Map optFile = new LinkedHashMap();
		for(int i=0; i<size; ++i)
		{
		    String line = (String) templateList.get(i);
		    // %D is the output DSS file relative to the working directory, %n the mapping count,
		    // and %d and %t the run start date and time.
		    if( "%D".equals(line) )
		    {
		        String wkFile = RMAIO.getRelativePath(workingDir,info.forecastpath + "/" + info.outputDSSFileName, true,false);
		        wkFile.lastIndexOf('.');
		        newList.add(wkFile.replace('/', File.separatorChar));
		    }
		    else if ("%n".equals(line) ) {
		    	newList.add(String.valueOf(dssMapping.size()));
		    }
		    else if ("%d".equals(line) ) {
		    	newList.add(info.runTimeWindow.getStartTime().date(0));
		    }
		    else if ("%t".equals(line) ) {
		    	newList.add(info.runTimeWindow.getStartTime().time());
		    }
		    else if ("%zs".equals(line) ) {
		    	List zlines = new ArrayList();
		    	// Collects the lines after %zs up to and including %ze. The inner loop leaves i
		    	// one past %ze, so i is stepped back to the %ze line and the for loop resumes
		    	// after it; without %ze the block runs to the end of the template.
		    	i++;
		    	while(i<size) {
		    	    String zline = (String) templateList.get(i++);
		    	    zlines.add(zline);
		    	    if ("%ze".equals(zline) ) {
		    	    	break;
		    	    }
		    	}
		    	--i;
		    	int zlinesSize = zlines.size(); 
		    	// The block is written once per mapping, so with three mappings its lines appear
		    	// three times, each filled with that mapping's values.
		    	for(int j=0; j<dssMapping.size(); ++j) {
		    		W2DssConnection con = (W2DssConnection) dssMapping.get(j);
		    		for(int k=0; k<zlinesSize; ++k) {
		    			String zline = (String) zlines.get(k);
		    			if ("%p".equals(zline)) { //替换为DSS路径
		    				newList.add(con.getDssPath());
		    			}
		    			else if ("%o".equals(zline)) {
		    				String file = RMAIO.getFileFromPath(con.getW2File());
		    				// When a mapping's flow count is above 1, its flow index is inserted
		    				// before the extension of the file name, and its 1-based mapping
		    				// position is recorded under the original file name; mappings 2 and 3
		    				// feeding one file record positions 2 and 3.
		    				if (con.getFlowCount() > 1) {   //如果流量个数大于1
		    				    List filePositionList = (List) optFile.get(file);
		    				    if (filePositionList == null) {
		    				    	filePositionList = new ArrayList();
		    				    	optFile.put(file, filePositionList);
		    				    }
		    				    String extension = RMAIO.getFileExtension(file);
		    				    file =  RMAIO.getFileNameNoExtension(file);
		    				    file =  file + con.getFlowIndex() + extension;
		    				    newList.add(file);
		    				    filePositionList.add(new FilePosition(file,j+1));
		    				}
		    				else {
		    					newList.add(file);
		    				}
		    			}
		    			else if ("%i".equals(zline)) {
		    				// %i is the time step in minutes.
		    				newList.add(String.valueOf(info.runTimeWindow.getTimeStepMinutes()));
		    			}
		    			else if ("%r".equals(zline)) {
		    				int totalSteps = info.runTimeWindow.getNumSteps();
		    				int lookback = info.runTimeWindow.getNumLookbackSteps();
		    				// %r is the record count, run steps minus lookback steps plus one; 48
		    				// steps with 24 of lookback give 25.
		    				int records = totalSteps - lookback + 1;
		    				newList.add(String.valueOf(records));
		    			}
		    			else if ("%ze".equals(zline)) { 
		    				break;
		    			}
		    			else {
		    				newList.add(zline);
		    			}
		    		}
		    	}
		    }
		    else if ("%N".equals(line)) {
		    	// %N is the number of distinct split files, so it must come after the %zs block
		    	// that fills optFile.
		    	newList.add(String.valueOf(optFile.size()));  //输出所有文件的数目，根据使用的文件个数
		    }
		    else if ("%os".equals(line)) {
		    	List oppZlines = new ArrayList();
		    	i++;
		    	while(i<size) {
		    	    String oppZline = (String) templateList.get(i++);
		    	    oppZlines.add(oppZline);
		    	    if ("%oe".equals(oppZline) ) {
		    	    	break;
		    	    }
		    	}
		    	--i;
		    	int oppZlinesSize = oppZlines.size();
		    	
		    	// The %os block is collected and stepped back like %zs, then repeated per split
		    	// file, with %f its position count, %F its positions joined by commas such as 2,3,
		    	// and %c the file name.
		    	Iterator iter = optFile.keySet().iterator();
		    	while (iter.hasNext()) {
		    		String fileName = (String) iter.next();
		    		List filePositionList = (List) optFile.get(fileName);
		    		for(int k=0; k<oppZlinesSize; ++k) {
		    			String oppZline = (String) oppZlines.get(k);
		    			if ("%f".equals(oppZline)) {
		    				newList.add(String.valueOf(filePositionList.size()));
		    			}
		    			else if ("%F".equals(oppZline)) { //最后设置结果输出的位置
		    				String numberToken = "";
		    				for(int m=0; m<filePositionList.size(); ++m) {
		    					if (numberToken.length() > 0) {
		    						numberToken = numberToken.concat(",");
		    					}
		    					FilePosition aPos = (FilePosition) filePositionList.get(m);
		    					numberToken = numberToken.concat(String.valueOf(aPos.position));
		    				}
		    				newList.add(numberToken);
		    			}
		    			else if ("%c".equals(oppZline)) { //设置结果输出文件的文件名
		    				newList.add(fileName);
		    			}
		    			else if ("%oe".equals(oppZline)) {
		    				break;
		    			}
		    			else {
		    				newList.add(oppZline);
		    			}
		    		}
		    	}
		    }
		    else { 
		        newList.add(line);
		    }
		}
		return newList;
	}
	
	/**
	 * Matches each mapping to an active PriroVan time series by display name and variable id and
	 * stores its DSS path. The first unmatched mapping returns false. The first 11 characters of
	 * the run name, the reservoir model's part, are the run id, so a shorter name throws.
	 */
	private boolean setDssPathing( List mapping, ComputeInfo info, RssAlt alt )
	{
		RssSystem network = alt.getSystem();
		if( network == null )
		{
			System.out.println("getOutputDataLocations:failed to get Network from RssAlt " + alt);
			return false;
		}
		// All active time series proxies get DSS pathnames from fillDssPaths before any mapping is
		// matched, so each mapping stores the path built for this run id.
		List proxys = network.getActiveTSProxies(null, 0, 0);
		int numTs = proxys.size();
		List newList = new ArrayList(numTs);
		fillDssPaths( proxys, alt, info.modelAltname.substring(0, 11) );
		for( int i = 0; i < mapping.size(); i++ )
		{
			W2DssConnection dssConn = (W2DssConnection)mapping.get(i);
			boolean found = false;
			for( int j = 0; j < numTs; j++ )
			{
				TSRecordProxy proxy = (TSRecordProxy)proxys.get(j);
				if( proxy != null )
				{
					String keytmp = proxy.getName();
					String name = network.getNameForKeyString(keytmp);
					// A mapping takes the first non-null proxy whose display name equals its name
					// and whose variable id equals its id; later matches are ignored.
					if( name.equals(dssConn.getRssTscName()) &&
						proxy.getVariableId() == dssConn.getVarId() )
					{
						dssConn.setDssPath( proxy.getDSSPathname() );
						found = true;
						break;
					}
				}
			}
			if( !found )
			{
				printErrorMessage(info.uiWrapper, "Failed to find PriroVan DSS record for " + dssConn );
				return false;				
			}
		}
		
		return true;
	}
	
	private void fillDssPaths( List rssProxys, RssAlt rssalt, String altName )
	{
		// Builds a local RssRun from the alternative with the given run id, F-part multiplier 1
		// and an F part spanning the whole id, then sets each proxy's DSS pathname from it.
		RssRun rssrun = new RssRun();
		rssrun.setRunId(altName);
		rssrun.setName(rssalt.getName());
		rssrun.setWorkspace(rssalt.getWorkspace());
		rssrun.setProxyList(rssalt.getProxyList());
		rssrun.setAltPath(rssalt.getIdentifier().getPath());
		rssrun.setFpartMultiplier(1);
		rssrun.setFpartPos(0,altName.length());
		rssrun.updateOutputFPart();
		
		rssrun.getAlternative();

		//得到和ResSim步长相应的信息
		int interval = rssalt.getTimestep();
		int multBy = rssalt.getTimestepIncrement();
		// When the alternative's time step or increment is -1, fixed fallback values are used and
		// the log reports a 1 HOUR step.
		if( interval == -1 || multBy == -1 )
		{
			interval = 1;
			multBy = 2;
			System.out.println("fillDssPaths:set PriroVan alt " + rssalt + " timestep to 1 HOUR" );
		}
		rssrun.getRunTimeWindow().setTimeStep(interval,multBy);
		rssrun.getNetwork();
		
		int num = rssProxys.size();
		TSRecordProxy rssProxy;
		for( int i = 0; i < num; i++ )
		{
			rssProxy = (TSRecordProxy)rssProxys.get(i);
			// Every proxy's pathname is replaced, including proxies that match no mapping.
			rssProxy.setDSSPathname( rssrun.constructTSRecordProxyDssPath(rssProxy,"" ));
		}
	}
	
	/**
	 * Runs the command array in the working directory, logs its output and returns 0 for a zero
	 * exit code, otherwise 2, also on IOException; info must not be null here.
	 */
	private int launchExe(String[] cmd, String workingDir, ComputeInfo info)
	{
		int returnCode = 2;
		Runtime runtime = Runtime.getRuntime();
		try
		{
			System.out.println("launchExe:launching " + cmd[0] + " in directory " + workingDir );
			System.out.println("launchExe:cmd=");
			for( int i = 0; i < cmd.length; i++ )
			{
				System.out.println("\t" + cmd[i] );
			}
			Process process = runtime.exec(cmd,null, new File(workingDir));
			ProcessOutput output = waitForProcess(cmd[0], process);
			List processOutput = output.getProcessOutput();
			for( int i = 0; i < processOutput.size(); i++ )
			{
				printLogMessage(info.uiWrapper, (String)processOutput.get(i));
			}
			if( output.getExitCode() == 0 )
			{
				returnCode = 0;
			}
			else
			{
				printErrorMessage(info.uiWrapper, cmd[0] + " Exited with a non-zero return code of " + output.getExitCode() );
			}
		}
		catch( IOException ioe )
		{
			System.out.println("launchExe:IOException " + ioe );
			ioe.printStackTrace();
		}
		return returnCode;
	}
	
	private int launchExe(String exe, String workingDir, ComputeInfo info)
	{
		int returnCode = 2;
		Runtime runtime = Runtime.getRuntime();
		String[] cmd = new String[2];
		cmd[0] = exe;
		// The working directory, wrapped in double quotes, is the only argument, and the process
		// also runs in that directory.
		StringBuffer buf = new StringBuffer("\"").append(workingDir).append("\"");
		cmd[1] = buf.toString();
		try
		{
			System.out.println("launchExe:launching " + exe + " in directory " + workingDir );
			System.out.println("launchExe:cmd=");
			// Return codes are as for the array form, but info may be null, in which case messages
			// go to the console.
			if (info != null) {
				printLogMessage(info.uiWrapper, "launching " + exe + " in directory " + workingDir);
			}
			else {
				System.out.println("launchExe:launching " + exe + " in directory " + workingDir);
			}
			for( int i = 0; i < cmd.length; i++ )
			{
				System.out.println("\t" + cmd[i] );
			}
			Process process = runtime.exec(cmd,null, new File(workingDir));
			ProcessOutput output = waitForProcess(exe, process);
			List processOutput = output.getProcessOutput();
			for( int i = 0; i < processOutput.size(); i++ )
			{
				if (info != null) {
					printLogMessage(info.uiWrapper, (String)processOutput.get(i));
				}
				else {
					System.out.println((String)processOutput.get(i));
				}
			}
			if( output.getExitCode() == 0 )
			{
				returnCode = 0;
			}
			else
			{
				if (info != null) {
					printErrorMessage(info.uiWrapper, exe + " Exited with a non-zero return code of " + output.getExitCode() );
				}
				else {
					System.out.println("launchExe:" + exe + " Exited with a non-zero return code of " + output.getExitCode() );
				}
			}
		}
		catch( IOException ioe )
		{
			System.out.println("launchExe:IOException " + ioe );
			ioe.printStackTrace();
		}
		return returnCode;
	}
	
	private ProcessOutput waitForProcess(String processName, Process process)
	{
		// stdout and stderr are both read by ProcessOutputReader objects into one shared Vector;
		// an interrupted wait is only printed before exitValue is read.
		Vector processOutput = new Vector(100);
		BufferedReader br = new BufferedReader( new InputStreamReader(process.getInputStream()));
		BufferedReader err = new BufferedReader( new InputStreamReader(process.getErrorStream()));
		ProcessOutput output = new ProcessOutput(processName);
		new ProcessOutputReader(br,processOutput, "stdout", false, false);
		new ProcessOutputReader(err,processOutput, "stderr",false,true);
		try
		{
			process.waitFor();
		}
		catch(InterruptedException ie )
		{
			System.out.println("waitForProcess: InterruptedException " + ie );
		}
		int status = process.exitValue();
		output.setExitCode(status);
		System.out.println("waitForProcess:Process Exited with " + status );
		output.setProcessOutput(processOutput);
		return output;
	}
	
	/**
	 * Writes the same keys readConfiguration reads: name, description, exe folder as a relative
	 * path and extents, then one MapBegin..MapEnd block per map and each manager proxy's own
	 * block.
	 */
	protected void writeConfiguration(HecFile file) throws RemoteException
	{
		BufferedWriter bw = file.getBufferedWriter();
		try
		{
			String west = Double.toString(_extents.w);
			String east = Double.toString(_extents.e);
			String south = Double.toString(_extents.s);
			String north = Double.toString(_extents.n);


			RMAIO.fout(bw,"WorkspaceName=" + getTitleName() );		
			RMAIO.fout(bw,"WorkspaceDescription=" + getDescription() );
			
			if( _exeFolder != null )
				RMAIO.fout(bw,"W2ExeFolder=" + getRelativePath(_exeFolder));
			
			// Extents are skipped only when all four sides print as -Infinity.
			if( !west.equalsIgnoreCase("-infinity") ||
				!east.equalsIgnoreCase("-infinity") ||
				!south.equalsIgnoreCase("-infinity") ||
				!north.equalsIgnoreCase("-infinity") )
			{
				lineWrite(bw, "Extents=" + west + "," + east + "," + south + "," + north);
			}
			
			
			MapIdentifier map;
			for( int i = 0; i < _mapIdentifiers.size(); i++ )
			{
				map = (MapIdentifier)_mapIdentifiers.elementAt(i);
				lineWrite(bw,"");
				lineWrite(bw,"MapBegin");
				lineWrite(bw,"Name=" + map.getName());
				lineWrite(bw,"Description=" + map.getDescription());
				writePath( bw, map.getFile().getPath(), "Path=");
				lineWrite(bw,"Shown=" + map.getMapShown());
				lineWrite(bw,"Class=" + map.getClassName());
				// A map's glyph data record is wrapped in GlyphDataRecordBegin and
				// GlyphDataRecordEnd lines when present.
				GlyphDataRecord record = map.getGlyphDataRecord();
				if( record != null )
				{
					lineWrite( bw, "GlyphDataRecordBegin" );
					record.write(bw);
					lineWrite( bw, "GlyphDataRecordEnd" );
				}
				lineWrite(bw, "MapEnd");
			}
			
			ManagerProxy profile;
			for(int i = 0; i < _managerProxys.size(); ++i)
			{
				profile = _managerProxys.elementAt(i);
				// Null manager proxies are skipped.
				if( profile != null )
					profile.write(bw);
			}
						
			bw.close();
		}
		catch( Exception e )
		{
			System.out.println("Error closing output stream  " + e);
			e.printStackTrace();
		}
	}

	@Override
	public String getExeFolder()
	{
		// A child workspace defers to the exe folder of its base workspace's w2 child, so
		// setExeFolder on a child does not change what it returns; only a RemoteException falls
		// back to this workspace's own field.
		if( ((HecRmiWorkspaceImpl)(Object)_parentWorkspace).getBaseWorkspace() != _parentWorkspace )
		{
			try
			{
				W2RmiWorkspaceImpl basew2 = (W2RmiWorkspaceImpl)((HecRmiWorkspaceImpl)(Object)_parentWorkspace).getBaseWorkspace().getChildWorkspace("w2");
				return basew2.getExeFolder();
			}
			catch(RemoteException re)
			{
				System.out.println("getExeFolder:RMI Error " + re);
			}
		}
		return _exeFolder;
	}

	@Override
	public void setExeFolder( String newPath )
	{
		// The path is stored as given, while readConfiguration makes a configured folder absolute.
		_exeFolder = newPath;
	}
}
