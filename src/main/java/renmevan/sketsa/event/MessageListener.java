package renmevan.sketsa.event;

import java.util.EventListener;

/**
 * Implementor shall be notified when a message is sent, for example a tool hint.
 */
public interface MessageListener extends EventListener {

    /**
     * Invoked when a message is received
     */
    public void messageReceived(MessageEvent evt);
}
