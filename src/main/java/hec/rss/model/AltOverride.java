/*
 * Holds an enabled flag, a text and an original value. The flag and text can change after
 * construction; the original value is set only by the three-argument constructor and is null
 * otherwise.
 */
package hec.rss.model;

public class AltOverride 
{
	private boolean enabled;
	private String text;
	private String originalValue = null;

	public AltOverride() 
	{
		
	}
	
	public AltOverride(boolean enabled, String text, String originalValue) 
	{
		this.enabled = enabled;
		this.text = text;
		this.originalValue = originalValue;
	}

	public void setEnabled(boolean enabled) 
	{
		this.enabled = enabled;
	}

	public boolean isEnabled() 
	{
		return enabled;
	}

	public void setText(String text) 
	{
		this.text = text;
	}

	public String getText() 
	{
		return text;
	}
	
	public String getOriginalValue() 
	{
		return originalValue;
	}
}
