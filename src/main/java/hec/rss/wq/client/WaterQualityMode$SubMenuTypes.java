/*
 * Menu item kinds, each holding a name string identical to its own constant identifier.
 */
package hec.rss.wq.client;

/**
 * For naming menu components.
 */
enum SubMenuTypes
{
	New("New"),
	Open("Open"),
	Save("Save"),
	Edit("Edit"),
	Delete("Delete"),
	SaveAs("SaveAs");
	
	private String _name;
	
	SubMenuTypes(String name)
	{
	   _name = name;
	}
	
	public final String getName()
	{
		return _name;
	}
}
