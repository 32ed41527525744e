// Stands in for the maker's units-aware component: one that shows values in a display unit system (1 English, 2 SI).
package rma.services.units;

public interface UnitsComponent {
    String getDisplayUnitsString(int unitsType);

    void setDisplayUnitsSystem(int unitSystem);
}
