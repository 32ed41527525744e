/*
 * Refers to a time series through the literal argument list of a network.getTimeSeries(...) call.
 * The argument shape is classified into a CallSignature: how many values, whether the first is an
 * Integer, and whether a fifth value looks like a flag. The signature then decides which positions
 * getName, getType and getTsRecordProxy read. getTsRecord instead calls RssSystem.getTimeSeries
 * reflectively with exactly four arguments. getParamName tries that record first and then the
 * proxy. Failures are logged or become null, and equality and hashing use only the argument list.
 */
package hec.rss.model.dependencies;

import hec.clientapp.model.TSRecordProxy;
import hec.model.TSRecord;
import hec.rss.model.Element;
import hec.rss.model.RssNode;
import hec.rss.model.RssRun;
import hec.rss.model.RssSystem;
import hec.rss.model.RssTSLocation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class NetworkTsRef implements TsRef {

    public static final Logger logger = Logger.getLogger(NetworkTsRef.class.getName());

    /**
     * The list is stored as given, not copied, so later changes by the caller show through here
     * and change equals and hashCode.
     */
    private final List<Object> args;

    public NetworkTsRef(List<Object> args) {
        this.args = args;
    }

    @Override
    public int hashCode() {
        int hash = 1;
        hash = 33 * hash + Objects.hashCode(this.args);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final NetworkTsRef other = (NetworkTsRef) obj;
        return Objects.equals(this.args, other.args);
    }

    @Override
    public String toString() {
        // String arguments are quoted and other values go through String.valueOf. For example,
        // args "Res1", "Pool", 0 print as network.getTimeSeries("Res1", "Pool", 0).
        String argStr = "";
        if (args != null) {
            argStr = args.stream()
                    .map(o -> {
                        String str = String.valueOf(o);
                        if (o instanceof String) {
                            str = '\"' + str + '\"';
                        }
                        return str;
                    })
                    .collect(Collectors.joining(", "));
        }
        StringBuilder b = new StringBuilder();
        b.append("network.getTimeSeries")
                .append('(')
                .append(argStr)
                .append(')');
        return b.toString();
    }

    public List<Object> getArgs() {
        return args;
    }

    @Override
    public TSRecord getTsRecord(RssSystem network) {
        TSRecord result = null;
        if (network != null) {
            List<Object> args = getArgs();
            if (args != null && args.size() == 4) {
                Class<?>[] argTypes = toArgTypes(args);
                // Declared outside the try so the IllegalArgumentException handler can report the
                // expected parameter types. It stays null if getMethod fails.
                Class<?>[] paramTypes = null;
                Method method;
                try {
                    method = RssSystem.class.getMethod("getTimeSeries", argTypes);
                    paramTypes = method.getParameterTypes();
                    // Exceptions thrown inside getTimeSeries itself arrive wrapped in
                    // InvocationTargetException and are logged as well.
                    TSRecord tsRecord = (TSRecord) method.invoke(network, args.toArray());
                    result = tsRecord;
                } catch (IllegalArgumentException ex) {
                    String msg = "Unexpected Exception, call was expecting:" + Arrays.toString(paramTypes);
                    logger.log(Level.WARNING, msg, ex);
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ex) {
                    logger.log(Level.WARNING, null, ex);
                }
            }
        }

        return result;
    }

    /**
     * args must be non-null. A null entry is given Object.class because it has no runtime class.
     */
    public Class<?>[] toArgTypes(List<Object> args) {
        Class<?>[] types = new Class<?>[args.size()];
        for (int i = 0; i < args.size(); i++) {
            Object o = args.get(i);
            if (o != null) {
                types[i] = o.getClass();
            } else {
                types[i] = Object.class;
            }
        }
        return types;
    }

    /**
     * Reads the argument positions implied by the signature. For string-first shapes, positions 0
     * to 3 are passed to the private search as location, series, scenario and param, and any fifth
     * value is ignored. ISSSS skips the leading integer and passes positions 1 to 4 with false.
     * ISI passes position 1 and the integer row. ISSS passes position 2 and the row. network must
     * be non-null for the recognized shapes.
     */
    @Override
    public TSRecordProxy getTsRecordProxy(RssSystem network) {
        TSRecordProxy result = null;
        CallSignature sig = getCallSignature(args);
        if (sig != null) {
            // The casts require positions 0 to 3 to hold Strings or null. getCallSignature checks
            // only the first element and the size.
            if (CallSignature.SSSS.equals(sig) || CallSignature.SSSSB.equals(sig) || CallSignature.SSSSS.equals(sig)) {
                String location = (String) args.get(0);
                String series = (String) args.get(1);
                String scenario = (String) args.get(2);
                String param = (String) args.get(3);

                result = getTSRecordProxy(network, location, series, param, scenario);

            } else if (CallSignature.ISSSS.equals(sig)) {
                String location = (String) args.get(1);
                String series = (String) args.get(2);
                String scenario = (String) args.get(3);
                String param = (String) args.get(4);
                result = network.getTSRecordProxy(location, series, scenario, param, false);
            } else if (CallSignature.ISI.equals(sig)) {
                String location = (String) args.get(1);
                // Position 2 must hold a non-null Integer for unboxing.
                int row = (Integer) args.get(2);
                result = network.getTSRecordProxy(location, row);
            } else if (CallSignature.ISSS.equals(sig)) {
                String series = (String) args.get(2);
                int row = (Integer) args.get(3);
                result = network.getTSRecordProxy(series, row);
            }
        }
        return result;
    }

    /**
     * Finds the active proxy of the location and series whose name and param name
     * match; if none matches, retries with the synthetic name
     * {@code <series><paramName>}.
     */
    private TSRecordProxy getTSRecordProxy(RssSystem rssSystem, String location, String series, String paramName, String scenario) {
        TSRecordProxy result = null;

        RssSystem system = rssSystem;
        // True only when the run's log level is 10. In this class it only turns on FINE logging of
        // each comparison in findMatchingProxy.
        boolean doTimezoneShift = false;
        RssRun run = system.getRssRun();
        if (run != null) {
            doTimezoneShift = (10 == run.getLogLevel());
        }

        Vector<TSRecordProxy> all = new Vector<>();
        Vector<TSRecordProxy> proxies;
        // active proxies are always gathered with mode 0
        int shiftMode = 0;

        String scenarioName = scenario;
        // Only locations that are Elements are searched. Any other location leaves the result
        // null.
        RssTSLocation tsLocation = system.getTimeSeriesLocation(location, series);
        if (tsLocation instanceof Element) {
            Element feature = (Element) tsLocation;
            if (shiftMode != 0) {
                proxies = feature.getActiveTSProxies(all, 1);
            } else {
                proxies = feature.getActiveTSProxies(all, 0);
            }
            // Each downstream node is handed the same proxies vector, so whatever the nodes put
            // into it is included in the search below.
            List<?> downNodes = feature.getDownstreamNodes(null);
            int numDownNodes = downNodes.size();
            for (int i = 0; i < numDownNodes; ++i) {
                RssNode downnode = (RssNode) downNodes.get(i);
                if (shiftMode != 0) {
                    downnode.getActiveTSProxies(proxies, 1);
                } else {
                    downnode.getActiveTSProxies(proxies, 0);
                }
            }

            // With a non-empty param name, the expected proxy name becomes series-scenario, or
            // just series when the scenario is null or empty. For example, series "Flow" and
            // scenario "Obs" give "Flow-Obs". With an empty param name the scenario is used
            // unchanged. paramName must be non-null.
            if (paramName.length() > 0) {
                if (scenarioName != null && scenarioName.length() > 0) {
                    scenarioName = series + "-" + scenarioName;
                } else {
                    scenarioName = series;
                }

            }

            result = findMatchingProxy(proxies, doTimezoneShift, scenarioName, paramName, system);
            if (result == null) {//use the synthetic naming system, <series><paramName>
                // On this retry, the proxy name and its param name must both equal the
                // concatenation. For example, "Pool" plus "Stor" requires "PoolStor" for both.
                scenarioName = series + paramName;
                result = findMatchingProxy(proxies, doTimezoneShift, scenarioName, scenarioName, system);
            }
        }

        return result;
    }

    /**
     * Scans linearly and returns the first proxy that matches on two counts, both ignoring case.
     * Its name, after mapping through getNameForKeyString, must equal scenarioName, and its param
     * name must equal paramName. Null entries are skipped. scenarioName and paramName must be
     * non-null because equalsIgnoreCase is called on them.
     */
    private static TSRecordProxy findMatchingProxy(Vector<TSRecordProxy> all, boolean doTimezoneShift, String scenarioName, String paramName, RssSystem system) {
        TSRecordProxy tsRecordProxy = null;
        if (all != null) {
            int size = all.size();
            for (int i = 0; i < size; i++) {
                TSRecordProxy get = all.get(i);
                if (get != null) {
                    String proxyName = get.getName();
                    proxyName = system.getNameForKeyString(proxyName);
                    if (doTimezoneShift) {
                        String txt = "getTimeSeries: checking {0} ({1}) against {2} ({3})";
                        logger.log(Level.FINE, txt, new Object[]{proxyName, get.getParamName(), paramName, paramName});
                    }
                    if (scenarioName.equalsIgnoreCase(proxyName) && paramName.equalsIgnoreCase(get.getParamName())) {
                        tsRecordProxy = get;
                        break;
                    }
                }
            }
        }
        return tsRecordProxy;
    }

    @Override
    public String getName() {
        String name = null;
        List<Object> list = this.getArgs();
        CallSignature sig = getCallSignature(list);
        if (sig != null) {
            switch (sig) {
                case ISI:
                    name = (String) list.get(1);
                    break;
                case ISSS:
                    name = (String) list.get(2);
                    break;
                case ISSSS:
                    String loc = (String) list.get(2);
                    String series = (String) list.get(3);
                    name = joinNames(loc, series);
                    break;
                case SSSS:
                case SSSSS:
                case SSSSB:
                    String members0 = (String) list.get(1);
                    String members1 = (String) list.get(2);
                    name = joinNames(members0, members1);
                    break;

            }
        }
        return name;
    }

    @Override
    public String getParamName(RssSystem network) {
        String name = null;
        TSRecord tsRecord = getTsRecord(network);
        if (tsRecord != null) {
            name = tsRecord.getParamName();
        } else {// try the TSRecordProxy
            TSRecordProxy tsRecordProxy = this.getTsRecordProxy(network);
            if (tsRecordProxy != null) {
                name = tsRecordProxy.getParamName();
            }
        }
        return name;
    }

    /**
     * Classifies by the first element's type and the list size only. An Integer first element with
     * 3, 4 or 5 entries gives ISI, ISSS or ISSSS. Otherwise 4 entries give SSSS and 5 give SSSSS
     * or SSSSB. Any other size, and an empty or null list, gives null.
     */
    private static CallSignature getCallSignature(List<Object> list) {
        CallSignature sig = null;
        if (list != null && !list.isEmpty()) {
            if (startsWithInteger(list, 0)) {
                if (list.size() == 3) {
                    sig = CallSignature.ISI;
                } else if (list.size() == 4) {
                    sig = CallSignature.ISSS;
                } else if (list.size() == 5) {
                    sig = CallSignature.ISSSS;
                }
            } else {
                if (list.size() == 4) {
                    sig = CallSignature.SSSS;
                } else if (list.size() == 5) {
                    sig = CallSignature.SSSSS;
                    Object get = list.get(4);
                    // Objects.equals(get, 0) matches only an Integer 0 or 1, not a Long or a
                    // BigInteger, so a fifth value of 1 unwrapped as a Long would stay SSSSS.
                    if (get instanceof Boolean || Objects.equals(get, 0) || Objects.equals(get, 1)) {
                        sig = CallSignature.SSSSB;
                    }
                }
            }

        }
        return sig;
    }

    @Override
    public String getType() {
        String name = null;
        List<Object> list = this.getArgs();
        CallSignature sig = getCallSignature(list);
        if (sig != null) {
            switch (sig) {
                case ISI:
                    Integer key = (Integer) list.get(0);
                    Map<Integer, String> map = new LinkedHashMap<>();
                    map.put(0, "Reach");
                    map.put(1, "Reservoir");
                    map.put(2, "Junction");
                    map.put(3, "Diversion");
                    name = map.get(key);
                    break;
                case ISSS:
                case ISSSS:
                    name = (String) list.get(1);
                    break;
                case SSSS:
                case SSSSS:
                case SSSSB:
                    name = (String) list.get(0);
                    break;
            }
        }
        return name;
    }

    /**
     * Appends "-series" only when series is non-empty. ("Res1", "") gives "Res1", and ("Res1",
     * "Pool") gives "Res1-Pool".
     */
    private static String joinNames(String loc, String series) {
        String str = loc;
        if (series != null && !series.isEmpty()) {
            str = loc + '-' + series;
        }
        return str;
    }

    /**
     * True only when the first element is an Integer; a Long or other number gives false.
     */
    private static boolean startsWithInteger(List<Object> list, int index) {
        boolean integer = false;
        if (list != null) {
            if (list != null && list.size() > 0) {
                Object object = list.get(0);
                integer = object instanceof Integer;
            }
        }
        return integer;
    }

    /**
     * The argument shapes recognized by getCallSignature. Each constant fixes which argument
     * positions the lookups and names read.
     */
    enum CallSignature {
        ISI,
        ISSS,
        ISSSS,
        SSSS,
        SSSSB,
        SSSSS,

    }
}
