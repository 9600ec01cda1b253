package renmevan.sketsa.canvas;

import java.awt.datatransfer.Transferable;
import java.io.Serializable;

import javax.swing.JComponent;

/**
 * CanvasTransferData
 * A data class that is associated with
 * transferData object inside CanvasTransferable
 *
 *
 */
public class CanvasTransferData
	implements Serializable
{

    protected Object transferData;
    
	public CanvasTransferData(Object transferData) {
		this.transferData = transferData;
	}

    /**
     * The default refuses every import by returning false, and exportDone does nothing, so a MOVE
     * leaves the source untouched.
     */
    public boolean importData(JComponent comp, Transferable t) {
        // derived class should override this
        return false;
    }
    
    protected void exportDone(JComponent source, Transferable data, int action) {
        // derived class should override this if need to use this
    }
}
