package hec.rss.wq.client.massinjection;

import hec.map.JLayerSelectionParent;
import hec.map.ManagerGlyphSelection;
import hec.map.MapGlyph;
import hec.map.MapPanel;
import hec.rss.wq.client.WaterQualityDPData;
import hec.rss.wq.client.WaterQualityDrawingPropertiesEditor;
import hec.rss.wq.map.MassInjectionIcon;
import hec.rss.wq.util.WqI18n;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * This is the map layer selection for mass injection sites. It supplies a legend icon and a
 * modeless drawing-properties dialog.
 */
public class MassInjectionMapGlyphSelection extends ManagerGlyphSelection
{
    private final MassInjectionSymbol _symbol;
    WaterQualityDrawingPropertiesEditor _drawPropDlg;

    /**
     * Constructs the shape selection object, connecting it to its parent.
     *
     * @param parent parent object that will respond to selection events
     * @param frame parent frame window
     * @param mapPanel mappanel to which this glyphSelection is part of
     * @param mapGlyph mapGlyph associated with the selection
     */
    public MassInjectionMapGlyphSelection(JLayerSelectionParent parent, JFrame frame,
                                          MapPanel mapPanel, MapGlyph mapGlyph)
    {
        super(parent, frame, mapPanel, mapGlyph, null);
        _symbol = new MassInjectionSymbol();
        // set name and associated icon
        this.setName(WqI18n.create("WqModule.Layer.Name.MassInjection").getText());
        // The legend symbol is shown in the extra panel through a label carrying the icon.
        JLabel label = new JLabel();
        label.setIcon(_symbol);
        _extraPanel.setLayout(new BorderLayout());
        _extraPanel.add(label, BorderLayout.CENTER);

    }

    @Override
    public boolean hasLegend()
    {
        return true;
    }

    @Override
    public boolean hasOptionDialog()
    {
        return true;
    }

    @Override
    public void showOptionDialog()
    {
        // Any dialog already showing is hidden first, so repeated requests leave only the newly
        // built dialog visible.
        closeOptionDialog();

        _drawPropDlg = new WaterQualityDrawingPropertiesEditor(_parentFrame,
                Dialog.ModalityType.MODELESS, this);
        _drawPropDlg.pack();
        Component parent = _parentFrame;
        _drawPropDlg.setLocationRelativeTo(parent);
        _drawPropDlg.setVisible(true);
    }


    @Override
    public void closeOptionDialog()
    {
        // This only hides the dialog; it is rebuilt on the next showOptionDialog.
        if(_drawPropDlg != null && _drawPropDlg.isVisible())
        {
            _drawPropDlg.setVisible(false);
        }
    }


    /**
     * Legend icon for the mass injection layer.
     */
    private static class MassInjectionSymbol implements Icon
    {

        @Override
        public int getIconHeight()
        {
            return 25;
        }

        @Override
        public int getIconWidth()
        {
            return 28;
        }

        /**
         * Paints the mass injection symbol to the graphics context
         *
         * @param c component
         * @param graphics graphics context
         * @param x x offset
         * @param y y offset
         */
        @Override
        public void paintIcon(Component c, Graphics graphics, int x, int y)
        {
            Graphics2D g = (Graphics2D) graphics;
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, getIconWidth(), getIconHeight());
            g.setColor(Color.BLACK);

            // The color comes from the draw properties for the nearest scale, falling back to
            // black when none exist for that scale.
            int scale = WaterQualityDPData.getNearestScale();
            MassInjectionDrawPropData dp = MassInjectionDrawPropData.getInstance(scale);
            if(dp != null)
            {
                g.setColor(dp.getColor());
            }

            // A shape of size 14 is drawn after shifting the origin by 14 in each direction from
            // the given offset.
            MassInjectionIcon dwoshape = new MassInjectionIcon(14.0);
            Graphics2D g2 = (Graphics2D) graphics;
            AffineTransform xsave = g2.getTransform();
            AffineTransform xform = new AffineTransform(xsave);
            g2.setTransform(xform);
            graphics.translate(x + 14, y + 14);
            g.fill(dwoshape);
        }
    }
}
