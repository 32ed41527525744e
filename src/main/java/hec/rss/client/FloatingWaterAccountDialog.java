/*
 * Shows a run's floating water accounts as a bucket chart above a time-series plot in a vertical
 * split pane, with a time slider underneath aligned to the plot's first viewport. The constructor
 * builds empty controls, the menu and the listeners; fillDialog must then be given a run. That
 * call creates the data manager, fills the bucket chart, builds a max and an actual checkbox per
 * curve and creates the slider. Moving the slider, by dragging or through a date typed into the
 * field and confirmed with Go, updates the plot's vertical line, the time field and the bucket
 * chart. refreshData repeats fillDialog only while the Live Display menu item is checked.
 */
package hec.rss.client;

import hec.gfx2d.AxisTics;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.Viewport;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;
import hec.io.TimeSeriesContainer;
import hec.rss.model.RssRun;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

import rma.swing.CollapsableJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJButton;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJDateTimeField;
import rma.swing.RmaJDialog;
import rma.swing.RmaJLabel;
import rma.swing.RmaJPanel;
import rma.util.RMAIO;
import rma.util.RmaDrawConst;

class FloatingWaterAccountDialog extends RmaJDialog {

	private RmaJPanel _checkboxPanel;

	private FloatingWaterAccountBucketDataManager _bucketDataManager;
	
	private RmaJButton _timeStepGoButton;
	private FloatingWaterAccountBucketPlotPanel _bucketChartPanel;
	private RmaJCheckBox _showPlotCheckbox;
	private RmaJCheckBox _showBucketChartCheckbox;
	
	/**
	 * Replaced on each fillDialog and read by SimpleLayoutManager to size and place the slider.
	 */
	FloatingWaterAccountJSlider _slider;
	FloatingWaterAccountTimeSeriesPlotPanel _plotPanel;
	private RmaJDateTimeField _timeStepField;
	
	/**
	 * Two entries per curve, max then actual, in curve order; rebuilt on each fillDialog.
	 */
	private List<WaterAccountCurveCheckbox> _curveCheckboxes;
	private CollapsableJPanel _checkboxCurvePanel;
	
	private JSplitPane _splitPane;

	/**
	 * Holds only the current slider and is laid out by SimpleLayoutManager, not by a standard
	 * layout.
	 */
	JPanel _sliderContainer;

	protected JMenu _viewMenu;
	protected JMenuBar jmb;
	private JCheckBoxMenuItem mRefreshMenuItem;

	private RssRun _rssRun;

	FloatingWaterAccountDialog(Frame parent, boolean modal) {
		super(parent, modal);

		setTitle("Floating Water Account");
		setSize(1000, 800);

		// buildControls must run before addActionListener, because it creates the checkboxes and
		// button that the listeners are attached to.
		buildControls();
		makeMenus();
		addActionListener();
	}
	
	/**
	 * Each call builds a new data manager, new checkboxes and a new slider from the run, so it
	 * also serves as a full refresh.
	 */
	public void fillDialog(RssRun run) {
		_rssRun  = run;

		_bucketDataManager = new FloatingWaterAccountBucketDataManager(_rssRun);		
		_bucketChartPanel.fillPanel(_bucketDataManager);

		createCurveCheckboxes();
		fillCheckboxPanel();
		
		// The plot needs the checkbox list before plotSelectedCheckboxes can draw the curves that
		// start selected.
		_plotPanel.setCheckboxes(_curveCheckboxes);

		_plotPanel.plotSelectedCheckboxes();
		
		GridBagConstraints constraints;
		constraints = ((GridBagLayout) _plotPanel.getLayout()).getConstraints(_plotPanel.getViewports()[0]);
		constraints.anchor = GridBagConstraints.SOUTH;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weighty = 0;
		constraints.gridy++;
		constraints.gridy++;

		// The slider row takes its size from these axis tics, so a resize of the tics lays the
		// slider container out again to keep the slider under the plot.
		AxisTics tics = _plotPanel.getAxisTics(0);
		tics.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent component) {
				if (_sliderContainer != null) {
					_sliderContainer.doLayout();
				}
			}
		});
		JSlider slider = createSlider();

		// Clearing first means a refresh swaps in the new slider instead of stacking a second one.
		_sliderContainer.removeAll();
		_sliderContainer.add(slider);
		// The index is read when the event fires and captured in the lambda; the three views are
		// then updated together in a later event-queue task.
		_slider.addChangeListener((ChangeEvent e) -> {
			FloatingWaterAccountJSlider source;
			int timestep = (source = (FloatingWaterAccountJSlider)e.getSource()).getValue();
			SwingUtilities.invokeLater(() -> {
				_plotPanel.updateVerticalLine(timestep);
				_timeStepField.setText(source.getTimeStepString(timestep));
				_bucketChartPanel.updateValues(timestep);
			});
		});
		// The slider starts at index 0 and no change event has fired yet, so the field is seeded
		// with the first time directly.
		_timeStepField.setText(_slider.getTimeStepString(0));
	}

	private void addActionListener() {
		// Hiding the plot hides the curve checkbox area too, since those checkboxes only control
		// the plot.
		_showPlotCheckbox.addActionListener((ActionEvent e) -> {
			_plotPanel.setVisible(_showPlotCheckbox.isSelected());
			_checkboxCurvePanel.setVisible(_showPlotCheckbox.isSelected());
		});
		
		_showBucketChartCheckbox.addActionListener((ActionEvent e) -> {
			_bucketChartPanel.setVisible(_showBucketChartCheckbox.isSelected());
			// Toggling the bucket chart resets the divider to the same 200 pixels used when the
			// dialog is built.
			_splitPane.setDividerLocation(200);
		});
		
		_timeStepGoButton.addActionListener((ActionEvent e) -> {
			goButtonClicked();
		});
	}

	/**
	 * The typed text must pass a format check and fall inside the slider's first and last times.
	 * Setting the slider value then fires the change listener, which updates every view, so no
	 * view is updated here directly.
	 */
	private void goButtonClicked() {
		String text;
		if (!isDateStringValidFormat(text = _timeStepField.getText())) {
			JOptionPane.showMessageDialog(this, "The date entered is not in the correct format: ddMMMyyyy hhmm.", "Invalid format", JOptionPane.ERROR_MESSAGE);
			return;
		}
		HecTime timeStep = new HecTime(text);
		HecTime firstTime = _slider.getFirstTime();
		
		if (timeStep.lessThan(firstTime)) {
			JOptionPane.showMessageDialog(this, "The date entered is before the starting date of " + firstTime.dateAndTime(4), "Invalid Date", JOptionPane.ERROR_MESSAGE);
			return;
		}
		HecTime lastTime = _slider.getLastTime();
		if (timeStep.greaterThan(lastTime)) {
			JOptionPane.showMessageDialog(this, "The date entered is after the last date of " + lastTime.dateAndTime(4), "Invalid Date", JOptionPane.ERROR_MESSAGE);
			return;
		}
		_slider.setValue(_slider.getTimeStepInt(timeStep));
	}
	
	/**
	 * The month abbreviation is parsed in the default locale, and parse only needs a leading part
	 * of the text to match.
	 */
	private boolean isDateStringValidFormat(String inputDate) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMMyyyy hhmm");
		try {
			dateFormat.parse(inputDate);
		} catch (ParseException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Three full-width rows are stacked: the checkbox and time-step row, the split pane, which
	 * alone takes extra height (weighty 1), and the slider row.
	 */
	private void buildControls() {
		setLayout(new GridBagLayout());
		GridBagConstraints gridBagConstraints;

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
		gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 0.0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = RmaInsets.insets(5, 5, 5, 5);
		
		add(createShowPlotsCheckboxPanel(), gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
		gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = RmaInsets.insets(5, 5, 5, 5);
		
		_bucketChartPanel = new FloatingWaterAccountBucketPlotPanel();
		_plotPanel = new FloatingWaterAccountTimeSeriesPlotPanel();

		_splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, _bucketChartPanel, createPlotPanelScrollPane());
		_splitPane.setOneTouchExpandable(true);
		_splitPane.setDividerSize(_splitPane.getDividerSize() + 5);
		// The top side of the split holds the bucket chart, so 200 is its height in pixels.
		EventQueue.invokeLater(() -> {
			_splitPane.setDividerLocation(200);
		});
		add(_splitPane, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
		gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 0.0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = RmaInsets.INSETS0050;

		_sliderContainer = new JPanel();
		// SimpleLayoutManager needs the dialog to reach the plot's viewports and axis tics and to
		// reach the slider.
		_sliderContainer.setLayout(new SimpleLayoutManager(this));

		add(_sliderContainer, gridBagConstraints);
	}

	/**
	 * Builds a plain panel, with no scroll pane created here: the collapsible curve checkbox area
	 * sits on top at its natural size and the plot fills the rest.
	 */
	private RmaJPanel createPlotPanelScrollPane() {
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		RmaJPanel panel = new RmaJPanel(new GridBagLayout());
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
		gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.weightx = 0.0;
		gridBagConstraints.weighty = 0.0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.insets = RmaInsets.insets(5, 5, 5, 5);
		_checkboxPanel = new RmaJPanel(new GridBagLayout());
		
		_checkboxCurvePanel = new CollapsableJPanel("Available Curves:", _checkboxPanel);
		panel.add(_checkboxCurvePanel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
		gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = RmaInsets.insets(5, 5, 5, 5);
		panel.add(_plotPanel, gridBagConstraints);

		return panel;
	}

	/**
	 * The two visibility checkboxes start selected to match the panels, which start visible; the
	 * time field takes all horizontal slack (weightx 1), and the Go button ends the row.
	 */
	private RmaJPanel createShowPlotsCheckboxPanel() {
		RmaJPanel panel = new RmaJPanel(new GridBagLayout());
		GridBagConstraints gridBagConstraints = new GridBagConstraints();

		_showPlotCheckbox = new RmaJCheckBox("Show Plot");
		_showPlotCheckbox.setSelected(true);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
		gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.weightx = 0.0;
		gridBagConstraints.weighty = 0.0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.insets = RmaInsets.insets(5, 5, 5, 5);
		panel.add(_showPlotCheckbox, gridBagConstraints);

		_showBucketChartCheckbox = new RmaJCheckBox("Show Bucket Chart");
		_showBucketChartCheckbox.setSelected(true);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
		gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.weightx = 0.0;
		gridBagConstraints.weighty = 0.0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.insets = RmaInsets.insets(5, 5, 5, 5);
		panel.add(_showBucketChartCheckbox, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
		gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.weightx = 0.0;
		gridBagConstraints.weighty = 0.0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.insets = RmaInsets.insets(5, 5, 5, 5);
		panel.add(new RmaJLabel("Time Step:"), gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
		gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 0.0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = RmaInsets.insets(5, 5, 5, 5);
		_timeStepField = new RmaJDateTimeField();
		panel.add(_timeStepField, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
		gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.weightx = 0.0;
		gridBagConstraints.weighty = 0.0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.insets = RmaInsets.insets(5, 5, 5, 5);
		_timeStepGoButton = new RmaJButton("Go");
		panel.add(_timeStepGoButton, gridBagConstraints);
		
		return panel;
	}

	/**
	 * The colour comes from the curve's position. With 4 curves, i=0 gets the conservation colour,
	 * i=1 and i=2 get account colours 0 and 1, and i=3 gets the default colour. With a single
	 * curve, the i == 0 branch wins. The max and actual checkboxes of a curve share one properties
	 * object, so both draw in the same colour.
	 */
	private void createCurveCheckboxes() {
		List<FloatingWaterAccountCurveData> curveData = _bucketDataManager.getAllCurves();
		_curveCheckboxes = new ArrayList<>();
		
		Color maxCurveColor;
		for (int i = 0; i < curveData.size(); i++) {
			if (i == 0) {
				maxCurveColor = FloatingWaterAccountBucketDrawingPropertiesFactory.getConservationProperties().getLineColor();
			} else if (i == curveData.size() - 1) {
				maxCurveColor = FloatingWaterAccountBucketDrawingPropertiesFactory.getDefaultProperties().getLineColor();
			} else {
				maxCurveColor = FloatingWaterAccountBucketDrawingPropertiesFactory.getAccountProperties(i-1).getLineColor();
			}
			G2dLineProperties newProperties = createWaterAccountCurveLineProperties(maxCurveColor);
			_curveCheckboxes.add(createMaxCurveCheckbox(curveData.get(i), newProperties));
			_curveCheckboxes.add(createActualCurveCheckbox(curveData.get(i), newProperties));
		}
	}
	
	/**
	 * Every fifth checkbox ends a row, giving five columns; 12 checkboxes give rows of 5, 5 and 2.
	 * Because a curve's pair sits at positions 2k and 2k+1, the third curve's max (i=4) ends row
	 * one and its actual (i=5) starts row two. GridBagLayout copies the constraints on add, so
	 * reusing one object is fine, and each field is reset every pass.
	 */
	private RmaJPanel fillCheckboxPanel() {
		_checkboxPanel.removeAll();
		_checkboxPanel.invalidate();
		GridBagConstraints constraints;
		constraints = new GridBagConstraints();

		for (int i = 0; i < _curveCheckboxes.size(); i++) {
			constraints.gridx = GridBagConstraints.RELATIVE;
			constraints.gridy = GridBagConstraints.RELATIVE;

			if ((i+1) % 5 == 0) {
				constraints.gridwidth = GridBagConstraints.REMAINDER;
			} else {
				constraints.gridwidth = 1;
			}
			constraints.weightx = 0.0;
			constraints.weighty = 0.0;
			constraints.anchor = GridBagConstraints.WEST;
			constraints.fill = GridBagConstraints.NONE;
			constraints.insets = RmaInsets.insets(0, 5, 0, 0);
			_checkboxPanel.add(_curveCheckboxes.get(i), constraints);
		}
		
		return _checkboxPanel;
	}

	/**
	 * The label is the curve name with ": Max" appended; the cast only sets the line properties
	 * chosen by createCurveCheckboxes.
	 */
	private WaterAccountCurveCheckbox createMaxCurveCheckbox(FloatingWaterAccountCurveData curveData,
			G2dLineProperties lineProperties) {
		WaterAccountCurveBase maxStorage = new WaterAccountCurveMaxStorage(_plotPanel, curveData.getMaxCurve());
		((WaterAccountCurveMaxStorage)maxStorage).lineProperties = lineProperties;
		return new WaterAccountCurveCheckbox(maxStorage, curveData.getName() + ": Max", true);
	}

	private WaterAccountCurveCheckbox createActualCurveCheckbox(FloatingWaterAccountCurveData curveData,
			G2dLineProperties maxLineProperties) {
		WaterAccountCurveBase storage = new WaterAccountCurveActualStorage(_plotPanel, curveData.getActualCurve());
		((WaterAccountCurveActualStorage)storage).lineProperties = maxLineProperties;
		return new WaterAccountCurveCheckbox(storage, curveData.getName() + ": Actual", true);
	}
	
	private G2dLineProperties createWaterAccountCurveLineProperties(Color color) {
		G2dLineProperties lineProperties = new G2dLineProperties();

		lineProperties._lineWidth = 1.5f;
		lineProperties._lineStylePattern = RmaDrawConst.SOLID_STYLE_PATTERN;
		lineProperties._lineColor = color;
		lineProperties._drawPoints = false;

		return lineProperties;
	}

	/**
	 * The timeline comes from the conservation data's actual curve. Seconds are converted to
	 * minutes by integer division, so 3600 s gives 60; the slider's index-to-time mapping relies
	 * on that interval.
	 */
	private JSlider createSlider() {
		TimeSeriesContainer timeSeries = _bucketDataManager.getConservationData().getActualCurve().getData();

		int timeStepInterval = timeSeries.getTimeIntervalSeconds() / 60;
		HecTimeArray times = timeSeries.getTimes();
		_slider = new FloatingWaterAccountJSlider(times, timeStepInterval);
		return _slider;
	}

	/**
	 * This does nothing unless Live Display is checked. It needs _rssRun to have been set by an
	 * earlier fillDialog call.
	 */
	public void refreshData() {
		if (mRefreshMenuItem.isSelected()) {
			fillDialog(_rssRun);
			}
	    }

	/**
	 * Keeps no component list, so add and remove are no-ops; it only positions dialog._slider.
	 */
	static class SimpleLayoutManager implements LayoutManager {

		private FloatingWaterAccountDialog dialog;

		SimpleLayoutManager(FloatingWaterAccountDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void addLayoutComponent(String name, Component comp) {
		}

		@Override
		public void removeLayoutComponent(Component comp) {
		}

		@Override
		public Dimension preferredLayoutSize(Container parent) {
			// The slider row is as large as the first plot's axis tics want to be, which is why
			// their resize triggers a relayout.
			return dialog._plotPanel.getAxisTics(0).getPreferredSize();
		}

		@Override
		public Dimension minimumLayoutSize(Container parent) {
			return preferredLayoutSize(parent);
		}

		@SuppressWarnings("synthetic-access")
		@Override
		public void layoutContainer(Container parent) {
			Dimension sliderDimenstion = dialog._slider.getPreferredSize();

			Viewport[] viewports = dialog._plotPanel.getViewports();
			if ((viewports == null) || (viewports.length == 0)) {
				return;
			}
			Rectangle sliderBounds = new Rectangle();
			sliderBounds.height = sliderDimenstion.height;
			sliderBounds.y = 0;
			Point viewLocation = SwingUtilities.convertPoint(viewports[0].getParent(), viewports[0].getLocation(),
					SwingUtilities.windowForComponent(viewports[0]));
			Point parentPoint = SwingUtilities.convertPoint(dialog._slider.getParent(), dialog._slider.getParent().getLocation(),
					SwingUtilities.windowForComponent(dialog._slider));

			sliderBounds.x = viewLocation.x - parentPoint.x;
			sliderBounds.x -= 5;
			sliderBounds.width = viewports[0].getWidth() + 10;
			dialog._slider.setBounds(sliderBounds);
		}
	}// LayoutManager
	
	/**
	 * Live Display starts unchecked and has no listener; refreshData only reads whether it is
	 * selected.
	 */
	private void makeMenus() {
		jmb = new JMenuBar();
		_viewMenu = new JMenu("View");
		_viewMenu.setMnemonic('V');
		jmb.add(_viewMenu);
		
		int osType = RMAIO.getOSType();
		mRefreshMenuItem = new JCheckBoxMenuItem("Live Display...");
		_viewMenu.add(mRefreshMenuItem);
		
		this.setJMenuBar(jmb);		
	}

}
