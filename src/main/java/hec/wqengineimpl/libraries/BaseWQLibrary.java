/*
 * Loads a water-quality library definition from a text parameter stream and answers which
 * constituents, parameters and parameter options apply to a chosen set of constituents. build
 * reads four count-prefixed sections in fixed order through one shared iterator that skips blank
 * and "**" lines: constituents, groups, parameters, then parameter options. Each record line is
 * matched against a regex built from one of the nested Part enums, and the values fill the
 * id-keyed maps held as fields. addRequired follows the constituent dependency map to a fixed
 * point, while the getParameters and getParameterOptions methods test the stored id expressions
 * against the selected constituent ids.
 */
package hec.wqengineimpl.libraries;

import hec.wqenginecore.Constituent;
import hec.wqenginecore.ConstituentSet;
import hec.wqenginecore.libraries.AbstractWQLibrary;
import hec.wqenginecore.parameter.Parameter;
import hec.wqenginecore.parameter.ParameterOption;
import hec.wqengineimpl.WQConstituent;
import hec.wqengineimpl.parameter.WQParameter;
import hec.wqengineimpl.parameter.WQParameterOption;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringEscapeUtils;

public abstract class BaseWQLibrary extends AbstractWQLibrary
{

    /**
     * Record lines that fail to match their pattern are reported here as warnings and then
     * skipped.
     */
    public static final Logger logger = Logger.getLogger(BaseWQLibrary.class.getName());

    /**
     * Optional whitespace allowed before the first field of every record line.
     */
    public static final String SPACES = "\\s*";
    /**
     * Comma plus optional trailing whitespace; used both to join the field regexes and to split
     * group lines and id lists.
     */
    public static final String SEP = ",\\s*";
    /**
     * Accepts forms such as "3", "3.", "3.25" and "-.5"; there is no exponent part, so a value
     * like "1e-3" makes the whole line fail to match.
     */
    public static final String DOUBLE_REGEX = "[+-]?((\\d+\\.?\\d*)|(\\.\\d+))";
    /**
     * Filled with a group name and a pattern, e.g. "ID" and "\\d+" give "(?<ID>\\d+)", so each
     * field can later be read back by its enum constant name.
     */
    public static final String NAMED_REGEX_PATTERN = "(?<%s>%s)";

    /**
     * Constituents map a list of constituent ids to WQConstituent objects.
     */
    protected Map< Integer, WQConstituent> constituents = new LinkedHashMap< >();

    /**
     * Parameters map a list of parameter ids to WQParameter objects.
     */
    protected Map< Integer, WQParameter> parameters = new LinkedHashMap< >();

    /**
     * For Parameters, the dependencies must be a list of constituent ids.
     */
    protected Map< IdExpression, Set< Integer> > paramDepExpr = new LinkedHashMap< >();

    /**
     * Parameter options map a list of parameter option ids to WQParameterOption objects.
     */
    protected Map< Integer, WQParameterOption> options = new LinkedHashMap< >();

    /**
     * For ParameterOptions, the dependencies are expressed as IdExpressions.
     * The ids of the parameter options themselves.
     */
    protected Map< IdExpression, Set< Integer> > paramOptDepExpr = new LinkedHashMap< >();

    /**
     * Dependencies map constituent ids to a list of other constituent ids.
     */
    protected Map< Integer, Set< Integer> > dependencies = new LinkedHashMap< >();

    /**
     * Group names map group ids to Group names.
     */
    protected Map< Integer, String> groupNames = new LinkedHashMap< >();

    public BaseWQLibrary(String aName, String aDescription, String aDisplayName)
    {
        super(aName, aDescription, aDisplayName );
    }

    /**
     * Copies the values into a new insertion-ordered set and wraps it read-only, so callers see
     * constituents in file order and cannot alter the map through it.
     */
    @Override
    public Set< Constituent> listConstituents()
    {
        return Collections.unmodifiableSet(new LinkedHashSet< >(constituents.values()));
    }

    /**
     * Null, empty and whitespace-only lines also count as comments, so the filter in build drops
     * blank lines too; the "**" test uses the untrimmed line, so "  ** note" is not treated as a
     * comment.
     */
    public static boolean isComment(String line)
    {
        boolean retval = true;
        if (line != null && !line.trim().isEmpty())
        {
            retval = line.startsWith("**");
        }
        return retval;
    }

    /**
     * If getInputStream yields null, build(stream) does nothing and every map stays empty.
     */
    @Override
    public void build()
    {
        InputStream stream = getInputStream();
        build(stream);
    }

    /**
     * The maps are not cleared first, so a second build overwrites entries with the same id and
     * adds the rest; the reader closes the stream when done.
     */
    public void build(InputStream stream)
    {
        if (stream != null)
        {
            try (BufferedReader reader
                    = new BufferedReader(new InputStreamReader(stream)))
            {
                BufferedReaderIterator iter = new BufferedReaderIterator(reader);
                // All four section builders pull from this single iterator, so the section order
                // below must match the file, and a wrong count line shifts every later section.
                Iterator< String> stIter = new FilteringIterator< >(iter.iterator(), (s) -> !isComment(s));
                buildConstituents(stIter);
                buildGroups(stIter);
                buildParameters(stIter);
                buildParameterOptions(stIter);
            } catch (IOException e)
            {
                // Only I/O failures are caught here; a NumberFormatException from a malformed
                // count or id propagates to the caller.
                logger.log(Level.WARNING, "Unexpected Exception", e);
            }
        }
    }

    /**
     * Each of the N lines after the count is one constituent; a line that fails to match still
     * uses up one of the N, and a repeated id replaces the earlier constituent.
     */
    protected void buildConstituents(Iterator< String> stIter)
    {
        int numConstituents = getNextInt(stIter);
        for (int i = 0; i < numConstituents; ++i)
        {
            List<WQConstituent> cons = buildConstituent(stIter);
            if (cons != null && !cons.isEmpty())
            {
                for (WQConstituent con:cons)
                {
                    constituents.put(con.getId(), con );
                }
            }
        }
    }

    /**
     * Reads one group line per count; if the stream ends early the loop just stops adding.
     */
    protected void buildGroups(Iterator< String> stIter)
    {
        int numGroups = getNextInt(stIter);
        for (int i = 0; i < numGroups; ++i)
        {
            if (stIter.hasNext())
            {
                String nextLine = stIter.next();
                addGroup(nextLine);
            }
        }
    }

    /**
     * One parameter per line after the count; non-matching lines are logged and still count toward
     * the total.
     */
    protected void buildParameters(Iterator< String> stIter)
    {
        int numParameter = getNextInt(stIter);
        for (int i = 0; i < numParameter; ++i)
        {
            if (stIter.hasNext())
            {
                String nextLine = stIter.next();
                addParameters(nextLine);
            }
        }
    }

    /**
     * Same count-then-lines layout as the other sections; this is the last section read from the
     * stream.
     */
    protected void buildParameterOptions(Iterator< String> stIter)
    {
        int numParamOptions = getNextInt(stIter);
        for (int i = 0; i < numParamOptions; ++i)
        {
            if (stIter.hasNext())
            {
                addParamOptions(stIter.next());
            }
        }
    }

    /**
     * For "3, x, Settling" this stores 3 -> "Settling"; the second field is ignored, and a line
     * with fewer than three fields throws ArrayIndexOutOfBoundsException.
     */
    private void addGroup(String line)
    {
        String[] parts = line.split(SEP);
        int id = Integer.parseInt(parts[0].trim());
        String gname = parts[2].trim();
        groupNames.put(id, gname);
    }

    /**
     * Class.getResourceAsStream resolves a name without a leading "/" relative to the package of
     * the runtime subclass, unlike getInputStream() which asks the class loader for a full path.
     */
    protected InputStream getInputStream(String resourceName)
    {
        return this.getClass().getResourceAsStream(resourceName);
    }

    /**
     * The whole line must match; "7, Opt, Long name, {1,2}, {{0,Off},{1,On}}, 1, 2" gives id 7,
     * options {0=Off, 1=On}, default 1, group 2, and an IdExpression built from "{1,2}" with its
     * braces.
     */
    private void addParamOptions(String line)
    {
        String regex = getParamOptionRegex();
        Matcher m = Pattern.compile(regex).matcher(line);
        boolean matches = m.matches();
        if (matches)
        {            
            int id = Integer.parseInt(m.group(ParamOptionPart.ID.name()).trim());
            String sname = m.group(ParamOptionPart.SNAME.name()).trim();
            String lname = m.group(ParamOptionPart.LNAME.name()).trim();
            String cidPart = m.group(ParamOptionPart.CID.name());
            String optIdNames = m.group(ParamOptionPart.OPT.name());
            Map< Integer, String> option = getOptions(optIdNames);
            int defaultOption = Integer.parseInt(m.group(ParamOptionPart.DEF.name()).trim());
            int groupId = Integer.parseInt(m.group(ParamOptionPart.GID.name()).trim());

            IdExpression expr = new IdExpression(cidPart);
            // Options whose id expressions are equal as map keys share one id set, which
            // getParameterOptionIds unions when the expression passes.
            Set< Integer> optionSet = paramOptDepExpr.computeIfAbsent(expr, v -> new LinkedHashSet< >());

            WQParameterOption po =  new WQParameterOption(id, sname, lname, option, defaultOption);
            po.setGroupId(groupId);
            options.put(po.getId(), po );
            optionSet.add(po.getId());
        }
        else
        {
            logger.warning("While parsing param file for library " 
                + getName() + " ParameterOption line "
                + "did not match expected pattern:" + line);            
        }

    }

    /**
     * Fields of one {id, description} pair inside an option list; DESC stops at the first "}", so
     * a description cannot contain a closing brace.
     */
    public enum OptionPart {
        ID("\\d+"),
        DESC("[^\\}]+");

        public final String pattern;
        
        private OptionPart(String pattern){
            this.pattern = pattern;
        }
        
        public String getNamedRegex()
        {
            return String.format(NAMED_REGEX_PATTERN, this.name(), pattern);
        }
    }

    /**
     * The optional leading comma lets repeated find() calls consume the separator between
     * consecutive pairs.
     */
    private String getOptionRegex()
    {
        return "(\\s*,?\\s*\\{" + SPACES //start, open bracket
                + OptionPart.ID.getNamedRegex() + SEP
                + OptionPart.DESC.getNamedRegex() + "\\})";
    }

    /**
     * For "{{0,Off},{1,On}}" the first find skips the outer brace because a digit must follow "{",
     * then matches {0,Off} and ,{1,On}; the final brace matches nothing. Null gives an empty map,
     * and a repeated id keeps the last description.
     */
    Map< Integer, String> getOptions(String param)
    {
        Map< Integer, String> option = new LinkedHashMap< >();
        if (param != null)
        {
            Matcher m = Pattern.compile(getOptionRegex()).matcher(param);
            while (m.find())
            {
                String id = m.group(OptionPart.ID.name());
                String desc = m.group(OptionPart.DESC.name());
                option.put(Integer.parseInt(id.trim()), desc.trim());
            }
        }
        return option;
    }

    /**
     * E.g. "5, K1, Decay rate, k, 1/day, 0.1, 0, 1, 0, 10, 1.024, {1&2}, 3"; the six numeric
     * fields are required by the pattern, so a line missing one is skipped rather than defaulted.
     */
    private void addParameters(String line)
    {
        String regex = getParameterRegex();
        Matcher m = Pattern.compile(regex).matcher(line);
        boolean matches = m.matches();
        if (matches)
        {
            int id = Integer.parseInt(m.group(ParameterPart.ID.name()).trim());
            String sname = m.group(ParameterPart.SNAME.name()).trim();
            String lname = m.group(ParameterPart.LNAME.name()).trim();
            String symbol = m.group(ParameterPart.SYM.name()).trim();
            // Java escape sequences written in the file, such as a backslash-u sequence, are
            // turned into the characters they denote.
            String units = StringEscapeUtils.unescapeJava(m.group(ParameterPart.UNITS.name()).trim());
            Double defaultValue = getDoubleValue(m.group(ParameterPart.DVAL.name()));
            Double normalMin = getDoubleValue(m.group(ParameterPart.NMIN.name()));
            Double normalMax = getDoubleValue(m.group(ParameterPart.NMAX.name()));
            Double absMin = getDoubleValue(m.group(ParameterPart.ABSMIN.name()));
            Double absMax = getDoubleValue(m.group(ParameterPart.ABSMAX.name()));
            Double dTheta = getDoubleValue(m.group(ParameterPart.DEFTHETA.name()));
            String consIdStr = m.group(ParameterPart.DEP.name());
            int groupId = Integer.parseInt(m.group(ParameterPart.GROUPID.name()).trim());

            IdExpression expr = new IdExpression(consIdStr);
            // The DEP text, braces included, becomes the key; parameters with equal expressions
            // are collected under one id set.
            Set< Integer> optionSet = paramDepExpr.computeIfAbsent(expr, v -> new LinkedHashSet< >());

            WQParameter param = new WQParameter(id);
            param.setName(sname);
            param.setDescription(lname);
            param.setSymbol(symbol);
            param.setUnits(units);
            param.setDefaultValue(defaultValue);
            param.setNormalMin(normalMin);
            param.setNormalMax(normalMax);
            param.setAbsMin(absMin);
            param.setAbsMax(absMax);
            param.setDefaultTheta(dTheta);
            param.setGroupId(groupId);

            parameters.put(param.getId(), param);
            optionSet.add(param.getId());       
        }
        else
        {
            logger.warning("While parsing param file for library " 
                + getName() + " Parameter line "
                + "did not match expected pattern:" + line);            
        }
    }

    /**
     * Returns null for a group id that no group line defined.
     */
    public String getParameterGroupName(Integer groupId)
    {
        return groupNames.get(groupId);
    }

    /**
     * Returns the map's backed key view in file order, not a copy.
     */
    public Set< Integer> getParameterGroupIds()
    {
        return groupNames.keySet();
    }

    /**
     * SNAME and LNAME exclude commas while SYM and UNITS accept anything, so a comma inside a
     * symbol or unit makes the field split ambiguous; DEP allows digits, whitespace, &, !, commas
     * and nested braces.
     */
    public enum ParameterPart {
        ID("\\d+"),
        SNAME("[^,]*"), // short name
        LNAME("[^,]*"), // long name
        SYM(".*"),
        UNITS(".*"),
        DVAL(DOUBLE_REGEX),
        NMIN(DOUBLE_REGEX),
        NMAX(DOUBLE_REGEX),
        ABSMIN(DOUBLE_REGEX),
        ABSMAX(DOUBLE_REGEX),
        DEFTHETA(DOUBLE_REGEX),
        DEP("\\{([\\d\\s\\&\\!\\,\\{\\}]*)\\}"),
        GROUPID("\\d+")
        ;

        public final String pattern;
        
        private ParameterPart(String pattern){
            this.pattern = pattern;
        }
        
        public String getNamedRegex()
        {
            return String.format(NAMED_REGEX_PATTERN, this.name(), pattern);
        }
        
        /**
         * This array, not declaration order, fixes the column order of the regex; a new constant
         * must be added here to be parsed.
         */
        public static ParameterPart[] getParts()
        {
            return new ParameterPart[]{ID,SNAME,LNAME,SYM,UNITS,DVAL, NMIN, NMAX,
                ABSMIN,ABSMAX,DEFTHETA,DEP,GROUPID};
        }
    }
    
    /**
     * Produces "\\s*(?<ID>\\d+),\\s*(?<SNAME>[^,]*),\\s*..." and is applied with matches(), so no
     * text may follow the group id.
     */
    private String getParameterRegex()
    {
        StringBuilder sb = new StringBuilder(SPACES);
        sb.append(Arrays.stream(ParameterPart.getParts()).map(ParameterPart::getNamedRegex)
                .collect(Collectors.joining(SEP)));
        return sb.toString();
    }

    /**
     * CID needs at least one id, e.g. "{1}" or "{1, 2}"; OPT holds the {id,description} pairs that
     * getOptions splits apart afterwards.
     */
    public enum ParamOptionPart {
        ID("\\d+"),
        SNAME("[^,]*"), // short name
        LNAME("[^,]*"), // long name
        CID("\\{(\\s*\\d+(,\\s*\\d*)*)\\}"),
        OPT("\\{(\\{\\d+,.+\\},?)*\\}"),
        DEF("\\d+"),
        GID("\\d+")
        ;

        public final String pattern;
        
        private ParamOptionPart(String pattern){
            this.pattern = pattern;
        }
        
        public String getNamedRegex()
        {
            return String.format(NAMED_REGEX_PATTERN, this.name(), pattern);
        }
        
        public static ParamOptionPart[] getParts()
        {
            return new ParamOptionPart[]{ID,SNAME,LNAME,CID,OPT,DEF,GID};
        }
    }
    
    /**
     * Same construction as getParameterRegex, using the option field order.
     */
    private String getParamOptionRegex()
    {
        return SPACES
                + Arrays.stream(ParamOptionPart.getParts()).map(ParamOptionPart::getNamedRegex)
                .collect(Collectors.joining(SEP));
    }

    /**
     * Null yields NEGATIVE_INFINITY; text matched by DOUBLE_REGEX always parses.
     */
    private Double getDoubleValue(String part)
    {
        Double retval = Double.NEGATIVE_INFINITY;
        if (part != null)
        {
            retval = Double.parseDouble(part.trim());
        }
        return retval;
    }

    /**
     * When the stream is exhausted an empty list comes back, so buildConstituents finishes its
     * count without adding anything.
     */
    private List<WQConstituent> buildConstituent(Iterator< String> stIter)
    {
        if (stIter.hasNext())
        {
            return buildConstituent(stIter.next());
        }
        return Collections.< WQConstituent>emptyList();
    }

    /**
     * E.g. "2, DO, Dissolved Oxygen, DO, mg/L, {1,3}, T, F, F" gives id 2, dependencies {1,3},
     * advected true, injected and evaporated false; the list holds at most one constituent.
     */
    private List<WQConstituent> buildConstituent(String line)
    {
        List<WQConstituent> retval = new ArrayList< >();
        String regex = getConstituentRegex();
        Matcher m = Pattern.compile(regex).matcher(line);
        boolean matches = m.matches();
        if (matches)
        {
            int id = Integer.parseInt(m.group(ConstituentPart.ID.name()));
            String shortName = m.group(ConstituentPart.SNAME.name()).trim();
            String cname = m.group(ConstituentPart.NAME.name()).trim();
            String units = StringEscapeUtils.unescapeJava(m.group(ConstituentPart.UNITS.name()).trim());
            String sym = m.group(ConstituentPart.SYM.name()).trim();
            String depcontents = m.group(ConstituentPart.DEP.name());
            Set< Integer> deps = asIntSet(depcontents);

            // Only an exact "T" gives true; the pattern already limits each flag to T or F.
            Boolean advected = "T".equals(m.group(ConstituentPart.ADVECTED.name()));
            Boolean injected = "T".equals(m.group(ConstituentPart.INJECTED.name()));
            Boolean evaporated = "T".equals(m.group(ConstituentPart.EVAPORATED.name()));

            // A repeated constituent id replaces its dependency set rather than merging it.
            dependencies.put(id, deps);
            WQConstituent wqc = new WQConstituent(id, shortName, cname, units, getName());
            wqc.setIsAdvected(advected);
            wqc.setIsInjected(injected);
            wqc.setIsEvaporated(evaporated);
            retval.add(wqc);
        }
        else
        {
            logger.warning("While parsing param file for library " 
                + getName() + " Constituent line "
                + "did not match expected pattern:" + line);            
        }
        return retval;
    }

    /**
     * DEP allows whitespace only before commas: "{1,3}" and "{1 ,3}" match but "{1, 3}" does not,
     * making the line fail. The braces of DEP and the three flags anchor where the free-text
     * fields split.
     */
    public enum ConstituentPart {
        ID("\\d+"),
        SNAME(".*"), // short name
        NAME(".*"), // long name
        SYM(".*"),
        UNITS(".*"),
        DEP("\\{(\\d+(\\s*,\\d+)*)?\\}"),
        ADVECTED("T|F"),
        INJECTED("T|F"),
        EVAPORATED("T|F");

        public final String pattern;
        
        private ConstituentPart(String pattern){
            this.pattern = pattern;
        }
        
        public String getNamedRegex()
        {
            return String.format(NAMED_REGEX_PATTERN, this.name(), pattern);
        }
        
        public static ConstituentPart[] getParts()
        {
            return new ConstituentPart[]{ID,SNAME,NAME,SYM,UNITS,DEP,ADVECTED,INJECTED,EVAPORATED};
        }
        
    }
    
    /**
     * Whole-line pattern in getParts order, prefixed with optional whitespace.
     */
    private String getConstituentRegex()
    {
        StringBuilder sb = new StringBuilder(SPACES);
        sb.append(Arrays.stream(ConstituentPart.getParts()).map(ConstituentPart::getNamedRegex)
                .collect(Collectors.joining(SEP)));
        return sb.toString();
    }

    /**
     * Strips every layer of outer braces, then splits on commas: "{1,3}" gives {1,3}, "{}" gives
     * an empty set, duplicates collapse, and a non-numeric piece throws NumberFormatException.
     */
    private Set< Integer> asIntSet(String depcontents)
    {
        Set< Integer> deps = new LinkedHashSet< >();
        // strip any enclosing braces
        while (depcontents != null && !depcontents.isEmpty() 
            && depcontents.startsWith("{") && depcontents.endsWith("}"))
        {
            depcontents = depcontents.substring(1, depcontents.length() - 1);
        }
        if (depcontents != null && !depcontents.isEmpty())
        {
            String[] parts = depcontents.split(SEP);
            for (String part:parts)
            {
                int dep = Integer.parseInt(part.trim());
                deps.add(dep);
            }
        }
        return deps;
    }

    /**
     * Reads a section count; returns 0 when no lines remain, which leaves that section and all
     * later ones empty.
     */
    private int getNextInt(Iterator< String> lines)
    {
        int retval = 0;
        if (lines.hasNext())
        {
            String next = lines.next();
            retval = Integer.parseInt(next.trim());
        }
        return retval;
    }

    /**
     * Returns the input plus each constituent reachable through the dependency map that this
     * library defines; ids with no constituent here are left out, and null or empty input gives an
     * empty set.
     */
    @Override
    public Collection< Constituent> addRequired(Collection< Constituent> input)
    {
        Set< Constituent> retval = new LinkedHashSet< >();
        if (input != null && !input.isEmpty())
        {
            retval.addAll(input);
            Set< Integer> selectedIds = input.stream()
                            .map((c) -> c.getId())
                            .collect(Collectors.toSet());
            Set< Integer> missingIds = findMissing(selectedIds);
            if (missingIds != null)
            {
                for (Integer id:missingIds)
                {
                    WQConstituent wqConstituent = constituents.get(id);
                    if (wqConstituent != null)
                    {
                        retval.add(wqConstituent);
                    }
                }
            }
        }
        return retval;
    }

    /**
     * Repeats one-step expansion until the size stops growing; sets only grow and ids are finite,
     * so cycles still end. With 1 -> {2} and 2 -> {3}, {1} becomes {1,2}, then {1,2,3}, then
     * unchanged, so {2,3} is returned.
     */
    protected Set< Integer> findMissing(Set< Integer> selectedIds)
    {
        int pre = selectedIds.size();
        Set< Integer> expanded = expand(selectedIds);
        // keep expanding until no new dependencies are added
        while ((expanded.size() - pre) > 0)
        {
            pre = expanded.size();
            expanded = expand(expanded);
        }
        Set< Integer> missing = new LinkedHashSet< >(expanded);
        missing.removeAll(selectedIds);
        return missing;
    }

    /**
     * Adds the direct dependencies of each id without following them further; findMissing supplies
     * the repetition.
     */
    private Set< Integer> expand(Set< Integer> selectedIds)
    {

        Set< Integer> expanded = new LinkedHashSet< >(selectedIds);
        for (Integer selectedId:selectedIds)
        {
            Set< Integer> needed = dependencies.get(selectedId);
            if (needed != null && !needed.isEmpty())
            {
                expanded.addAll(needed);
            }
        }
        return expanded;
    }

    /**
     * A null set gives an immutable empty set rather than a lookup.
     */
    @Override
    public Set< Parameter> getParameters(ConstituentSet cset)
    {
        Set< Parameter> retval = Collections.< Parameter>emptySet();
        if (cset != null)
        {
            retval = getParameters(cset.getConstituentList());
        }
        return retval;
    }

    /**
     * A parameter is returned when any expression listing it passes; the TreeSet of ids puts
     * results in ascending id order.
     */
    @Override
    public Set< Parameter> getParameters(Collection< Constituent> constituentList)
    {
        Set< Parameter> retval = new LinkedHashSet< >();
        List<Integer> ids = getConstituentIds(constituentList);
        Set<Integer> parameterIds = getParameterIds(ids);
        for (Integer parameterId:parameterIds)
        {
            WQParameter parameter = parameters.get(parameterId);
            retval.add(parameter);
        }
        return retval;
    }

    /**
     * Tests every stored expression against the full id list and unions the parameter ids of each
     * passing one.
     */
    private Set< Integer> getParameterIds(List< Integer> constituentIds)
    {

        Set< Integer> parameterIds = new TreeSet< >();
        for (Map.Entry< IdExpression, Set< Integer> > entry:paramDepExpr.entrySet())
        {
            IdExpression expr = entry.getKey();
            if (expr.test(constituentIds))
            {
                Set< Integer> matchingIds = entry.getValue();
                parameterIds.addAll(matchingIds);
            }
        }
        return parameterIds;
    }

    private List< Integer> getConstituentIds(ConstituentSet cset)
    {
        List< Integer> retval = Collections.< Integer>emptyList();
        if (cset != null)
        {
            retval = getConstituentIds(cset.getConstituentList());
        }
        return retval;
    }

    /**
     * Null or empty input gives an immutable empty list; otherwise ids keep collection order,
     * duplicates included.
     */
    public List< Integer> getConstituentIds(Collection< Constituent> constituentList)
    {
        List< Integer> retval = Collections.< Integer>emptyList();
        if (constituentList != null && !constituentList.isEmpty())
        {
            retval = constituentList.stream().map(Constituent::getId).collect(Collectors.toList());
        }
        return retval;
    }

    @Override
    public Set< ParameterOption> getParameterOptions(ConstituentSet cset)
    {
        Set< ParameterOption> retval = Collections.< ParameterOption>emptySet();
        if (cset != null)
        {
            retval = getParameterOptions(cset.getConstituentList());
        }
        return retval;
    }

    /**
     * Same lookup as getParameters but over the option expressions, again in ascending option id
     * order.
     */
    public Set< ParameterOption> getParameterOptions(Collection< Constituent> constituentList)
    {
        Set< ParameterOption> retval = new LinkedHashSet< >();
        List< Integer> constituentIds = getConstituentIds(constituentList);
        Set< Integer> optionIds = getParameterOptionIds(constituentIds);
        for (Integer id:optionIds)
        {
            WQParameterOption wqParameterOption = options.get(id);
            retval.add(wqParameterOption);
        }
        return retval;
    }

    /**
     * Tests every option expression against the constituent ids and unions the option ids of those
     * that pass.
     */
    private Set< Integer> getParameterOptionIds(List< Integer> constituentIds)
    {
        Set< Integer> optionIds = new TreeSet< >();
        for (Map.Entry< IdExpression, Set< Integer> > entry:paramOptDepExpr.entrySet())
        {
            IdExpression expr = entry.getKey();
            if (expr.test(constituentIds))
            {
                Set< Integer> matchingIds = entry.getValue();
                optionIds.addAll(matchingIds);
            }
        }
        return optionIds;
    }

    /**
     * A non-null getUrlSpec wins; the class-loader resource is consulted only when it is null, and
     * a failed URL open logs and returns null without trying the resource.
     */
    protected InputStream getInputStream()
    {
        InputStream retval = null;
        String paramPath = getUrlSpec();
        if (paramPath == null)
        {
            String resourceName = getResourceName();
            if (resourceName == null)
            {
                logger.log(Level.INFO, "WQLibrary Implementation "
                        + this.getClass().getName() 
                        +  " does not provide a resource name and no URL" 
                        + " specification was found.  A parameter file will not be parsed.");
            }
            else
            {
                retval = this.getClass().getClassLoader().getResourceAsStream(resourceName);
            }
        }
        else
        {
            try
            {
                URL url = new URL(paramPath);
                retval = url.openStream();
            } catch (IOException e)
            {
                logger.log(Level.WARNING, "Unexpected Exception", e);
            }
        }
        return retval;
    }

    /**
     * Default means no classpath parameter file; subclasses override to name one.
     */
    public String getResourceName()
    {
        return null;
    }

    /**
     * Default means no URL; a subclass returning non-null here makes getInputStream ignore
     * getResourceName.
     */
    public String getUrlSpec()
    {
        return null;
    }

    /**
     * Only the URL spec is used; its path becomes a file path, e.g. "file:config/x.param" gives
     * "config/x.param" resolved against the working directory, and an absolute path is returned
     * only if that file exists, otherwise null with a warning.
     */
    @Override
    public Path getParamFilePath()
    {
        Path path = null;
        String urlSpec = getUrlSpec();
        if (urlSpec != null)
        {
            try
            {
                URL url = new URL(urlSpec);
                File file = new File(url.getPath());
                if (file.exists())
                {
                    path = Paths.get(file.getAbsolutePath());
                }
            } catch (MalformedURLException e)
            {
                logger.log(Level.WARNING, "Unexpected Exception", e);
            }
        }

        if (path == null)
        {
            logger.log(Level.WARNING, "Unable to determine param file path for library " + getName());
        }
        return path;
    }
}
