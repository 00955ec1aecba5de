package com.app.app1095835;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;

public class LaunchTest extends AppTestSupport {

    @Test
    public void releaseLaunchOpensTheDrawerMenuWithTheFourCategories() throws Exception {
        AppsBuilderFragmentActivityFixed fixed = launchToFirstScreen();

        ListView drawer = (ListView) fixed.findViewById(R.id.listview_drawer);
        assertEquals(4, drawer.getAdapter().getCount());
        String[] names = {"News", "Radio", "Website", "Store"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((JSONObject) drawer.getAdapter().getItem(i)).optString("name"));
        }
    }
}
