/*
 * Derives every signature and each serial number from an HMAC key built from a random UUID for
 * each instance, so results change after a restart. The serial is stable for a given sno within
 * one instance. Paths are matched by suffix, so any prefix before wallet/kit is accepted. The
 * public key is read from a query parameter whose name is empty.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stub of the school's wallet kit server that the wallet NFC card screen (XuepayCreateCardNfcActivity) calls:
 * GET wallet/kit/create?sno= builds the pass data for a student number, wallet/kit/sign?token= signs a token
 * (HMAC-SHA256 hex with this server's key), wallet/kit/?=publicKey gives the card's modify parameters,
 * reason and signature for a public key as JSON. 400 when the input is missing.
 */
public class WalletKitServer extends Dispatcher {

    private final byte[] key = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        if (path.endsWith("/wallet/kit/create")) {
            String sno = url.queryParameter("sno");
            if (sno == null || sno.isEmpty()) return bad("sno");
            JsonObject pass = new JsonObject();
            pass.addProperty("passType", "nfccard");
            pass.addProperty("serialNumber", sign("pass:" + sno).substring(0, 16));
            pass.addProperty("sno", sno);
            pass.addProperty("title", "校园卡 " + sno);
            return ok(pass.toString());
        }
        if (path.endsWith("/wallet/kit/sign")) {
            String token = url.queryParameter("token");
            if (token == null || token.isEmpty()) return bad("token");
            return ok(sign(token));
        }
        if (path.endsWith("/wallet/kit/")) {
            String publicKey = url.queryParameter("");
            if (publicKey == null || publicKey.isEmpty()) return bad("publicKey");
            JsonObject card = new JsonObject();
            card.addProperty("publicKey", publicKey);
            card.addProperty("issuedAt", System.currentTimeMillis());
            String params = Base64.getEncoder().encodeToString(card.toString().getBytes(StandardCharsets.UTF_8));
            String reason = "update card";
            JsonObject answer = new JsonObject();
            answer.addProperty("modifyParams", params);
            answer.addProperty("modifyReason", reason);
            answer.addProperty("modifySignature", sign(params + reason));
            return ok(answer.toString());
        }
        return new MockResponse().setResponseCode(404);
    }

    private String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static MockResponse ok(String body) {
        return new MockResponse().setHeader("Content-Type", "text/plain; charset=utf-8").setBody(body);
    }

    private static MockResponse bad(String missing) {
        return new MockResponse().setResponseCode(400).setBody("missing " + missing);
    }
}
