/*
 * Describes a time series read from one worksheet of a spreadsheet file: the file path, the
 * worksheet, the time and value column names and a top and bottom row. Jackson serializes the
 * annotated fields under short property names and omits null fields, which drops the path when
 * none is set; the getters are marked to be ignored so they are not written a second time. isEmpty
 * looks only at the path, while isDefined also requires the names and rows. copy() builds a copy
 * through the copy constructor, and the nested registration exposes the class to the type
 * resolver.
 */
package hec.wqenginecore.dataSource.excel;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.jackson.TypeResolver;

import java.nio.file.Path;
import java.nio.file.Paths;

import rma.services.annotations.ServiceProvider;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class ExcelData extends Data {

    /**
     * Null means no file is set; the setter turns an empty string into null, so this field is
     * never an empty path.
     */
    @JsonProperty("filePath")
    Path _excelFilePath;

    @JsonProperty("worksheetName")
    String _worksheetName = "";

    @JsonProperty("timeColumn")
    String _timeColumn = "";

    @JsonProperty("valueColumn")
    String _valueColumn = "";

    /**
     * Row bounds default to 0, and isDefined treats 0 or less as unset, so both bounds must be set
     * to 1 or more.
     */
    @JsonProperty("topRow")
    int _topRow = 0;

    @JsonProperty("bottomRow")
    int _bottomRow = 0;

    public static final String TYPE = "ExcelData";
    public static final String NAME = "Excel Worksheet";

    public ExcelData() {
        super(TYPE, NAME);

    }

    /**
     * Copies the fields through the public accessors, so the path is copied in its absolute form:
     * a relative "data/flow.xlsx" becomes absolute against the current working directory.
     */
    public ExcelData(ExcelData excelData) {
        super(excelData);
        setBottomRow(excelData.getBottomRow());
        setExcelFilePath(excelData.getExcelFilePath());
        setTimeColumn(excelData.getTimeColumn());
        setTopRow(excelData.getTopRow());
        setValueColumn(excelData.getValueColumn());
        setWorksheetName(excelData.getWorksheetName());
        // Units are copied after the Excel fields; these accessors come from the parent class.
        setAvailableUnits(excelData.getAvailableUnits());
        setUnits(excelData.getUnits());
    }

    @Override
    @JsonIgnore
    public boolean isEmpty() {
        // The getter already maps an unset path to "", so either check marks the source as empty
        // when no file is set.
        return getExcelFilePath() == null || getExcelFilePath().isEmpty();
    }

    @JsonIgnore
    public String getExcelFilePath() {
        // File.getAbsolutePath resolves a relative path against the working directory at call
        // time; an unset path yields "" rather than null.
        return _excelFilePath != null ? _excelFilePath.toFile().getAbsolutePath() : "";
    }

    public void setExcelFilePath(String excelFilePath) {
        // A null or empty argument clears the path, which makes isEmpty true and keeps the field
        // out of the JSON output.
        _excelFilePath = excelFilePath != null && !excelFilePath.isEmpty() ? Paths.get(excelFilePath) : null;
    }

    @JsonIgnore
    public String getWorksheetName() {
        return _worksheetName;
    }

    public void setWorksheetName(String worksheetName) {
        this._worksheetName = worksheetName;
    }

    @JsonIgnore
    public String getTimeColumn() {
        return _timeColumn;
    }

    public void setTimeColumn(String timeColumn) {
        this._timeColumn = timeColumn;
    }

    @JsonIgnore
    public String getValueColumn() {
        return _valueColumn;
    }

    public void setValueColumn(String valueColumn) {
        this._valueColumn = valueColumn;
    }

    @JsonIgnore
    public int getTopRow() {
        return _topRow;
    }

    public void setTopRow(int topRow) {
        this._topRow = topRow;
    }

    @JsonIgnore
    public int getBottomRow() {
        return _bottomRow;
    }

    public void setBottomRow(int bottomRow) {
        this._bottomRow = bottomRow;
    }

    @Override
    @JsonIgnore
    public boolean isDefined() {
        // Returns early if the parent's own checks fail, before any Excel field is checked.
        boolean defined = super.isDefined();
        if (! defined)
            return false;

        // Each clause ANDs in one requirement, so a single empty name or a row of 0 makes the
        // whole result false.
        defined &= ! _worksheetName.isEmpty();
        defined &= ! _timeColumn.isEmpty();
        defined &= ! _valueColumn.isEmpty();
        defined &= _topRow > 0;
        defined &= _bottomRow > 0;
        return defined;
    }

    /**
     * Registers the class with the type resolver as a service provider; the type id is the simple
     * class name "ExcelData", which matches TYPE.
     */
    @ServiceProvider(service = TypeResolver.TypeResolverRegistration.class)
    public static class ExcelDataTypeResolverRegistration implements TypeResolver.TypeResolverRegistration {

        @Override
        public Class getTypeClass() {
            return ExcelData.class;
        }

        @Override
        public String getTypeId() {
            return ExcelData.class.getSimpleName();
        }
    }

    @Override
    @JsonIgnore
    public ExcelData copy() {
        return new ExcelData(this);
    }
}
