package beit.mikdash.hordus;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Vibrator;

import beit.mikdash.hordus.asynctasks.AsyncRegisterUser;
import beit.mikdash.hordus.db.DataManager;
import beit.mikdash.hordus.sensors.SensorsManager;

import java.util.Locale;

public class BeitMikdashApplication extends Application {

	private static final int VIBRATE_MS = 30;

	private static Context mContext;
	private static Activity mDialogActivity;
	private static ProgressDialog mProgressDialog;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		AppPreferences.getInstance(this);
		DataManager.getInstance(this);
		SensorsManager.getInstance(this);
		System.loadLibrary("hordus");
		if (IsLanguageSet())
			SetLocale(GetLanguageCode());
	}

	public static boolean IsLanguageSet() {
		return AppPreferences.getInstance().getString(AppParams.SHAREDP_LANGUAGE) != null;
	}

	public static void SetLanguage(String sLanguage) {
		AppPreferences.getInstance().setString(AppParams.SHAREDP_LANGUAGE, sLanguage);
		SetLocale(GetLanguageCode());
	}

	/**
	 * The code of the chosen language, as the server knows it
	 */
	public static String GetLanguageCode() {
		String sLanguage = AppPreferences.getInstance().getString(AppParams.SHAREDP_LANGUAGE);
		if (mContext.getString(R.string.Hebrew).equals(sLanguage))
			return mContext.getString(R.string.hebrew_prefix);
		if (mContext.getString(R.string.Russian).equals(sLanguage))
			return mContext.getString(R.string.russian_prefix);
		if (mContext.getString(R.string.Spanish).equals(sLanguage))
			return mContext.getString(R.string.spanish_prefix);
		if (mContext.getString(R.string.french).equals(sLanguage))
			return mContext.getString(R.string.french_prefix);
		return mContext.getString(R.string.english_prefix);
	}

	private static void SetLocale(String sLanguageCode) {
		if (sLanguageCode.equals(mContext.getString(R.string.hebrew_prefix)))
			sLanguageCode = mContext.getString(R.string.hebrew_prefix_android);
		Locale locale = new Locale(sLanguageCode);
		Locale.setDefault(locale);
		Configuration config = new Configuration(mContext.getResources().getConfiguration());
		config.locale = locale;
		mContext.getResources().updateConfiguration(config, mContext.getResources().getDisplayMetrics());
	}

	public static boolean IsNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void Vibrate() {
		((Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VIBRATE_MS);
	}

	public static String GetDefaultEmail() {
		return AppPreferences.getInstance().getString(AppParams.SHAREDP_EMAIL);
	}

	/**
	 * Registers the user with the server as a guest: the email and this device's details
	 */
	public static void RegisterGuestUser(String sEmail) {
		new AsyncRegisterUser().execute(sEmail, "", "", Build.MODEL, Build.VERSION.RELEASE,
				Locale.getDefault().toString(), "0", "", GetLanguageCode(), "", "", "", "", "", "", "0");
	}

	public static void ShowProgressDialog(Activity activity, String sMessage, boolean bCancelable, boolean bShowPercentage) {
		DismissDialog();
		mDialogActivity = activity;
		mProgressDialog = new ProgressDialog(activity);
		mProgressDialog.setMessage(sMessage);
		mProgressDialog.setCancelable(bCancelable);
		if (bShowPercentage) {
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setMax(100);
		}
		mProgressDialog.show();
	}

	/**
	 * Called from the GL thread while the models load
	 */
	public static void SetPrecentage(final int nPercentage) {
		if (mProgressDialog == null)
			return;
		final ProgressDialog dialog = mProgressDialog;
		mDialogActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog.setProgress(nPercentage);
			}
		});
	}

	public static void DismissDialog() {
		if (IsDialogShowing())
			mProgressDialog.dismiss();
		mProgressDialog = null;
	}

	public static boolean IsDialogShowing() {
		return mProgressDialog != null && mProgressDialog.isShowing();
	}
}
