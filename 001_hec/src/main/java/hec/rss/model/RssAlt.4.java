package hec.rss.model;

import com.google.common.flogger.FluentLogger;

import hec.clientapp.model.Manager;
import hec.clientapp.model.TSDataSet;
import hec.heclib.util.intContainer;
import hec.io.HecFile;
import hec.io.Identifier;
import hec.lang.ModelReference;
import hec.model.RunTimeWindow;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.plugins.factories.AltPluginDataFactory;
import hec.rss.plugins.model.AbstractAltPluginData;
import hec.rss.plugins.model.AltPluginData;
import hec.rss.plugins.model.MissingAltPluginData;
import hec.rss.wq.model.AltWaterQualityOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import rma.util.RMAIO;

/**
 * Alternative whose settings are read from a line-oriented text file. The file holds key/value
 * lines and named sections, and each section is read by its own object from the same reader.
 */
public class RssAlt extends Manager implements AltInputReportInfc, Cloneable
{
    private static final FluentLogger logger = FluentLogger.forEnclosingClass();
    /**
     * Files without a Version key end up as 1000 after readFile.
     */
    private int _version = 1001;
    private transient RssSystem system = null;
    private transient TSDataSet inputTSDataSet = null;
    int _networkID = -1;
    String _systemPath = "";
    String _operationsPath = "";
    String _inputTSDataPath = "";
    String _outputTSDataPath = "";
    String _observedTSDataPath = "";
    Vector<String> _runList = new Vector<>();
    private OutputVerticalDatumType _outputVerticalDatumType = OutputVerticalDatumType.AS_DEFINED;
    private transient intContainer intHolder = new intContainer();
    private transient boolean loaded = false;
    protected int _timeStep = -1;
    protected int _timeIncrement = -1;

    protected int _flowComputeType = 0;
    Vector _hindcastData = new Vector();
    private Hashtable _useDiffAltResultsTable = new Hashtable();
    private boolean _replaceAllReleaseOverrides;
    private boolean _usingInflowFactors;
    /**
     * readFile keeps this at 0 or 1.
     */
    private int _inflowFactorType;
    private double _globalInflowFactor = 1.0;
    private List<InflowLocationFactor> _locationFactors = new ArrayList<>();
    private HotstartOptions _hotstartOptions = new HotstartOptions();
    boolean _computeHoldout = false;
    boolean _computeUnReg = true;
    boolean _computeCumLoc = true;
    int _logLevel = 3;

    private boolean _useYieldAnalysis = false;
    private YieldAnalysisType _selectedYieldAnalysis = YieldAnalysisType.RESERVOIR;
    private ReservoirYieldAnalysis _reservoirYieldAnalysis;
    private ReverseReservoirYieldAnalysis _reverseReservoirYieldAnalysis;
    private WaterAccountYieldAnalysis _waterAccountYieldAnalysis;
    private ReverseWaterAccountYieldAnalysis _reverseWaterAccountYieldAnalysis;
    private ReservoirStorageVsYieldAnalysis _reservoirStorageVsYieldAnalysis;
    /**
     * Stays at Integer.MIN_VALUE until a WaterAccountSetIndex key is read.
     */
    private int _waterAccountSetIndex = Integer.MIN_VALUE;

    private Map<String,PluginSettings> _pluginSettings = new HashMap<>();

    private List<AltPluginData> _pluginDataList = new ArrayList<>();
    private DssOutputData _dssOutputData = new DssOutputData(this);

    private List<ModelReference> _embeddedAltRefList = new ArrayList<>();
    private List<TsVariant> _inputTsVariants = new ArrayList<>();

    private boolean _useObsTSData = false;

    private boolean _copyOverrides;

    private String _inputGVDataPath;

    private transient PDCDataSet pdcDataSet = null;

    private String _inputWQTSDataPath;

    @Override
    public boolean reLoadFile(Identifier newName)
    {
        if(_reloadOk)
        {
            // readFile appends RssRun entries without clearing the run list, so the list is
            // emptied here first to avoid duplicates. The alt-results table and plugin settings
            // are not cleared by either method.
            _runList.removeAllElements();
            return readFile(newName);
        }
        else
        {
            return false;
        }
    }

    @Override
    public boolean readFile(Identifier name)
    {
        HecFile fin;
        if((fin = name.getFile()) == null)
            return false;
        // This flag is true only while the file is being read. It is reset on both the IOException
        // path and the success path.
        loaded = true;
        boolean versionFound = false;
        try
        {
            // These collections are emptied before reading so that a second read does not
            // duplicate entries. Scalar fields keep their previous values when the file omits
            // their keys.
            _hindcastData.clear();
            BufferedReader inbr;
            if((inbr = fin.getBufferedReader()) == null)
                return false;
            _locationFactors.clear();
            _embeddedAltRefList.clear();
            _inputTsVariants.clear();

            String line = inbr.readLine();
            System.out.println("readFile:" + this + " reading " + fin.getPath());
            while(line != null)
            {
                int index;
                // Any line holding character code 61 is split at its first occurrence into key and
                // value. Lines without it are checked against the section markers in the else-if
                // chain below.
                if((index = line.indexOf(61)) >= 0)
                {
                    try
                    {
                        String s = line.substring(0, index);
                        String value = line.substring(index + 1);
                        // Keys are matched in different ways. The ones using compareTo or equals
                        // are case-sensitive, while those using equalsIgnoreCase accept any case.
                        if(s.compareTo("RssAlt Name") == 0)
                        {
                            setName(value);
                        }
                        else
                            if(s.compareTo("RssAlt Description") == 0)
                            {
                                // The description is stored on one line with '|' in place of each
                                // newline. This turns them back into newlines.
                                setDescription(value.replace('|', '\n'));
                            }
                            else
                                if(s.compareTo("NetworkID") == 0)
                                {
                                    _networkID = RMAIO.parseInt(value, -1);
                                }
                                else
                                    if(s.compareTo("FlowComputeType") == 0)
                                    {
                                        _flowComputeType = RMAIO.parseInt(value, -1);
                                    }
                                    else if ("OutputVerticalDatum".equals(s))
                                    {
                                        try
                                        {
                                            // valueOf needs the exact enum constant name. Any
                                            // other value falls back to AS_DEFINED instead of
                                            // aborting the read.
                                            _outputVerticalDatumType = OutputVerticalDatumType.valueOf(value);
                                        }
                                        catch (IllegalArgumentException e)
                                        {
                                            System.out.println("Execption reading output vertical datum type: " + value);
                                            System.out.println(e.getMessage());
                                            _outputVerticalDatumType = OutputVerticalDatumType.AS_DEFINED;
                                        }
                                    }
                                    else if ("Version".equals(s))
                                    {
                                        _version = RMAIO.parseInt(value, _version);
                                        versionFound = true;
                                    }
                                    else if ("ComputeHoldouts".equals(s))
                                    {
                                        _computeHoldout = Boolean.parseBoolean(value);
                                    }
                                    else if ("ComputeUnreg".equalsIgnoreCase(s))
                                    {
                                        _computeUnReg = Boolean.parseBoolean(value);
                                    }
                                    else if ("ComputeCumLoc".equalsIgnoreCase(s))
                                    {
                                        _computeCumLoc = Boolean.parseBoolean(value);
                                    }
                                    else  if ("CopyOverrides".equalsIgnoreCase(s))
                                    {
                                        _copyOverrides = Boolean.parseBoolean(value);
                                    }
                                    else if ("UseObsTSData".equalsIgnoreCase(s))
                                    {
                                        _useObsTSData = Boolean.parseBoolean(value);
                                    }
                                    else if ("LogLevel".equalsIgnoreCase(s))
                                    {
                                        _logLevel = RMAIO.parseInt(value, _logLevel);
                                    }
                                    else
                                        if(s.compareTo("System Path") == 0)
                                        {
                                            _systemPath = makeAbsolutePath(value);
                                        }
                                        else
                                            if(s.compareTo("Operations Path") == 0)
                                            {
                                                _operationsPath = makeAbsolutePath(value);
                                            }
                                            else
                                                if(s.compareTo("InputTSData Path") == 0)
                                                {
                                                    _inputTSDataPath = makeAbsolutePath(value);
                                                }
                                                else
                                                    if(s.compareTo("OutputTSData Path") == 0)
                                                    {
                                                        _outputTSDataPath = makeAbsolutePath(value);
                                                    }
                                                    else if(s.compareTo("ObservedTSData Path") == 0)
                                                    {
                                                        _observedTSDataPath = makeAbsolutePath(value);
                                                    }
                                                    else if (s.compareTo("InputGVData") == 0)
                                                    {
                                                        _inputGVDataPath = makeAbsolutePath(value);
                                                    }
                                                    else if (s.compareTo("InputWQTSData") == 0)
                                                    {
                                                        _inputWQTSDataPath = makeAbsolutePath(value);
                                                    }
                                                    else
                                                        if(s.compareTo("RssRun") == 0)
                                                        {
                                                            _runList.addElement(value);
                                                        }
                                                        else if ("TimeStep".equalsIgnoreCase(s))
                                                        {
                                                            _timeStep = RMAIO.parseInt(value, _timeStep);
                                                        }
                                                        else if ("TimeIncrement".equalsIgnoreCase(s))
                                                        {
                                                            _timeIncrement = RMAIO.parseInt(value, _timeIncrement);
                                                        }
                                                        else if ("WaterAccountSet".equals(s))
                                                        {
                                                            // ignored
                                                        }
                                                        else if ("UseYieldAnalysis".equalsIgnoreCase(s))
                                                        {
                                                            _useYieldAnalysis = Boolean.parseBoolean(value);
                                                        }
                                                        else if ("SelectedYieldAnalysis".equalsIgnoreCase(s))
                                                        {
                                                            _selectedYieldAnalysis = YieldAnalysisType.fromString(value);
                                                        }
                                                        else if ("WaterAccountSetIndex".equalsIgnoreCase(s))
                                                        {
                                                            _waterAccountSetIndex = Integer.parseInt(value);
                                                        }
                                                        else if ("InputTsVariant".equalsIgnoreCase(s))
                                                        {
                                                            TsVariant tsVariant = new TsVariant();
                                                            String[] tokens;
                                                            // The value must split into exactly name,flag. Only
                                                            // a flag of "true", in any case, marks non-default
                                                            // input. Other lines are dropped.
                                                            if ((tokens = value.split(",")) != null && tokens.length == 2)
                                                            {
                                                                tsVariant.setName(tokens[0]);
                                                                if ("true".equalsIgnoreCase(tokens[1]))
                                                                {
                                                                    tsVariant.setHasNonDefaultInput(true);
                                                                }
                                                                _inputTsVariants.add(tsVariant);
                                                            }
                                                        }
                                                        else
                                                            if(s.compareTo("resOpSelection") == 0)
                                                            {
                                                                int ndx = value.indexOf(',');
                                                                addResOpSetSelection(Integer.parseInt(value.substring(0, ndx)),
                                                                        Integer.parseInt(value.substring(ndx + 1)));
                                                            }
                                                            else
                                                                if(s.compareTo("divOpSelection") == 0)
                                                                {
                                                                    int ndx = value.indexOf(',');
                                                                    addDivOpSetSelection(Integer.parseInt(value.substring(0, ndx)),
                                                                            Integer.parseInt(value.substring(ndx + 1)));
                                                                }
                                                                else
                                                                    if(s.compareTo("resSysOpSelection") == 0)
                                                                    {
                                                                        int ndx = value.indexOf(',');
                                                                        // The first part is parsed as a long here, unlike
                                                                        // the int keys of the two selections above.
                                                                        addResSysOpSetSelection(Long.parseLong(value.substring(0, ndx)),
                                                                                Integer.parseInt(value.substring(ndx + 1)));
                                                                    }
                                                                    else if(s.compareTo("Hindcast") == 0)
                                                                    {
                                                                        // The value has the form
                                                                        // objectKey;varId;typeId;constValue, e.g.
                                                                        // "R1;3;2;0.5", and its tokens are read in that
                                                                        // order.
                                                                        StringTokenizer st = new StringTokenizer(value, ";", false);
                                                                        HindcastData hd = new HindcastData();
                                                                        hd._objectKey = st.nextToken();
                                                                        hd._varId = RMAIO.parseInt(st.nextToken());
                                                                        hd._typeId = RMAIO.parseInt(st.nextToken());
                                                                        hd._constValue = RMAIO.parseDouble(st.nextToken());
                                                                        _hindcastData.addElement(hd);
                                                                    }
                                                                    else
                                                                        if(s.compareTo("ModifiedTime") == 0)
                                                                        {
                                                                            try
                                                                            {
                                                                                // A ModifiedTime value that does not parse is
                                                                                // ignored, and the last-modified time stays as it
                                                                                // was.
                                                                                setLastModifiedTime(Long.parseLong(value));
                                                                            }
                                                                            catch(NumberFormatException nfe)
                                                                            {
                                                                            }
                                                                        }
                                                                        else if ("UsingInflowFactors".equalsIgnoreCase(s))
                                                                        {
                                                                            _usingInflowFactors = Boolean.parseBoolean(value);
                                                                        }
                                                                        else if ("InflowFactorType".equalsIgnoreCase(s))
                                                                        {
                                                                            _inflowFactorType = RMAIO.parseInt(value);
                                                                            // Only types 0 and 1 are kept; any other number
                                                                            // becomes 0.
                                                                            if (_inflowFactorType != 0 && _inflowFactorType != 1)
                                                                            {
                                                                                _inflowFactorType = 0;
                                                                            }
                                                                        }
                                                                        else if ("GlobalInflowFactor".equalsIgnoreCase(s))
                                                                        {
                                                                            _globalInflowFactor = RMAIO.parseDouble(value);
                                                                        }
                                                                        else if ("LocalInflowFactor".equalsIgnoreCase(s))
                                                                        {
                                                                            StringTokenizer st = new StringTokenizer(value, ";");
                                                                            // The value must be exactly
                                                                            // basecase;alternative;factor. StringTokenizer drops
                                                                            // empty fields, so "a;;1.0" has two tokens and the
                                                                            // whole line is skipped.
                                                                            if (st.countTokens() != 3)
                                                                            {
                                                                                line = inbr.readLine();
                                                                                // The continue skips the readLine at the bottom of
                                                                                // the loop, so the next line must be fetched here or
                                                                                // the same line would be processed forever. The same
                                                                                // applies to every continue in this loop.
                                                                                continue;
                                                                            }

                                                                            String basecase = st.nextToken();
                                                                            String modelAlternative = st.nextToken();
                                                                            double inflowFactor = RMAIO.parseDouble(st.nextToken());
                                                                            // Entries with a blank base case or model
                                                                            // alternative are dropped.
                                                                            if (basecase != null && basecase.length() != 0 && (modelAlternative != null && modelAlternative.length() != 0))
                                                                            {
                                                                                _locationFactors.add(new InflowLocationFactor(basecase, modelAlternative, inflowFactor));
                                                                            }
                                                                        }
                                                                        else if ("ReplaceAllReleaseOverrides".equalsIgnoreCase(s))
                                                                        {
                                                                            _replaceAllReleaseOverrides = Boolean.parseBoolean(value);
                                                                        }
                                                                        else if ("EmbeddedAltRef".equalsIgnoreCase(s))
                                                                        {
                                                                            StringTokenizer st = new StringTokenizer(value, ";");
                                                                            // The value must be exactly
                                                                            // altName;file;embeddedFlag. Note that
                                                                            // ModelReference takes these in the order flag,
                                                                            // file, name.
                                                                            if (st.countTokens() != 3)
                                                                            {
                                                                                line = inbr.readLine();
                                                                                continue;
                                                                            }
                                                                            String altName = st.nextToken();
                                                                            String file = st.nextToken();
                                                                            int embedded = RMAIO.parseInt(st.nextToken());
                                                                            if (altName != null && altName.length() != 0 && (file != null && file.length() != 0))
                                                                            {
                                                                                _embeddedAltRefList.add(new ModelReference(embedded, file, altName));
                                                                            }
                                                                        }
                                                                        else if ("PluginSettings".equalsIgnoreCase(s))
                                                                        {
                                                                            Class c = null;
                                                                            try
                                                                            {
                                                                                // The value is a fully qualified class name that is
                                                                                // instantiated by reflection, so it needs an
                                                                                // accessible no-argument constructor. Instances that
                                                                                // are not PluginSettings are created and then
                                                                                // ignored.
                                                                                c = Class.forName(value);
                                                                            } catch (ClassNotFoundException e)
                                                                            {
                                                                                System.out.println("readFile: ClassNotFoundException " + e);
                                                                                line = inbr.readLine();
                                                                                continue;
                                                                            }
                                                                            Object testInstance = null;
                                                                            try
                                                                            {
                                                                                testInstance = c.newInstance();
                                                                            } catch (InstantiationException e)
                                                                            {
                                                                                System.out.println("readFile:InstantiationException "+e);
                                                                                line = inbr.readLine();
                                                                                continue;
                                                                            } catch (IllegalAccessException e)
                                                                            {
                                                                                System.out.println("readFile:IllegalAccessException "+e);
                                                                                line = inbr.readLine();
                                                                                continue;
                                                                            }
                                                                            if (testInstance instanceof PluginSettings)
                                                                            {
                                                                                PluginSettings pluginSettings = (PluginSettings)testInstance;
                                                                                try
                                                                                {
                                                                                    pluginSettings.setAlternative(this);
                                                                                    // The settings object reads its own lines from the
                                                                                    // shared reader, so it consumes lines the outer loop
                                                                                    // never sees. It is stored under its class name only
                                                                                    // when load reports success, and a later entry for
                                                                                    // the same class replaces an earlier one.
                                                                                    if (pluginSettings.load(inbr))
                                                                                    {
                                                                                        _pluginSettings.put(pluginSettings.getClass().getName(), pluginSettings);
                                                                                    }
                                                                                } catch (IOException e)
                                                                                {
                                                                                    System.out.println("readFile:error reading plugin settings for " + value
                                                                                    + " Error:"+e);
                                                                                    e.printStackTrace();
                                                                                }
                                                                            }
                                                                        }
                    } catch(StringIndexOutOfBoundsException e){}
                }
				else if ("UseDiffAltResultsTableBegin".equalsIgnoreCase(line))
				{
					line = inbr.readLine();
					// Lines in this section have the form objectKey;otherAltName;enabled with an
					// optional fourth ;sequence field. A repeated objectKey replaces the earlier
					// entry.
					while (!line.equalsIgnoreCase("UseDiffAltResultsTableEnd"))
					{
						StringTokenizer st = new StringTokenizer(line, ";");
						String objectKey = st.nextToken();
						String otherAltName = st.nextToken();
						String enabled = st.nextToken();
						String sequence = null;
						if (st.hasMoreTokens())
						{
							sequence = st.nextToken();
						}
						_useDiffAltResultsTable.put(objectKey, new AltOverride(Boolean.parseBoolean(enabled), otherAltName, sequence));
						line = inbr.readLine();
					}
				}
                else if ("DssOutputDataBegin".equalsIgnoreCase(line))
                {
                    _dssOutputData = new DssOutputData(this);
                    // Each section reader consumes lines up to its own end marker. The outer loop
                    // then reads the line after it. The DSS output data is replaced with a new
                    // object, while hotstart options are loaded into the existing object.
                    _dssOutputData.read(inbr);
                }
                else if ("Hotstart Options".equalsIgnoreCase(line))
                {
                    _hotstartOptions.loadData(inbr);
                }
                else if ("ReservoirYieldAnalysisBegin".equalsIgnoreCase(line))
                {
                    _reservoirYieldAnalysis = new ReservoirYieldAnalysis();
                    _reservoirYieldAnalysis.readFile(inbr);
                }
                else if ("ReverseReservoirYieldAnalysisBegin".equalsIgnoreCase(line))
                {
                    _reverseReservoirYieldAnalysis = new ReverseReservoirYieldAnalysis(this);
                    _reverseReservoirYieldAnalysis.readFile(inbr);
                }
                else if ("WaterAccountYieldAnalysisBegin".equalsIgnoreCase(line))
                {
                    _waterAccountYieldAnalysis = new WaterAccountYieldAnalysis();
                    _waterAccountYieldAnalysis.readFile(inbr);
                }
                else if ("ReverseWaterAccountYieldAnalysisBegin".equalsIgnoreCase(line))
                {
                    _reverseWaterAccountYieldAnalysis = new ReverseWaterAccountYieldAnalysis(this);
                    _reverseWaterAccountYieldAnalysis.readFile(inbr);
                }
                else if ("ReservoirStorageVsYieldAnalysisBegin".equalsIgnoreCase(line))
                {
                    _reservoirStorageVsYieldAnalysis = new ReservoirStorageVsYieldAnalysis(this);
                    _reservoirStorageVsYieldAnalysis.readFile(inbr);
                }
                else if ("WaterQualityBegin".equals(line))
                {
                    AltWaterQualityOptions wqOptions = getWaterQualityOptions();
                    wqOptions.readData(inbr);
                }
                else if("PlugInDataBegin".equalsIgnoreCase(line))
                {
                    // The plugin list is emptied only when this section is present, so a file
                    // without the section keeps whatever plugins were already loaded.
                    _pluginDataList.clear();
                    line = inbr.readLine();
                    System.out.println("readFile:" + this + " reading " + fin.getPath());
                    while(line != null)
                    {
                        // Only lines containing ':' are examined, so the end marker is recognised
                        // only in the form "PlugInDataEnd:". Any other line in the section is
                        // skipped.
                        if((index = line.indexOf(':')) >= 0)
                        {
                            String s = line.substring(0, index);
                            String value = line.substring(index + 1);
                            if(s.equals("PlugIn"))
                            {
                                try
                                {
                                    AltPluginData pd = AltPluginDataFactory.getFactory().getAltPluginData(value);
                                    ((AbstractAltPluginData)pd).setAlt(this);
                                    pd.setType(value);
                                    // The plugin reads its own data from the shared reader right
                                    // after its "PlugIn:type" line. If the factory result is not
                                    // an AbstractAltPluginData, the cast fails; that failure and
                                    // any read error are logged, and the plugin is left out of the
                                    // list.
                                    pd.read(inbr);
                                    _pluginDataList.add(pd);
                                }
                                catch (Exception exc)
                                {
                                    logger.atInfo().log("Unable to read plugin data for plugin type %s  Error %s\n", value, exc.getMessage());
                                }
                            }
                            else if (s.equals("PlugInDataEnd"))
                            {
                                break;
                            }
                        }
                        line = inbr.readLine();
                    }
                }
                line = inbr.readLine();
            }
            inbr.close();
        }
        catch(IOException lfe)
        {
            printMessage("Failed to open file ");
            loaded = false;
            return false;
        }
        
        // A file with no Version key is treated as version 1000, not the field's default of 1001.
        // A Version key whose value does not parse still counts as found.
        if (!versionFound)
        {
            _version = 1000;
        }
        loaded = false;
        // A successful read leaves the alternative marked unmodified, whatever the setters called
        // during loading recorded.
        setModified(false);
        return true;
    }

    @Override
    public boolean isValid()
    {
        return false;
    }

    /**
     * interval is stored as the time step and intervalMultiple as the increment. They are the same
     * pair getTimeStepString passes to RunTimeWindow.
     */
    public void setTimeStep(int interval, int intervalMultiple)
    {
        _timeStep = interval;
        _timeIncrement = intervalMultiple;
    }

    public int getTimestep()
    {
        return _timeStep;
    }

    public int getTimestepIncrement()
    {
        return _timeIncrement;
    }

    public AltPluginData getAltPluginData(String name)
    {
        // Types are matched exactly, and the first match wins. The alternative is attached again
        // before the plugin is returned.
        for (int i = 0; i < _pluginDataList.size(); i++)
        {
            AltPluginData pd = _pluginDataList.get(i);
            if (pd.getType().equals(name))
            {
                pd.setAlt(this);
                return pd;
            }
        }
        return null;
    }

    public int compute(RssRun run)
    {
        // The first plugin whose useCompute is true decides the whole compute, and its result is
        // returned directly. Neither the yield nor the standard compute runs afterwards.
        for (int i = 0; i < _pluginDataList.size(); i++)
        {
            AltPluginData pd = _pluginDataList.get(i);
            if (pd.useCompute())
            {
                if (pd instanceof MissingAltPluginData)
                {
                    // A plugin that could not be loaded but still asks to compute stops the run
                    // with result 1.
                    printErrorMessage("\nError: Alternative plugin is not available.");
                    return 1;
                }
                else
                {
                    return pd.compute(run);
                }
            }
        }
        if (useYieldAnalysis())
        {
            return run.computeFirmYield();
        }
        else
        {
            return run.computeStandard();
        }
    }


    public void addAltPluginData(AltPluginData pd)
    {
        _pluginDataList.add(pd);
    }

    public void setReplaceAll(boolean replaceAll)
    {
        _replaceAllReleaseOverrides = replaceAll;
    }

    public boolean replaceAllReleaseOverrides()
    {
        return _replaceAllReleaseOverrides;
    }

    public boolean useOtherAltResults(String key)
    {
        Object value;
        // The instanceof test also rules out null, so a missing key gives false.
        if ((value = _useDiffAltResultsTable.get(key)) != null && value instanceof AltOverride)
        {
            return ((AltOverride)value).isEnabled();
        }
        return false;
    }
    public String getUseOtherAltName(String key)
    {
        Object value;
        if ((value = _useDiffAltResultsTable.get(key)) != null && value instanceof AltOverride)
        {
            AltOverride override;
            // A disabled override returns null, the same as a missing key.
            if ((override = (AltOverride)value).isEnabled())
            {
                return override.getText();
            }
            else
            {
                return null;
            }
        }
        return null;
    }

    public String getUseOtherAltCollectionSequence(String key)
    {
        Object value;
        // Unlike getUseOtherAltName, this does not check whether the override is enabled.
        if ((value = _useDiffAltResultsTable.get(key)) != null && value instanceof AltOverride)
        {
            return ((AltOverride)value).getOriginalValue();
        }
        return null;
    }

    public void setReleaseOverridesAlt(String key, AltOverride altOverride)
    {
        _useDiffAltResultsTable.put(key, altOverride);
        setModified(true);
    }

    public void setUseOtherAltResults(boolean use, String key)
    {
        Object value;
        // A key with no entry is left as it is; no override is created. This method and
        // clearUserOtherAltOverrides do not mark the alternative modified.
        if ((value = _useDiffAltResultsTable.get(key)) instanceof AltOverride)
        {
            ((AltOverride)value).setEnabled(use);
        }
    }
    public void clearUserOtherAltOverrides()
    {
        _useDiffAltResultsTable.clear();
        _replaceAllReleaseOverrides = false;
    }

    public String getTimeStepString()
    {
        // fix for alts that are missing timestep and timestep increment
        if (_timeStep == -1 || _timeIncrement == -1)
        {
            _timeIncrement = 2;
            _timeStep = 1;
            setModified(true);
            printWarningMessage(getName() + " is missing its timestep, defaulting to 1 hour");
        }

        return RunTimeWindow.getTimeStepString(_timeStep, _timeIncrement);
    }

    public void addRun(String name)
    {
        // Null names and names already in the list are ignored, so no run appears twice.
        if(name == null || _runList.contains(name))
            return;
        _runList.addElement(name);
        setModified(true);
    }
    
    public Vector getRunList()
    {
        // Returns a copy, so callers can change the returned Vector without altering the run list.
        return (Vector)_runList.clone();
    }
    
    public void deleteRun(String name)
    {
        if(name == null)
            return;
        // The alternative is marked modified even when the name was not in the list.
        _runList.removeElement(name);
        setModified(true);
    }

}
