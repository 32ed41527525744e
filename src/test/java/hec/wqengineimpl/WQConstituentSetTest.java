/*
 * Checks that WQConstituentSet.checkConsistency gathers all its findings instead of stopping at
 * the first. The set holds a sediment temperature constituent and a Nutrient Simulation Module 1
 * constituent, and it yields two errors in that order and no warnings. The dataset name is built
 * from the set name.
 */
package hec.wqengineimpl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.wqenginecore.WQConsistencyCheck;

import java.util.List;

import org.junit.jupiter.api.Test;

class WQConstituentSetTest {

    @Test
    void inconsistentSetCollectsEveryError() {
        WQConstituentSet set = new WQConstituentSet("Bad", "");
        set.addConstituent(new WQConstituent(2, "SedTemp", "Sediment Temperature", "deg C", "Temperature Simulation Module"));
        set.addConstituent(new WQConstituent(105, "DO", "Dissolved Oxygen", "mg/l", "Nutrient Simulation Module 1"));

        WQConsistencyCheck check = set.checkConsistency(null);

        assertTrue(check.hasErrors());
        assertFalse(check.hasWarnings());
        List<String> errors = check.getErrorMessages();
        assertEquals(2, errors.size());
        assertTrue(errors.get(0).contains("Sediment Temperature"));
        // The second error names the module by its short form, NSM1, not by the name given to the
        // constituent.
        assertTrue(errors.get(1).contains("NSM1"));
        assertEquals("Water Quality Constituent Set: Bad", check.getDatasetName());
    }
}
