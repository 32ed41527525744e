package hec.rss.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
		model.addTableModelListener(e -> events.add(e.getType() + ":" + e.getFirstRow() + "-" + e.getLastRow()));

		model.setValueAt(new YieldAnalysisRuleRef(), 0, 0);

		assertEquals(1, model.getRowCount());
		assertEquals(List.of(TableModelEvent.INSERT + ":0-0"), events);
	}
}
