/*
 * A tree node for one constituent's boundary condition at a junction. It overrides only the icon,
 * a shared blank image, and the label, the constituent's display name, and inherits everything
 * else from ConstituentAtJunctionDataSource.
 */
package hec.rss.wq.client.boundarycondition;

import hec.wqenginecore.BoundaryCondition;
import hec.wqenginecore.Constituent;

import javax.swing.Icon;

import rma.swing.RmaImage;

/**
 * Tree node for a constituent at a junction, shown by its display name.
 */
public class JunctionConstituentDataSource extends ConstituentAtJunctionDataSource {

    /**
     * Loaded once from the classpath and shared by every instance.
     */
    private static final Icon emptyIcon = RmaImage.getImageIcon("hec/rss/wq/client/boundarycondition/emptyImage.png");

    public JunctionConstituentDataSource(BoundaryCondition selectedBoundaryCondition, Constituent selectedConstituent) {
        super(selectedBoundaryCondition, selectedConstituent);

    }

    @Override
    public Icon getIcon() {
        return emptyIcon;
    }

    @Override
    public String getName() {
        // Uses the display name rather than getName, so the tree shows the same text as the
        // summary table.
        return getConstituent().getDisplayName();
    }
}
