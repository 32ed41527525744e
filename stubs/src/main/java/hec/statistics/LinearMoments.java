// Stand-in for the maker's hec.statistics library (LinearMoments): the L-moments of a sample, a distribution can be fitted to.
package hec.statistics;

public class LinearMoments
{
}
