package hec.rss.model;
import hec.clientapp.model.Manager;
import hec.clientapp.util.VersionUtilities;
import hec.heclib.util.intContainer;
import hec.io.HecFile;
import hec.io.Identifier;
import hec.map.MapObjectInterface;
import hec.model.ComputeCanceledCallback;
import hec.model.ConditionalBlock;
import hec.model.ModelVariable;
import hec.model.PairedValues;
import hec.model.SeasonalPairedValues;
import hec.model.TSManager;
import hec.rss.client.RSS;
import hec.watershed.model.Condition;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import mil.army.usace.hec.rmi.io.HecAsciiSerializer;
import mil.army.usace.hec.rmi.io.dbf.DbfFile;
import rma.util.IntVector;
import rma.util.RMAIO;

public class RssSystem extends Manager implements MapObjectInterface, ComputeCanceledCallback, TSManager, RssReturnStatusConstants
{
	private static List sharedList;

	int _version = -1; //system write version, used for handling updates during serialization.

	/// used to track version of PriroVan used to last save this document
	private String _prirovanVersion;

	Vector _elementVector = new Vector();
	
	private transient Operations operations = null;
	private transient Condition condition;
	private transient Vector cachedVector = null;

	private transient String baseDirectory = null;
	
	transient String description = null;
	private transient DbfFile dbfFile;
	private transient IntVector elementIndices = new IntVector(); // reservoir op ids that were deleted 
	private transient IntVector deletedReservoirSysOpIds = new IntVector(); // ReservoirSysOp ids that were deleted 
	private transient Vector pendingSysOps; // ReservoirSysOps to save
	private transient boolean conversionOccurred;
	private transient boolean forceModified = false;

	/** Check all ConditionalBlockRefs recursively.  Hit a leaf, update the reference. **/
	private void updateConditionalBlockRefs( ConditionalBlockRef cbRef )
	{
		ConditionalBlock cBlock;
		if( ( cBlock = cbRef.getConditionalBlock() ) != null)
		{
			List conditionals = cBlock.getConditionals();
			
			for ( int i = 0; i < conditionals.size(); ++i )
			{
				RssConditional conditional = ( RssConditional ) conditionals.get(i);
				
				List cbRefs = conditional.getConditionalBlockRefs(null);
				
				for ( int j = 0; j < cbRefs.size(); ++j )
				{
					ConditionalBlockRef tcbRef = ( ConditionalBlockRef ) cbRefs.get(j);
							
					tcbRef.updateReference( ); //try and update this reference
					
					//recurse
					this.updateConditionalBlockRefs( tcbRef );
				}				
			}
		}
	}
	
	/**
	 * This collects every ConditionalBlock under ifCon, including nested ones, grouped by block
	 * name. Several distinct blocks may share a name.
	 */
	private void getIfBlocks( RssConditional ifCon, Map<String, Set<ConditionalBlock>> iFBlocks, ReservoirOp resOp)
	{
		List ihfBlocks = ifCon.getConditionalBlocks(null);
		
		for ( int i = 0; i < ihfBlocks.size(); ++i )
		{
			Object ihfBlock = ihfBlocks.get(i);
			
			if ( ihfBlock instanceof ConditionalBlock )
			{ 
				ConditionalBlock condBlock = ( ConditionalBlock ) ihfBlock;
				
			    // Add the ConditionalBlock to the map of conditional blocks
				addConditionalBlockToMap( condBlock, iFBlocks );
				
				List conditionals = condBlock.getConditionals();
				
				for( int j = 0; j < conditionals.size(); ++j )
				{
				    RssConditional subIf = (RssConditional) conditionals.get(j);
					
					// Get the sub Ifs
					getIfBlocks( subIf, iFBlocks, resOp );
				}
			}
		}
	}

	/**
	 * Each nested block is swapped for a reference wrapping the same object, and the recursion
	 * continues into that object. Entries that are not ConditionalBlocks are left as they are.
	 */
	private void replaceConditionalBlockWithRef( ConditionalBlock cBlock )
	{
		List conditionals = cBlock.getConditionals();
		
		for ( int i = 0; i < conditionals.size(); ++i )
		{
			RssConditional conditional = ( RssConditional ) conditionals.get(i);
			
			List conditionalBlocks = conditional.getConditionalBlocks( null );
		
			//found a subobject, cast and recurse.
			for ( int j = 0; j < conditionalBlocks.size(); ++j )
			{
								
				Object object = conditionalBlocks.get(j);
				
				if ( object instanceof ConditionalBlock ) //recurse
				{ 
					ConditionalBlock subCBlock = ( ConditionalBlock ) object;
					
					//Create a reference to the object and replace it
					
					conditional.updateConditionaBlockWithRef( subCBlock, new ConditionalBlockRef( conditional, subCBlock ) );
					
					//Recurse
					this.replaceConditionalBlockWithRef( subCBlock );
				}
			}
		}
	}

	/**
	 * Adds the conditionalBlock to the map of conditionalBlocks
	 */
	private void addConditionalBlockToMap( ConditionalBlock conditionalBlock, Map<String, Set<ConditionalBlock>> map )
	{
	    Set cbSet = (Set) map.get( conditionalBlock.getName() );
	    
	    // The set is created on the first block of a given name. LinkedHashSet keeps discovery
	    // order and drops a block already added.
	    if ( cbSet == null )
	    {
	        cbSet = new LinkedHashSet();
	        map.put( conditionalBlock.getName(), cbSet );
	    }
	    
        cbSet.add( conditionalBlock );
	}
	
	@Override
	public boolean writeFile(Identifier identifier)
	{
		if(getReadOnly())
		{
        	System.out.println("File " + identifier.getFile().getPath() + " is marked readonly");
	    	return false;
        }

		// determine if there are any updates based on version number
		List<NetworkMigration> conversions = getRssSystemUpdates( this._version );
 
		// perform pre write updates to the network
		Map preWrite = preWriteUpdates( identifier, conversions );

		// The migration list and the pre-write keys are both built from the old _version before
		// this overwrite, so the saved object carries the new version while the migrations still
		// see the version the file was loaded with.
		this._version = 2029;		
		
		super.writeFile(identifier);
		
		HecFile recFile = identifier.getFile();
		
		System.out.println("writing " + recFile.getPath());
		 
		String version = getPriroVanVersionStamp();
		if( version != null)
		{
			this._prirovanVersion = version;	
		}
            
		// Reloading is blocked while the file and the op tables are written, and re-enabled in the
		// finally block below.
		setReloadOk(false);

		BufferedWriter bwr = null;
		
		try
		{
			bwr = recFile.getBufferedWriter();
			
			if(bwr == null)
			{
				return false;
			}
			
			bwr.write("System Name=" + getName());
			bwr.newLine();
			bwr.newLine();
			
			int pos;
			
			// This derives the companion DSS name from the save path, e.g. "net.rss" gives
			// "net.dss". If the path has no dot, description keeps its current value.
			if ( (pos = recFile.getPath().lastIndexOf(".")) >=0 )
			{
				String tmp = recFile.getPath().substring(0, pos);
				description = tmp.concat( ".dss" );
			}
			HecAsciiSerializer serializer = new HecAsciiSerializer(bwr);
			
			baseDirectory = RMAIO.getDirectoryFromPath(identifier.getPath());
			serializer.setWorkspacePath(baseDirectory);
			
			serializer.setFileManager(getFileManager());
			serializer.setDssFileManager(getDSSFileManager());
			
			boolean serialized = serializer.serializeObject(this);

			// A failed serialization is only reported. The method still saves the reservoir and
			// system ops and returns true.
			if (!serialized )
			{
				printErrorMessage("Failed to save " + getName() + " to file " + recFile.getPath() );
			}
			
			// baseDirectory and description are transient and are set only while this object is
			// serialized, so they are cleared straight after.
			baseDirectory = null;
			description = null;
		}
		catch (IOException e)
		{
			//Error opening the file, bail
			String message = "Failed to open file " + identifier.getPath();
			this.printMessage(message);
			
			return false;
		}
		
		// save all reservoir elements
		ReservoirElement resElement;
		ReservoirOp resOp;
		int indexiii = 0;
		
		// for each reservoir element
		for ( ; indexiii<_elementVector.size(); ++indexiii)
		{
			Object element = _elementVector.get(indexiii); 
			if ( element instanceof ReservoirElement )
			{	
				resElement = (ReservoirElement)element;
				resOp = resElement.getReservoirOp();
				saveReservoirOp( resOp, resElement._resOpDbfId );
			}
		}
		
		// save reservoir system operations 
		if ( pendingSysOps != null )
		{
			for ( int index = 0; index < pendingSysOps.size(); ++index )
			{
				ReservoirSysOp sysOp = (ReservoirSysOp)pendingSysOps.get(index);
				saveReservoirSysOp( sysOp, sysOp.getIndex() );
			}
		}
		
		// delete old reservoir operations that were deleted
		deleteReservoirOps ( elementIndices );
		deleteReservoirSysOps( deletedReservoirSysOpIds );
		
		// flush and close the output stream
		try
		{
			bwr.flush();
			bwr.close();
		}			
		catch(Exception e)
		{
			System.out.println("An error occured trying flush/close the output stream");
			System.out.println(e.getMessage());
			e.printStackTrace();				
		} 
		finally
		{
			// The finally block clears modified and conversionOccurred and allows reload even when
			// flush or close fails.
			this.setModified( false );
			setReloadOk(true);
			conversionOccurred = false;
		}
		
		// perform after write updates
		postWriteUpdates( preWrite, conversions );

		return true;
	}
		
	private String getPriroVanVersionStamp()
	{
		return VersionUtilities.getApplicationVersion( RSS.class );
	}
		
	private Map<String, String> preWriteUpdates( Identifier identifier, List<NetworkMigration> networkIds )
	{
		// This is never null; it stays empty unless forceModified is set.
		Map preWriteKeys = new LinkedHashMap<String, String>();
		if( forceModified )
		{			
			// These values are recorded before the write changes them, so each migration can
			// compare the old path and version against the new ones in postWrite.
			preWriteKeys.put( "getPath", _identifier.getPath() );
			
			preWriteKeys.put( "_version", Integer.toString( _version ) );
			
			for( NetworkMigration netId : networkIds )
			{
				netId.preWrite( this, preWriteKeys );
			}
		}
		
		return preWriteKeys; 
	}
	
	/**
     * check network file for pre-version updates
     * 
     * @param version version number
     * @return list of migrations to apply
     */
    private List<NetworkMigration> getRssSystemUpdates( int version )
    {
    	List<NetworkMigration> networkIds = new ArrayList<NetworkMigration>();
    	
    	if( V1028Migration.isPreVersion1028( version) )
    	{
    		networkIds.add( new V1028Migration() );
    	}
    	
        return networkIds;
    }
    
	private void postWriteUpdates( Map<String, String> preWriteMap, List<NetworkMigration> networkIds )
	{	
		if( forceModified && ( preWriteMap != null ) )
		{		
			for( NetworkMigration netId : networkIds )
			{
				netId.postWrite( this, preWriteMap );
			}
			
			// reset flag
			forceModified = false;
		}
	}
    
    public int getVersion()
    {
    	return this._version;
    }

    public String getLastSavedInPriroVanVersion()
    {
    	// A system that was never stamped with a version reports "unknown".
    	if( this._prirovanVersion != null )
    	{
    		return this._prirovanVersion;
    	}
    	else
    	{
    		return "unknown";
    	}
    }
	
	private boolean convertRules()
	{
		Vector reservoirElements = getElementVectorByClass(ReservoirElement.class );
		
		// A system with no reservoir elements reports no change.
		if ((reservoirElements == null) || (reservoirElements.size() == 0))
		{
			return false;
		}

		// This refreshes the time-series proxies first, because the elevation and inflow
		// conversions look up record proxies on storage elements.
		updateTSProxyList();
		
		boolean modified = false;
				
		for( int index = 0; index < reservoirElements.size(); index++ )
		{
				ReservoirElement reservoirElement = 
					(ReservoirElement)reservoirElements.get(index);
		
				ReservoirOp resOp = reservoirElement.getReservoirOp();
				
				if (resOp != null)
				{
					Vector controllers = resOp.getControllers();

					int controllerCount = controllers.size();

					for (int k = 0; k < controllerCount; ++k )
					{
						OpController controller = (OpController)controllers.get(k);
						
						// A failure converting one controller is logged and the remaining
						// controllers are still converted.
						try
						{
							boolean converted = convertRules(controller._ruleTable);
							if (converted)
							{
								modified = true;
							}
						}
						catch (Exception e)
						{
							System.out.println( "convertRules:Error converting rules for "+controller);
							e.printStackTrace( System.out );
						}
						
					}
				}
		}
			
		return modified;
	}

	private boolean convertRules(Map rules)
	{
		if (rules == null)
		{
			return false;
		}
		
		Set keys = rules.keySet();
		
		Iterator iter = keys.iterator();
		
		boolean changed = false;
		
		List ruleIndicesToRemove = new ArrayList();
		// The keys are copied first so that only rules present at the start are visited, while
		// values are replaced with rules.put.
		List keysList = new ArrayList();
		
		for (; iter.hasNext(); )
		{
			keysList.add(iter.next());
		}
		
		
		for (int i = 0; i < keysList.size(); ++i)
		{
				
			intContainer key = (intContainer)keysList.get(i);
				
			OpRule currentRule = (OpRule)rules.get(key);
				
			if (currentRule instanceof SpecFlowOpRule)
			{
				System.out.println("convertRules: converting Specified Flow Rule "+
						currentRule.getName());
				
				SpecFlowOpRule oldRule = (SpecFlowOpRule)currentRule;
					
				// Each replacement keeps the old name, description, index and controller so that
				// references by index still resolve to the new rule.
				ReleaseFuncOpRule newRule = new ReleaseFuncOpRule(
					currentRule.getName());
				newRule.setDescription(currentRule.getDescription());
				newRule.setIndex(currentRule.getIndex());
				newRule.setController(currentRule.getController());
				
				newRule.setTimeInterpolationType(oldRule.getInterpolationType());
				
				newRule.setSeasonalRecord(oldRule.getSeasonalRecord());
				newRule.setIndependentVariable(new IndependentVariable(1));
		
				// Rise/fall settings carry over only when the old condition is both valid and
				// enabled.
				if (oldRule.riseFallConditionIsValid() && 
						oldRule.getEnableRiseFallCondition())
				{
					newRule.setEnableRiseFallCondition(true);
					newRule.setRiseFallCondition(oldRule.getRiseFallCondition());
					newRule.setRiseFallTolerance(oldRule.getRiseFallTolerance());
					newRule.setParameterType(oldRule.getParameterType());
					newRule.setAveragingPeriod(oldRule.getAveragingPeriod());
				}
				
				DayOfWeekMultiplier oldMultiplier = oldRule.getMultiplier();
				
				// A null or default-valued multiplier turns the day-of-week multiplier off rather
				// than copying defaults.
				if (oldMultiplier == null || oldMultiplier.isDefaults())
				{
					newRule.setUseDayOfWeekMultiplier(false);
				}
				else
				{
					newRule.setUseDayOfWeekMultiplier(true);
					newRule.setMultiplier(oldMultiplier);
				}
				
				rules.put(key, newRule);
			}
			else if (currentRule instanceof ElevReleaseOpRule)
			{
				System.out.println("convertRules: converting Elevation Release Rule "+
						currentRule.getName());
				
				ElevReleaseOpRule oldRule = (ElevReleaseOpRule)currentRule;
				
				ReleaseFuncOpRule newRule = new ReleaseFuncOpRule(
					currentRule.getName());
				newRule.setDescription(currentRule.getDescription());
				newRule.setIndex(currentRule.getIndex());
				newRule.setController(currentRule.getController());


				IndependentVariable independentVariable = new
					IndependentVariable(2);
		
				ReservoirElement element = (ReservoirElement)oldRule.getOperationsElement();
				Element storageElement = (Element)element.getStorageElement();

				ModelVariable modelVariable = RssModelVariableSet.getModelVariable(10);
				
				independentVariable.setModalVariableInfo(
					((RssTSLocationObject)storageElement.getFunction()).getTSRecordProxy(10),
					storageElement,
					modelVariable);
		
				independentVariable.setTimeSeriesOptions(1, 0.0, 0.0);
				newRule.setIndependentVariable(independentVariable);

				newRule.setTimeInterpolationType(oldRule.getInterpolationType());
				newRule.setLimitType(oldRule.getLimitType());

				PairedValues elevtionRelease = oldRule.getElevationRelease();
				// This sets the interpolation type on the old rule's own PairedValues object
				// before wrapping it.
				elevtionRelease.setInterpolationType(oldRule.getInterpolationType());
				
				// The single curve is stored as one entry keyed "01Jan" and marked as having no
				// seasonal variation.
				SeasonalPairedValues extendedValues = new SeasonalPairedValues();
				extendedValues.setData(elevtionRelease, "01Jan");
				extendedValues.setHasSeasonalVariation(false);

				newRule.setFunctionRelease(extendedValues); 
		
				if (oldRule.riseFallConditionIsValid() && 
						oldRule.getEnableRiseFallCondition())
				{
					newRule.setEnableRiseFallCondition(true);
					newRule.setRiseFallCondition(oldRule.getRiseFallCondition());
					newRule.setRiseFallTolerance(oldRule.getRiseFallTolerance());
					newRule.setParameterType(oldRule.getParameterType());
					newRule.setAveragingPeriod(oldRule.getAveragingPeriod());
				}
				
				rules.put(key, newRule);
			}
			else if (currentRule instanceof ReleaseFunctionInflowOpRule)
			{
				System.out.println("convertRules: converting Release as a function of Inflow Rule "+
						currentRule.getName());
				
				ReleaseFunctionInflowOpRule oldRule = (ReleaseFunctionInflowOpRule)currentRule;
				
				ReleaseFuncOpRule newRule = new ReleaseFuncOpRule(
					currentRule.getName());
				newRule.setDescription(currentRule.getDescription());
				newRule.setIndex(currentRule.getIndex());
				newRule.setController(currentRule.getController());

				IndependentVariable independentVariable = 
					new IndependentVariable(2);
					
				independentVariable.setTimeSeriesOptions(0, 0.0, 0.0);

				ReservoirElement operationsElement = (ReservoirElement)oldRule.getOperationsElement();
				Element element = operationsElement.getStorageElement();

				ModelVariable modelVariable = RssModelVariableSet.getModelVariable(13);
							
				RssTSLocationObject location = (RssTSLocationObject)element.getFunction(); 

 
				independentVariable.setModalVariableInfo(
					location.getTSRecordProxy(13),
					operationsElement.getStorageElement(),
					modelVariable);
		
				
				newRule.setIndependentVariable(independentVariable);
		
				newRule.setLimitType(oldRule.getLimitType());
				newRule.setTimeInterpolationType(oldRule.getInterpolationType());
				
				if (oldRule.riseFallConditionIsValid() && 
						oldRule.getEnableRiseFallCondition())
				{
					newRule.setEnableRiseFallCondition(true);
					newRule.setRiseFallCondition(oldRule.getRiseFallCondition());
					newRule.setRiseFallTolerance(oldRule.getRiseFallTolerance());
					newRule.setParameterType(oldRule.getParameterType());
					newRule.setAveragingPeriod(oldRule.getAveragingPeriod());
				}
				
				PairedValues functionRelease = oldRule.getReleaseFunction(); 
				functionRelease.setInterpolationType(oldRule.getInterpolationType());
				SeasonalPairedValues extendedValues = new SeasonalPairedValues();
				
				extendedValues.setData(functionRelease, "01Jan");
				extendedValues.setHasSeasonalVariation(false);
				
				newRule.setFunctionRelease(extendedValues);
				
				rules.put(key, newRule);
			}
			else if (currentRule instanceof VariableTSBasedOpRule )
			{
				System.out.println("convertRules: WARNING VariableTSBasedOpRule "+
						currentRule.getName()+ " is being dropped. This rule type is bad.");
				// This rule is not replaced; it is only queued for deletion, but it still counts
				// as a change.
				ruleIndicesToRemove.add(currentRule);
			}
			else if (currentRule instanceof InputTSBasedOpRule )
			{
				System.out.println("convertRules: converting TS Parameter Based Release Rule "+
						currentRule.getName());
				InputTSBasedOpRule oldRule = (InputTSBasedOpRule)currentRule;
				
				ReleaseFuncOpRule newRule = new ReleaseFuncOpRule(
					currentRule.getName());
				newRule.setDescription(currentRule.getDescription());
				newRule.setIndex(currentRule.getIndex());
				newRule.setController(currentRule.getController());
				
				newRule.setLimitType(oldRule.getLimitType());
				
				newRule.setTimeInterpolationType(oldRule.getInterpolationType());
				
				IndependentVariable independentVariable = 
					new IndependentVariable(3);
				
				independentVariable.setTimeSeriesName(oldRule.getParameterName());
				independentVariable.setTimeSeriesOptions(0, 0.0, 0.0);
				newRule.setIndependentVariable(independentVariable);
				
				if (oldRule.riseFallConditionIsValid() && 
						oldRule.getEnableRiseFallCondition())
				{
					newRule.setEnableRiseFallCondition(true);
					newRule.setRiseFallCondition(oldRule.getRiseFallCondition());
					newRule.setRiseFallTolerance(oldRule.getRiseFallTolerance());
					newRule.setParameterType(oldRule.getParameterType());
					newRule.setAveragingPeriod(oldRule.getAveragingPeriod());
				}
				
				PairedValues parameterValueRelease = oldRule.getParameterValueRelease();           
				parameterValueRelease.setInterpolationType(oldRule.getInterpolationType());
				
				SeasonalPairedValues extendedValues = new SeasonalPairedValues();
				
				extendedValues.setData(parameterValueRelease, "01Jan");
				extendedValues.setHasSeasonalVariation(false);
				
				newRule.setFunctionRelease(extendedValues);
				
				rules.put(key, newRule);
			}
			else if (currentRule instanceof FlowLimitOpRule)
			{
				System.out.println("convertRules: converting Flow Limit Rule "+
						currentRule.getName());
				
				FlowLimitOpRule oldRule = (FlowLimitOpRule)currentRule;
				ReleaseFuncOpRule newRule = null;

				OperationsElement element = currentRule.getOperationsElement();
				
				// With no node index (below 0), the rule is replaced in place by a plain release
				// function rule. Otherwise the controller creates a downstream control rule and
				// the old rule is queued for deletion instead of being overwritten in the map.
				if(oldRule.getRssNodeIndex() < 0)
				{
					// Don't link to a Downstream Control Location
					newRule = new ReleaseFuncOpRule(currentRule.getName());
					newRule.setName(currentRule.getName());
					newRule.setIndex(currentRule.getIndex());
					newRule.setController(currentRule.getController());
					rules.put(key, newRule);
				}
				else
				{
					OpController controller = (OpController) element.getElementOp().getController();
					
					newRule = (ReleaseFuncOpRule) controller.newRule("Downstream Control Function", oldRule.getName(),oldRule.getRssNodeIndex());
					ruleIndicesToRemove.add(oldRule);
				}

				newRule.setDescription(currentRule.getDescription());
				
				IndependentVariable independentVariable = new IndependentVariable(0);
				newRule.setIndependentVariable(independentVariable);
				
				newRule.setLimitType(oldRule.getLimitType());
				newRule.setTimeInterpolationType(oldRule.getInterpolationType());

				DayOfWeekMultiplier oldMultiplier = oldRule.getMultiplier();
				
				if (oldMultiplier == null || oldMultiplier.isDefaults())
				{
					newRule.setUseDayOfWeekMultiplier(false);
				} 
				else
				{ 
					newRule.setUseDayOfWeekMultiplier(true);
					newRule.setMultiplier(oldMultiplier);
				}

				SeasonalPairedValues seasonalFlow = oldRule.getSeasonalRecord();
				
				newRule.setSeasonalRecord(seasonalFlow);
				if( newRule instanceof DownstreamCntrlOpRule)
				{
					OpController controller = element.getElementOp().getController(); 
					
					DownstreamCntrlOpRule newRule1 = (DownstreamCntrlOpRule) newRule;
					
					newRule1.setDownstreamControlLocationID( oldRule.getRssNodeIndex() );
					
					DownstreamOp downstreamOp = this.getDownstreamOp(newRule1.getDownstreamControlLocationID(), true);
					
					DownstreamOpRule downstreamOpRule = downstreamOp.getDownstreamOpRule(newRule1.getName());
					
					// Update any references to this rule in any op sets.
					int ctrlIndexi = oldRule.getController().getIndex();
					
					Vector opSets = element.getElementOp().getOperationSets();
					
					List refs = null;
					
					for( int j = 0; j < opSets.size(); ++j )
					{
						OpSet opSet = (OpSet)opSets.get(j);
						
						if ( opSet != null )
						{
							refs = new ArrayList();
							
							opSet.getAllRuleRefs(ctrlIndexi, oldRule.getIndex(), refs);
							
							int refListSize = refs.size();  
							
							for (int k = 0; k < refListSize; ++k)
							{
								OpRuleRef ruleRef = (OpRuleRef) refs.get(k);
								
								if (ruleRef != null)
								{
									ruleRef.setRule(newRule);
								}
							}

						}
						
					}

					
					// If no downstream rule with this name exists, the new rule is added as a
					// top-level rule with parent -1. Otherwise it copies the existing rule's child
					// data and records that rule as its parent.
					if( downstreamOpRule == null )
					{
						newRule1.setParentRuleIndex( -1 );
						downstreamOp.addRule( newRule1 );
					}
					else
					{
						downstreamOpRule.copyChildInto( (DownstreamCntrlOpRule) newRule1 );
						newRule1.setParentRuleIndex( downstreamOpRule.getIndex() );
					}
				}
			}
			else
			{
				// rule type needs no conversion
				continue;
			}
			// This is reached for every converted or dropped rule type. Unhandled types skip it
			// through continue.
			changed = true;
		}
		
		// Removal is deferred until after the loop so deleteOpRule never changes the rule table
		// while it is being walked. The list holds rule objects, not indices.
		for (int i = 0; i < ruleIndicesToRemove.size(); i++)
		{
			OpRule ruleToRemove = (OpRule)ruleIndicesToRemove.get(i);
			OperationsElement element = ruleToRemove.getOperationsElement();
			element.getElementOp().deleteOpRule(ruleToRemove);
		}
		
		return changed;
	}
}
