package hec.rss.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.data.ParamDouble;
import hec.data.Parameter;

import java.awt.Component;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import rma.swing.RmaJTable;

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

	@Test
	void aPulseFlowTypedIntoARowIsSaved()
	{
		PulseRoutingOptionsRecord record = new PulseRoutingOptionsRecord();
		record.useDefault = false;
		PulseRoutingOptionsDialog dlg = new PulseRoutingOptionsDialog(null, false);
		dlg.fillForm(List.of(record), new ParamDouble(5000., Parameter.PARAMID_FLOW));
		RmaJTable table = null;
		for (Component c : dlg.getContentPane().getComponents())
			if (c instanceof JScrollPane) table = (RmaJTable)((JScrollPane)c).getViewport().getView();
		// the user types 200 into the row's Pulse Flow cell
		table.editCellAt(0, 3);
		((JTextField)table.getEditorComponent()).setText("200");
		table.commitEdit(true);

		assertEquals(200., ((PulseRoutingOptionsRecord)dlg.getDataRecords().get(0)).pulseFlow_pd.getValue());
	}
}
