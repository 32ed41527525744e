// Stand-in for the maker's UI library: compute observer.
package hec.client;

public interface RunObserver {
    void runComplete(Object run);
}
