package hec.rss.client;

import hec.gfx2d.G2dDialog;
import hec.gfx2d.G2dPanel;

/**
 * The pump capacity plot; its popup plot is titled with the pump's full name.
 */
class JPumpCardPanel$3 extends G2dPanel
{
    final JPumpCardPanel panel;

    JPumpCardPanel$3( JPumpCardPanel jpumpcardpanel )
    {
        panel = jpumpcardpanel;
    }

    public void showPopupPlot()
    {
        G2dDialog dialog = createPopupPlot();
        if ( dialog == null )
            return;
        dialog.setTitle( "Pump Capacity: " + panel.getFullName() );
        dialog.setVisible( true );
    }
}
