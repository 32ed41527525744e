// Stand-in for the maker's hec.statistics library (ProductMoments): the product moments of a sample, a distribution can be fitted to.
package hec.statistics;

public class ProductMoments
{
}
