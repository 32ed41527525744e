/*
 * Lists the two kinds of reservoir layer height definition, Global and SubDomain.
 */
package hec.rss.plugins.waterquality.model;

public enum ReservoirLayerHeightDefinitionType
{
	Global,
	SubDomain
}
