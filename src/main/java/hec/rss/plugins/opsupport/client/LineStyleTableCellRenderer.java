package hec.rss.plugins.opsupport.client;

import hec.gfx2d.G2dLine;
import hec.gfx2d.G2dLineProperties;
import hec.geometry.IScale;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * A table cell renderer for line styles
 *
 */
public class LineStyleTableCellRenderer extends JLabel implements TableCellRenderer
{
	/**
	 * Create a new line style table cell renderer
	 */
	public LineStyleTableCellRenderer ()
	{
		super();
		setOpaque(true); //opaque so that background is painted
	}

	/**
	 * Gets the component that will be used to render the cell's contents
	 */
	public Component getTableCellRendererComponent (JTable table,
						Object value,
						boolean isSelected,
						boolean hasFocus,
						int row,
						int column)
	{
		if (isSelected)   
		{
			this.setBackground(table.getSelectionBackground());
			this.setForeground(table.getSelectionForeground());
        }     
		else
		{
			this.setBackground(table.getBackground());
			this.setForeground(table.getForeground());
		}     

        // A null value shows the text "Default" in place of a line sample.
        if(value != null)
        {
            this.setText("");
            // The icon takes the column width and row height so the sample spans the whole cell.
            setIcon(new LineIcon(this, (G2dLineProperties) value,
                                 table.getColumnModel().getColumn(column).getWidth(),
                                 table.getRowHeight(row)));
        }
        else
        {
            setIcon(null);
            setText("Default");
        }
        return this;
	}

    public static class LineIcon implements Icon 
    {
        private G2dLineProperties properties;

        private final int width;
        private final int height;
        private LineStyleTableCellRenderer renderer;
        public LineIcon(LineStyleTableCellRenderer renderer, G2dLineProperties p, int width, 
                        int height)
        {
             this.renderer = renderer;     
             this.properties = p;
             this.width = width;
             this.height = height;
        }

        public void paintIcon(Component c, Graphics g, int x, int y)
        {
            Graphics2D g2d = (Graphics2D) g.create();
            g2d.setColor(new Color(0,0,0,0));
            g2d.fillRect(x, y, width, height);
            
            G2dLine line;
            line = new G2dLine();
            line.setProperties(properties);        
            
            line.setScale(new UnityScale());//not drawing in world so this doesn't matter but must have valid scales
            
            // The points run from one width left of x to two widths right of it, so the line
            // overshoots both edges. Example: width 100 and x 0 give -100, 50 and 200.
            double[] xs = {x - width, x + width / 2, x + 2 * width};
            // Integer division puts the line at mid-height, so a height of 17 gives y 8. The y
            // offset is not added.
            double[] ys = {height / 2, height / 2, height / 2};

            line.setLineData(xs, ys, xs.length);
            line.drawLine(g, new Rectangle(width, height));

        }

        public int getIconWidth()
        {
                return width;
        }

        public int getIconHeight()
        {
                return height;
        }
    }

    /**
     * Identity scale: values pass straight through as pixels. The int conversions truncate toward
     * zero, so 2.9 becomes 2 and -1.5 becomes -1.
     */
    static class UnityScale implements IScale
    {
        /** Constructor
        *
        */
        public UnityScale()
        {
        }
    
        /** Converts an external x value to pixels
        @param e The external value to convert
        @return The value scaled to Pixels.
        */
    
        public int e2x(double e)
        {
            return (int) e;
        }
    
        /** Converts an external y value to pixels
        @param n The external value to convert
        @return The value scaled to Pixels.
        */
        public int n2y(double n)
        {
            return (int) n;
        }
    
        /** Converts a pixel x value to an external value
        @param p The pixel value to convert
        @return The value scaled to external.
        */
    
        public double x2e(int p)
        {
            return p;
        }
    
        /** Converts a pixel y value to an external value
        @param p The pixel value to convert
        @return The value scaled to external.
        */
        public double y2n(int p)
        {
            return p;
        }
    }
}
