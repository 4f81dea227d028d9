package de.tavendo.autobahn;

/**
 * Stand-in for Autobahn|Android's WebSocketException (see WebSocketConnection): the URL cannot be connected to.
 */
public class WebSocketException extends Exception {

    public WebSocketException(String message) {
        super(message);
    }
}
