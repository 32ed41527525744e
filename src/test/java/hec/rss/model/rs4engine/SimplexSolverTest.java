package hec.rss.model.rs4engine;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class SimplexSolverTest {

    /**
     * 3x + 2y with x + y + s1 = 4, x + 3y + s2 = 6, x + s3 = 3 ranges from 0 (origin) to 11 (x = 3,
     * y = 1). LinearPrioritizedOptimization reads the range's left end from maximize() and its right
     * end from minimize() on a copy.
     */
    @Test
    void bothDirectionsGiveTheObjectiveRange() {
        double[] costs = {3, 2, 0, 0, 0};
        double[] constraints = {
                1, 1, 1, 0, 0,
                1, 3, 0, 1, 0,
                1, 0, 0, 0, 1};
        double[] bounds = {4, 6, 3};
        SimplexSolver solver = new SimplexSolver(new SimplexProblem(costs, constraints, bounds));
        SimplexSolver copy = SimplexSolver.copy(solver);

        assertEquals(0.0, solver.maximize(), 1e-9);
        assertEquals(11.0, copy.minimize(), 1e-9);
        assertEquals(SimplexSolver.State.OPTIMUM_UNIQUE, copy.getState());
        assertArrayEquals(new double[] {3, 1, 0, 0, 0}, copy.getColumnValues(), 1e-9);
    }

    /** Rows without a ready basic column go through the first phase: x - y = 1, x + y = 3. */
    @Test
    void firstPhaseFindsFeasibleBasis() {
        double[] costs = {1, 1};
        double[] constraints = {1, -1, 1, 1};
        double[] bounds = {1, 3};
        SimplexSolver solver = new SimplexSolver(new SimplexProblem(costs, constraints, bounds));

        assertEquals(3.0, solver.minimize(), 1e-9);
        assertArrayEquals(new double[] {2, 1}, solver.getColumnValues(), 1e-9);
    }

    /** 2x + 2y = 2 repeats x + y = 1: the solver reports it so the caller can drop the row. */
    @Test
    void repeatedConstraintIsRedundant() {
        SimplexSolver solver = new SimplexSolver(new SimplexProblem(
                new double[] {1, 1}, new double[] {1, 1, 2, 2}, new double[] {1, 2}));

        assertTrue(!solver.findInitialBasis());
        assertEquals(SimplexSolver.State.CONSTRAINTS_REDUNDANT, solver.getState());
    }

    /** x + y = 1 and x + y = 2 cannot both hold. */
    @Test
    void unfeasibleConstraintsGiveNaN() {
        SimplexSolver solver = new SimplexSolver(new SimplexProblem(
                new double[] {1, 1}, new double[] {1, 1, 1, 1}, new double[] {1, 2}));

        assertTrue(Double.isNaN(solver.maximize()));
        assertEquals(SimplexSolver.State.CONSTRAINTS_UNFEASIBLE, solver.getState());
    }

    /** -x - y = 0 repeats x + y = 0: the first phase ends on a slack and reports the row. */
    @Test
    void repeatedRowWithZeroBoundIsRedundant() {
        SimplexSolver solver = new SimplexSolver(new SimplexProblem(
                new double[] {1, 1}, new double[] {1, 1, -1, -1}, new double[] {0, 0}));

        assertTrue(!solver.findInitialBasis());
        assertEquals(SimplexSolver.State.CONSTRAINTS_REDUNDANT, solver.getState());
    }

    /** Columns still free after the last constraint leave no step to take, and say so. */
    @Test
    void optimizerWithFreedomLeftTakesNoStep() {
        LinearPrioritizedOptimization optimizer = new LinearPrioritizedOptimization(2, new ArrayList<>(), new LinSystem(1, 2));

        assertTrue(!optimizer.optimizeStep(new double[] {0, 0}));
    }
}
