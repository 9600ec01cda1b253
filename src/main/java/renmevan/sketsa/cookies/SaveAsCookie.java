package renmevan.sketsa.cookies;

import java.io.IOException;

import org.openide.nodes.Node;

/**
 * Cookie for saving a document under a name the user chooses.
 */
public interface SaveAsCookie extends Node.Cookie {

    /**
     * Asks the user for a file and saves the document there.
     * @throws IOException if the document cannot be saved
     */
    public void saveAs() throws IOException;
}
