/*
 * Defines four public string constants that share one dotted prefix and serve as lookup keys; the
 * class holds no state.
 */
package hec.rss.model;

public class PriroVanDashDFlags {

	public static final String VERTICAL_DATUM_BOOL = "PriroVan.UsesVerticalDatum";
	public static final String DOWNSTREAM_RULE_OPTIONS = "PriroVan.HasDownstreamRuleOptions";
	public static final String COMPUTE_ENGINE_DEBUG_BOOL = "PriroVan.HasComputeEngineDebug";
	public static final String HAS_DS_PEST_OPTION = "PriroVan.HasDSPestOption";
	
}
