package renmevan.sketsa.canvas;

import org.apache.batik.bridge.UserAgent;

/**
 * The Batik UserAgent of a VectorCanvas. Errors that Batik reports while it
 * updates the rendering of a changed document are kept here, so the code
 * that changed the document can check for them afterwards.
 */
public interface EditorUserAgent extends UserAgent {

    /**
     * Returns the last error reported by Batik.
     * @return the exception, or <code>null</code> if there is none
     */
    public Exception getException();

    /**
     * Clears the stored error.
     */
    public void exceptionHandled();
}
