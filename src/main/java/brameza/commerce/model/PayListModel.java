/*
 * One payment account built from a JSON object; missing keys become empty strings, not null,
 * because optString is used.
 */
package brameza.commerce.model;

import org.json.JSONObject;

/**
 * 付款账户
 */
public class PayListModel {
    public String sname;
    private String value;
    private String barcodeUrl;

    public PayListModel(JSONObject object) {
        sname = object.optString("sname");
        value = object.optString("value");
        barcodeUrl = object.optString("barcodeUrl");
    }

    public String getValue() {
        return value;
    }

    public String getBarcodeUrl() {
        return barcodeUrl;
    }
}
