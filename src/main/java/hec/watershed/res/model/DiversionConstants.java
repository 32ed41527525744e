/*
 * Integer codes for diversion kinds: NONE 0, RESERVOIR 1, JUNCTION 2.
 */
package hec.watershed.res.model;

public
interface DiversionConstants
{
    public static final int NONE = 0;
    public static final int RESERVOIR = 1;
    public static final int JUNCTION = 2;
}
