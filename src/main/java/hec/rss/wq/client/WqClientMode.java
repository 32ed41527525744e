/*
 * Contract a client mode implements so water-quality editors can reach its mass injection
 * managers, its editor launcher and the selected observed dataset.
 */
package hec.rss.wq.client;

import hec.rss.wq.client.massinjection.MassInjectionEditor;
import hec.rss.wq.client.metstation.MetStationSetDialog;
import hec.rss.wq.model.MetData;
import hec.rss.wq.model.ObsDatasetManager;
import hec.rss.wq.model.massinjection.MassInjectionManager;
import hec.rss.wq.model.massinjection.MassInjectionSetManager;
import hec.wqengineimpl.massInjection.WQMassInjectionSite;

public interface WqClientMode
{
    MassInjectionSetManager getMassInjectionSetManager();
    /**
     * Opens an editor for the given mass injection site and returns it.
     */
    MassInjectionEditor displayMassInjectionEditor(WQMassInjectionSite mi);
    MassInjectionManager getMassInjectionMgr();
    WaterQualityEditors getEditorLaucher();
	/**
	 * Opens the met station set dialog for the given MetData and returns it.
	 */
	MetStationSetDialog displayMetDataSetEditor(MetData metData);
	ObsDatasetManager getSelectedObsDataSet();
}
