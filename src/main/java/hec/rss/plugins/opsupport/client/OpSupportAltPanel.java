/*
 * Editor panel for an alternative's Operation Support tab, shown with a titled border. It meets
 * the alternative-panel and plugin-panel interfaces without storing anything. The fill, clear,
 * delete and set-system calls do nothing, and every save, update and create call returns true.
 */
package hec.rss.plugins.opsupport.client;

import hec.gui.AbstractEditorPanel;
import hec.lang.NamedType;
import hec.model.AltItem;
import hec.rss.client.AlternativePanel;
import hec.rss.model.RssAlt;
import hec.rss.model.RssSystem;
import hec.rss.plugins.PriroVanPluginModelPanel;

import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.BorderFactory;

public class OpSupportAltPanel
 extends AbstractEditorPanel
 implements AlternativePanel, PriroVanPluginModelPanel
{

	public OpSupportAltPanel()
	{
		super (new GridBagLayout());
		buildControls();
	}
	
	protected void buildControls()
	{
		setBorder(BorderFactory.createTitledBorder("Operation Support"));
	}

	public String getTabname()
	{
		return "Operation Support";
	}

	public void fillPanel(NamedType data)
	{
	}
	
	/**
	 * Neither savePanel overload reads its argument, so both succeed for any input, including
	 * null.
	 */
	public boolean savePanel(NamedType data)
	{
		return true;
	}

	public boolean updateAltItemList(Vector<AltItem> altitemList)
	{
		return true;
	}
	
	public boolean createPluginAlternative(RssAlt rssAlt)
	{
		return true;
	}

	public void deleteAltManager(RssAlt rssAlt)
	{
	}
	
	public boolean savePanel(RssAlt rssAlt)
	{
		return true;
	}

	public void setSystem(RssSystem system)
	{
	}
	
	public void clearPanel()
	{
	}


}
