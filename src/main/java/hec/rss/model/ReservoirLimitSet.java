/*
 * Holds four matrices, four row arrays and two sums as reusable working storage.
 */
package hec.rss.model;

import java.util.Arrays;

public class ReservoirLimitSet
{
  public double[][] coeffA;
  public double[][] coeffB;
  public double[][] coeffC;
  public double[][] coeffD;
  public double[] rowE;
  public double[] rowF;
  public double[] rowG;
  public double[] rowH;
  public double sumI;
  public double sumJ;

  public void allocate(int rows, int columns)
  {
    // Non-positive sizes are ignored and leave existing arrays in place.
    if ((rows <= 0) || (columns <= 0)) {
      return;
    }

    // Everything is reallocated only when coeffA is missing or too small, which drops the old
    // contents; for example, a 3×4 set given allocate(2, 5) becomes 2×5.
    if ((this.coeffA == null) || (this.coeffA.length < rows) || (this.coeffA[0].length < columns))
    {
      this.coeffA = new double[rows][columns];
      this.coeffB = new double[rows][columns];
      this.coeffC = new double[rows][columns];
      this.coeffD = new double[rows][columns];
      this.rowE = new double[columns];
      this.rowF = new double[columns];
      this.rowG = new double[columns];
      this.rowH = new double[columns];
    }
  }

  public void clear()
  {
    // Does nothing, not even resetting the sums, before the first allocation.
    if ((this.coeffA == null) || (this.coeffA.length <= 0)) {
      return;
    }
    int rows = this.coeffA.length;
    for (int j = 0; j < rows; j++) {
      Arrays.fill(this.coeffA[j], 0.0D);
      Arrays.fill(this.coeffB[j], 0.0D);
      Arrays.fill(this.coeffC[j], 0.0D);
      Arrays.fill(this.coeffD[j], 0.0D);
    }
    Arrays.fill(this.rowE, 0.0D);
    Arrays.fill(this.rowF, 0.0D);
    Arrays.fill(this.rowG, 0.0D);
    Arrays.fill(this.rowH, 0.0D);
    this.sumI = 0.0D;
    this.sumJ = 0.0D;
  }
}
