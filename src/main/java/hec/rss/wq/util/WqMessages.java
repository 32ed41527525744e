/*
 * Turns message keys into localized text, using the resource bundle named hec.rss.wq.util.WQ. The
 * bundle is loaded once, in the static initializer, and kept in a static final field that lookup
 * reads on each call. The public String constants hold bundle keys, not display text. Passing one
 * to lookup gives the entry for the JVM default locale that was in effect when the class was
 * initialized. A key that the bundle lacks raises no exception: lookup returns the key wrapped in
 * exclamation marks instead.
 */
package hec.rss.wq.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The class cannot be instantiated and has no mutable state. Each public field is a compile-time
 * constant, so javac copies its literal into every class that references it. A changed key string
 * therefore takes effect in another class only after that class is recompiled. Changed text in a
 * properties file needs no recompilation, only a fresh load of the bundle.
 */
public class WqMessages {

    /**
     * Every call to lookup shares this field, which is assigned exactly once, in the static block
     * below. It is final and bound to the default locale at class initialization, so it keeps that
     * locale's translations for the life of the class. A later Locale.setDefault call does not
     * change what lookup returns.
     */
    private static final ResourceBundle bundle;
    static {
        // getBundle uses the default locale and tries candidates from most to least specific. For
        // a default locale of de_DE it tries WQ_de_DE, then WQ_de, then the base WQ, each as a
        // class or as a .properties file in package hec/rss/wq/util. If none is found it throws
        // MissingResourceException. Thrown here, that fails class initialization with
        // ExceptionInInitializerError, and any later use of the class fails with
        // NoClassDefFoundError.
        bundle = ResourceBundle.getBundle("hec.rss.wq.util.WQ");
    }

    // WQ Universal Strings //
    public static final String WATERSHED_USE_WQ_CHECKBOX_LABEL = "Watershed.NewWatershed.UseWQ.Checkbox.Label";

    /**
     * Keys under the WqModule prefix begin here. The dots are ordinary characters of a key, not a
     * hierarchy. ResourceBundle never searches a shorter key, so if WqModule.Name is absent,
     * lookup does not try WqModule but returns !WqModule.Name!.
     */
    public static final String WQ_MODULE_NAME = "WqModule.Name";
    public static final String WQ_MODULE_MENU_METDATA = "WqModule.Menu.MetData";
    /**
     * The string literal, not the constant's name, decides which entry is read. Renaming a
     * constant is a source-only change. Editing its literal means the new key must exist in the
     * base WQ properties and in each localized file that is meant to translate it.
     */
    public static final String WQ_MODULE_MENU_GEOMETRY = "WqModule.Menu.Geometry";
    public static final String WQ_MODULE_MENU_CONSTITUENTS = "WqModule.Menu.Constituents";
    /**
     * Key matching is exact and case-sensitive, so WqModule.Menu.IC and WqModule.Menu.Ic would be
     * two separate entries. A properties file that capitalizes the key differently leaves lookup
     * returning !WqModule.Menu.IC!.
     */
    public static final String WQ_MODULE_MENU_IC = "WqModule.Menu.IC";
    public static final String WQ_MODULE_MENU_BC = "WqModule.Menu.BC";
    public static final String WQ_MODULE_MENU_WQ_PARAMS = "WqModule.Menu.WqParameters";
    /**
     * Missing entries are resolved per key through the parent chain. Suppose a localized WQ_xx
     * file lacks WqModule.Menu.DispParameters but the base WQ file has it: lookup returns the base
     * text. The bang-wrapped key appears only when no bundle in the chain defines the entry.
     */
    public static final String WQ_MODULE_MENU_DISP_PARAMS = "WqModule.Menu.DispParameters";
    public static final String WQ_MODULE_MENU_MASS_INJECTION = "WqModule.Menu.MassInjections";
    public static final String WQ_MODULE_MENU_OBS_DATA = "WqModule.Menu.ObjData";

    public static final String WQ_MODULE_MENU_REF_VALUES = "WqModule.Menu.RefValues";

    public static final String WQ_MODULE_MENUITEM_GEOMETRY = "WqModule.MenuItem.Geometry";

    public static final String WQ_MODULE_MENU_WQ_TS_TABLE = "WqModel.MenuItem.WqTsTable";


	/**
	 * These action keys resolve exactly like the ones above. For example,
	 * lookup(WQ_MODULE_MENU_SAVE_AS) reads WqModule.Menu.SaveAs and, when no bundle in the chain
	 * defines it, returns !WqModule.Menu.SaveAs!.
	 */
	public static final String WQ_MODULE_MENU_NEW = "WqModule.Menu.New";
	public static final String WQ_MODULE_MENU_OPEN = "WqModule.Menu.Open";
	public static final String WQ_MODULE_MENU_DELETE = "WqModule.Menu.Delete";
	public static final String WQ_MODULE_MENU_EDIT = "WqModule.Menu.Edit";
	public static final String WQ_MODULE_MENU_SAVE = "WqModule.Menu.Save";
	public static final String WQ_MODULE_MENU_SAVE_AS = "WqModule.Menu.SaveAs";

    /**
     * Keys under the MetData prefix start here. MetData.Menu.SaveAs is its own entry, independent
     * of WqModule.Menu.SaveAs even though the final segment matches.
     */
    public static final String METDATA_SAVE_AS_MENU = "MetData.Menu.SaveAs";

    public static final String METDATA_EDITOR_NEW_EMPTY_NAME = "MetData.Editor.EmptyName";
    public static final String METDATA_EDITOR_NEW_REPEAT_NAME = "MetData.Menu.RepeatName";
    public static final String METDATA_EDITOR_ACTIVE_STATION = "MetData.Menu.ActiveStation";

    /**
     * Keys under the Geometry prefix: a type key and three title keys. lookup(GEOMETRY_OPEN_TITLE)
     * reads Geometry.Title.Open. With the default locale fr and the entry only in the base file,
     * the search falls through WQ_fr to WQ and returns the base text.
     */
    public static final String GEOMETRY_TYPE = "Geometry.Type";
    public static final String GEOMETRY_NEW_TITLE = "Geometry.Title.New";
    public static final String GEOMETRY_OPEN_TITLE = "Geometry.Title.Open";
    public static final String GEOMETRY_DELETE_TITLE = "Geometry.Title.Delete";

    /**
     * These MetData keys follow the same Type and Title.New/Open/Delete shape as the Geometry keys
     * above. Each is still a distinct entry, and nothing shares text between them.
     */
    public static final String METDATA_TYPE = "MetData.Type";
    public static final String METDATA_NEW_TITLE = "MetData.Title.New";
    public static final String METDATA_OPEN_TITLE = "MetData.Title.Open";
    public static final String METDATA_DELETE_TITLE = "MetData.Title.Delete";

    /**
     * The two SelectActive keys differ only in their first segment, MetData versus ObsData.
     * Because keys are flat strings, the bundle must hold each one.
     */
    public static final String METDATA_SELECT_ACTIVE_STATIONS_MENU = "MetData.SelectActive.Menu";
    public static final String OBSDATA_SELECT_ACTIVE_STATIONS_MENU = "ObsData.SelectActive.Menu";

    /**
     * Keys under the ObsData prefix start here. The editor error keys nest several segments deep,
     * such as ObsData.Editor.Error.New.Station.None, but that depth is only spelling; the whole
     * string is looked up as one key.
     */
    public static final String OBSDATA_TYPE = "ObsData.Type";
    public static final String OBSDATA_NEW_TITLE = "ObsData.Title.New";

    public static final String OBSDATA_EDITOR_TITLE = "ObsData.Editor";
    public static final String OBSDATA_EDITOR_NEW_EMPTY_NAME = "ObsData.Editor.Error.New.Name.Empty";
    public static final String OBSDATA_EDITOR_NEW_REPEAT_NAME = "ObsData.Editor.Error.New.Name.Repeat";
    public static final String OBSDATA_EDITOR_NEW_NO_STATION = "ObsData.Editor.Error.New.Station.None";

    /**
     * Keys for the rename and save-as titles under ObsData.Editor.
     * lookup(OBSDATA_EDITOR_RENAME_TITLE) returns the text of ObsData.Editor.Rename.Title, or
     * !ObsData.Editor.Rename.Title! if no bundle has it.
     */
    public static final String OBSDATA_EDITOR_RENAME_TITLE = "ObsData.Editor.Rename.Title";

    public static final String OBSDATA_EDITOR_SAVEAS_TITLE = "ObsData.Editor.SaveAs.Title";

    public static final String OBSDATA_EDITOR_ADD_CONSTITUENT_MENU = "ObsData.Editor.AddConstituent.Title";

    /**
     * Four keys share the prefix ObsData.Editor.DuplicateRecordsUsed and end in Message, Title,
     * Profile and TimeSeries. Removing one entry from the properties affects only the constant
     * that names it.
     */
    public static final String OBSDATA_EDITOR_DUPLICATE_RECORDS_MSG = "ObsData.Editor.DuplicateRecordsUsed.Message";
    public static final String OBSDATA_EDITOR_DUPLICATE_RECORDS_TITLE = "ObsData.Editor.DuplicateRecordsUsed.Title";
    public static final String OBSDATA_EDITOR_PROFILE_RECORD = "ObsData.Editor.DuplicateRecordsUsed.Profile";
    public static final String OBSDATA_EDITOR_TIME_SERIES_RECORD = "ObsData.Editor.DuplicateRecordsUsed.TimeSeries";

    /**
     * Keys under ObsData.AddConstituent: button keys, TableColumn keys and RowError keys. The
     * column keys end in short forms such as Obj, Cons, Lib and Disp, which the properties entries
     * must repeat character for character.
     */
    public static final String OBSDATA_ADD_CON_TITLE = "ObsData.AddConstituent.Title";
    public static final String OBSDATA_ADD_CON_ADD_BTN = "ObsData.AddConstituent.AddButton";
    public static final String OBSDATA_ADD_CON_REMOVE_BTN = "ObsData.AddConstituent.RemoveButton";
    public static final String OBSDATA_ADD_CON_TABLE_ERROR = "ObsData.AddConstituent.Table.Error";
    public static final String OBSDATA_ADD_CON_CHECKBOX = "ObsData.AddConstituent.Checkbox";
    public static final String OBSDATA_ADD_CON_TABLE_COL_SELECT = "ObsData.AddConstituent.TableColumn.Select";
    public static final String OBSDATA_ADD_CON_TABLE_COL_OBJ = "ObsData.AddConstituent.TableColumn.Obj";
    public static final String OBSDATA_ADD_CON_TABLE_COL_CONS = "ObsData.AddConstituent.TableColumn.Cons";
    public static final String OBSDATA_ADD_CON_TABLE_COL_LIB = "ObsData.AddConstituent.TableColumn.Lib";
    public static final String OBSDATA_ADD_CON_TABLE_COL_DISP = "ObsData.AddConstituent.TableColumn.Disp";
    public static final String OBSDATA_ADD_CON_TABLE_COL_UNITS = "ObsData.AddConstituent.TableColumn.Units";
    public static final String OBSDATA_ADD_CON_TABLE_ERROR_NAME = "ObsData.AddConstituent.RowError.Name";
    public static final String OBSDATA_ADD_CON_TABLE_ERROR_DISP_NAME = "ObsData.AddConstituent.RowError.DispName";
    public static final String OBSDATA_ADD_CON_TABLE_ERROR_UNITS = "ObsData.AddConstituent.RowError.Units";

    /**
     * These keys under ObsData.New are matched exactly, so ObsData.New.Active and
     * ObsData.New.Inactive are two separate entries.
     */
    public static final String OBSDATA_NEW_INACTIVE = "ObsData.New.Inactive";
    public static final String OBSDATA_NEW_ACTIVE = "ObsData.New.Active";
    public static final String OBSDATA_NEW_NAME = "ObsData.New.Name";
    public static final String OBSDATA_NEW_DESCRIPTION = "ObsData.New.Description";

    public static final String OBSDATA_MAPPING_OBS_STATION = "ObsData.Mappings.TableColumn.ObsStation";
    public static final String OBSDATA_MAPPING_NETWORK_ELEMENT = "ObsData.Mappings.TableColumn.NetworkElem";
    public static final String OBSDATA_MAPPING_CHOOSER_BUTTON_TEXT = "ObsData.Mappings.Table.Button.Chooser";
    public static final String OBSDATA_MAPPING_CHOOSER_BUTTON_TOOLTIP = "ObsData.Mappings.Table.Button.Chooser.Tooltip";
    public static final String OBSDATA_MAPPING_NETWORK_LABEL = "ObsData.Mappings.Network.Label";
    public static final String OBSDATA_MAPPING_FILL_WITH_NEAREST_LABEL = "ObsData.Mappings.FillWithNearest.Label";
    public static final String OBSDATA_MAPPING_FILL_WITH_NEAREST_CONFIRM_MSG = "ObsData.Mappings.FillWithNearest.Confirm.msg";
    public static final String OBSDATA_MAPPING_FILL_WITH_NEAREST_CONFIRM_TITLE = "ObsData.Mappings.FillWithNearest.Confirm.title";
    /**
     * These keys sit under ObsData.Mappings.Selection. The same lowercase .msg and .title endings
     * apply to the Save.Confirm pair.
     */
    public static final String OBSDATA_MAPPING_SELECTION_TITLE = "ObsData.Mappings.Selection.Title";
    public static final String OBSDATA_MAPPING_SELECTION_SAVE_CONFIRM_MSG = "ObsData.Mappings.Selection.Save.Confirm.msg";
    public static final String OBSDATA_MAPPING_SELECTION_SAVE_CONFIRM_TITLE = "ObsData.Mappings.Selection.Save.Confirm.title";
    public static final String OBSDATA_MAPPING_SELECTION_NAME_FILTER = "ObsData.Mappings.Selection.NameFilter.Label";
    public static final String OBSDATA_MAPPING_SELECTION_TABLE_COLUMN_NAME = "ObsData.Mappings.Selection.TableColumn.Name";
    public static final String OBSDATA_MAPPING_SELECTION_TABLE_COLUMN_TYPE = "ObsData.Mappings.Selection.TableColumn.Type";
    public static final String OBSDATA_MAPPING_SELECTION_SAVE_SELECT_BUTTON = "ObsData.Mappings.Selection.SelectButton";

    /**
     * Single key under ObsData.ShortwaveRadiation; its only segment after that is Title.
     */
    public static final String OBS_SHORTWAVE_RADIATION_TITLE = "ObsData.ShortwaveRadiation.Title";

    public static final String OBSDATA_UPDATE_FROM_WATERSHED_BUTTON = "ObsData.Button.UpdateFromWatershed";
    public static final String OBSDATA_UPDATE_FROM_WATERSHED_CONFIRM_MSG = "ObsData.UpdateFromWatershed.Confirm.msg";
    public static final String OBSDATA_UPDATE_FROM_WATERSHED_CONFIRM_TITLE = "ObsData.UpdateFromWatershed.Confirm.title";


    /**
     * These keys start ObsData.Mappings.Msg, and the two below start ObsData.Computation.Msg.
     * lookup returns the stored text unformatted, so any values a caller wants inside such a
     * message must be inserted by the caller.
     */
    public static final String OBSDATA_MAPPING_FAILED_TO_FIND_MULTIPLE_NETWORKS_MSG = "ObsData.Mappings.Msg.FailedToFindMultipleNetworks";
    public static final String OBSDATA_MAPPING_FAILED_TO_FIND_NETWORK_MSG = "ObsData.Mappings.Msg.FailedToFindNetwork";

    public static final String OBSDATA_COMPUTE_FAILED_TO_FIND_CELLIDX = "ObsData.Computation.Msg.FailedToFindCellIdx";
    public static final String OBSDATA_COMPUTE_FAILED_TO_FIND_RESOUTLET = "ObsData.Computation.Msg.FailedToFindResOutlet";

    /**
     * The constant name is used as it stands. Its value is the key WqModule.Menu.Alternative.
     */
    public static final String AlTERNATIVE_MENU = "WqModule.Menu.Alternative";

    /**
     * WqModule.Msg keys, mostly in message/title pairs such as WqModule.Msg.FailedOpenMgr and
     * WqModule.Msg.FailedOpenMgr.Title. Each half is a separate entry, so a bundle can define one
     * without the other; lookup then returns text for one and !key! for the other.
     */
    public static final String WQ_MODULE_MSG_CREATE_NETWORK = "WqModule.Msg.CreateNetwork";
    public static final String WQ_MODULE_MSG_CREATE_NETWORK_TITLE = "WqModule.Msg.CreateNetwork.Title";

    public static final String WQ_MODULE_MSG_FAILED_OPEN_ALIGNMENT = "WqModule.Msg.FailedOpenAlignment";
    public static final String WQ_MODULE_MSG_FAILED_OPEN_MGR = "WqModule.Msg.FailedOpenMgr";
    public static final String WQ_MODULE_MSG_FAILED_OPEN_MGR_TITLE = "WqModule.Msg.FailedOpenMgr.Title";
    public static final String WQ_MODULE_MSG_FAILED_CREATE_MGR = "WqModule.Msg.FailedCreateMgr";
    public static final String WQ_MODULE_MSG_FAILED_CREATE_MGR_TITLE = "WqModule.Msg.FailedCreateMgr.Title";

    /**
     * WqModule.Text, WqModule.ToolTip and WqModule.Label keys. For example,
     * lookup(WQ_MODULE_LABEL_RAS_GEOMETRY) reads WqModule.Label.RasGeometry.
     */
    public static final String WQ_MODULE_TEXT_NONE = "WqModule.Text.None";
    public static final String WQ_MODULE_TOOLTIP_NO_NETWORK = "WqModule.ToolTip.NoNetwork";
    public static final String WQ_MODULE_LABEL_NETWORK = "WqModule.Label.Network";
    public static final String WQ_MODULE_LABEL_GEOMETRY = "WqModule.Label.Geometry";
    public static final String WQ_MODULE_LABEL_MET_DATASET = "WqModule.Label.MetDataSet";
    public static final String WQ_MODULE_LABEL_OBS_DATASET = "WqModule.Label.ObsDataSet";
    public static final String WQ_MODULE_LABEL_MASS_INJECTION = "WqModule.Label.MassInjection";
    public static final String WQ_MODULE_LABEL_RAS_GEOMETRY = "WqModule.Label.RasGeometry";

    /**
     * These are declared final static rather than static final. Modifier order has no effect in
     * Java, so they are the same compile-time constants as the rest. Their keys use the
     * GeoAccPanel prefix.
     */
    public final static String GEO_ACC_PANEL_MSG_NO_NETWORK = "GeoAccPanel.Msg.NoNetwork";
    public final static String GEO_ACC_PANEL_MSG_NO_NETWORK_TITLE = "GeoAccPanel.Msg.NoNetwork.Title";
    public final static String GEO_ACC_PANEL_MSG_NO_RAS_GEOMETRY = "GeoAccPanel.Msg.NoRasGeometry";
    public final static String GEO_ACC_PANEL_MSG_NO_RAS_GEOMETRY_TITLE = "GeoAccPanel.Msg.NoRasGeometry.Title";
    public static final String GEO_ACC_PANEL_MSG_SELECT_RAS_GEO_FILE = "GeoAccPanel.Msg.SelectRasGeoFile";
    public static final String GEO_ACC_PANEL_MSG_SELECT_RAS_GEO_FILE_TITLE = "GeoAccPanel.Msg.SelectRasGeoFile.Title";

    /**
     * The button and chooser-title keys for GeoAccPanel. They have no .Title suffix, unlike the
     * Msg pairs above, because each names a single entry.
     */
    public final static String GEO_ACC_PANEL_RAS_IMPORT_BTN = "GeoAccPanel.Button.RasImport";
    public final static String GEO_ACC_PANEL_TITLE_RAS_CHOOSER = "GeoAccPanel.Title.RasChooser";

    /**
     * Keys under Alt.ComputeOptionsPanel. The Panel...Title, Radio, Label and Msg keys are all
     * independent flat entries, so deleting one from a properties file affects only the constant
     * that names it.
     */
    public final static String ALT_COMPUTE_OPTIONS_PANEL_TABNAME = "Alt.ComputeOptionsPanel.Tabname";
    public final static String ALT_COMPUTE_OPTIONS_PANEL_TIMESTEP_LABEL = "Alt.ComputeOptionsPanel.Label.TimeStep";
    public final static String ALT_COMPUTE_OPTIONS_PANEL_TITLE_COUPLE_PANEL = "Alt.ComputeOptionsPanel.Panel.Couple.Title";
    public final static String ALT_COMPUTE_OPTIONS_PANEL_RADIO_UNCOUPLE_COMPUTE = "Alt.ComputeOptionsPanel.Radio.UncoupleCompute";
    public final static String ALT_COMPUTE_OPTIONS_PANEL_RADIO_COUPLE_COMPUTE = "Alt.ComputeOptionsPanel.Radio.CoupleCompute";
    public final static String ALT_COMPUTE_OPTIONS_PANEL_TITLE_CONT_ERR_PANEL = "Alt.ComputeOptionsPanel.Panel.ContErr.Title";
    public final static String ALT_COMPUTE_OPTIONS_PANEL_RADIO_PRESERVE_CONCENTRATION = "Alt.ComputeOptionsPanel.Radio.PreserveConcentration";
    public final static String ALT_COMPUTE_OPTIONS_PANEL_RADIO_CONSERVE_MASS = "Alt.ComputeOptionsPanel.Radio.ConserveMass";
    public final static String ALT_COMPUTE_OPTIONS_PANEL_TITLE_ULTIMATE_LIMITER_PANEL = "Alt.ComputeOptionsPanel.Panel.UltimateLimiter.Title";
    public final static String ALT_COMPUTE_OPTIONS_PANEL_RADIO_ULIMIT_ON = "Alt.ComputeOptionsPanel.Radio.UlimitOn";
    public final static String ALT_COMPUTE_OPTIONS_PANEL_RADIO_ULIMIT_OFF = "Alt.ComputeOptionsPanel.Radio.UlimitOff";
    public final static String ALT_COMPUTE_OPTIONS_PANEL_LABEL_ULIMIT_ON = "Alt.ComputeOptionsPanel.Label.UllimitOn";
    public final static String ALT_COMPUTE_OPTIONS_PANEL_LABEL_ULIMIT_OFF = "Alt.ComputeOptionsPanel.Label.UllimitOff";
    /**
     * This group ends with the time-step panel title, the label keys and two message/title pairs
     * under Alt.ComputeOptionsPanel.Msg.
     */
    public final static String ALT_COMPUTE_OPTIONS_PANEL_TITLE_TIMESTEP_PANEL = "Alt.ComputeOptionsPanel.Panel.TimeStep.Title";
    public final static String ALT_COMPUTE_OPTIONS_PANEL_LABEL_MAX_TIME_STEP = "Alt.ComputeOptionsPanel.Label.MaxTimeStep";
    public final static String ALT_COMPUTE_OPTIONS_PANEL_LABEL_NUM_THREADS = "Alt.ComputeOptionsPanel.Label.NumThreads";
    public final static String ALT_COMPUTE_OPTIONS_PANEL_NO_TIME_STEP_SELECTED_MSG = "Alt.ComputeOptionsPanel.Msg.NoTimeStepSelected";
    public final static String ALT_COMPUTE_OPTIONS_PANEL_NO_TIME_STEP_SELECTED_MSG_TITLE = "Alt.ComputeOptionsPanel.Msg.NoTimeStepSelected.Title";
    public final static String ALT_COMPUTE_OPTIONS_PANEL_INVALID_TIME_STEP_MSG = "Alt.ComputeOptionsPanel.Msg.InvalidTimeStep";
    public final static String ALT_COMPUTE_OPTIONS_PANEL_INVALID_TIME_STEP_MSG_TITLE = "Alt.ComputeOptionsPanel.Msg.InvalidTimeStep.Title";

    public final static String ALT_OUTPUT_OPTIONS_PANEL_TABNAME = "Alt.OutputOptionsPanel.Tabname";
    public final static String ALT_OUTPUT_OPTIONS_PANEL_RADIO_EVEN_TIME_INTERVAL = "Alt.OutputOptionsPanel.Radio.EvenTimeInterval";
    public final static String ALT_OUTPUT_OPTIONS_PANEL_LABEL_EVEN_TIME_INTERVAL = "Alt.OutputOptionsPanel.Label.EvenTimeInterval";
    public final static String ALT_OUTPUT_OPTIONS_PANEL_LABEL_OUTPUT_TIME_INTERVAL = "Alt.OutputOptionsPanel.Label.OutputTimeInterval";
    public final static String ALT_OUTPUT_OPTIONS_PANEL_RADIO_SELECTED_TIME_STEPS = "Alt.OutputOptionsPanel.Radio.OutputTimeInterval";
    public final static String ALT_OUTPUT_OPTIONS_PANEL_LABEL_STEPS_BETWEEN_OUTPUT = "Alt.OutputOptionsPanel.Label.StepsBetweenOutput";

    /**
     * Keys under Alt.DataSetsPanel: the Type keys first, then Header, Btn and Msg keys.
     * lookup(ALT_DATA_SETS_PANEL_IC_TYPE) reads Alt.DataSetsPanel.Type.IC.
     */
    public final static String ALT_DATA_SETS_PANEL_TABNAME = "Alt.DataSetsPanel.Tabname";
    public final static String ALT_DATA_SETS_PANEL_GEOMETRY_TYPE = "Alt.DataSetsPanel.Type.Geometry";
    public final static String ALT_DATA_SETS_PANEL_WQCONSTITUENT_TYPE = "Alt.DataSetsPanel.Type.WqConstituent";
    public final static String ALT_DATA_SETS_PANEL_PARAMETERS_TYPE = "Alt.DataSetsPanel.Type.Parameters";
    public final static String ALT_DATA_SETS_PANEL_IC_TYPE = "Alt.DataSetsPanel.Type.IC";
    public final static String ALT_DATA_SETS_PANEL_BC_TYPE = "Alt.DataSetsPanel.Type.BC";
    public final static String ALT_DATA_SETS_PANEL_MET_DATA_TYPE = "Alt.DataSetsPanel.Type.MetData";
    public final static String ALT_DATA_SETS_PANEL_DISP_COEF_TYPE = "Alt.DataSetsPanel.Type.DispersionCoef";
    public final static String ALT_DATA_SETS_PANEL_MASS_INJECT_TYPE = "Alt.DataSetsPanel.Type.MassInjection";
    public final static String ALT_DATA_SETS_PANEL_OBS_DATA_TYPE = "Alt.DataSetsPanel.Type.ObsType";
    public final static String ALT_DATA_SETS_PANEL_HEADER_DATASET = "Alt.DataSetsPanel.Header.DataSet";
    public final static String ALT_DATA_SETS_PANEL_HEADER_SELECTION = "Alt.DataSetsPanel.Header.Selection";
    public final static String ALT_DATA_SETS_PANEL_HEADER_EDIT = "Alt.DataSetsPanel.Header.Edit";
    public final static String ALT_DATA_SETS_PANEL_EDIT_BUTTON = "Alt.DataSetsPanel.Btn.Edit";
    /**
     * The message and its .Title companion are two entries; the Btn key after them is a third,
     * unrelated one.
     */
    public final static String ALT_DATA_SETS_PANEL_MSG_NO_COMPATIBLE_GEOMETRIES = "Alt.DataSetsPanel.Msg.NoCompatibleGeometries";
    public final static String ALT_DATA_SETS_PANEL_MSG_NO_COMPATIBLE_GEOMETRIES_TITLE = "Alt.DataSetsPanel.Msg.NoCompatibleGeometries.Title";
    public final static String ALT_DATA_SETS_PANEL_BTN_CHECK_CONSISTENCY = "Alt.DataSetsPanel.Btn.CheckConstitency";

    /**
     * Keys under Alt.OutputVarPanel. BORDER_TITLE reads Alt.OutputVarPanel.Title. The Label and
     * Check keys that follow are separate entries, each matched exactly.
     */
    public final static String ALT_OUTPUT_VAR_PANEL_BORDER_TITLE = "Alt.OutputVarPanel.Title";
    public final static String ALT_OUTPUT_VAR_PANEL_HYDRO_VAR_LABEL = "Alt.OutputVarPanel.Label.HydroVariables";
    public final static String ALT_OUTPUT_VAR_PANEL_CELL_VOL_CHECK = "Alt.OutputVarPanel.Check.CellVolume";
    public final static String ALT_OUTPUT_VAR_PANEL_CELL_FLOW_CHECK = "Alt.OutputVarPanel.Check.CellFlow";
    public final static String ALT_OUTPUT_VAR_PANEL_CELL_VELOCITY_CHECK = "Alt.OutputVarPanel.Check.CellVelocity";
    public final static String ALT_OUTPUT_VAR_PANEL_CONSTITUENT_VAR_LABEL = "Alt.OutputVarPanel.Label.ConstituentVariables";
    public final static String ALT_OUTPUT_VAR_PANEL_CELL_MASS_CHECK = "Alt.OutputVarPanel.Check.CellMass";
    public final static String ALT_OUTPUT_VAR_PANEL_HEAT_BUDGET_CHECK = "Alt.OutputVarPanel.Check.HeatBudget";
    public final static String ALT_OUTPUT_VAR_PANEL_NSM_PATHWAYS_CHECK = "Alt.OutputVarPanel.Check.NsmPathways";
    public final static String ALT_OUTPUT_VAR_PANEL_NSM_VARIABLES_CHECK = "Alt.OutputVarPanel.Check.NsmVariables";
    public final static String ALT_OUTPUT_VAR_PANEL_GENERAL_PATHWAYS_CHECK = "Alt.OutputVarPanel.Check.GeneralPathways";

    /**
     * Keys under Geo.Editor start here: Title, Msg/Title pairs, Label, Menu, MenuItem, Filter and
     * Button keys. The case of each segment must be reproduced in every properties file.
     */
    public static final String GEO_EDITOR_TITLE = "Geo.Editor.Title";
    public static final String GEO_EDITOR_UPDATE_WQ_CELLS_ERROR_MSG = "Geo.Editor.Msg.WQ.UpdateCellsError";
    public static final String GEO_EDITOR_UPDATE_WQ_CELLS_ERROR_TITLE = "Geo.Editor.Title.WQ.UpdateCellsError";
    public static final String GEO_EDITOR_LABEL_NETWORK = "Geo.Editor.Label.Network";
    public static final String GEO_EDITOR_LABEL_RAS_GEOMETRY = "Geo.Editor.Label.RasGeometry";
    public static final String GEO_EDITOR_LABEL_RAS_STEADY_FLOW = "Geo.Editor.Label.RasSteadyFlow";
    public static final String GEO_EDITOR_GEO_MENU = "Geo.Editor.Menu.Geometry";
    public static final String GEO_EDITOR_NEW_MENUITEM = "Geo.Editor.MenuItem.New";
    public static final String GEO_EDITOR_SAVEAS_MENUITEM = "Geo.Editor.MenuItem.SaveAs";
    public static final String GEO_EDITOR_RENAME_MENUITEM = "Geo.Editor.MenuItem.Rename";
    public static final String GEO_EDITOR_DELETE_MENUITEM = "Geo.Editor.MenuItem.Delete";
    public static final String GEO_EDITOR_RAS_PROFILE_FILE_FILTER_DESC = "Geo.Editor.Filter.RasProfile";
    public static final String GEO_EDITOR_UPDATE_BUTTON = "Geo.Editor.Button.UpdateGeometry";
    /**
     * Keys under Geo.Editor.UpdateGeometry. lookup returns the stored text without substitution,
     * so any counts or names shown with these messages have to be combined with the returned
     * string by the caller.
     */
    public static final String GEO_EDITOR_UPDATE_GEOM_OUTLET_MSG = "Geo.Editor.UpdateGeometry.Outlet.Msg";
    public static final String GEO_EDITOR_UPDATE_GEOM_WQCD_MSG = "Geo.Editor.UpdateGeometry.WQCD.Msg";
    public static final String GEO_EDITOR_UPDATE_GEOM_POOL_MSG = "Geo.Editor.UpdateGeometry.Pool.Msg";
    public static final String GEO_EDITOR_UPDATE_GEOM_BOUNDS_MSG = "Geo.Editor.UpdateGeometry.Bounds.Msg";
    public static final String GEO_EDITOR_UPDATE_GEOM_STATUS_SUCCESS_MSG = "Geo.Editor.UpdateGeometry.Status.Success.Msg";
    public static final String GEO_EDITOR_UPDATE_GEOM_STATUS_FAIL_MSG = "Geo.Editor.UpdateGeometry.Status.Fail.Msg";
    public static final String GEO_EDITOR_UPDATE_GEOM_UPDATE_STATUS_MSG = "Geo.Editor.UpdateGeometry.Update.Status.Msg";
    public static final String GEO_EDITOR_UPDATE_GEOM_LOCAL_FLOW_MSG = "Geo.Editor.UpdateGeometry.LocalFlow.Msg";
    public static final String GEO_EDITOR_UPDATE_GEOM_LOCAL_FLOW_FINAL_MSG = "Geo.Editor.UpdateGeometry.LocalFlow.Final.Msg";
    public static final String GEO_EDITOR_UPDATE_GEOM_PROG_MON_MSG = "Geo.Editor.UpdateGeometry.ProgressMon.Msg";
    public static final String GEO_EDITOR_UPDATE_GEOM_PROG_MON_NOTE = "Geo.Editor.UpdateGeometry.ProgressMon.Note";
    public static final String GEO_EDITOR_UPDATE_GEOM_GEOM_SAVE_FAIL_MSG = "Geo.Editor.UpdateGeometry.GeomSaveFail.Msg";
    public static final String GEO_EDITOR_UPDATE_GEOM_GEOM_SAVE_FAIL_TTL = "Geo.Editor.UpdateGeometry.GeomSaveFail.Title";
    /**
     * Geo.Editor.Msg.SaveMgr and its .Title companion are separate entries, as is
     * Geo.Editor.Msg.FailedToFindNetwork below them.
     */
    public static final String GEO_EDITOR_MSG_SAVE_MGR = "Geo.Editor.Msg.SaveMgr";
    public static final String GEO_EDITOR_MSG_SAVE_MGR_TITLE = "Geo.Editor.Msg.SaveMgr.Title";
    public static final String GEO_EDITOR_FAILED_TO_FIND_NETWORK_MSG = "Geo.Editor.Msg.FailedToFindNetwork";

    public static final String GEO_EXTENTS_PANEL_TABNAME = "Geo.Extents.TabName";
    public static final String GEO_EXTENTS_PANEL_TABLE_ELEM_NAME = "Geo.Extents.Table.ElemName";
    public static final String GEO_EXTENTS_PANEL_TABLE_ELEM_TYPE = "Geo.Extents.Table.ElemType";

    public static final String GEO_CONNECTIONS_PANEL_TABNAME = "Geo.Connections.TabName";
    public static final String GEO_CONNECTIONS_PANEL_TABLE_REACH = "Geo.Connections.Table.Reach";
    public static final String GEO_CONNECTIONS_PANEL_TABLE_UPSTREAM_XSECTION = "Geo.Connections.Table.UpstreamXsection";
    public static final String GEO_CONNECTIONS_PANEL_TABLE_DOWNSTREAM_XSECTION = "Geo.Connections.Table.DownstreamXSection";
    public static final String GEO_CONNECTIONS_PANEL_MENU_SET_CROSS_SECTIONS = "Geo.Connections.Menu.SetCrossSections";
    public static final String GEO_CONNECTIONS_PANEL_PROGRESS_MSG = "Geo.Connections.Msg.Progress";

    /**
     * Keys under Geo.ImportShpFilePanel. The constant name says SELECTCOLUMNSPANEL, but the key
     * reads Title.SelectColumnPanel; only the literal matters to lookup.
     */
    public static final String IMPORT_SHP_FILE_PANEL_SHAPEFILE_LABEL = "Geo.ImportShpFilePanel.Label.ShapeFile";
    public static final String IMPORT_SHP_FILE_PANEL_SELECTCOLUMNSPANEL_TITLE = "Geo.ImportShpFilePanel.Title.SelectColumnPanel";
    public static final String IMPORT_SHP_FILE_PANEL_RIVER_LABEL = "Geo.ImportShpFilePanel.Label.River";
    public static final String IMPORT_SHP_FILE_PANEL_REACH_LABEL = "Geo.ImportShpFilePanel.Label.Reach";
    public static final String IMPORT_SHP_FILE_PANEL_STREAM_STATION_LABEL = "Geo.ImportShpFilePanel.Label.StreamStation";

    /**
     * Keys under Geo.Cells: a tab name, Border keys, Radio keys and Button keys, each a standalone
     * entry.
     */
    public static final String GEO_CELLS_PANEL_TABNAME = "Geo.Cells.TabName";
    public static final String GEO_CELLS_PANEL_CELLS_BORDER = "Geo.Cells.Border.Cells";
    public static final String GEO_CELLS_PANEL_RASCELL_RADIO = "Geo.Cells.Radio.RasCell";
    public static final String GEO_CELLS_PANEL_ADJUST_RADIO = "Geo.Cells.Radio.Adjust";
    public static final String GEO_CELLS_PANEL_LAYERS_BORDER = "Geo.Cells.Border.Layers";
    public static final String GEO_CELLS_PANEL_EDIT_BUTTON = "Geo.Cells.Button.Edit";
    public static final String GEO_CELLS_PANEL_SHOW_TABLE_BUTTON = "Geo.Cells.Button.ShowTable";

    /**
     * Keys under Geo.Regions. Region1, Region2 and Region3 are three distinct keys, not one key
     * with an index, so each needs its own entry.
     */
    public static final String GEO_REGIONS_PANEL_TABNAME = "Geo.Regions.TabName";
    public static final String GEO_REGION_PANEL_TABLE_REGION1 = "Geo.Regions.Table.Region1";
    public static final String GEO_REGION_PANEL_TABLE_REGION2 = "Geo.Regions.Table.Region2";
    public static final String GEO_REGION_PANEL_TABLE_REGION3 = "Geo.Regions.Table.Region3";
    public static final String GEO_REGIONS_PANEL_HEADER_TOOLTIP = "Geo.Regions.Header.Tooltip";

    /**
     * Keys under Geo.MetStation. lookup(GEO_METSTATION_BUTTON_FILL_NEAREST) reads
     * Geo.MetStation.Button.FillNearest, or returns that key between exclamation marks if no
     * bundle defines it.
     */
    public static final String GEO_METSTATION_PANEL_TABNAME = "Geo.MetStation.TabName";
    public static final String GEO_METSTATION_PANEL_TABLE_REACH_RES = "Geo.MetStation.Table.ReachRes";
    public static final String GEO_METSTATION_PANEL_TABLE_METSTATION = "Geo.MetStation.Table.MetStation";
    public static final String GEO_METSTATION_LABEL_MET_DATASET = "Geo.MetStation.Label.MetDataSet";
    public static final String GEO_METSTATION_BUTTON_FILL_NEAREST = "Geo.MetStation.Button.FillNearest";

    /**
     * Keys under Geo.CellLengthEditor. The Label.Min/Label.Max keys and the Table.Min/Table.Max
     * keys are four separate entries, so the label and column texts can differ.
     */
    public static final String CELL_LENGTH_EDITOR_TITLE = "Geo.CellLengthEditor.Title";
    public static final String CELL_LENGTH_EDITOR_GLOBAL_RADIO = "Geo.CellLengthEditor.Radio.Global";
    public static final String CELL_LENGTH_EDITOR_MIN_LABEL = "Geo.CellLengthEditor.Label.Min";
    public static final String CELL_LENGTH_EDITOR_MAX_LABEL = "Geo.CellLengthEditor.Label.Max";
    public static final String CELL_LENGTH_EDITOR_VAL_BY_REACH_RADIO = "Geo.CellLengthEditor.Radio.ValByReach";
    public static final String CELL_LENGTH_EDITOR_TABLE_REACH = "Geo.CellLengthEditor.Table.Reach";
    public static final String CELL_LENGTH_EDITOR_TABLE_MIN = "Geo.CellLengthEditor.Table.Min";
    public static final String CELL_LENGTH_EDITOR_TABLE_MAX = "Geo.CellLengthEditor.Table.Max";

    public static final String RES_LAYER_HEIGHT_EDITOR_TITLE = "Geo.ResLayerHeightEditor.Title";
    public static final String RES_LAYER_HEIGHT_GLOBAL_RADIO = "Geo.ResLayerHeightEditor.Radio.Global";
    public static final String RES_LAYER_HEIGHT_VALUE_BY_RES_RADIO = "Geo.ResLayerHeightEditor.Radio.ValueByRes";
    public static final String RES_LAYER_HEIGHT_TABLE_RESERVOIR = "Geo.ResLayerHeightEditor.Table.Reservoir";
    public static final String RES_LAYER_HEIGHT_TABLE_HEIGHT = "Geo.ResLayerHeightEditor.Table.Height";
    public static final String RES_LAYER_HEIGHT_TABLE_HEIGHT_TYPE = "Geo.ResLayerHeightEditor.Table.HeightType";
    public static final String RES_LAYER_VARIABLE_HEIGHT_TABLE_LAYER = "Geo.ResLayerHeightEditor.Table.Layer";
    public static final String RES_LAYER_HEIGHT_TABLE_CONFIGURE_HEIGHTS = "Geo.ResLayerHeightEditor.Table.ConfigureHeights";

    /**
     * Keys under Geo.ResLayerVariableHeightsEditor. The column key ends in Col.Spacing even though
     * its constant ends in ELEVATION_COL.
     */
    public static final String RES_LAYER_VARIABLE_HEIGHT_EDITOR_TITLE = "Geo.ResLayerVariableHeightsEditor.Title";
    public static final String RES_LAYER_VARIABLE_HEIGHT_EDITOR_ELEVATION_COL = "Geo.ResLayerVariableHeightsEditor.Col.Spacing";

    /**
     * Keys under Geo.NewGeoDlg: Title, Label, Button and Msg keys. The Msg keys come as
     * message/title pairs, and each half resolves on its own.
     */
    public static final String NEW_GEO_DLG_TITLE = "Geo.NewGeoDlg.Title";
    public static final String NEW_GEO_DLG_NAME_LABEL = "Geo.NewGeoDlg.Label.Name";
    public static final String NEW_GEO_DLG_DESC_LABEL = "Geo.NewGeoDlg.Label.Desc";
    public static final String NEW_GEO_DLG_NETWORK_LABEL = "Geo.NewGeoDlg.Label.Network";
    public static final String NEW_GEO_DLG_RAS_GEO_LABEL = "Geo.NewGeoDlg.Label.RasGeo";
    public static final String NEW_GEO_DLG_RAS_STEADY_FLOW_LABEL = "Geo.NewGeoDlg.Label.RasSteadyFlow";
    public static final String NEW_GEO_DLG_IMPORT_RAS_BUTTON = "Geo.NewGeoDlg.Button.ImportRAS";
    public static final String NEW_GEO_DLG_RAS_FILECHOOSER_TITLE = "Geo.NewGeoDlg.Title.RasFileChooser";
    public static final String NEW_GEO_DLG_SELECT_NETWORK_MSG = "Geo.NewGeoDlg.Msg.SelectNetwork";
    public static final String NEW_GEO_DLG_SELECT_NETWORK_MSG_TITLE = "Geo.NewGeoDlg.Msg.SelectNetwork.Title";
    public static final String NEW_GEO_DLG_ENTER_NAME_MSG = "Geo.NewGeoDlg.Msg.EnterName";
    public static final String NEW_GEO_DLG_ENTER_NAME_MSG_TITLE = "Geo.NewGeoDlg.Msg.EnterName.Title";
    public static final String NEW_GEO_DLG_SELECT_RAS_GEO_MSG = "Geo.NewGeoDlg.Msg.SelectRasGeo";
    public static final String NEW_GEO_DLG_SELECT_RAS_GEO_MSG_TITLE = "Geo.NewGeoDlg.Msg.SelectRasGeo.Title";
    public static final String NEW_GEO_DLG_NOT_UNIQUE_NAME_MSG = "Geo.NewGeoDlg.Msg.NotUniqueName";
    public static final String NEW_GEO_DLG_NOT_UNIQUE_NAME_MSG_TITLE = "Geo.NewGeoDlg.Msg.NotUniqueName.Title";
    public static final String NEW_GEO_DLG_DUPLICATE_RAS_GEO_MSG = "Geo.NewGeoDlg.Msg.DuplicateRas";
    public static final String NEW_GEO_DLG_DUPLICATE_RAS_GEO_MSG_TITLE = "Geo.NewGeoDlg.Msg.DuplicateRas.Title";
    public static final String NEW_GEO_DLG_IMPORT_FAILED_MSG_TITLE = "Geo.NewGeoDlg.Msg.ImportFailed.Title";

    /**
     * A file-filter description key under Geo.NewGeoDlg.Ras. It is a plain string entry like the
     * rest; lookup does no file-pattern handling.
     */
    public static final String NEW_GEO_DLG_RAS_FILE_FILTER_DESC = "Geo.NewGeoDlg.Ras.FileFilter.Desc";

    public static final String NEW_GEO_DLG_IMPORT_EXCEPT_MSG = "Geo.ImportRasSteady.Msg.ImportException";
    public static final String IMPORT_RAS_STEADY_FLOW_NOT_INSIDE_MSG = "Geo.ImportRasSteady.Msg.NotInside";
    public static final String IMPORT_RAS_STEADY_FLOW_DEST_EXIST_MSG = "Geo.ImportRasSteady.Msg.DestExists";
    public static final String IMPORT_RAS_STEADY_FLOW_DEST_FILE_MSG = "Geo.ImportRasSteady.Msg.DestFile";
    public static final String IMPORT_RAS_STEADY_FLOW_DEST_FOLDER_MSG = "Geo.ImportRasSteady.Msg.DestFolder";
    public static final String IMPORT_RAS_STEADY_FLOW_COPIED_MSG = "Geo.ImportRasSteady.Msg.Copied";
    public static final String IMPORT_RAS_STEADY_FLOW_COPY_ERR_MSG = "Geo.ImportRasSteady.Msg.CopyErr";
    public static final String IMPORT_RAS_STEADY_FLOW_MISSING_MSG = "Geo.ImportRasSteady.Msg.Missing";

    /**
     * These constants are named NEW_GEO_EDITOR, but their keys are under
     * Geo.NewGeoDlg.Msg.DeleteGeo.
     */
    public static final String NEW_GEO_EDITOR_DELETE_GEO_MSG = "Geo.NewGeoDlg.Msg.DeleteGeo";
    public static final String NEW_GEO_EDITOR_DELETE_GEO_MSG_TITLE = "Geo.NewGeoDlg.Msg.DeleteGeo.Title";

    /**
     * Single title keys for Geo.SaveGeoAsDlg and, below, the Geo.RenameGeoDlg keys. The rename
     * failure keys, Geo.RenameGeoDlg.RenameFailed and its .Title companion, have no Msg segment.
     */
    public static final String SAVE_GEO_AS_DLG_TITLE = "Geo.SaveGeoAsDlg.Title";

    public static final String RENAME_GEO_DLG_TITLE = "Geo.RenameGeoDlg.Title";
    public static final String RENAME_GEO_DLG_EXISTING_FILE_MSG = "Geo.RenameGeoDlg.Msg.ExistingFile";
    public static final String RENAME_GEO_DLG_EXISTING_FILE_MSG_TITLE = "Geo.RenameGeoDlg.Msg.ExistingFile.Title";
    public static final String RENAME_GEO_DLG_RENAME_FAILED_MSG = "Geo.RenameGeoDlg.RenameFailed";
    public static final String RENAME_GEO_DLG_RENAME_FAILED_MSG_TITLE = "Geo.RenameGeoDlg.RenameFailed.Title";

    /**
     * Keys under Geo.Editors, with an s, which is a different prefix from Geo.Editor above.
     */
    public static final String GEO_EDITORS_DATACHANGED_MSG = "Geo.Editors.Msg.DataChanged";
    public static final String GEO_EDITORS_DATACHANGED_MSG_TITLE = "Geo.Editors.Msg.DataChanged.Title";

    /**
     * Keys under Geo.ShowTablesEditor and Geo.ShowTablesPanel. SHOWTABLES_PANEL_TABLE_LENGTH reads
     * Geo.ShowTablesPanel.Length, without a Table segment.
     */
    public static final String SHOWTABLES_EDITOR_TITLE = "Geo.ShowTablesEditor.Title";
    public static final String SHOWTABLES_PANEL_TAB_NAME = "Geo.ShowTablesPanel.TabName";
    public static final String SHOWTABLES_PANEL_TABLE_CELLS = "Geo.ShowTablesPanel.Table.Cells";
    public static final String SHOWTABLES_PANEL_TABLE_REACH_XSECTION = "Geo.ShowTablesPanel.Table.ReachXsection";
    public static final String SHOWTABLES_PANEL_TABLE_LENGTH = "Geo.ShowTablesPanel.Length";

    /**
     * Message/title pairs under Geo.SaveGeoAction.Msg, although the constants are named
     * SAVE_GEO_AS.
     */
    public static final String SAVE_GEO_AS_MSG_CREATE_FAILED = "Geo.SaveGeoAction.Msg.CreateFailed";
    public static final String SAVE_GEO_AS_MSG_CREATE_FAILED_TITLE = "Geo.SaveGeoAction.Msg.CreateFailed.Title";
    public static final String SAVE_GEO_AS_MSG_INTERNAL_ERROR = "Geo.SaveGeoAction.Msg.InternalError";
    public static final String SAVE_GEO_AS_MSG_INTERNAL_ERROR_TITLE = "Geo.SaveGeoAction.Msg.InternalError.Title";
    public static final String SAVE_GEO_AS_MSG_SAVE_FAILED = "Geo.SaveGeoAction.Msg.SaveFailed";
    public static final String SAVE_GEO_AS_MSG_SAVE_FAILED_TITLE = "Geo.SaveGeoAction.Msg.SaveFailed.Title";

    /**
     * Keys under Geo.NewCrossSectionAction and Geo.MissingCrossSectionDlg, followed by the type
     * key CrossSection.Type.
     */
    public static final String NEW_CROSSSECTIONMGR_ACTION = "Geo.NewCrossSectionAction";
    public static final String NEW_CROSSSECTIONMGR_ACTION_DESC = "Geo.NewCrossSectionAction.MgrDesc";
    public static final String MISSING_CROSS_SECTION_DLG_TITLE = "Geo.MissingCrossSectionDlg.Title";

    public static final String CROSS_SECTION_TYPE = "CrossSection.Type";

    /**
     * Keys under the Constituent prefix: type, delete, rename, save-as, new, selection, menu and
     * combo keys, each resolved independently by lookup.
     */
    public static final String CONSTITUENT_TYPE = "Constituent.Type";

    public static final String CONSTITUENT_DELETE_TITLE = "Constituent.Delete.Title";
    public static final String CONSTITUENT_DELETE = "Constituent.Delete";
    public static final String CONSTITUENT_RENAME_TITLE = "Constituent.Rename.Title";
    public static final String CONSTITUENT_RENAME_ERROR_TITLE = "Constituent.Rename.Error.Title";
    public static final String CONSTITUENT_RENAME_EXISTS_ERROR = "Constituent.Rename.Exists";
    public static final String CONSTITUENT_RENAME_OPEN_ERROR = "Constituent.Rename.Open";
    public static final String CONSTITUENT_SAVEAS_TITLE = "Constituent.SaveAs.Title";
    public static final String CONSTITUENT_SAVEAS_NAME_ERROR = "Constituent.SaveAs.InvalidName";
    public static final String CONSTITUENT_NEW_TITLE = "Constituent.New.Title";
    public static final String CONSTITUENT_SELECT_CHANGE_TITLE = "Constituent.SelectChange.Title";
    public static final String CONSTITUENT_SELECT_CHANGE = "Constituent.SelectChange";
    public static final String CONSTITUENT_NONUNIQUE = "Constituent.NonUnique";
    public static final String CONSTITUENT_MENU_SET = "Constituent.Menu.Set";
    public static final String CONSTITUENT_MENU_NEW = "Constituent.Menu.New";
    public static final String CONSTITUENT_MENU_SAVEAS = "Constituent.Menu.SaveAs";
    public static final String CONSTITUENT_MENU_RENAME = "Constituent.Menu.Rename";
    public static final String CONSTITUENT_MENU_DELETE = "Constituent.Menu.Delete";
    public static final String CONSTITUENT_SELECTION = "Constituent.Selection";
    public static final String CONSTITUENT_REF = "Constituent.Ref";
    public static final String CONSTITUENT_SELECTION_XPAND = "Constituent.Selection.Xpand";
    public static final String CONSTITUENT_SELECTION_SHRINK = "Constituent.Selection.Shrink";
    public static final String CONSTITUENT_COMBO_CHANGE = "Constituent.Combo.Change";
    public static final String CONSTITUENT_COMBO_CHANGE_TITLE = "Constituent.Combo.Change.Title";

    public static final String CONSTITUENT_EDITOR_TITLE = "Constituent.Editor.Title";
    public static final String CONSTITUENT_EDITOR_LABEL_NAME = "Constituent.Editor.Label.Name";
    public static final String CONSTITUENT_EDITOR_LABEL_DESC = "Constituent.Editor.Label.Desc";
    public static final String CONSTITUENT_EDITOR_BUTTON_EDIT = "Constituent.Editor.Button.Edit";
    public static final String CONSTITUENT_EDITOR_MSG_SAVE_MGR = "Constituent.Editor.Msg.SaveMgr";
    public static final String CONSTITUENT_EDITOR_MSG_SAVE_MGR_TITLE = "Constituent.Editor.Msg.SaveMgr.Title";
    public static final String CONSTITUENT_SELECTOR_TITLE = "ConstituentSelector.Title";
    public static final String CONSTITUENT_SELECTOR_TITLE_MSG_CONSTITUENTS_CHANGED = "ConstituentSelector.Msg.ConstituentsChanged";
    public static final String CONSTITUENT_SELECTOR_TITLE_MSG_CONSTITUENTS_CHANGED_TITLE = "ConstituentSelector.Msg.ConstituentsChanged.Title";
    public static final String CONSTITUENT_SELECTOR_LABEL_LIBRARY = "ConstituentSelector.Label.Library";
    public static final String CONSTITUENT_SELECTOR_BUTTON_CLEAR_SELECTIONS = "ConstituentSelector.Button.ClearSelections";
    public static final String CONSTITUENT_SELECTOR_TABLE_SELECT = "ConstituentSelector.TableHeader.Select";
    public static final String CONSTITUENT_SELECTOR_TABLE_CONSTITUENT = "ConstituentSelector.TableHeader.Constituent";
    public static final String CONSTITUENT_SELECTOR_TABLE_OBJECT = "ConstituentSelector.TableHeader.Object";

    /**
     * Message/title pair under OkApplyCancelDlg.Msg.SaveData.
     */
    public static final String OKAPPLYCANCEL_DLG_SAVEDATA_MSG = "OkApplyCancelDlg.Msg.SaveData";
    public static final String OKAPPLYCANCEL_DLG_SAVEDATA_MSG_TITLE = "OkApplyCancelDlg.Msg.SaveData.Title";

    public static final String PARAMETER_SET_TYPE = "Parameter.Type";

    public static final String PARAMETER_SET_TIME_SERIES_EDITOR_TITLE = "Parameter.TimeSeriesEditor.Title";
    public static final String PARAMETER_SET_TIME_SERIES_EDITOR_REFRESH_PLOT_BUTTON = "Parameter.TimeSeriesEditor.RefreshPlotButton";
    public static final String PARAMETER_SET_TIME_SERIES_TYPE_LABEL = "Parameter.TimeSeriesEditor.TypeLabel";

    public static final String PARAMETER_SET_STATE_VARIABLE_TABLE_NAME_HEADER = "Parameter.StateVariableTable.NameHeader";
    public static final String PARAMETER_SET_STATE_VARIABLE_TABLE_PARAM_NAME_HEADER = "Parameter.StateVariableTable.ParamNameHeader";
    public static final String PARAMETER_SET_STATE_VARIABLE_TABLE_PARAM_TYPE_HEADER = "Parameter.StateVariableTable.ParamTypeHeader";

    public static final String PARAMETER_SET_SEASONAL_TABLE_EDITOR_TITLE = "Parameter.SeasonalTableEditor.Title";
    public static final String PARAMETER_SET_SEASONAL_TABLE_EDITOR_VALUE_COL = "Parameter.SeasonalTableEditor.Column.Value";


    /**
     * Keys under Param.ParamSetEditor: title, button, menu, schematic-menu and image keys. The
     * Image keys are ordinary string entries; lookup returns whatever text they hold.
     */
    public static final String PARAM_EDITOR_TITLE = "Param.ParamSetEditor.Title";

    public static final String PARAM_EDITOR_BUTTON_RESTORE_DEFAULTS = "Param.ParamSetEditor.Button.RestoreDefaults";
    public static final String PARAM_EDITOR_PARAM_SET_MENU = "Param.ParamSetEditor.Menu.ParamSet";

    public static final String PARAM_EDITOR_SCHEMATICS_MENU = "Param.ParamSetEditor.Menu.Schematics";
    public static final String PARAM_EDITOR_MENU_SCHEMATIC_TEMP = "Param.ParamSetEditor.Menu.Schematic.Temp";
    public static final String PARAM_EDITOR_MENU_SCHEMATIC_NSM1_SEDIMENT = "Param.ParamSetEditor.Menu.Schematic.Nsm1Sediment";
    public static final String PARAM_EDITOR_MENU_SCHEMATIC_NSM1_NUTRIENT = "Param.ParamSetEditor.Menu.Schematic.Nsm1Nutrient";
    public static final String PARAM_EDITOR_IMAGE_TEMP = "Param.ParamSetEditor.Image.Temp";
    public static final String PARAM_EDITOR_IMAGE_NSM1_NUTRIENT = "Param.ParamSetEditor.Image.Nsm1Nutrient";
    public static final String PARAM_EDITOR_IMAGE_NSM1_SEDIMENT = "Param.ParamSetEditor.Image.Nsm1Sediment";
    /**
     * Msg keys under Param.ParamSetEditor. The order here places the SaveMgr message, then
     * MissingGeometry, then the SaveMgr title; declaration order has no effect on lookup.
     */
    public static final String PARAM_EDITOR_MSG_SAVE_MGR = "Param.ParamSetEditor.Msg.SaveMgr";
    public static final String PARAM_EDITOR_MSG_MISSING_GEOMETRY = "Param.ParamSetEditor.Msg.MissingGeometry";
    public static final String PARAM_EDITOR_MSG_SAVE_MGR_TITLE = "Param.ParamSetEditor.Msg.SaveMgr.Title";
    public static final String PARAM_EDITOR_MSG_UNABLE_TO_CREATE_PS_MGR = "Param.ParamSetEditor.Msg.UnableToCreatePsMgr";
    public static final String PARAM_EDITOR_MSG_UNABLE_TO_CREATE_PS_MGR_TITLE = "Param.ParamSetEditor.Msg.UnableToCreatePsMgr.Title";
    public static final String PARAM_EDITOR_MSG_CREATE_GEO_AND_CSET = "Param.ParamSetEditor.Msg.CreateGeoAndCsetMgr";
    public static final String PARAM_EDITOR_MSG_CREATE_GEO = "Param.ParamSetEditor.Msg.CreateGeoMgr";
    public static final String PARAM_EDITOR_MSG_CREATE_CSET = "Param.ParamSetEditor.Msg.CreateCsetMgr";

    /**
     * Delete message/title pair under Param.Parameter.
     */
    public static final String PARAMETER_DELETE = "Param.Parameter.Delete";
    public static final String PARAMETER_DELETE_TITLE = "Param.Parameter.Delete.Title";

    /**
     * Keys under Param.ParamSetPanel: Label, Header, Msg and Menu keys. The Msg pairs such as
     * ValueGreaterThanZero and ValueGreaterThanZero.Title each resolve separately.
     */
    public static final String PARAM_PANEL_LABEL_GEOMETRY = "Param.ParamSetPanel.Label.Geometry";
    public static final String PARAM_PANEL_LABEL_CONSTITUENT = "Param.ParamSetPanel.Label.Constituent";
    public static final String PARAM_PANEL_HEADER_GROUP = "Param.ParamSetPanel.Header.Group";
    public static final String PARAM_PANEL_HEADER_NAME = "Param.ParamSetPanel.Header.Name";
    public static final String PARAM_PANEL_HEADER_UNITS = "Param.ParamSetPanel.Header.Units";
    public static final String PARAM_PANEL_HEADER_VALUE = "Param.ParamSetPanel.Header.Value";
    public static final String PARAM_PANEL_HEADER_THETA = "Param.ParamSetPanel.Header.Theta";
    public static final String PARAM_PANEL_CSET_LABEL = "Param.ParamSetPanel.Label.Constituent";
    public static final String PARAM_PANEL_HEADER_PARAMETER = "Param.ParamSetPanel.Header.Parameter";
    public static final String PARAM_PANEL_HEADER_BASE_VALUE = "Param.ParamSetPanel.Header.BaseValue";
    public static final String PARAM_PANEL_HEADER_TYPE = "Param.ParamSetPanel.Header.Type";
    public static final String PARAM_PANEL_VALUE_GREATER_THAN_ZERO = "Param.ParamSetPanel.Msg.ValueGreaterThanZero";
    public static final String PARAM_PANEL_VALUE_GREATER_THAN_ZERO_TITLE = "Param.ParamSetPanel.Msg.ValueGreaterThanZero.Title";
    public static final String PARAM_PANEL_INVALID_VALUE = "Param.ParamSetPanel.Msg.InvalidValue";
    public static final String PARAM_PANEL_INVALID_VALUE_TITLE = "Param.ParamSetPanel.Msg.InvalidValue.Title";
    public static final String PARAM_PANEL_MSG_PARAM_SETTINGS_CHANGED = "Param.ParamSetPanel.Msg.ParamSettingsChanged";
    public static final String PARAM_PANEL_MSG_PARAM_SETTINGS_CHANGED_TITLE = "Param.ParamSetPanel.Msg.ParamSettingsChanged.Title";
    public static final String PARAM_PANEL_EDIT_CSET_MENU = "Param.ParamSetPanel.Menu.EditConstituentSet";

    public static final String PARAMETERSET_NEW_TITLE = "Param.ParamSetEditor.New.Title";
    public static final String PARAMETERSET_RENAME_TITLE = "Param.ParamSetEditor.Rename.Title";
    public static final String PARAMETERSET_RENAME_EXISTS_ERROR = "Param.ParamSetEditor.Rename.Msg.Exists";
    public static final String PARAMETERSET_RENAME_ERROR_TITLE = "Param.ParamSetEditor.Rename.Error.Title";
    public static final String PARAMETERSET_RENAME_OPEN_ERROR = "Param.ParamSetEditor.Rename.Msg.Open";
    public static final String PARAMETERSET_SAVEAS_TITLE = "Param.ParamSetEditor.SaveAs.Title";
    public static final String PARAMETERSET_SAVEAS_NAME_ERROR = "Param.ParamSetEditor.SaveAs.Msg.Name";
    public static final String PARAMETERSET_GEOMETRY_LABEL = "Param.ParameterSetEditor.Label.Geometry";

    /**
     * Keys under Dispersion.Editor: title, menu, and message keys.
     * lookup(DISPERSION_EDITOR_MENU_RENAME) reads Dispersion.Editor.Menu.Rename.
     */
    public static final String DISPERSION_EDITOR_TITLE = "Dispersion.Editor.Title";
    public static final String DISPERSION_EDITOR_DISPERSION_SET_MENU = "Dispersion.Editor.Menu.DispersionSet";
    public static final String DISPERSION_EDITOR_MENU_NEW = "Dispersion.Editor.Menu.New";
    public static final String DISPERSION_EDITOR_MENU_SAVEAS = "Dispersion.Editor.Menu.SaveAs";
    public static final String DISPERSION_EDITOR_MENU_RENAME = "Dispersion.Editor.Menu.Rename";
    public static final String DISPERSION_EDITOR_MENU_DELETE = "Dispersion.Editor.Menu.Delete";
    public static final String DISPERSION_EDITOR_MSG_SAVE_MGR = "Dispersion.Editor.Msg.SaveMgr";
    public static final String DISPERSION_EDITOR_MSG_SAVE_MGR_TITLE = "Dispersion.Editor.Msg.SaveMgr.Title";

    /**
     * The FailedToFind message keys under Dispersion.Editor.Msg. There is no .Title companion in
     * this group.
     */
    public static final String DISPERSION_EDITOR_FAILED_TO_FIND_NETWORK_MSG = "Dispersion.Editor.Msg.FailedToFindNetwork";
    public static final String DISPERSION_EDITOR_FAILED_TO_FIND_NETWORK_RESERVOIR_MSG = "Dispersion.Editor.Msg.FailedToFindNetworkReservoir";
    public static final String DISPERSION_EDITOR_FAILED_TO_FIND_GEOMETRY_MSG = "Dispersion.Editor.Msg.FailedToFindGeometry";

    /**
     * Keys under Dispersion.ReachPanel: tab name, Radio, Header and Label keys.
     */
    public static final String DISPERSION_REACH_PANEL_TAB_NAME = "Dispersion.ReachPanel.TabName";
    public static final String DISPERSION_REACH_PANEL_RADIO_GLOBAL = "Dispersion.ReachPanel.Radio.Global";
    public static final String DISPERSION_REACH_PANEL_RADIO_BY_REACH = "Dispersion.ReachPanel.Radio.ByReach";
    public static final String DISPERSION_REACH_PANEL_RADIO_REACH_CONSTANT = "Dispersion.ReachPanel.Radio.ReachConstant";
    public static final String DISPERSION_REACH_PANEL_RADIO_REACH_INTERPOLATED = "Dispersion.ReachPanel.Radio.ReachInterpolated";
    public static final String DISPERSION_REACH_PANEL_HEADER_REACH = "Dispersion.ReachPanel.Header.Reach";
    public static final String DISPERSION_REACH_PANEL_HEADER_DISPERSION = "Dispersion.ReachPanel.Header.Dispersion";
    public static final String DISPERSION_REACH_PANEL_HEADER_LOWER_END = "Dispersion.ReachPanel.Header.LowerEnd";
    public static final String DISPERSION_REACH_PANEL_HEADER_UPPER_END = "Dispersion.ReachPanel.Header.UpperEnd";
    public static final String DISPERSION_REACH_PANEL_LABEL_EQUATION = "Dispersion.ReachPanel.Label.Equation";

    public static final String DISPERSION_RESERVOIR_PANEL_LABEL_RESERVOIR = "Dispersion.ReservoirPanel.Label.Reservoir";
    public static final String DISPERSION_RESERVOIR_PANEL_LABEL_CALCULATE = "Dispersion.ReservoirPanel.Label.Calculate";

    public static final String DISPERSION_RESERVOIR_PANEL_TAB_NAME = "Dispersion.ReservoirPanel.TabName";
    public static final String DISPERSION_RESERVOIR_PANEL_RADIO_FROM_PROFILE = "Dispersion.ReservoirPanel.Radio.FromProfile";
    public static final String DISPERSION_RESERVOIR_PANEL_RADIO_ALTERNATE = "Dispersion.ReservoirPanel.Radio.Alternate";
    public static final String DISPERSION_RESERVOIR_PANEL_LABEL_METHOD = "Dispersion.ReservoirPanel.Label.Method";
    public static final String DISPERSION_RESERVOIR_PANEL_METHOD_STABILITY = "Dispersion.ReservoirPanel.Method.Stability";
    public static final String DISPERSION_RESERVOIR_PANEL_METHOD_WIND = "Dispersion.ReservoirPanel.Method.Wind";
    public static final String DISPERSION_RESERVOIR_PANEL_METHOD_MUNK_ANDERSON = "Dispersion.ReservoirPanel.Method.MunkAnderson";
    public static final String DISPERSION_RESERVOIR_PANEL_LABEL_STABILITY_ECRIT = "Dispersion.ReservoirPanel.Label.StabilityEcrit";
    public static final String DISPERSION_RESERVOIR_PANEL_LABEL_STABILITY_A1 = "Dispersion.ReservoirPanel.Label.StabilityA1";
    public static final String DISPERSION_RESERVOIR_PANEL_LABEL_STABILITY_A2 = "Dispersion.ReservoirPanel.Label.StabilityA2";
    public static final String DISPERSION_RESERVOIR_PANEL_LABEL_STABILITY_A3 = "Dispersion.ReservoirPanel.Label.StabilityA3";
    public static final String DISPERSION_RESERVOIR_PANEL_LABEL_STABILITY_DZMAX = "Dispersion.ReservoirPanel.Label.StabilityDzmax";
    public static final String DISPERSION_RESERVOIR_PANEL_LABEL_STABILITY_EQUATION = "Dispersion.ReservoirPanel.StabilityEquation";
    public static final String DISPERSION_RESERVOIR_PANEL_LABEL_WIND_DZMIN = "Dispersion.ReservoirPanel.Label.WindDzmin";
    public static final String DISPERSION_RESERVOIR_PANEL_LABEL_WINDA1 = "Dispersion.ReservoirPanel.Label.WindA1";
    public static final String DISPERSION_RESERVOIR_PANEL_LABEL_A2 = "Dispersion.ReservoirPanel.Label.WindA2";
    public static final String DISPERSION_RESERVOIR_PANEL_LABEL_WIND_DZMAX = "Dispersion.ReservoirPanel.Label.WindDzmax";
    public static final String DISPERSION_RESERVOIR_PANEL_LABEL_WIND_EQUATION = "Dispersion.ReservoirPanel.Label.WindEquation";
    /**
     * Munk-Anderson labels. The equation key ends Label.MAEquation rather than spelling the name
     * out, and that exact spelling must be in the properties.
     */
    public static final String DISPERSION_RESERVOIR_PANEL_LABEL_MUNK_ANDERSON_A = "Dispersion.ReservoirPanel.Label.MunkAndersonA";
    public static final String DISPERSION_RESERVOIR_PANEL_LABEL_MUNK_ANDERSON_B = "Dispersion.ReservoirPanel.Label.MunkAndersonB";
    public static final String DISPERSION_RESERVOIR_PANEL_LABEL_MUNK_ANDERSON_C = "Dispersion.ReservoirPanel.Label.MunkAndersonC";
    public static final String DISPERSION_RESERVOIR_PANEL_LABEL_MUNK_ANDERSON_DZMIN = "Dispersion.ReservoirPanel.Label.MunkAndersonDzmin";
    public static final String DISPERSION_RESERVOIR_PANEL_LABEL_MUNK_ANDERSON_EQUATION = "Dispersion.ReservoirPanel.Label.MAEquation";

    /**
     * The Border.Title, Label and DefaultLabel keys in this part of Dispersion.ReservoirPanel come
     * after group segments such as VertDiffusion, Entrainment, EnvelopeHeightLimits and
     * MixedLayerTolerance. Each full string is one flat key.
     */
    public static final String DISPERSION_RESERVOIR_PANEL_VERT_DIFFUSION_BORDER_TITLE = "Dispersion.ReservoirPanel.VertDiffusion.Border.Title";

    public static final String DISPERSION_RESERVOIR_PANEL_ENTRAINMENT_BORDER_TITLE = "Dispersion.ReservoirPanel.Entrainment.Border.Title";
    public static final String DISPERSION_RESERVOIR_PANEL_ENTRAINMENT_SAME_SETTINGS_LABEL = "Dispersion.ReservoirPanel.Entrainment.SameSettings.Label";
    public static final String DISPERSION_RESERVOIR_PANEL_ENTRAINMENT_INFLOW_LABEL = "Dispersion.ReservoirPanel.Entrainment.Inflow.Label";
    public static final String DISPERSION_RESERVOIR_PANEL_ENTRAINMENT_USE_ENTRAINMENT_LABEL = "Dispersion.ReservoirPanel.Entrainment.UseEntrainment.Label";
    public static final String DISPERSION_RESERVOIR_PANEL_ENTRAINMENT_DONT_USE_ENTRAINMENT_LABEL = "Dispersion.ReservoirPanel.Entrainment.DontUseEntrainment.Label";
    public static final String DISPERSION_RESERVOIR_PANEL_ENTRAINMENT_INITIAL_MIXING_RATIO_LABEL = "Dispersion.ReservoirPanel.Entrainment.InitialMixingRatio.Label";
    public static final String DISPERSION_RESERVOIR_PANEL_ENTRAINMENT_ENTRAINMENT_RATE_LABEL = "Dispersion.ReservoirPanel.Entrainment.EntrainmentRate.Label";
    public static final String DISPERSION_RESERVOIR_PANEL_ENTRAINMENT_STREAM_SLOPE_LABEL = "Dispersion.ReservoirPanel.Entrainment.StreamSlope.Label";
    public static final String DISPERSION_RESERVOIR_PANEL_ENTRAINMENT_STREAM_CROSS_SECTION_LABEL = "Dispersion.ReservoirPanel.Entrainment.StreamCrossSection.Label";

    public static final String DISPERSION_RESERVOIR_PANEL_ENVELOPE_HEIGHT_LIMITS_BORDER_TITLE = "Dispersion.ReservoirPanel.EnvelopeHeightLimits.Border.Title";
    public static final String DISPERSION_RESERVOIR_PANEL_ENVELOPE_HEIGHT_LIMITS_MAX_INFLOW_LABEL = "Dispersion.ReservoirPanel.EnvelopeHeightLimits.MaxInflow.Label";
    public static final String DISPERSION_RESERVOIR_PANEL_ENVELOPE_HEIGHT_LIMITS_MAX_OUTFLOW_LABEL = "Dispersion.ReservoirPanel.EnvelopeHeightLimits.MaxOutflow.Label";

    public static final String DISPERSION_RESERVOIR_PANEL_MIXED_LAYER_TOLERANCE_BORDER_TITLE = "Dispersion.ReservoirPanel.MixedLayerTolerance.Border.Title";
    public static final String DISPERSION_RESERVOIR_PANEL_MIXED_LAYER_TOLERANCE_LABEL = "Dispersion.ReservoirPanel.MixedLayerTolerance.Label";
    public static final String DISPERSION_RESERVOIR_PANEL_MIXED_LAYER_TOLERANCE_DEFAULT_LABEL = "Dispersion.ReservoirPanel.MixedLayerTolerance.DefaultLabel";

    /**
     * Keys under Dispersion.CalculationType, then the delete, new, rename and type keys for the
     * Dispersion prefix. DISPERSION_NEW_TITLE reads Dispersion.DispersionSetEditor.New.Title.
     */
    public static final String DISPERSION_CALCULATION_TYPE_CALCULATED = "Dispersion.CalculationType.Calculated";
    public static final String DISPERSION_CALCULATION_TYPE_USER_DEFINED = "Dispersion.CalculationType.UserDefined";

    public static final String DISPERSION_DELETE = "Dispersion.Delete";
    public static final String DISPERSION_DELETE_TITLE = "Dispersion.Delete.Title";

    public static final String DISPERSION_NEW_TITLE = "Dispersion.DispersionSetEditor.New.Title";
    public static final String DISPERSION_RENAME_TITLE = "Dispersion.Rename.Title";
    public static final String DISPERSION_SET_TYPE = "Dispersion.Type";

    /**
     * Keys under the IC prefix: type, new title and IC.InitialConditionsEditor keys.
     * lookup(INITIAL_CONDITIONS_EDITOR_RADIO_ONE_WAY_FLOW) reads
     * IC.InitialConditionsEditor.Radio.OneWayFlow.
     */
    public static final String INITIAL_CONDITIONS_TYPE = "IC.Type";
    public static final String INITIAL_CONDITIONS_NEW_TITLE = "IC.New.Title";
    public static final String INITIAL_CONDITIONS_EDITOR_TITLE = "IC.InitialConditionsEditor.Title";
    public static final String INITIAL_CONDITIONS_EDITOR_LABEL_CONSTITUENT_SET = "IC.InitialConditionsEditor.Label.ConstituentSet";
    public static final String INITIAL_CONDITIONS_EDITOR_LABEL_GEOMETRY = "IC.InitialConditionsEditor.Label.Geometry";
    public static final String INITIAL_CONDITIONS_EDITOR_INITIAL_CONDITIONS_MENU = "IC.InitialConditionsEditor.Menu.InitialConditions";
    public static final String INITIAL_CONDITIONS_EDITOR_TITLE_RES_INTERP_TYPE = "IC.InitialConditionsEditor.Title.ResInterpType";
    public static final String INITIAL_CONDITIONS_EDITOR_TITLE_RIVER_INTERP_TYPE = "IC.InitialConditionsEditor.Title.RiverInterpType";
    public static final String INITIAL_CONDITIONS_EDITOR_RADIO_RES_LINEAR = "IC.InitialConditionsEditor.Radio.ResLinearInterp";
    public static final String INITIAL_CONDITIONS_EDITOR_RADIO_RES_LAPLACE = "IC.InitialConditionsEditor.Radio.ResLaplace";
    public static final String INITIAL_CONDITIONS_EDITOR_RADIO_RIVER_LAPLACE = "IC.InitialConditionsEditor.Radio.RiverLaplace";
    public static final String INITIAL_CONDITIONS_EDITOR_RADIO_ONE_WAY_FLOW = "IC.InitialConditionsEditor.Radio.OneWayFlow";

    /**
     * Message and rename-error keys under IC.InitialConditionsEditor.
     */
    public static final String INITIAL_CONDITIONS_EDITOR_FAILED_TO_FIND_NETWORK_MSG = "IC.InitialConditionsEditor.Msg.FailedToFindNetwork";
    public static final String INITIAL_CONDITIONS_EDITOR_FAILED_TO_FIND_GEOMETRY_MSG = "IC.InitialConditionsEditor.Msg.FailedToFindGeometry";
    public static final String INITIAL_CONDITIONS_RENAME_ERROR_TITLE = "IC.InitialConditionsEditor.Rename.Error.Title";
    public static final String INITIAL_CONDITIONS_RENAME_OPEN_ERROR = "IC.InitialConditionsEditor.Rename.Msg.Open";
    public static final String INITIAL_CONDITIONS_RENAME_EXISTS_ERROR = "IC.InitialConditionsEditor.Rename.Msg.Exists";

    /**
     * Short IC keys: IC.Delete, IC.Rename.Title and the IC.Save.Msg pair.
     */
    public static final String INITIAL_CONDITION_DELETE = "IC.Delete";
    public static final String INITIAL_CONDITION_DELETE_TITLE = "IC.Delete.Title";

    public static final String INITIAL_CONDITIONS_RENAME_TITLE = "IC.Rename.Title";
    public static final String INITIAL_CONDITIONS_EDITOR_MSG_SAVE_MGR = "IC.Save.Msg";
    public static final String INITIAL_CONDITIONS_EDITOR_MSG_SAVE_MGR_TITLE = "IC.Save.Msg.Title";

    /**
     * Header, button and message keys under IC.ReservoirSummaryPanel and IC.ReservoirPanel.
     */
    public static final String RES_SUMMARY_PANEL_HEADER_RESERVOIRS = "IC.ReservoirSummaryPanel.Header.Reservoir";
    public static final String RES_SUMMARY_PANEL_HEADER_ELEVATION = "IC.ReservoirSummaryPanel.Header.Elevation";
    public static final String RES_PANEL_BUTTON_INSERTROW = "IC.ReservoirPanel.Button.InsertRow";
    public static final String RES_PANEL_BUTTON_APPENDROW = "IC.ReservoirPanel.Button.AppendRow";
    public static final String RES_PANEL_BUTTON_DELETEROW = "IC.ReservoirPanel.Button.DeleteRow";
    public static final String RES_PANEL_MSG_CONSTITUENT_ONE_VALUE_DEFINED = "IC.ReservoirPanel.Msg.ConstituentOneValueDefined";
    public static final String RES_PANEL_MSG_MONOTONICALLY_DECREASING = "IC.ReservoirPanel.Msg.MonotonicallyDecreasing";
    public static final String RES_PANEL_MSG_MISSING_ELEVATION = "IC.ReservoirPanel.Msg.MissingElevation";
    public static final String RES_PANEL_MSG_CONSTITUENT_MISSING_ELEVATION = "IC.ReservoirPanel.Msg.ConstituentMissingElevation";

    public static final String NEW_MGR_MSG_MUST_SELECT_CONSTITUENT = "NewMgr.Msg.MustSelectConstituent";
    public static final String NEW_MGR_MSG_MUST_SELECT_CONSTITUENT_TITLE = "NewMgr.Msg.MustSelectConstituent.Title";
    public static final String NEW_MGR_MSG_MUST_SELECT_GEO = "NewMgr.Msg.MustSelectGeometry";
    public static final String NEW_MGR_MSG_MUST_SELECT_GEO_TITLE = "NewMgr.Msg.MustSelectGeometry.Title";

    public static final String MANAGER_SAVEAS_TITLE = "Manager.SaveAs.Title";
    public static final String MANAGER_SAVEAS_NAME_ERROR = "Manager.SaveAs.Msg.NameError";

    /**
     * Keys under IC.TreeNode.Reservoirs, IC.JunctionPanel, IC.JunctionSetPanel and
     * IC.JunctionIcTab. The tab-name key ends in Tabname with a lowercase n.
     */
    public static final String RESERVOIR_TREE_NODE = "IC.TreeNode.Reservoirs";
    public static final String RESERVOIR_TREE_NODE_MSG_SAVE_FAILED_TITLE = "IC.TreeNode.Reservoirs.Msg.SaveFailed.Title";

    public static final String JUNCTION_PANEL_HEADER_CONSTITUENTS = "IC.JunctionPanel.Header.Constituents";
    public static final String JUNCTION_PANEL_HEADER_VALUE = "IC.JunctionPanel.Header.Value";
    public static final String JUNCTION_PANEL_HEADER_OVERRIDE = "IC.JunctionPanel.Header.Override";
    public static final String JUNCTION_SET_PANEL_HEADER_JUNCTIONS = "IC.JunctionSetPanel.Header.Junctions";
    public static final String JUNCTION_IC_TAB_TABNAME = "IC.JunctionIcTab.Tabname";
    public static final String JUNCTION_IC_TAB_LABEL_JUNCTION = "IC.JunctionIcTab.Label.Junction";
    public static final String JUNCTION_IC_TAB_SAVE_FAILED_MSG_TITLE = "IC.JunctionIcTab.Msg.SaveFailed.Title";

    public static final String RESERVOIR_IC_TAB_TABNAME = "IC.ReservoirIcTab.Tabname";
    public static final String RESERVOIR_IC_TAB_LABEL_JUNCTION = "IC.ReservoirIcTab.Label.Reservoir";
    public static final String RESERVOIR_IC_OUTFLOW_TAB_TABNAME = "IC.ReservoirIcOutflowTab.Tabname";

    public static final String RESERVOIR_CONST_PANEL_LABEL_DS = "IC.ReservoirConstituentPanel.Label.DataSource";
    public static final String RESERVOIR_CONST_PANEL_USER = "IC.ReservoirConstituentPanel.User";
    public static final String RESERVOIR_CONST_PANEL_DSS = "IC.ReservoirConstituentPanel.DSS";

    public static final String RESERVOIR_IC_OUTFLOW_TAB_LABEL_JUNCTION = "IC.ReservoirIcOutflowTab.Label.Reservoir";

    public static final String BOUNDARY_CONDITION_EDITOR_TITLE = "BC.BoundaryConditionsEditor.Title";
    public static final String BOUNDARY_CONDITION_EDITOR_COPYFROM_TOOLTIP = "BC.BoundaryConditionsEditor.Menu.CopyFrom";
    public static final String BOUNDARY_CONDITION_EDITOR_FAILED_TO_FIND_GEOMETRY_MSG = "BC.BoundaryConditionsEditor.Msg.FailedToFindGeometry";
    public static final String BOUNDARY_CONDITION_EDITOR_FAILED_TO_FIND_NETWORK_MSG = "BC.BoundaryConditionsEditor.Msg.FailedToFindNetwork";
    public static final String BOUNDARY_CONDITION_CREATE_NEW_TITLE = "BC.BoundaryConditionsEditor.Title.CreateNew";

    /**
     * The type key is BC.Type, which is shorter than the editor keys around it. The rename and
     * delete keys that follow all sit under BC.BoundaryConditionsEditor.
     */
    public static final String BOUNDARY_CONDITION_TYPE = "BC.Type";
    public static final String BOUNDARY_CONDITION_RENAME_TITLE = "BC.BoundaryConditionsEditor.Rename.Title";
    public static final String BOUNDARY_CONDITION_RENAME_EXISTS_ERROR = "BC.BoundaryConditionsEditor.Rename.Msg.Exists";
    public static final String BOUNDARY_CONDITION_RENAME_ERROR_TITLE = "BC.BoundaryConditionsEditor.Rename.Error.Title";
    public static final String BOUNDARY_CONDITION_RENAME_OPEN_ERROR = "BC.BoundaryConditionsEditor.Rename.Msg.Open";

    public static final String BOUNDARY_CONDITION_DELETE = "BC.BoundaryConditionsEditor.Delete";
    public static final String BOUNDARY_CONDITION_DELETE_TITLE = "BC.BoundaryConditionsEditor.Delete.Title";

    /**
     * Menu and CopyFrom keys under BC.BoundaryConditionsEditor.
     * lookup(BOUNDARY_CONDITION_MENU_EXPANDALL) reads BC.BoundaryConditionsEditor.Menu.ExpandAll.
     */
    public static final String BOUNDARY_CONDITION_MENU_TITLE = "BC.BoundaryConditionsEditor.Menu.Title";
    public static final String BOUNDARY_CONDITION_MENU_NEW = "BC.BoundaryConditionsEditor.Menu.New";
    public static final String BOUNDARY_CONDITION_MENU_SAVEAS = "BC.BoundaryConditionsEditor.Menu.SaveAs";
    public static final String BOUNDARY_CONDITION_MENU_RENAME = "BC.BoundaryConditionsEditor.Menu.Rename";
    public static final String BOUNDARY_CONDITION_MENU_DELETE = "BC.BoundaryConditionsEditor.Menu.Delete";
    public static final String BOUNDARY_CONDITION_MENU_EXPANDALL = "BC.BoundaryConditionsEditor.Menu.ExpandAll";
    public static final String BOUNDARY_CONDITION_MENU_COLLAPSEALL = "BC.BoundaryConditionsEditor.Menu.CollapseAll";
    public static final String BOUNDARY_CONDITION_MENU_COPYFROM = "BC.BoundaryConditionsEditor.Menu.CopyFrom";
    public static final String BOUNDARY_CONDITION_COPYFROM_TITLE = "BC.BoundaryConditionsEditor.CopyFrom.Title";
    public static final String BOUNDARY_CONDITION_COPYFROM_ERROR_MSG = "BC.BoundaryConditionsEditor.CopyFrom.Error.Msg";
    public static final String BOUNDARY_CONDITIONS_MSG_SAVE_MGR = "BC.BoundaryConditionsEditor.Msg.SaveMgr";
    public static final String BOUNDARY_CONDITIONS_MSG_SAVE_MGR_TITLE = "BC.BoundaryConditionsEditor.Msg.SaveMgr.Title";
    /**
     * Label, ViewPanel, BCSummaryPanel and JunctionSummary keys. The word Seperator in the
     * ViewPanel keys is part of the key and must appear that way in the properties.
     */
    public static final String BOUNDARY_CONDITIONS_LABEL_CONSTITUENT = "BC.BoundaryConditionsEditor.Label.Constituent";
    public static final String BOUNDARY_CONDITIONS_LABEL_JUNCTION = "BC.BoundaryConditionsEditor.Label.Junction";
    public static final String BOUNDARY_CONDITIONS_VIEWPANEL_SEPERATOR_LABEL_JUNCTION = "BC.BoundaryConditionsEditor.ViewPanel.Seperator.Label.Junction";
    public static final String BOUNDARY_CONDITIONS_VIEWPANEL_SEPERATOR_LABEL_CONSTITUENT = "BC.BoundaryConditionsEditor.ViewPanel.Seperator.Label.Constituent";
    public static final String BOUNDARY_CONDITIONS_BCSUMMARYPANEL_JUNCTION = "BC.BoundaryConditionsEditor.BCSummaryPanel.Junction";
    public static final String BOUNDARY_CONDITIONS_JUNCTION_SUMMARY_PANEL_COLUMN_CONSTITUENT = "BC.BoundaryConditionsEditor.JunctionSummaryPanel.Column.Constituents";
    public static final String BOUNDARY_CONDITIONS_JUNCTION_SUMMARY_PANEL_COLUMN_DATASOURCE = "BC.BoundaryConditionsEditor.JunctionSummaryPanel.Column.DataSource";
    public static final String BOUNDARY_CONDITIONS_JUNCTION_SUMMARY_PANEL_COLUMN_VALUE = "BC.BoundaryConditionsEditor.JunctionSummaryPanel.Column.Value";
    public static final String BOUNDARY_CONDITIONS_JUNCTION_SUMMARY_CARD_PANEL_SUMMARY = "BC.BoundaryConditionsEditor.JunctionSummaryCardPanel.Summary";
    public static final String BOUNDARY_CONDITIONS_JUNCTION_SUMMARY_CARD_PANEL_STACKED_PLOT = "BC.BoundaryConditionsEditor.JunctionSummaryCardPanel.StackedPlot";

    /**
     * These two keys use BC.BoundaryConditionEditor, without the s, which is a different prefix
     * from BC.BoundaryConditionsEditor above.
     */
    public static final String BOUNDARY_CONDITIONS_EMPTY_DATA_ERROR_TITLE = "BC.BoundaryConditionEditor.Error.EmptyData.Title";
    public static final String BOUNDARY_CONDITIONS_EMPTY_DATA_ERROR_MSG = "BC.BoundaryConditionEditor.Error.EmptyData.Msg";

    public static final String TIME_SERIES_PANEL_LISTSELECTION_TITLE = "TimeSeriesPanel.ListSelection.Title";

    public static final String PAIRED_DATA_PANEL_LISTSELECTION_TITLE = "PairedDataPanel.ListSelection.Title";
    public static final String PAIRED_DATA_PANEL_WRONG_TYPE_MSG = "PairedDataPanel.Msg.WrongDssType";
    public static final String PAIRED_DATA_PANEL_WRONG_TYPE_MSG_TITLE = "PairedDataPanel.Msg.WrongDssType.Title";
    public static final String PAIRED_DATA_PANEL_CURVE_LABEL = "PairedDataPanel.Label.Curve";

    /**
     * Button and label keys under BaseDSSPanel.
     */
    public static final String BASE_DSS_PANEL_SELECT_DSS_BUTTON = "BaseDSSPanel.Button.SelectDss";
    public static final String BASE_DSS_PANEL_DSS_FILE_LABEL = "BaseDSSPanel.Label.DssFile";
    public static final String BASE_DSS_PANEL_DSS_PATH_LABEL = "BaseDSSPanel.Label.DssPath";
    public static final String BASE_DSS_PANEL_DSS_UNITS_LABEL = "BaseDSSPanel.Label.Units";
    public static final String BASE_DSS_PANEL_INTERPRETED_UNITS_LABEL = "BaseDSSPanel.Label.InterpretedUnits";
    public static final String BASE_DSS_PANEL_DESCRIPTION_LABEL = "BaseDSSPanel.Label.Description";
    public static final String PAIRED_DATA_PANEL_SELECTION_TYPE_LABEL = "PairedDataPanel.Label.SelectionType";

    public static final String MASS_INJECTION_EDITOR_TITLE = "MI.MassInjectionEditor.Title";
    public static final String MASS_INJECTION_EDITOR_MASS_INJECTION_MENU = "MI.MassInjectionEditor.Menu.MassInjection";
    public static final String MASS_INJECTION_EDITOR_SET_ACTIVE_SITES_MENU = "MI.MassInjectionEditor.Menu.SetActiveSites";
    public static final String MASS_INJECTION_EDITOR_MSG_SAVE_MGR = "MI.MassInjectionEditor.Msg.SaveMgr";
    public static final String MASS_INJECTION_EDITOR_MSG_SAVE_MGR_TITLE = "MI.MassInjectionEditor.Msg.SaveMgr.Title";
    public static final String MASS_INJECTION_EDITOR_GEO_NOT_FOUND = "MI.MassInjectionEditor.Geo.NotFound";
    public static final String MASS_INJECTION_EDITOR_FAILED_TO_FIND_NETWORK_MSG = "Mi.MassInjectionEditor.Msg.FailedToFindNetwork";
    public static final String MASS_INJECTION_EDITOR_FAILED_TO_FIND_GEOMETRY_MSG = "Mi.MassInjectionEditor.Msg.FailedToFindGeometry";
    public static final String MASS_INJECTION_EDITOR_FAILED_TO_FIND_CONSTITUENT_SET_MSG = "Mi.MassInjectionEditor.Msg.FailedToFindConstituentSet";

    public static final String MASS_INJECTION_NEW_TITLE = "MI.MassInjectionEditor.Title.New";
    public static final String MASS_INJECTION_RENAME_TITLE = "MI.MassInjectionEditor.Title.Rename";
    public static final String MASS_INJECTION_DELETE = "MI.MassInjectionEditor.Msg.Delete";
    public static final String MASS_INJECTION_DELETE_TITLE = "MI.MassInjectionEditor.Msg.Delete.Title";
    public static final String MASS_INJECTION_TYPE = "MI.Type";

    public static final String MASS_INJECTION_AVAIL_MASS_INJECT_SITES_TITLE = "MI.NewMassInjection.Title.Available";
    public static final String MASS_INJECTION_SELECTED_MASS_INJECT_SITES_TITLE = "MI.NewMassInjectionn.Title.Selected";
    public static final String MASS_INJECTION_SUMMARY_PANEL_HEADER_MASS_INJECTION = "MI.SummaryPanel.Header.MassInjection";
    public static final String MASS_INJECTION_NEW_NO_SITES_MSG = "MI.New.Msg.NoSitesSelected";
    public static final String MASS_INJECTION_NEW_NO_SITES_MSG_TITLE = "MI.New.Msg.NoSitesSelected.Title";

    /**
     * Keys under MI.SelectSitesAction and MI.MassInjectionEditor.Menu, then
     * MI.SelectConstituentPanel. The check key ends Check.AddToAll although its constant reads
     * ALL_TO_ALL.
     */
    public static final String SELECT_MASS_INJECTIONS_ACTIONS_TITLE = "MI.SelectSitesAction.Title";
    public static final String SELECT_MASS_INJECTIONS_ACTIONS_AVAILABLE_TITLE = "MI.SelectSitesAction.Title.AvailableSites";
    public static final String SELECT_MASS_INJECTIONS_ACTIONS_SELECTED_TITLE = "MI.SelectSitesAction.Title.SelectedSites";
    public static final String MASS_INJECTION_MENU_COLLAPSE_ALL = "MI.MassInjectionEditor.Menu.CollapseAll";
    public static final String MASS_INJECTION_MENU_EXPAND_ALL = "MI.MassInjectionEditor.Menu.ExpandAll";
    public static final String MASS_INJECTION_MENU_SELECT_CONSTITUENTS = "MI.MassInjectionEditor.Menu.SelectConstituents";
    public static final String MASS_INJECTION_MENU_COPY_FROM = "MI.MassInjectionEditor.Menu.CopyFrom";
    public static final String SELECT_CONSTITUENT_PANEL_TITLE = "MI.SelectConstituentPanel.Title";
    public static final String SELECT_CONSTITUENT_PANEL_MASS_INJECT_LABEL = "MI.SelectConstituentPanel.Label.MassInjection";
    public static final String SELECT_CONSTITUENT_PANEL_CONSTITUENT_SET_LABEL = "MI.SelectConstituentPanel.Label.ConstituentSet";
    public static final String SELECT_CONSTITUENT_PANEL_ALL_TO_ALL_CHECK = "MI.SelectConstituentPanel.Check.AddToAll";
    public static final String SELECT_CONSTITUENT_PANEL_AVAIL_CONSTITUENT_LABEL = "MI.SelectConstituentPanel.Label.AvailableConstituents";
    public static final String SELECT_CONSTITUENT_PANEL_SELECTED_CONSTITUENT_LABEL = "MI.SelectConstituentPanel.Label.SelectedConstituents";

    /**
     * The constant name is used as it stands. Its key is MI.MassInjectionPanel.TabName.
     */
    public static final String RMASS_INJECTION_PANEL_TABNAME = "MI.MassInjectionPanel.TabName";

    /**
     * Keys under MI.MassInjectionPanel and MI.MassInjectionSitePanel: a label, type and
     * reservoir-injection titles, and radio keys.
     */
    public static final String MASS_INJECTION_PANEL_MASS_INJECTION_LABEL = "MI.MassInjectionPanel.Label.MassInjection";
    public static final String MASS_INJECT_SITE_PANEL_ELEMENT_LABEL = "MI.MassInjectionSitePanel.Label.Element";
    public static final String MASS_INJECT_SITE_PANEL_TYPE_TITLE = "MI.MassInjectionSitePanel.Title.Type";
    public static final String MASS_INJECT_SITE_PANEL_RADIO_POINT_INJECTION = "MI.MassInjectionSitePanel.Radio.PointInjection";
    public static final String MASS_INJECT_SITE_PANEL_RADIO_ALONG_ELEM_INJECTION = "MI.MassInjectionSitePanel.Radio.AlongElemInjection";
    public static final String MASS_INJECT_SITE_PANEL_RES_INJECT_TITLE = "MI.MassInjectionSitePanel.Title.ResInjection";
    public static final String MASS_INJECT_SITE_PANEL_RADIO_RES_DEPTH = "MI.MassInjectionSitePanel.Radio.ResDepth";
    public static final String MASS_INJECT_SITE_PANEL_RADIO_RES_ELEVATION = "MI.MassInjectionSitePanel.Radio.ResElevation";

    /**
     * Header keys under MI.MassInjectionSummaryPanel, then MI.CopyMassInjectDialog,
     * MI.ConstituentPanel, MI.RenameSite, MI.Site and MI.MouseHandler keys.
     */
    public static final String MASS_INJECT_SUMMARYPANEL_HEADER_CONSTITUENT = "MI.MassInjectionSummaryPanel.Header.Constituent";
    public static final String MASS_INJECT_SUMMARYPANEL_HEADER_DATA_SOURCE = "MI.MassInjectionSummaryPanel.Header.DataSource";
    public static final String MASS_INJECT_SUMMARYPANEL_HEADER_VALUE = "MI.MassInjectionSummaryPanel.Header.Value";

    public static final String COPY_MASS_INJECT_DIALOG_TITLE = "MI.CopyMassInjectDialog.Title";
    public static final String COPY_MASS_INJECT_DIALOG_COPY_LABEL = "MI.CopyMassInjectDialog.Label.Copy";
    public static final String CONSTITUENT_PANEL_BORDER = "MI.ConstituentPanel.Border";
    public static final String MASS_INJECTION_SITE_RENAME_TITLE = "MI.RenameSite.Title";
    public static final String MASS_INJECTION_SITE_TYPE = "MI.Site.Type";
    public static final String MASS_INJECT_MOUSE_HANDLER_EDIT_SITE = "MI.MouseHandler.EditSite";

    // Consistency Check Strings
    public static final String CONSISTENCY_CHECK_NO_DATASET_FOUND = "ConsistencyCheck.NoDataSetFound";
    /**
     * The remaining keys under the ConsistencyCheck prefix. The Header keys name each data-set
     * kind, and the Alt keys come last.
     */
    public static final String CONSISTENCY_CHECK_NO_DATASET_USED = "ConsistencyCheck.NoDataSetUsed";
    public static final String CONSISTENCY_CHECK_NO_ERRORS_OR_WARNINGS = "ConsistencyCheck.NoErrorsOrWarnings";
    public static final String CONSISTENCY_CHECK_GOOD_MSG = "ConsistencyCheck.GoodMessage";
    public static final String CONSISTENCY_CHECK_ERROR_MSG = "ConsistencyCheck.ErrorMessage";
    public static final String CONSISTENCY_CHECK_WARNING_MSG = "ConsistencyCheck.WarningMessage";
    public static final String CONSISTENCY_CHECK_INFO_MSG = "ConsistencyCheck.InfoMessage";
    public static final String CONSISTENCY_CHECK_TITLE = "ConsistencyCheck.Title";
    public static final String CONSISTENCY_CHECK_GEOM_HDR = "ConsistencyCheck.Geom.Header";
    public static final String CONSISTENCY_CHECK_CONSTIT_HDR = "ConsistencyCheck.Constit.Header";
    public static final String CONSISTENCY_CHECK_PARAM_HDR = "ConsistencyCheck.Param.Header";
    public static final String CONSISTENCY_CHECK_BCSET_HDR = "ConsistencyCheck.BCSet.Header";
    public static final String CONSISTENCY_CHECK_ICSET_HDR = "ConsistencyCheck.ICSet.Header";
    public static final String CONSISTENCY_CHECK_METDATA_HDR = "ConsistencyCheck.MetData.Header";
    public static final String CONSISTENCY_CHECK_OBSDATA_HDR = "ConsistencyCheck.ObsData.Header";
    public static final String CONSISTENCY_CHECK_MASS_INJECT_HDR = "ConsistencyCheck.MassInject.Header";
    public static final String CONSISTENCY_CHECK_DISP_COEF_HDR = "ConsistencyCheck.MassInject.Header";
    public static final String CONSISTENCY_CHECK_ALT_NO_WRITE = "ConsistencyCheck.Alt.NoWrite";
    public static final String CONSISTENCY_CHECK_ALT_NO_ELEMENT = "ConsistencyCheck.Alt.NoElem";
    public static final String CONSISTENCY_CHECK_ALT_HDR = "ConsistencyCheck.Alt.Header";

    // WQ Time Series Table Strings //
    public static final String WQ_TS_TABLE_ALT_LABEL = "WqTsTable.Label.Alternative";
    /**
     * The rest of the WqTsTable keys. lookup(WQ_TS_TABLE_HEADER_DSS_PATH) reads
     * WqTsTable.Header.DssPath.
     */
    public static final String WQ_TS_TABLE_VARIANT_LABEL = "WqTsTable.Label.Variant";
    public static final String WQ_TS_TABLE_TITLE = "WqTsTable.Title";
    public static final String WQ_TS_TABLE_HEADER_INDEX = "WqTsTable.Header.Index";
    public static final String WQ_TS_TABLE_HEADER_TYPE = "WqTsTable.Header.Type";
    public static final String WQ_TS_TABLE_HEADER_NAME = "WqTsTable.Header.Name";
    public static final String WQ_TS_TABLE_HEADER_PARAMETER = "WqTsTable.Header.Parameter";
    public static final String WQ_TS_TABLE_HEADER_DSS_FILE = "WqTsTable.Header.DssFile";
    public static final String WQ_TS_TABLE_HEADER_DSS_PATH = "WqTsTable.Header.DssPath";
    public static final String WQ_TS_TABLE_TS_LABEL = "WqTsTable.Label.TS";
    public static final String WQ_TS_TABLE_PDC_LABEL = "WqTsTable.Label.PDC";

    // WQ Drawing Properties Editor //
    // ---------------------------- //

    // Main Frame
    public static final String WQ_DRAWING_PROPERTIES_EDITOR_TITLE = "WqDrawingPropertiesEditor.Title";
    /**
     * Keys under WqDrawingPropertiesEditor: the frame label, Menu.Scale keys and the Save.Confirm
     * pair.
     */
    public static final String WQ_DRAWING_PROPERTIES_EDITOR_SCALE_LABEL = "WqDrawingPropertiesEditor.Label.Scale";

    // Default Tab
    public static final String WQ_DRAWING_PROPERTIES_EDITOR_SCALE_MENU_NAME = "WqDrawingPropertiesEditor.Menu.Scale.Name";
    /**
     * Menu item keys under WqDrawingPropertiesEditor.Menu.Scale.Item.
     */
    public static final String WQ_DRAWING_PROPERTIES_EDITOR_NEW_SCALE_MENU_ITEM = "WqDrawingPropertiesEditor.Menu.Scale.Item.New";
    public static final String WQ_DRAWING_PROPERTIES_EDITOR_DELETE_SCALE_MENU_ITEM = "WqDrawingPropertiesEditor.Menu.Scale.Item.Delete";
    public static final String WQ_DRAWING_PROPERTIES_EDITOR_SET_TO_DEFAULTS_SCALE_MENU_ITEM = "WqDrawingPropertiesEditor.Menu.Scale.Item.SetToDefaults";
    public static final String WQ_DRAWING_PROPERTIES_EDITOR_CONFIRM_SAVE_MSG = "WqDrawingPropertiesEditor.Save.Confirm.Message";
    public static final String WQ_DRAWING_PROPERTIES_EDITOR_CONFIRM_SAVE_TITLE = "WqDrawingPropertiesEditor.Save.Confirm.Title";

    // New Scale Dialog
    public static final String WQ_DRAWING_PROPERTIES_EDITOR_NEW_SCALE_DLG_TITLE = "WqDrawingPropertiesEditor.Dialog.NewScale.Title";
    public static final String WQ_DRAWING_PROPERTIES_EDITOR_NEW_SCALE_LABEL = "WqDrawingPropertiesEditor.Dialog.NewScale.Label.Scale";

    // Delete Confirmation Message
    public static final String WQ_DRAWING_PROPERTIES_EDITOR_CONFIRM_DELETE_MSG = "WqDrawingPropertiesEditor.Dialog.Delete.Confirm.Message";
    public static final String WQ_DRAWING_PROPERTIES_EDITOR_CONFIRM_DELETE_TITLE = "WqDrawingPropertiesEditor.Dialog.Delete.Confirm.Title";

    // Tabs
    public static final String WQ_DRAWING_PROPERTIES_EDITOR_DEFAULT_SCALE_TAB_NAME = "WqDrawingPropertiesEditor.Tab.Default";
    public static final String WQ_DRAWING_PROPERTIES_EDITOR_STATION_TAB_NAME = "WqDrawingPropertiesEditor.Tab.Station.Name";
    public static final String WQ_DRAWING_PROPERTIES_EDITOR_REGION_TAB_NAME = "WqDrawingPropertiesEditor.Tab.Region.Name";
    public static final String WQ_DRAWING_PROPERTIES_EDITOR_EXTENT_TAB_NAME = "WqDrawingPropertiesEditor.Tab.Extent.Name";
    public static final String WQ_DRAWING_PROPERTIES_OUTSIDE_EXTENT_LABEL = "WqDrawingPropertiesEditor.Tab.Extent.Label.OutsideExtentColor";
    public static final String WQ_DRAWING_PROPERTIES_EDITOR_MASS_INJECTION_TAB_NAME = "WqDrawingPropertiesEditor.Tab.MassInjection.Name";
    public static final String WQ_DRAWING_PROPERTIES_EDITOR_REACH_CELL_TAB_NAME = "WqDrawingPropertiesEditor.Tab.ReachCell.Name";

    // WQ Drawing Properties Reach/Cell Tab //
    public static final String WQ_DRAWING_PROPERTIES_REACH_CELL_TRANSPARENCY_LABEL = "ReachCellDrawDataPanel.Label.Transparency";
    /**
     * Keys under ReachCellDrawDataPanel, a prefix separate from WqDrawingPropertiesEditor although
     * these constants start WQ_DRAWING_PROPERTIES.
     */
    public static final String WQ_DRAWING_PROPERTIES_REACH_CELL_COLOR_1_LABEL = "ReachCellDrawDataPanel.Label.Color1";
    public static final String WQ_DRAWING_PROPERTIES_REACH_CELL_COLOR_2_LABEL = "ReachCellDrawDataPanel.Label.Color2";
    public static final String WQ_DRAWING_PROPERTIES_REACH_CELL_OUTLINE_COLOR_LABEL = "ReachCellDrawDataPanel.Label.OutlineColor";
    public static final String WQ_DRAWING_PROPERTIES_REACH_CELL_WIDTH_LABEL = "ReachCellDrawDataPanel.Label.Width";
    public static final String WQ_DRAWING_PROPERTIES_REACH_CELL_ALTERNATING_FILL_COLORS_TITLE = "ReachCellDrawDataPanel.AlternatingFillColors.Title";

    // WQ Geo Editor //
    // ------------- //

    // Menu Item
    public static final String WQ_DELETE_ALL_REGIONS_MESSAGE = "WqModule.DeleteAllRegions.Message";
    public static final String WQ_DELETE_ALL_REGIONS_TITLE = "WqModule.DeleteAllRegions.Title";
    public static final String WQ_DELETE_ALL_REGIONS_MENU_ITEM = "WqModule.DeleteAllRegions.MenuItem";

    // WQ Plot Layers //
    // -------------- //
    public static final String WQ_GEOMETRY_LAYER_NAME = "WqModule.Layer.Name.Geometry";
    public static final String WQ_REACH_CELLS_LAYER_NAME = "WqModule.Layer.Name.ReachCells";
    public static final String WQ_MET_DATASET_LAYER_NAME = "WqModule.Layer.Name.MetDataset";
    public static final String WQ_OBS_DATASET_LAYER_NAME = "WqModule.Layer.Name.ObsDataset";
    public static final String WQ_MASS_INJECTION_LAYER_NAME = "WqModule.Layer.Name.MassInjection";
    public static final String WQ_CROSS_SECTIONS_LAYER_NAME = "WqModule.Layer.Name.CrossSections";

    // WQ Contour Plot Strings //
    // ----------------------- //

    // Tab Labels
    public static final String WQ_CONTOUR_PLOT_OBS_DATA_CONTROL_LABEL = "WqContourPlot.ObsData.ObsDataControl.Label";
    public static final String WQ_CONTOUR_PLOT_SHOW_PROFILES_LABEL = "WqContourPlot.ObsData.ShowProfiles.Label";
     public static final String WQ_CONTOUR_PLOT_SHOW_PLOT_LEGEND_LABEL = "WqContourPlot.ObsData.ShowPlotLegend.Label";

    public static final String WQ_CONTOUR_PLOT_SIMULATION_LABEL = "WqContourPlot.Legend.Simulation.Label";
    public static final String WQ_CONTOUR_PLOT_ALTERNATIVE_LABEL = "WqContourPlot.Legend.Alternative.Label";
    public static final String WQ_CONTOUR_PLOT_RESERVOIR_LABEL = "WqContourPlot.Legend.Reservoir.Label";
    public static final String WQ_CONTOUR_PLOT_HDF5_FILE_LABEL = "WqContourPlot.Legend.Hdf5File.Label";
    public static final String WQ_CONTOUR_PLOT_ELEVATION_LABEL = "WqContourPlot.Elevation.Label";
    public static final String WQ_CONTOUR_PLOT_CONSTITUENT_LABEL = "WqContourPlot.Legend.Constituent.Label";
    public static final String WQ_CONTOUR_PLOT_CONSTITUENT_UNIT_LABEL = "WqContourPlot.Legend.ConstituentUnit.Label";
    public static final String WQ_CONTOUR_PLOT_LEGEND_MODEL_DATA_LABEL = "WqContourPlot.Legend.ModelData.Label";
    public static final String WQ_CONTOUR_PLOT_LEGEND_OBS_DATA_LABEL = "WqContourPlot.Legend.ObsData.Label";
    /**
     * Both keys sit under WqContourPlot.Legend.NoHDF5Data and are two separate entries.
     */
    public static final String WQ_CONTOUR_PLOT_LEGEND_NO_HDF5_DATA_LABEL = "WqContourPlot.Legend.NoHDF5Data.Label";
    public static final String WQ_CONTOUR_PLOT_LEGEND_NO_HDF5_DATA_TITLE = "WqContourPlot.Legend.NoHDF5Data.Title";

    // WQ Simulation Strings //
    // --------------------- //

    public static final String WQRUN_CANCELED_ALT_MSG = "WQRun.Canceled.Alt.Msg";
    /**
     * Keys under WQRun start here: Canceled and CheckDataSets keys, then the Init error keys.
     * These keys begin with capital WQ, unlike the WqModule prefix, and must be spelled that way
     * in the properties.
     */
    public static final String WQRUN_CANCELED_SYSTEM_MSG = "WQRun.Canceled.System.Msg";
    public static final String WQRUN_CANCELED_RUN_MSG = "WQRun.Canceled.Run.Msg";
    public static final String WQRUN_CHECK_DATA_SETS_HEADER_OVERALL = "WQRun.CheckDataSets.Header.Overall";
    public static final String WQRUN_INIT_CONSTIT_SET_ERROR = "WQRun.Init.ConstitSet.Error";
    public static final String WQRUN_INIT_PARAM_SET_ERROR = "WQRun.Init.ParamSet.Error";
    public static final String WQRUN_INIT_BC_SET_ERROR = "WQRun.Init.BCSet.Error";
    public static final String WQRUN_INIT_IC_SET_ERROR = "WQRun.Init.ICSet.Error";
    public static final String WQRUN_INIT_DISP_SET_ERROR = "WQRun.Init.DispSet.Error";
    public static final String WQRUN_INIT_OBS_SET_ERROR = "WQRun.Init.ObsSet.Error";
    public static final String WQRUN_INIT_MET_DATA_SET_ERROR = "WQRun.Init.MetDataSet.Error";
    public static final String WQRUN_INIT_MASS_INJECT_ERROR = "WQRun.Init.MassInject.Error";
    public static final String WQRUN_INIT_WQ_GEOM_ERROR = "WQRun.Init.WQGeom.Error";
    public static final String WQRUN_INIT_WQ_GEOM_UI_ERROR = "WQRun.Init.WQGeomUI.Error";
    public static final String WQRUN_INIT_RSS_NETWORK_ERROR = "WQRun.Init.RssSystem.Error";
    public static final String WQRUN_INIT_RSS_RUN_ERROR = "WQRun.Init.RssRun.Error";
    public static final String WQRUN_INIT_LIBRARY_PATH_ERROR = "WQRun.Init.WQLibary.Path.Error";
    public static final String WQRUN_INIT_FLOW_COMP_TYPE_ERROR = "WQRun.Init.FlowCompType.Error";
    public static final String WQRUN_INIT_TIME_SERIES_RECORD_ERROR = "WQRun.Init.TSRecord.Error";
    public static final String WQRUN_INIT_RAS_STEADY_FLOW_MSG = "WQRun.Init.RASSteadyFlow.Msg";
    public static final String WQRUN_INIT_BASE_WORKSPACE_ERROR = "WQRun.Init.BaseWorkspace.Error";
    public static final String WQRUN_INIT_MASS_INJECT_MANAGER_ERROR = "WQRun.Init.MassInjectMan.Error";
    /**
     * State-variable warning keys under WQRun.Init, then Param, Simulation, SaveState and WQNative
     * keys.
     */
    public static final String WQRUN_INIT_SV_NOT_FOUND_WARNING = "WQRun.Init.StateVarNotFound.Warning";
    public static final String WQRUN_INIT_SV_SHADING_WARNING = "WQRun.Init.ShadingStateVar.Warning";
    public static final String WQRUN_INIT_SV_SHELTERING_WARNING = "WQRun.Init.ShelteringStateVar.Warning";
    public static final String WQRUN_INIT_SV_ENTRAINMENT_WARNING = "WQRun.Init.EntrainmentStateVar.Warning";
    public static final String WQRUN_INIT_SV_SSC_WARNING = "WQRun.Init.SscStateVar.Warning";
    public static final String WQRUN_INIT_SV_TCD_WARNING = "WQRun.Init.TcdStateVar.Warning";
    public static final String WQRUN_PARAM_DATA_SOURCE_ERROR = "WQRun.Param.DataSource.Error";
    public static final String WQRUN_PARAM_VALUE_WARNING = "WQRun.Param.Value.Warning";
    /**
     * Simulation message keys. lookup returns their text as stored, so any times or statuses that
     * appear with them have to be added by the caller.
     */
    public static final String WQRUN_SIMULATION_START_MSG = "WQRun.Simulation.Start.Msg";
    public static final String WQRUN_SIMULATION_COMPLETE_MSG = "WQRun.Simulation.Complete.Msg";
    public static final String WQRUN_SIMULATION_FAIL_MSG = "WQRun.Simulation.Fail.Msg";
    public static final String WQRUN_SIMULATION_COMP_TIME_MSG = "WQRun.Simulation.CompTime.Msg";
    public static final String WQRUN_SIMULATION_STATUS_MSG = "WQRun.Simulation.Status.Msg";
    public static final String WQRUN_SIMULATION_INCOMPLETE_MSG = "WQRun.Simulation.Incomplete.Msg";
    public static final String WQRUN_SAVE_STATE_ERROR = "WQRun.SaveState.Error";
    public static final String WQRUN_WQ_NATIVE_EXCEPTION = "WQRun.WQNative.Exception";

    // WQ Operations Rule //
    public static final String WQOPRULE_INIT_MISSING_WQRUN_MSG = "WQOpRule.Init.MissingWQRun.Msg";
    public static final String WQOPRULE_INIT_MISSING_RSSGEOM_ERROR = "WQOpRule.Init.MissingRSSGeom.Error";
    public static final String WQOPRULE_INIT_MISSING_CONSTIT_ERROR = "WQOpRule.Init.MissingConstit.Error";
    public static final String WQOPRULE_INIT_MISSING_RES_MSG = "WQOpRule.Init.MissingRes.Msg";
    public static final String WQOPRULE_INIT_MISSING_OUTLET_DEVICE_MSG = "WQOpRule.Init.MissingOutletDevice.Msg";
    public static final String WQOPRULE_INIT_NOT_CONTINUOUS_CONTROL_DEVICE_ERROR = "WQOpRule.Init.NotContinuousControlDevice.Error";
    public static final String WQOPRULE_INIT_MISSING_WQ_CONTROL_DEVICE_MSG = "WQOpRule.Init.MissingWQControlDevice.Error";
    public static final String WQOPRULE_INIT_MULTIPLE_RULES_ERROR = "WQOpRule.Init.MultipleWQGatedIntakeRules.Error";
    public static final String WQOPRULE_EVAL_RULE_LAYER_VALUES_ERROR = "WQOpRule.EvalRule.LayerValues.Error";
    public static final String WQOPRULE_EVAL_RULE_GATED_INTAKE_OPT_ERROR = "WQOpRule.EvalRule.GatedIntake.Optimization.Error";
    public static final String WQOPRULE_EVAL_RULE_TEMP_CONVERSION_ERROR = "WQOpRule.EvalRule.TempConversion.Error";
    public static final String WQOPRULE_EVAL_RULE_APPLY_RULE_ERROR = "WQOpRule.EvalRule.ApplyRule.Error";
    public static final String WQOPRULE_EVAL_RULE_GET_WQ_RESULT_ERROR = "WQOpRule.EvalRule.GetWQResult.Error";
    public static final String WQOPRULE_EVAL_RULE_HIGH_INTAKE_ERROR = "WQOpRule.EvalRule.HighIntake.Error";
    public static final String WQOPRULE_EVAL_RULE_LOW_INTAKE_ERROR = "WQOpRule.EvalRule.LowIntake.Error";
    public static final String WQOPRULE_EVAL_RULE_NO_SUBMERGED_PORTS_WARNING = "WQOpRule.EvalRule.NoSubmergedPorts.Warning";

    /**
     * Keys under IcPdSelectionType, a prefix separate from the IC keys above.
     */
    public static final String IC_PD_SELECTION_TYPE_SPECIFIED = "IcPdSelectionType.Specified";
    public static final String IC_PD_SELECTION_TYPE_CLOSEST_TO_START = "IcPdSelectionType.ClosestToStart";

    // WQ Plot //
    // ------- //

    // Observed vs. Model Time Series Plot //
    public static final String WQ_OBS_TS_PLOT_NO_DATA_MSG = "WQObsTSResultsPanel.NoModelData.Label";
    /**
     * Keys under WQObsTSResultsPanel for the labels, titles and constituent menu name.
     */
    public static final String WQ_OBS_TS_PLOT_HDF_ERROR_MSG = "WQObsTSResultsPanel.HDFError.Label";
    public static final String WQ_OBS_TS_PLOT_OBSERVED_LABEL = "WQObsTSResultsPanel.Observed.Label";
    public static final String WQ_OBS_TS_PLOT_MODEL_LABEL = "WQObsTSResultsPanel.Model.Label";
    public static final String WQ_OBS_TS_PLOT_NO_DATA_TITLE = "WQObsTSResultsPanel.NoModelData.Title";
    public static final String WQ_OBS_TS_PLOT_HDF_ERROR_TITLE = "WQObsTSResultsPanel.HDFError.Title";
    public static final String WQ_OBS_TS_PLOT_CONSTIT_MENU_NAME = "WQObsTSResultsPanel.Menu.Constituent.Name";

    // Model Time Series Plot //
    public static final String WQ_DSS_TS_PLOT_CONSTIT_MENU_NAME = "WQDssTSResultsPanel.Menu.Constituent.Name";

    // RssWQGeometry //
    public static final String RSS_WQGEOM_STOR_ELEV_AREA_DATA_MSG = "RssWQGeom.StorageElevAreaData.Msg";

    // Geo Glyph //
    public static final String GEO_GLYPH_NETWORK_ELEMENTS_EXIST_IN_REGION_TITLE = "network.elements.exist.in.region.title";
    /**
     * These keys are all lowercase and dot-separated, and the Region keys below have no module
     * prefix. Case and spelling are still matched exactly, so the message key must stay
     * network.elements.exist.in.region.messge in every properties file.
     */
    public static final String GEO_GLYPH_NETWORK_ELEMENTS_EXIST_IN_REGION = "network.elements.exist.in.region.messge";
    public static final String GEO_GLYPH_ADD_TO_REGION_TITLE = "AddToRegion.Title";
    public static final String GEO_GLYPH_REMOVE_FROM_REGION_TITLE = "RemoveFromRegion.Title";
    public static final String GEO_GLYPH_DELETE_REGION_TITLE = "DeleteRegion.Title";
    
    // Reservoir Glyph //
    public static final String RESERVOIR_PANEL_ELEVATION_LABEL = "ReservoirPanel.Label.Elevation";

    /**
     * Private and empty so that code outside the class cannot create an instance. Every other
     * member is static and is reached through the class name.
     */
    private WqMessages() {}

    // Returns the bundle text for the key, or the key wrapped in '!' when it is missing.
    public static String lookup(String key)
    {
        // Set on both paths below, to the bundle text or to the marked key, so the method never
        // falls through without a value.
        String msg;
        // Only MissingResourceException is caught. Other failures from getString propagate to the
        // caller.
        try {
            // getString searches this bundle and then its parent bundles, throwing
            // MissingResourceException when none of them holds the key. A null key raises
            // NullPointerException, and a non-String value in a class-based bundle raises
            // ClassCastException; neither is caught here.
            msg = bundle.getString(key);
        } catch (MissingResourceException e)  {
            // Builds the fallback from the key itself: for example, key Geo.Type with no entry
            // anywhere in the chain gives !Geo.Type!. The exception is not logged or rethrown, so
            // this marked string is the only sign of the missing entry. A caller cannot tell it
            // apart from real text that happens to have the same form.
            msg = "!" + key + "!";
        }

        // The result is returned as stored, with no MessageFormat arguments applied, so any
        // substitution into the text is left to the caller.
        return msg;
    }

}
