/*
 * Implements every DocumentListener callback as an empty method, so a subclass overrides only the
 * document events it needs to handle.
 */
package renmevan.sketsa.event;

/**
 * An adapter class to perform null operation.
 */
public class DocumentAdapter implements DocumentListener {

    public void documentActivated(DocumentEvent evt) {}
    public void documentClosed(DocumentEvent evt) {}
    public void documentModified(DocumentEvent evt) {}
    public void documentOpened(DocumentEvent evt) {}
    public void documentReplaced(DocumentEvent evt) {}
    public void documentSaved(DocumentEvent evt) {}
}
