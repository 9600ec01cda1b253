/*
 * Wraps one canvas transfer data object as a Transferable offering a single JVM-local flavor, so
 * the object is handed over by reference within the same JVM and is never serialized.
 */
package renmevan.sketsa.canvas;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * CanvasTransferable
 * A class that implement Transferable interface
 * which user data is a class of CanvasTransferData
 * 
 *
 */
public class CanvasTransferable
	implements Transferable
{
	public static final DataFlavor CANVAS_DATA_FLAVOR = 
	new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType
	+";class=" + CanvasTransferable.class.getName(), "CanvasTransferable");

    /**
     * Returned as is by getTransferDataFlavors, so callers share this array.
     */
    protected DataFlavor[] supportedFlavors = {
        CanvasTransferable.CANVAS_DATA_FLAVOR
    };
    
    protected Object transferData;

    public CanvasTransferable(Object transferData) {
        this.transferData = transferData;
    }

    public Object getTransferData(DataFlavor flavor) 
    		throws UnsupportedFlavorException, IOException {
                if (flavor.equals(CANVAS_DATA_FLAVOR)) {
                    return transferData;
                }
                
                // Any flavor other than the canvas flavor raises UnsupportedFlavorException, which
                // the handler turns into a failed import.
                throw new UnsupportedFlavorException(flavor);

	}
	
    public DataFlavor[] getTransferDataFlavors() {
        return supportedFlavors;
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        if (flavor.equals(CANVAS_DATA_FLAVOR)) {
            return true;
        }
        return false;
    }
}
