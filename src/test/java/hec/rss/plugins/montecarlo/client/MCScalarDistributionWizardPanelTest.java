/*
 * Checks three Monte Carlo wizard behaviours. The scalar distribution page must save typed Normal
 * parameters into a flow-multiplier variable and show them again when that variable is edited.
 * MCInputPanel must replace the variable a filtered row shows when an edit is saved. The rating
 * curve page must match a location to the junction of exactly that name. Parameter fields are
 * found by where they appear on screen, so the test types into the field a user would see.
 */
package hec.rss.plugins.montecarlo.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import hec.rss.plugins.montecarlo.model.MCInputScriptVariable;
import hec.rss.plugins.montecarlo.model.MCInputTSMultiplierVariable;
import hec.statistics.NormalClipDist;

import java.awt.Dialog;
import java.awt.Rectangle;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import rma.swing.RmaJDecimalField;

class MCScalarDistributionWizardPanelTest
{
    /** The field a user sees, and types into, where the page lays out a parameter's field. */
    private static RmaJDecimalField shownField(DistributionPanel panel, int param)
    {
        // Takes the field the parameter panel lists for the parameter and moves its bounds into
        // the panel's coordinates; the component deepest at that centre is returned, so a field
        // drawn over it would be chosen instead, and anything not an RmaJDecimalField fails the
        // cast.
        RmaJDecimalField laidOut = panel._paramPanel._paramFlds[param];
        Rectangle r = SwingUtilities.convertRectangle(laidOut.getParent(), laidOut.getBounds(), panel);
        return (RmaJDecimalField) SwingUtilities.getDeepestComponentAt(panel, (int) r.getCenterX(), (int) r.getCenterY());
    }

    private static MCScalarDistributionWizardPanel page(JFrame frame)
    {
        // Each page gets a new wizard built on a fresh input panel, with a null owner.
        MCVariableWizardDialog wizard = new MCVariableWizardDialog((Dialog) null, false, new MCInputPanel(new MonteCarloPanel()));
        MCScalarDistributionWizardPanel page = new MCScalarDistributionWizardPanel(wizard);
        page.buildPanel(true, false, 0);
        // Packing lays out the page; without it every bound is empty and the centre lookup would
        // not land on a field.
        frame.setContentPane(page);
        frame.pack();
        return page;
    }

    @Test
    void normalParametersTypedAreSavedAndShownOnEdit()
    {
        JFrame frame = new JFrame();
        try
        {
            // Add: a Normal multiplier, Mean 1.0 and Stdv 0.1 typed
            MCScalarDistributionWizardPanel page = page(frame);
            // The Normal panel is chosen by its own name, as the combo box lists it.
            page._distributionType.setSelectedItem(page._normalPanel.getName());
            shownField(page._normalPanel, 0).setValue(1.0);
            shownField(page._normalPanel, 1).setValue(0.1);
            // The string names the global flow multiplier, so the first variable returned is cast
            // to MCInputTSMultiplierVariable; its NormalClipDist must hold 1.0 and 0.1 in that
            // order.
            MCInputTSMultiplierVariable variable = (MCInputTSMultiplierVariable) page
                    .getInputVariable(Arrays.asList("Global - Flow Multiplier : 1.0"))[0];
            assertArrayEquals(new double[] {1.0, 0.1}, ((NormalClipDist) variable.getClipDist()).getParamVals(), 1e-9);

            // Edit: the variable's parameters show in the fields again
            MCScalarDistributionWizardPanel edit = page(frame);
            edit.fillEditPanel(variable, variable.getParameterEqualString());
            assertEquals(1.0, shownField(edit._normalPanel, 0).getValue(), 1e-9);
            assertEquals(0.1, shownField(edit._normalPanel, 1).getValue(), 1e-9);
        }
        finally
        {
            // Disposed even when an assertion fails.
            frame.dispose();
        }
    }

    @Test
    void savingAnEditOfAFilteredRowReplacesTheVariableItShows() throws Exception
    {
        MCInputPanel panel = new MCInputPanel(new MonteCarloPanel());
        MCInputScriptVariable active = new MCInputScriptVariable("A", "Flow", 1, null);
        active.setActive(true);
        panel.addVariable(-1, active);
        // Index -1 appends, so the list is A (active) then B (inactive).
        panel.addVariable(-1, new MCInputScriptVariable("B", "Flow", 1, null));

        // the user shows the inactive variables only; the edit wizard saves row 0 back
        Field c = MCInputPanel.class.getDeclaredField("_activityComboBox");
        c.setAccessible(true);
        ((JComboBox<?>) c.get(panel)).setSelectedItem(MCInputPanel.STATE_INACTIVE);
        MCInputScriptVariable edited = new MCInputScriptVariable("B", "Flow", 1, null);
        // With only inactive rows shown, row 0 is B; saving at index 0 must replace B, not A, the
        // first variable in the full list.
        panel.addVariable(0, edited);
        assertEquals(Arrays.asList(active, edited), panel.getInputVariableList());
    }

    @Test
    void aRatingCurveLocationIsMatchedToItsOwnJunctionOnly()
    {
        // "Dam" comes first and its name is part of "Below Dam"; each curve's stage is its name's length
        hec.rss.model.RssSystem sys = new hec.rss.model.RssSystem();
        for (String name : new String[] {"Dam", "Below Dam"})
        {
            // Each junction gets a rating curve with one pair: "Dam" gives stage 3 and "Below Dam"
            // gives stage 9.
            hec.rss.model.Junction junction = (hec.rss.model.Junction) sys.newJunctionElement(name).getFunction();
            hec.model.PairedValues curve = new hec.model.PairedValues();
            curve.addPair(name.length(), 100);
            junction.setRatingType(hec.rss.model.Junction.JuncRatingType.PAIREDVALUES);
            junction.setRatingCurve(curve);
        }
        hec.rss.model.RssAlt alt = new hec.rss.model.RssAlt();
        alt.setSystem(sys);
        MCInputPanel input = new MCInputPanel(new MonteCarloPanel());
        MCVariableWizardDialog wizard = new MCVariableWizardDialog((Dialog) null, false, input);
        MCRatingCurveLocationWizardPanel page = new MCRatingCurveLocationWizardPanel(input, wizard);
        page.fillCurrentPanel(alt, null);
        // 9.0 proves the "Below Dam" curve was used; a match on the contained name "Dam" would
        // give 3.0. The overload with index 0 must agree.
        assertArrayEquals(new Double[] {9.0}, page.getDefaultValue("Below Dam", "Stage"));
        assertArrayEquals(new Double[] {9.0}, page.getDefaultValue("Below Dam", "Stage", 0));
        // Relative variables for the one checked location "Rating Curves - Below Dam"
        MCVectorDistributionWizardPanel distribution = new MCVectorDistributionWizardPanel(wizard);
        // The vector page is built for stage and given the same alternative, so it sees both
        // junctions.
        distribution.buildPanel(true, false, hec.data.Parameter.PARAMID_STAGE);
        distribution.setAlterantive(alt);
        hec.rss.plugins.montecarlo.model.MCInputStochasticVariableImpl[] variables =
                distribution.getInputVariable(Arrays.asList("Rating Curves - Below Dam"));
        // The one checked location yields one variable, located at "Below Dam".
        assertEquals(1, variables.length);
        assertEquals("Below Dam", variables[0].getLocation());
    }
}
