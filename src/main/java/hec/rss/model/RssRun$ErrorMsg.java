/*
 * Holds a message text and its warning-or-error type, set once by a package-level constructor and
 * read through getters.
 */
package hec.rss.model;

public class RssRun$ErrorMsg
{
	private String message;
	private RssRun$MsgType type;
	
	RssRun$ErrorMsg(String message, RssRun$MsgType type)
	{
		this.message = message;
		this.type = type;
	}
	
	public RssRun$MsgType getType()
	{
		return type;
	}
	
	public String getMessage()
	{
		return message;
	}
}
