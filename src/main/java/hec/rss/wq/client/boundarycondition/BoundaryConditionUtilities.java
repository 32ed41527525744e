/*
 * Builds the default water-quality boundary conditions for a network. For each junction in the map
 * it takes the first network-inflow boundary (river or reservoir) and every local-inflow boundary.
 * Each such boundary gets one condition per advected constituent. Each condition receives a
 * freshly built list of five data source choices, with the table source named after the
 * constituent's display name.
 */
package hec.rss.wq.client.boundarycondition;

import hec.rss.model.JunctionElement;
import hec.wqenginecore.BoundaryCondition;
import hec.wqenginecore.Constituent;
import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.dataSource.ambient.AmbientData;
import hec.wqenginecore.dataSource.constant.ConstantData;
import hec.wqenginecore.dataSource.excel.ExcelData;
import hec.wqenginecore.dataSource.table.TableData;
import hec.wqenginecore.dataSource.timeSeries.DssData;
import hec.wqenginecore.geometry.BoundaryType;
import hec.wqenginecore.geometry.SubDomainBoundary;
import hec.wqengineimpl.boundaryconditions.WQBoundaryCondition;
import hec.wqengineimpl.geometry.WQSubDomainBoundaryRef;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class BoundaryConditionUtilities {
    /**
     * Static helpers only; the private constructor prevents instances.
     */
    private BoundaryConditionUtilities() {
    }

    /**
     * Returns the first boundary, in list order, whose type is river or reservoir inflow in the
     * network, or null if there is none; later matches are ignored.
     */
    public static SubDomainBoundary findNetworkInflowBoundary(List<SubDomainBoundary> boundaries) {
        for (SubDomainBoundary boundary : boundaries) {
            if (boundary.getBoundaryType() == BoundaryType.RIVER_INFLOW_IN_NETWORK ||
                    boundary.getBoundaryType() == BoundaryType.RESERVOIR_INFLOW_IN_NETWORK) {
                return boundary;
            }
        }

        return null;
    }

    /**
     * Returns a new list of the local-inflow boundaries in their original order; an empty input
     * gives an empty list.
     */
    public static List<SubDomainBoundary> filterLocalInflows(List<SubDomainBoundary> boundaries) {
        List<SubDomainBoundary> localInflowBoundaries = new ArrayList<>();

        for (SubDomainBoundary boundary : boundaries) {
            if (boundary.getBoundaryType() == BoundaryType.LOCAL_INFLOW) {
                localInflowBoundaries.add(boundary);
            }
        }

        return localInflowBoundaries;
    }

    /**
     * A null map gives an empty list. Example: one junction with a river inflow and two local
     * inflows, and three constituents of which two are advected, yields (1+2)×2 = 6 conditions.
     * Order follows the map's iteration, with the network inflow before the local inflows within
     * each junction.
     */
    public static List<BoundaryCondition> createBoundaryConditions(Collection<Constituent> constituents, Map<JunctionElement, List<SubDomainBoundary>> boundariesByJunction) {
        if (boundariesByJunction == null) {
            return new ArrayList<>();
        }

        List<BoundaryCondition> boundaryConditions = new ArrayList<>();

        for (Map.Entry<JunctionElement, List<SubDomainBoundary>> entry : boundariesByJunction.entrySet()) {
            SubDomainBoundary networkInflow = findNetworkInflowBoundary(boundariesByJunction.get(entry.getKey()));
            if (networkInflow != null) {
                boundaryConditions.addAll(createConstituentConditions(networkInflow, constituents));
            }
            List<SubDomainBoundary> localInflows = filterLocalInflows(entry.getValue());
            for (SubDomainBoundary localInflow : localInflows) {
                boundaryConditions.addAll(createConstituentConditions(localInflow, constituents));
            }
        }

        return boundaryConditions;
    }

    private static List<BoundaryCondition> createConstituentConditions(SubDomainBoundary boundary, Collection<Constituent> constituents) {
        List<BoundaryCondition> boundaryConditions = new ArrayList<>();

        for (Constituent constituent : constituents) {
            // A constituent that is not advected, or a boundary whose ref is not a
            // WQSubDomainBoundaryRef, yields no condition, so such a boundary adds nothing to the
            // result.
            if (constituent.getIsAdvected() && boundary.getRef() instanceof WQSubDomainBoundaryRef) {
                WQBoundaryCondition boundaryCondition = new WQBoundaryCondition(constituent.getId(), (WQSubDomainBoundaryRef)(boundary.getRef()));
                boundaryCondition.setDataSources(createDataSources(constituent.getDisplayName()));
                // Units is a one-element array holding the constituent's unit.
                boundaryCondition.setUnits(new String[]{constituent.getUnit()});
                boundaryConditions.add(boundaryCondition);
            }
        }

        return boundaryConditions;
    }

    /**
     * Each call builds new data source objects, so conditions made here never share them; only the
     * table source receives the variable name.
     */
    private static List<Data> createDataSources(String variableName) {
        List<Data> data = new ArrayList<>();
        TableData tableData = new TableData();
        tableData.setVariableName(variableName);
        data.add(tableData);
        data.add(new DssData(false));
        data.add(new ExcelData());
        data.add(new ConstantData());
        data.add(new AmbientData());

        return data;
    }
}
