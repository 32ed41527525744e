/*
 * Specializes the constituent-at-junction data source for a single boundary, naming it after that
 * boundary and showing an IcSymbolIcon built once in the constructor.
 */
package hec.rss.wq.client.boundarycondition;

import hec.rss.wq.client.initialcondition.IcSymbolIcon;
import hec.wqenginecore.BoundaryCondition;
import hec.wqenginecore.Constituent;
import hec.wqenginecore.geometry.SubDomainBoundary;

import javax.swing.Icon;

public class ConstituentJunctionDataSource extends ConstituentAtJunctionDataSource {
    public ConstituentJunctionDataSource(SubDomainBoundary boundary, BoundaryCondition boundaryCondition, Constituent constituent) {
        super(boundaryCondition, constituent);
        this.boundary = boundary;
        icon = new IcSymbolIcon(3);
    }

    public SubDomainBoundary getBoundary() {
        return boundary;
    }

    @Override
    public Icon getIcon() {
        return icon;
    }

    @Override
    public String getName() {
        // A boundary without a name yields an empty string, never null.
        if (boundary.getName() != null) {
            return boundary.getName();
        }
        return "";
    }

    private final SubDomainBoundary boundary;
    private final IcSymbolIcon icon;
}
