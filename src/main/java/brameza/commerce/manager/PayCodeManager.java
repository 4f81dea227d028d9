/*
 * Fetches a user's payment accounts and batches of one-time pay codes from the server and keeps
 * them in preferences, so codes can be shown offline. Each fetch goes through request, which adds
 * the stored user's sno and account, posts asynchronously with OkHttp and hands the parsed answer
 * to a per-call reader on the main thread. Codes are stored as {"BARCODE":[...]}, under one key
 * for HOME and one key shared by every other type. consumeCode drops the first code, and
 * clearStored wipes the accounts and both code keys.
 */
package brameza.commerce.manager;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import brameza.commerce.api.ApiConfig;
import brameza.commerce.model.PayListModel;
import brameza.commerce.model.UserMe;
import brameza.commerce.utils.PrefUtils;
import brameza.commerce.utils.StringUtils;
import common.log.Logger;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 付款码管理：向支付服务器取当前用户的付款账户和一次性付款码，付款码保存在本地，离线时也能使用
 */
public class PayCodeManager {
    private static final String HOME = "HOME";
    private static final String BARCODE_LIST = "BARCODELIST";
    private static final PayCodeManager instance = new PayCodeManager();

    /**
     * One client and one main-looper handler are shared by all requests, so every callback runs on
     * the main thread.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static PayCodeManager getInstance() {
        return instance;
    }

    /**
     * 取付款账户列表。HOME 的答复同时带回第一个账户的付款码，和列表一起保存
     */
    public void fetchPayList(final String type, ResultCallback cb) {
        // listError is true here, so every nonzero errcode, including 50001-50004, arrives as
        // commandId 2 with the whole answer as result.
        request("paycode/list", new FormBody.Builder().add("type", type), true, cb, answer -> {
            JSONArray data = new JSONArray(answer.get("data").toString());
            if (HOME.equals(type)) {
                // Only HOME saves the list and the codes; fetchCodes later needs this saved list
                // to reorder accounts.
                PrefUtils.put(BARCODE_LIST, data.toString());
                saveCodes(type, answer.get("BARCODE"));
            }
            List<PayListModel> list = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                list.add(new PayListModel(data.getJSONObject(i)));
            }
            return list;
        });
    }

    /**
     * 取账户 value 的一批付款码（barcodeUrl 是服务器给的取码地址），保存后返回
     */
    public void fetchCodes(String quanId, String value, String barcodeUrl, final String type, final int accountIndex, ResultCallback cb) {
        // A null quanId is sent as an empty field.
        FormBody.Builder form = new FormBody.Builder().add("type", type).add("value", value)
                .add("quanId", quanId == null ? "" : quanId);
        // Unlike the list call, errors 50001-50004 reach the callback unchanged, with errmsg as
        // the result.
        request(barcodeUrl, form, false, cb, answer -> {
            // Codes are saved before the reorder, so they stay stored even when no list was saved.
            // In that case parsing the empty string throws, and the callback gets -1.
            saveCodes(type, answer.get("BARCODE"));
            // 离线打开首页付款码时显示保存列表的第一个账户，所以把取码的账户（按 value 找）移到最前
            if (HOME.equals(type)) {
                JSONArray list = new JSONArray(PrefUtils.get(BARCODE_LIST));
                int first = 0;
                for (int i = 0; i < list.length(); i++) {
                    // No match leaves first at 0 and the order unchanged; with duplicate values
                    // the last match is moved.
                    if (value.equals(list.getJSONObject(i).optString("value"))) first = i;
                }
                // Example: a saved [A, B, C] with value matching C gives [C, A, B].
                JSONArray sorted = new JSONArray().put(list.get(first));
                for (int i = 0; i < list.length(); i++) {
                    if (i != first) sorted.put(list.get(i));
                }
                PrefUtils.put(BARCODE_LIST, sorted.toString());
            }
            return getCodes(type);
        });
    }

    /**
     * 保存的未用付款码
     */
    public List<String> getCodes(String type) {
        List<String> codes = new ArrayList<>();
        String json = PrefUtils.get(codesKey(type));
        if (!StringUtils.isEmpty(json)) {
            for (JsonElement code : JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("BARCODE")) {
                codes.add(code.getAsString());
            }
        }
        return codes;
    }

    /**
     * 第一个保存的付款码已显示，不再给出
     */
    public void consumeCode(String type) {
        // Drops the oldest code and rewrites the rest, so [c1, c2, c3] becomes [c2, c3]; an empty
        // store is left as is.
        List<String> codes = getCodes(type);
        if (!codes.isEmpty()) {
            codes.remove(0);
            saveCodes(type, new Gson().toJsonTree(codes));
        }
    }

    /**
     * 界面直接用了保存的付款码（没有联网取码）
     */
    public void markLoaded(String type) {
        Logger.log("PayCodeManager", "stored codes shown: " + type + ", left " + getCodes(type).size());
    }

    /**
     * 忘记保存的付款账户和付款码（退出登录或换了用户）
     */
    public void clearStored() {
        PrefUtils.remove(BARCODE_LIST);
        PrefUtils.remove(codesKey(HOME));
        // "COUPON" maps to the key shared by all non-HOME types, so this clears every type's
        // codes.
        PrefUtils.remove(codesKey("COUPON"));
    }

    private static String codesKey(String type) {
        // "HOME" uses "loadBarCodeFKM"; "COUPON" or any other type, including null, uses
        // "loadBarCode".
        return HOME.equals(type) ? "loadBarCodeFKM" : "loadBarCode";
    }

    private static void saveCodes(String type, JsonElement codes) {
        JsonObject object = new JsonObject();
        object.add("BARCODE", codes);
        PrefUtils.put(codesKey(type), object.toString());
    }

    private interface Reader {
        Object read(JsonObject answer) throws JSONException;
    }

    /**
     * 以当前用户（学号和登录账号）POST 到支付服务器，在主线程读答复：errcode 0 交给 reader，
     * 50001-50004 原样给出（listError 时除外），其它 errcode 为 2（listError 时给出整个答复，否则给出 errmsg）
     */
    private void request(String path, FormBody.Builder form, final boolean listError, final ResultCallback cb, final Reader reader) {
        UserMe user = UserMe.load();
        form.add("sno", user.getUserSno()).add("account", user.getAccount());
        Request request = new Request.Builder().url(ApiConfig.getBaseUrl() + path).post(form.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer(cb, 1, "网络请求失败：" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check, on OkHttp's background thread; only
                // the parsing below moves to the main thread.
                final String body = response.body().string();
                if (!response.isSuccessful()) {
                    answer(cb, 1, "网络请求失败：HTTP " + response.code());
                    return;
                }
                handler.post(() -> {
                    int commandId;
                    Object result;
                    try {
                        JsonObject answer = JsonParser.parseString(body).getAsJsonObject();
                        // Example: {"errcode":0,...} goes to the reader, and {"errcode":50003,...}
                        // gives 50003 for fetchCodes but 2 for fetchPayList. A missing errcode or
                        // errmsg throws and gives -1.
                        commandId = answer.get("errcode").getAsInt();
                        String errmsg = answer.get("errmsg").getAsString();
                        if (commandId == 0) {
                            result = reader.read(answer);
                        } else if (!listError && commandId >= 50001 && commandId <= 50004) {
                            result = errmsg;
                        } else {
                            commandId = 2;
                            result = listError ? answer : errmsg;
                        }
                    } catch (Exception e) {
                        commandId = -1;
                        result = e.toString();
                    }
                    cb.onResult(0, commandId, result);
                });
            }
        });
    }

    private void answer(final ResultCallback cb, final int commandId, final Object result) {
        // Posts through the same handler, so failures reach the callback on the main thread just
        // as results do.
        handler.post(() -> cb.onResult(0, commandId, result));
    }
}
