package renmevan.sketsa.canvas;

import java.awt.Dimension;
import java.awt.geom.Dimension2D;

import javax.swing.JOptionPane;

import renmevan.sketsa.options.GeneralOptions;

import org.apache.batik.bridge.UserAgentAdapter;
import org.w3c.dom.Element;
import org.w3c.dom.svg.SVGDocument;

/**
 * CanvasUserAgent
 * UserAgent used by the VectorCanvas
 *
 *
 */
public class CanvasUserAgent 
	extends UserAgentAdapter 
    implements EditorUserAgent
{

	protected Dimension2D viewportSize;
	protected VectorCanvas canvas;
    protected float pxToMM;
    
    protected Exception exception;
    
	/**
	 * Creates a new instance of CanvasUserAgent
	 */
	public CanvasUserAgent(VectorCanvas canvas) {
		this.canvas = canvas;
		double dpi = 96.0;
		// 25.4 mm per inch at 96 dpi gives 25.4 / 96 ≈ 0.2646 mm per pixel.
		pxToMM = (float) ((1/dpi) * 25.4);
	}
	
	/**
	 * One Dimension instance is reused and resized on every call.
	 */
	public Dimension2D getViewportSize() {
		if (viewportSize == null) {
            viewportSize = new Dimension();
		}
        
        // the viewport size always follows the default SVG size from the options
        GeneralOptions opts = GeneralOptions.getInstance();
        // The cast drops fractions; for example, a default width of 640.7 becomes 640.
        int w = (int) opts.getDefaultSVGWidth();
        int h = (int) opts.getDefaultSVGHeight();
        
		// set it as the viewportSize
		viewportSize.setSize(w, h);

		return viewportSize;
	}
	
	/**
	 * Plain messages are ignored.
	 */
	public void displayMessage(String message) {
	}

	public void displayError(String message) {
		JOptionPane.showMessageDialog(canvas, message, "Message", 
            JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * The exception is stored, not shown. Only the latest one is kept, until exceptionHandled
	 * clears it.
	 */
	public synchronized void displayError(Exception ex) {
		this.exception = ex;
	}
    
    public Exception getException() {
        return exception;
    }
    
    public void exceptionHandled() {
        exception = null;
    }
    
    public void showAlert(String message) {
    }

    
    /*
    * Returns the pixel unit to millimeter conversion factor,
    * computed for 96 dpi.
    */
    public float getPixelUnitToMillimeter() {
        return pxToMM;
    }
    
    public SVGDocument getBrokenLinkDocument(Element e, String url, String message) {
        return canvas.getModel().getBrokenLinkDocument(e, url, message);
    }

}
