/*
 * Holds two junction elements with flags recording whether each was created.
 */
package hec.res.client;

import hec.watershed.res.model.JunctionElement;

class ResNetworkGlyph$NewJunctionContainer {
    JunctionElement junction;
    JunctionElement newJunction;
    boolean junctionCreated;
    boolean newJunctionCreated;
}
