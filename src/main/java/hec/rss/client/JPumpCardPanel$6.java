/*
 * Replots the pump capacity curve each time an edit in the capacity table is stopped; cancelled
 * edits leave the plot as it was.
 */
package hec.rss.client;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

class JPumpCardPanel$6
    implements CellEditorListener
{
    @Override
    public void editingStopped( ChangeEvent changeevent )
    {
        panel.plotData();
    }

    @Override
    public void editingCanceled( ChangeEvent changeevent )
    {
    }

    private JPumpCardPanel panel;

    JPumpCardPanel$6( JPumpCardPanel jpumpcardpanel )
    {
        super();
        panel = jpumpcardpanel;
    }
}
