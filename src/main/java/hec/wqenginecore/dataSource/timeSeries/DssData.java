/*
 * Describes a Data source that points at a record path inside a file, along with units settings, a
 * comp type and a profile flag. Jackson writes the path fields under their annotated names and
 * skips unknown properties when reading. The file path is stored as a Path but passed in and out
 * as a String, with null and "" treated alike. isDefined needs both paths set, whereas isEmpty
 * counts the source as holding data when either one is. The registration class maps the id
 * "DssData", not the TYPE constant, to this class.
 */
package hec.wqenginecore.dataSource.timeSeries;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.jackson.TypeResolver;

import java.nio.file.Path;
import java.nio.file.Paths;

import rma.services.annotations.ServiceProvider;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DssData extends Data
{
    public final static String TYPE = "DSSData";
    public final static String NAME = "DSS";

    /**
     * Stays true unless the boolean constructor or setHasInterpretedUnits sets it otherwise; the
     * copy constructor carries it over.
     */
    @JsonProperty("HasInterpretedUnits")
    private boolean _hasInterpretedUnits = true;

    @JsonProperty("DSS Path")
    String _dssPath = "";
    @JsonProperty("DSS File Path")
    Path _dssFilePath = null;
    @JsonProperty("Interpreted Units")
    String _interpretedUnits = "";

    private boolean _isProfile = false;

    public DssData(boolean hasInterpUnits)
    {
        super(TYPE, NAME);
        _hasInterpretedUnits = hasInterpUnits;
    }

    public DssData()
    {
        super(TYPE, NAME);
    }

    /**
     * setDssFilePath turns the source's string back into a Path, so an unset path in the source
     * stays null in the copy.
     */
    public DssData(DssData dssData)
    {
        super(dssData);
        setDssFilePath(dssData.getDssFilePath());
        setDssPath(dssData.getDssPath());
        setAvailableUnits(dssData.getAvailableUnits());
        setUnits(dssData.getUnits());
        setInterpretedUnits(dssData.getInterpretedUnits());
        setCompType(dssData.getCompType());
        setIsProfile(dssData.isProfileData());
        setHasInterpretedUnits(dssData.hasInterpretedUnits());
    }

    /**
     * Lets subclasses pass their own type and name to Data in place of TYPE and NAME.
     */
    protected DssData(String type, String name)
    {
        super(type,name);
    }

    @Override
    public boolean isDefined()
    {
        if(super.isDefined() ==false)
        {
            return false;
        }

        if(_dssPath == null || _dssPath.isEmpty())
        {
            return false;
        }

        if(_dssFilePath == null)
        {
            return false;
        }

        return true;
    }

    @JsonIgnore
    public String getDssPath()
    {
        return _dssPath;
    }

    public void setDssPath(String dssPath)
    {
        this._dssPath = dssPath;
    }

    @JsonIgnore
    public String getDssFilePath()
    {
        return _dssFilePath != null? _dssFilePath.toString() :"";
    }

    /**
     * A null or "" argument stores null, which getDssFilePath reports as "" and isDefined treats
     * as undefined.
     */
    public void setDssFilePath(String dssFilePath)
    {
        _dssFilePath = dssFilePath != null && dssFilePath.isEmpty() == false?
                Paths.get(dssFilePath): null;
    }

    public String getInterpretedUnits()
    {
        return _interpretedUnits;
    }

    public void setInterpretedUnits(String units)
    {
        this._interpretedUnits = units;
    }

    public boolean hasInterpretedUnits()
    {
        return _hasInterpretedUnits;
    }

    public void setHasInterpretedUnits(boolean hasInterpUnits)
    {
        _hasInterpretedUnits = hasInterpUnits;
    }

    @Override
    public int getCompType()
    {
        return _compType;
    }

    @Override
    @JsonIgnore
    public boolean isEmpty()
    {
        // Slashes are stripped before the emptiness test, so a path made only of slashes, such as
        // "//////", counts as no data, while "/X//" does not.
        boolean hasData = (getDssFilePath() != null &&  getDssFilePath().isEmpty() == false)
                ||(getDssPath() != null && getDssPath().replace("/","").isEmpty() == false);

        return !hasData;
    }
    public void setIsProfile(boolean isProfile)
    {
        _isProfile = isProfile;
    }

    public boolean isProfileData()
    {
        return _isProfile;
    }


    @ServiceProvider(service = TypeResolver.TypeResolverRegistration.class)
    public static class DssDataTypeResolverRegistration implements TypeResolver.TypeResolverRegistration
    {
        @Override
        public Class getTypeClass() { return DssData.class; }

        @Override
        public String getTypeId() { return DssData.class.getSimpleName(); }
    }

    @Override
    @JsonIgnore
    public DssData copy()
    {
        return new DssData(this);
    }
}
