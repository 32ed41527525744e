package hec.rss.wq.client.boundarycondition;

import hec.rss.wq.ui.DataSource;
import hec.rss.wq.ui.ViewDisplayHeader;

/** Header Panel visibility (only shows up when a junction or constituent node is selected) */
class BoundaryConditionEditorPanel$HeaderPanelVisibleRule implements ViewDisplayHeader.VisibleRule<DataSource> {

    @Override
    public boolean isVisible(DataSource obj) {
        // Null and any other node type hide the header.
        if (obj instanceof JunctionDataSource
                || obj instanceof ConstituentDataSource
                || obj instanceof ConstituentJunctionDataSource
                || obj instanceof JunctionConstituentDataSource) {
            return true;
        } else {
            return false;
        }
    }
}
