/*
 * Response holder with getters only. respCode and respInfo carry the outcome and obj carries the
 * Base64 photo; obj is null if the response has none.
 */
package verify.synjones.com.authenmetric.app.entry;

/**
 * Answer of getPhotoByUserInfo and uploadPhotoForMember.
 */
public class ResultBean {
    private String respCode;
    private String respInfo;
    private Obj obj;

    public String getRespCode() {
        return respCode;
    }

    public String getRespInfo() {
        return respInfo;
    }

    public Obj getObj() {
        return obj;
    }

    public static class Obj {
        private String photoBase64;

        public String getPhotoBase64() {
            return photoBase64;
        }
    }
}
