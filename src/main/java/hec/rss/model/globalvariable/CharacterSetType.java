/*
 * Names three character set choices, each showing its display name through toString.
 */
package hec.rss.model.globalvariable;

public enum CharacterSetType{
    ASCII("ASCII"),
    ALPHANUMERIC("Alphanumeric"),
    ALPHABETIC("Alphabetic");
	
	CharacterSetType(String aName){
		this._name = aName;
	}
	public final String toString() {return _name;}
	private String _name;
}
