/*
 * Keeps all state in two concurrent maps that last as long as the dispatcher. A /review call
 * changes the stored review array in place, so a later getReviewByInfo sees the new result, and a
 * pass copies the photo into the photo map. Any /review before an upload for that empno gets 0001.
 * API calls parse and URL-decode the body, drop the sign and check it, so a malformed body gets
 * 1000 before any sign check.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import verify.synjones.com.authenmetric.app.util.AppUtils;

/**
 * Stands in for the face-review server (jzgl) the face screens talk to. POST /jzgl/synjones/api/v1/
 * getReviewByInfo, getPhotoByUserInfo and uploadPhotoForMember take JSON with URL-encoded values and
 * a sign, checked as AppUtils.createSign makes it over the URL-decoded fields. An upload becomes the
 * member's (empno) review, pending ("0") until a reviewer sends POST /review?empno=..&result=pass|fail
 * ("2" passed: the photo becomes the member's photo; "1" failed).
 */
public class FaceReviewServer extends Dispatcher {
    private static final String API = "/jzgl/synjones/api/v1/";
    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String APP_SECRET = "YOUR_APP_SECRET";
    private final Map<String, String[]> reviews = new ConcurrentHashMap<>(); // empno -> {result, photo}
    private final Map<String, String> photos = new ConcurrentHashMap<>();

    @Override
    public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        if (path.equals("/review")) {
            String empno = String.valueOf(url.queryParameter("empno"));
            String result = String.valueOf(url.queryParameter("result"));
            String[] review = reviews.get(empno);
            if (review == null) {
                return answer("0001", "无审核记录", null);
            }
            if (!result.equals("pass") && !result.equals("fail")) {
                return answer("1002", "result 应为 pass 或 fail", null);
            }
            review[0] = result.equals("pass") ? "2" : "1";
            if (result.equals("pass")) {
                photos.put(empno, review[1]);
            }
            return answer("0000", "成功", null);
        }
        if (!path.startsWith(API)) {
            return new MockResponse().setResponseCode(404);
        }
        SortedMap<String, String> fields = new TreeMap<>();
        try {
            JsonObject body = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : body.entrySet()) {
                fields.put(e.getKey(), URLDecoder.decode(e.getValue().getAsString(), "UTF-8"));
            }
        } catch (Exception e) {
            return answer("1000", "请求格式错误", null);
        }
        String sign = fields.remove("sign");
        if (!APP_KEY.equals(fields.get("appkey")) || !AppUtils.createSign(new TreeMap<String, Object>(fields), APP_SECRET).equals(sign)) {
            return answer("1001", "签名错误", null);
        }
        String empno = String.valueOf(fields.get("empno"));
        JsonObject obj = new JsonObject();
        switch (path.substring(API.length())) {
            case "uploadPhotoForMember":
                if (fields.get("photoBase64") == null || fields.get("photoBase64").isEmpty()) {
                    return answer("7000", "照片不存在", null);
                }
                reviews.put(empno, new String[]{"0", fields.get("photoBase64")});
                return answer("0000", "上传成功", null);
            case "getReviewByInfo":
                String[] review = reviews.get(empno);
                if (review == null) {
                    return answer("0001", "无审核记录", null);
                }
                obj.addProperty("reviewResult", review[0]);
                obj.addProperty("reviewPicBase64", review[1]);
                return answer("0000", "成功", obj);
            case "getPhotoByUserInfo":
                if (!photos.containsKey(empno)) {
                    return answer("7000", "照片不存在", null);
                }
                obj.addProperty("photoBase64", photos.get(empno));
                return answer("0000", "成功", obj);
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    private static MockResponse answer(String code, String info, JsonObject obj) {
        JsonObject json = new JsonObject();
        json.addProperty("respCode", code);
        json.addProperty("respInfo", info);
        json.add("obj", obj);
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(json.toString());
    }
}
