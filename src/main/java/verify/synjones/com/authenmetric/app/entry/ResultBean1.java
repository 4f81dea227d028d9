/*
 * Has the same outcome fields as ResultBean, but obj carries the review state and the reviewed
 * picture in Base64. The state is kept as a string, so it must be compared as text, such as "2",
 * not as a number.
 */
package verify.synjones.com.authenmetric.app.entry;

/**
 * Answer of getReviewByInfo: reviewResult "0" pending, "1" failed, "2" passed.
 */
public class ResultBean1 {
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
        private String reviewResult;
        private String reviewPicBase64;

        public String getReviewResult() {
            return reviewResult;
        }

        public String getReviewPicBase64() {
            return reviewPicBase64;
        }
    }
}
