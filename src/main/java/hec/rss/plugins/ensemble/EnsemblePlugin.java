/*
 * Registers the ensemble alternative data type and the ensemble tab with the host application.
 * Creating the single instance runs the constructor, which registers EnsembleAltPluginData with
 * AltPluginDataFactory under the ENSEMBLE key. main(String[]) then adds an EnsemblePanel tab to
 * the alternative editor, but only when a client app is running and that app is RSS.
 */
package hec.rss.plugins.ensemble;

import hec.client.RunObserver;
import hec.clientapp.client.ClientApp;
import hec.event.ActiveRunChangeListener;
import hec.lang.ClientAppCheck;
import hec.rss.client.AlternativeEditor;
import hec.rss.client.RSS;
import hec.rss.plugins.ensemble.model.EnsembleAltPluginData;
import hec.rss.plugins.factories.AltPluginDataFactory;
import hec.rss.plugins.model.PluginAltTabObject;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class EnsemblePlugin implements RunObserver, ActiveRunChangeListener, ActionListener, MenuListener{

	 /**
	  * The instance is built eagerly during class initialization, so any use of a static member,
	  * including main or getPlugin, registers the plugin data class first.
	  */
	 private static EnsemblePlugin instance = new EnsemblePlugin();
	 private EnsemblePlugin()
	 {
		 AltPluginDataFactory.getFactory().addAltPluginData(AltPluginDataFactory.ENSEMBLE, EnsembleAltPluginData.class);
	 }
	
	@Override
	public void runComplete(Object run) {
	
	}

	@Override
	public void activeRunChanged(ChangeEvent e) {

	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		
	}
	
	public static void main(String[] args)
	{
		
		// Returns without adding anything when there is no client app or it is not an RSS app, so
		// the tab only appears in RSS.
		if(!ClientAppCheck.haveClientApp())
		return;
		if(!(ClientApp.app() instanceof RSS))
		return;
		/*
		 * all this will do is add a tab to the ALT editor
		 */
		AlternativeEditor.addPluginTabObject(new PluginAltTabObject(true, AltPluginDataFactory.ENSEMBLE, hec.rss.plugins.ensemble.client.EnsemblePanel.class, -1));
	}
	
	public static void main(Object[] args)
	{

	}

	
	public static EnsemblePlugin getPlugin() {
		return instance;
	}

	
	@Override
	public void menuCanceled(MenuEvent e) {
		System.out.println("MenuListener.menuCanceled TODO implement me");
		
	}

	
	@Override
	public void menuDeselected(MenuEvent e) {
		System.out.println("MenuListener.menuDeselected TODO implement me");
		
	}

	
	@Override
	public void menuSelected(MenuEvent e) {
		
	}

}
