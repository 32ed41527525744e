/*
 * Checks on the Swing event thread that MetDataEditorPanel.validateData throws IOException when
 * its one source is a constant source whose ConstantData was never given a value.
 */
package hec.rss.wq.client.metstation;

import static org.junit.jupiter.api.Assertions.assertThrows;

import hec.rss.wq.dataSources.constant.ConstantDataSource;
import hec.rss.wq.ui.TimeSeriesDataSource;
import hec.wqenginecore.dataSource.constant.ConstantData;

import java.awt.EventQueue;
import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

class MetDataEditorPanelTest {

    /** The source shown on opening has no constant value yet, so validating the panel fails. */
    @Test
    void validateDataReachesTheShownSource() throws Exception {
        // invokeAndWait builds the panel and runs the check on the event dispatch thread, then
        // blocks; a failed assertion inside is rethrown wrapped in InvocationTargetException, so
        // the test still fails.
        EventQueue.invokeAndWait(() -> {
            List<TimeSeriesDataSource> sources = List.of(new ConstantDataSource(new ConstantData()));
            MetDataEditorPanel panel = new MetDataEditorPanel(sources);
            assertThrows(IOException.class, panel::validateData);
        });
    }
}
