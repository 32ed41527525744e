/*
 * Computes a combined correction from a measurement system and a weighted linear system that share
 * the same columns. Callers first fill msrSolution and linSolution through solveMsr and solveLin.
 * solveDualSystem then reads those arrays as right-hand sides, builds normal matrices and
 * gradients for both systems, scales the summed matrix by its diagonal and solves for a direction.
 * It then sizes that direction with a ratio of quadratic terms and stores it in lagrangeStep,
 * which solveStoredRhs combines with a right-hand side. Every work array is allocated once in the
 * constructor and reused, so one instance serves one problem size.
 */
package hec.rss.model.rs4engine;

import java.util.Arrays;

import rma.lang.RmaMath;

public class RSLinSystemObjSolver {

    /**
     * Multiplier on every term from the weighted linear system: it scales the matrices and
     * gradients in solveDualSystem and the weighted part of totalObjective.
     */
    private double  weight;
    private double[] msrSolution;
    private double[] linSolution;
    /**
     * Multiplies the squared scale matrix that forms the base of the matrix inverted in
     * solveDualSystem; it starts at 0.0 and this class has no setter for it.
     */
    private double   ridge;
    /**
     * Diagonal scale matrix, dualSize by dualSize and flattened; only its diagonal is ever
     * written, so the off-diagonal zeros set at construction must stay.
     */
    private double[] msrScale;
    private double[] msrCross;
    private double[] msrGram;
    private double[] msrHessian;
    private double[] msrGradient;
    private double[] weightedCross;
    private double[] weightedGram;
    private double[] weightedHessian;
    private double[] weightedGradient;
    /**
     * Replaced by a fresh copy during solveDualSystem, holding in turn the combined normal matrix,
     * its inverse and the unscaled Hessian used for the step length.
     */
    private double[] kktMatrix;
    private double[] dualVector;
    private double[] dualStep;
    /**
     * Single-element arrays let the matrix product routines write the scalar numerator and
     * denominator of the step length.
     */
    private double[] numerator;
    private double[] denominator;
    private double[] sensitivity;
    private double[] lagrangeStep;
    /**
     * The objectives stay NaN until updateObjectives runs.
     */
    private double   msrObjective;
    private double   weightedObjective;
    private double   totalObjective;

    /**
     * msrSize and linSize must equal the row counts of the systems passed in later, and dualSize
     * their shared column count, because the buffers are sized here and never resized.
     */
    public RSLinSystemObjSolver(final int msrSize,
                                final int linSize,
                                final int dualSize,
                                final double weight) {
        this.setWeight(weight);
        this.msrSolution = new double[msrSize];
        this.linSolution = new double[linSize];
        this.ridge       = 0.0;
        this.msrScale    = new double[dualSize * dualSize];
        Arrays.fill(this.msrScale, 0.0);
        this.msrCross    = new double[msrSize * dualSize];
        this.msrGram     = new double[dualSize * msrSize];
        this.msrHessian       = new double[dualSize * dualSize];
        this.msrGradient      = new double[dualSize];
        this.weightedCross    = new double[linSize * dualSize];
        this.weightedGram     = new double[dualSize * linSize];
        this.weightedHessian  = new double[dualSize * dualSize];
        this.weightedGradient = new double[dualSize];
        this.kktMatrix        = new double[dualSize * dualSize];
        this.dualVector       = new double[dualSize];
        this.dualStep         = new double[dualSize];
        this.numerator        = new double[1];
        this.denominator      = new double[1];
        this.sensitivity      = new double[dualSize];
        this.lagrangeStep     = new double[dualSize];
        this.msrObjective     = Double.NaN;
        this.weightedObjective = Double.NaN;
        this.totalObjective    = Double.NaN;
    }

    public RSLinSystemObjSolver(final int msrSize,
                                final int linSize,
                                final int dualSize) {
        this(msrSize, linSize, dualSize, 1.0);
    }

    public void setWeight(final double weight) {
        this.weight = weight;
    }

    public double getWeight() {
        return this.weight;
    }

    /**
     * Returns the live internal array, so a caller's edits change the next solveDualSystem input,
     * and later solves overwrite what the caller holds.
     */
    public double[] getMsrSolution() {
        return this.msrSolution;
    }

    public double[] getLinSolution() {
        return this.linSolution;
    }

    public double[] getSensitivity() {
        return this.sensitivity;
    }

    public double[] getLagrangeStep() {
        return this.lagrangeStep;
    }

    public double getMsrObjective() {
        return this.msrObjective;
    }

    public double getWeightedObjective() {
        return this.weightedObjective;
    }

    public double getTotalObjective() {
        return this.totalObjective;
    }

    /**
     * Fills msrSolution in place through computeResidual and returns that same array;
     * solveDualSystem reads it as the measurement right-hand side, so this must run first.
     */
    public double[] solveMsr(final RSMsrLinSystem msrLinSys,
                             final double[] rhsVector) {
        LinSystemNewtonSolver.computeResidual(msrLinSys, rhsVector, this.msrSolution);
        return this.msrSolution;
    }

    /**
     * Same as solveMsr, for the weighted linear system and linSolution.
     */
    public double[] solveLin(final LinSystem linLinSys,
                             final double[] rhsVector) {
        LinSystemNewtonSolver.computeResidual(linLinSys, rhsVector, this.linSolution);
        return this.linSolution;
    }

    /**
     * Requires solveMsr and solveLin to have run. It works in three stages on the shared buffers,
     * leaves the direction in sensitivity and the sized step in lagrangeStep, and returns true on
     * every path.
     */
    public boolean solveDualSystem(final RSMsrLinSystem msrLinSys,
                                   final RSLinSystemWeighted linLinSys) {
        // Diagonal scaling from the unscaled combined normal matrix.
        final RSMsrLinSystem msrSys = msrLinSys;
        final RSLinSystemWeighted linSys = linLinSys;
        final RSLinSystemObjSolver that = this;
        final int msrRows = msrSys.getRows();
        final int linRows = linSys.getRows();
        final int dualSize = msrSys.getCols();

        // Stage one: the measurement normal matrix, built from the matrix and its weights, goes
        // into msrHessian and is used only to find the scale.
        RmaMath.matMultAtB(msrSys.getMatrix(), msrSys.getWeights(),
                           that.msrGram, msrRows, dualSize, msrRows);
        RmaMath.matMultAB(that.msrGram, msrSys.getMatrix(),
                          that.msrHessian, dualSize, msrRows, dualSize);

        RmaMath.matMultAtB(linSys.getMatrix(), linSys.getWeights(),
                           that.weightedGram, linRows, dualSize, linRows);
        RmaMath.matMultAB(that.weightedGram, linSys.getMatrix(),
                          that.weightedHessian, dualSize, linRows, dualSize);
        // The weighted part is multiplied by weight before summing, so the scale reflects the
        // combined problem.
        RmaMath.matMultAS(that.weightedHessian, that.weight,
                          dualSize, dualSize);

        that.kktMatrix = Arrays.copyOf(that.msrHessian, dualSize * dualSize);
        RmaMath.matAddTo(that.weightedHessian, that.kktMatrix);

        // Example: a diagonal of 4 has root 2 and gives a scale of 0.5, so the scaled diagonal
        // becomes 1. A zero diagonal keeps a scale of 0 instead of dividing by zero, which zeroes
        // that column in the scaled system and that entry of sensitivity.
        for (int index = 0; index < dualSize; index++) {
            final double diagonal = that.kktMatrix[index * dualSize + index];

            if ((that.msrScale[index * dualSize + index] = Math.sqrt(diagonal)) == 0.0) {
                that.msrScale[index * dualSize + index] = 0.0;
            } else {
                that.msrScale[index * dualSize + index] = 1.0 / that.msrScale[index * dualSize + index];
            }
        }

        // Solve the scaled normal equations for the direction.
        final double[] msrRhs = this.msrSolution;
        final double[] weightedRhs = this.linSolution;
        // The measurement gradient is built from msrSolution; scaleVector is only another name for
        // it.
        final double[] scaleVector = msrRhs;

        final RSLinSystemWeighted scaledLinSys = linLinSys;
        final RSMsrLinSystem scaledMsrSys = msrLinSys;
        final RSLinSystemObjSolver target = this;
        final int scaledMsrRows = scaledMsrSys.getRows();
        final int scaledLinRows = scaledLinSys.getRows();
        final int scaledCols = scaledMsrSys.getCols();

        // Stage two repeats the products on the matrices multiplied by the scale, overwriting
        // msrHessian and msrGradient with scaled values.
        RmaMath.matMultAB(scaledMsrSys.getMatrix(), target.msrScale,
                          target.msrCross, scaledMsrRows, scaledCols, scaledCols);
        RmaMath.matMultAtB(target.msrCross, scaledMsrSys.getWeights(),
                           target.msrGram, scaledMsrRows, scaledCols, scaledMsrRows);
        RmaMath.matMultAB(target.msrGram, target.msrCross,
                          target.msrHessian, scaledCols, scaledMsrRows, scaledCols);
        RmaMath.matMultAB(target.msrGram, scaleVector,
                          target.msrGradient, scaledCols, scaledMsrRows, 1);

        RmaMath.matMultAB(scaledLinSys.getMatrix(), target.msrScale,
                          target.weightedCross, scaledLinRows, scaledCols, scaledCols);
        RmaMath.matMultAtB(target.weightedCross, scaledLinSys.getWeights(),
                           target.weightedGram, scaledLinRows, scaledCols, scaledLinRows);
        // Applying weight to the Gram product carries it into both weightedHessian and
        // weightedGradient.
        RmaMath.matMultAS(target.weightedGram, target.weight,
                          scaledCols, scaledLinRows);
        RmaMath.matMultAB(target.weightedGram, target.weightedCross,
                          target.weightedHessian, scaledCols, scaledLinRows, scaledCols);
        RmaMath.matMultAB(target.weightedGram, weightedRhs,
                          target.weightedGradient, scaledCols, scaledLinRows, 1);

        // The ridge multiple of the squared scale matrix is the base onto which both scaled
        // Hessians are added.
        RmaMath.matMultAtB(target.msrScale, target.msrScale,
                           target.kktMatrix, scaledCols, scaledCols, scaledCols);
        RmaMath.matMultAS(target.kktMatrix, target.ridge,
                          scaledCols, scaledCols);
        RmaMath.matAddTo(target.msrHessian, target.kktMatrix);
        RmaMath.matAddTo(target.weightedHessian, target.kktMatrix);
        // The product after this treats kktMatrix as the inverse of the summed matrix.
        RmaMath.invertMatrix(target.kktMatrix);

        // A fresh copy, so adding the weighted gradient leaves msrGradient unchanged.
        target.dualVector = Arrays.copyOf(target.msrGradient, scaledCols);
        RmaMath.matAddTo(target.weightedGradient, target.dualVector);
        RmaMath.matMultAB(target.kktMatrix, target.dualVector,
                          target.dualStep, scaledCols, scaledCols, 1);
        // Multiplying by the scale maps the scaled direction back to the original columns; the
        // result is the stored sensitivity.
        RmaMath.matMultAB(target.msrScale, target.dualStep,
                          target.sensitivity, scaledCols, scaledCols, 1);

        // Step length along the direction: (g' s) / (s' H s).
        final double[] dualState = this.sensitivity;
        final double[] objectiveRhs = this.msrSolution;
        final double[] weightedObjectiveRhs = this.linSolution;
        final RSMsrLinSystem objectiveMsrSys = msrLinSys;
        final RSLinSystemWeighted objectiveLinSys = linLinSys;
        final RSLinSystemObjSolver objectiveSolver = this;
        final int objectiveMsrRows = objectiveMsrSys.getRows();
        final int objectiveLinRows = objectiveLinSys.getRows();
        final int objectiveCols = objectiveMsrSys.getCols();

        // Stage three rebuilds unscaled gradients and Hessians, this time applying the weights
        // before the transpose product, to measure the objective along sensitivity.
        RmaMath.matMultAB(objectiveMsrSys.getWeights(), objectiveMsrSys.getMatrix(),
                          objectiveSolver.msrCross, objectiveMsrRows, objectiveMsrRows, objectiveCols);
        RmaMath.matMultAtB(objectiveRhs, objectiveSolver.msrCross,
                           objectiveSolver.msrGradient, objectiveMsrRows, 1, objectiveCols);
        RmaMath.matMultAtB(objectiveMsrSys.getMatrix(), objectiveSolver.msrCross,
                           objectiveSolver.msrHessian, objectiveMsrRows, objectiveCols, objectiveCols);

        RmaMath.matMultAB(objectiveLinSys.getWeights(), objectiveLinSys.getMatrix(),
                          objectiveSolver.weightedCross, objectiveLinRows, objectiveLinRows, objectiveCols);
        RmaMath.matMultAS(objectiveSolver.weightedCross, objectiveSolver.weight,
                          objectiveLinRows, objectiveCols);
        RmaMath.matMultAtB(weightedObjectiveRhs, objectiveSolver.weightedCross,
                           objectiveSolver.weightedGradient, objectiveLinRows, 1, objectiveCols);
        RmaMath.matMultAtB(objectiveLinSys.getMatrix(), objectiveSolver.weightedCross,
                           objectiveSolver.weightedHessian, objectiveLinRows, objectiveCols, objectiveCols);

        objectiveSolver.dualVector = Arrays.copyOf(objectiveSolver.msrGradient, objectiveCols);
        RmaMath.matAddTo(objectiveSolver.weightedGradient, objectiveSolver.dualVector);
        // The numerator is the dot product of the summed gradient with the direction.
        RmaMath.matMultAB(objectiveSolver.dualVector, dualState,
                          objectiveSolver.numerator, 1, objectiveCols, 1);

        objectiveSolver.kktMatrix = Arrays.copyOf(objectiveSolver.msrHessian, objectiveCols * objectiveCols);
        RmaMath.matAddTo(objectiveSolver.weightedHessian, objectiveSolver.kktMatrix);
        RmaMath.matMultAB(objectiveSolver.kktMatrix, dualState,
                          objectiveSolver.dualVector, objectiveCols, objectiveCols, 1);
        // The denominator is the direction's quadratic form in the summed Hessian.
        RmaMath.matMultAtB(dualState, objectiveSolver.dualVector,
                           objectiveSolver.denominator, objectiveCols, 1, 1);

        // When the denominator's magnitude is 1e-08 or less, stepScale stays 1.0 rather than
        // dividing by a near-zero value. Example: a numerator of 2 and a denominator of 4 give
        // 0.5, so lagrangeStep is half of sensitivity.
        double stepScale = 1.0;
        if (Math.abs(objectiveSolver.denominator[0]) > 1e-08) {
            stepScale = objectiveSolver.numerator[0] / objectiveSolver.denominator[0];
        }
        // Copying keeps the unsized direction in sensitivity while lagrangeStep holds the resized
        // one.
        objectiveSolver.lagrangeStep = Arrays.copyOf(objectiveSolver.sensitivity, objectiveCols);
        RmaMath.matMultAS(objectiveSolver.lagrangeStep, stepScale, objectiveCols, 1);

        return true;
    }

    /**
     * Combines the stored lagrangeStep with rhsVector through addInPlace and returns the result;
     * before any solveDualSystem call, lagrangeStep is all zeros.
     */
    public double[] solveStoredRhs(final double[] rhsVector) {
        return LinSystemNewtonSolver.addInPlace(this.lagrangeStep, rhsVector);
    }

    /**
     * Convenience helper: store both solves, solve the dual system, then combine with solveStoredRhs(...).
     */
    public double[] solveCoupled(final RSMsrLinSystem msrLinSys,
                                 final RSLinSystemWeighted linLinSys,
                                 final double[] rhsVector) {
        this.solveMsr(msrLinSys, rhsVector);
        this.solveLin(linLinSys, rhsVector);
        // The same rhsVector feeds both residual solves and the final combination.
        this.solveDualSystem(msrLinSys, linLinSys);
        return this.solveStoredRhs(rhsVector);
    }

    /**
     * Scores the stored solutions with each system's diagonal weights. Example: an msrObjective of
     * 3, a weightedObjective of 2 and a weight of 0.5 give a totalObjective of 4. Before any
     * solve, the zero-filled solutions score 0.
     */
    public void updateObjectives(final RSMsrLinSystem msrLinSys,
                                 final RSLinSystemWeighted linLinSys) {
        this.msrObjective = msrLinSys.quadraticForm(this.getMsrSolution());
        this.weightedObjective = linLinSys.quadraticForm(this.getLinSolution());
        this.totalObjective =
            this.msrObjective + this.getWeight() * this.weightedObjective;
    }

}
