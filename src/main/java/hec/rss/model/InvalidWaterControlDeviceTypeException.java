package hec.rss.model;

public class InvalidWaterControlDeviceTypeException extends Exception
{
    /**
     * Generate an exception describing what was actually encountered and what was expected to be encountered
     * @param expected The expected WaterControlDeviceType
     * @param actual The actual WaterControlDeviceType
     */
    public InvalidWaterControlDeviceTypeException(WaterControlDeviceType expected, WaterControlDeviceType actual)
    {
        // A null expected or actual type throws NullPointerException while the message is being
        // built.
        super("Expected water control device type: " + expected.toString() + " but was: " + actual.toString());
    }
}
