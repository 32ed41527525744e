/*
 * Adds a square weight matrix to a linear system, stored flat as rows by rows and started as the
 * identity. addBatchesFlagged writes per-row weights from weighted batches onto its diagonal, and
 * quadraticForm and computeDiagonalProduct read only that diagonal.
 */
package hec.rss.model.rs4engine;

import java.util.List;

public class RSLinSystemWeighted extends RSLinSystem {

    /** Diagonal weights, stored as a full rows-by-rows flattened matrix. */
    private double[] weights;

    public RSLinSystemWeighted(final int rows,
                               final int cols) {
        super(rows, cols);
        this.setWeights(createIdentityMatrix(rows));
    }

    public double[] getWeights() {
        return this.weights;
    }

    public void setWeights(final double[] weights) {
        this.weights = weights;
    }

    /**
     * The plain path leaves the weights as they are; only addBatchesFlagged folds in batch
     * weights.
     */
    @Override
    public void addBatches(final List<? extends RSEqnBatch> batches) {
        super.addBatches(batches);
    }

    @Override
    public void addBatchesFlagged(final List<? extends RSEqnBatch> batches) {
        super.addBatchesFlagged(batches);
        // Fold the batch weights into the diagonal of the weight matrix.
        int row = 0;
        for (int index = 0, batchCount = batches.size(); index < batchCount; index++) {
            final RSEqnBatch batch = batches.get(index);
            final int batchRows = batch.size2();
            if (batch instanceof RSEqnBatchWeighted) {
                final double[] batchWeights = ((RSEqnBatchWeighted) batch).getWeights();
                if (batchRows == batchWeights.length) {
                    for (int rowIndex = 0; rowIndex < batchRows; rowIndex++) {
                        this.setEntry2(row + rowIndex, row + rowIndex, batchWeights[rowIndex]);
                    }
                }
            }
            row += batchRows;
        }
    }

    /**
     * getRows() serves as the row width because the weight matrix is square.
     */
    public double getEntry2(final int row, final int col) {
        return this.weights[row * this.getRows() + col];
    }

    public void setEntry2(final int row, final int col, final double value) {
        this.weights[row * this.getRows() + col] = value;
    }

    public void computeDiagonalProduct(final double[] array, final double[] out) {
        final int rows = this.getRows();
        for (int row = 0; row < rows; row++) {
            out[row] = array[row] * this.getEntry2(row, row) * array[row];
        }
    }

    /**
     * Sums each diagonal weight times the square of the matching entry and ignores off-diagonal
     * weights. Example: weights 2 and 1 with array [1, 3] give 2 + 9 = 11.
     */
    public double quadraticForm(final double[] array) {
        final int rows = this.getRows();
        double value = 0.0;
        for (int row = 0; row < rows; row++) {
            value += array[row] * this.getEntry2(row, row) * array[row];
        }
        return value;
    }
}
