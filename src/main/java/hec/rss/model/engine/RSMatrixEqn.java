/*
 * Holds one sparse row of the linear system: its row number, right-hand side, and parallel arrays
 * of column indices and coefficients. Null or empty columns leave count at 0 and both arrays null,
 * so getCol returns -1 and getCoef returns 0.
 */
package hec.rss.model.engine;

public class RSMatrixEqn {
  private int row;
  private double rhs;
  private int count;
  private int[] cols;
  private double[] coefs;

  public RSMatrixEqn() {
  }

  public RSMatrixEqn(int row, double rhs, int[] cols, double[] coefs) {
    this.row = row;
    this.rhs = rhs;
    if (cols != null && cols.length > 0) {
      this.count = cols.length;
      this.cols = cols;
      this.coefs = coefs;
    }
  }

  public int getRow() {
    return row;
  }

  public double getRhs() {
    return rhs;
  }

  public int getCount() {
    return count;
  }

  public int getCol(int ix) {
    if (cols != null && ix < cols.length) {
      return cols[ix];
    }
    return -1;
  }

  public double getCoef(int ix) {
    if (coefs != null && ix < coefs.length) {
      return coefs[ix];
    }
    return 0.;
  }
}
