/*
 * Gson target for the school profile file. Field names must match the JSON keys exactly, and
 * absent keys leave fields null.
 */
package brameza.commerce.model;

/**
 * 学校配置
 */
public class SchoolProfileModel {
    private ViewConfig viewconfig;
    private String qr_back_url;

    public ViewConfig getViewconfig() {
        return viewconfig;
    }

    public String getQr_back_url() {
        return qr_back_url;
    }

    public static class ViewConfig {
        private String title_backgroundcolor;

        public String getTitle_backgroundcolor() {
            return title_backgroundcolor;
        }
    }
}
