// Stand-in for the maker's hec.model.TrialReference: a trial run of a simulation, by the model position it belongs to.
package hec.model;

import java.io.Serializable;

public class TrialReference implements Serializable {
    public int modelPosition;
}
