/*
 * Builds one card of the distribution page and keeps its plot and warning text in step with its
 * parameter editor. The constructor picks a seasonal or a constant editor and lays out the scale
 * choice, the editor, the plot and the warning area. It then fills the editor, attaches the
 * listeners and draws once. Every edit of a parameter field or clip box, by Enter or by leaving
 * the field, ends in updateDistribution. That method rebuilds the distribution from the editor,
 * passes it to the clipping, replots it and refreshes the warnings, unless the ignore flag is set
 * during a bulk load.
 */
package hec.rss.plugins.montecarlo.client;

import hec.statistics.AbstractContDist;
import hec.statistics.ClipDist;
import hec.statistics.EmpiricalDist;
import hec.statistics.MultiParametrizadDist;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JTextArea;

import rma.swing.RmaInsets;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJPanel;
import rma.swing.RmaJRadioButton;

/**
 * One distribution type of the variable wizard's distribution page: the parameter editor
 * (constant or seasonal) with its clipping, the Log/Linear choice of a distribution with two
 * parametrizations, the PDF and CDF plots and the warnings about the parameters. Its name is the
 * type's name in the page's combo box.
 */
public class DistributionPanel extends RmaJPanel
{
    MCVariableWizardDialog _parent;
    ParamsPanel _paramPanel;
    RmaJRadioButton _linearScaleRadio;
    private RmaJRadioButton _logScaleRadio;
    private final DistPlotPanel _plotPanel = new DistPlotPanel();
    private final JTextArea _warningText = new JTextArea(3, 30);
    /**
     * Whether the variable's distribution is relative; it is only stored here and read back
     * through isRelative.
     */
    private final boolean _relative;
    /**
     * When true, updateDistribution returns at once; callers set it around bulk loads so that each
     * cell change does not replot.
     */
    private boolean _ignoreTableModelEvents;
    /**
     * Both listeners are kept in fields so that addListeners can remove the same instances before
     * adding them, which keeps exactly one registration per component however often it runs.
     */
    private final ActionListener _updateListener = e -> updateDistribution();
    private final FocusListener _focusListener = new FocusAdapter()
    {
        @Override
        public void focusLost(FocusEvent e)
        {
            updateDistribution();
        }
    };

    public DistributionPanel(AbstractContDist dist, MCVariableWizardDialog parent, boolean relative, boolean seasonal, int paramId,
            MCContinuousDistributionWizardPanelImpl owner)
    {
        super(new GridBagLayout());
        _parent = parent;
        _relative = relative;
        setName(getTypeName(dist));
        _plotPanel.setParamId(paramId);
        _linearScaleRadio = new RmaJRadioButton("Linear");
        _logScaleRadio = new RmaJRadioButton("Log");
        ButtonGroup scale = new ButtonGroup();
        scale.add(_logScaleRadio);
        scale.add(_linearScaleRadio);
        // Log is the default; fillPanel later selects Linear for a distribution in its second
        // parametrization.
        _logScaleRadio.setSelected(true);

        if (seasonal)
        {
            _paramPanel = new ParamsSeasonalPanel(dist, this);
        }
        else
        {
            _paramPanel = new ParamsCnstPanel(dist.getClass(), this);
        }

        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = RmaInsets.INSETS5505;
        // Only a distribution with two parametrizations gets the Log/Linear row, and clicking a
        // radio asks the editor to convert its current values to that form.
        if (dist instanceof MultiParametrizadDist)
        {
            RmaJPanel scalePanel = new RmaJPanel();
            scalePanel.add(_logScaleRadio);
            scalePanel.add(_linearScaleRadio);
            add(scalePanel, c);
            _linearScaleRadio.addActionListener(e -> _paramPanel.convertLogToLinear());
            _logScaleRadio.addActionListener(e -> _paramPanel.convertLinearToLog());
        }
        // Layout: the editor sits below the scale row in column 0, the plot takes column 1 across
        // both rows with the larger share of the width, and the warnings span both columns in row
        // 2.
        c.gridy = 1;
        c.weightx = 0.4;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        add(_paramPanel, c);
        c.gridx = 1;
        c.gridy = 0;
        c.gridheight = 2;
        c.weightx = 0.6;
        add(_plotPanel, c);
        c.gridx = 0;
        c.gridy = 2;
        c.gridheight = 1;
        c.gridwidth = 2;
        c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        _warningText.setEditable(false);
        _warningText.setLineWrap(true);
        _warningText.setWrapStyleWord(true);
        add(_warningText, c);

        // The editor is filled before the listeners are attached, so loading the values triggers
        // no update; the single updateDistribution call that follows draws the first plot.
        _paramPanel.fillPanel(dist, paramId, new HashMap<Integer, String>());
        addListeners();
        updateDistribution();
    }

    /** the name of the distribution type, as in the wizard's combo box and the variable types */
    private static String getTypeName(AbstractContDist dist)
    {
        // A step-interpolated empirical distribution is the discrete type; any other interpolation
        // is the empirical type.
        if (dist instanceof EmpiricalDist)
        {
            return ((EmpiricalDist) dist).getInterpType() == EmpiricalDist.InterpType.STEP ? ParamsPanel.DISCRETE_LABEL
                    : ParamsPanel.EMPIRICAL_LABEL;
        }
        // The type is chosen by the prefix of the class's simple name, tested in this order; a
        // name that matches none of the prefixes yields Normal.
        String name = dist.getClass().getSimpleName();
        if (name.startsWith("Log10"))
        {
            return "Log Normal 10";
        }
        if (name.startsWith("LogNormal"))
        {
            return "Log Normal";
        }
        if (name.startsWith("Unif"))
        {
            return "Uniform";
        }
        if (name.startsWith("Triang"))
        {
            return "Triangular";
        }
        return name.startsWith("Gamma") ? "Gamma" : "Normal";
    }

    public boolean isRelative()
    {
        return _relative;
    }

    public AbstractContDist getDistribution()
    {
        return _paramPanel.getDistribution();
    }

    public void fillPanel(AbstractContDist dist, int paramId, Map<Integer, String> varNames)
    {
        if (dist instanceof MultiParametrizadDist)
        {
            // Parametrization 2 is the linear form. setSelected fires no action event, so no
            // conversion runs here; the radios just follow the distribution before the editor
            // fills.
            boolean linear = ((MultiParametrizadDist) dist).getParametrizationNumber() == 2;
            _linearScaleRadio.setSelected(linear);
            _logScaleRadio.setSelected(!linear);
        }
        _paramPanel.fillPanel(dist, paramId, varNames);
        updateDistribution();
    }

    public Map<Integer, String> getDependentVariableNames()
    {
        return _paramPanel.getDependentVariableNames();
    }

    /** rebuilds the distribution from the fields, hands it to the clipping and plots it */
    public void updateDistribution()
    {
        if (_ignoreTableModelEvents)
        {
            return;
        }
        AbstractContDist dist = getDistribution();
        // Clip settings are pushed into the distribution only when it is clipped and the editor
        // has a clip panel.
        if (dist instanceof ClipDist && _paramPanel._clipPanel != null)
        {
            _paramPanel.updateDistParams((ClipDist) dist);
        }
        _plotPanel.updatePlots(dist);
        refreshWarnings();
    }

    public void setIgnoreTableModelEvents(boolean ignore)
    {
        _ignoreTableModelEvents = ignore;
    }

    public void setPlotPanelEnabled(boolean enabled)
    {
        _plotPanel.setPlotsEnabled(enabled);
    }

    /** the parameter fields and clip check boxes update the distribution when they change */
    public void addListeners()
    {
        // The editor may have no parameter fields or no clip panel, so each part is wired only
        // when it is present.
        if (_paramPanel._paramFlds != null)
        {
            for (RmaJDecimalField field : _paramPanel._paramFlds)
            {
                field.removeActionListener(_updateListener);
                field.removeFocusListener(_focusListener);
                field.addActionListener(_updateListener);
                field.addFocusListener(_focusListener);
            }
        }
        if (_paramPanel._clipPanel != null)
        {
            for (RmaJCheckBox box : _paramPanel._clipPanel.getClipCheckboxes())
            {
                box.removeActionListener(_updateListener);
                box.addActionListener(_updateListener);
            }
        }
    }

    /** gives the seasonal parameter editor new season times */
    public void resetAllSeasons(int[] times)
    {
        ((ParamsSeasonalPanel) _paramPanel).resetTimes(times);
        // New season times can replace the editor's fields, so the listeners are attached again
        // before the replot. The cast means this method works only for a card built with the
        // seasonal editor.
        addListeners();
        updateDistribution();
    }

    /** shows the parameter editor's warnings about the current distribution */
    public void refreshWarnings()
    {
        // A one-element array that the editor writes its message into; it stays empty, which
        // clears the text, when this card is not on the scalar page.
        String[] messages = {""};
        // the editor's checks find the scalar page as the parent of this panel's card panel
        if (getParent() != null && getParent().getParent() instanceof MCScalarDistributionWizardPanel)
        {
            _paramPanel.checkWarning(messages, null);
        }
        _warningText.setText(messages[0]);
    }
}
