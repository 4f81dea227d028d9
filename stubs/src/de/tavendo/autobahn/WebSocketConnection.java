/*
 * connect() must come first, since sendTextMessage and disconnect use the socket it stores.
 */
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Stand-in for Autobahn|Android's WebSocketConnection (a WebSocket client library no registry serves),
 * over okhttp3's WebSocket. The handler is called on the main thread.
 */
public class WebSocketConnection {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private WebSocket socket;
    private volatile boolean connected;

    public void connect(String url, final WebSocketHandler handler) throws WebSocketException {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            throw new WebSocketException(e.getMessage());
        }
        socket = CLIENT.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                connected = true;
                HANDLER.post(handler::onOpen);
            }

            @Override
            public void onMessage(WebSocket webSocket, final String text) {
                HANDLER.post(() -> handler.onTextMessage(text));
            }

            @Override
            public void onClosed(WebSocket webSocket, final int code, final String reason) {
                connected = false;
                HANDLER.post(() -> handler.onClose(code, reason));
            }

            @Override
            public void onFailure(WebSocket webSocket, final Throwable t, Response response) {
                connected = false;
                // Codes are raw WebSocket ones (1006 for any failure), unlike Autobahn's own small
                // close constants.
                HANDLER.post(() -> handler.onClose(1006, t.getMessage()));
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    public void sendTextMessage(String payload) {
        socket.send(payload);
    }

    public void disconnect() {
        connected = false;
        socket.close(1000, null);
    }
}
