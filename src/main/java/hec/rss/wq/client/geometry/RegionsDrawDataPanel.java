/*
 * Edits one RegionsDrawPropData through a color ramp combo box, a transparency slider and a
 * decimal field, with a vertical scale strip painted from the selected contour. The constructor
 * builds the widgets first, then fillPanel copies the data into them; savePanel copies the widget
 * state back and persists it for this panel's scale. The slider and field mirror each other, and
 * the _keyTyped flag stops the slider's listener from writing into the field while typed text is
 * moving the slider. paintScale redraws the strip after each fillPanel, through the event queue,
 * and on every combo action.
 */
package hec.rss.wq.client.geometry;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.MemoryImageSource;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import rma.swing.RmaJCheckBox;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJFontButton;
import rma.swing.list.RmaListModel;
import rma.util.ColorContour;
import rma.util.GrayscaleColorContour;
import rma.util.PrecipColorContour;
import rma.util.RGBColorContour;
import rma.util.RMAIO;
import rma.util.RMAUtil;
import rma.util.TerrainColorContour;
import rma.util.WaterDepthColorContour;

public class RegionsDrawDataPanel extends JPanel {

    /**
     * The data being edited; fillPanel(RegionsDrawPropData) replaces it and savePanel writes into
     * it.
     */
    private RegionsDrawPropData _drawPropData;
    /**
     * Passed to save so the values are stored under this scale's key prefix.
     */
    private final int _scale;
    RmaJComboBox<ColorContour> _colorContourRmaJComboBox;
    JSlider _transparencySlider;
    RmaJDecimalField _transparancyField;
    RmaJCheckBox _drawRegionName;
    RmaJFontButton _rmaJFontButton;
    ImageJPanel _imageJPanel;
    /**
     * Label for each contour class shown by the renderer; every fillPanel call puts the same five
     * keys again, overwriting them.
     */
    Map<Class, String> nameMap = new HashMap<Class,String>();
    /**
     * True only while a key release is pushing the field's text into the slider, so the slider's
     * change listener skips its write-back.
     */
    boolean _keyTyped = false;

    public RegionsDrawDataPanel(RegionsDrawPropData drawData, int scale) {
        this._drawPropData = drawData;
        this._scale = scale;
        buildComponents();
        fillPanel();
    }

    /**
     * Slider 45 is stored as transparency 0.45, and the field is then reset from that stored
     * value, so a typed 0.456 (slider 45) ends up showing 0.45.
     */
    public void savePanel() {
        // fill the drawdata with what is in the gui
        _drawPropData.setColorContour((ColorContour) _colorContourRmaJComboBox.getSelectedItem());
        _drawPropData.setDrawName(_drawRegionName.isSelected());
        _drawPropData.setFont(_rmaJFontButton.getFont());
        _drawPropData.setTransparency(_transparencySlider.getValue() / 100.0);
        _transparancyField.setValue(_drawPropData.getTransparency());

        // save does nothing when the inherited property store is null.
        _drawPropData.save(_scale);
    }

    /**
     * Sets the value range of the given contour to 0-100 and returns it.
     */
    private ColorContour configureContour(ColorContour colorContour) {
        // Every contour in the combo gets this range, so paintScale's strip runs from 100 at the
        // top down to 0.
        colorContour.setMaxValue(100);
        colorContour.setMinValue(0);
        return colorContour;
    }

    public void fillPanel(RegionsDrawPropData drawData) {
        this._drawPropData = drawData;
        fillPanel();
    }

    /**
     * Five new contour objects are built on each call, so the combo's items are never the stored
     * contour itself and selection is matched by class.
     */
    private void fillPanel() {
        List<ColorContour> list = new ArrayList();
        list.add(configureContour(new RGBColorContour()));
        list.add(configureContour(new PrecipColorContour()));
        list.add(configureContour(new TerrainColorContour()));
        list.add(configureContour(new WaterDepthColorContour()));
        list.add(configureContour(new GrayscaleColorContour()));

        nameMap.put(RGBColorContour.class, "Red-Green-Blue");
        nameMap.put(PrecipColorContour.class, "Precipitation");
        nameMap.put(TerrainColorContour.class, "Terrain");
        nameMap.put(WaterDepthColorContour.class, "Water Depth");
        nameMap.put(GrayscaleColorContour.class, "Grayscale");

        // update the gui with what is in properties
        if (_drawPropData == null) {
            // With no data, the combo gets no new model and the other widgets keep their current
            // values.
            return;
        }

        RmaListModel<ColorContour> rlm = new RmaListModel(false, list);
        _colorContourRmaJComboBox.setModel(rlm);
        for (int j = 0; j < rlm.getSize(); j++) {
            // Picks the first entry whose class equals, or is a superclass of, the stored
            // contour's class; the selected item is the list's own instance, and that instance is
            // what savePanel later stores.
            if (rlm.getElementAt(j).getClass().isAssignableFrom(_drawPropData.getColorContour().getClass())) {
                _colorContourRmaJComboBox.setSelectedIndex(j);
                break;
            }
        }

        _drawRegionName.setSelected(_drawPropData.getDrawName());
        _rmaJFontButton.setFont(_drawPropData.getFont());
        // The cast truncates, so transparency 0.999 gives slider 99.
        _transparencySlider.setValue((int) (100 * _drawPropData.getTransparency()));
        _transparancyField.setValue(_drawPropData.getTransparency());
        
        // Deferred to the event queue because paintScale sizes the strip from the image panel's
        // current width and height.
        SwingUtilities.invokeLater(new Runnable(){
            public void run() {
                paintScale();
            }
        });
    }

    /**
     * The left columns hold the ramp row and the transparency row; the titled scale panel sits in
     * column 3 and spans four rows.
     */
    private void buildComponents() {
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0);
        add(new JLabel("Color Ramp:"), gbc);

        _colorContourRmaJComboBox = new RmaJComboBox();
        _colorContourRmaJComboBox.setRenderer(new ContourComboBoxRenderer());
        _colorContourRmaJComboBox.addActionListener(new ColorComboBoxActionListener());
        _colorContourRmaJComboBox.setModifiable(true);
        GridBagConstraints gbc2 = new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(5, 5, 0, 0), 0, 0);
        add(_colorContourRmaJComboBox, gbc2);

        GridBagConstraints gbc3 = new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0);
        add(new JLabel("Transparency(0.0-1.0)"), gbc3);

        JPanel transPanel = new JPanel(new GridBagLayout());
        GridBagConstraints transPanelGbc = new GridBagConstraints(1,1,1,1,1.0,0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0),0,0);
        add(transPanel, transPanelGbc);

        // The slider counts percent from 0 to 100; the field shows the same value divided by 100.
        _transparencySlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 0);
        _transparencySlider.setSize(_transparencySlider.getPreferredSize());
        _transparencySlider.setMinimumSize(_transparencySlider.getPreferredSize());
        GridBagConstraints gbc4 = new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0);
        transPanel.add(_transparencySlider, gbc4);

        _transparancyField = new RmaJDecimalField();
        _transparancyField.setValue(0.0);
        _transparancyField.setMinimumSize(_transparancyField.getPreferredSize());
        GridBagConstraints gbc5 = new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 25, 0);
        transPanel.add(_transparancyField, gbc5);

        // the region name check box and the font button are created but not shown
        _drawRegionName = new RmaJCheckBox("Draw Region Name");
        GridBagConstraints gbc6 = new GridBagConstraints(0, 2, 1, 1, 0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0);

        _rmaJFontButton = new RmaJFontButton("Font");
        GridBagConstraints gbc7 = new GridBagConstraints(1, 2, 1, 1, 0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0);

        JPanel scalePanel = new JPanel(new GridBagLayout());
        // Spans rows 0-3 and fills vertically, so the strip's height follows the height of the
        // panel.
        GridBagConstraints gbc8 = new GridBagConstraints(3, 0, 1, 4, 0.0, 1.0, GridBagConstraints.NORTHEAST,
                GridBagConstraints.VERTICAL, new Insets(5, 5, 5, 5), 0, 0);
        add(scalePanel, gbc8);
        scalePanel.setBorder(BorderFactory.createTitledBorder("Scale"));

        // The preferred width is fixed at 50 pixels, while the height comes from the layout;
        // paintScale fills whatever size the panel actually has.
        _imageJPanel = new ImageJPanel() {
            public Dimension getPreferredSize() {
                Dimension pref = super.getPreferredSize();
                pref.setSize(50, pref.getHeight());
                return pref;
            }
        };

        GridBagConstraints gbc9 = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHEAST,
                GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0);
        scalePanel.add(_imageJPanel, gbc9);

        // Each slider move writes value/100 into the field and marks the parent as modified,
        // unless the move came from the field's key listener.
        _transparencySlider.addChangeListener(new ChangeListener(){
            @Override
            public void stateChanged(ChangeEvent e) {
                if (_keyTyped) {
                    return;
                }
                _transparancyField.setValue(_transparencySlider.getValue()/100.0);
                RMAUtil.setParentModified(_transparencySlider);
            }
        });
        
        // The field's 0.0-1.0 limits match the slider's 0-100 divided by 100.
        _transparancyField.setMinValue(0.0);
        _transparancyField.setMaxValue(1.0);
        _transparancyField.addKeyListener(new KeyListener(){
            @Override
            public void keyTyped(KeyEvent e) {}

            @Override
            public void keyPressed(KeyEvent e) {}

            @Override
            public void keyReleased(KeyEvent e) {
                // The flag is set before the slider moves because setValue notifies change
                // listeners synchronously; it is cleared straight afterwards.
                _keyTyped = true;
                // keyReleased fires after the edit reaches the field, so the field text is read
                // as is. "0.45" sets the slider to 45. Unparsable text gives 0.0.
                String value = _transparancyField.getText();
                _transparencySlider.setValue((int)(100*RMAIO.parseDouble(value,0.0)));
                _keyTyped = false;
            }
        });
    }

    /**
     * Resets the shared data object and reloads the widgets; nothing is persisted until savePanel
     * runs.
     */
    public void setToDefaults() {
        _drawPropData.setDefaults();
        fillPanel();
    }

    /**
     * Returns the cached instance for the given scale, overwritten with copies of this panel's
     * data object; widget edits not yet saved are not included.
     */
    public RegionsDrawPropData copyData(int scale) {
        return RegionsDrawPropData.copyFrom(scale,this._drawPropData);
    }

    /**
     * Row 0 gets the contour's max and each lower row steps down by (max-min)/height; with height
     * 200 and range 0-100, step is 0.5, so row 50 gets 75.
     */
    protected void paintScale() {
        // paint the color strip based on the size of the imageJPanel

        int width = _imageJPanel.getWidth();
        int height = _imageJPanel.getHeight();
        int[] pixels = new int[width*height];

        ColorContour contour = (ColorContour) _colorContourRmaJComboBox.getSelectedItem();
        // With nothing selected, a light gray contour over 0-100 gives a uniform gray strip.
        if (contour == null) {
            contour = new GrayColorContour();
            contour.setMinValue(0);
            contour.setMaxValue(100);
        }

        double loc;
        double max = contour.getMaxValue();
        double step = (max-contour.getMinValue())/height;
        double sat = contour.getSaturation();
        double bri = contour.getBrightness();
        Color c;
        for (int row = 0; row < height; row++) {
            loc = max-row*step;
            // The color depends only on the row, so it is looked up once per row and copied across
            // every column.
            c = contour.getColor(loc);
            for (int col = 0; col < width; col++) {
                pixels[row*width+col] = c.getRGB();
            }
        }

        // Offset 0 and scan width equal to width match the row*width+col indexing used above.
        MemoryImageSource source = new MemoryImageSource(width, height, pixels, 0, width);
        Image image = Toolkit.getDefaultToolkit().createImage(source);
        // Waits for the image to finish producing before it is handed to the panel; any exception
        // is ignored and the image is set anyway.
        MediaTracker mt = new MediaTracker(this);
        mt.addImage(image,0);
        try {mt.waitForID(0);}
        catch (Exception e) {}
        _imageJPanel.setImage(image);
        _imageJPanel.repaint();
    }

    /**
     * Shows the display name of each contour class in the combo box.
     */
    class ContourComboBoxRenderer extends BasicComboBoxRenderer {
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // The text comes from the value's class, so any two contours of one class show the
            // same label.
            value = value == null? "": nameMap.get(value.getClass());
            return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        }
    }

    /**
     * Repaints the scale when another contour is chosen.
     */
    class ColorComboBoxActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            paintScale();
        }
    }

    /**
     * Contour that paints everything light gray; used when no contour is selected.
     */
    class GrayColorContour extends ColorContour {
        /**
         * Both overloads ignore val, min and max, so every value maps to light gray.
         */
        @Override
        protected double[] getRGB0(double val, double min, double max) {
            Color c = Color.lightGray;
            return new double[]{c.getRed(), c.getGreen(), c.getBlue()};
        }

        @Override
        protected void getRGB0(double[] rgb, double val, double min, double max) {
            Color c = Color.lightGray;
            rgb[0] = c.getRed();
            rgb[1] = c.getGreen();
            rgb[2] = c.getBlue();
        }
    }

    /**
     * A JPanel class that has an image to draw.
     */
    class ImageJPanel extends JPanel {
        /**
         * Set by paintScale; until then paintComponent draws nothing.
         */
        Image _img = null;

        public ImageJPanel() {
            super();
        }

        public void setImage(Image img) {_img=img;}

        /**
         * Draws the image, if one is set, at the top left corner.
         */
        public void paintComponent(Graphics g) {
            if (g==null || _img==null) return;
            if (_img != null) {
                // Drawn at its own pixel size without scaling; paintScale made it the panel's size
                // at the time it ran.
                g.drawImage(_img, 0, 0, RegionsDrawDataPanel.this);
            }
        }
    }
}
