/*
 * Marks whether a value is computed or entered by the user; toString returns the display text.
 */
package hec.wqenginecore.dispersion;

public enum EntrainmentCalculationType
{
    CALCULATED("Calculated"),
    USER_DEFINED("User Defined");

    private final String _name;

    EntrainmentCalculationType(String name)
    {
        this._name = name;
    }

    @Override
    public String toString()
    {
        return this._name;
    }
}
