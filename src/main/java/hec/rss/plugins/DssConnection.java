/*
 * Holds one connection record made of an RSS time-series name, a parameter, an integer variable id
 * and a DSS path, each with its own getter and setter. The constructor fills the first three, and
 * clone copies all four fields.
 */
package hec.rss.plugins;

public class DssConnection implements Cloneable
{

    private String rssTscName;
    private String param;
    private int varId;
    private String dssPath;

    /**
     * dssPath stays null until setDssPath is called.
     */
    public DssConnection(String rssTscName, String param, int varId)
    {
        this.rssTscName = rssTscName;
        this.param = param;
        this.varId = varId;
    }

    public String getRssTscName()
    {
        return rssTscName;
    }

    public void setRssTscName(String rssTscName)
    {
        this.rssTscName = rssTscName;
    }

    public String getParam()
    {
        return param;
    }

    public void setParam(String param)
    {
        this.param = param;
    }

    public int getVarId()
    {
        return varId;
    }

    public void setVarId(int varId)
    {
        this.varId = varId;
    }

    public void setDssPath(String dssPath)
    {
        this.dssPath = dssPath;
    }

    public String getDssPath()
    {
        return dssPath;
    }

    @Override
    public DssConnection clone()
    {
        try
        {
            // Shallow copy; the fields are Strings and an int, so the copy shares no mutable
            // state.
            return (DssConnection) super.clone();
        } catch (CloneNotSupportedException cnse)
        {
            // Because the class implements Cloneable, Object.clone does not throw here; if it did,
            // the exception would only be printed and null returned to the caller.
            System.out.println("DssConnection:CloneNotSupportedException " + cnse);
            return null;
        }

    }

}
