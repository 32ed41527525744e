package hec.rss.wq.util;

import hec.util.I18n;

import java.util.ResourceBundle;

/**
* Overrides {@link I18n} by initializing with a
* ResourceBundle that is specific to the RssWQ project.
*/
public class WqI18n extends I18n{
	/** String used to lookup WQ.property file in resource bundle. */
	public static final String WQ_BUNDLE_NAME= "hec.rss.wq.util.WQ";
	
    static {
        // Loading the bundle here makes a missing WQ bundle fail with MissingResourceException
        // when this class is initialized.
        ResourceBundle.getBundle(WQ_BUNDLE_NAME);
    }    

    protected WqI18n(String name, String bundleName) {
		super(name, bundleName);
	}
	
    /**
     * Returns an I18n for the given name, always backed by the WQ bundle.
     */
    public static WqI18n create(String name){
    	return new WqI18n(name, WQ_BUNDLE_NAME);
    }


}
