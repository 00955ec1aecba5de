/*
 * Entry activity that shows a loading layout, initializes the application and branches on the mode
 * it reports. In PUSH mode the notification JSON from the launching intent is marked read and
 * shown in a dialog. In RELEASE mode a background timer commits the splash fragment after a delay.
 * In DEMO mode the user is first asked for a numeric app id, which is saved to preferences and set
 * on the application before the splash fragment is committed. askForCredentials and
 * prepareListAppDemo form a second demo path: they download an account's app list and let the user
 * pick an app from a list.
 */
package com.app.app1095835;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.Volley;
import com.app.app1095835.Other.MessageBar;
import com.facebook.Session;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppsBuilderMain extends FragmentActivity {

    /**
     * Set in onCreate before app.init, and later read by the app id prompt and the demo list's
     * click handler.
     */
    AppsBuilderApplication app;
    MessageBar mMessageBar;

    /**
     * Passed to app.init, which reports the mode that onCreate switches on.
     */
    public interface OnABModeListener {

        // Receives the mode the application starts in.

        public void callback(AppsBuilderApplication.ABMode result);

    }

    /**
     * Signals that a demo app id has been chosen and the splash fragment can be committed.
     */
    interface OnDemoListener {

        // Called in demo after app id prompt.

        public void callback();

    }

    final void appsBuilderDemoStart(final OnDemoListener listener){
        askForAppId(listener);
    }

    /**
     *
     * @param listener
     */
    private void askForAppId(final OnDemoListener listener){

        // Runs when the user confirms the form built below, whose password field has been
        // relabelled as the app id input.
        final Runnable yes = new Runnable() {
                @Override
                public void run() {

                    // On Login OK

                    EditText editText = (EditText) getContext().findViewById(R.id.edittext_password);
                    final String idApp = editText.getText().toString();

                    final String server = getContext().getString(R.string.app_builder_server);

                    // Empty input shows the message and leaves the form open; the callback is not
                    // called.
                    if (idApp.length() > 0){

                        // Save app id and server for later.

                        getPreferences(Activity.MODE_PRIVATE).edit().putString("test_app_id", idApp).commit();
                        getPreferences(Activity.MODE_PRIVATE).edit().putString("test_server", server).commit();

                        // Test if is a number.
                        Integer idAppInteger = -1;
                        // Non-numeric text leaves the value at -1, so it falls into the same
                        // message as zero or a negative id: "abc" gives -1 and the message, while
                        // "42" sets app id 42.
                        try{
                            idAppInteger = Integer.parseInt(idApp);
                        } catch(NumberFormatException e){
                            e.printStackTrace();
                        }

                        if (idAppInteger > 0){

                            app.setAppId(getContext(), idAppInteger);
                            app.setServer(getContext(), server);

                            // In DEMO mode this commits the splash fragment prepared in onCreate.
                            listener.callback();

                        }else{
                            mMessageBar.show("Please insert a valid App ID.", "OK", -1, new MessageBar.OnMessageClickListener() {
                                @Override
                                public void onMessageClick() {

                                }
                            });
                        }

                    }
                    else{
                        mMessageBar.show("Please insert a valid App ID.", "OK", -1, new MessageBar.OnMessageClickListener() {
                            @Override
                            public void onMessageClick() {

                            }
                        });
                    }

                }
            };

            // Cancelling the prompt closes the activity instead of continuing without an app id.
            final Runnable no = new Runnable() {
                @Override
                public void run() {
                    getContext().finish();
                }
            };

            // Show a form to the user asking for the app ID.

            final View v = Utilities.inflateLoginView(getContext());

            // Once the dialog is ready, the login form is reshaped: the password field becomes a
            // numeric app id field, and the username field holds the server address and is hidden.
            Utilities.prepareDialogPreview(getContext(), v, new AppsBuilderApplication.OnJobCompleteListener() {
                @Override
                public void callback(AppsBuilderApplication.ABResult result) {

                    final EditText etAppId = (EditText) v.findViewById(R.id.edittext_password);
                    final EditText etServer = (EditText) v.findViewById(R.id.edittext_username);
                    final TextView tvTitle = (TextView) v.findViewById(R.id.edittext_error_message);

                    tvTitle.setText("Application ID:");

                    etAppId.setHint("");
                    etAppId.setVisibility(View.VISIBLE);
                    etAppId.setInputType(InputType.TYPE_CLASS_NUMBER);

                    etServer.setText(getContext().getString(R.string.app_builder_server));
                    etServer.setVisibility(View.GONE);

                    // "-1" marks a preference that was never saved, so the field keeps its hint or
                    // resource default.
                    String savedServer = getPreferences(Activity.MODE_PRIVATE).getString("test_server", "-1");
                    String savedIDApp = getPreferences(Activity.MODE_PRIVATE).getString("test_app_id", "-1");

                    if (!savedIDApp.equals("-1")){
                        etAppId.setText(savedIDApp);
                    }

                    // A saved server replaces the resource default even though the field is
                    // hidden, and the confirm handler reads the resource value again anyway.
                    if (!savedServer.equals("-1")){
                        etServer.setText(savedServer);
                    }

                    // The lost-password link is reused as a cache reset that clears the images
                    // folder under the uploads path built from the app_id string.
                    final TextView tvClearCache = (TextView) v.findViewById(R.id.edittext_lost_password);
                    tvClearCache.setVisibility(View.VISIBLE);
                    tvClearCache.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            String domain = getContext().getString(R.string.app_id);

                            String path = String.format(getContext().getString(R.string.app_builder_path_uploads), domain);
                            Volley.clear(getContext(), path + "/images");

                            mMessageBar.show("Cache cleared.", "OK", -1, new MessageBar.OnMessageClickListener() {
                                @Override
                                public void onMessageClick() {

                                }
                            });

                        }
                    });

                    // Wire the confirm and cancel actions to the form.
                    Utilities.prepareRunnableAuth(getContext(), v, yes, no, true);

                }
            });


    }


    /**
     * Posts the username and password to the server's test-account path and expects a JSON array
     * of apps in reply.
     */
    private void askForCredentials(final String username, final String password, final OnDemoListener listener){

        AppsBuilderApplication app = (AppsBuilderApplication) getContext().getApplication();

        HashMap<String, String> mParams = new HashMap<String, String>();

        String path = getString(R.string.app_builder_test_account);
        String urlScript = app.getServer() + path;

        mParams.put("username", username);
        mParams.put("password", password);

        Utilities.getRemoteFile(this, urlScript, mParams, new AppsBuilderApplication.OnAsyncDownloadCompleteListener() {
            @Override
            public void onAsyncDownloadComplete(AppsBuilderApplication.DownloadData data) {

                String json = data._result;
                JSONArray jsonArray = null;
                try {
                    jsonArray = new JSONArray(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A reply that is not a valid JSON array shows a retry message; tapping it shows
                // the loading container again.
                if (jsonArray == null) {

                    ((AppsBuilderApplication) getContext().getApplication()).getAbMessageBar(getContext(), true).show("Failed loading apps list\nplease retry.", "OK", -1, new MessageBar.OnMessageClickListener() {
                        @Override
                        public void onMessageClick() {

                            // Show the loading view again.

                            getContext().findViewById(R.id.container_loading).setVisibility(View.VISIBLE);

                        }
                    });

                } else {

                    prepareListAppDemo(jsonArray, listener);
                }

            }
        }, false);

    }

    /**
     * Lets anonymous inner classes reach this activity without spelling out AppsBuilderMain.this.
     */
    final Activity getContext(){
        return this;
    }

    /**
     * Builds the list through runOnUiThread because it adds views, so it can be called from a
     * download callback.
     */
    final void prepareListAppDemo(final JSONArray jsonArray, final OnDemoListener listener){

        getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ViewGroup root = (ViewGroup) getContext().findViewById(android.R.id.content);
                // The list layout is added on top of the current content rather than replacing it.
                root.addView(LayoutInflater.from(getContext()).inflate(R.layout.main_list_demo_apps, root, false));

                ListView listView = (ListView) findViewById(android.R.id.list);

                boolean bIgnorePage = true;
                AppsBuilderAdapter adapter = new AppsBuilderAdapter(getContext(), R.layout.list_category_row, bIgnorePage);

                adapter.setItems(jsonArray);

                // Set the mapping
                String jsTitle = getContext().getString(R.string.full_title);
                adapter.setJSTitleKeys(jsTitle, "titolo");

                String jsDescription = null;
                String dbDescription = null;
                adapter.setJSDescriptionKeys(jsDescription, dbDescription);

                // UI customization.
                adapter.setBlackFont(true);
                adapter.setJSImageKey("app_icon", true, 80, true);

                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                        // Show progress screen...

                        Integer idApp = null;
                        try {
                            // Row positions match indexes in the same jsonArray the adapter shows,
                            // so tapping row n uses the "id" of jsonArray[n].
                            idApp = jsonArray.getJSONObject(position).getInt("id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Swapping back to the loading layout also removes the list overlay before
                        // the callback commits the splash fragment.
                        setContentView(R.layout.container_main_loading);

                        app.setAppId(getContext(), idApp);

                        listener.callback();

                    }
                });

            }
        });


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The Facebook session only gets results when one is active, which lets its login flow
        // finish on return.
        if (Session.getActiveSession() != null)
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The loading layout stays on screen until a mode branch replaces it or leaves it.
        setContentView(R.layout.container_main_loading);

        app = (AppsBuilderApplication) getApplication();
        mMessageBar = app.getAbMessageBar(this, false);

        // One transaction and one splash fragment are created up front and shared by the RELEASE
        // and DEMO branches; each branch adds and commits them once.
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        final Fragment fragment = Fragment.instantiate(AppsBuilderMain.this, AppsBuilderFragmentSplash.class.getName());

        app.init(AppsBuilderMain.this, new OnABModeListener() {
            @Override
            public void callback(AppsBuilderApplication.ABMode mode) {

                switch (mode){

                    case PUSH:

                        String jsonPush = getContext().getIntent().getStringExtra(AppsBuilderApplication.AB_NOTIFICATION_PUSH_INTENT);

                        String id = null;
                        String message = null;
                        // A missing or malformed extra is ignored; id and message then stay null
                        // and are still passed on.
                        try {

                            JSONObject obj = new JSONObject(jsonPush);
                            message = obj.optString("message");
                            id = obj.optString("id");

                        } catch (Exception e) {

                        }

                        Utilities.setPushRead(getContext(), id);
                        Utilities.prepareDialogPush(getContext(), message);

                        break;
                    case RELEASE:

                        ft.add(R.id.fragment_container, fragment, null);

                        // Wait 1.2 seconds, then commit the splash fragment.

                        final int delay = 100;
                        Thread t = new Thread(){
                            @Override
                            public void run() {

                                int time = 0;
                                try {
                                    // With delay 100 the loop sleeps while time is 0, 100, up to
                                    // 1100, which is 12 sleeps, and stops when time reaches 1200.
                                    while (time < delay * 12) {
                                        sleep(delay);
                                        time += delay;
                                    }
                                } catch (InterruptedException e) {
                                }
                                finally {
                                    // Because this is in finally, the splash fragment is committed
                                    // even if the thread is interrupted early.
                                    getContext().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The user may have left meanwhile, after the state was saved.
                                            ft.commitAllowingStateLoss();
                                            // Runs the add at once instead of waiting for the next
                                            // main-loop pass.
                                            getSupportFragmentManager().executePendingTransactions();
                                        }
                                    });
                                }
                            }
                        };
                        t.start();

                        break;
                    case DEMO:
                        // The commit waits until the user submits a valid app id, so the loading
                        // layout stays up until then.
                        appsBuilderDemoStart(new OnDemoListener() {
                            @Override
                            public void callback() {
                                ft.add(R.id.fragment_container, fragment, null);
                                ft.commit();
                                getSupportFragmentManager().executePendingTransactions();
                            }
                        });

                        break;
                    // Any other mode leaves only the loading layout on screen.
                    default:
                        break;
                }

            }
        });

    }

}
