/*
 * Lazily creates one shared instance, which parses the bundled school profile JSON with Gson on
 * first use and exposes it as the public profile field.
 */
package brameza.commerce.config;

import java.io.InputStreamReader;
import java.io.Reader;

import com.google.gson.Gson;

import brameza.commerce.R;
import brameza.commerce.application.XuePayApplication;
import brameza.commerce.model.SchoolProfileModel;

/**
 * 学校配置，读取一次 res/raw/school_profile.json
 */
public class AppConfigManager {
    private static AppConfigManager instance;

    public SchoolProfileModel profile;

    private AppConfigManager() {
        Reader reader = new InputStreamReader(XuePayApplication.getContext().getResources()
                .openRawResource(R.raw.school_profile));
        profile = new Gson().fromJson(reader, SchoolProfileModel.class);
    }

    /**
     * Synchronized so two threads cannot both parse the file; the first call needs the application
     * context to be set already.
     */
    public static synchronized AppConfigManager getInstance() {
        if (instance == null) {
            instance = new AppConfigManager();
        }
        return instance;
    }

    public String getQrBackUrl() {
        return profile.getQr_back_url();
    }
}
