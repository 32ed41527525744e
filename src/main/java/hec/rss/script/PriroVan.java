package hec.rss.script;

/**
 * Scripting wrapper class for PriroVan client that is independent of the CWMS specific classes
 *
 */
public class PriroVan extends ClientAppWrapper
{
}
