/*
 * Solves a linear program with equality rows A·x = b and nonnegative variables by a revised
 * simplex that re-inverts the basis matrix after every pivot. findInitialBasis runs a first phase:
 * it adds a slack for each row that has no usable column and then drives those slacks out.
 * optimize then runs a second phase on the column basis with the problem's costs. The arrays below
 * are shared state that refresh rewrites, so refresh must follow any change of basic flags. state
 * records the outcome that findInitialBasis and getObjectiveValue branch on, and solveColumns or
 * solveColumnsAndRows can instead install a basis and only check it.
 */
package hec.rss.model.rs4engine;

import java.util.Arrays;

import rma.lang.RmaMath;

public class SimplexSolver {
    private SimplexProblem problem;
    /**
     * Flags the rows whose slack is in the basis; slacks come after all basic columns in the
     * matrix order used by basisInverse.
     */
    private boolean[] basicRows;
    private boolean[] basicColumns;
    /**
     * Row-major rowCount by rowCount. invertBasis first fills it with the basis matrix, one matrix
     * column per basic entry (basic columns by index, then slacks by row), and then inverts it.
     * Row k therefore belongs to the k-th basic entry in that same order.
     */
    private double[] basisInverse;
    /**
     * Holds the value B^-1·b of each basic slack by row and zero for nonbasic ones; it is written
     * only when a row basis is in use.
     */
    private double[] rowDuals;
    /**
     * Holds the current value of each variable, zero when nonbasic.
     */
    private double[] columnValues;
    private double[] duals;
    /**
     * Holds c_v − a_v·y for nonbasic columns and zero for basic ones; the pivot rules read only
     * these.
     */
    private double[] reducedCosts;
    /**
     * Records the outcome of the last check or run; findInitialBasis and getObjectiveValue branch
     * on it.
     */
    private State state;
    
    /**
     * The first five states after INITIAL mark a basis or constraint failure that findInitialBasis
     * will not retry, and getObjectiveValue returns NaN for them.
     */
    public enum State {
        INITIAL, BASIS_SIZE_ERROR, BASIS_DEGENERATE, BASIS_UNFEASIBLE,
        CONSTRAINTS_REDUNDANT, CONSTRAINTS_UNFEASIBLE,
        CANONICAL, OPTIMUM_UNIQUE,
        OPTIMUM_BOUND_SET, OPTIMUM_UNBOUND_SET, OPTIMUM_INFINITE,
        EXCEEDED_MAXCNT
    }
    
    /**
     * Leaves every array null; only copy uses it, and copy fills them in.
     */
    SimplexSolver() {
    }
    
    /**
     * Sizes the arrays from the problem: rows are bound constraints and columns are variables. The
     * solver starts in INITIAL, so the first optimize builds a basis from scratch.
     */
    SimplexSolver(SimplexProblem problem) {
        int columnCount = problem.getVariableCount();
        int rowCount = problem.getBoundCount();
        this.problem = problem;
        basicRows = new boolean[rowCount];
        basicColumns = new boolean[columnCount];
        basisInverse = new double[rowCount*rowCount];
        rowDuals = new double[rowCount];
        columnValues = new double[columnCount];
        duals = new double[rowCount];
        reducedCosts = new double[columnCount];
        state = State.INITIAL;
    }
    
    /**
     * Copies each array so the two solvers can pivot independently; the problem object is shared
     * between them.
     */
    public static SimplexSolver copy(SimplexSolver solver) {
        SimplexSolver copy = new SimplexSolver();
        copy.problem = solver.problem;
        copy.basicRows = solver.basicRows == null ? null : Arrays.copyOf(solver.basicRows, solver.basicRows.length);
        copy.basicColumns = solver.basicColumns == null ? null : Arrays.copyOf(solver.basicColumns, solver.basicColumns.length);
        copy.basisInverse = solver.basisInverse == null ? null : Arrays.copyOf(solver.basisInverse, solver.basisInverse.length);
        copy.rowDuals = solver.rowDuals == null ? null : Arrays.copyOf(solver.rowDuals, solver.rowDuals.length);
        copy.columnValues = solver.columnValues == null ? null : Arrays.copyOf(solver.columnValues, solver.columnValues.length);
        copy.duals = solver.duals == null ? null : Arrays.copyOf(solver.duals, solver.duals.length);
        copy.reducedCosts = solver.reducedCosts == null ? null : Arrays.copyOf(solver.reducedCosts, solver.reducedCosts.length);
        copy.state = solver.state;
        return copy;
    }
    
    public SimplexProblem getProblem() {
        return problem;
    }

    public boolean[] getBasicColumns() {
        return basicColumns;
    }
    
    public boolean[] getBasicRows() {
        return basicRows;
    }
    
    /**
     * Clears the current slack flags in place and then adopts the caller's array as the column
     * basis. The array is kept by reference, so later pivots write into it.
     */
    public boolean solveColumns(boolean[] basicColumns) {
        Arrays.fill(basicRows, false);
        return setBasis(basicColumns, basicRows, false);
    }
    
    /**
     * Both arrays are kept by reference and must together flag exactly getRowCount() entries.
     */
    public boolean solveColumnsAndRows(boolean[] basicColumns, boolean[] basicRows) {
        return setBasis(basicColumns, basicRows, true);
    }
    
    private boolean setBasis(boolean[] basicColumns, boolean[] basicRows,
                             boolean useRowBasis) {
        this.basicColumns = basicColumns;
        this.basicRows = basicRows;
        return checkCanonical(useRowBasis);
    }
    
    public int getColumnCount() {
        return reducedCosts.length;
    }
    
    public int getRowCount() {
        return duals.length;
    }
    
    public double[] getColumnValues() {
        return columnValues;
    }
    
    public State getState() {
        return state;
    }
    
    public double[] getDuals() {
        return duals;
    }

    public double[] getReducedCosts() {
        return reducedCosts;
    }
    
    /**
     * A valid basis needs exactly one basic entry per row; checkCanonical compares this count with
     * getRowCount().
     */
    private int countBasis(boolean useRowBasis) {
        int bc = 0;
        for (int column = getColumnCount(); --column >= 0;) {
            if (basicColumns[column]) {
                ++bc;
            }
        }
        if (useRowBasis) {
            for (int row = getRowCount(); --row >= 0;) {
                if (basicRows[row]) {
                    ++bc;
                }
            }
        }
        return bc;
    }
    
    /**
     * Builds B one matrix column per basic entry, then checks rank before inverting. A rank below
     * rowCount sets BASIS_DEGENERATE; otherwise the result of RmaMath.invertMatrix is returned.
     */
    private boolean invertBasis(boolean useRowBasis) {
        int column;
        int basisRank;
        int rowCount;
        double[] costs;
        double cost;
        
        column = 0;
        rowCount = getRowCount();
        int columnCount = getColumnCount();
        costs = problem.getConstraints();
        for (int i = 0; i < columnCount; i++) {
            if (basicColumns[i]) {
                for (int j = 0; j < rowCount; j++) {
                    basisInverse[j * rowCount + column] =
                            costs[j * columnCount + i];
                }
                column++;
            }
        }
        if (useRowBasis) {
            costs = problem.getBounds();
            for (int i = 0; i < rowCount; i++) {
                if (basicRows[i]) {
                    // A slack column is the unit vector of its row, scaled to the sign of that
                    // row's bound (a zero bound counts as positive). With only slacks basic, each
                    // slack then takes the value b_i/±1 = |b_i| ≥ 0.
                    cost = costs[i] >= 0.0 ? 1.0 : -1.0;
                    for (int j = 0; j < rowCount; j++) {
                        basisInverse[j * rowCount + column] = j == i ? cost : 0.0;
                    }
                    column++;
                }
            }
        }
        
        basisRank = RmaMath.matRank(basisInverse, rowCount, rowCount);
        if (basisRank != rowCount) {
            state = State.BASIS_DEGENERATE;
            return(false);
        }
        return (RmaMath.invertMatrix(basisInverse));
    }
    
    /**
     * Validates a basis in three stages, and each stage sets its own failure state: the count must
     * equal the row count, the matrix must invert, and the resulting values must be nonnegative.
     */
    private boolean checkCanonical(boolean useRowBasis) {
        if (countBasis(useRowBasis) != getRowCount()) {
            state = State.BASIS_SIZE_ERROR;
            return (false);
        }
        if (!refresh(useRowBasis) || !checkFeasible(useRowBasis)) {
            return (false);
        }
        state = State.CANONICAL;
        return (true);
    }
    
    private boolean checkFeasible(boolean useRowBasis) {
        int v, r;
        int variableCount = getColumnCount();
        int constraintCount = getRowCount();
        for (v = 0; v < variableCount; ++v) {
            if (columnValues[v] < 0) {
                state = State.BASIS_UNFEASIBLE;
                return (false);
            }
        }
        // rowDuals are refreshed only when a row basis is used, so only then are they checked.
        if (useRowBasis) {
            for (r = 0; r < constraintCount; ++r) {
                if (rowDuals[r] < 0) {
                    state = State.BASIS_UNFEASIBLE;
                    return (false);
                }
            }
        }
        return (true);
    }
    
    private void computeBasicValues(boolean useRowBasis) {
        // These are B^-1*b where the rows of B^-1 correspond to basic columns
        // if using row basis, the last rows correspond to slack values
        int basicColumn = 0;
        int variableCount = getColumnCount();
        int constraintCount = getRowCount();
        double[] bounds = problem.getBounds();
        for (int v = 0; v < variableCount; ++v) {
            double value = 0.0;
            if (basicColumns[v]) {
                for (int i = 0; i < constraintCount; ++i) {
                    // Dots row basicColumn of B^-1 with b. basicColumn advances only on basic
                    // entries, so it stays aligned with the column order from invertBasis.
                    value += basisInverse[basicColumn*constraintCount+i]*bounds[i];
                }
                basicColumn++;
            }
            columnValues[v] = value;
        }
        if (useRowBasis) {
            for (int r = 0; r < constraintCount; ++r) {
                double value = 0.0;
                if (basicRows[r]) {
                    for (int i = 0; i < constraintCount; ++i) {
                        value += basisInverse[basicColumn*constraintCount+i]*bounds[i];
                    }
                    basicColumn++;
                }
                rowDuals[r] = value;
            }
        }
    }
    
    private void computeDuals(boolean useRowBasis) {
        // These are y in y=c_B*B^-1 where the rows of B^-1 correspond to basic
        // columns; if using row basis, the last rows correspond to slack values
        int basicColumn = 0;
        int variableCount = getColumnCount();
        int constraintCount = getRowCount();
        double[] costs = problem.getCosts();
        Arrays.fill(duals, 0.0);
        for (int v = 0; v < variableCount; ++v) {
            if (basicColumns[v]) {
                // In row-basis mode column costs are skipped and each basic slack contributes cost
                // 1, giving the first-phase goal of lowering the sum of slacks. basicColumn still
                // advances so that the slack rows of B^-1 are found afterwards.
                if (!useRowBasis) {
                    for (int i = 0; i < constraintCount; ++i) {
                        duals[i] += basisInverse[basicColumn*constraintCount+i]
                                * costs[v];
                    }
                }
                basicColumn++;
            }
        }
        if (useRowBasis) {
            for (int r = 0; r < constraintCount; ++r) {
                if (basicRows[r]) {
                    for (int i = 0; i < constraintCount; ++i) {
                        duals[i] += basisInverse[basicColumn*constraintCount+i];
                    }
                    basicColumn++;
                }
            }
        }
    }
    
    private void computeReducedCosts(boolean useRowBasis) {
        int variableCount = getColumnCount();
        int constraintCount = getRowCount();
        double[] costs = problem.getCosts();
        double[] constraints = problem.getConstraints();
        for (int v = 0; v < variableCount; ++v) {
            if (!basicColumns[v]) {
                // In the first phase c_v is taken as 0, matching the costs that computeDuals used.
                double currentvalue = useRowBasis ? 0.0 : costs[v];
                for (int r = 0; r < constraintCount; ++r) {
                    currentvalue -= constraints[r*variableCount+v]*duals[r];
                }
                reducedCosts[v] = currentvalue;
            } else {
                reducedCosts[v] = 0.0;
            }
        }
    }
    
    /**
     * Recomputes in dependency order: inverse, then values B^-1·b, then duals from the inverse,
     * then reduced costs from the duals. If inversion fails, the old values stay in place.
     */
    private boolean refresh(boolean useRowBasis) {
        if (invertBasis(useRowBasis)) {
            computeBasicValues(useRowBasis);
            computeDuals(useRowBasis);
            computeReducedCosts(useRowBasis);
            return (true);
        }
        return (false);
    }
    
    public double maximize() {
        return optimize(1);
    }
    
    public double minimize() {
        return optimize(-1);
    }
    
    /**
     * dir flips the sign of every reduced cost the pivot rules see; runSimplex(1) lowers the
     * objective, so maximize() gives the low end of its range and minimize() the high end, which
     * is how LinearPrioritizedOptimization reads them.
     */
    private double optimize(int dir) {
        // Any state other than INITIAL or OPTIMUM_INFINITE keeps the basis left by the previous
        // call, so a second optimize starts from the first one's end point.
        if (findInitialBasis()) {
            // On the INITIAL path findInitialBasis succeeds only when no slack remains basic, so a
            // column-only refresh has a full basis.
            refresh(false);  // no row basis for analyzed problems
            state = runSimplex(dir, false);
        }
        // Error states make this NaN.
        return (getObjectiveValue());
    }
    
    public boolean findInitialBasis() {
        switch (getState()) {
            case INITIAL:
            case OPTIMUM_INFINITE:
                // initialize
                SimplexSolver solver = this;
                // Flags are rebuilt entirely. An OPTIMUM_INFINITE run leaves NaN arrays and one
                // basic entry too many, so its basis cannot be reused.
                Arrays.fill(solver.basicColumns, false);
                Arrays.fill(solver.basicRows, false);
                int numSlacks = 0;
                int variableCount = getColumnCount();
                int constraintCount = getRowCount();
                double[] constraints = solver.problem.getConstraints();
                double[] bounds = solver.problem.getBounds();
                // search for basis
                for (int r = 0; r < constraintCount; ++r) {
                    // check each row in bound constraints
                    double rcnt = bounds[r];
                    int v;  // chosen variable for this row
                    // A column qualifies for row r when its coefficient there is nonzero with the
                    // bound's sign (any sign if the bound is zero) and zero in every other row; it
                    // then takes value b_r/a_rv ≥ 0. Such a column can serve only one row, so each
                    // row ends up with exactly one basic entry.
                    for (v = variableCount - 1; v >= 0; --v) {
                        // start from end
                        double currentvalue = constraints[r*variableCount+v];
                        if (currentvalue == 0.0 || currentvalue*rcnt < 0.0) {
                            continue;
                        }
                        // row has nonzero value for variable v with right sign
                        // and could be canonical if all other coefficients are zero
                        int r2;  // other rows
                        for (r2 = 0; r2 < constraintCount; ++r2) {
                            if (r2 == r || constraints[r2*variableCount+v] == 0.0) {
                                continue;
                            }
                            break;
                        }
                        if (r2 >= constraintCount) {
                            solver.basicColumns[v] = true;
                            break;
                        }
                    }
                    // Example from main: column 0 has 1 in both rows, and column 1 has −1 against
                    // bound 1 in row 0 and 0 in row 1. Both rows therefore fall back to slacks.
                    if (v < 0) {
                        // need to use slack for this row
                        solver.basicRows[r] = true;
                        numSlacks++;
                    }
                }
                // Each chosen column and slack has its single nonzero in a distinct row, so the
                // starting matrix has full rank.
                solver.refresh(numSlacks > 0);
                // In the first phase only columns can enter, because runSimplex sets
                // basicColumns[col], so a slack that leaves never returns. The returned status is
                // dropped; the state is set from the slacks that are left.
                solver.runSimplex(1, true);
                // check for slacks remaining in basis
                solver = this;
                // Finds the largest value among slacks still basic; NEGATIVE_INFINITY means none
                // remain.
                double maxDual = Double.NEGATIVE_INFINITY;
                for (int r = 0, boundCount = problem.getBoundCount(); r < boundCount; ++r) {
                    if (solver.basicRows[r] && solver.rowDuals[r] > maxDual) {
                        maxDual = solver.rowDuals[r];
                    }
                }
                if (maxDual == Double.NEGATIVE_INFINITY) {
                    solver.state = State.CANONICAL;
                    return(true);
                } else if (maxDual == 0.0) {
                    solver.state = State.CONSTRAINTS_REDUNDANT;
                } else {
                    solver.state = State.CONSTRAINTS_UNFEASIBLE;
                }
                return(false);
            case BASIS_SIZE_ERROR:
            case BASIS_DEGENERATE:
            case BASIS_UNFEASIBLE:
            case CONSTRAINTS_REDUNDANT:
            case CONSTRAINTS_UNFEASIBLE:
                return(false);
            // CANONICAL, OPTIMUM_UNIQUE, the two set states and EXCEEDED_MAXCNT keep their basis
            // and report success.
            default:
                return(true);
        }
    }
    
    /**
     * Makes at most 200 pivots, each re-inverting from scratch. A best dir·d above zero gives
     * OPTIMUM_UNIQUE. A best within 1e-15 of zero gives OPTIMUM_UNIQUE when the leaving value is
     * also zero, OPTIMUM_BOUND_SET when it is positive, and OPTIMUM_UNBOUND_SET when there is no
     * leaving row.
     */
    private State runSimplex(int dir, boolean useRowBasis) {
        // returns the optimization status
        int variableCount = getColumnCount();
        for (int loop = 0; ++loop <= 200;) {
            // select pivot entry
            int col = chooseEnteringColumn(dir);
            // When every column is basic, +∞ ends the run as optimal.
            double colValue = col >= 0 ? dir*reducedCosts[col] : Double.POSITIVE_INFINITY;
            if (colValue > 0) {
                return(State.OPTIMUM_UNIQUE);
            }
            int row = chooseLeavingVariable(col, useRowBasis);
            if (row < 0) {
                // infinite direction
                if (Math.abs(colValue) <= 1e-15) {
                    return(State.OPTIMUM_UNBOUND_SET);
                }
                // A column with negative dir·d and no positive tableau entry can grow without
                // limit, so updateAfterPivot marks the affected values infinite.
                updateAfterPivot(col, useRowBasis);
                return(State.OPTIMUM_INFINITE);
            }
            if (Math.abs(colValue) <= 1e-15) {
                // row below variableCount is a column index; otherwise it is variableCount plus a
                // slack row.
                if (Math.abs(row >= variableCount ? rowDuals[row - variableCount] : columnValues[row]) <= 1e-15) {
                    return(State.OPTIMUM_UNIQUE);
                }
                return(State.OPTIMUM_BOUND_SET);
            }
            // Swapping one flag off and one on keeps the count at rowCount, which invertBasis
            // needs.
            if (row >= variableCount) {
                basicRows[row - variableCount] = false;
            } else {
                basicColumns[row] = false;
            }
            basicColumns[col] = true;
            refresh(useRowBasis);
        }
        return (State.EXCEEDED_MAXCNT);
    }
    
    /**
     * Picks the smallest dir·d among nonbasic columns; the strict < keeps the lowest index on
     * ties. Returns −1 when every column is basic.
     */
    private int chooseEnteringColumn(int dir) {
        // equivalent to computing a full tableau row and choosing most negative value
        int variableCount = getColumnCount();
        int col = -1;
        double curValue = Double.POSITIVE_INFINITY;
        for (int i = 0; i < variableCount; ++i) {
            if (!basicColumns[i] && dir*reducedCosts[i] < curValue) {
                curValue = dir*reducedCosts[i];
                col = i;
            }
        }
        return(col);
    }
    
    /**
     * Ratio test: among basic entries with a positive tableau entry in col, it picks the smallest
     * value/entry and returns −1 if there is none. basicColumn starts at the last row of B^-1 and
     * walks backwards over slacks, then columns, matching the basis order. Later candidates must
     * be strictly smaller, so ties go to the first one scanned. In main's first pivot both slacks
     * give ratio 1, and slack row 1 leaves.
     */
    private int chooseLeavingVariable(int col, boolean useRowBasis) {
        int variableCount = getColumnCount();
        int constraintCount = getRowCount();
        double maxratio = Double.POSITIVE_INFINITY;
        int row = -1;
        int basicColumn = constraintCount - 1;
        if (useRowBasis) {
            // add slack variable ratios for each row
            for (int r = constraintCount; --r >= 0;) {
                if (basicRows[r]) {
                    double coeff = computeTableauEntry(basicColumn, col);
                    if (coeff > 0 && rowDuals[r]/coeff < maxratio) {
                        maxratio = rowDuals[r]/coeff;
                        row = variableCount + r;
                    }
                    basicColumn--;
                }
            }
        }
        // add column variable ratios for each row
        for (int v = variableCount; --v >= 0;) {
            if (basicColumns[v]) {
                double coeff = computeTableauEntry(basicColumn, col);
                if (coeff > 0 && columnValues[v]/coeff < maxratio) {
                    maxratio = columnValues[v]/coeff;
                    row = v;
                }
                basicColumn--;
            }
        }
        return(row);
    }
    
    /**
     * Records an unbounded direction rather than a real pivot. Every basic entry with a nonzero
     * tableau entry in entCol becomes +∞, as does entCol itself, and the inverse, duals and
     * reduced costs become NaN. entCol is added without removing anything, leaving rowCount+1
     * basic entries, so the next optimize rebuilds the basis.
     */
    private boolean updateAfterPivot(int entCol, boolean useRowBasis) {
        int variableCount = getColumnCount();
        int constraintCount = getRowCount();
        int basicColumn = 0;
        for (int v = 0; v < variableCount; ++v) {
            if (basicColumns[v]) {
                double coeff = computeTableauEntry(basicColumn, entCol);
                if (coeff != 0) {
                    columnValues[v] = Double.POSITIVE_INFINITY;  // hopeless
                }
                basicColumn++;
            }
        }
        if (useRowBasis) {
            for (int r = 0; r < constraintCount; ++r) {
                if (basicRows[r]) {
                    double coeff = computeTableauEntry(basicColumn, entCol);
                    if (coeff != 0) {
                        rowDuals[r] = Double.POSITIVE_INFINITY;  // hopeless again
                    }
                    basicColumn++;
                }
            }
        }
        basicColumns[entCol] = true;
        columnValues[entCol] = Double.POSITIVE_INFINITY;  // hopeless again
        Arrays.fill(basisInverse, Double.NaN);
        Arrays.fill(duals, Double.NaN);
        Arrays.fill(reducedCosts, Double.NaN);
        return (true);
    }
    
    /**
     * Entry (basicRow, col) of B^-1·A: row basicRow of the inverse dotted with constraint column
     * col.
     */
    private double computeTableauEntry(int basicRow, int col) {
        int variableCount = getColumnCount();
        int constraintCount = getRowCount();
        double[] constraints = problem.getConstraints();
        double colValue = 0.0;  // dot product of inverse basis row with var col
        for (int basicCol = 0; basicCol < constraintCount; ++basicCol) {
            colValue += basisInverse[basicRow*constraintCount+basicCol]*constraints[basicCol*variableCount+col];
        }
        return (colValue);
    }
    
    /**
     * Sums c_v·x_v over basic columns only, since slacks carry no cost. After OPTIMUM_INFINITE the
     * +∞ values make this ±∞, or NaN where a zero cost meets +∞ or infinities of both signs are
     * added.
     */
    public double getObjectiveValue() {
        switch (getState()) {
            case INITIAL:
            case BASIS_SIZE_ERROR:
            case BASIS_DEGENERATE:
            case BASIS_UNFEASIBLE:
            case CONSTRAINTS_REDUNDANT:
            case CONSTRAINTS_UNFEASIBLE:
                return (Double.NaN);
            default:
                break;
        }
        int variableCount = getColumnCount();
        double[] costs = problem.getCosts();
        double objValue = 0.0;
        for (int v = 0; v < variableCount; ++v) {
            if (basicColumns[v]) {
                objValue += costs[v]*columnValues[v];
            }
        }
        return (objValue);
    }
    
    /**
     * Small demo: x0 − x1 = 1 and x0 = 1 with costs (1, −1). It prints what maximize returns and
     * the final state.
     */
    public static void main(String[] args) {
        double[] costs = {1.0, -1.0};
        double[] constraints = {1.0, -1.0, 1.0, 0.0};
        double[] bounds = {1.0, 1.0};
        
        SimplexProblem prob = new SimplexProblem(costs, constraints, bounds);

        SimplexSolver solve = new SimplexSolver(prob);

        System.out.println(solve.maximize());
        System.out.println(solve.getState());
    }
    
}
