/*
 * Holds process-wide state for the app and runs its startup steps. The app's JSON tree is cached
 * in a static field and mirrored to the single preferences file named by AB_SHARED_PREFERENCES,
 * which also holds the server URL, auth flags, the user profile and other settings. init decides
 * the launch mode and reports it to a listener. The startup steps beacons, promoPopup, mailingList
 * and checkAuthApp each end by handing ABResult.SUCCESS to their listener, so callers can chain
 * them. Facebook login runs through Session callbacks to call(). Volley image-loading objects are
 * created once per process and shared.
 */
package com.app.app1095835;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.app.app1095835.Other.MessageBar;
import com.facebook.Session;
import com.facebook.SessionState;
import com.google.android.gms.location.LocationClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.validator.routines.EmailValidator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wseemann.media.FFmpegMediaPlayer;

/**
 * Implements Session.StatusCallback so that every state change of a Facebook session it opens is
 * delivered to call().
 */
public class AppsBuilderApplication extends Application implements Session.StatusCallback{
    private static final String TAG = "AppsBuilderApplication";
    /**
     * Zero means "not loaded yet"; getAppId then parses the id from the app_id string resource on
     * first use.
     */
    private static int APP_ID;
    /**
     * In-memory copy of the app definition; getJsonApp fills it lazily and setJsonApp replaces it
     * and persists it.
     */
    private static JSONObject jsonApp;
    /**
     * Name of the one preferences file that every getter and setter in this class reads and
     * writes.
     */
    public static final String AB_SHARED_PREFERENCES = "com.app.app1095835.AB_SHARED_PREFERENCES";
    public static final String AB_BROADCAST = "com.app.app1095835.intent.action.broadcast";
    public static final String AB_BEACONS_SERVICES = "com.app.app1095835.intent.action.beacons_services";
    public static final String AB_SERVICES = "com.app.app1095835.intent.action.services";
    public static final String AB_SERVER_SERVICES = "com.appsbuilder.intent.action.background_services";
    public static final String AB_NOTIFICATION_PUSH_INTENT = "com.app.app1095835.PUSH_INTENT";
    /**
     * Notification type codes; audio is 0 and push is 1.
     */
    public final static int AB_NOTIFICATION_AUDIO = 0;
    public final static int AB_NOTIFICATION_PUSH = 1;
    /**
     * Base URL that the URL-building code prepends to resource paths; getServer decides which
     * value it holds.
     */
    private String server;
    /**
     * Created on first call to getMediaPlayer and then reused for the life of the application
     * object.
     */
    private FFmpegMediaPlayer player; 
    /**
     * Static so that isDemoApp can read it without an instance; init sets it from the app_demo
     * resource.
     */
    private static boolean demo;
    private boolean gpsEnabled;
    private static WebView advWebView;
	private boolean noLandscape;
    /**
     * Set to true once a read-open of a Facebook session has been requested in
     * facebookLoginClicked.
     */
    public boolean facebookSessionStarted = false;
    private boolean isLayoutTab;
	private boolean isLayoutFixedMenu;
    private boolean isLayoutTabSlide;
    private JSONObject feeds;
    private static ImageLoader mImageLoader;
    private static ImageLoader.ImageCache mImageCache;
    private static RequestQueue requestImgQueue;
    /**
     * 4*1024*1024 = 4,194,304, passed as the size to BitmapLruImageCache when the image loader is
     * first built.
     */
    private final static int MEMORY_CACHE = 4*1024*1024;
    /**
     * Both this field and activity are assigned by facebookLoginClicked and read later in
     * facebookView, so a login must start before session callbacks arrive.
     */
    private OnABAuthListener authCallback;
    Activity activity;
    
    //MENU IDs
    public static final int MENU_LOGOUT = 16777201;
    public static final int MENU_PROFILE = 16777202;
    
	/**
	 * Static location client. getGoogleServicesLocationClient asks AppsBuilderExtra to set it up
	 * when it is null.
	 */
	public static LocationClient mLocationClient;
    
	@Override
	public void onCreate() {
		super.onCreate();
        // Runs at process start, before any activity exists; getParseInfo only reads stored
        // credentials here and its result is dropped.
        registerToExternalPushService(getApplicationContext());
	}


	/**
	 * A launch carrying the push extra goes straight to PUSH mode and skips all setup below. Any
	 * other launch resets the layout flags, loads settings from resources, registers the device,
	 * and then reports DEMO or RELEASE.
	 */
	public void init(Activity activity, AppsBuilderMain.OnABModeListener mListener){
		String pushIntent =  activity.getIntent().getStringExtra(AB_NOTIFICATION_PUSH_INTENT);

		if(pushIntent!=null){
			mListener.callback(ABMode.PUSH);
		}else{
			setAppLayoutTab(false);
			setAppLayoutFixedMenu(false);
			setAppLayoutTabSlide(false);
			setNoLandscape(false);
			// Only the exact string "1" turns demo mode on; any other value, including "0" or an
			// empty string, gives false.
			setAppDemo(getString(R.string.app_demo).equals("1") );
            // A null name selects the default server resource and also persists it under "server".
            setServer(activity,null);
			setGpsEnabled(getString(R.string.app_gps).equals("1"));

			AppsBuilderExtra extra = new AppsBuilderExtra();
			extra.initUserLocationRetrieve(activity, this);

            Utilities.registerDevice(activity);
            // Turns the Bluetooth notification preference back on at every non-push launch.
            enableBluetoothNotification(getApplicationContext(), true);

			if(isDemoApp()) {
				mListener.callback(ABMode.DEMO);
			}
			else {
                // Parses the app_id resource as an int; a value that is not an integer throws
                // NumberFormatException here.
                setAppId(activity, Integer.parseInt(getString(R.string.app_id)));
				mListener.callback(ABMode.RELEASE);
			}
		}
	}

    /**
     * Returns whatever the static field holds after the setup call. The field is not assigned in
     * this method.
     */
    public static LocationClient getGoogleServicesLocationClient(Context context){
        if (mLocationClient == null){
            new AppsBuilderExtra().setUserLocationRetrieve(context);
        }
        return mLocationClient;
    }

    /**
     * Builds the cache and loader together on the first call. Later calls reuse them and ignore
     * the activity argument.
     */
    public static ImageLoader getImageLoader(Activity activity){
        if (mImageLoader==null){
            mImageCache = new BitmapLruImageCache(MEMORY_CACHE);
            mImageLoader = new ImageLoader(getRequestImgQueue(activity), mImageCache);
        }
        return mImageLoader;
    }


    /**
     * commit writes synchronously, so a read made right after this call sees the new value.
     */
    public void enableBluetoothNotification(Context context, boolean bool){
        context.getSharedPreferences(AB_SHARED_PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean("enabled_bluetooth_notification", bool).commit();
    }

    public boolean isEnabledBluetoothNotification(Context context){
        return context.getSharedPreferences(AB_SHARED_PREFERENCES, Context.MODE_PRIVATE).getBoolean("enabled_bluetooth_notification", false);
    }

	private void setAppDemo(boolean b){
		demo = b;
	}

	
	public void setAppLayoutTab(Boolean b){
		isLayoutTab = b;
	}

	
	public void setAppLayoutFixedMenu(Boolean b){
		isLayoutFixedMenu = b;
	}

    public void setAppLayoutTabSlide(Boolean b){
        isLayoutTabSlide = b;
    }
	
	/**
	 * Clears both logout-button flags when the app tree has a "pageoption" object without an
	 * "auth" entry. When "pageoption" is missing or has "auth", the flags are left as they are. A
	 * null tree ends in the catch block.
	 */
	public void checkForAuth(Activity activity){
		JSONObject jsonPageoption = null;
		JSONObject jsonApp = getJsonApp(activity);
		try {
			jsonPageoption = jsonApp.optJSONObject("pageoption");
			if (jsonPageoption != null){
				if (!jsonPageoption.has("auth")){
					setButtonLogout(activity, false, false);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

    /**
     * Re-initialises the shared MessageBar instance with this activity and keepOpen on every call.
     */
    public MessageBar getAbMessageBar(Activity activity, boolean keepOpen){
        MessageBar messageBar = MessageBar.getInstance(activity);
        messageBar.init(activity, keepOpen);
        return messageBar;
    }

	/**
	 * Lookup order is memory, then the "json" preference, then the cache file from Utilities. If
	 * parsing fails, the field stays null and the next call tries again. When the app id is
	 * nonzero, the parsed tree is written back to preferences, so content read from the cache file
	 * ends up in the "json" key.
	 */
	public static JSONObject getJsonApp(Context context){
		if (jsonApp==null){
			SharedPreferences settings = context.getSharedPreferences(AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
			String stringApp = settings.getString("json", "");
			if(TextUtils.isEmpty(stringApp)){
				stringApp = Utilities.getCacheJsonFile(context);
			}
			try {
				jsonApp = new JSONObject(stringApp);
			} catch (JSONException e) { e.printStackTrace(); }
			if(getAppId(context)!=0){
                setJsonApp(context, jsonApp);
            }

		}
		return jsonApp;
	}

	/**
	 * A null argument is ignored, so the previous tree stays both in memory and in preferences.
	 */
	public static void setJsonApp(Context context, JSONObject json){
		if (json!=null){
			AppsBuilderApplication.jsonApp = json;
			context.getSharedPreferences(AB_SHARED_PREFERENCES, Context.MODE_PRIVATE).edit().putString("json", json.toString()).commit();
		}
	}

    public static boolean isDemoApp(){
        return demo;
    }

	private void setGpsEnabled(Boolean bol){
		gpsEnabled = bol;
	}
	
	public boolean getGpsEnabled(){
		return gpsEnabled;
	}
		
	public void setServer(Activity activity,String name){
		if (name==null || TextUtils.isEmpty(name))
            server = activity.getString(R.string.server);
        else
            server = name;
        getSharedPreferences(AB_SHARED_PREFERENCES, Context.MODE_PRIVATE).edit().putString("server", server).commit();
	}
	
	/**
	 * A release build always returns the server resource and overwrites the field. A demo build
	 * keeps the field; when the field is null, it uses the persisted "server" value, falling back
	 * to the resource. Example: in a demo process where the field is still null and "server" holds
	 * a URL saved earlier, that saved URL is returned.
	 */
	public String getServer(){
        if (!isDemoApp())
            server = getString(R.string.server);
        else if (server == null)
		    server = getSharedPreferences(AB_SHARED_PREFERENCES, Context.MODE_PRIVATE).getString("server",getString(R.string.server));
		return server;
	}
	
	public boolean noLandscape(){
		return noLandscape;
	}
	
	public void setNoLandscape(boolean b){
		noLandscape = b;
	}
	
	public boolean isAppLayoutTab(){
		return isLayoutTab;
	}
	
	public boolean isAppLayoutFixedMenu(){
		return isLayoutFixedMenu;
	}

    public boolean isAppLayoutTabSlide(){
        return isLayoutTabSlide;
    }
	
	/**
	 * Reads the stored push credentials; the returned object is not used.
	 */
	public void registerToExternalPushService(Context cxt){
		getParseInfo(cxt);
		
	}
	
	public FFmpegMediaPlayer getMediaPlayer(){
		if (player == null)
			player = new FFmpegMediaPlayer();
		return player;
	}

    public static void setAppsBuilderId(Context context, String appsbuilderid){
        context.getSharedPreferences(AB_SHARED_PREFERENCES, Context.MODE_PRIVATE).edit().putString("appsbuilderid", appsbuilderid).commit();
    }

    public static String getAppsBuilderId(Context context){
        return context.getSharedPreferences(AB_SHARED_PREFERENCES, Context.MODE_PRIVATE).getString("appsbuilderid","");
    }

    /**
     * Passing two nulls deletes the "parse" key. Otherwise both values are stored as one JSON
     * object; JSONObject.put with a null value removes that name, so a single null leaves its
     * field out.
     */
    public static void setParseInfo(Context context, String app_id, String client_key){
		SharedPreferences.Editor editor = context.getSharedPreferences(AB_SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
		if (app_id==null && client_key==null)
			editor.remove("parse").commit();
		else {
			JSONObject json = new JSONObject();
			try {
                json.put("application_id", app_id);
                json.put("client_key", client_key);
			} catch (JSONException e) { e.printStackTrace(); }
			editor.putString("parse", json.toString()).commit();
		}
	}
	
	/**
	 * Stores the sender, key and secret together as a single JSON object under "urbanairship";
	 * null values are left out by JSONObject.put.
	 */
	public static void setUrbanairshipInfo(Context context, String gcm_sender, String app_key, String app_secret){
		SharedPreferences.Editor editor = context.getSharedPreferences(AB_SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
        if (gcm_sender==null && app_key==null && app_secret==null)
			editor.remove("urbanairship").commit();
		JSONObject json = new JSONObject();
		try {
			json.put("gcm_sender", gcm_sender);
            json.put("app_key", app_key);
            json.put("app_secret", app_secret);
		} catch (JSONException e) { e.printStackTrace(); }
		editor.putString("urbanairship", json.toString()).commit();
	}
	
	/**
	 * Never returns null. A missing key reads as "{}", and a malformed stored string also yields
	 * an empty object.
	 */
	public JSONObject getParseInfo(Context context){
		JSONObject json;
		SharedPreferences settings = context.getSharedPreferences(AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		try {
			json = new JSONObject(settings.getString("parse", "{}"));
		} catch (JSONException e) {
			e.printStackTrace();
			json = new JSONObject();
		}
		return json;
	}
	
	/**
	 * Returns an empty object when the key is missing but null when the stored string cannot be
	 * parsed.
	 */
	public JSONObject getUrbanairshipInfo(Context context){
		JSONObject json = null;
		SharedPreferences settings = context.getSharedPreferences(AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		try {
			json = new JSONObject(settings.getString("urbanairship", "{}"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

    public void setUserProfile(Context context, String user_profile){
        SharedPreferences.Editor editor = context.getSharedPreferences(AB_SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putString("user_profile", user_profile).commit();
    }

    public String getUserProfile(Context context){
        SharedPreferences settings = context.getSharedPreferences(AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return settings.getString("user_profile", "");
    }

    /**
     * The profile must be longer than three characters. The default "" gives false, and a stored
     * "{}" (length 2) also gives false.
     */
    public boolean enabledUserProfile(Context context){
        return getUserProfile(context).length() > 3;
    }

    /**
     * Stores the current time in epoch milliseconds; getTimeoutAuthentication returns -1 until
     * this has been called.
     */
    public void setTimeoutAuthentication(Context context){
       context.getSharedPreferences(AB_SHARED_PREFERENCES, Context.MODE_PRIVATE).edit().putLong("auth_timeout", new Date().getTime()).commit();
    }

    public long getTimeoutAuthentication(Context context){
        return context.getSharedPreferences(AB_SHARED_PREFERENCES, Context.MODE_PRIVATE).getLong("auth_timeout", -1);
    }

    /**
     * Two independent flags, read back by getButtonLogoutEnabled and isButtonMenuLogoutHome; each
     * defaults to false.
     */
    public void setButtonLogout(Context context, boolean auth_buttonMenuLogout, boolean auth_buttonMenuLogoutHome){
        SharedPreferences.Editor editor = context.getSharedPreferences(AB_SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putBoolean("auth_buttonMenuLogout", auth_buttonMenuLogout).commit();
        editor.putBoolean("auth_buttonMenuLogoutHome", auth_buttonMenuLogoutHome).commit();
    }

    public boolean getButtonLogoutEnabled(Context context){
        return context.getSharedPreferences(AB_SHARED_PREFERENCES, Context.MODE_PRIVATE).getBoolean("auth_buttonMenuLogout", false);
    }

    public boolean isButtonMenuLogoutHome(Context context){
        return context.getSharedPreferences(AB_SHARED_PREFERENCES, Context.MODE_PRIVATE).getBoolean("auth_buttonMenuLogoutHome", false);
    }

    // Returns true only the first time it is called, then remembers that the app has started
    public boolean isFirstStart(Context context){
        SharedPreferences settings = context.getSharedPreferences(AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        boolean firstStart = settings.getBoolean("first_start", true);
        if (firstStart){
            settings.edit().putBoolean("first_start", false).commit();
        }
        return firstStart;
    }

    /**
     * Receives a plain yes/no result, for example from the Bluetooth check in beacons.
     */
    public interface OnSuccessListener{
        void callback(boolean success);
    }

    /**
     * Without beacons in the app tree it reports success at once. Otherwise it syncs the beacon
     * table with the JSON list and then checks Bluetooth before reporting success.
     */
    public void beacons(final Activity activity, final OnJobCompleteListener listener){
        if(!hasBeacons(activity)){
            listener.callback(ABResult.SUCCESS);
        }else{
            JSONArray jsonBeacons = getJsonApp(getApplicationContext()).optJSONArray("beacons");
            if(jsonBeacons != null && jsonBeacons.length() > 0){

                DBBeaconsAdapter db;
                List<Integer> ids = new ArrayList<Integer>();

                db = new DBBeaconsAdapter(AppsBuilderApplication.this);
                db.open();
                // Every row is disabled first, so beacons that are no longer in the JSON list stay
                // disabled. Rows listed in the JSON then get their enabled flag from the JSON
                // during update or insert.
                db.disableAllBeacons();
                Cursor cursor = db.getAllBeacons();
                while(cursor.moveToNext()){
                    // Collects the ids already in the table so each JSON entry can be sorted into
                    // update or insert.
                    ids.add(cursor.getInt(cursor.getColumnIndex("_id")));
                }
                cursor.close();

                for(int i = 0; i < jsonBeacons.length(); i ++){
                    JSONObject json = jsonBeacons.optJSONObject(i);
                    // A JSON entry without an "id" reads as 0 through optInt and is matched
                    // against id 0.
                    if(ids.contains(json.optInt("id"))){
                        db.updateBeacon(json.optInt("id"),json.optBoolean("enabled"), json.optString("uuid"), json.optInt("major"), json.optInt("minor"), json.optDouble("longitude"), json.optDouble("latitude"), json.optString("message"), json.optString("redirect_url"), json.optString("distance"), json.optInt("timeout"));
                    }else{
                        db.addBeacon(json.optInt("id"),json.optBoolean("enabled"), json.optString("uuid"), json.optInt("major"), json.optInt("minor"), json.optDouble("longitude"), json.optDouble("latitude"), json.optString("message"), json.optString("redirect_url"), json.optString("distance"), json.optInt("timeout"));
                    }
                }
                db.close();

                // The callback ignores the Bluetooth result and always reports SUCCESS.
                Utilities.verifyBluetooth(activity, new OnSuccessListener() {
                    @Override
                    public void callback(boolean success) {
                        listener.callback(ABResult.SUCCESS);
                    }
                });
            }
        }
    }

    @Override
    public void call(Session session, SessionState state, Exception exception) {
        facebookView(session);
    }


    /**
     * For an open session, it sets the Facebook preference, starts a background thread that
     * fetches the user profile with the access token, and reports success at once without waiting
     * for that download.
     */
    private void facebookView(final Session session){
        if (session.isOpened()) {
            setFacebookPreferences(true);
            Thread td = new Thread(new Runnable() {
                @Override
                public void run() {
                    final AppsBuilderApplication application = (AppsBuilderApplication) activity.getApplication();
                    HashMap<String, Object> params;

                    params = new HashMap<String, Object>();
                    // Builds the URL as the server base followed by the url_login_profile_facebook
                    // format filled with the app id.
                    String urlProfile = application.getServer() + String.format(getString(R.string.url_login_profile_facebook), getAppId(activity));
                    params.put("token", session.getAccessToken());
                    Utilities.getRemoteFile(getApplicationContext(), urlProfile, params, new OnAsyncDownloadCompleteListener() {
                        @Override
                        public void onAsyncDownloadComplete(DownloadData result) {
                            String reply = result._result;
                            try {
                                JSONObject json = new JSONObject(reply);
                                // A reply that fails to parse, or that has no "user_profile", is
                                // swallowed and leaves the stored profile unchanged.
                                application.setUserProfile(getApplicationContext(),json.opt("user_profile").toString());
                            }catch (Exception e){}
                        }
                    },false);
                }
            });
            td.start();
            authCallback.onAuthListener(ABResult.SUCCESS);
        }else if(facebookSessionStarted && session.isClosed()){
        }
    }

    public void setFacebookPreferences(boolean value){
        getSharedPreferences(AB_SHARED_PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean("facebookAuth", value).commit();
    }

    public boolean getFacebookAuthenticate(){
        return getSharedPreferences(AB_SHARED_PREFERENCES, Context.MODE_PRIVATE).getBoolean("facebookAuth",false);
    }


    /**
     * Restores a session from saved state or builds a new one for facebookAppId, and makes it the
     * active session. It opens at once when a cached token was loaded. Otherwise, in the CREATED,
     * CLOSED_LOGIN_FAILED or CLOSED states, it starts a login when the network is available.
     */
    public void facebookLoginClicked(Activity activity, String facebookAppId, Bundle savedInstanceState, OnABAuthListener authCallback){
        Session session = null;
        this.activity = activity;
        this.authCallback = authCallback;

        boolean onResume = false;
        if (!onResume) {
            if (savedInstanceState != null) {
                session = Session.restoreSession(activity, null, this, savedInstanceState);
            }
            if (session == null) {
                session = new Session.Builder(activity).setApplicationId(facebookAppId).build();
            }
            Session.setActiveSession(session);
            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                session.openForRead(new Session.OpenRequest(activity).setCallback(this));
            }
        }

        // Only these three states start a login here; a session already opened or opening is left
        // alone.
        if(session.getState().equals(SessionState.CREATED) || session.getState().equals(SessionState.CLOSED_LOGIN_FAILED) || session.getState().equals(SessionState.CLOSED)){
            boolean isConnected = Utilities.isNetworkAvailable(activity);
            if(isConnected){
                // A CREATED session is neither open nor closed, so it is opened for reading
                // directly. Closed sessions go through openActiveSession, which creates and opens
                // a new active session with the login UI allowed.
                if (!session.isOpened() && !session.isClosed()) {
                    facebookSessionStarted = true;
                    session.openForRead(new Session.OpenRequest(activity).setCallback(this));
                } else {
                    Session.openActiveSession(activity, true, this);
                    facebookSessionStarted = true;
                }
            }else{
                // Without a network connection, no session is opened and a persistent message bar
                // is shown.
                getAbMessageBar(activity,true).show("Check your internet connection","OK",-1,null);
            }
        }

    }

    /**
     * Authentication is required when pageonload has pageoption.auth and its "enable" is not
     * false. Example: {"pageoption":{"auth":{}}} requires auth, while
     * {"pageoption":{"auth":{"enable":false}}} reports SUCCESS at once.
     */
    public void checkAuthApp(final Activity activity, final View view, JSONObject pageonload, final OnABAuthListener listener, final boolean isHome){
        boolean auth_enabled = false;
        JSONObject authObj = null;
        try{
            // A "pageoption" value that is not an object makes optJSONObject return null, and the
            // chained call throws the NullPointerException caught below; authObj then stays null.
            if(pageonload!=null && pageonload.has("pageoption")){
                authObj = pageonload.optJSONObject("pageoption").optJSONObject("auth");
            }
            if (authObj != null){
                auth_enabled = authObj.optBoolean("enable",true);
            }
        }catch(NullPointerException e){
            e.printStackTrace();
        }
        if(authObj != null && auth_enabled){
            prepareRunnableMainThread(activity, new Runnable() {
                @Override
                public void run() {
                    Utilities.checkForAppAuth(activity, view, listener, isHome);
                }
            });
        }else{
            listener.onAuthListener(ABResult.SUCCESS);
        }
    }

    /**
     * A null activity means the runnable is never run.
     */
    public static void prepareRunnableMainThread(Activity activity, Runnable runnable){
        if(activity!=null){
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * FAILED when the tree is null, has no "categories", or has an empty categories array;
     * otherwise SUCCESS.
     */
    public ABResult checkForIntegrity(Activity activity, JSONObject jsonApp) {
        if(jsonApp==null||!jsonApp.has("categories")||jsonApp.optJSONArray("categories").length()<=0){
            return ABResult.FAILED;
        }
        return ABResult.SUCCESS;
    }

    /**
     * Downloads the promo message for this app. An empty message, or any error, reports SUCCESS
     * right away. Otherwise it shows the message as HTML in an overlay, and SUCCESS is reported
     * only after the user taps OK.
     */
    public void promoPopup(final Activity activity, final OnJobCompleteListener listener){
        Utilities.hideSoftwareKeyboard(activity);
        final AppsBuilderApplication application = (AppsBuilderApplication) activity.getApplication();
        String promo = application.getServer() + String.format(activity.getString(R.string.url_promo_popup), getAppId(activity));

        Utilities.getRemoteFile(activity, promo, null, new OnAsyncDownloadCompleteListener() {
            @Override
            public void onAsyncDownloadComplete(DownloadData result) {
                try {
                    JSONObject json = new JSONObject(result._result);
                    final String message = json.optString("message");

                    if (TextUtils.isEmpty(message)){
                        listener.callback(ABResult.SUCCESS);
                    }else{
                        // The view work is queued with post on the content view so it runs on the
                        // UI thread.
                        final ViewGroup group = (ViewGroup)activity.findViewById(android.R.id.content);
                        group.post(new Runnable() {
                            @Override
                            public void run() {
                                final AppsBuilderApplication application = (AppsBuilderApplication) activity.getApplication();
                                LayoutInflater inflater = activity.getLayoutInflater();
                                // Inflating with a non-null root attaches the layout to the
                                // content view and returns that root, so the lookups below search
                                // the whole content view.
                                View v = inflater.inflate(R.layout.toast_advert, group);
                                //show
                                final View toast = v.findViewById(R.id.toast);
                                toast.setVisibility(View.VISIBLE);
                                WebView toastWebView = (WebView) toast.findViewById(R.id.toastWebView);
                                TextView toastButton = (TextView) toast.findViewById(R.id.toastButton);
                                toastButton.setText("OK");

                                toastButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        toast.setVisibility(View.INVISIBLE);
                                        listener.callback(ABResult.SUCCESS);
                                    }
                                });
                                // Uses the server as base URL, so relative links and resources in
                                // the HTML resolve against it.
                                toastWebView.loadDataWithBaseURL(application.getServer(),message,"text/html", "utf-8", null);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.callback(ABResult.SUCCESS);
                }
            }
        }, false);
    }

	/**
	 * Prompts for an email only when the mailing-list setting is enabled and the user has not
	 * already answered. In every other case it reports SUCCESS immediately.
	 */
	public void mailingList(final Activity activity, final OnJobCompleteListener listener){
		JSONObject ml = Utilities.getMailingListEnabled(activity);
        if (ml != null && ml.optBoolean("enable",false) && !getMailingListRegistered()){
            final String mailingListMessageThanks = ml.optString("message_thx","");
            final String mailingListMessage = ml.optString("message","");

            final Runnable yesClick = new Runnable() {
                @Override
                public void run() {
                    Utilities.hideSoftwareKeyboard(activity);
                    EditText editText = (EditText) activity.findViewById(R.id.editTextEmail);
                    String email = editText.getText().toString();
                    EmailValidator validator = EmailValidator.getInstance();
                    // True when the field is empty or the validator rejects the address.
                    final boolean isEmailNotValid = !(!TextUtils.isEmpty(email) && validator.isValid(email));
                    MessageBar abMessageBar = getAbMessageBar(activity, false);
                    if(isEmailNotValid){
                        // For an invalid address, the dialog stays open and the listener is not
                        // called, so the user can try again.
                        abMessageBar.show("Please insert a valid email.", "RETRY", -1, new MessageBar.OnMessageClickListener() {
                            @Override
                            public void onMessageClick() { }

                        });
                    }else{
                        // Marks the user as registered before sending, so the prompt is not shown
                        // again even if the request fails.
                        setMailingListRegistered(true);
                        activity.findViewById(R.id.login_password_layout).setVisibility(View.GONE);
                        HashMap<String, Object> params;
                        params = new HashMap<String, Object>();
                        String urlMailing = getServer() + activity.getString(R.string.url_mailing);
                        params.put("email", email);
                        // A null listener means the server reply is not read.
                        Utilities.getRemoteFile(activity, urlMailing,params,null, false);
                        abMessageBar.show(mailingListMessageThanks, "OK",-1,new MessageBar.OnMessageClickListener() {
                            @Override
                            public void onMessageClick() {
                                listener.callback(ABResult.SUCCESS);

                            }
                        });
                    }
                }
            };

            final Runnable noClick = new Runnable() {
                @Override
                public void run() {
                    // Declining also sets the registered flag, so the prompt does not return on
                    // later launches.
                    setMailingListRegistered(true);
                    listener.callback(ABResult.SUCCESS);
                }
            };

            prepareRunnableMainThread(activity, new Runnable() {
                @Override
                public void run() {
                    View v = Utilities.inflateLoginView(activity);
                    Utilities.prepareDialogStyle(activity,v);

                    TextView message = (TextView) v.findViewById(R.id.login_message);
                    EditText editText = (EditText) v.findViewById(R.id.editTextEmail);

                    message.setText(mailingListMessage);
                    editText.setHint("email@");
                    editText.setText("");
                    editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    editText.setVisibility(View.VISIBLE);
                    Utilities.prepareRunnableAuth(activity, v, yesClick, noClick,false);

                }
            });

        }else{
            listener.callback(ABResult.SUCCESS);
        }
	}

    public void setMailingListRegistered(boolean bool){
        getSharedPreferences(AB_SHARED_PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean("mailing_list", bool).commit();
    }

    public boolean getMailingListRegistered(){
        return getSharedPreferences(AB_SHARED_PREFERENCES, Context.MODE_PRIVATE).getBoolean("mailing_list", false);
    }

    public void logout(Activity activity, OnAsyncDownloadCompleteListener listener){
        Utilities.logout(activity, listener);
    }

    /**
     * Closes the active Facebook session, clears its cached token, and resets the stored Facebook
     * flag, unless the session is already closed.
     */
    public void onClickLogout(Activity activity){
        AppsBuilderApplication application = (AppsBuilderApplication) activity.getApplication();
        Session session = Session.getActiveSession();
        if (!session.isClosed()){
            session.closeAndClearTokenInformation();
            application.setFacebookPreferences(false);
        }
    }

    /**
     * Stores the feed under the current time in milliseconds as a string and returns that key,
     * which getFeed takes to read and remove the entry.
     */
    public String setNextFeed(Activity activity, JSONObject json){
        String s = String.valueOf(System.currentTimeMillis());
        try{
            activity.getSharedPreferences(AB_SHARED_PREFERENCES, MODE_PRIVATE).edit().putString(s, json.toString()).commit();
        }catch(Exception e){ e.printStackTrace();}
        return s;
    }

    // Reads a feed stored by setNextFeed and removes it from the preferences
    public JSONObject getFeed(Activity activity, String time){

        String json = activity.getSharedPreferences(AB_SHARED_PREFERENCES, MODE_PRIVATE).getString(time, "");
        activity.getSharedPreferences(AB_SHARED_PREFERENCES, MODE_PRIVATE).edit().remove(time).commit();
        try{
            // When parsing fails, for example because the key was missing and "" was read, the
            // feeds field keeps the result of the previous call, and that is what is returned.
            feeds = new JSONObject(json);
        }catch(JSONException e){
            e.printStackTrace();
        }
        return feeds;
    }

    /**
     * Launch mode that init reports to its listener.
     */
    public static enum ABMode {
        DEMO, RELEASE, PUSH
    }

    public static enum ABResult {
        SUCCESS, FAILED
    }

    /**
     * Created once per process with a user agent built from the appspath format filled with the
     * app id and followed by "/images"; later calls ignore the activity.
     */
    public static RequestQueue getRequestImgQueue(Activity activity){
        if(requestImgQueue == null){
            String userAgent = String.format(activity.getString(R.string.appspath), activity.getString(R.string.app_id)) + "/images";
            requestImgQueue = Volley.newRequestQueue(activity, userAgent);
        }
        return requestImgQueue;
    }

    public static void addImageRequest(Activity activity, ImageRequest request){
        getRequestImgQueue(activity).add(request);

    }

    /**
     * The activity argument is not used; the id is stored in the static field that getAppId reads.
     */
    public void setAppId(Activity activity, int id){
        APP_ID = id;
    }

    /**
     * Parses the app_id resource only while the cached id is 0; afterwards the value set here or
     * by setAppId is returned.
     */
    public static int getAppId(Context context) {
        if(APP_ID == 0){
            APP_ID = Integer.parseInt(context.getString(R.string.app_id));
        }
        return APP_ID;
    }

    /**
     * Walks the category tree by index. Each index except the last selects a category whose
     * "child" array is entered next, and the last index selects the result. Example: [2,0,5] gives
     * categories[2].child[0].child[5]. A null or empty path returns the whole app tree, and any
     * missing level returns null.
     */
    public static JSONObject getABCategory(Activity activity, ArrayList<Integer> positionHistory){
        JSONObject abCategory = getJsonApp(activity);
        if(positionHistory != null && positionHistory.size() != 0){
            try {
                try{
                    JSONArray categories = abCategory.getJSONArray("categories");
                    int i;
                    for (i = 0; i < positionHistory.size()-1; i++) {
                        categories = categories.getJSONObject(positionHistory.get(i)).getJSONArray("child");
                    }
                    abCategory = categories.getJSONObject(positionHistory.get(i));
                }catch(NullPointerException e){
                    e.printStackTrace();
                    abCategory = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                abCategory = null;
            }
        }

        return abCategory;
    }

    public static boolean hasBeacons(Activity activity) {
        // True only when "beacons" exists and is a non-empty array.
        return getJsonApp(activity).has("beacons") && getJsonApp(activity).optJSONArray("beacons").length() > 0;
    }

    /**
     * Follows positionHistory the same way as getABCategory and replaces the "child" array of the
     * target category with newCategories. The change is made to the cached in-memory tree only;
     * nothing is written to preferences here.
     */
    public void addContentToTree(Activity activity, ArrayList positionHistory, JSONArray newCategories){
        JSONArray categories;
        AppsBuilderApplication application = (AppsBuilderApplication) activity.getApplication();
        if(positionHistory != null && positionHistory.size() != 0){
            try {
                categories = getJsonApp(activity).getJSONArray("categories");
                int i;
                for (i = 0; i < positionHistory.size()-1; i++) {
                    categories = categories.getJSONObject((Integer) positionHistory.get(i)).getJSONArray("child");
                }
                categories.getJSONObject((Integer) positionHistory.get(i)).put("child",newCategories);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Completion callback for the startup steps in this class; each of them passes
     * ABResult.SUCCESS.
     */
    public interface OnJobCompleteListener{
		void callback(ABResult result);
	}

    public static interface ABSwipeToRefreshListener {
        public void onRefresh();
    }

    public static interface OnABAuthListener {
        public void onAuthListener(ABResult result);
    }

    public static interface OnAsyncJSONDownloadCompleteListener {
        void onAsyncDownloadComplete(JSONObject result);
    }

    public static interface OnAsyncDownloadQueueCompleteListener {
        void onAsyncDownloadComplete(Utilities.FileRequestQueue queue);
    }

    public static interface OnAsyncDownloadCompleteListener {
        void onAsyncDownloadComplete(DownloadData result);
    }

    /**
     * Result of a remote download: callers here parse _result as the response body, and _args
     * carries an optional Bundle.
     */
    static final class DownloadData {
        public Bundle _args;
        public String _result;
     }
}
