/*
 * Builds a measurement system from an existing weighted system. assemble multiplies that system's
 * matrix by a transform and then by a weighted basis to form this system's matrix. It copies the
 * source weights and right-hand side, then adjusts the right-hand side with two products: one with
 * weightedSolution through the new matrix, and one with scaledControls through the transformed
 * matrix.
 */
package hec.rss.model.rs4engine;

import java.util.Arrays;

import rma.lang.RmaMath;

public class RSMsrLinSystem extends RSLinSystemWeighted {

    private RSLinSystemWeighted weighted;
    private double[]           msrMatrix;
    private double[]           combined;
    /**
     * A scratch vector for products, separate from the inherited right-hand side reached through
     * getRhs and setRhs.
     */
    private double[]           rhs;

    public RSMsrLinSystem(final int rows,
                          final int cols,
                          final RSLinSystemWeighted weighted) {
        super(rows, cols);
        this.weighted  = weighted;
        final int weightedCols = this.weighted.getCols();
        // Scratch buffers sized from the source system's column count at construction.
        this.msrMatrix = new double[rows * weightedCols];
        this.combined  = new double[weightedCols * cols];
        this.rhs       = new double[rows];
    }

    public RSLinSystemWeighted getWeighted() {
        return this.weighted;
    }

    public void assemble(final double[] transform,
                         final double[] basis,
                         final double[] basisWeights,
                         final double[] scaledControls,
                         final double[] weightedSolution) {
        final RSLinSystemWeighted weighted = this.weighted;
        final int weightedRows = weighted.getRows();
        final int weightedCols = weighted.getCols();
        // Example: with 3 weighted columns and a 12-entry basis, sensorRows is 4, so the basis
        // length must be a multiple of the column count.
        final int sensorRows   = basis.length / weightedCols;
        RmaMath.matMultAB(weighted.getMatrix(), transform,
                          this.msrMatrix,
                          weightedRows, weightedCols, weightedCols);
        RmaMath.matMultAB(basis, basisWeights,
                          this.combined,
                          weightedCols, sensorRows, sensorRows);
        RmaMath.matMultAB(this.msrMatrix, this.combined, this.getMatrix(),
                          weightedRows, weightedCols, sensorRows);
        // Arrays.copyOf makes copies, so later changes to the source system's weights or
        // right-hand side do not reach this system.
        this.setWeights(Arrays.copyOf(weighted.getWeights(), weightedRows * weightedRows));
        this.setRhs(Arrays.copyOf(weighted.getRhs(), weightedRows));
        RmaMath.matMultAB(this.getMatrix(), weightedSolution, this.rhs,
                          weightedRows, sensorRows, 1);
        RmaMath.matAddTo(this.rhs, this.getRhs());

        RmaMath.matMultAB(this.msrMatrix, scaledControls, this.rhs,
                          weightedRows, weightedCols, 1);
        RmaMath.matSubtTo(this.rhs, this.getRhs());
    }
}
