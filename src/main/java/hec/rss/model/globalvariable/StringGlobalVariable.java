/*
 * A string global variable whose value lives in the inherited globalVariableData and which is
 * either free form or limited to a selection list. hasValidValue checks a non-empty value: in
 * selection mode it must be in the list, and in free-form mode each character must fit the chosen
 * character set and, when the INVALID_CHARS_PROPERTY system property is true, must not be an
 * invalid character. outputReport writes the same settings as XML attributes. clone and the
 * reflective field accessors serve copying and editing.
 */
package hec.rss.model.globalvariable;

import hec.lang.annotation.Scriptable;
import hec.rss.model.RssSystem;
import hec.rss.model.reports.AlternativeInputReport;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import org.apache.commons.lang3.CharUtils;
import org.jdom.Element;

public class StringGlobalVariable extends BaseGlobalVariable implements GlobalVariable
{
	/**
	 * Read with Boolean.getBoolean, so it counts as set only when the system property equals
	 * "true", ignoring case.
	 */
	public static final String INVALID_CHARS_PROPERTY = "GvEditor.StringGV.hasInvalidChars";
	private boolean _isFreeForm = true; //Free form=true; Selection list form = false
	private CharacterSetType _characterSetType = CharacterSetType.ASCII;
	private boolean _isCaseSensitive = false;
	/**
	 * Exposed by getInvalidCharacters only while INVALID_CHARS_PROPERTY is true.
	 */
	private List<Character> _invalidCharacters = new ArrayList<Character>();
	private List<String> _selectionList = new ArrayList<String>();
	private boolean _isFilePath;
	
	public StringGlobalVariable()
	{
		super();
		_isFreeForm = true;
	}
	
	public StringGlobalVariable(RssSystem system)
	{
		super(system);
		_isFreeForm = true;
	}

	@Override 
	public StringGlobalVariable clone()
	{
		// super.clone copies fields shallowly, so both lists are replaced with new ones to stop
		// the copy sharing list objects with this instance.
		StringGlobalVariable copy = (StringGlobalVariable) super.clone();
		// The copy gets whatever getInvalidCharacters returns, which is an empty list while the
		// system property is not true.
		copy.setInvalidCharacters(cloneInvalidCharacters(getInvalidCharacters()));
		copy.setSelectionList(cloneSelectionList(getSelectionList()));

		return copy;
	}
	
	/**
	 * Builds a fresh ArrayList, so the copy can be modified even though getSelectionList hands in
	 * a read-only view; the strings themselves are shared.
	 */
	private List<String> cloneSelectionList(List<String> list)
	{
		List<String> copy = new ArrayList<String>();
		List<String> copyFrom = new ArrayList<String>();
		copyFrom.addAll(list);
		for(int i=0; i<copyFrom.size(); i++)
		{
			String s = copyFrom.get(i);
			copy.add(s);
		}
		return copy;
	}
	
	private List<Character> cloneInvalidCharacters(List<Character> list)
	{
		List<Character> copy = new ArrayList<Character>();
		List<Character> copyFrom = new ArrayList<Character>();
		copyFrom.addAll(list);
		for(int i=0; i<copyFrom.size(); i++)
		{
			Character s = copyFrom.get(i);
			copy.add(s);
		}
		return copy;
	}

	public CharacterSetType getCharacterSetType()
	{
		return _characterSetType;
	}

	public void setCharacterSetType(CharacterSetType selectedItem)
	{
		_characterSetType = selectedItem;
		
	}

	@Override
	public GlobalVariableType getType()
	{
		return GlobalVariableType.STRING;
	}
	
	@Scriptable
	public String getValue()
	{
		String value = null;
		if(this.globalVariableData != null)
		{
			value = this.globalVariableData.getValue();
		}
		return value;
	}

	@Scriptable
	public void setValue(String value)
	{
		// Input variables keep their value; with no globalVariableData the call also does nothing.
		if(isInput())
		{
			//Input value shouldn't be changed.
			return;
		}
		
		if(this.globalVariableData != null)
		{
			this.globalVariableData.setValue(value);
		}
	}

	public boolean isFreeform()
	{
		return _isFreeForm;
	}

	public void setFreeForm(boolean freeform)
	{
		_isFreeForm = freeform;
	}

	public boolean isCaseSensitive()
	{
		return _isCaseSensitive;
	}

	public void setCaseSensitive(boolean caseSensitive)
	{
		_isCaseSensitive = caseSensitive;
	}

	/**
	 * @return the invalid characters, or an empty list when the invalid character
	 * system property is not set
	 */
	public List<Character> getInvalidCharacters()
	{
		// When the property is true the live field is returned, not a copy, so changes to it
		// change this variable; otherwise changes to the returned list are lost.
		List<Character> invalidCharacters = new ArrayList<Character>();
		if(Boolean.getBoolean(INVALID_CHARS_PROPERTY))
		{
			invalidCharacters = _invalidCharacters;
		}
		return invalidCharacters;
	}

	public void setInvalidCharacters(List<Character> invalidCharacters)
	{
		_invalidCharacters = invalidCharacters;
	}

	@Scriptable
	public List<String> getSelectionList()
	{
		// Read-only view; appendToSelectionList changes the underlying field directly.
		return Collections.unmodifiableList(_selectionList);
	}

	/**
	 * @return the 1 based index of the value in the selection list, -1 if it is not
	 * in the list, or -2 if there is no selection list or no value
	 */
	@Scriptable
	public int getSelectionListIndex()
	{
		// Example: with list [A, B, C] and value "B", indexOf gives 1 and the result is 2; value
		// "D" gives -1; a free-form variable gives -2.
		int index = -2;
		if(isSelection())
		{	
			String value = null;
			if(globalVariableData != null)
			{
				value = this.globalVariableData.getValue();
			}
			if(value != null)
			{
				index = _selectionList.indexOf(value);
				if(index != -1)
				{
					//return 1 based index.
					index = index + 1;
				}
			}
		}
		
		

		return index;
	}

	@Scriptable
	public int getSelectListLength()
	{
		return _selectionList.size();
	}

	@Scriptable
	public void appendToSelectionList(String selection)
	{
		// Ignores null and values already present.
		if((selection != null) && !(_selectionList.contains(selection)))
			_selectionList.add(selection);
	}

	@Scriptable
	public boolean isSelection()
	{
		if(!isFreeform())
		{
			return true;
		}
			
		return false;
	}

	@Scriptable
	public void setSelectionList(List<String> asList)
	{
		// Stored by reference, so later appends also change the caller's list and need it to
		// support add.
		_selectionList = asList;
		
	}

	@Override
	public String getDescriptiveText()
	{
		String in = isInput()?"Input ":"Output ";
		String description = in + "String " + getName();
		return description;
	}
	
	@Override
	@Scriptable
	public String hasValidValue()
	{
		// A null value fails instanceof, so an unset value counts as valid.
		Object valueObject = getValue();
		if(!(valueObject instanceof String))
		{
			return null;
		}

		String value = (String)valueObject;

		if(value.isEmpty())
		{
			return null;
		}

		StringBuilder sb = new StringBuilder();
		// Selection mode returns its first error at once, while free-form checks collect messages
		// in sb.
		if(!isFreeform())
		{
			//selection list
			String errorMessage = checkSelectionList(String.valueOf(value));
			if(errorMessage != null)
			{
				return errorMessage;
			}
		}
		else
		{
			//freeform
			if(getCharacterSetType() == CharacterSetType.ALPHABETIC)
			{
				// Example: "ab1" fails at '1' and the message names that character.
				String errorMessage = checkValuesCharacterSet(value, Character::isAlphabetic);
				if(errorMessage != null)
				{
					sb.append(errorMessage);
				}
			}
			else if(getCharacterSetType() == CharacterSetType.ALPHANUMERIC)
			{
				String errorMessage = checkValuesCharacterSet(value, Character::isLetterOrDigit);
				if(errorMessage != null)
				{
					sb.append(errorMessage);
				}
			}
			else if(getCharacterSetType() == CharacterSetType.ASCII)
			{
				String errorMessage = checkValuesCharacterSet(value, CharUtils::isAscii);
				if(errorMessage != null)
				{
					sb.append(errorMessage);
				}
			}
		}
		
		//freeform values are also checked against the invalid characters
		if(isFreeform())
		{
			// Empty unless the system property is true, in which case no invalid-character check
			// runs.
			List<Character> invalidCharacters = getInvalidCharacters();
			if(invalidCharacters != null && !invalidCharacters.isEmpty())
			{
				String errorMessage = checkInvalidChars(value, invalidCharacters);
				if(errorMessage != null)
				{
					if(sb.length() > 0)
					{
						// Separates the character-set message from the invalid-character message.
						sb.append("\n");
					}
					sb.append(errorMessage);
				}
			}
		}
		
		if(sb.length() > 0)
		{
			return sb.toString();
		}
		return null;
	}
	
	@Override
	public void outputReport(AlternativeInputReport report, Element parentElement)
	{
		super.outputReport(report, parentElement);
		
		// Selection variables list their choices as Selection1..SelectionN attributes on one child
		// element; free-form variables write their settings instead.
		boolean isSelectionList = isSelection();
		parentElement.setAttribute("HasSelectionList", String.valueOf(isSelectionList));
		
		if(isSelectionList)
		{
			List<String> values = getSelectionList();
			Element valuesElement = new Element("SelectionList");
			parentElement.addContent(valuesElement);
			for(int i=0; i < values.size(); i++)
			{
				valuesElement.setAttribute("Selection" + (i+1), values.get(i));
			}
		}
		else
		{
			parentElement.setAttribute("FreeForm", String.valueOf(isFreeform()));
			parentElement.setAttribute("CharacterSetType", getCharacterSetType().toString());
			parentElement.setAttribute("CaseSensitive", String.valueOf(isCaseSensitive()));			
			
			List<Character> invalidCharacters= getInvalidCharacters();
			if((invalidCharacters != null) && !invalidCharacters.isEmpty())
			{
				// The invalid characters go into a child element also named SelectionList, told
				// apart by InvalidChar1..N attribute names.
				Element invalidElement = new Element("SelectionList");
				parentElement.addContent(invalidElement);
				for(int i=0; i < invalidCharacters.size(); i++)
				{
					invalidElement.setAttribute("InvalidChar" + (i+1), String.valueOf(invalidCharacters.get(i)));
				}
			}
		}
	}

	private String checkInvalidChars(String value, List<Character> invalidCharacters)
	{
		// The property is checked again here, so the method returns null while it is not true,
		// whatever list is passed.
		if(Boolean.getBoolean(INVALID_CHARS_PROPERTY))
		{
			char[] charArray = value.toCharArray();
			for(int i=0; i<charArray.length; i++)
			{
				if(invalidCharacters.contains(charArray[i]))
				{
					String errorMessage = "Character '" + String.valueOf(charArray[i]) + 
						"' for String Global Variable " + this.getName() + " is an invalid character";
					return errorMessage;
				}			
			}
		}
		return null;
	}

	private String checkValuesCharacterSet(String value, Function<Character, Boolean> func)
	{
		// Each UTF-16 char is tested alone, so the two halves of a surrogate pair are checked
		// separately.
		char[] charArray = value.toCharArray();
		for(int i=0; i<charArray.length; i++)
		{
			if(!func.apply(charArray[i]))
			{
				String errorMessage = "Character '" + String.valueOf(charArray[i]) + 
					"' for String Global Variable " + this.getName() + " not in selected character set";
				return errorMessage;
			}			
		}
		
		return null;
	}
	
	private String checkSelectionList(String value)
	{
		List<String> selectionList = this.getSelectionList();
		// The match uses String.equals, so it is exact; _isCaseSensitive is not consulted here.
		if(selectionList.contains(value))
		{
			return null;
		}
		else
		{
			String errorMessage = "Value (" + String.valueOf(value) + ") for String Global Variable " + this.getName() + 
					" is not in the selection list";
			return errorMessage;
		}
	}

	@Override
	public Object getFieldObject(Field field)
	{
		Object object = null;
		try
		{
			// Reads the field reflectively on this object and falls back to the superclass when
			// access is refused.
			object = field.get(this);
		}
		catch(IllegalAccessException e)
		{
			return super.getFieldObject(field);
		}
		return object;
	}
	
	@Override
	public boolean setFieldObject(Field field, Object value)
	{
		try
		{
			// An IllegalArgumentException, such as from a value of the wrong type, is also passed
			// to the superclass.
			field.set(this, value);
			return true;
		}
		catch(IllegalAccessException e)
		{
			return super.setFieldObject(field, value);
		}
		catch(IllegalArgumentException e)
		{
			return super.setFieldObject(field, value);
		}
	}

	public boolean isFilePath()
	{
		return _isFilePath;
	}

	public void setFilePath(boolean filePath)
	{
		_isFilePath = filePath;
	}

	@Override
	public GlobalVariable cloneGlobalVariable()
	{
		// Returns the deep-list copy made by clone.
		return this.clone();
	}
}
