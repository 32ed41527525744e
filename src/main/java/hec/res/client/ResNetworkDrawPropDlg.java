/*
 * Dialog for editing how the reservoir network is drawn on the map, with one tab each for reaches,
 * junctions, reservoirs and diversions. Showing it finds the network glyph on the map panel and
 * loads the glyph's data into the four panels. Apply gathers the shared draw property data, saves
 * it, pushes the panels' data back into the glyph and repaints the map. OK applies and closes,
 * Cancel or closing the window only hides it, and isOK reports which one ended the last showing.
 * Static helpers convert between colours, fonts and the strings used for them.
 */
package hec.res.client;

import hec.clientapp.client.ClientApp;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComboBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTabbedPane;

public class ResNetworkDrawPropDlg extends RmaJDialog implements ChangeListener
{
	/**
	 * Set only by the OK button and cleared each time the dialog is shown or cancelled, so it
	 * tells a caller whether the last showing ended with OK; hiding while it is true repaints the
	 * map.
	 */
	boolean				_isOK = false;
	
	// draw properties panel
	public ResNetworkDPReach 	dpReach = new ResNetworkDPReach ();
	public ResNetworkDPJunction 	dpJunction = new ResNetworkDPJunction ();
	public ResNetworkDPDiversion 	dpDiversion = new ResNetworkDPDiversion ();
	public ResNetworkDPReservoir 	dpReservoir = new ResNetworkDPReservoir ();

	/**
	 * Glyph whose draw data the panels edit; it is looked up on showing if nothing has set it, and
	 * it stays null when no matching glyph is on the map, in which case Apply only saves
	 * properties and repaints.
	 */
	ResNetworkGlyph _glyph = null;
	
	RmaJTabbedPane tabbedPanel;
   	ButtonCmdPanel ButtonPanel;

	public ResNetworkDrawPropDlg (Frame parent, boolean modal)
	{
		super (parent, modal);

		setTitle ("ResPrm Network Draw Properties");
		getContentPane().setLayout (new GridBagLayout());
		// Calls the override below; with no glyph and the OK flag false, this only hides the
		// dialog.
		setVisible (false);
		setSize (430, 400);
		 
		tabbedPanel = new RmaJTabbedPane ();
		getContentPane().add (tabbedPanel, new GridBagConstraints(0, 0, 1, 1, 1, 1,
										   GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 
										   RmaInsets.insets (5,5,0,5), 0, 0));
	 
		ButtonPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON | ButtonCmdPanel.APPLY_BUTTON);
		ButtonPanel.setApplyAlwaysOn(true);
		getContentPane().add (ButtonPanel, new GridBagConstraints(0, 1, 1, 1, 1, 0,
										  GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, 
										  RmaInsets.insets (5,5,5,5), 0, 0));

		SymWindow aSymWindow = new SymWindow();
		this.addWindowListener(aSymWindow);
		registerEnterKey (true);
		registerEscapeKey (true);
	 	
		ButtonPanel.addCmdPanelListener(new ButtonCmdPanelListener()
     		{
        		public void buttonCmdActionPerformed(ActionEvent e)
        		{
        	   	// The event ID carries which button was pressed, using the same flag constants
        	   	// passed to the panel above.
        	   	switch (e.getID())
          	   	{ 
           	  		case ButtonCmdPanel.OK_BUTTON:
 	    				OKButton_mouseClicked(e);   
	 	   
	    				break;
	 	   
          	  		case ButtonCmdPanel.APPLY_BUTTON:
		 				ApplyButton_mouseClicked(e);
	 	   
	    				break;

           	 		 case ButtonCmdPanel.CANCEL_BUTTON:
		 				CancelButton_mouseClicked(e);
	 	   
	    				break;
          	  }
        	}
        });		

		tabbedPanel.addTab("Reach", null, dpReach);
		tabbedPanel.addTab("Junction", null, dpJunction);
		tabbedPanel.addTab("Reservoir", null, dpReservoir);
		tabbedPanel.addTab("Diversion", null, dpDiversion);
		
		tabbedPanel.addChangeListener (this);
		// pack resizes the dialog to the preferred size of the tabs and buttons, so it supersedes
		// the fixed size set earlier.
		pack ();
	}

	public ResNetworkDrawPropDlg (Frame parent, String title, boolean modal)
	{
	 	this(parent, modal);
		setTitle (title);
	}

	public void setVisible (boolean value)
	{
		if (value && _glyph == null)
		{
			// Lookup is by class name; if no network glyph is on the map, a second glyph class is
			// tried by its fully qualified name, and the cast requires that glyph to be a
			// ResNetworkGlyph.
			_glyph = (ResNetworkGlyph) ClientApp.app().frame().getMapPanel()
				.findGlyphOfClass(ResNetworkGlyph.class.getName());
			if (_glyph == null)
			{
				// try forecast alt glyph
				_glyph = (ResNetworkGlyph) ClientApp.app().frame().getMapPanel()
						.findGlyphOfClass("wcds.cavi.client.ForecastAltGlyph");
			}
			// Loads the found glyph's data into the four panels; a null result leaves the panels
			// as they were.
			setGlyph (_glyph);
		}
		
		if (value == true)
		{ 
			//center in parent window
			Rectangle rectParent=getParent().getBounds();
			Rectangle rectThis=getBounds();

			// Centres the dialog over its parent: a parent at x 100 that is 800 wide, with a
			// dialog 430 wide, gives x = 100 + (800 - 430) / 2 = 285.
			int x=rectParent.x + (rectParent.width  - rectThis.width ) / 2;
			int y=rectParent.y + (rectParent.height - rectThis.height) / 2;

			setLocation (x, y);
			// Reset on every showing so that a window close or Cancel reports not-OK.
			_isOK = false;
		}
		else
		{
			// Only a close by OK repaints here; Apply repaints on its own.
			if (_isOK)
				ClientApp.app().frame().getMapPanel().paintMap();
		}
		// Called last so a modal dialog is placed and loaded before super.setVisible blocks.
		super.setVisible (value);
	}

    public void stateChanged(ChangeEvent evt) 
    {
    }

	class SymWindow extends WindowAdapter
	{
		public void windowClosing (WindowEvent event)
		{
			Object object = event.getSource();

			// Only close events from this dialog itself are handled.
			if (object == ResNetworkDrawPropDlg.this)
				Dialog1_WindowClosing(event);
		}
	}

	void Dialog1_WindowClosing (WindowEvent event)
	{
		setVisible (false);
	}

	void OKButton_mouseClicked(ActionEvent event)
      {
         // The flag is set before hiding so that setVisible repaints the map; Apply then saves,
         // updates the glyph and repaints again.
         _isOK = true;
         setVisible (false);
         ApplyButton_mouseClicked(event);
      }

	void ApplyButton_mouseClicked(ActionEvent event)
	{
		// Collects the current settings from each of the four shared draw property data objects
		// into one property set and saves it, before the glyph is updated.
		ResDrawProperties props = ResDrawPropertiesFactory.getDrawProperties();
	
		props.addProperties(ResNetworkDPReservoirData.getInstance().getProperties());
		props.addProperties(ResNetworkDPDiversionData.getInstance().getProperties());
		props.addProperties(ResNetworkDPReachData.getInstance().getProperties());
		props.addProperties(ResNetworkDPJunctionData.getInstance().getProperties());
		
		props.saveProperties();
		
		if (_glyph != null)
		{
			// Copies each panel's data into the glyph, the reverse of setGlyph.
			_glyph.setJunctionData (dpJunction.getJunctionData());
			_glyph.setReachData (dpReach.getReachData());
			_glyph.setReservoirData (dpReservoir.getReservoirData());
			_glyph.setDiversionData (dpDiversion.getDiversionData());
		}
		ClientApp.app().frame().getMapPanel().paintMap();
	}
	
	void CancelButton_mouseClicked(ActionEvent event)
	{
		// The dialog is hidden while the flag still holds false from showing, so no repaint
		// happens.
		setVisible (false);
        _isOK = false;
	}

   public boolean isOK()
    {
         return _isOK;
    }
    
	// Translates a Color into a part of a String.
	// Example. Color.red returns "red".
	static String colorToName (Color c)
	{
		String str;
		
		if (c.equals(Color.black))
			str = "black";
		else if (c.equals(Color.blue))
			str = "blue";
		else if (c.equals(Color.cyan))
			str = "cyan";
		else if (c.equals(Color.darkGray))
			str = "darkGray";
		else if (c.equals(Color.gray))
			str = "gray";
		else if (c.equals(Color.lightGray))
			str = "lightGray";
		else if (c.equals(Color.green))
			str = "green";
		else if (c.equals(Color.magenta))
			str = "magenta";
		else if (c.equals(Color.pink))
			str = "pink";
		else if (c.equals(Color.red))
			str = "red";
		else if (c.equals(Color.white))
			str = "white";
		else if (c.equals(Color.yellow))
			str = "yellow";
		else if (c.equals(Color.orange))
			str = "orange";
		else					
			str = "custom...";

		return str;
	}

	/**
	 * Inverse of colorToName; it returns null for "custom..." and any other unknown name, and a
	 * null string throws NullPointerException.
	 */
	static Color parseColor (String s)
	{
		Color color = null;

		if (s.equals("blue"))
			color = Color.blue;
		else if (s.equals("black"))
			color = Color.black;
		else if (s.equals("cyan"))
			color = Color.cyan;
		else if (s.equals("darkGray"))
			color = Color.darkGray;
		else if (s.equals("gray"))
			color = Color.gray;
		else if (s.equals("green"))
			color = Color.green;
		else if (s.equals("lightGray"))
			color = Color.lightGray;
		else if (s.equals("magenta"))
			color = Color.magenta;
		else if (s.equals("pink"))
			color = Color.pink;
		else if (s.equals("red"))
			color = Color.red;
		else if (s.equals("white"))
			color = Color.white;
		else if (s.equals("yellow"))
			color = Color.yellow;
		else if (s.equals("orange"))
			color = Color.orange;
	
		return color;
	}
	
	/**
	 * Reads a font saved as name-style-size with a numeric style, the form the draw property data
	 * classes write (e.g. "SansSerif-1-12"); any other text goes to Font.decode.
	 */
	static Font parseFont (String s)
	{
		int sizeSep = s.lastIndexOf('-');
		// For "SansSerif-1-12", sizeSep is 11 and styleSep is 9, giving name "SansSerif", style 1
		// and size 12. "Dialog-bold-12" fails parseInt on "bold" and falls through to Font.decode.
		// styleSep must be above 0, so an empty name also goes to decode.
		int styleSep = sizeSep > 0 ? s.lastIndexOf('-', sizeSep - 1) : -1;
		if (styleSep > 0)
		{
			try
			{
				return new Font(s.substring(0, styleSep), Integer.parseInt(s.substring(styleSep + 1, sizeSep)),
					Integer.parseInt(s.substring(sizeSep + 1)));
			}
			catch (NumberFormatException e)
			{
			}
		}
		return Font.decode(s);
	}
	
	/**
	 * Items are added in the order the combo box shows them; the last one, "custom...", has no
	 * colour in parseColor.
	 */
	static void addColorItems (JComboBox comboBox)
	{
		comboBox.addItem ("black");
		comboBox.addItem ("blue");
		comboBox.addItem ("cyan");
		comboBox.addItem ("darkGray");
		comboBox.addItem ("gray");
		comboBox.addItem ("green");
		comboBox.addItem ("lightGray");
		comboBox.addItem ("magenta");
		comboBox.addItem ("pink");
		comboBox.addItem ("red");
		comboBox.addItem ("white");
		comboBox.addItem ("yellow");
		comboBox.addItem ("orange");
		comboBox.addItem ("custom...");
	}
	
	/**
	 * Can be called before showing to target a given glyph; a null glyph is stored but leaves the
	 * panels unchanged, and the next showing looks the glyph up again.
	 */
	public void setGlyph (ResNetworkGlyph glyphInput)
	{
		_glyph = glyphInput;
		if (_glyph != null)
		{
			dpReach.setReachData (_glyph.getReachData());
			dpJunction.setJunctionData (_glyph.getJunctionData());
			dpReservoir.setReservoirData (_glyph.getReservoirData());			
			dpDiversion.setDiversionData (_glyph.getDiversionData());
		}
	}
}
