package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for Firebase Remote Config, legacy API (not served for the Support Library era; no Firebase
 * project here): parameters are published in /remote_config.properties, each overridable by a system
 * property "remote_config." + key.
 */
public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private Properties fetchedValues;
    private Properties activeValues = new Properties();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return () -> settings;
    }

    /**
     * The cache expiration is ignored, unlike Firebase, which serves cached values until they
     * expire; each call rereads the file.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        Properties fetched = new Properties();
        try (InputStream in = FirebaseRemoteConfig.class.getResourceAsStream("/remote_config.properties")) {
            fetched.load(in);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        for (String key : fetched.stringPropertyNames()) {
            fetched.setProperty(key, System.getProperty("remote_config." + key, fetched.getProperty(key)));
        }
        fetchedValues = fetched;
        return Tasks.forResult(null);
    }

    public boolean activateFetched() {
        if (fetchedValues == null) {
            return false;
        }
        activeValues = fetchedValues;
        fetchedValues = null;
        return true;
    }

    public String getString(String key) {
        return activeValues.getProperty(key, "");
    }
}
