/*
 * Keeps app state in one private SharedPreferences file behind a process-wide singleton: plain
 * strings, Gson-serialized objects, presence flags for setup steps, an on-duty flag, and two
 * offline lists. The typed helpers all route through setString and getString. The offline pickers
 * prefer the cached JSON, load a bundled asset when the cache is near-empty, and store the result
 * back so later calls skip the asset.
 */
package in.nic.eci.cs.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import in.nic.eci.cs.models.CSRResponse;
import in.nic.eci.cs.models.ITActResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class Util {

    /**
     * Created lazily; the context given on the first call is the one kept for the life of the
     * process.
     */
    private static Util utilInstance;
    private SharedPreferences fSharedPreferences;
    private Context fContext;

    private Util(Context context){
        fContext = context;
        fSharedPreferences = context.getSharedPreferences(Constants.SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static Util getInstance(Context context){
        if(utilInstance == null){
            utilInstance = new Util(context);
        }
        return utilInstance;
    }

    /**
     * The TypeToken's Type keeps generic element types during serialization; read the value back
     * with pickGsonObject using the same token.
     */
    public void putGsonObject(String KEY, Object object, TypeToken typeToken){
        Gson gson = new GsonBuilder().create();
        setString(KEY, gson.toJson(object, typeToken.getType()));
    }
    /**
     * An absent key gives a null string, which Gson turns into a null result.
     */
    public Object pickGsonObject(String KEY, TypeToken typeToken){
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(getString(KEY), typeToken.getType());
    }

    /**
     * apply() writes to disk asynchronously, but getString sees the new value at once.
     */
    public void setString(String KEY, String value){
        SharedPreferences.Editor fEditor = fSharedPreferences.edit();
        fEditor.putString(KEY, value);
        fEditor.apply();
    }
    public String getString(String KEY){
        return fSharedPreferences.getString(KEY, null);
    }
    public String getString(String KEY, String Value){
        return fSharedPreferences.getString(KEY, Value);
    }
    /**
     * commit() writes synchronously, so the removal is on disk before this returns.
     */
    public void removePrefs(String KEY){
        SharedPreferences.Editor fEditor = fSharedPreferences.edit();
        fEditor.remove(KEY);
        fEditor.commit();
    }

    /**
     * These flags test only whether a value exists, so any stored string marks the step as done.
     */
    public boolean disclaimerAgreed(){return getString(Constants.PREFS_DISC_AGREE) != null;}
    public boolean appInit(){return getString(Constants.PREFS_APP_INIT) != null;}

    public void initOnboard(){setString(Constants.PREFS_APP_ONBOARD, "init");}
    public boolean isOnboard(){return getString(Constants.PREFS_APP_ONBOARD) != null;}

    public void setOnDuty(boolean onDuty){
        setString(Constants.PREFS_APP_ONDUTY,String.valueOf(onDuty));
    }
    /**
     * The value is stored as "true" or "false"; Boolean.valueOf returns true only for "true",
     * ignoring case.
     */
    public boolean isOnDuty(){
        // Defaults to on duty when nothing has been stored yet
        if(getString(Constants.PREFS_APP_ONDUTY) == null) return true;
        return Boolean.valueOf(getString(Constants.PREFS_APP_ONDUTY));
    }

    public void initApp(){setString(Constants.PREFS_APP_INIT, "init");}
    public void agreeDisclaimer(){setString(Constants.PREFS_DISC_AGREE, "init");}

    private static final String PREFS_OFFLINE_ITACT = "prefs_it_act";
    public Object pickOfflineITAct(){
        BufferedReader reader;
        StringBuilder builder;
        String line, content = "{}";

        try {
            content = fSharedPreferences.getString(PREFS_OFFLINE_ITACT, "{}");
            // Nothing meaningful cached yet, fall back to the bundled asset
            if(content.length()<5) {
                reader = new BufferedReader(new InputStreamReader(fContext.getAssets().open("it_act.json")));
                builder = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    // Lines are joined without separators, which JSON parsing tolerates.
                    builder.append(line);
                }
                reader.close();
                content = builder.toString();
            }
        } catch (IOException e) {e.printStackTrace(); }
        // Writes back even a value that came from the cache.
        setString(PREFS_OFFLINE_ITACT, content);
        // The result is an ArrayList of ITActResponse, returned as Object.
        return new GsonBuilder().create().fromJson(content, new TypeToken<ArrayList<ITActResponse>>(){}.getType());
    }

    private static final String PREFS_OFFLINE_CSR = "prefs_csr";
    /**
     * Works like pickOfflineITAct, but uses its own key, the csr.json asset and CSRResponse
     * elements.
     */
    public Object pickOfflineCSR(){
        BufferedReader reader;
        StringBuilder builder;
        String line, content = "{}";

        try {
            content = fSharedPreferences.getString(PREFS_OFFLINE_CSR, "{}");
            // Nothing meaningful cached yet, fall back to the bundled asset
            if(content.length()<5) {
                reader = new BufferedReader(new InputStreamReader(fContext.getAssets().open("csr.json")));
                builder = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                reader.close();
                content = builder.toString();
            }
        } catch (IOException e) {e.printStackTrace(); }
        setString(PREFS_OFFLINE_CSR, content);
        return new GsonBuilder().create().fromJson(content, new TypeToken<ArrayList<CSRResponse>>(){}.getType());
    }
}
