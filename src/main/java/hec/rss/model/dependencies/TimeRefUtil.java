/*
 * Builds TimeRef values from parsed script calls, from call argument lists or from short names,
 * and classifies them. fromCall chooses a factory from the called attribute's name. It returns
 * null when no known name or argument shape matches.
 */
package hec.rss.model.dependencies;

import java.util.List;

import org.python.antlr.ast.Call;

public class TimeRefUtil {

    private TimeRefUtil() {}


    public static TimeRef fromCall(Call call) {
        TimeRef timeRef = null;

        String attName = Helpers.getAttributeName(call);
        if ("getPreviousValue".equals(attName)) {
            timeRef = new PrevValRef();

        } else if ("getLaggedValue".equals(attName)) {
            timeRef = fromLaggedArgs(Helpers.getArgumentValues(call));

        } else if ("getPeriodAverage".equals(attName)) {
            timeRef = fromPerAveArgs(Helpers.getArgumentValues(call));

        } else if ("getCurrentValue".equals(attName)) {
            timeRef = new CurrentValRef();

        } else if ("getValue".equals(attName)) {
            List<Object> args;
            // getValue counts as a current-value read only when its single argument is the text
            // currentRuntimestep.step. Any other argument leaves the result null.
            if ((args = Helpers.getArgumentValues(call)).size() == 1) {
                if ("currentRuntimestep.step".equals(args.get(0))) {
                    timeRef = new CurrentValRef();
                }
            }
        }

        return timeRef;
    }

    public static TimeRef fromPerAveArgs(List<Object> args) {
        Integer offset = null;
        Integer period = null;

        // Offset and period are read only when there are exactly two arguments; otherwise a
        // PerAveRef with null offset and null period is returned. For example,
        // (currentRuntimestep, 3) gives offset 0 and period 3.
        if (args != null && args.size() == 2) {
            Object arg0 = args.get(0);
            if (arg0 instanceof Integer) {
                offset = (Integer) arg0;
            } else if ("currentRuntimestep".equals(arg0)) {
                offset = 0;
            }

            Object arg1 = args.get(1);
            if (arg1 instanceof Integer) {
                period = (Integer) arg1;
            }
        }

        return new PerAveRef(offset, period);
    }

    public static TimeRef fromLaggedArgs(List<Object> args) {
        Integer period = null;

        if (args != null && !args.isEmpty()) {
            // Only the last argument is read as the lag, so ("flow", 5) gives LaggedValRef(5). A
            // non-integer last argument, or no arguments at all, falls back to the no-argument
            // LaggedValRef.
            Object arg = args.get(args.size() - 1);
            if (arg instanceof Integer) {
                period = (Integer) arg;
            }
        }

        return (period != null) ? new LaggedValRef(period) : new LaggedValRef();
    }

    public static TimeRef fromName(String name) {
        // Unknown names, and null, return null. The name period ave defaults to offset 0 and
        // period 1.
        TimeRef timeRef = null;
        if ("previous".equals(name)) {
            timeRef = new PrevValRef();
        } else if ("lagged".equals(name)) {
            timeRef = new LaggedValRef();
        } else if ("period ave".equals(name)) {
            timeRef = new PerAveRef(0, 1);
        } else if ("current".equals(name)) {
            timeRef = new CurrentValRef();
        }

        return timeRef;
    }

    public static boolean isAveOrLagged(TimeRef timeRef) {
        boolean result = false;
        // Null and every other TimeRef type give false.
        if (timeRef instanceof PerAveRef || timeRef instanceof LaggedValRef) {
            result = true;
        }

        return result;
    }

    public static boolean isPerAve(TimeRef timeRef) {
        boolean result = false;
        if (timeRef instanceof PerAveRef) {
            result = true;
        }

        return result;
    }

}
