/*
 * Strokes a shape in a transformed space: the shape is mapped forward by the given transform,
 * stroked by the wrapped stroke, then mapped back by the inverse. Widths and dashes are therefore
 * measured in transformed units.
 */
package hec.rss.wq.map;

import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;

public class TransformedStroke implements Stroke {

	private AffineTransform forwardTransform;
    private AffineTransform inverseTransform;

    private Stroke stroke;

    /**
     * Throws when the transform has no inverse; the transform is copied, so later changes to the
     * caller's copy have no effect.
     */
    public TransformedStroke(Stroke stroke, AffineTransform tx) throws NoninvertibleTransformException {
      forwardTransform = new AffineTransform(tx);
      inverseTransform = forwardTransform.createInverse();
      this.stroke = stroke;
  }

  public Shape createStrokedShape (Shape shape) {
      Shape transformedShape = forwardTransform.createTransformedShape(shape);
      Shape strokedTransformedShape = stroke.createStrokedShape(transformedShape);
      Shape strokedShape = inverseTransform.createTransformedShape(strokedTransformedShape);

      return strokedShape;
    }
  }
