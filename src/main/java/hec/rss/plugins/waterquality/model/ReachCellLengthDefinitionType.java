package hec.rss.plugins.waterquality.model;

/**
 * How reach cell lengths are set: limited by one global minimum and maximum, by limits per reach,
 * or taken from the RAS cross sections.
 */
public enum ReachCellLengthDefinitionType
{
	Global,
	SubDomain,
	RAS
}
