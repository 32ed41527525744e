package hec.rss.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.data.ParamDouble;
import hec.data.Parameter;

import java.awt.event.WindowEvent;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The pulse flow options a dam's popup menu opens in the reservoir editor.
 */
class PulseRoutingOptionsDialogTest
{
	@Test
	void closingTheWindowAfterAnEditCancels()
	{
		PulseRoutingOptionsRecord record = new PulseRoutingOptionsRecord();
		record.reservoirName = "RESERVOIR 0";
		record.releaseOutletName = "Dam";
		PulseRoutingOptionsDialog dlg = new PulseRoutingOptionsDialog(null, false);
		dlg.fillForm(List.of(record), new ParamDouble(5000., Parameter.PARAMID_FLOW));
		dlg.setVisible(true);
		// the user enters a default pulse flow that OK refuses and closes the window
		dlg._defaultPulseFlow_df.setText("0");
		dlg.setModified(true);
		dlg.dispatchEvent(new WindowEvent(dlg, WindowEvent.WINDOW_CLOSING));

		assertTrue(dlg.isCanceled());
	}
}
