/*
 * Edits the compute settings of an alternative's Monte Carlo data. fillPanel copies the data's
 * realization count, seed and clear flag into the spinners and radios and marks the panel
 * unmodified; any later change marks it modified. savePanel copies the values back and remembers
 * the data. The script buttons open a script editor on the remembered data and alternative, so
 * they work only after a fill or a save. clear restores the defaults and forgets the data.
 */
package hec.rss.plugins.montecarlo.client;

import hec.rss.model.RssAlt;
import hec.rss.plugins.montecarlo.model.MCAltPluginData;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import rma.swing.RmaInsets;
import rma.swing.RmaJButton;
import rma.swing.RmaJDialog;
import rma.swing.RmaJPanel;
import rma.swing.RmaJRadioButton;

/**
 * The Monte Carlo compute controls: the number of realizations, the random seed, whether a compute
 * clears the earlier results or adds its realizations to them, and the pre- and post-sample
 * scripts.
 */
public class MCControlPanel extends RmaJPanel implements MCPanel
{
    /**
     * Realizations start at 100 and may not go below 1.
     */
    private final SpinnerNumberModel _realizations = new SpinnerNumberModel(100, 1, Integer.MAX_VALUE, 1);
    /**
     * The seed spinner holds Long values over the whole long range, so every value it can show
     * fits the data's long seed; the cast to Number selects the Number-based constructor.
     */
    private final SpinnerNumberModel _seed = new SpinnerNumberModel((Number) Long.valueOf(1L), Long.valueOf(Long.MIN_VALUE), Long.valueOf(Long.MAX_VALUE), Long.valueOf(1L));
    private final RmaJRadioButton _clearResultsRadio = new RmaJRadioButton("Clear Previous Monte Carlo Results and start first iteration");
    private final RmaJRadioButton _continueRadio = new RmaJRadioButton("Continue from the last iteration of the previous Monte Carlo Results");
    private RssAlt _alt;
    private MCAltPluginData _data;

    public MCControlPanel(MonteCarloPanel mcPanel)
    {
        super(new GridBagLayout());
        ButtonGroup group = new ButtonGroup();
        group.add(_clearResultsRadio);
        group.add(_continueRadio);
        _clearResultsRadio.setSelected(true);

        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = RmaInsets.INSETS5505;
        c.gridx = 0;
        c.gridy = 0;
        add(new JLabel("Number of Realizations:"), c);
        c.gridx = 1;
        add(new JSpinner(_realizations), c);
        c.gridx = 0;
        c.gridy = 1;
        add(new JLabel("Random Seed:"), c);
        c.gridx = 1;
        add(new JSpinner(_seed), c);
        c.gridx = 0;
        c.gridwidth = 2;
        c.gridy = 2;
        add(_clearResultsRadio, c);
        c.gridy = 3;
        add(_continueRadio, c);

        RmaJButton preSample = new RmaJButton("Pre-Sample Script...");
        RmaJButton postSample = new RmaJButton("Post-Sample Script...");
        preSample.addActionListener(e -> editScripts(true));
        postSample.addActionListener(e -> editScripts(false));
        RmaJPanel buttons = new RmaJPanel();
        buttons.add(preSample);
        buttons.add(postSample);
        c.gridy = 4;
        c.weightx = 1;
        c.weighty = 1;
        add(buttons, c);

        // Every control marks the panel modified, and setting a spinner value from code fires
        // these listeners as well.
        _realizations.addChangeListener(e -> setModified(true));
        _seed.addChangeListener(e -> setModified(true));
        _clearResultsRadio.addActionListener(e -> setModified(true));
        _continueRadio.addActionListener(e -> setModified(true));
    }

    private void editScripts(boolean preSample)
    {
        Window window = SwingUtilities.windowForComponent(this);
        // The script editor needs saved data to edit and the enclosing RmaJDialog as its owner;
        // without either, the user is only told to save first.
        if (_data == null || !(window instanceof RmaJDialog))
        {
            JOptionPane.showMessageDialog(this, "Save the alternative's Monte Carlo data first.", "Monte Carlo Scripts",
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // The editor is modal, so setVisible blocks until it closes.
        MCSampleScriptDialog dlg = new MCSampleScriptDialog((RmaJDialog) window, true, preSample);
        dlg.fillPanel(_data, _alt);
        dlg.pack();
        dlg.setLocationRelativeTo(window);
        dlg.setVisible(true);
    }

    public void setAlt(RssAlt alt)
    {
        _alt = alt;
    }

    public void clear()
    {
        // Forgetting the data makes the script buttons show the save-first message until the next
        // fill or save.
        _data = null;
        _realizations.setValue(100);
        _seed.setValue(1L);
        _clearResultsRadio.setSelected(true);
    }

    public void fillPanel(MCAltPluginData data, RssAlt alt)
    {
        _alt = alt;
        _data = data;
        _realizations.setValue(data.getNumberOfRealizations());
        _seed.setValue(data.getSeed());
        _clearResultsRadio.setSelected(data.isClearResults());
        _continueRadio.setSelected(!data.isClearResults());
        // The flag is cleared last because setting the values above has already fired the change
        // listeners.
        setModified(false);
    }

    public boolean savePanel(MCAltPluginData data)
    {
        // The values are read through Number because the models hold Integer and Long values;
        // savePanel always reports success.
        data.setNumberOfRealizations(((Number) _realizations.getValue()).intValue());
        data.setSeed(((Number) _seed.getValue()).longValue());
        data.setClearResults(_clearResultsRadio.isSelected());
        _data = data;
        setModified(false);
        return true;
    }

    public void setClearResultsRadio()
    {
        _clearResultsRadio.setSelected(true);
    }

    public boolean isClearResultsRadioSelected()
    {
        return _clearResultsRadio.isSelected();
    }
}
