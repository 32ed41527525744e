package hec.rss.model;

import java.lang.reflect.Field;
import java.util.List;

public class ElementHotstartState extends HotstartState 
{
  /**
   * Not serialized. After deserialization or the no-arg constructor, setElement must run before
   * saveState or restoreState.
   */
  private transient Element _element = null;

  public ElementHotstartState() 
  {
    super();
  }

  /**
   * Constructor
   * @param element the element whose state is saved and restored
   */
  public ElementHotstartState(Element element) 
  {
    // The element's name and class name are passed to the saved state.
    super(element.getName(), element.getClass().getName());
    _element = element;
  }

  public boolean restoreState()
  {
    // Does the element have an associated function object?
    if (_element.getFunction() != null) {
      // An element with a function restores only through that function. Children are consulted
      // only when there is no function.
      return _element.getFunction().restoreHotstartState( this);
    } else {
      // There is no function, but there may be children elements.  Allow child elements to restore their state.
      Element child;
      int nchildren = _element.getChildElementCount();
      List elementVector = _element.getElementVector();
      // The loop is bounded by getChildElementCount, and null entries are skipped.
      for (int i=0; i<nchildren; ++i) {
        child = (Element) elementVector.get( i);
        if (child != null) {
          // If any of the children are unable to restore their state,
          // or themselves from hotstart, then this element and all elements that
          // follow have to recompute anyway.  Return false immediately.
          if (!child.restoreHotstartState( this))
            return false;
        }
      }
    }
    return true;
  }

  public void saveState(int exportOption)
  {
    // Does the element have an associated function object?
    if (_element.getFunction() != null) {
      // Unlike restoreState, saving runs both the function and every non-null child.
      _element.getFunction().saveHotstartState( this, exportOption);
    }
     // There may be children elements to save.  Allow child elements to save their state.
    Element child;
    int nchildren = _element.getChildElementCount();
    List elementVector = _element.getElementVector();
    for (int i=0; i<nchildren; ++i) {
      child = (Element) elementVector.get( i);
      if (child != null) {
        child.saveHotstartState( this, exportOption);
      }
    }
  }

  public Element getElement() { return _element; }
  void setElement( Element element) { _element = element; }
  
  /**
   * Returns the value of the specified field. If the field can be returned by this
   * class, return the value, else, method must be invoked on super class.
   */
  public Object getFieldObject(Field field)
  {
    try {
      return field.get(this);
    } catch (IllegalAccessException n) {
      return super.getFieldObject(field);
    }
  }

  /**
   * Sets the specified field for this class. If the field is of type variable
   * eligible to be set for this class, set it. If not, have super class
   * implement the method to see if it can be handled by it.
   * @return true if field was set, else return false
   */  
  public boolean setFieldObject(Field field, Object value)
  {
    try {
      // Set the object, but what type is it?
      field.set(this, value); 
      return true;
    } catch (IllegalAccessException n) {
      return super.setFieldObject(field, value);
    } catch (IllegalArgumentException e) {
      return super.setFieldObject(field, value);
    }
  }    
}
