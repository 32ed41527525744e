/*
 * Serves a list of Dependency rows as an eight-column table. Each cell is read from and written to
 * the row's TsValRef, its TsRef and its TimeRef. A second structure, filled by addChoices, groups
 * candidate dependencies by type and then by name. This feeds the Name drop-downs, and setType and
 * setName copy a candidate's reference into the edited row, so candidates must be added before
 * those edits have any effect. Every change goes through setModified, which notifies the
 * ModifiableListeners unless ignoreModifiedEvents is on. Editing is allowed only in user mode,
 * except for the Active column, and Offset and Period are further limited by the kind of TimeRef.
 */
package hec.rss.client;

import hec.event.ModifiableListener;
import hec.rss.model.RssSystem;
import hec.rss.model.dependencies.Dependency;
import hec.rss.model.dependencies.Dependency.DependencyType;
import hec.rss.model.dependencies.LaggedValRef;
import hec.rss.model.dependencies.PerAveRef;
import hec.rss.model.dependencies.TimeRef;
import hec.rss.model.dependencies.TimeRefUtil;
import hec.rss.model.dependencies.TsRef;
import hec.rss.model.dependencies.TsValRef;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import rma.lang.Modifiable;
import rma.swing.table.AbstractRmaTableModel;

public class DependencyTableModel extends AbstractRmaTableModel implements Modifiable
{
    private static final Logger LOGGER = Logger.getLogger(DependencyTableModel.class.getName());

    public static final String TYPE = "Type";
    public static final String NAME = "Name/Location";
    public static final String PARAMETER = "Parameter";
    public static final String ACTIVE = "Active";
    public static final String OUTPUT = "I/O";
    public static final String FUNCTION = "Function";
    public static final String OFFSET = "Offset";
    public static final String PERIOD = "Period";
    public static final String TIME = "Time Option";
    /**
     * The order of this array fixes the column indexes. TIME is not included, and getValueAt
     * throws for any name it has no case for, so a column added here needs a case there too.
     */
    private static final String[] COLUMN_NAMES = new String[] {TYPE, NAME, PARAMETER, ACTIVE, OUTPUT, FUNCTION, OFFSET, PERIOD};
    public static final String TYPE_TT = "Type tooltip";
    public static final String NAME_TT = "Name/Location tooltip";
    public static final String PARAMETER_TT = "Parameter tooltip";
    public static final String ACTIVE_TT = "Active tooltip";
    public static final String OUTPUT_TT = "I/O tooltip";
    public static final String FUNCTION_TT = "";
    public static final String OFFSET_TT = "Number of hours forward (+) or back (-) from the current timestep (0)";
    public static final String PERIOD_TT = "Number of hours back from the Offset";
    /**
     * Kept index-aligned with COLUMN_NAMES, so the Nth tooltip belongs to the Nth column.
     */
    private static final String[] TOOLTIPS = new String[] {TYPE_TT, NAME_TT, PARAMETER_TT, ACTIVE_TT, OUTPUT_TT, FUNCTION_TT, OFFSET_TT, PERIOD_TT};

    private RssSystem _system;
    /**
     * When false, isCellEditable allows only the Active column to be edited.
     */
    private final boolean _isUser;
    private boolean _modified = false;

    /**
     * While true, setModified neither changes the flag nor notifies listeners.
     */
    protected transient boolean ignoreModifiedEvents = false;

    private transient List<ModifiableListener> modifiableListeners = new ArrayList<>();

    /** the dependencies shown as table rows. */
    private final List<Dependency> _dependencies = new ArrayList<>();

    /** maps a string type to a map from name to set of dependencies so we can get the set of names for a type. */
    private final Map<String,Map<String, Set<Dependency>>> _typeNameDepMap = new LinkedHashMap<>();


    public DependencyTableModel(RssSystem system)
    {
        // Defaults to non-user mode, in which only the Active column is editable.
        this(system, false);
    }
    public DependencyTableModel(RssSystem system, boolean isUser)
    {
        // getColumnNum searches this inherited array to turn a column name into an index.
        m_columnNames = COLUMN_NAMES;
        _system = system;
        _isUser = isUser;
    }

    public static String[] getTooltips()
    {
        // Returns a copy so that callers can't change the shared array.
        return TOOLTIPS.clone();
    }

    /* Replace the dependencies shown as table rows */
    public void setDependencies(Collection<Dependency> deps)
    {
        // Passing null empties the table, and the model is still marked modified.
        _dependencies.clear();
        if (deps != null) {
            _dependencies.addAll(deps);
        }

        setModified(true);
        fireTableDataChanged();
    }

    public Collection<Dependency> getDependencies() {
        // Returns the live row list, so changes made through it skip the modified flag and the
        // table events.
        return _dependencies;
    }

    /* Add a collection of values to use for building drop down lists in the table (Location/Name) */
    public void addChoices(Collection<Dependency> deps)
    {

        // Groups candidates first by type and then by name. For example, two Reservoir
        // dependencies named A and one named B give Reservoir→{A:[d1,d2], B:[d3]}. A dependency
        // with no reference is stored under a null type, and an equal dependency added again is
        // kept once.
        for (Dependency dependency: deps) {
            final String type = getType(dependency);

            Map<String, Set<Dependency>> map = _typeNameDepMap.computeIfAbsent(type, s -> new LinkedHashMap<>());
            String name = getName(dependency);
            Set<Dependency> set = map.computeIfAbsent(name, s -> new LinkedHashSet<>());
            set.add(dependency);

        }
    }


    @Override
    public Object getValueAt(final int row, final int col){
        // Rows past the end of the list give null, which covers a row that was just deleted.
        Object value = null;
        if(row < _dependencies.size()){
            final Dependency curDep = _dependencies.get(row);
            switch (getColumnName(col))
            {

                case TYPE:
                    value = getType(curDep);
                    break;

                case NAME:
                    value = getName(curDep);
                    break;
                case PARAMETER:
                    value = getParameter(curDep);
                    break;
                case ACTIVE:
                    value = curDep.isActive();
                    break;

                case OUTPUT:
                    value = curDep.getType();
                    break;
                case FUNCTION:
                    TimeRef tr = getTimeRef(curDep);
                    if(tr != null){
                        value = tr.getName();
                    }
                    break;
                case OFFSET:
                    tr = getTimeRef(curDep);
                    // Offset is shown for both lagged and period-average references, while Period
                    // is shown only for period-average ones. Other cells in these columns stay
                    // null.
                    if(shouldShowOffset(tr)){
                        value = tr.getOffset();
                    }
                    break;
                case PERIOD:
                    tr = getTimeRef(curDep);
                    if(shouldShowPeriod(tr)){
                        value = tr.getPeriod();
                    }
                    break;

                default:
                    // This is reached only if a name in COLUMN_NAMES has no case here.
                    throw new IllegalStateException("Unexpected value: " + getColumnName(col));
            }
        }
        return value;
    }

    private String getParameter(Dependency curDep)
    {
        // Returns an empty string when the dependency has no reference. Otherwise the parameter
        // name is looked up against the current system, which is why setSystem refreshes the whole
        // table.
        String paramName = "";
        TsValRef tsValRef = curDep.getRef();
        if(tsValRef != null)
        {
            paramName = tsValRef.getParamName2(_system);
        }
        return paramName;
    }

    private String getName(Dependency curDep)
    {
        String tsName = "";
        TsValRef tsValRef = curDep.getRef();
        if(tsValRef != null)
        {
            TsRef tsRef = tsValRef.getTsRef();
            if(tsRef != null)
            {
                tsName = tsRef.getName();
            }
        }
        return tsName;
    }

    private String getType(Dependency dependency)
    {
        // Returns null when the dependency has no reference, and that null is also what addChoices
        // uses as its key in that case.
        String type = null;
        TsValRef ref = dependency.getRef();
        if(ref != null)
        {
            TsRef tsref = ref.getTsRef();
            type = tsref.getType();
        }
        return type;
    }

    private boolean shouldShowPeriod(TimeRef tr)
    {
        boolean rval = false;
        if (tr instanceof PerAveRef)
        {
            rval = true;
        }
        return rval;
    }

    private boolean shouldShowOffset(TimeRef tr)
    {
        boolean rval = false;
        if (tr != null){
            if (tr instanceof LaggedValRef) {
                rval = true;
            }else if (tr instanceof PerAveRef)
            {
                rval = true;
            }
        }
        return rval;
    }

    @Override
    public void setValueAt(final Object value, final int row, final int col){
        // PARAMETER has no case and falls through to the default log. Type, Name, Function and I/O
        // edits change several displayed values, so those refresh the whole row.
        if(row >= 0 && row < _dependencies.size() )
        {
            final Dependency curDep = _dependencies.get(row);
            switch (getColumnName(col))
            {

                case TYPE:
                    setType(curDep, toStringOrNull(value));
                    fireTableRowsUpdated(row, row);
                    break;
                case NAME:
                    setName(curDep, toStringOrNull(value));
                    fireTableRowsUpdated(row, row);
                    break;
                case ACTIVE:
                    setActive(curDep, value);
                    fireTableCellUpdated(row, col);
                    break;
                case OUTPUT:
                    setOutput(curDep, parseDependencyType(value));
                    fireTableRowsUpdated(row, row); // changing the I/O type may change the function, so reload the whole row
                    break;
                case FUNCTION:

                    setFunction(curDep, value);
                    fireTableRowsUpdated(row, row);
                    break;
                case OFFSET:
                    try
                    {
                        // getInteger throws NumberFormatException on text that isn't an integer.
                        // Catching it here leaves the cell unchanged and sends no event.
                        setOffset(curDep, getInteger(value));
                        fireTableCellUpdated(row, col);
                        break;
                    } catch (NumberFormatException e) {
                        break; // values that are not integers are ignored
                    }
                case PERIOD:
                    try
                    {
                        setPeriod(curDep, getInteger(value));
                        fireTableCellUpdated(row, col);
                        break;
                    }catch (NumberFormatException e){
                        break; // values that are not integers are ignored
                    }
                default:
                    LOGGER.fine("setValueAt:Unexpected col: " + getColumnName(col));

            }


        }

    }


    private void setType(Dependency dep, String type)
    {

        // The name is kept if the new type lists it, and otherwise the first name listed for that
        // type is used. For example, a row named A switched to a type with [B, A] stays A, and
        // with [B, C] it becomes B. The first candidate under that name donates a copy of its
        // reference. A type with no candidates leaves the row unchanged.
        if (dep != null && type != null && !type.isEmpty())
        {
            final TsValRef curRef = dep.getRef();
            // The time reference is captured before the reference is replaced, so that the
            // function, offset and period survive a change of type.
            TimeRef timeRef = curRef.getTimeRef();
            String curName = getName(dep);
            String nameChoice = null;
            // The user chose a different type so lets fix the name so it can find all deps with that type.
            // Lets see if the new type contains the old name and if so use it, if not use the first name for that type.
            List<String> nameChoices = getNameChoices(type);
            if (nameChoices != null && !nameChoices.isEmpty())
            {
                if(nameChoices.contains(curName))
                {
                    nameChoice = curName;
                }
                else
                {
                    nameChoice = nameChoices.get(0);
                }

            }
            Map<String, Set<Dependency>> nameMap = _typeNameDepMap.get(type);
            Set<Dependency> deps = nameMap == null ? null : nameMap.get(nameChoice);
            if (deps != null && !deps.isEmpty())
            {
                // Copy the reference of a dependency with the chosen type and name but keep the current timeRef.
                Dependency chosenDep = deps.iterator().next();
                try
                {
                    TsValRef newRef = chosenDep.getRef().copy();
                    newRef.setTimeRef(timeRef);
                    dep.setRef(newRef);
                    setModified(true);
                }
                catch (CloneNotSupportedException e)
                {
                    // If the copy fails, the stack trace is printed and the row keeps its old
                    // reference and flag.
                    e.printStackTrace();
                }
            }


        }
    }


    private void setName(Dependency dep, String name)
    {
        // A name the row's type does not list is logged at FINE and then changes nothing, because
        // the lookup below returns null. A listed name swaps in a copy of its first candidate's
        // reference while keeping the current time reference.
        if(dep != null && name != null && !name.isEmpty())
        {
            final TsValRef curRef = dep.getRef();
            TimeRef timeRef = curRef.getTimeRef();
            String type = getType(dep);
            Map<String, Set<Dependency>> nameMap = _typeNameDepMap.get(type);
            if(!nameMap.containsKey(name))
            {
                LOGGER.log(Level.FINE,"Name:{0} does not appear to be a valid selection for type:{1} valid choices are:{2}",new Object[]{name,type,nameMap.keySet()});
            }

            Set<Dependency> deps = nameMap.get(name);
            if(deps != null && !deps.isEmpty())
            {
                // Copy the reference of a dependency with the chosen name but keep the current timeRef.
                Dependency chosenDep = deps.iterator().next();
                try
                {
                    TsValRef newRef = chosenDep.getRef().copy();
                    newRef.setTimeRef(timeRef);
                    dep.setRef(newRef);
                    setModified(true);

                }
                catch (CloneNotSupportedException e)
                {
                    e.printStackTrace();
                }
            }
        }


    }

    private void setOutput(Dependency dep, DependencyType type)
    {
        if(dep != null)
        {
            DependencyType curType = dep.getType();
            // Setting the same type again does nothing and does not mark the model modified.
            if(curType != type)
            {
                if(type == DependencyType.OUTPUT)
                {
                    // An output always gets the "current" function, which matches isCellEditable
                    // locking the Function column for outputs.
                    setFunction(dep,"current");
                }
                dep.setType(type);
                setModified(true);
            }
        }

    }

    public static DependencyType parseDependencyType(Object value)
    {
        // Null or unparsable input falls back to INPUT. Strings are matched exactly against the
        // constant names, so "OUTPUT" gives OUTPUT while "Output" logs and gives INPUT.
        DependencyType dependencyType = DependencyType.INPUT;
        if (value instanceof DependencyType)
        {
            dependencyType = (DependencyType) value;
        }
        else if (value != null)
        {
            try
            {
                dependencyType = DependencyType.valueOf(value.toString());
            }
            catch (IllegalArgumentException e)
            {
                LOGGER.info("Could not parse:" + value + " as DependencyType.");
            }
        }
        return dependencyType;
    }

    private TsValRef getTsValRef(Dependency dep)
    {
        TsValRef tsValRef = null;
        if(dep != null)
        {
            tsValRef = dep.getRef();
        }
        return tsValRef;
    }

    private TimeRef getTimeRef(Dependency dep){
        TimeRef timeRef = null;
        TsValRef tsValRef = getTsValRef(dep);
        if(tsValRef != null)
        {
            timeRef = tsValRef.getTimeRef();
        }
        return timeRef;
    }

    private void setPeriod(Dependency dep, Integer value){
        TimeRef tr = getTimeRef(dep);
        // A time reference that is not a period average ignores the value without marking anything
        // modified.
        if(tr instanceof PerAveRef)
        {
            PerAveRef perAveRef = (PerAveRef)tr;
            perAveRef.setPeriod(value);
            setModified(true);
        }
    }

    private void setOffset(Dependency dep, Integer value) {
        TimeRef tr = getTimeRef(dep);
        if (tr != null){
            // The Offset column writes to the period-average offset, or to the lag for a lagged
            // reference, which is the value getValueAt shows as its offset.
            if (tr instanceof PerAveRef)
            {
                PerAveRef perAveRef = (PerAveRef) tr;
                perAveRef.setOffset(value);
                setModified(true);
            }else{
                if (tr instanceof LaggedValRef){
                    LaggedValRef laggedValRef = (LaggedValRef)tr;
                    laggedValRef.setLag(value);
                    setModified(true);
                }
            }
        }
    }


    private void setFunction(Dependency dep, Object value){
        TsValRef tsValRef = getTsValRef(dep);
        // The value must be a String, which the combo options supply. The time reference is
        // replaced by whatever TimeRefUtil.fromName returns for that name, for example "period
        // ave".
        if(value != null && tsValRef != null)
        {
            String name = (String) value;
            TimeRef timeRef = TimeRefUtil.fromName(name);
            tsValRef.setTimeRef(timeRef);
            setModified(true);
        }
    }


    private Integer getInteger(Object value) throws NumberFormatException {
        Integer integer;
        // Integer values pass straight through, while other values are trimmed and parsed. For
        // example, " 6 " gives 6, and "6.5" throws NumberFormatException for setValueAt to catch.
        if (value instanceof Integer){
            integer = (Integer)value;
        }else{
            String stringOffset = value.toString();
            String trimmedOffset = stringOffset.trim();
            integer = Integer.parseInt(trimmedOffset);
        }
        return integer;
    }

    private void setActive(Dependency dep, Object value)
    {
        // Values that are not Boolean are ignored, so the checkbox editor is the only input that
        // changes this.
        if(value instanceof Boolean)
        {
            Boolean bvalue = (Boolean) value;
            dep.setActive(bvalue);
            setModified(true);
            
        }

    }

    @Override
    public boolean isCellEditable(int row, int col){
        // The superclass answer is kept only for rows outside the list. Any row inside it starts
        // from _isUser and is then adjusted for each column.
        boolean edit = super.isCellEditable(row, col);
        if(row >= 0 && row < _dependencies.size() )
        {
            final Dependency dep = _dependencies.get(row);
        
            edit = _isUser;
            switch (getColumnName(col))
            {
                case TYPE:
                    break;
                case NAME:
                    break;
                case PARAMETER:
                    edit = false; // display only
                    break;
                case OUTPUT:
                    break;
                case OFFSET:
                    // Offset is editable only in user mode and only for average or lagged
                    // references, which mirrors when getValueAt shows it.
                    edit = (_isUser && TimeRefUtil.isAveOrLagged(getTimeRef(dep)));
                    break;
                case PERIOD:
            	    edit = (_isUser && TimeRefUtil.isPerAve(getTimeRef(dep)));
                    break;
                case FUNCTION:
                    //If the scriptDep is an output, we set the function to current and no need to allow editing.
                    if(DependencyType.OUTPUT.equals(dep.getType()))
                    {
                        edit = false;
                    }

                    break;
                case ACTIVE:
                	// Active can be toggled even outside user mode.
                	edit = true;
                	break;
                default:
                    LOGGER.fine("isCellEditable: Unexpected col: " + getColumnName(col));
            }
        }
        return edit;
    }

    @Override public int getColumnCount()
    {
        return COLUMN_NAMES.length;
    }

    @Override
    public int getRowCount() {
        int rows = 0;
        if(_dependencies != null)
        {
            rows = _dependencies.size();
        }
        return rows;
    }

    public void setSystem(RssSystem value) {
        // Does not mark the model modified. It only refreshes, so that the Parameter column is
        // looked up against the new system.
        _system = value;
        fireTableDataChanged();
    }

    public void addDependencies(Collection<Dependency> dependencies)
    {

        // Merges by order and equality. For example, existing [a, b] plus [b, c] gives [a, b, c],
        // and duplicates already in the list are collapsed too. Null or empty input does nothing
        // and leaves the modified flag alone.
        if(dependencies != null && !dependencies.isEmpty())
        {
            LinkedHashSet<Dependency> set = new LinkedHashSet<>(_dependencies);
            set.addAll(dependencies);

            _dependencies.clear();
            _dependencies.addAll(set);
            setModified(true);
            fireTableDataChanged();
        }
    }

    public void deleteRow(int modelRow)
    {
        if(modelRow >= 0 && modelRow < _dependencies.size())
        {
            Dependency dep = _dependencies.get(modelRow);
            // Removal is by object, so it drops the first entry equal to the chosen row.
            _dependencies.remove(dep);
            setModified(true);
            fireTableDataChanged();
        }
    }

    /**
     * Gives fixed lists for Type, I/O and Function, and an empty list for any other column. The
     * Function names are the ones setFunction passes to TimeRefUtil.fromName.
     */
    public List<String> getComboOptions(String column) {
        List<String> choices = new ArrayList<>();
        if(column != null){
            if(TYPE.equals(column)){
                choices.add("State Variable");
                choices.add("Reach");
                choices.add("Reservoir");
                choices.add("Junction");
                choices.add("Diversion");
                choices.add("External TimeSeries Junction");
            }else if(OUTPUT.equals(column))
            {
                choices.add(DependencyType.INPUT.toString());
                choices.add(DependencyType.OUTPUT.toString());
                choices.add(DependencyType.IO.toString());
            }else if(FUNCTION.equals(column))
            {
                choices.add("current");
                choices.add("previous");
                choices.add("lagged");
                choices.add("period ave");
            }
        }
        return choices;
    }


    /**
     * Only the Name column has row-specific choices, and these are the candidate names registered
     * for that row's current type.
     */
    public List<String> getComboOptions(int row, String column) {

        List<String> choices = new ArrayList<>();
        String type;
        List<String> nameChoices;
        if(row >= 0 && row < _dependencies.size() && NAME.equals(column)){
            // Type is column 0, so this reads the row's type through getValueAt.
            type = toStringOrNull(getValueAt(row,getColumnNum(TYPE)));
            nameChoices = getNameChoices(type);
            if(nameChoices != null){
                choices.addAll(nameChoices);
            }
        }
        return choices;

    }

    private List<String> getNameChoices(String type)
    {
        // Returns a new list in insertion order, so callers can change it without affecting the
        // map. An unknown type gives an empty list.
        List<String> nameChoices = new ArrayList<>();
        Map<String, Set<Dependency>> nameMap = _typeNameDepMap.get(type);
        if(nameMap != null)
        {
            // Make sure we do not let caller change whats in the list by passing
            // in a unmodifiable set.  If we allow caller to change this list it will get out of sync
            // as the class may get different members and we would not know about it.
            nameChoices.addAll(Collections.unmodifiableSet(nameMap.keySet()));
        }
        return nameChoices;
    }
    public static String toStringOrNull(Object o)
    {
        // Returns null for null, the same object for a String, and toString() for anything else.
        String rval = null;

        if (o instanceof String)
        {
            rval = (String) o;
        }
        else if (o != null)
        {
            rval = o.toString();
        }
        return rval;
    }
    private int getColumnNum(String name){
        // Returns 0, the Type column, when no column has that name.
        int num = 0;
        for(int j = 0; j < m_columnNames.length; j++)
        {
            String cname = m_columnNames[j];
            if(cname.equals(name)){
                num = j;
                break;
            }
        }
        return num;
    }
    @Override
    public boolean isModified() {
        return _modified;
    }
    @Override
    public void setModified(boolean modified)
    {
        // While ignoring is on, neither the flag nor the listeners change.
        if (ignoreModifiedEvents) return;

        _modified = modified;
        fireModifiedStateChanged();
    }

    public void addModifiableListener(ModifiableListener l)
    {
        // Null listeners are skipped. The same listener can be added twice and is then notified
        // twice.
        if (l == null) return;

        modifiableListeners.add(l);
    }
    public void removeModifiableListener(ModifiableListener l)
    {
        modifiableListeners.remove(l);
    }
    protected void fireModifiedStateChanged()
    {
        // process the listeners last to first, notifying
        // those that are interested in this event
        for (int i=modifiableListeners.size()-1; i>=0; i--)
        {
            ModifiableListener l;
            l = modifiableListeners.get(i);
            if(l != null)
            {
                // Each listener receives the flag value as it stands after the change.
                l.modifiedStateChanged(this, isModified());
            }
        }
    }

    public void setIgnoreModifiedEvents(boolean ignore) {
        // Lets a caller make bulk changes without marking the model modified or notifying
        // listeners.
        this.ignoreModifiedEvents = ignore;
    }
    public boolean getIgnoreModifiedEvents() {
        return this.ignoreModifiedEvents;
    }

}
