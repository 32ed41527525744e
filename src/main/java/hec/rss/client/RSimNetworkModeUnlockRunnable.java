/*
 * Reacts to news that another user unlocked a reservoir system configuration. It acts only when
 * the mode's current network path equals systemPath; then it clears the editing item, warns the
 * user and calls updateGUIState(false).
 */
package hec.rss.client;

import javax.swing.JOptionPane;

class RSimNetworkModeUnlockRunnable implements Runnable {
	private String systemPath;
	private String userName;
	private RSimNetworkMode mode;
	
	RSimNetworkModeUnlockRunnable(RSimNetworkMode mode, String systemPath, String userName) {
		
		this.mode = mode;
		this.systemPath = systemPath;
		this.userName = userName;
		
	}
	
	@Override
	public void run() {
		boolean matched = false;
		// Backslashes become slashes on both sides before comparing, so "C:\a\b" matches "C:/a/b";
		// a null network never matches.
		if ((mode.network != null) && (mode.network.getIdentifier()
					.getPath()
					.replace('\\', '/').equals(systemPath.replace('\\', '/')))) {
			System.out.println("Res System has been unlocked");
			matched = true;
		}
		
		if (matched) {
			mode.allowEditingItem.setSelected(false);
			JOptionPane.showMessageDialog(mode._frame, "Configuration has been unlocked by " + userName, "Warning", JOptionPane.WARNING_MESSAGE);
			mode.updateGUIState(false);
		}
	}
}
