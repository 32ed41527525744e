/*
 * Sets up the parameter-file parser for the general constituent module: the
 * GeneralConstituentParamUrl system property overrides the default file:config URL, and a
 * classpath resource name is also supplied.
 */
package hec.wqengineimpl.libraries;

public class GeneralConstituent extends BaseWQLibrary
{

    public static final String PARAM_FILE = "WQDLL_GeneralConstituent.param";

    public GeneralConstituent()
    {
        super("General Constituent Simulation Module",
                "Kinetics of general constituents", 
                "General Constituent Simulation Module (GCSM)" );
    }

    @Override
    public String getUrlSpec()
    {
        return System.getProperty("GeneralConstituentParamUrl",  "file:config/" + PARAM_FILE );
    }

    @Override
    public String getResourceName()
    {
        return "hec/wqengineimpl/resources/" + PARAM_FILE;
    }
}
