package hec.rss.model;

/**
 * The vertical datum an alternative writes its elevation results in: as each element defines
 * them, or converted to NAVD88 or NGVD29.
 */
public enum OutputVerticalDatumType
{
	AS_DEFINED, NAVD88, NGVD29, UNSPECIFIED
}
