package hec.wqengineimpl.libraries;

public class NSM1 extends BaseWQLibrary
{

    public static final String PARAM_FILE = "WQDLL_NSM1.param";

    public NSM1()
    {
        super("Nutrient Simulation Module 1",
                "Kinetics of nutrients, algae and dissolved oxygen",
                "Nutrient Simulation Module 1 (NSM1)" );
    }

    @Override
    public String getUrlSpec()
    {
        // As for GeneralConstituent: the NSM1ParamUrl system property overrides the default, a
        // file URL relative to the working directory.
        return System.getProperty("NSM1ParamUrl",  "file:config/" + PARAM_FILE );
    }

    @Override
    public String getResourceName()
    {
        return "hec/wqengineimpl/resources/" + PARAM_FILE;
    }
}
