package hec.rss.plugins.montecarlo.client;

import hec.rss.model.RssAlt;
import hec.statistics.AbstractContDist;
import hec.statistics.ClipData;
import hec.statistics.ClipDist;
import hec.statistics.EmpiricalDist;
import hec.statistics.MultiParametrizadDist;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;

import rma.swing.RmaJDecimalField;
import rma.swing.RmaJPanel;
import rma.swing.RmaJRadioButton;
import rma.swing.RmaJTable;
import rma.util.RMAIO;

/**
 * Abstract parent class for other parameter editors.
 */
public abstract class ParamsPanel extends RmaJPanel {

    /**
     * Subclasses keep the parameter and clip settings in their own fields and supply the table,
     * parameter values and clip distribution through the abstract methods below.
     */
    protected static final int PRECISION = 8;
    /**
     * The %s receives the variable name, and each message ends in a newline so several can be
     * appended to the same msg[0].
     */
    protected static final String INCREASING_WARNING = "WARNING: %s Distribution Data is not valid. Distribution Values "
            + "must be strictly monotonically increasing.  Your input data may not save correctly.\n";
    protected static final String DECREASING_WARNING = "WARNING: %s Distribution Data is not valid. Exceedance Probability Values "
            + "must be strictly monotonically decreasing. Your input data may not save correctly.\n";
    protected static final String BOUNDS_WARNING = "WARNING: Network variable value is outside 99% bounds of the "
            + "sampling distribution specified above. The distribution parameters should be revised for consistency.\n";
    protected static final String DISCRETE_ERROR = "ERROR: Discrete Distribution Data is not valid. Probabilities must add up to 1.\n";
    protected static final String PROB_LABEL = "Prob";
    protected static final String DISCRETE_LABEL = "Discrete";
    protected static final String EMPIRICAL_LABEL = "Empirical";
    /**
     * The class of distribution used in this panel.
     */
    Class<? extends AbstractContDist> _distClass;
    /**
     * The radio buttons for linear or step interpolation
     */
    protected RmaJRadioButton _linrInterpRadio, _stepInterpRadio;
    protected RmaJPanel _interpolationPanel = new RmaJPanel(new GridBagLayout());
    protected DistributionPanel _parent;
    /**
     * The clip distribution panel.
     */
    protected ClipPanelImpl _clipPanel;
    /**
     * Text fields for the parameter values.
     */
    protected RmaJDecimalField[] _paramFlds;
    /**
     * Panel to hold parameter fields.
     */
    protected RmaJPanel _paramFieldsPanel;
    /**
     * Distribution parameter Id.
     */
    protected int _paramId;

    /**
     * Construct a panel containing a basic parameter editor for a distribution
     * of the given class.
     *
     * @param distClass
     * @param panel
     */
    @SuppressWarnings("LeakingThisInConstructor")
    public ParamsPanel(Class<? extends AbstractContDist> distClass, DistributionPanel panel) {
        super(new GridBagLayout());
        _paramFieldsPanel = new RmaJPanel(new GridBagLayout());
        _distClass = distClass;
        _parent = panel;
        // Called before any subclass field initializers run, so it may only use fields set above.
        buildControls();
        // setting tool tip text to empty string programmatically turns tool tip on.
        setToolTipText("");
    }

    /**
     * Build the controls for this panel.
     */
    private void buildControls() {

        AbstractContDist dist = null;
        try {
            // Requires a no-arg constructor. If instantiation fails, dist stays null and no
            // interpolation radio buttons are created.
            dist = _distClass.newInstance();
        } catch (InstantiationException | IllegalAccessException ex) {
        }
        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 0;
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Only empirical distributions get the interpolation radio buttons; for every other class
        // they stay null.
        if (dist instanceof EmpiricalDist) {
            _linrInterpRadio = new RmaJRadioButton("Linear");
            _stepInterpRadio = new RmaJRadioButton("Step");

            c.gridy = 0;
            c.weighty = 1;
        }
        _paramFieldsPanel.setBorder(BorderFactory.createTitledBorder("Distribution Parameters"));
        add(_paramFieldsPanel, c);
    }

    /**
     *
     * @return the table if any.
     */
    protected abstract RmaJTable getTable();

    public void stopEditingTable() {
        RmaJTable table = getTable();
        // Commits a cell edit still in progress so the distribution is rebuilt from the value
        // being typed. Does nothing when there is no table or no active editor.
        if (table != null && table.getCellEditor() != null) {
            table.getCellEditor().stopCellEditing();
            _parent.updateDistribution();
        }
    }

    //return the distribution constructed from the parameters
    public AbstractContDist getDistribution() {
        Object[] o = getDistributionParams();
        AbstractContDist dist = buildDistribution(o);
        // The constructor only takes the distribution parameters, so the clip limits are copied
        // over afterwards. This assumes every distribution built while a clip panel exists is a
        // ClipDist.
        if (_clipPanel != null && dist != null) {
            ClipData clipData = ((ClipDist) dist).getClipData();
            clipData.setMaxVal(getClipDist().getClipData().getMaxVal());
            clipData.setMaxClip(getClipDist().getClipData().hasMaxClip());
            clipData.setMinVal(getClipDist().getClipData().getMinVal());
            clipData.setMinClip(getClipDist().getClipData().hasMinClip());
        }
        return dist;
    }

    /**
     * Get a list of parameters for the log space distribution based on the
     * given parameters for a linear space distribution. Subclasses should check
     * to see if this is even appropriate.
     *
     * @param linParams Parameters in linear space
     * @return Parameters in log space
     */
    protected abstract Object[] getLogParams(Object[] linParams);

    protected abstract ClipDist getClipDist();

    public void updateDistParams(ClipDist dist) {
        _clipPanel.updateDistParams(dist);
    }

    public abstract Object[] getDistributionParams();

    /**
     * @param dist The distribution to use in filling parameter fields.
     * @param paramId parameter ID for retrieving distribution from input panels
     * @param varNames names of dependent variables
     */
    public abstract void fillPanel(AbstractContDist dist, int paramId, Map<Integer, String> varNames);

    /**
     * Build a new distribution of the given type using the specified
     * parameters.
     *
     * @param parms
     * @return a new Distribution, or null if it cannot be built
     */
    public AbstractContDist buildDistribution(Object[] parms) {

        // Any failure below also yields null, including a null element in parms, which fails on
        // getClass.
        if (parms == null) {
            return null;
        }
        try {
            //Get array of param types from given params.  We need the parm types to get the constructor.
            Class<?>[] c = new Class<?>[parms.length];
            for (int i = 0; i < parms.length; i++) {
                Class<?> pClass = parms[i].getClass();
                //special case because of auto boxing
                if (pClass.equals(Double.class)) {
                    c[i] = Double.TYPE;
                } else {
                    c[i] = pClass;
                }
            }

            Constructor<? extends AbstractContDist> con
                    = _distClass.getDeclaredConstructor(c);
            AbstractContDist d = con.newInstance(parms);
            //Check to see if we should build a linear distribution
            if (d instanceof MultiParametrizadDist && _parent._linearScaleRadio.isSelected()) {
                ((MultiParametrizadDist) d).setParametrizationName("Linear");
                ((MultiParametrizadDist) d).setParams2(new double[]{(Double) parms[0], (Double)parms[1]});
            }
            return d;
        } catch (InstantiationException
                | IllegalAccessException
                | IllegalArgumentException
                | InvocationTargetException
                | NoSuchMethodException
                | SecurityException
                | NullPointerException ex) {
        }

        return null;
    }

    void setMinValueAction() {
        //abstract distribution can be null
        if (_distClass == null) {
            return;
        }
        //  Only uniform and triangular distributions are handled
        if (_distClass.getSimpleName().contains("Unif") || _distClass.getSimpleName().contains("Triang")) {
            // The first field is the minimum. Later fields are raised to it and given it as their
            // lower bound. For example, min 5 with fields [5, 3, 10] gives [5, 5, 10].
            int numParams = _paramFlds.length;
            double minVal = _paramFlds[0].getValue();
            //If min exceeds the first field's maximum return
            if (minVal > _paramFlds[0].getMaxValue()) {
                return;
            }
            for (int i = 1; i < numParams; i++) {
                _paramFlds[i].setValue(Math.max(minVal, _paramFlds[i].getValue()));
                _paramFlds[i].setMinValue(minVal);
            }
        }
    }

    void setMaxValueAction() {
        //abstract distribution can be null
        if (_distClass == null) {
            return;
        }
        //  Only uniform and triangular distributions are handled
        if (_distClass.getSimpleName().contains("Unif") || _distClass.getSimpleName().contains("Triang")) {
            // The last field is the maximum. Earlier fields are lowered to it and given it as
            // their upper bound. For example, max 8 with fields [2, 9, 8] gives [2, 8, 8].
            int numParams = _paramFlds.length;
            double maxVal = _paramFlds[numParams - 1].getValue();
            // if max is below the last field's minimum return;
            if (maxVal < _paramFlds[numParams - 1].getMinValue()) {
                return;
            }
            for (int i = 0; i < numParams - 1; i++) {
                _paramFlds[i].setValue(Math.min(maxVal, _paramFlds[i].getValue()));
                _paramFlds[i].setMaxValue(maxVal);
            }
        }
    }

    /**
     * Set the min and max for the distribution params from the first and last
     * parameter fields, ignoring table model events meanwhile.
     */
    public void updateMinMaxActions() {

        try {
            // The field changes below are programmatic, so table model events are suppressed. The
            // finally block turns them back on even if an action throws. Min is applied before
            // max.
            _parent.setIgnoreTableModelEvents(true);
            setMinValueAction();
            setMaxValueAction();
        } finally {
            _parent.setIgnoreTableModelEvents(false);
        }
    }

    /**
     * Get the dependent variable names. This implementation returns an empty map.
     *
     * @return Map of dependent variable names indexed by 0-based integer.
     */
    public Map<Integer, String> getDependentVariableNames() {
        // A new empty map on each call; subclasses with dependent variables override this.
        return new HashMap<Integer, String>();
    }

    /**
     * Convert any log to linear parameters.
     */
    public abstract void convertLogToLinear();

    /**
     * Convert any linear to log parameters.
     */
    public abstract void convertLinearToLog();

    public abstract void checkWarning(String[] msg, RssAlt currentRssAlt);

    @Override
    public String getToolTipText(MouseEvent e) {
        // Shows the class name only while Ctrl, Alt and Shift are all held; null shows no tooltip
        // at all.
        if (e.isControlDown() && e.isAltDown() && e.isShiftDown()) {
            return String.format("Class is:%s", this.getClass().getName());
        }
        return null;
    }

    public static boolean isEmpiricalDist(MCScalarDistributionWizardPanel panel) {
        // Throws ClassCastException for any other panel implementation. The test compares the
        // selected combo item with the label text.
        MCContinuousDistributionWizardPanelImpl distPanel = (MCContinuousDistributionWizardPanelImpl) panel;
        return EMPIRICAL_LABEL
                .equals(distPanel._distributionType.getSelectedItem());
    }

    public static boolean isDiscreteDist(MCScalarDistributionWizardPanel panel) {

        MCContinuousDistributionWizardPanelImpl distPanel = (MCContinuousDistributionWizardPanelImpl) panel;
        return DISCRETE_LABEL
                .equals(distPanel._distributionType.getSelectedItem());
    }

    public MCScalarDistributionWizardPanel getMCScalarDistributionWizardPanel() {
        // This is going to be the MCScalarDistributionWizardPanel
        return (MCScalarDistributionWizardPanel) this._parent.getParent().getParent();
    }

    public static void isTotalProbValid(RmaJTable jtable, int probCol, String[] msg) {

        // Null and blank cells are skipped. msg[0] must be non-null because the error is appended
        // to it.
        int rowCount = jtable.getRowCount();
        double totalProb = 0;
        for (int j = 0; j < rowCount; j++) {
            Object prob = jtable.getValueAt(j, probCol);
            if (prob != null && !prob.toString().trim().isEmpty()) {
                totalProb += toDouble(prob);
            }
        }
        // Allows rounding up to 0.005. For example, 0.3 + 0.3 + 0.395 = 0.995 passes, while a
        // total of 0.99 fails.
        if (Math.abs(totalProb - 1) > .005) {
            msg[0] = msg[0]
                    .concat(ParamsPanel.DISCRETE_ERROR);
        }
    }

    public static void checkMonotonicOrder(RmaJTable jtable, int col, String[] msg, boolean isDesc, String variableName) {

        if (variableName == null) {
            variableName = "";
        }
        int dataCount = jtable.getRowCount();
        // Fewer than two rows have no order to check.
        if (dataCount < 2) {
            return;
        }
        Object previousValue = jtable.getValueAt(0, col);
        if (previousValue == null || previousValue.toString().trim().isEmpty()) {
            return;
        }
        Double previousDouble = ParamsPanel.toDouble(previousValue);
        if (previousDouble == null) {
            return;
        }
        // Only the leading run of filled, parseable cells is checked: the first blank or
        // unparseable cell ends the check. At most one warning is appended.
        for (int i = 1; i < dataCount; i++) {
            Object currentValue = jtable.getValueAt(i, col);
            if (currentValue == null || currentValue.toString().trim().isEmpty()) { 
                return; 
            }
            Double currentDouble = ParamsPanel.toDouble(currentValue);
            if (currentDouble == null) {
                return;
            }
            boolean isOutOfOrder = false;
            if (isDesc) {
                // The check is strict, so equal neighbours fail in both directions. For example,
                // 0.9, 0.5, 0.5 fails the descending check.
                isOutOfOrder = currentDouble >= previousDouble;
                if (isOutOfOrder) {
                    msg[0] = msg[0]
                            .concat(String.format(ParamsPanel.DECREASING_WARNING, variableName));
                    return;
                }
            } else {
                isOutOfOrder = currentDouble <= previousDouble;
                if (isOutOfOrder) {
                    msg[0] = msg[0]
                            .concat(String.format(ParamsPanel.INCREASING_WARNING, variableName));
                    return;
                }
            }
            previousDouble = currentDouble;
        }
    }

    /**
     * Infers a double representation from an object obtained from a JTable.
     *
     * @param obj the object to interpret
     * @return the inferred double
     */
    private static Double toDouble(Object obj) {
        double out;
        // Numeric cell values are used directly, and anything else is parsed from its string form.
        if (obj instanceof Number) {
            out = ((Number) obj).doubleValue();
        } else {

            out = RMAIO.parseDouble(obj.toString());

        }
        return out;
    }
}
