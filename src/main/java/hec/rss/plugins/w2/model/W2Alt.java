package hec.rss.plugins.w2.model;

import hec.clientapp.model.Manager;
import hec.clientapp.model.ManagerProxyList;
import hec.clientapp.model.ManagerProxyListContainer;
import hec.io.HecFile;
import hec.io.Identifier;
import hec.lang.UserId;
import hec.rss.model.XMLManager;

import java.io.BufferedWriter;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

import rma.util.RMAIO;

/**
 * Alternative manager for W2: holds the run-W2 flag and the W2 models, and saves them as a W2Alt
 * XML document with a W2Models child.
 */
public class W2Alt extends XMLManager
{
	public static final String FILE_EXT=".w2alt";
	
	// manager specific data
	private boolean _computeW2;

	// list of w2 models
	private List<W2Model> _modelList=new ArrayList<W2Model>();
	
	public W2Alt()
	{
	}
	
	public List<W2Model> getModelList()
	{
		return _modelList;
	}

	public void init()
	{
	}
	
	/**
	 * set indicator whether to run the w2 model with this alternative
	 * @param state
	 */
	public void setComputeW2(boolean state)
	{
		_computeW2=state;
	}

	/**
	 * return whether this alternative computes w2 output.
	 * @return If this is true, then compute w2 output.
	 */
	public boolean shouldComputeW2()
	{
		return _computeW2;
	}

	/**
	 * Call by parent load(Document doc) to load the 
	 * manager specific data.
	 * @param doc The document for this manager.
	 * @return true, if the data was loaded.
	 */
	protected boolean loadDocument(Document doc)
	{
		// Modified events stay off while fields are reset from the document. The finally block
		// turns them back on even if parsing throws, and setModified(false) then marks the loaded
		// state as unchanged.
		setIgnoreModifiedEvents(true);
		
		String data;
		// Cleared first so a reload replaces the models instead of appending to them.
		_modelList.clear();
		try
		{
			Element root=doc.getRootElement();
			setName(root.getAttributeValue("Name"));
			loadDescription(root);

			// A missing or non-"true" runW2 attribute reads as false.
			_computeW2=Boolean.parseBoolean(root.getAttributeValue("runW2"));
			
			// LastModified and Index are optional and keep their current values when absent. A
			// non-numeric value throws NumberFormatException out of this method after events are
			// turned back on.
			if ((data=root.getAttributeValue("LastModified"))!=null)
			{
				_lastModifiedTime=Long.parseLong(data);
			}			
			if ( (data=root.getAttributeValue("Index"))!=null)
			{
				_index=Integer.parseInt(data);
			}		
			
			Element modelsRoot=root.getChild("W2Models"); // child element to hold all w2models
			if (modelsRoot!=null)
			{
				W2Model model;
				Element element;
				List elementList=modelsRoot.getChildren();
				for (int i=0; i<elementList.size(); ++i)
				{
					element=(Element)elementList.get(i);
					// Children with other names are skipped, and a model whose loadData returns
					// false is dropped.
					if ("W2Model".equals(element.getName()))
					{
						model=new W2Model(this);
						if (model.loadData(element))
						{
							_modelList.add(model);
						}
					}
				}
			}
		}
		finally
		{
			setIgnoreModifiedEvents(false);
		}
		setModified(false);
		
		return true;
	}
	
	/**
	 * Return the user label associated with the specified w2 file and priroVan model.
	 * @param w2File The file output by w2.
	 * @param priroVanName The name of the PriroVan element that the w2 file is mapped to.
	 * @return A non-null string.
	 */
	public String getUserLabelForW2File(String w2File, String priroVanName)
	{
		W2Model model;
		DssOutData dout;
		// The first model in list order with a match wins. When none match, the result is "".
		for (int i=0; i<_modelList.size(); ++i)
		{
			model=_modelList.get(i);
			if (model != null)
			{
				dout=model.getUserLabelForW2File(w2File, priroVanName);
				if (dout != null)
				{
					return dout.getUserLabel();
				}
			}
		}
		
		return "";
	}
	
	/**
	 * Save the w2alt file.
	 * @param id The file id to save the file to.
	 * @return true, if the file was successfully saved, else false.
	 */
	public boolean writeFile(Identifier id)
	{
		// A null id counts as success with nothing written.
		if (id==null)
			return true;

		HecFile hecFile=id.getFile();
		if (hecFile==null)
		{
			System.out.println("writeFile:no File for "+id);
			return false;
		}
		BufferedWriter out=hecFile.getBufferedWriter();
		if (out==null)
		{
			System.out.println("writeFile:failed to get writer for "+hecFile);
			return false;
		}

		// create an xml document 								
		String data;
		Element root=new Element("W2Alt");
		Document doc=new Document(root);
		
		root.setAttribute("Name", getName());
		data=getDescription();
		// The description is written only when non-empty.
		if (data!=null && data.length()>0)
		{
			saveDescription(root);
		}
		root.setAttribute("Index", String.valueOf(getIndex()));
		root.setAttribute("LastModified", String.valueOf(getLastModifiedTime()));
		root.setAttribute("runW2", String.valueOf(_computeW2));
		
		Element modelsRoot=new Element("W2Models");
		root.addContent(modelsRoot);
		W2Model wModel;
		for (int i=0; i<_modelList.size(); ++i)
		{
			wModel=_modelList.get(i);
			// Each model appends its own element under W2Models in list order, which is the order
			// loadDocument reads them back.
			wModel.saveData(modelsRoot);
		}
		
		return saveDocument(doc, hecFile);
	}

	/**
	 * Update the w2 models with the same name as the given model.
	 * Stops at the first model that fails to copy.
	 * @param model The model to copy into the list.
	 * @return true, unless copying the model data failed.
	 */
	public boolean updateModel(W2Model model)
	{
		W2Model wModel;
		boolean status=true;
		for (int i=0; i<_modelList.size(); ++i)
		{
			wModel=_modelList.get(i);
			// Every model with this name is updated, not just the first. Names are compared
			// case-sensitively.
			if (wModel.getName().equals(model.getName()))
			{
				if (!wModel.copyModel(model))
				{
					status=false;
					break;
				}
			}
		}
		
		return status;
	}
	
	/**
	 * Return the specified w2 model object.
	 * @param modelName The name of the w2 model to be returned.
	 * @return The named W2Model.
	 */
	public W2Model getModel(String modelName)
	{
		W2Model model;
		for (int i=0; i<_modelList.size(); ++i)
		{
			model=_modelList.get(i);
			// Returns the first exact name match, or null when there is none.
			if (model.getName().equals(modelName))
			{
				return model;
			}
		}
		
		return null;
	}
	
	/**
	 * Save this manager in the specified directory.
	 * @param saveAsDirectory The directory to save this manager to.
	 * @param subManagerNamePrefix The prefix to add to the saved manager name/subName.
	 * @param managerProxyListContainer The container to add the saved manager to.
	 * @return The new manager copy, or null if the save operation failed.
	 */
	public Manager saveManagerAs(String saveAsDirectory, String subManagerNamePrefix, 
		ManagerProxyListContainer managerProxyListContainer)
	{
		// With no container given, the copy goes into this manager's own container.
		if (managerProxyListContainer==null)
		{
			managerProxyListContainer=_proxyList.getContainer();
		}
		ManagerProxyList proxyList=managerProxyListContainer.getManagerProxyList(_proxyList.getModel());
		
		Manager manager=proxyList.newManager(this.getClass().getName());
		Identifier saveAsId=getSaveAsId(saveAsDirectory, subManagerNamePrefix, 
			manager.getIndex());

		if (saveAsId==null)
			return null;

		manager.getIdentifier().copy(saveAsId);

		manager.getIdentifier().setName(subManagerNamePrefix+":"+getName());
		manager.setName(subManagerNamePrefix+":"+getName());
		manager.setDescription(getDescription());

		// This cast holds because newManager was asked for this class's name.
		W2Alt saveAsManager=(W2Alt)manager;
		
		saveAsManager._computeW2=_computeW2;
		// The copy gets its own list of cloned models, so edits to it do not reach this
		// alternative.
		saveAsManager._modelList=new ArrayList<W2Model>(_modelList.size());
		
		W2Model model;
		for (int i=0;i<_modelList.size();++i)
		{
			model=_modelList.get(i);
			
			W2Model saveAsModel=model.clone();
			saveAsModel.setAlt(saveAsManager);
			saveAsManager._modelList.add(saveAsModel);
			
			String fileName=model.getControlFilename();
			String name;
			String absolutePath;
			Identifier sourceIdentifier;
			Identifier saveIdentifier;
			
			// copy the controlFile's directory to the saveAs Directory
			if (fileName!=null && fileName.length()>0)
			{
				// get the original model directory path
				absolutePath=makeAbsolutePath(fileName);
				absolutePath=RMAIO.getDirectoryFromPath(absolutePath);
				// The whole directory that holds the source control file is copied.
				sourceIdentifier=new Identifier(absolutePath);
				
				// remove the subdirectory
				saveAsDirectory=saveAsManager.makeAbsolutePath(saveAsModel.getControlFilename());
				saveAsDirectory=RMAIO.getDirectoryFromPath(saveAsDirectory);
				saveAsDirectory=RMAIO.getDirectoryFromPath(saveAsDirectory);
				
				// make the model name be a subdirectory
				name=saveAsDirectory+"/"+subManagerNamePrefix+"-"+model.getName();
				
				// Example: base "/base", prefix "alt2" and model "m1" give the folder
				// "/base/alt2-m1".
				saveIdentifier=new Identifier(name);
				
				// make this the new relative path for the input control file
				name+="/"+RMAIO.getFileFromPath(fileName);
				saveAsModel.setControlFilename(name);
				// The control filename is stored relative to the new manager.
				saveAsModel.setControlFilename(saveAsManager.getRelativePath(saveAsModel.getControlFilename()));

				// and the new relative paths for the output dss files.
				for (int j=0; j<model.getDssMapping().size();++j)
				{
					// The clone's mapping is indexed by the source mapping's size, so both lists
					// must have the same length. Each W2 file keeps its name but moves into the
					// new folder, e.g. "/base/alt2-m1/LP1dnstr.opt", and is then made relative.
					W2DssConnection connection=saveAsModel.getDssMapping().get(j);
					name=saveAsDirectory+"/"+subManagerNamePrefix+"-"+model.getName();
					name+="/"+RMAIO.getFileFromPath(connection.getW2File());
					name=saveAsManager.getRelativePath(name);
					connection.setW2File(name);
				}
				
				try
				{
					// A RemoteException is only logged. The copy is still saved and returned
					// without the copied files.
					getFileManager().copyDirectory(sourceIdentifier, saveIdentifier);
				}
				catch(RemoteException e)
				{
					System.out.println("saveManagerAs: ****ERROR RemoteException copying W2 directory "+e);
				}
			}
		}
		
		// Saved only after every model has been cloned and repointed.
		proxyList.saveManager(UserId.getUserId(), saveAsManager);
		
		return manager;
	}

	/**
	 * The models' files are relative to the folder that holds this alternative's w2 folder: the
	 * watershed's, or for a simulation's copy the simulation's, whose folder its compute takes them
	 * from (ComputeInfo.forecastpath).
	 */
	@Override
	public String makeAbsolutePath(String path)
	{
		String folder = getHolderFolder();
		return folder == null || path == null || RMAIO.isFullPath(path) ? super.makeAbsolutePath(path) : folder + "/" + path;
	}

	@Override
	public String getRelativePath(String path)
	{
		String folder = getHolderFolder();
		return folder == null ? super.getRelativePath(path) : RMAIO.getRelativePath(folder, path);
	}

	/** the folder of the folder of this alternative's file */
	private String getHolderFolder()
	{
		String file = getIdentifier() == null ? null : getIdentifier().getPath();
		return file == null ? null : RMAIO.getDirectoryFromPath(RMAIO.getDirectoryFromPath(super.makeAbsolutePath(file)));
	}

	public void setW2Models(List<W2Model> w2Models)
	{
		// The same list instance is kept. A null argument leaves it empty.
		_modelList.clear();
		if (w2Models==null)
			return;
		
		_modelList.addAll(w2Models);
	}
}
