/*
 * Stores one solution vector per time step, each indexed by a variable's position in the shared
 * VariableList, and returns NaN for absent steps, names or indices.
 */
package hec.rss.model.rs4engine;

import java.util.ArrayList;
import java.util.List;

public class TWSolution {
    private VariableList variables;
    private List<double[]> solutions;
    
    public TWSolution(VariableList vl) {
        variables = vl;
        solutions = new ArrayList<double[]>();
    }
    
    public TWSolution(VariableList vl, List<double[]> sols) {
        variables = vl;
        solutions = sols;
    }
    
    public int size() {
        return solutions.size();
    }
    
    public void setSolution(int ts, double[] sol) {
        if (ts < size()) {
            solutions.set(ts, sol);
        } else {
            // ArrayList.add throws when ts is past size(), so steps must be filled in order.
            solutions.add(ts, sol);
        }
    }
    
    public double getValue(int t, int var) {
        double[] solution = getSolution(t);
        if (solution != null && var >= 0 && var < solution.length) {
            return solution[var];
        }
        return Double.NaN;
    }
    
    public double getValueByName(int t, String var) {
        // An unknown name gives index −1 and so NaN.
        int i = variables.indexOf(var);
        return getValue(t, i);
    }
    
    public double[] getSolution(int t) {
        if (t < size()) {
            // A negative t reads step 0.
            return solutions.get(Math.max(t, 0));
        }
        return null;
    }
}
