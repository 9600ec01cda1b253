package renmevan.sketsa.event;

import java.util.EventObject;

/**
 * Event carrying a message, such as a tool hint for the status bar.
 */
public class MessageEvent extends EventObject {

    /**
     * Only 0 has a meaning here (plain information). Other values are agreed between sender and
     * listener.
     */
    private int type;
    /**
     * Stored as given; null is not checked.
     */
    private String message;

    /**
     * Constructs a new <tt>MessageEvent</tt>
     * @param source - the object sending the message
     * @param type - the message type, 0 for a plain information message
     * @param message - the message text
     */
    public MessageEvent(Object source, int type, String message) {
        super(source);
        this.type = type;
        this.message = message;
    }

    /**
     * Returns the type of this message
     * @return int - the message type
     */
    public int getType() {
        return type;
    }

    /**
     * Returns the message text
     * @return String - the message
     */
    public String getMessage() {
        return message;
    }
}
