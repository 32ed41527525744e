/*
 * Properties store for the file "rss/hec.rssWqDraw.properties". Each constructor replaces the
 * inherited properties member with a fresh, empty Properties whose save writes through store.
 * Because Properties.save ignores I/O errors, this override lets a failed write surface as a
 * RuntimeException. addProperties merges extra entries into that member.
 */
package hec.rss.client;

import hec.clientapp.properties.HECRemoteProperties;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Editor properties file for HecRssWqDraw
 */
public final class HecRssWqDrawProperties extends HECRemoteProperties
{
	public HecRssWqDrawProperties()
	{
		super("rss/hec.rssWqDraw.properties");
		// createProperties returns its argument unchanged, so the new instance starts empty.
		properties = createProperties(new Properties()
                {
                    @Override
                    public void save(OutputStream out, String comments)
                    {
                        try
                        {
                            this.store(out, comments);
                        }
                        catch (IOException e)
                        {
                            throw new RuntimeException(e);
                        }
                    }
                });
	}
	
	

	/**
	 * Same replacement as the no-argument constructor, with the extra int passed on to the
	 * superclass.
	 */
	public HecRssWqDrawProperties(int i)
	{
		super("rss/hec.rssWqDraw.properties", i);
		properties = createProperties(new Properties()
                {
                    @Override
                    public void save(OutputStream out, String comments)
                    {
                        try
                        {
                            this.store(out, comments);
                        }
                        catch (IOException e)
                        {
                            throw new RuntimeException(e);
                        }
                    }
                });
	}

	/**
	 * create the properties for the editor
	 */
	public Properties createProperties(Properties props)
	{
		return props;
	}

	/**
	 * add the properties to the private properties member
	 */
	public void addProperties(Hashtable props)
	{
		// Every key and value must be a String, or the casts throw ClassCastException. A key
		// already present is overwritten with the new value.
		Enumeration keys = props.keys();
		while(keys.hasMoreElements())
		{
			String key = (String)keys.nextElement();
			String value = (String)props.get(key);
			properties.put(key, value);
		}
	}
}
