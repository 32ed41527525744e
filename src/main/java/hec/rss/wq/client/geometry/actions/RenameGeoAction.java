/*
 * Renames the geometry selected in the editor and lets the user change its description.
 * renameGeometryAction fills a name dialog with the geometry's current name and description and
 * with the names of every geometry manager in the workspace. Once confirmed, it hands the chosen
 * values to renameGeometry. That method asks the remote file manager for a new file under the new
 * name, then has the workspace move the manager onto it. The description and the editor display
 * change only after both steps succeed; either failure shows a warning and returns.
 */
package hec.rss.wq.client.geometry.actions;

import hec.clientapp.client.ClientApp;
import hec.clientapp.model.ManagerProxy;
import hec.gui.NameDialog;
import hec.io.Identifier;
import hec.lang.UserId;
import hec.rss.wq.client.WaterQualityMode;
import hec.rss.wq.client.geometry.GeometryEditor;
import hec.rss.wq.model.WqGeometry;
import hec.rss.wq.util.WqI18n;

import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import mil.army.usace.hec.rmi.csinterface.RmiFileManager;

public class RenameGeoAction extends AbstractAction {
	//{{{ VARIABLES
	private GeometryEditor _editor;
	//}}}
	
	//{{{ CONSTRUCTOR
	public RenameGeoAction(GeometryEditor editor) {
		super();
		_editor = editor;
		WqI18n.create("Geo.Editor.MenuItem.Rename").configureAction(this);
	}
	//}}}
	
	//{{{ actionPerformed()
	@Override
	public void actionPerformed(ActionEvent e) {
		renameGeometryAction();
	}
	//}}}
	
	//{{{ renameGeometryAction()
	/**
	 * Asks for a new name and description for the selected geometry and
	 * renames it.
	 */
	protected void renameGeometryAction() {
		WqGeometry geom = _editor.getSelectedGeometry();
		String title = WqI18n.create("Geo.RenameGeoDlg.Title").getText();
		NameDialog dialog = new NameDialog(_editor, title, true);
		dialog.setName(geom.getName());
		dialog.setDescription(geom.getDescription());
		// Null entries in the proxy list are skipped, so only real manager names reach the
		// dialog's existing-name list.
		Vector<?> list = ClientApp.Workspace().getManagerProxyList("rss", WqGeometry.class.getName());
		List<String> existingNames = new ArrayList<String>();
		for (int i=0; i<list.size(); i++) {
			ManagerProxy pi = (ManagerProxy)list.get(i);
			if (pi != null) {
				existingNames.add(pi.getName());
			}
		}
		dialog.setExistingNames(existingNames);
		dialog.setVisible(true);
		// Cancelling leaves the geometry's name and description unchanged.
		if (dialog.isCanceled()) {
			return;
		}
		renameGeometry(geom, dialog.getName(), dialog.getDescription());
	}
	//}}}
	
	//{{{ renameGeometry()
	/**
	 * Internal function used by renameGeometryAction() to do the actual
	 * renaming.
	 * @param geom
	 * @param pathname
	 * @param description
	 */
	private void renameGeometry(WqGeometry geom, String pathname, String description) {
		// The new name becomes a workspace identifier with the ".geometry" extension, and that
		// identifier is what the file manager creates.
		Identifier id = ClientApp.Workspace().getManagerIdentifier("rss", WqGeometry.class.getName(), pathname, ".geometry");
		RmiFileManager fm = (RmiFileManager)ClientApp.app().getFileManager().getRemote();
		Identifier fid = null;
		try {
			// A RemoteException is only printed, and fid stays null, so the user sees the same
			// existing-file warning as when newFile returns null.
			fid = fm.newFile(UserId.getUserId(), id);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		if (fid == null) {
			String msg = WqI18n.create("Geo.RenameGeoDlg.Msg.ExistingFile").format(id.getPath());
			String title = WqI18n.create("Geo.RenameGeoDlg.Msg.ExistingFile.Title").getText();
			JOptionPane.showMessageDialog(_editor, msg, title, JOptionPane.WARNING_MESSAGE);
			return;
		}
		// When the workspace rename fails, the warning names the geometry by its current name and
		// the new description is not applied.
		if (!ClientApp.Workspace().renameManager("rss", geom, fid)) {
			String msg = WqI18n.create("Geo.RenameGeoDlg.RenameFailed").format(geom.getName());
			String title = WqI18n.create("Geo.RenameGeoDlg.RenameFailed.Title").getText();
			JOptionPane.showMessageDialog(_editor, msg, title, JOptionPane.WARNING_MESSAGE);
			return;
		}
		geom.setDescription(description);
		_editor.getSelectorPanel().setDescription(description);
		_editor.getSelectorPanel().getComboBox().repaint();
		// The cast expects the frame's current mode to be a WaterQualityMode; any other mode
		// throws ClassCastException here.
		WaterQualityMode wm = (WaterQualityMode)ClientApp.frame().getCurrentMode();
		wm.refreshGeometryField();
	}
	//}}}

}
