/*
 * Declares a read-only view of one subdomain: its identity and type, its cell and face counts, and
 * the connectivity, length and elevation tables sized by them. It also gives outlet data, reach or
 * reservoir hydraulics, neighbouring element ids, stations and control devices.
 */
package hec.wqenginecore.geometry;

import hec.wqenginecore.WQReachHydro;
import hec.wqenginecore.WQResHydro;

import java.util.List;

public interface SubDomain {
    int getId();
    String getName();

    int getElementId();

    SubDomainType getType();

    SubDomainRef getRef();

    int getTypeId();

    int getNumCells();

    int getNumFaces();

    int getNumFacesInternal();

    int getNumFacesFlow();

    int[][] get2DArrayFaceCells();
    int[][] getCellFaces();
    int[] getArrayFlowFaceBoundaryIdx();
    double[] getCellLength();
    double[][] getElevStorData();
    double[][] getElevAreaData();

    int getNumOutlets();

    List<List<Double>> getOutletElev();
    List<List<Double>> getOutletArea();
    List<Integer> getOutletBCIds();

    int getElevStorInterpType();

    WQReachHydro getReachHydro();

    WQResHydro getResHydro();

    double[][] getCellCenterCoordinates();

    List<Integer> getUpstreamElemIds();

    List<Integer> getDownstreamElemIds();

    double[] getXFace();

    /**
     * These return boxed Double, so a caller that unboxes them must allow for null.
     */
    Double getUpstreamStation();
    Double getDownstreamStation();

    List<WQControlDevice> getWqControlDevices();
}
