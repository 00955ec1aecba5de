// Stand-in for appcompat-v7's ActionBar: forwards to the platform action bar; with none, calls do
// nothing and the height is 0.
package android.support.v7.app;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ActionBar {
    final android.app.ActionBar platform;

    ActionBar(android.app.ActionBar platform) {
        this.platform = platform;
    }

    public int getHeight() {
        // When there is no platform bar, appcompat's getSupportActionBar gives null, not an object
        // whose calls do nothing.
        return platform == null ? 0 : platform.getHeight();
    }

    public void setDisplayShowTitleEnabled(boolean show) {
        if (platform != null) platform.setDisplayShowTitleEnabled(show);
    }

    public void setLogo(Drawable logo) {
        if (platform != null) platform.setLogo(logo);
    }

    public void setCustomView(View view) {
        if (platform != null) platform.setCustomView(view);
    }

    public void setDisplayShowCustomEnabled(boolean show) {
        if (platform != null) platform.setDisplayShowCustomEnabled(show);
    }

    public void setDisplayHomeAsUpEnabled(boolean show) {
        if (platform != null) platform.setDisplayHomeAsUpEnabled(show);
    }

    public void setHomeButtonEnabled(boolean enabled) {
        if (platform != null) platform.setHomeButtonEnabled(enabled);
    }
}
