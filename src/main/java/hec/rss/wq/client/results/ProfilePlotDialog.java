/*
 * Keeps the inherited animated profile plot dialog unchanged except that, after construction, a
 * menu-bar menu titled "parameter" in any letter case is retitled "Constituent".
 */
package hec.rss.wq.client.results;

import hec.gfx2d.profilePlot.AnimatedProfileG2dDialog;

import java.awt.Frame;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

public class ProfilePlotDialog extends AnimatedProfileG2dDialog
{

	public ProfilePlotDialog( Frame parent, String title, boolean modal, Vector dataObjects, Vector colorObjects, boolean showTime, boolean showColorGroup )
	{
		super( parent, title, modal, dataObjects, colorObjects, showTime, showColorGroup );

		// The renaming runs once in the constructor, so menus added later keep their titles.
		JMenuBar mb = this.getJMenuBar( );
		int n = mb.getMenuCount( );
		for ( int i = 0; i < n; i++ )
		{
			JMenu mn = mb.getMenu( i );
			if ( mn.getText( ).equalsIgnoreCase( "parameter" ) )
			{
				mn.setText( "Constituent" );
			}
		}
	}

}
