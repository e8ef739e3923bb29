/*
 * Holds app-wide constants and a few mutable static settings in one class with no methods. These
 * cover preference key names, server path pieces, analytics labels, file-name prefixes, geographic
 * values, and built-in landmark and category data as JSON text. The non-final fields (HVA, VVA,
 * ROLL_CORRECTION, IsInDebugMode, IsDebugOverlay, BUGSENSE_ID, the AISH_ values, SERVER_ADDRESS)
 * are shared process-wide, so a write from any class is seen by every other reader. AppPreferences
 * reads IsInDebugMode and several SHAREDP_ keys when it first seeds stored settings.
 */
package beit.mikdash.hordus;

public class AppParams {


    public static final String URBAN = "URBAN";
    public static final String URBANURL = "URL";
    /**
     * Maximum view angles
     */
    public static double HVA = 60, VVA = 36;
    public static final float CIRCLE_RADIUS = 0.2f;
    /**
     * Starts at 0.0 and is not final, so code may assign a different value at runtime.
     */
    public static float ROLL_CORRECTION = 0.0f;
    /**
     * IsInDebugMode also sets the first stored value of SHAREDP_DEBUG_OVERLAY in
     * AppPreferences.InitDefaults, so with it true a fresh install starts with that preference on,
     * while IsDebugOverlay itself starts false.
     */
    public static boolean IsInDebugMode = true, IsDebugOverlay = false;
    public static final int CONNECTION_TIMEOUT = 10000;

    public static final String DEFAULT_WEBVIEW_URL = "http://www.portal.example";

    //BugSense
    public static String BUGSENSE_ID = "YOUR_BUGSENSE_API_KEY";
    public static final String BUG_HUNTER = "HUNTER";

    /**
     * The AISH_ coordinates are decimal degrees, the same form as the geolocation_lat and
     * geolocation_long fields of DEFAULT_LANDMARKS_JSON, and being non-final they can be changed
     * while running.
     */
    public static double AISH_LAT = 31.776025;
    public static double AISH_LON = 35.2334277778;
    public static double AISH_AREA_RADIUS = 500.0; // meters

    /**
     * Both prefixes end in an underscore, so a name built as prefix plus suffix keeps the parts
     * apart, e.g. TEMPLE_FILE_PREFIX followed by "1" gives "temple_1".
     */
    public static final String TEMPLE_FILE_PREFIX = "temple_";
    public static final String CUBE_FILE_PREFIX = "cube_";

    //Google Analytics
    public static final String GA_LOGIN_EVENT = "LOGIN_EVENT";
    /**
     * These values are plain uppercase labels, and GA_BTN_CLICK is the one whose value
     * ("BUTTON_CLICK") differs from its constant name minus the GA_ prefix, so searches by value
     * and by name must be done separately.
     */
    public static final String GA_LOGIN = "LOGIN";
    public static final String GA_UI_EVENT = "UI_EVENT";
    public static final String GA_FACEBOOK = "FACEBOOK";
    public static final String GA_BTN_CLICK = "BUTTON_CLICK";
    public static final String GA_POST = "POST";

    //Server consts
    public static String SERVER_ADDRESS = "http://api.example/";

    /**
     * SERVER_ADDRESS ends with a slash and no extension starts with one, so joining the base with
     * an extension yields a single separator, e.g. base plus SERVER_EXT_LOGIN ends in "/login/".
     * SERVER_EXT_OBSERVATION is SERVER_EXT_OBSERVATIONS with "data/" appended, so the two differ
     * only in that tail.
     */
    public static final String SERVER_EXT_LOGIN = "login/";
    public static final String SERVER_EXT_CATEGORIES = "categories/";
    public static final String SERVER_EXT_OBSERVATIONS = "observation/";
    public static final String SERVER_EXT_OBSERVATION = "observation/data/";

    //Shared prefs
    public static final String PROP_VERSION = "PROP_VERSION";
    /**
     * When these strings are used as keys with AppPreferences, a stored value is found only by its
     * exact string, so changing one leaves values saved earlier unreachable under the new key.
     * InitDefaults relies on SHAREDP_INIT, SHAREDP_NOTIFICATION and SHAREDP_DEBUG_OVERLAY on first
     * run.
     */
    public static final String SHAREDP_INIT = "Init";
    public static final String SHAREDP_NOTIFICATION = "user_notifications";
    public static final String SHAREDP_EMAIL = "user_email";
    public static final String SHAREDP_LANGUAGE = "user_language";
    public static final String SHAREDP_INTRO_TOUR = "intro_tour";
    public static final String SHAREDP_INTRO_AR = "intro_ar";
    public static final String SHAREDP_INTRO_LANDMARKS = "intro_landmarks";
    public static final String SHAREDP_DEBUG_OVERLAY = "debug_overlay";
    public static final String SHAREDP_AZIMUTH_OFFSET = "azimuth_offset";
    public static final String SHAREDP_LANDMARKS = "LANDMARKS";
    public static final String SHAREDP_CATEGORIES = "CATEGORIES";


    //Default data
    public static final String DEFAULT_LANDMARKS_JSON = "[{\"geolocation_alt\": 732.0, \"name\": \"Al Aqsa Mosque\", \"geolocation_long\": 35.235677777799999, \"caption\": \"The third holiest site in Islam. The spot where Muslims believe Muhammad visited during his Night Journey from Mecca\", \"external_url\": \"http://guide.example/landmark.html\", \"id\": 1, \"categories\": [2], \"geolocation_lat\": 31.7758861111}, {\"geolocation_alt\": 816.0, \"name\": \"Augusta Victoria\", \"geolocation_long\": 35.249524999999998, \"caption\": \"UNRWA hospital. the building was built by the German Kaiser Wilhelm II when he visited the area in 1898\", \"external_url\": \"http://guide.example/landmark.html\", \"id\": 2, \"categories\": [3], \"geolocation_lat\": 31.786691666666702}, {\"geolocation_alt\": 702.0, \"name\": \"City of David\", \"geolocation_long\": 35.235755555600001, \"caption\": \"An ancient city from the times of the Bible. This was the town in which King David established the capital of the tribes of Israel\", \"external_url\": \"http://guide.example/landmark.html\", \"id\": 3, \"categories\": [4], \"geolocation_lat\": 31.7740194444}, {\"geolocation_alt\": 744.0, \"name\": \"Dome of the Rock\", \"geolocation_long\": 35.235405555555602, \"caption\": \"Constructed as a mosque to commemorate Muhammad's Night Journey from Mecca\", \"external_url\": \"http://guide.example/landmark.html\", \"id\": 4, \"categories\": [2], \"geolocation_lat\": 31.7780194444444}, {\"geolocation_alt\": 813.0, \"name\": \"French Hill\", \"geolocation_long\": 35.238961111111102, \"caption\": \"A Jewish neighborhood  with more than 6,000 residents established after the Six-Days War in 1967\", \"external_url\": \"http://guide.example/landmark.html\", \"id\": 5, \"categories\": [5], \"geolocation_lat\": 31.802294444444399}, {\"geolocation_alt\": 814.0, \"name\": \"Hadassah Hospital\", \"geolocation_long\": 35.242088888888901, \"caption\": \"Hadassah and it's hospitals have been leaders in medicine and nursing in Israel, laying the foundation for modern health care\", \"external_url\": \"http://guide.example/landmark.html\", \"id\": 6, \"categories\": [3], \"geolocation_lat\": 31.796763888888901}, {\"geolocation_alt\": 821.0, \"name\": \"Hebrew University\", \"geolocation_long\": 31.7920444444444, \"caption\": \"The first university in Eretz Israel established in 1925. Considered one of the top higher-ed insitutions in the world today\", \"external_url\": \"http://guide.example/landmark.html\", \"id\": 7, \"categories\": [3], \"geolocation_lat\": 31.7920444444444}, {\"geolocation_alt\": 789.0, \"name\": \"Intercontinental Hotel\", \"geolocation_long\": 35.243863888888903, \"caption\": \"Formerly the Intercontinental Hotel, this was established by the US company Pan-American\", \"external_url\": \"http://guide.example/landmark.html\", \"id\": 8, \"categories\": [3], \"geolocation_lat\": 31.776086111111098}, {\"geolocation_alt\": 182.0, \"name\": \"Judean Desert\", \"geolocation_long\": 35.372577777777799, \"caption\": \"The desert that lies due  east of Jerusalem and descends to the Dead Sea\", \"external_url\": \"http://guide.example/landmark.html\", \"id\": 9, \"categories\": [6], \"geolocation_lat\": 31.662583333333298}, {\"geolocation_alt\": 694.0, \"name\": \"Mountains of Moab\", \"geolocation_long\": 35.719444444444399, \"caption\": \"These mountains separate the Jordan Valley and its margins from the plains of the eastern desert\", \"external_url\": \"http://guide.example/landmark.html\", \"id\": 10, \"categories\": [6], \"geolocation_lat\": 31.590225}, {\"geolocation_alt\": 802.0, \"name\": \"Mt. of Olives\", \"geolocation_long\": 35.245066666666702, \"caption\": \"Facing the Old City on the east with the holiest burial site of the Jews for 3,000 year, Also believed to be the place Jesus prophesised\", \"external_url\": \"http://guide.example/landmark.html\", \"id\": 11, \"categories\": [2, 4], \"geolocation_lat\": 31.7789111111111}, {\"geolocation_alt\": 821.0, \"name\": \"Mt. Scopus\", \"geolocation_long\": 31.7920444444444, \"caption\": \"One of the 7 hills on which Jerusalem is built, this mountain commands a most impressive view of the Old City\", \"external_url\": \"http://guide.example/landmark.html\", \"id\": 12, \"categories\": [5], \"geolocation_lat\": 31.7920444444444}, {\"geolocation_alt\": 747.0, \"name\": \"Muslim Quarter\", \"geolocation_long\": 35.233308333333298, \"caption\": \"One of the four quarters of the ancient walled city of Jerusalem\", \"external_url\": \"http://guide.example/landmark.html\", \"id\": 13, \"categories\": [5], \"geolocation_lat\": 31.778577777777802}, {\"geolocation_alt\": 730.0, \"name\": \"Robinsons arch\", \"geolocation_long\": 35.234680555555599, \"caption\": \"The remains of an arch dating to the Second Temple period.The arch supported a bridge which gave visitors access to the Temple\", \"external_url\": \"http://guide.example/landmark.html\", \"id\": 14, \"categories\": [4], \"geolocation_lat\": 31.7758111111111}, {\"geolocation_alt\": 762.0, \"name\": \"Rockefeller Museum\", \"geolocation_long\": 35.236063888899999, \"caption\": \"History and archaeology museum, part of the Israel Museum, that is situated opposite the north wall of the Old City\", \"external_url\": \"http://guide.example/landmark.html\", \"id\": 15, \"categories\": [3, 4], \"geolocation_lat\": 31.78425}, {\"geolocation_alt\": 691.0, \"name\": \"Silwan\", \"geolocation_long\": 35.234972222222197, \"caption\": \"A predominantly Palestinian neighborhood on the outskirts of the Old City with a population of approximately 55,000\", \"external_url\": \"http://guide.example/landmark.html\", \"id\": 16, \"categories\": [5], \"geolocation_lat\": 31.7727472222222}, {\"geolocation_alt\": 740.0, \"name\": \"Western Wall\", \"geolocation_long\": 35.2343472222, \"caption\": \"The holiest site in Judaism. The wall is a part of the supporting wall of the Second Temple structure\", \"external_url\": \"http://guide.example/landmark.html\", \"id\": 17, \"categories\": [2, 4], \"geolocation_lat\": 31.776761111100001}]";
    /**
     * Lists six objects with name and id 1 to 6. The landmark JSON above holds 17 objects with ids
     * 1 to 17, each with name, caption, external_url, geolocation_lat, geolocation_long,
     * geolocation_alt and a categories array of ids from this list. A landmark may carry several,
     * e.g. id 11 has [2, 4], linking it to the entries named Religion and History.
     */
    public static final String DEFAULT_CATEGORIES_JSON = "[{\"name\": \"Art\", \"id\": 1}, {\"name\": \"Religion\", \"id\": 2}, {\"name\": \"Culture\", \"id\": 3}, {\"name\": \"History\", \"id\": 4}, {\"name\": \"Politics\", \"id\": 5}, {\"name\": \"Nature\", \"id\": 6}]";

    //Landmarks
    public static final int LANDMARK_CALIBRATION_ID = 2;
}
