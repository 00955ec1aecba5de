/*
 * A retained fragment with no view that, on creation, opens its "uri" argument with an ACTION_VIEW
 * intent. It falls back to the "market-url" argument when the uri is empty or no activity can
 * handle it.
 */
package com.app.app1095835;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AppsBuilderNoUIFragment extends Fragment{

    private final int DEEP_LINK = 5443;
    private final String TAG = "AppsBuilderNoUIFragment";

    private String sUri;

    private String sMarketUrl;

    public AppsBuilderNoUIFragment(){
        super();
    }

    private void launchUrlMarket(){

        // An empty or absent market URL means the fallback does nothing.
        if (!TextUtils.isEmpty(sMarketUrl)){

            Uri intentUri = Uri.parse(sMarketUrl);
            final Intent intent = new Intent(Intent.ACTION_VIEW, intentUri);
            Utilities.startActivity(getActivity(), intent, true, false);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Because the instance is retained, onCreate does not run again when the activity is
        // recreated, so the intent is not fired twice.
        setRetainInstance(true);

        sUri = getArguments().getString("uri", "");
        sMarketUrl = getArguments().getString("market-url", "");

        if (!TextUtils.isEmpty(sUri)){

            Uri intentUri = Uri.parse(sUri);
            final Intent intent = new Intent(Intent.ACTION_VIEW, intentUri);
            try{
                // The fallback runs only when an ActivityNotFoundException reaches this point.
                Utilities.startActivity(getActivity(), intent, true, false);
            }catch (ActivityNotFoundException anf){
                launchUrlMarket();
            }
        } else {
            launchUrlMarket();
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null means the fragment adds nothing to the layout.
        return null;
    }

}
