// Stand-in for the maker's hec.properties.HECRSSCanvasProperties (class of its client/server library).
package hec.properties;

public class HECRSSCanvasProperties extends HECProperties
{
}
