/*
 * Wraps the default SharedPreferences in a lazily created shared instance that reads and writes
 * string and boolean settings, committing each write at once. The first getInstance call must pass
 * a Context, and building the instance seeds first-run defaults.
 */
package beit.mikdash.hordus;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;

public class AppPreferences {

    private static final String APP_SHARED_PREFS = AppPreferences.class
            .getSimpleName();

    private SharedPreferences _sharedPrefs;
    private SharedPreferences.Editor _prefsEditor;

    //You can get the Singleton instance using this static getInstance() method.
    private static volatile AppPreferences instance = null;

    public static AppPreferences getInstance() {
        return getInstance(null);
    }

    /**
     * Double-checked locking on the volatile field creates one instance; any Context given after
     * that is ignored, and the no-argument form passes null.
     */
    public static AppPreferences getInstance(Context ctx) {
        if (instance == null) {
            synchronized (AppPreferences.class) {
                if (instance == null)
                {
                    instance = new AppPreferences(ctx);
                }
            }
        }
        return instance;
    }

    public AppPreferences(Context context) {
        this._sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        this._prefsEditor = _sharedPrefs.edit();
        InitDefaults();
    }

    /**
     * An absent SHAREDP_INIT marks a first run; its value is only a timestamp, and it is written
     * after the two booleans.
     */
    private void InitDefaults() {
        String sInit = getString(AppParams.SHAREDP_INIT);
        if(sInit == null) {
            setBoolean(AppParams.SHAREDP_NOTIFICATION,true);
            setBoolean(AppParams.SHAREDP_DEBUG_OVERLAY,AppParams.IsInDebugMode);
            setString(AppParams.SHAREDP_INIT,new Date().toLocaleString());
        }
    }

    public boolean setString(String key, String val) {
        this._prefsEditor.putString(key, val);
        return this._prefsEditor.commit();
    }

    public String getString(String key) {
        return this._sharedPrefs.getString(key, null);
    }

    /**
     * Missing keys read as false here and as null in getString.
     */
    public Boolean getBoolean(String key){
        return  this._sharedPrefs.getBoolean(key,false);
    }

    public boolean setBoolean(String key,boolean val) {
        this._prefsEditor.putBoolean(key,val);
        return this._prefsEditor.commit();
    }
}
