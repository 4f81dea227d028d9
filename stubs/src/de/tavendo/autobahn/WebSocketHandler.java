package de.tavendo.autobahn;

/**
 * Stand-in for Autobahn|Android's WebSocketHandler (see WebSocketConnection): the callbacks of one
 * connection, called on the main thread.
 */
public class WebSocketHandler {

    public void onOpen() {
    }

    public void onTextMessage(String payload) {
    }

    public void onClose(int code, String reason) {
    }
}
