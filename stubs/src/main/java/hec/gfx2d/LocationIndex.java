// Stand-in for the maker's plot library: which line of its data type a location's curve got.
package hec.gfx2d;

public class LocationIndex implements java.io.Serializable {
    public String location;
    public String parameter;
    public int index;

    public LocationIndex(String location, String parameter, int index) {
        this.location = location;
        this.parameter = parameter;
        this.index = index;
    }
}
