// Stand-in for the maker's plot library: a marker line across a plot at a value of one axis, with a label.
package hec.gfx2d;

import java.io.BufferedWriter;
import java.io.IOException;

public class G2dMarkerProperties extends PlotProperties {
    /** The axis the value is on: 0 x axis, 2 y axis (see the plot's axis numbering). */
    public int drawOnAxis = 2;
    public double markerValue;
    public String markerLabel = "";
    public boolean drawLabel = true;

    public G2dMarkerProperties() {
        _lineColor = java.awt.Color.red;
    }

    public G2dMarkerProperties(G2dMarkerProperties p) {
        super(p);
        drawOnAxis = p.drawOnAxis;
        markerValue = p.markerValue;
        markerLabel = p.markerLabel;
        drawLabel = p.drawLabel;
    }

    @Override
    public G2dMarkerProperties clone() {
        return new G2dMarkerProperties(this);
    }

    public void setDrawOnAxis(int axis) {
        drawOnAxis = axis;
    }

    public void setMarkerValue(double value) {
        markerValue = value;
    }

    public void setMarkerLabel(String label) {
        markerLabel = label == null ? "" : label;
    }

    @Override
    protected void writeMore(BufferedWriter w, String indent) throws IOException {
        line(w, indent, "drawOnAxis", drawOnAxis);
        line(w, indent, "markerValue", markerValue);
        line(w, indent, "markerLabel", markerLabel);
        line(w, indent, "drawLabel", drawLabel);
    }

    @Override
    protected void read(String key, String v) {
        try {
            switch (key) {
                case "drawOnAxis": drawOnAxis = Integer.parseInt(v); break;
                case "markerValue": markerValue = Double.parseDouble(v); break;
                case "markerLabel": markerLabel = v; break;
                case "drawLabel": drawLabel = Boolean.parseBoolean(v); break;
                default: super.read(key, v);
            }
        } catch (NumberFormatException e) {
            // keep
        }
    }
}
