// Stand-in for the maker's hec.statistics library (ContDist): a continuous probability distribution.
package hec.statistics;

public interface ContDist
{
    double getPDF(double x);

    double getCDF(double x);

    double invCDF(double probability);

    String getType();

    Object clone();
}
