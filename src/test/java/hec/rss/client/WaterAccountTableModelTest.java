/*
 * Exercises the water account rule table: adding a rule reference, the event it fires, and which
 * rule stays active when rows above or beside it are removed. The opSetWith helper gives an
 * operation set whose getRules always returns one hydropower rule of the given name. The tests
 * rely on each updateZoneRules call adding that rule in call order, so that row 1 holds the second
 * call's rule.
 */
package hec.rss.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hec.rss.model.OpController;
import hec.rss.model.OpRule;
import hec.rss.model.OpSet;
import hec.rss.model.ReservoirElement;
import hec.rss.model.ScheduledHydropowerOpRule;
import hec.rss.model.WaterAccount;
import hec.rss.model.YieldAnalysisRuleRef;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;

import org.junit.jupiter.api.Test;

/**
 * The rule table of the water account editor.
 */
class WaterAccountTableModelTest
{
	@Test
	void aRuleRefSetIntoTheTableIsReportedAsItsNewLastRow()
	{
		WaterAccountTableModel model = new WaterAccountTableModel();
		model.setWaterAccount(new WaterAccount());
		List<String> events = new ArrayList<>();
		// Each event is recorded as type:first-last, so the assertion checks both the kind of
		// change and the exact rows.
		model.addTableModelListener(e -> events.add(e.getType() + ":" + e.getFirstRow() + "-" + e.getLastRow()));

		// Setting row 0 of an empty table must append a row rather than overwrite one.
		model.setValueAt(new YieldAnalysisRuleRef(), 0, 0);

		assertEquals(1, model.getRowCount());
		// Exactly one INSERT event covering row 0 is expected, with no further update event.
		assertEquals(List.of(TableModelEvent.INSERT + ":0-0"), events);
	}

	@Test
	void removingTheRulesListedAboveTheActiveRuleKeepsItActive()
	{
		ReservoirElement res = new ReservoirElement();
		res.setName("RESERVOIR 0");
		OpSet removed = opSetWith("First");
		OpSet kept = opSetWith("Second");
		WaterAccount wa = new WaterAccount();
		WaterAccountTableModel model = new WaterAccountTableModel();
		model.updateZoneRules(res, removed, wa);
		model.updateZoneRules(res, kept, wa);
		// Row 1 holds the rule from the second operation set, "Second".
		model.activateRuleRow((YieldAnalysisRuleRef) model.getValueAt(1, 0));

		// Removing the first set's row moves "Second" from row 1 to row 0, so the active rule must
		// follow it to its new row.
		model.removeZoneRulesTable(res, removed, wa);

		assertEquals("Second", model.getActiveRule().getRuleName());
	}

	/** An operation set whose zones hold one hydropower rule of the name. */
	private static OpSet opSetWith(String ruleName)
	{
		OpRule rule = new ScheduledHydropowerOpRule(ruleName);
		rule.setController(new OpController());
		// The override ignores its list argument and returns the single rule.
		return new OpSet()
		{
			@Override
			public List<OpRule> getRules(List<OpRule> list)
			{
				return List.of(rule);
			}
		};
	}

	@Test
	void deletingARowAboveTheActiveRuleKeepsItActive()
	{
		ReservoirElement res = new ReservoirElement();
		res.setName("RESERVOIR 0");
		WaterAccount wa = new WaterAccount();
		WaterAccountTableModel model = new WaterAccountTableModel();
		model.updateZoneRules(res, opSetWith("First"), wa);
		model.updateZoneRules(res, opSetWith("Second"), wa);
		model.activateRuleRow((YieldAnalysisRuleRef) model.getValueAt(1, 0));

		// Deleting row 0 shifts the active "Second" rule up one row, the same as removing the
		// first set.
		model.deleteRow(0);

		assertEquals("Second", model.getActiveRule().getRuleName());
	}

	@Test
	void removingAnotherReservoirsRuleOfTheSameNameKeepsTheActiveRule()
	{
		ReservoirElement upper = new ReservoirElement();
		upper.setName("UPPER");
		ReservoirElement lower = new ReservoirElement();
		lower.setName("LOWER");
		OpSet removed = opSetWith("Min Release");
		WaterAccount wa = new WaterAccount();
		WaterAccountTableModel model = new WaterAccountTableModel();
		model.updateZoneRules(upper, removed, wa);
		// Both reservoirs hold a rule named "Min Release", so removal has to tell the rows apart
		// by location as well as by rule name.
		model.updateZoneRules(lower, opSetWith("Min Release"), wa);
		model.activateRuleRow((YieldAnalysisRuleRef) model.getValueAt(1, 0));

		model.removeZoneRulesTable(upper, removed, wa);

		assertEquals("LOWER", model.getActiveRule().getLocationName());
	}

	@Test
	void aRuleRefWithNoLocationNameActivatesItsRow()
	{
		WaterAccountTableModel model = new WaterAccountTableModel();
		model.setWaterAccount(new WaterAccount());
		OpRule rule = new ScheduledHydropowerOpRule("Power");
		model.setValueAt(new YieldAnalysisRuleRef(rule, null), 0, 0);

		// The row is found from a new reference built from the same rule, and the null location
		// name must not stop the match.
		model.activateRuleRow(new YieldAnalysisRuleRef(rule, null));

		assertEquals(0, model.getSelectedRow());
	}

	@Test
	void removingAZonesRulesPassesOverARowWithNoLocationName()
	{
		ReservoirElement res = new ReservoirElement();
		res.setName("RESERVOIR 0");
		OpSet removed = opSetWith("First");
		WaterAccount wa = new WaterAccount();
		WaterAccountTableModel model = new WaterAccountTableModel();
		model.setWaterAccount(wa);
		model.setValueAt(new YieldAnalysisRuleRef(new ScheduledHydropowerOpRule("Power"), null), 0, 0);
		model.updateZoneRules(res, removed, wa);

		// The first row has a null location name and must be passed over; only the row from the
		// removed set goes, which leaves 1.
		model.removeZoneRulesTable(res, removed, wa);

		assertEquals(1, model.getRowCount());
	}
}
