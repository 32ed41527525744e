/*
 * Supplies the annotations that ObjectMapperUtil attaches to PairedDataContainer through addMixIn.
 * Every mapper from that factory therefore leaves out the ordinate getters and the string and XML
 * renderings. It also drops properties whose values carry nothing: defaults, empties, invalid
 * numbers or unset text. The two nested filters decide the last two cases in equals, which Jackson
 * calls with each property value, reading true as "leave it out".
 */
package hec.wqenginecore.jackson;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Map;

import mil.army.usace.hec.metadata.constants.NumericalConstants;

/**
 * This abstract class is used as a "mixin" class to customize issues regarding
 * serializing classes that "don't belong to the programmer". In this case,
 * we want to use the class hec.io.PairedDataContainer, but we want to change some
 * of its default serialization behavior using annotations. Since we do not own
 * the source code for PairedDataContainer, the way to do this is to create a
 * partial duplicate of it, and then tell the Jackson serialization tool
 * (ObjectMapper) to use the properties from this instead of PairedDataContainer.
 */

public abstract class PairedDataContainerMixin { // the class attributes below are from PairedDataContainer.class
   /**
    * Jackson matches these abstract methods to same-named methods of the target by signature and
    * copies only their annotations, so the ordinate getters never become properties.
    */
   @JsonIgnore
   public abstract double[]getXOridnates();

   @JsonIgnore
   public abstract double[][] getYOridnates();

    /**
     * The body is never run through the mixin; only the annotation matters, hiding the target's
     * string rendering from output, and the same holds for getAsXML.
     */
    @JsonIgnore
    public String getAsString () {return null;}

    @JsonIgnore
    public String getAsXML () {return null;}


    /**
     * Property-level NON_DEFAULT leaves the value out when it is empty or equals its type's
     * default, so false here, and likewise 0 for the int fields and null or "" for the String
     * fields below.
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public abstract boolean getStoreAsDoubles();

    /**
     * NON_EMPTY omits the value when it is null or has length or size zero, for example a name of
     * "" or an empty supplemental map.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public abstract String getName();


    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public abstract Map<String, String> getSupplementalInfo();


    /**
     * Fields are matched to the target's fields by name, so each annotation here applies to the
     * PairedDataContainer field of the same name.
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    String watershed;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    String fullName;

    /**
     * An ordinate array is written only when it is non-null and has at least one element.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    double xOrdinates[];

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    double yOrdinates[][];

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    boolean storedAsdoubles;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    boolean storeAsDoubles;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    boolean modified;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    boolean labelsUsed = false;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    boolean switchXyAxis;

    /**
     * With CUSTOM, Jackson builds a ValidFilter and calls its equals with the field value, which
     * arrives boxed as a Double. The value is left out when equals returns true, meaning
     * NumericalConstants.isValidValue rejected it; any accepted value is written.
     */
    @JsonInclude(value = JsonInclude.Include.CUSTOM, valueFilter = ValidFilter.class)
    double datum;

    @JsonInclude(value = JsonInclude.Include.CUSTOM, valueFilter = ValidFilter.class)
    double shift;

    @JsonInclude(value = JsonInclude.Include.CUSTOM, valueFilter = ValidFilter.class)
    double offset;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    boolean xOrdinate;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    boolean yOrdinate;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    boolean zOrdinate;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    int dataType;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    int lastWriteTimeMillis;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    int coordinateSystem;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    int coordinateID;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    int horizontalUnits;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    int numberCurves;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    int numberOrdinates;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    int fileLastWriteTimeMillis;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    int startingCurve;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    int endingCurve;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    int startingOrdinate;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    int endingOrdinate;
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    int xprecision;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    int yprecision;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    int writeMethod;

    /**
     * Boxed as Integer, this value goes through the integer branch of ValidFilter instead of the
     * Double one.
     */
    @JsonInclude(value = JsonInclude.Include.CUSTOM, valueFilter = ValidFilter.class)
    int transformType;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    String location;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    String version;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    String subVersion;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    String fileName;

    /**
     * The datum and unit strings are omitted when null, empty or the text NOT SET in any letter
     * case.
     */
    @JsonInclude(value = JsonInclude.Include.CUSTOM, valueFilter = NotSetFilter.class)
    String horizontalDatum;

    @JsonInclude(value = JsonInclude.Include.CUSTOM, valueFilter = NotSetFilter.class)
    String verticalUnits;

    @JsonInclude(value = JsonInclude.Include.CUSTOM, valueFilter = NotSetFilter.class)
    String verticalDatum;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    String locationTimezone;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    String xunits;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    String yunits;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    String xtype;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    String ytype;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    String xparameter;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    String yparameter;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    String other;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    String date;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    String name;

    /**
     * Jackson never compares real objects with this class; equals works as a predicate that
     * returns true for values to exclude.
     */
    public static class ValidFilter {
        @Override
        public boolean equals (Object o) {
            boolean retval = false;

            // A null value is excluded. A value of a type other than Integer or Double falls
            // through with false and is always written.
            if (o == null) {
                retval = true;
            } else if (o instanceof Integer) {
                retval = !NumericalConstants.isValidValue(((Integer) o).intValue());
            } else if (o instanceof Double) {
                retval = !NumericalConstants.isValidValue((Double) o);
            }

            return retval;
        }
    }

    /**
     * For example "not set", "NOT SET" and "" all return true and are dropped. Any other string,
     * or a non-String value, returns false and is written.
     */
    public static class NotSetFilter {
        @Override
        public boolean equals (Object o) {
            boolean retval = false;

            if (o == null) {
                retval = true;
            } else if (o instanceof String) {
                String input = (String) o;
                retval =  input.isEmpty() || "NOT SET".equalsIgnoreCase(input);
            }

            return retval;
        }

    }
}
