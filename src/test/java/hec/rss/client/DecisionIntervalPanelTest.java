/*
 * Fills the decision interval panel from a weekly schedule, saves it, and checks the hours stored
 * for the first day. One test leaves a blank row between two hours; the other fills the panel with
 * one operation's schedule and then another's, to check that nothing of the first reaches the
 * second.
 */
package hec.rss.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.rss.model.DecisionSch;

import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * The decision interval tab of the reservoir operations editor.
 */
class DecisionIntervalPanelTest
{
	@Test
	void aWeeklyScheduleSavesTheHoursBelowAnEmptyRow()
	{
		// With "0600", "", "1800" the saved day must be ["0600", "1800"]: the blank row is dropped
		// and the hour below it kept.
		DecisionSch sch = weekly("0600", "", "1800");
		DecisionIntervalPanel panel = new DecisionIntervalPanel();
		panel.fillForm("RESERVOIR 0", "Ops", sch);

		assertTrue(panel.savePanel());
		assertEquals(List.of("0600", "1800"), sch.getWeeklySchedule()[0]);
	}

	@Test
	void anotherOperationSetsWeeklyScheduleShowsAndSavesNoHoursOfTheFirst()
	{
		DecisionIntervalPanel panel = new DecisionIntervalPanel();
		panel.fillForm("RESERVOIR 0", "Ops", weekly("0600", "1800"));
		DecisionSch other = weekly("0800");
		// The second fill replaces the form's rows, so the save must store only 0800 into other.
		panel.fillForm("RESERVOIR 0", "Other", other);

		assertTrue(panel.savePanel());
		assertEquals(List.of("0800"), other.getWeeklySchedule()[0]);
	}

	/** A weekly decision schedule with the same hours on each day. */
	private static DecisionSch weekly(String... hours)
	{
		Vector[] week = new Vector[7];
		for (int day = 0; day < 7; day++)
		{
			// Each day gets its own mutable Vector copied from the immutable List.of, so no two
			// days share a list.
			week[day] = new Vector(List.of(hours));
		}
		DecisionSch sch = new DecisionSch();
		sch.setWeeklySchedule(week);
		sch.setCurrentDecisionInterval(2);
		return sch;
	}
}
