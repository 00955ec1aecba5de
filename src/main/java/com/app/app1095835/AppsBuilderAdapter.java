/*
 * Binds a JSON array of objects to list rows, filling each row's title, description and thumbnail
 * views from configurable keys of the matching object. The setters choose the keys, each with a
 * fallback key that is read when the first one yields an empty string, and a black-font mode that
 * replaces the style lookup with plain black text. getView reuses the recycled row, reads its
 * object through getItem, and hides the description or thumbnail when there is nothing to show. A
 * row layout that lacks one of the three views simply skips that part.
 */
package com.app.app1095835;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppsBuilderAdapter extends BaseAdapter {
    private final Activity activity;
    private final int layout;
    /**
     * Null until set; getCount then reports 0 and getItem returns null, so an adapter built
     * without items shows an empty list.
     */
    private JSONArray items;
    private String titleKey = "name";
    private String titleFallbackKey = "nome";
    private String descriptionKey = "description";
    /**
     * Null by default, so a blank description has no fallback: str returns an empty string for a
     * null key.
     */
    private String descriptionFallbackKey;
    private String imageKey = "thumb";
    /**
     * Thumbnail side length in dp; 0 or less keeps the size given by the row layout.
     */
    private int imageSizeDp;
    private boolean blackFont;
    /**
     * When true, both title and description take the "menu_text" style key instead of "title" and
     * "description".
     */
    private boolean menu;

    public AppsBuilderAdapter(Activity activity, int layout, boolean ignorePage) {
        this.activity = activity;
        this.layout = layout;
    }

    public AppsBuilderAdapter(Activity activity, int layout, JSONArray items, JSONObject layoutOptions, boolean b1, boolean b2, boolean b3) {
        this(activity, layout, false);
        this.items = items;
        // Only the drawer uses this: its rows, tablet ones too (no layout options), take the menu text style.
        this.menu = true;
    }

    public AppsBuilderAdapter(Activity activity, int layout, JSONArray items, JSONObject layoutOptions, boolean b1, ListView listView, String gridType) {
        this(activity, layout, items, layoutOptions, b1, false, false);
    }

    /**
     * Replaces the data and tells the attached list to redraw; passing null empties the list.
     */
    public void setItems(JSONArray items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * A null argument keeps the current key, so one key can be changed on its own, as the feed
     * screen does with ("title", null).
     */
    public void setJSTitleKeys(String key, String fallbackKey) {
        if (key != null) titleKey = key;
        if (fallbackKey != null) titleFallbackKey = fallbackKey;
    }

    public void setJSDescriptionKeys(String key, String fallbackKey) {
        if (key != null) descriptionKey = key;
        if (fallbackKey != null) descriptionFallbackKey = fallbackKey;
    }

    public void setBlackFont(boolean blackFont) {
        this.blackFont = blackFont;
    }

    public void setJSImageKey(String key, boolean b, int sizeDp, boolean b2) {
        if (key != null) imageKey = key;
        imageSizeDp = sizeDp;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.length();
    }

    @Override
    public Object getItem(int position) {
        // optJSONObject gives null for an index out of range or an entry that is not an object,
        // and getView then renders it as an empty object.
        return items == null ? null : items.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still carries the visibility set for an earlier item, which is why the
        // description and thumbnail branches below set visibility in both cases.
        View row = convertView != null ? convertView : LayoutInflater.from(activity).inflate(layout, parent, false);
        JSONObject item = (JSONObject) getItem(position);
        if (item == null) {
            item = new JSONObject();
        }
        TextView title = (TextView) row.findViewById(R.id.title);
        TextView desc = (TextView) row.findViewById(R.id.desc);
        NetworkImageView thumb = (NetworkImageView) row.findViewById(R.id.thumb);

        if (title != null) {
            title.setText(opt(item, titleKey, titleFallbackKey));
            if (blackFont) {
                title.setTextColor(Color.BLACK);
            } else {
                Utilities.setFont(activity, null, title, menu ? "menu_text" : "title", false, false);
            }
        }
        if (desc != null) {
            String text = opt(item, descriptionKey, descriptionFallbackKey);
            desc.setText(text);
            // An empty or missing description collapses the line, e.g. {"name":"A"} shows only the
            // title.
            desc.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            if (blackFont) {
                desc.setTextColor(Color.BLACK);
            } else {
                Utilities.setFont(activity, null, desc, menu ? "menu_text" : "description", false, false);
            }
        }
        if (thumb != null) {
            String url = str(item, imageKey);
            if (TextUtils.isEmpty(url)) {
                thumb.setVisibility(View.GONE);
            } else {
                // The size applies to every row, e.g. imageSizeDp 48 on a density 2.0 screen gives
                // a 96 px square.
                if (imageSizeDp > 0) {
                    ViewGroup.LayoutParams lp = thumb.getLayoutParams();
                    lp.width = lp.height = Utilities.getPixelsFromDips(activity, imageSizeDp);
                    thumb.setLayoutParams(lp);
                }
                thumb.setVisibility(View.VISIBLE);
                Utilities.setImageView(activity, thumb, url);
            }
        }
        return row;
    }

    /**
     * Example with the default keys: {"name":"","nome":"Casa"} gives "Casa"; the fallback is only
     * read when the first value is empty.
     */
    private static String opt(JSONObject item, String key, String fallbackKey) {
        String value = str(item, key);
        return TextUtils.isEmpty(value) ? str(item, fallbackKey) : value;
    }

    private static String str(JSONObject item, String key) {
        // A missing key, a JSON null and a null key all become an empty string; any other value
        // comes back in its string form.
        return key == null || item.isNull(key) ? "" : item.optString(key);
    }
}
