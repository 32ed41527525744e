/*
 * A G2dPanel that keeps a reference to the plot panel that created it and always reports that
 * popup plot events are to be ignored.
 */
package hec.rss.plugins.opsupport.client;

import hec.gfx2d.G2dPanel;

class MyG2dPanel extends G2dPanel {

    final OpSupportPlotPanel owner;

    MyG2dPanel(OpSupportPlotPanel owner) {
        super();
        this.owner = owner;
    }

    public boolean ignorePopupPlotEvent() {
        return true;
    }

    @Override 
    public void setVisible(boolean vis) {
        super.setVisible(vis);
    }    

}
