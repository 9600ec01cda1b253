/*
 * Paints a swatch that fills the panel with a plain colour, a horizontal linear gradient or a
 * centred radial gradient, built from the stored colours and fractions. Callers set the colours,
 * fractions and type, and each repaint rebuilds the paint from them.
 */
package renmevan.sketsa.windows.defs.gradient;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

import org.apache.batik.ext.awt.LinearGradientPaint;
import org.apache.batik.ext.awt.RadialGradientPaint;

/**
 * A default preview component for swatch
 */

public class DefaultPreviewComponent extends JPanel {
    /**
     * Linear Gradient Type
     */
    public static final int TYPE_LINEAR_GRADIENT = 1;
    
    /**
     * Radial Gradient Type
     */
    public static final int TYPE_RADIAL_GRADIENT = 2;    

    protected Paint paint;        
    protected int type;
    protected Color[] colors;
    private float[] fractions;
    
    /**
     * Creates new DefaultPreviewComponent
     */
    public DefaultPreviewComponent() {
        // Not opaque, so the parent shows through whenever nothing is filled.
        this.setOpaque(false);
        type = TYPE_LINEAR_GRADIENT;
    }
    
    /**
     * Paints the component
     * @param g Graphics
     */
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Until both arrays are set, nothing is drawn.
        if (colors ==  null || fractions == null) {
            return; 
        }
        if (colors.length == 0) {
            return;
        }
        Rectangle bounds = this.getBounds();
        
        // a single color is painted as a plain Color instead of a gradient
        if (colors.length == 1) {
            paint = colors[0];
        } else {
            // The gradient runs from x=0 to x=width along y=0, so colour varies only horizontally;
            // for a width of 100, fraction 0.5 lands at x=50.
            if (type == TYPE_LINEAR_GRADIENT) {
                // for linear Gradient
                paint = new LinearGradientPaint(0f, 0f, 
                        (int) bounds.getWidth(), 0f, 
                        fractions, colors);
            } else if (type == TYPE_RADIAL_GRADIENT) {
                // for RadialGradient
                double cx = 0+bounds.getWidth()/2.0;
                double cy = 0+bounds.getHeight()/2.0;
                // The radius is half the width, so for a 200x100 panel the centre is (100,50), the
                // radius is 100, and the circle touches the left and right edges.
                double r = bounds.getWidth()/2.0;

                paint = new RadialGradientPaint((float) cx, (float) cy, 
                        (float) r, fractions, colors);  
            }
        }
        // The fill starts at (0,0) in local coordinates, because getBounds gives the position in
        // the parent; only its width and height are used.
        Rectangle2D rect = new Rectangle2D.Double(0, 0, 
                bounds.getWidth(), bounds.getHeight());
        Graphics2D g2d = (Graphics2D) g; 
        g2d.setPaint(paint);
        g2d.fill(rect);        
    }
    
    public void setPaint(Paint paint){
        this.paint = paint;
    }
    
    public void setFractions(float[] fractions) {
        // The array is copied, so later changes to the caller's array don't alter the preview; a
        // null argument throws NullPointerException.
        this.fractions = new float[fractions.length];
        System.arraycopy(fractions, 0, this.fractions, 0, fractions.length);
    }    
    
    public void setColors(Color[] colors) {
        this.colors = new Color[colors.length];
        System.arraycopy(colors, 0, this.colors, 0, colors.length);
    }

    public void setType(int type) {
        this.type = type;
    }
}
