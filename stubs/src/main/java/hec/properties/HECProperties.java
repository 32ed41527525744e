// Stand-in for the maker's hec.properties.HECProperties (class of its client/server library).
package hec.properties;

public class HECProperties extends java.util.Properties
{
}
