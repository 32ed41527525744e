// Stand-in for the maker's plot geometry: converts world values to pixels and back.
package hec.geometry;

public interface IScale {
    int e2x(double e);

    int n2y(double n);

    double x2e(int x);

    double y2n(int y);
}
