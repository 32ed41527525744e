package hec.wqenginecore.dispersion;

/**
 * The method that sets vertical mixing in a reservoir when it is not taken from the density
 * profile; the id is the code the engine takes.
 */
public enum AlternateMixingMethod
{
    STABILITY(1),
    WIND(2),
    MUNK_ANDERSON(3);

    private final int _id;

    AlternateMixingMethod(int id)
    {
        _id = id;
    }

    public int getId()
    {
        return _id;
    }
}
