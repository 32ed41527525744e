/*
 * A Swing panel lets the user edit the run options of one alternative or one run: unregulated
 * flows, holdouts, hotstart, water quality, log level and the flow computation method. Either
 * fillPanel overload copies model values into the controls, and savePanel writes them back, with
 * the alternative taking priority over the run. Listeners on the hotstart and water-quality
 * checkboxes push their state to the owning AlternativeEditor, which enables its hotstart tab and
 * water-quality panel to match. The water-quality checkbox refuses to be enabled while
 * RSimSimulationMode is the current client mode. A flag mutes setModified while values are being
 * loaded.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientMode;
import hec.rss.model.RssAlt;
import hec.rss.model.RssRun;
import hec.rss.wq.model.AltWaterQualityOptions;

import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import rma.lang.Modifiable;
import rma.swing.JButtonGroup;
import rma.swing.RmaInsets;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJRadioButton;
import rma.util.RMAUtil;

/**
 * Allows selection of the following options
 * 
 * computeUnReg
 * computeHoldout
 * loglevel
 * Period Average - for RSS Application this is a property of the RssAlt not a property of the run
 * 
 */
public class RssRunOptionPanel extends JPanel implements Modifiable
{
	/**
	 * Set by fillPanel(RssRun). savePanel writes to it only when it has no alternative to write
	 * to.
	 */
	private RssRun		_run;
	RmaJCheckBox 		_computeUnreg;
	RmaJCheckBox 		_computeHoldouts;
	RmaJComboBox<String>		_logLevel;
	RmaJRadioButton		_computeInstFlows;
	RmaJRadioButton		_computePerAvgFlows;
	RmaJRadioButton		_computeDefaultFlows;
	/**
	 * Set by fillPanel(RssAlt), even when null. savePanel falls back to it when called with null.
	 */
	RssAlt				_alt;
	/**
	 * True only inside the deferred part of fillPanel(RssAlt), so that setModified ignores changes
	 * the panel makes to its own controls.
	 */
	private boolean		_ignoreModifiedEvents;
	private boolean		_modified;
	private RmaJCheckBox		_computeWq;
	RmaJCheckBox _useHotstartCheck;
	private AlternativeEditor _editor;

	public RssRunOptionPanel(AlternativeEditor editor)
	{
		// The controls must exist before addListeners attaches to them, so this call order is
		// required.
		super(new GridBagLayout());
		_editor = editor;
		buildControls();
		addListeners();
	}
	
	protected void buildControls()
	{	
		// With RELATIVE positions, whatever is added first takes the top row, so the flow-method
		// group sits above the checkboxes.
		buildRadioPanel();
		GridBagConstraints gbc = null;
		_computeUnreg = new RmaJCheckBox("Compute Unregulated Flows");
		_computeUnreg.setToolTipText("<html>Select this checkbox to have PriroVan compute Unregulated Flows</html>");
		gbc = new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, GridBagConstraints.REMAINDER, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, RmaInsets.insets(0, 5, 0, 5), 0, 0);
		add(_computeUnreg, gbc);

		_computeHoldouts = new RmaJCheckBox("Compute Holdouts");
		_computeHoldouts.setToolTipText("<html>Select this checkbox to have PriroVan compute holdouts</html>");
		gbc = new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, GridBagConstraints.REMAINDER, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, RmaInsets.insets(5, 5, 0, 5), 0, 0);
		add(_computeHoldouts, gbc);
				
		_useHotstartCheck = new RmaJCheckBox("Enable Hotstart");
		gbc = new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, GridBagConstraints.REMAINDER, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, RmaInsets.INSETS5505, 0, 0);
		add(_useHotstartCheck, gbc);
		
		// never enabled while the simulation mode is current
		_computeWq = new RmaJCheckBox("Compute Water Quality")
		{
			// Disabling always goes through. Enabling is silently dropped in simulation mode, so
			// callers elsewhere cannot switch the checkbox on there.
			@Override
			public void setEnabled(boolean b)
			{
				if (b)
				{
					if(ClientApp.frame().getCurrentMode() instanceof RSimSimulationMode)
					{
						return;
					}
				}
				super.setEnabled(b);
			}
		};
		gbc = new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, GridBagConstraints.REMAINDER, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, RmaInsets.insets(5, 5, 0, 5), 0, 0);
		add(_computeWq, gbc);
		// Hidden unless the editor reports watershed water quality. setWqVisible can change this
		// later.
		_computeWq.setVisible(_editor.hasWatershedWq());

		_computeWq.setEnabled(!(ClientApp.frame().getCurrentMode() instanceof RSimSimulationMode));

		JLabel logLevelLabel = new JLabel("Log Level:");
		gbc = new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, RmaInsets.insets(5, 5, 0, 5), 0, 0);
		this.add(logLevelLabel, gbc);
		
		
		// Item index i stands for log level i+1, so indexes 0..9 give levels 1..10. For example,
		// level 3 is index 2.
		_logLevel = new RmaJComboBox<String>(new String[]{"1","2","3","4","5","6","7","8","9","10"});
		_logLevel.setModifiable(true);
		// A weighty of 1 on the last row takes up the spare vertical space, which keeps the rows
		// above packed at the top.
		gbc = new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, GridBagConstraints.REMAINDER, 1, 0, 1,
				GridBagConstraints.WEST, GridBagConstraints.NONE, RmaInsets.insets(5, 5, 0, 5), 0, 0);	
		add(_logLevel, gbc);
		
		// Deferred to the event queue, so the editor's water-quality panel is synced after the
		// current event finishes.
		EventQueue.invokeLater(() -> 
			_editor.setWqPanelEnabled(_computeWq.isSelected())
		);
	}
	
	protected void buildRadioPanel()
	{
		JPanel typeFCMPanel = new JPanel(new GridBagLayout());
		typeFCMPanel.setBorder(new TitledBorder("Flow Computation Method"));
		GridBagConstraints gbc = new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE,
				GridBagConstraints.REMAINDER, 1, 1, 0.01, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, RmaInsets.insets(0, 5, 5, 0), 0, 0);
		add(typeFCMPanel, gbc);

		// The true argument makes "Program Determined" the initial choice until a fillPanel call
		// overrides it.
		_computeDefaultFlows = new RmaJRadioButton(
			"Program Determined"
			, true
		);

		gbc = new GridBagConstraints(0, 0,
				1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, RmaInsets.INSETS0000, 0, 0);
		typeFCMPanel.add(_computeDefaultFlows, gbc);
		_computePerAvgFlows = new RmaJRadioButton(
			"Period Average"
		);
		// The internal x padding of 60 widens only this button's cell in the group panel.
		gbc = new GridBagConstraints(0, 1,
				1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, RmaInsets.INSETS0000, 60, 0);
		typeFCMPanel.add(_computePerAvgFlows, gbc);

		_computeInstFlows = new RmaJRadioButton(
			"Instantaneous"
		);

		gbc = new GridBagConstraints(0, 2,
				1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, RmaInsets.INSETS0000, 0, 0);

		typeFCMPanel.add(_computeInstFlows, gbc);
		
		// The group keeps the three methods mutually exclusive, so selecting one with doClick
		// deselects the others.
		JButtonGroup grp = new JButtonGroup();
		grp.add(_computePerAvgFlows);
		grp.add(_computeInstFlows);
		grp.add(_computeDefaultFlows);
	}

	private void addListeners()
	{
		_computeWq.addActionListener((e)->
		{
			computeWqSelected();
		});
		_useHotstartCheck.addActionListener((e) ->
		{
			setHotstartTabState();
		});

	}
	
	/**
	 * Enables the editor's hotstart tab exactly when the checkbox is selected. The tip tells the
	 * user how to enable the tab while it is disabled.
	 */
	final void setHotstartTabState()
	{
		boolean tabEnabled = _useHotstartCheck.isSelected();
		String tip = "Enable by Selecting " + _useHotstartCheck.getText() + " on the Run Control tab";
		_editor.setTabEnabled(_editor.getHotstartPanel(), tabEnabled, tip);
	}
	
	private void computeWqSelected()
	{
		_editor.setWqPanelEnabled(_computeWq.isSelected());
	}

	/**
	 * Returns true on every path. A disabled panel, or one with neither an alternative nor a run,
	 * writes nothing.
	 */
	public boolean savePanel(RssAlt alt)
	{
		if (!isEnabled())
		{
			return true;
		}
		
		RssAlt activeAlt;
		
		// A null argument falls back to the alternative from the last fillPanel(RssAlt) call; if
		// that was null too, the run from fillPanel(RssRun) is saved, if any.
		if (alt == null)
		{
			activeAlt = _alt;
		}
		else
		{
			activeAlt = alt;
		}
		
		if (activeAlt == null && _run == null)
		{
			return true;
		}
		if (activeAlt != null)
		{
			activeAlt.setComputeHoldout(_computeHoldouts.isSelected());
			activeAlt.setComputeUnReg(_computeUnreg.isSelected());
			// An index of -1 means nothing is selected, and the stored log level is left as it is.
			if (_logLevel.getSelectedIndex() != -1)
			{
				activeAlt.setLogLevel(_logLevel.getSelectedIndex() + 1);
			}

			// Program Determined stores flow compute type 0. Otherwise only the period-average
			// flag is set: true for Period Average, false for Instantaneous.
			if (_computeDefaultFlows.isSelected())
			{
				activeAlt.setFlowComputeType(0);
			}
			else if (_computeInstFlows.isSelected() || _computePerAvgFlows.isSelected())
			{
				activeAlt.setPerAvgFlow(_computePerAvgFlows.isSelected());
			}
			activeAlt.getHotstartOptions().setEnabled(_useHotstartCheck.isSelected());
			saveWqOptions(activeAlt);
		}
		else if (_run != null)
		{
			// In the run branch the method choice becomes just a boolean, so Program Determined is
			// saved the same way as Instantaneous (not period average). It goes both to the run's
			// alternative and to the run's time window.
			_run.setComputeHoldout(_computeHoldouts.isSelected());
			_run.setComputeUnReg(_computeUnreg.isSelected());
			if (_logLevel.getSelectedIndex() != -1)
			{
				_run.setLogLevel(_logLevel.getSelectedIndex() + 1);
			}
			if (_run.getAlternative() != null)
			{
				_run.getAlternative().setPerAvgFlow(_computePerAvgFlows.isSelected());
				_run.getAlternative().getHotstartOptions().setEnabled(_useHotstartCheck.isSelected());
			}
			_run.getRunTimeWindow().setPeriodAvgTimeStep(_computePerAvgFlows.isSelected());
			saveWqOptions(_run.getAlternative());

		}
		return true;
	}

	public void fillPanel(final RssAlt alt)
	{
		// Stored before the null check, so a null argument also clears the fallback used by
		// savePanel.
		_alt = alt;
		if (_alt == null)
		{
			return;
		}
		// The control updates run later on the event thread, with modified events muted around
		// them. fillWqOptions below runs first, outside that muting.
		EventQueue.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				setIgnoreModifiedEvents(true);
				_computeUnreg.setSelected(_alt.getComputeUnReg());
				_computeHoldouts.setSelected(_alt.getComputeHoldout());
				_logLevel.setSelectedIndex(_alt.getLogLevel() - 1);
				// Type 1 maps to Period Average and type 2 to Instantaneous. Any other value,
				// including 0, maps to Program Determined.
				switch (_alt.getFlowComputeType())
				{
					case 1:
						// doClick selects through the button group and fires action listeners,
						// which setSelected would not do.
						_computePerAvgFlows.doClick(0); 
						break;
					case 2:
						_computeInstFlows.doClick(0);
						break;
					default:
						_computeDefaultFlows.doClick(0);
						break;
				}
				
				boolean hotstart = alt.getHotstartOptions().isEnabled();
				_useHotstartCheck.setSelected(hotstart);
				setHotstartTabState();
				setIgnoreModifiedEvents(false);
			}			
		});

		fillWqOptions(_alt);
	}
	
	/**
	 * setSelected fires no action listener, so the editor panel sync is queued by hand here.
	 */
	protected void fillWqOptions(RssAlt alt)
	{
		AltWaterQualityOptions wqOptions = alt.getWaterQualityOptions();
		_computeWq.setSelected(wqOptions.shouldRunWq());
		EventQueue.invokeLater(()-> 
			computeWqSelected()
		);
	}
	
	/**
	 * Without watershed water quality, the alternative's stored water-quality setting is kept
	 * unchanged.
	 */
	protected void saveWqOptions(RssAlt alt)
	{
		AltWaterQualityOptions wqOptions = alt.getWaterQualityOptions();
		if (_editor.hasWatershedWq())
		{
			wqOptions.setRunWq(_computeWq.isSelected());
		}
	}


	/**
	 * Unlike the alternative overload, this runs right away and does not mute modified events. The
	 * flow method comes from the run's alternative, and the method, hotstart and water-quality
	 * controls are left alone when that alternative is null.
	 */
	public void fillPanel(RssRun run)
	{
		_run = run;
		if (_run == null)
		{
			return;
		}
		_computeUnreg.setSelected(_run.getComputeUnReg());
		_computeHoldouts.setSelected(_run.getComputeHoldout());
		_logLevel.setSelectedIndex(_run.getLogLevel() - 1);
		RssAlt alt = _run.getAlternative();
		if (alt != null)
		{
			if (alt.isDefaultFlowCompute())
			{
				_computeDefaultFlows.doClick(0);
			}
			else if (alt.isPerAvgFlow())
			{
				_computePerAvgFlows.doClick(0);
			}
			else
			{
				_computeInstFlows.doClick(0);
			}
			_useHotstartCheck.setSelected(alt.getHotstartOptions().isEnabled());
			setHotstartTabState();
			fillWqOptions(alt);
		}
	}
	
	/**
	 * The radio buttons are not touched. Disabling leaves the water-quality checkbox as it was,
	 * and enabling it again still respects simulation mode.
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		_computeUnreg.setEnabled(enabled);
		_computeHoldouts.setEnabled(enabled);
		_logLevel.setEnabled(enabled);
		_useHotstartCheck.setEnabled(enabled);
		if (enabled)
		{
			_computeWq.setEnabled(!(ClientApp.frame().getCurrentMode() instanceof RSimSimulationMode));
		}

	}
	
	public RmaJRadioButton getDefaultFCMRadio()
	{
		return _computeDefaultFlows;
	}
	
	public void setIgnoreModifiedEvents(boolean ignoreModifiedEvents)
	{
		_ignoreModifiedEvents = ignoreModifiedEvents;
	}
	
	public boolean isIgnoreModifiedEvents()
	{
		return _ignoreModifiedEvents;
	}

	@Override
	public boolean isModified()
	{
		return _modified;
	}
	/**
	 * Clearing the flag also clears it on the children, while setting it propagates upward. Both
	 * are skipped while modified events are muted.
	 */
	@Override
	public void setModified( boolean modified )
	{
		if ( _ignoreModifiedEvents )
		{
			return;
		}
		_modified = modified;

		if ( !modified )
		{
			RMAUtil.setChildrenUnmodified( this );
			return;

		}
		RMAUtil.setParentModified( this );

	}

	/**
	 * The editor panel is resynced to the checkbox selection whether or not the checkbox is now
	 * shown.
	 */
	public void setWqVisible(boolean visible)
	{
		_computeWq.setVisible(visible);
		_editor.setWqPanelEnabled(_computeWq.isSelected());
	}
	
	/**
	 * Allowing re-enables the checkbox only when the panel is enabled, the checkbox is visible and
	 * the mode is not simulation. Disallowing always clears the selection and disables it.
	 */
	public void setWqAllowed(boolean allowed)
	{
		if(allowed)
		{
			if(isEnabled())
			{
				ClientMode mode = ClientApp.frame().getCurrentMode();
				
				if( _computeWq.isVisible() && !(mode instanceof RSimSimulationMode))
				{
					_computeWq.setEnabled(true);
				}
			}
		}
		else
		{
			_computeWq.setSelected(false);
			_computeWq.setEnabled(false);
		}
	}

	public boolean isWqSelected()
	{
		return _computeWq.isSelected();
	}
}
