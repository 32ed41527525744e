package hec.wqengineimpl.libraries;

public class Temperature extends BaseWQLibrary
{

    public static final String PARAM_FILE = "WQDLL_Temperature.param";

    public Temperature()
    {
        super("Temperature Simulation Module",
                "Water and sediment temperature from the heat budget",
                "Temperature Simulation Module (TSM)" );
    }

    @Override
    public String getUrlSpec()
    {
        // As for GeneralConstituent: the TemperatureParamUrl system property overrides the default, a
        // file URL relative to the working directory.
        return System.getProperty("TemperatureParamUrl",  "file:config/" + PARAM_FILE );
    }

    @Override
    public String getResourceName()
    {
        return "hec/wqengineimpl/resources/" + PARAM_FILE;
    }
}
