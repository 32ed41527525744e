// Stand-in for the maker's UI library: histogram plot dialog.
package hec.client;

import hec.gfx2d.SimplePairedValuesData;
import hec.io.PairedDataContainer;
import hec.model.ScalarOutputVariable;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Histograms of the values of output variables (ScalarOutputVariable), the values being the first
 * curve of each variable's paired data: a type combo picks the variables of one type and the
 * selector one of them, whose values are counted in its number of bins of equal width.
 */
public class HistogramPlotDialog extends hec.gfx2d.G2dDialog
{
    protected final List<ScalarOutputVariable> _variables;
    protected final JComboBox<Object> _typeCombo = new JComboBox<>();
    protected final VariableSelector _selectorPanel = new VariableSelector();

    /** the variables of one type to choose from, sorted by name unless sorting is off */
    public static class VariableSelector extends JPanel
    {
        private final JComboBox<ScalarOutputVariable> _combo = new JComboBox<>();
        private boolean _sorting = true;

        VariableSelector()
        {
            super(new FlowLayout(FlowLayout.LEFT));
            add(new JLabel("Variable:"));
            add(_combo);
        }

        public void setSortingEnabled(boolean sorting)
        {
            _sorting = sorting;
        }

        void setVariables(List<ScalarOutputVariable> variables)
        {
            List<ScalarOutputVariable> list = new ArrayList<>(variables);
            if (_sorting)
            {
                list.sort(Comparator.comparing(ScalarOutputVariable::getName));
            }
            _combo.removeAllItems();
            for (ScalarOutputVariable v : list)
            {
                _combo.addItem(v);
            }
        }

        ScalarOutputVariable getSelected()
        {
            return (ScalarOutputVariable) _combo.getSelectedItem();
        }
    }

    public HistogramPlotDialog(List variables)
    {
        super(null, "Histogram", false);
        _variables = new ArrayList<>(variables);
        LinkedHashSet<String> types = new LinkedHashSet<>();
        for (ScalarOutputVariable v : _variables)
        {
            types.add(v.getType());
        }
        for (String type : types)
        {
            _typeCombo.addItem(type);
        }
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(new JLabel("Type:"));
        top.add(_typeCombo);
        top.add(_selectorPanel);
        getContentPane().add(top, BorderLayout.NORTH);
        _typeCombo.addActionListener(e -> typeComboChanged());
        _selectorPanel._combo.addActionListener(e -> plotSelected());
        typeComboChanged();
    }

    /** fills the selector with the variables of the type chosen */
    protected void typeComboChanged()
    {
        List<ScalarOutputVariable> ofType = new ArrayList<>();
        for (ScalarOutputVariable v : _variables)
        {
            if (v.getType().equals(_typeCombo.getSelectedItem()))
            {
                ofType.add(v);
            }
        }
        _selectorPanel.setVariables(ofType);
        plotSelected();
    }

    /** the counts of the selected variable's values in its bins, as a stepped line */
    protected void plotSelected()
    {
        ScalarOutputVariable v = _selectorPanel.getSelected();
        if (v == null || v.getPairedDataList() == null || v.getPairedDataList().isEmpty())
        {
            return;
        }
        PairedDataContainer pdc = v.getPairedDataList().get(0);
        double[] values = pdc.yOrdinates[0];
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        for (double d : values)
        {
            min = Math.min(min, d);
            max = Math.max(max, d);
        }
        int bins = Math.max(1, v.getNumBins());
        double width = max > min ? (max - min) / bins : 1;
        double[] counts = new double[bins];
        for (double d : values)
        {
            counts[Math.min(bins - 1, (int) ((d - min) / width))]++;
        }
        SimplePairedValuesData data = new SimplePairedValuesData();
        data.xdata = new double[2 * bins + 2];
        data.ydata = new double[2 * bins + 2];
        data.xdata[0] = min;
        for (int i = 0; i < bins; i++)
        {
            data.xdata[2 * i + 1] = min + i * width;
            data.xdata[2 * i + 2] = min + (i + 1) * width;
            data.ydata[2 * i + 1] = counts[i];
            data.ydata[2 * i + 2] = counts[i];
        }
        data.xdata[2 * bins + 1] = min + bins * width;
        data.name = v.getName();
        data.xunits = v.getUnits();
        data.yunits = "Count";
        Vector<Object> objs = new Vector<>();
        objs.add(data);
        getPlotpanel().buildComponents(objs, null, true, true);
        getPlotpanel().revalidate();
        getPlotpanel().repaint();
    }
}
