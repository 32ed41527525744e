// Stand-in for the maker's hec.model.RunTime: a snapshot of one step's date and time.
package hec.model;

import java.io.Serializable;

/** The fields a step snapshot keeps; the program's RunTime fills and advances them. */
public class RunTime implements Serializable, Cloneable {
    public String dateString;
    public String timeString;
    public int hecJul;
    public int hecMin;
    public int year;
    public int month;
    public int day;
    public int step;
    public int dtMin;
    public int dt;
    public int numSteps;
}
