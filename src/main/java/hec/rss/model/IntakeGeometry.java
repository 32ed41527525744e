package hec.rss.model;

import hec.io.AsciiSerializable;

import java.lang.reflect.Field;
import java.util.Objects;

/**
 * Rectangular and circular dimensions are both stored, whatever the opening type. The default is a
 * rectangular intake opening at the top with all dimensions 0.
 */
public class IntakeGeometry implements AsciiSerializable, Cloneable {

    IntakeOpeningType _openingType = IntakeOpeningType.Rectangular;
    double _rectangularLength;
    double _rectangularWidth;
    double _circularDiameter;
    double _invertElevation;
    IntakeOpening _opening = IntakeOpening.Top;

    /**
     * Get opening type
     * @return IntakeOpeningType of the opening
     */
    public IntakeOpeningType getIntakeOpeningType()
    {
        return _openingType;
    }

    /**
     * Set opening type 
     * @param openingType IntakeOpeningType
     */
    public void setIntakeOpeningType(IntakeOpeningType openingType)
    {
        _openingType = openingType;
    }

    /**
     * If operning is rectangular then get length
     * @return Length for rectangular opening
     */
    public double getRectangularLength()
    {
        return _rectangularLength;
    }

    /**
     * If opening is rectangular then set its length
     * @param length Length of rectangular opening
     */
    public void setRectangularLength(double length)
    {
        _rectangularLength = length;
    }

    /**
     * If opening is rectangular then get its width
     * @return Width of rectangular opening
     */
    public double getRectangularWidth()
    {
        return _rectangularWidth;
    }

    /**
     * If opening is rectangular then set its width
     * @param width Width of rectangular opening
     */
    public void setRectangularWidth(double width)
    {
        _rectangularWidth = width;
    }

    /**
     * Gets invert elevation
     * @return Invert elevation
     */
    public double getInvertElevation()
    {
        return _invertElevation;
    }

    /**
     * Sets invert elevation
     * @param invertElevation Invert elevation
     */
    public void setInvertElevation( double invertElevation)
    {
        _invertElevation = invertElevation;
    }

    /**
     * Gets location of opening
     * @return IntakeOpening describing location
     */
    public IntakeOpening getOpening(){
        return _opening;
    }

    /**
     * Sets location of opening
     * @param opening IntakeOpening
     */
    public void setOpening( IntakeOpening opening )
    {
        _opening = opening;
    }

    /**
     * If the intake if circular then get it's diameter
     * @return Diameter of circular opening
     */
    public double getCircularDiameter() {
        return _circularDiameter;
    }

    /**
     * If the intake is circular then set its diameter
     * @param vCircularDiameter Diameter of circular opening
     */
    public void setCircularDiameter(double vCircularDiameter) {
        _circularDiameter = vCircularDiameter;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // A shallow copy. All fields are primitives or enum constants, so nothing is shared that
        // can change.
        return super.clone();
    }

    /**
     * Note the opening type is not included in equals nor hashcode
     * @param o object to compare with
     * @return true if the dimensions, invert elevation and opening location match
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        IntakeGeometry that = (IntakeGeometry) o;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
        // Because the opening type is left out, a rectangular and a circular intake with the same
        // stored numbers are equal.
        return Double.compare(that._rectangularLength, _rectangularLength) == 0 &&
                Double.compare(that._rectangularWidth, _rectangularWidth) == 0 &&
                Double.compare(that._circularDiameter, _circularDiameter) == 0 &&
                Double.compare(that._invertElevation, _invertElevation) == 0 &&
                _opening == that._opening;
    }

    @Override
    public int hashCode() {
        // This must hash the same fields that equals compares, or equal objects could hash
        // differently.
        return Objects.hash(_rectangularLength, _rectangularWidth, _circularDiameter, _invertElevation, _opening);
    }

    /**
     * Get a field objectfor the given field
     * @param field Field to get object for
     * @return Object for field passed in
     */
    public Object getFieldObject(Field field) {
        Object o = null;
        try {
            // Returns null for an inaccessible field. That is the same result as a field holding
            // null.
            o = field.get(this);
        } catch (IllegalAccessException e) {
            return null;
        }
        return o;
    }

    /**
     * Sets the object for the field passed in.
     * @param field Field to set value for
     * @param value value to set
     * @return true upon success else false
     */
    public boolean setFieldObject(Field field, Object value) {
        try {
            // A value of the wrong type or an inaccessible field gives false, and nothing is set.
            field.set(this, value);
        } catch (IllegalAccessException e) {
            return false;
        } catch (IllegalArgumentException e) {
            return false;
        }
        return true;
    }
}
