/*
 * Runs the app's splash screen. On a first start it unpacks bundled content, first from an asset
 * archive and, if that fails, from an expansion file. Once the activity exists, it downloads the
 * app JSON, checks it, stores it and runs the login check. On success it walks the `state` field
 * through beacons, promo popup and mailing list: each step's listener sets the next state and
 * calls `callback` again, which starts a new thread. `onCreate` must assign `app` before any of
 * this runs.
 */
package com.app.app1095835;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.app1095835.Other.MessageBar;

import org.json.JSONObject;

public class AppsBuilderFragmentSplash extends Fragment implements AppsBuilderApplication.OnJobCompleteListener {

    public enum State {
        NONE, PROMO_POPUP, MAILING_LIST, BEACONS, DONE;
    }

    private final String TAG = AppsBuilderFragmentSplash.class.getSimpleName();
    /**
     * Set in onCreate, which the fragment lifecycle runs before onActivityCreated, so every later
     * use sees it assigned.
     */
    AppsBuilderApplication app;

    /**
     * Starting at NONE means a callback arriving before login succeeds matches no case and does
     * nothing.
     */
    State state = State.NONE;

    // Startup steps run in order: beacons, promo popup, mailing list, then the first screen is opened.
    @Override
    public void callback(final AppsBuilderApplication.ABResult result) {
        // Each step runs on its own new thread. Every step listener ignores the result it receives
        // and always advances, so a failed step never stops the chain.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A splash that has left its activity goes no further.
                if (getActivity() == null) {
                    return;
                }
                switch (state) {
                    case PROMO_POPUP:
                        app.promoPopup(getActivity(), new AppsBuilderApplication.OnJobCompleteListener() {
                            @Override
                            public void callback(AppsBuilderApplication.ABResult result) {
                                state = State.MAILING_LIST;
                                AppsBuilderFragmentSplash.this.callback(AppsBuilderApplication.ABResult.SUCCESS);
                            }
                        });
                        break;
                    case MAILING_LIST:
                        app.mailingList(getActivity(), new AppsBuilderApplication.OnJobCompleteListener() {
                            @Override
                            public void callback(AppsBuilderApplication.ABResult result) {
                                state = State.DONE;
                                AppsBuilderFragmentSplash.this.callback(AppsBuilderApplication.ABResult.SUCCESS);
                            }
                        });
                        break;
                    case BEACONS:
                        app.beacons(getActivity(), new AppsBuilderApplication.OnJobCompleteListener() {
                            @Override
                            public void callback(AppsBuilderApplication.ABResult result) {
                                state = State.PROMO_POPUP;
                                AppsBuilderFragmentSplash.this.callback(AppsBuilderApplication.ABResult.SUCCESS);
                            }
                        });
                        break;
                    case DONE:
                        // State goes back to NONE before the first screen opens, so a repeated
                        // callback cannot launch it a second time.
                        state = State.NONE;
                        app.checkForAuth(getActivity());
                        Utilities.startActivity(getActivity(), Utilities.getFirstIntentApp(getActivity()), true, true);
                        Intent broadcast = new Intent(AppsBuilderApplication.AB_BROADCAST);
                        broadcast.putExtra("gcm", true);
                        // The fragment may have been detached since the check above, and then
                        // getActivity() returns null.
                        if (getActivity() != null)
                            getActivity().sendBroadcast(broadcast);
                        break;
                }
            }
        }).start();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The JSON arrives asynchronously, so the fragment may already be detached when the
        // listener runs.
        JSONManager.getAppJSON(getActivity(), new AppsBuilderApplication.OnAsyncJSONDownloadCompleteListener() {
            public void onAsyncDownloadComplete(JSONObject json) {
                if (getActivity() == null) {
                    return;
                }
                AppsBuilderApplication.ABResult result = app.checkForIntegrity(getActivity(), json);
                // Any result other than SUCCESS shows an error bar. Tapping OK ends the whole
                // process with System.exit, not just the activity.
                if (result != AppsBuilderApplication.ABResult.SUCCESS) {
                    ((AppsBuilderApplication) getActivity().getApplication()).getAbMessageBar(getActivity(), true).show("Error Loading the App!!\n\rCheck your internet connection!!", "OK", -1, new MessageBar.OnMessageClickListener() {
                        @Override
                        public void onMessageClick() {
                            System.exit(-1);
                        }
                    });
                } else {
                    // The JSON is stored first and then read back through getJsonApp for the login
                    // check.
                    AppsBuilderApplication.setJsonApp(getActivity(), json);
                    app.checkAuthApp(getActivity(), getView(), AppsBuilderApplication.getJsonApp(getActivity()), new AppsBuilderApplication.OnABAuthListener() {
                        @Override
                        public void onAuthListener(AppsBuilderApplication.ABResult result) {
                            // A null result closes the activity. Only SUCCESS starts the startup
                            // chain, and only FAILED shows the login error. Any other result is
                            // ignored.
                            if (result == null) {
                                getActivity().finish();
                            } else if (result.equals(AppsBuilderApplication.ABResult.SUCCESS)) {
                                state = State.BEACONS;
                                callback(AppsBuilderApplication.ABResult.SUCCESS);
                            } else if (result.equals(AppsBuilderApplication.ABResult.FAILED)) {
                                ((AppsBuilderApplication) getActivity().getApplication()).getAbMessageBar(getActivity(), true).show("Login Failed. Please check your credentials and try again", "OK", -1, new MessageBar.OnMessageClickListener() {
                                    @Override
                                    public void onMessageClick() {
                                        // Tapping OK reveals the view with id override, if the
                                        // layout has one.
                                        if (getActivity().findViewById(R.id.override) != null)
                                            getActivity().findViewById(R.id.override).setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        }
                    }, true);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (AppsBuilderApplication)getActivity().getApplication();
        // Unpacking happens only on a first start. A later start skips it and keeps whatever was
        // unpacked before.
        if (app.isFirstStart(getActivity())){
                // The expansion file is the fallback, used only when the asset archive cannot be
                // unzipped.
                if(!Utilities.unzipAssetFile(getActivity(), "cache.zip")){
                    String obbFilename = "main";
                    String packageName = app.getPackageName();
                    int versionCode = 0;
                    try {
                        versionCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // For example, versionCode 12 and package com.app.app1095835 give
                    // main.12.com.app.app1095835.obb.
                    obbFilename += "." + versionCode + "." + packageName + ".obb";
                    Utilities.unzipObbFile(getActivity(), obbFilename);
                }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_appsbuilder_splash, container, false);
    }
}
