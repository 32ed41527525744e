/*
 * A dialog that shows a SystemTSPlotPanel for an RSS system and run time window, with File, Edit
 * and View menus. Building the components puts the panel in the content pane and points the
 * inherited graphics panel field at the panel's plot, so menu actions inherited from the dialog
 * work on the shown plot. setSystem hands the system and window to the panel and only then builds
 * the menus, so the menu bar exists only after that call, and it needs the panel already built.
 * buildPlots passes an operating rule on to the panel.
 */
package hec.rss.client.systsplot;

import hec.gfx2d.G2dDialog;
import hec.gfx2d.LegendPanelViewMenuFactory;
import hec.model.RunTimeWindow;
import hec.rss.model.OpRule;
import hec.rss.model.RssSystem;

import java.awt.BorderLayout;
import java.awt.Event;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import rma.util.RMAIO;
import rma.util.RMAUtil;

public class SystemTSPlotFrame extends G2dDialog {
	
	private RssSystem _rsys;
	private RunTimeWindow _rtw;
	
	SystemTSPlotPanel _plotPanel;
	
	private JMenuItem _jmi_Tab;
	private JMenuBar _jmb;
	private JMenu _editMenu;
	
	JCheckBoxMenuItem _alwaysOnTopMenu;
	JMenuItem _visibleLegendMenuItem;

	
	public SystemTSPlotFrame() {
		super();
	}

	public SystemTSPlotFrame(Frame parent, String title) {
		super(parent, title);
	}

	protected void initDialog() {
		buildComponents();
	}
	
	private void buildComponents() {
		// Disposing on close frees the dialog's resources rather than just hiding it.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		
		_plotPanel = new SystemTSPlotPanel();
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(_plotPanel, BorderLayout.CENTER);
		// Links the inherited graphics panel to the plot shown here, so tabulate, print and copy
		// act on the same plot.
		_gfxPanel = _plotPanel.getG2dPanel();
	}

	public void setSystem(RssSystem system, RunTimeWindow rtw) {
		_rsys = system;
		_rtw = rtw;
		_plotPanel.setSystem(system, rtw);
		// Menus are built after the panel has the system, and each call replaces the whole menu
		// bar.
		makeMenus();
	}
	
	@Override
	public void makeMenus() {
		// A fresh bar on every call keeps repeated setSystem calls from stacking duplicate items
		// onto the old bar.
		_jmb = new JMenuBar();
		_fileMenu = new JMenu("File");
		_fileMenu.setMnemonic('F');
		
		_jmi_Tab = new JMenuItem("Tabulate",KeyEvent.VK_T);
		_jmi_Tab.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				tabulate(true);
				}
		} );
		_fileMenu.add(_jmi_Tab);
		_fileMenu.addSeparator();
		
		// clipboard copy only on 32-bit JVMs of OS types 0 and 1
		if(("32").equals(System.getProperty("sun.arch.data.model")) && (
				(RMAIO.getOSType() == 1) || 
				(RMAIO.getOSType() == 0))) {
			JMenuItem jmi_copy = new JMenuItem ("Copy to Clipboard",'o');
			jmi_copy.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					copyToClipboard();
				}
			} );
			_fileMenu.add(jmi_copy);
			_fileMenu.addSeparator();
		}

		JMenuItem jmi_print = new JMenuItem( "Print", KeyEvent.VK_P );
		// Ctrl+P prints; Close further down uses Ctrl+W as its accelerator and C as its mnemonic.
		jmi_print.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_P, Event.CTRL_MASK, false ) );
		jmi_print.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				print();
			}
		});
		_fileMenu.add( jmi_print );		
		
		JMenuItem jmi_printSetup = new JMenuItem( "Page Setup", KeyEvent.VK_S );
		jmi_printSetup.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				pageSetup();
			}
		} );
		_fileMenu.add( jmi_printSetup );

		JMenuItem jmi_previewPrint = new JMenuItem( "Print Preview" );
		jmi_previewPrint.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				printPreview();
			}
		} );
		_fileMenu.add( jmi_previewPrint );
		_fileMenu.addSeparator();
		
		JMenuItem jmi_close = new JMenuItem( "Close", KeyEvent.VK_C );
		jmi_close.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_W, Event.CTRL_MASK, false ) );
		jmi_close.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				close();
			}
		} );
		_fileMenu.add( jmi_close );		

		
		_jmb.add(_fileMenu);
		_editMenu = new JMenu("Edit");
		_editMenu.setMnemonic('E');
		JMenuItem jmi_properties = new JMenuItem( "Plot Properties ...", KeyEvent.VK_P );
		jmi_properties.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
			}
		} );
		_editMenu.add( jmi_properties);
		_jmb.add(_editMenu);

    	_viewMenu = new JMenu( "View" );
		_viewMenu.setMnemonic( 'V' );
    	_jmb.add(_viewMenu);

		// Always On Top is left out on OS type 2; elsewhere its check state is applied directly to
		// this window.
		if ( RMAIO.getOSType() != 2 )
		{
			_alwaysOnTopMenu = new JCheckBoxMenuItem( "Always On Top" );
			_alwaysOnTopMenu.setMnemonic( KeyEvent.VK_A );
			_alwaysOnTopMenu.addActionListener( new ActionListener()
			{
				public void actionPerformed( ActionEvent ev )
				{
					RMAUtil.setWindowAlwaysOnTop( SystemTSPlotFrame.this, _alwaysOnTopMenu.isSelected() );
				}
			} );
			_viewMenu.add( _alwaysOnTopMenu );
		}
		_viewMenu.add(new AbstractAction("Zoom to all") {
			public void actionPerformed(ActionEvent e) {
				_plotPanel.zoomToAll();
			}
		});
		JMenu legendMenu = new LegendPanelViewMenuFactory().createLegendViewMenu(_plotPanel.getG2dPanel());
		_viewMenu.add(legendMenu);
		// Starts as "Hide Legend"; the menu listener below resets the text each time View opens,
		// so it matches the legend state even after the legend menu changes it.
		_visibleLegendMenuItem = new JMenuItem("Hide Legend");
		_visibleLegendMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Toggles legend visibility from its current state rather than from this item's
				// label.
				_plotPanel.getG2dPanel().setLegendVisible(!_plotPanel.getG2dPanel().isLegendVisible());
			}
		});
		_viewMenu.add(_visibleLegendMenuItem);
		_viewMenu.addMenuListener(new MenuListener() {
			public void menuSelected(MenuEvent e) {
				String s = "Show Legend";
				if(_plotPanel.getG2dPanel().isLegendVisible())
					s = "Hide Legend";
				_visibleLegendMenuItem.setText(s);
				_visibleLegendMenuItem.repaint();
			}
			public void menuDeselected(MenuEvent e) {
			}
			public void menuCanceled(MenuEvent e) {
			}
		});

		setJMenuBar(_jmb);
	}
	
	/**
	 * Requires the panel to exist, so it must follow component building.
	 */
	public void buildPlots(OpRule rule) {
		_plotPanel.buildPlots(rule);
	}

}
