package renmevan.sketsa.event;

import java.util.EventListener;

/**
 * Implementor shall be notified when ever an operation that affecting
 * the current <tt>SVGDocument</tt> is performed, 
 * for example document opened, document closed, document saved.
 */
public interface DocumentListener extends EventListener {
    
    /**
     * Invoked when document is opened
     */
    public void documentOpened(DocumentEvent evt);
    
    /**
     * Invoked when document is closed
     */
    public void documentClosed(DocumentEvent evt);
    
    /**
     * Invoked when document is saved
     */
    public void documentSaved(DocumentEvent evt);
    
    /**
     * Invoked when another document become the active document
     */
    public void documentActivated(DocumentEvent evt);
    
    /**
     * Invoked when current document is modified
     */
    public void documentModified(DocumentEvent evt);
    
    /*
     * Invoked when current document is about to be replaced by other document
     */
    public void documentReplaced(DocumentEvent evt);
    
}
