/*
 * Holds a linear program as three flat arrays, costs, constraints and bounds. The variable count
 * comes from the length of costs and the bound count from the length of bounds.
 */
package hec.rss.model.rs4engine;

public class SimplexProblem {

    private double[] costs;

    private double[] constraints;

    private double[] bounds;

    SimplexProblem(final double[] costs,
                   final double[] constraints,
                   final double[] bounds) {
        this.setCosts(costs);
        this.setConstraints(constraints);
        this.setBounds(bounds);
    }

    /**
     * Passes three empty arrays whatever counts are given, so a problem made with the no-argument
     * constructor reports zero variables and zero bounds until the setters replace the arrays.
     */
    private SimplexProblem(final int costCount, final int boundCount) {
        this(new double[0], new double[0], new double[0]);
    }

    SimplexProblem() {
        this(0, 0);
    }

    public double[] getCosts() {
        return this.costs;
    }

    /**
     * Stores the caller's array itself, so getVariableCount follows whatever array was last set.
     */
    public void setCosts(final double[] costs) {
        this.costs = costs;
    }

    public double[] getConstraints() {
        return this.constraints;
    }

    public void setConstraints(final double[] constraints) {
        this.constraints = constraints;
    }

    public double[] getBounds() {
        return this.bounds;
    }

    public void setBounds(final double[] bounds) {
        this.bounds = bounds;
    }

    public int getVariableCount() {
        return this.getCosts().length;
    }

    public int getBoundCount() {
        return this.getBounds().length;
    }
}
