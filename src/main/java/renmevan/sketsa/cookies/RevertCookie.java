package renmevan.sketsa.cookies;

import org.openide.nodes.Node;

/**
 * Cookie for reloading a document from its file, dropping unsaved changes.
 */
public interface RevertCookie extends Node.Cookie {

    /**
     * Reverts the document to its saved state.
     */
    public void revert();
}
