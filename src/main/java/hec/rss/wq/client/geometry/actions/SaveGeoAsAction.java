/*
 * Gives the shared save-as action the geometry file extension, the sub-directory and the type
 * name, and adds a save method typed for geometries.
 */
package hec.rss.wq.client.geometry.actions;

import hec.rss.wq.client.actions.AbstractSaveManagerAsAction;
import hec.rss.wq.model.WqGeometry;

import java.awt.Dialog;

public class SaveGeoAsAction extends AbstractSaveManagerAsAction {
	
	public SaveGeoAsAction(Dialog dialog) {
		super(dialog);
	}
	
	//{{{ saveGeometryAs()
	public WqGeometry saveGeometryAs(WqGeometry geom, String newPathname) {
		// The cast relies on the base saveAs returning a WqGeometry for a geometry input.
		return (WqGeometry)super.saveAs(geom, newPathname);
	}
	//}}}
	
	@Override
	protected String getFileExtension() {
		return ".geometry";
	}

	@Override
	protected String getSubDirectory() {
		return "wq/geometry/";
	}

	@Override
	protected String getTypeName() {
		return WqGeometry.class.getName();
	}
}
