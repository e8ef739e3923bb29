/*
 * Keeps one shared in-memory copy of the app's categories, landmarks and observation point, built
 * by parsing JSON strings. LoadDefaults takes the JSON last stored in AppPreferences, or built-in
 * fallbacks, and feeds it to the category parser and then the landmark parser. Categories must be
 * parsed first because each landmark's category IDs are matched against the category list already
 * held. The two list parsers write their input back to AppPreferences after a successful parse, so
 * the next LoadDefaults starts from the latest data. RequestServerData starts an
 * AsyncGetServerData task with the stored context and hands it the caller's listener.
 */
package beit.mikdash.hordus.db;

import android.content.Context;
import android.util.Log;

import beit.mikdash.hordus.AppParams;
import beit.mikdash.hordus.AppPreferences;
import beit.mikdash.hordus.asynctasks.AsyncGetServerData;
import beit.mikdash.hordus.interfaces.IActionListener;
import beit.mikdash.hordus.model.Category;
import beit.mikdash.hordus.model.Landmark;
import beit.mikdash.hordus.model.Observation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {
    private static final String DEBUG_TAG = "DataManager";
    /**
     * Only used to build the server task in RequestServerData; it stays null when the shared
     * instance is created through the no-argument getInstance.
     */
    private Context mContext = null;
    private ArrayList<Landmark> mLandMarks = new ArrayList<Landmark>();
    private ArrayList<Category> mCategories = new ArrayList<Category>();
    /**
     * Created once and then updated field by field, so a reference returned by
     * GetDefaultObservation sees every later InitObservationFromJson call.
     */
    private Observation mObservationPoint = new Observation();

    // Singleton Patter: Double-Checked Locking Implementation
    private volatile static DataManager instance = null;
    /**
     * Passes a null context, so this only gives a usable context if a call with a context has
     * already created the instance.
     */
    public static DataManager getInstance()
    {
        return DataManager.getInstance(null);
    }
    /**
     * The context from whichever call creates the instance is kept; contexts passed on later calls
     * are ignored. The second null check inside the lock stops two threads that both passed the
     * first check from each creating an instance.
     */
    public static DataManager getInstance(Context ctx)
    {
        if (DataManager.instance == null)
        {
            synchronized (DataManager.class)
            {
                if (DataManager.instance == null)
                {
                    DataManager.instance = new DataManager(ctx);
                }
            }
        }
        return DataManager.instance;
    }

    public DataManager(Context context)
    {
        mContext = context;
    }

    /**
     * Throws JSONException if the stored or default text cannot be parsed, and any parse error in
     * the category step stops the landmark step from running.
     */
    public void LoadDefaults() throws JSONException {
        Log.i(DEBUG_TAG, "Default DB Values Loaded");

        String sCatDefault = AppPreferences.getInstance().getString(AppParams.SHAREDP_CATEGORIES);
        String sLandmarksDefault = AppPreferences.getInstance().getString(AppParams.SHAREDP_LANDMARKS);

        // A null from AppPreferences means nothing has been saved yet, so the built-in JSON is
        // used instead.
        if (sCatDefault == null)
        {
            sCatDefault = AppParams.DEFAULT_CATEGORIES_JSON;
        }

        if (sLandmarksDefault == null)
        {
            sLandmarksDefault = "[{\"geolocation_alt\": 732.0, \"name\": \"Al Aqsa Mosque\", \"geolocation_long\": 35.235677777799999, \"caption\": \"The third holiest site in Islam. The spot where Muslims believe Muhammad visited during his Night Journey from Mecca\", \"external_url\": \"http://landmarks.example/info/Landmark.html\", \"id\": 1, \"categories\": [2], \"geolocation_lat\": 31.7758861111}, {\"geolocation_alt\": 816.0, \"name\": \"Augusta Victoria\", \"geolocation_long\": 35.249524999999998, \"caption\": \"UNRWA hospital. the building was built by the German Kaiser Wilhelm II when he visited the area in 1898\", \"external_url\": \"http://landmarks.example/info/Landmark.html\", \"id\": 2, \"categories\": [3], \"geolocation_lat\": 31.786691666666702}, {\"geolocation_alt\": 702.0, \"name\": \"City of David\", \"geolocation_long\": 35.235755555600001, \"caption\": \"An ancient city from the times of the Bible. This was the town in which King David established the capital of the tribes of Israel\", \"external_url\": \"http://landmarks.example/info/Landmark.html\", \"id\": 3, \"categories\": [4], \"geolocation_lat\": 31.7740194444}, {\"geolocation_alt\": 744.0, \"name\": \"Dome of the Rock\", \"geolocation_long\": 35.235405555555602, \"caption\": \"Constructed as a mosque to commemorate Muhammad's Night Journey from Mecca\", \"external_url\": \"http://landmarks.example/info/Landmark.html\", \"id\": 4, \"categories\": [2], \"geolocation_lat\": 31.7780194444444}, {\"geolocation_alt\": 813.0, \"name\": \"French Hill\", \"geolocation_long\": 35.238961111111102, \"caption\": \"A Jewish neighborhood  with more than 6,000 residents established after the Six-Days War in 1967\", \"external_url\": \"http://landmarks.example/info/Landmark.html\", \"id\": 5, \"categories\": [5], \"geolocation_lat\": 31.802294444444399}, {\"geolocation_alt\": 814.0, \"name\": \"Hadassah Hospital\", \"geolocation_long\": 35.242088888888901, \"caption\": \"Hadassah and it's hospitals have been leaders in medicine and nursing in Israel, laying the foundation for modern health care\", \"external_url\": \"http://landmarks.example/info/Landmark.html\", \"id\": 6, \"categories\": [3], \"geolocation_lat\": 31.796763888888901}, {\"geolocation_alt\": 821.0, \"name\": \"Hebrew University\", \"geolocation_long\": 35.2444444444444, \"caption\": \"The first university in Eretz Israel established in 1925. Considered one of the top higher-ed insitutions in the world today\", \"external_url\": \"http://landmarks.example/info/Landmark.html\", \"id\": 7, \"categories\": [3], \"geolocation_lat\": 31.7920444444444}, {\"geolocation_alt\": 789.0, \"name\": \"Intercontinental Hotel\", \"geolocation_long\": 35.243863888888903, \"caption\": \"Formerly the Intercontinental Hotel, this was established by the US company Pan-American\", \"external_url\": \"http://landmarks.example/info/Landmark.html\", \"id\": 8, \"categories\": [3], \"geolocation_lat\": 31.776086111111098}, {\"geolocation_alt\": 182.0, \"name\": \"Judean Desert\", \"geolocation_long\": 35.372577777777799, \"caption\": \"The desert that lies due  east of Jerusalem and descends to the Dead Sea\", \"external_url\": \"http://landmarks.example/info/Landmark.html\", \"id\": 9, \"categories\": [6], \"geolocation_lat\": 31.662583333333298}, {\"geolocation_alt\": 694.0, \"name\": \"Mountains of Moab\", \"geolocation_long\": 35.719444444444399, \"caption\": \"These mountains separate the Jordan Valley and its margins from the plains of the eastern desert\", \"external_url\": \"http://landmarks.example/info/Landmark.html\", \"id\": 10, \"categories\": [6], \"geolocation_lat\": 31.590225}, {\"geolocation_alt\": 802.0, \"name\": \"Mt. of Olives\", \"geolocation_long\": 35.245066666666702, \"caption\": \"Facing the Old City on the east with the holiest burial site of the Jews for 3,000 year, Also believed to be the place Jesus prophesised\", \"external_url\": \"http://landmarks.example/info/Landmark.html\", \"id\": 11, \"categories\": [2, 4], \"geolocation_lat\": 31.7789111111111}, {\"geolocation_alt\": 821.0, \"name\": \"Mt. Scopus\", \"geolocation_long\": 35.2444444444444, \"caption\": \"One of the 7 hills on which Jerusalem is built, this mountain commands a most impressive view of the Old City\", \"external_url\": \"http://landmarks.example/info/Landmark.html\", \"id\": 12, \"categories\": [5], \"geolocation_lat\": 31.7920444444444}, {\"geolocation_alt\": 747.0, \"name\": \"Muslim Quarter\", \"geolocation_long\": 35.233308333333298, \"caption\": \"One of the four quarters of the ancient walled city of Jerusalem\", \"external_url\": \"http://landmarks.example/info/Landmark.html\", \"id\": 13, \"categories\": [5], \"geolocation_lat\": 31.778577777777802}, {\"geolocation_alt\": 730.0, \"name\": \"Robinsons arch\", \"geolocation_long\": 35.234680555555599, \"caption\": \"The remains of an arch dating to the Second Temple period.The arch supported a bridge which gave visitors access to the Temple\", \"external_url\": \"http://landmarks.example/info/Landmark.html\", \"id\": 14, \"categories\": [4], \"geolocation_lat\": 31.7758111111111}, {\"geolocation_alt\": 762.0, \"name\": \"Rockefeller Museum\", \"geolocation_long\": 35.236063888899999, \"caption\": \"History and archaeology museum, part of the Israel Museum, that is situated opposite the north wall of the Old City\", \"external_url\": \"http://landmarks.example/info/Landmark.html\", \"id\": 15, \"categories\": [3, 4], \"geolocation_lat\": 31.78425}, {\"geolocation_alt\": 691.0, \"name\": \"Silwan\", \"geolocation_long\": 35.234972222222197, \"caption\": \"A predominantly Palestinian neighborhood on the outskirts of the Old City with a population of approximately 55,000\", \"external_url\": \"http://landmarks.example/info/Landmark.html\", \"id\": 16, \"categories\": [5], \"geolocation_lat\": 31.7727472222222}, {\"geolocation_alt\": 740.0, \"name\": \"Western Wall\", \"geolocation_long\": 35.2343472222, \"caption\": \"The holiest site in Judaism. The wall is a part of the supporting wall of the Second Temple structure\", \"external_url\": \"http://landmarks.example/info/Landmark.html\", \"id\": 17, \"categories\": [2, 4], \"geolocation_lat\": 31.776761111100001}]";
        }

        // Order matters: landmarks resolve their category IDs against mCategories, so parsing them
        // first would leave every landmark with no categories.
        InitCategoriesFromJson(sCatDefault);
        InitLandMarksFromJson(sLandmarksDefault);
    }

    public ArrayList<Category> GetCategories()
    {
        return mCategories;
    }

    public void RequestServerData(IActionListener listener)
    {
        // A new task is built on every call, so each request runs its own fetch with its own
        // listener.
        AsyncGetServerData aGetServerData = new AsyncGetServerData(mContext);
        aGetServerData.SetListener(listener);
        aGetServerData.execute();
    }

    /**
     * The list is cleared before parsing, so a JSONException partway through leaves mCategories
     * holding only the entries built so far, and the response is not saved. Always returns true
     * when it returns at all.
     */
    public boolean InitCategoriesFromJson(String response) throws JSONException {
        mCategories.clear();
        JSONArray categories = new JSONArray(response);

        // Output position i takes input element alphabeticalIDX[i]. For example, the second
        // category added comes from input index 2 and the last from input index 1. The input must
        // therefore hold exactly six objects. With fewer, a mapped index goes past the end and
        // getJSONObject throws; with more, i reaches 6 and the array lookup throws
        // ArrayIndexOutOfBoundsException.
        int alphabeticalIDX[] = new int[6];
        alphabeticalIDX[0] = 0;
        alphabeticalIDX[1] = 2;
        alphabeticalIDX[2] = 3;
        alphabeticalIDX[3] = 5;
        alphabeticalIDX[4] = 4;
        alphabeticalIDX[5] = 1;

        for (int i = 0; i < categories.length(); i++)
        {
            Category cat = new Category( categories.getJSONObject(alphabeticalIDX[i]).getInt("id"),
                                         categories.getJSONObject(alphabeticalIDX[i]).getString("name"));
            mCategories.add(cat);
        }

        // Saved only after every entry has parsed, so a failed parse never replaces the stored
        // categories.
        AppPreferences.getInstance().setString(AppParams.SHAREDP_CATEGORIES,response);

        Log.i(DEBUG_TAG, "NEWDB CATEGORIES: " + Integer.toString(mCategories.size()));
        return true;
    }

    /**
     * Updates the shared observation object in place rather than replacing it. Any missing key
     * throws JSONException after the earlier setters have already run, leaving the object partly
     * updated. Unlike the list parsers, this one does not save the response to AppPreferences.
     */
    public boolean InitObservationFromJson(String response) throws JSONException
    {
        JSONObject jobject = new JSONObject(response);
        mObservationPoint.SetName(jobject.getString("name"));
        mObservationPoint.SetLongitude(jobject.getDouble("geolocation_long"));
        mObservationPoint.SetAltitude(jobject.getDouble("geolocation_alt"));
        mObservationPoint.SetLatitude(jobject.getDouble("geolocation_lat"));
        mObservationPoint.SetDefaultUrl(jobject.getString("default_url"));

        return true;
    }

    /**
     * Clears the list first, so a JSONException on any entry leaves mLandMarks with only the
     * landmarks parsed before it, and the stored landmark JSON stays unchanged. Every entry needs
     * id, name, caption, external_url, the three geolocation keys and a categories array.
     */
    public boolean InitLandMarksFromJson(String response) throws JSONException
    {
        mLandMarks.clear();
        JSONArray landmarks = new JSONArray(response);

        for (int i = 0; i < landmarks.length(); i++) {
            Landmark land = new Landmark();
            land.SetId(landmarks.getJSONObject(i).getInt("id"));
            land.SetName(landmarks.getJSONObject(i).getString("name"));
            land.SetCaption(landmarks.getJSONObject(i).getString("caption"));
            land.SetUrl(landmarks.getJSONObject(i).getString("external_url"));

            // The argument order is longitude, latitude, altitude, not the latitude-first order of
            // the JSON keys.
            land.SetLocation(landmarks.getJSONObject(i).getDouble("geolocation_long"),
                    landmarks.getJSONObject(i).getDouble("geolocation_lat"),
                    landmarks.getJSONObject(i).getDouble("geolocation_alt"));

            JSONArray categories = landmarks.getJSONObject(i).getJSONArray("categories");

            // Each category ID is matched by a linear scan of mCategories. An ID with no matching
            // category is skipped without error. If several categories share an ID, each one is
            // added. For example, categories [2, 4] add the category objects whose GetID() returns
            // 2 and 4.
            for (int j = 0; j < categories.length(); j++) {
                int nCatID = categories.getInt(j);

                for(Category cat : mCategories) {
                    if (cat.GetID() == nCatID) {
                        land.AddCategory(cat);
                    }
                }
            }

            Log.i(DEBUG_TAG, "LANDMARK ADDED: " + land.GetName() + ", Categories: " + land.getCategories());
            mLandMarks.add(land);
        }
        // Saved only after all entries have parsed, and then loaded by the next LoadDefaults call.
        AppPreferences.getInstance().setString(AppParams.SHAREDP_LANDMARKS,response);
        Log.i(DEBUG_TAG, "NEWDB LANDMARKS: " + Integer.toString(mLandMarks.size()));

        return true;
    }

    /**
     * Returns the live internal list, so a caller's reference is emptied and refilled by the next
     * InitLandMarksFromJson.
     */
    public ArrayList<Landmark> GetLandmarks() {
        return mLandMarks;
    }

    public Observation GetDefaultObservation() {
        return mObservationPoint;
    }

    /**
     * Returns null until InitObservationFromJson has set a URL, assuming a fresh Observation holds
     * none.
     */
    public String GetDefaultUrl() {
        return mObservationPoint.GetDefaultUrl();
    }
}
