package hec.rss.model;

/**
 * The diversion constants under the model package, as the diversion editors name them.
 */
public interface DiversionConstants extends hec.watershed.res.model.DiversionConstants
{
}
