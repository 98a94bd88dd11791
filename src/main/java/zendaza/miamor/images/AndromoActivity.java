/*
 * Shared screen setup for subclasses. onCreate applies the detail style when asked, runs super and
 * the abstract setContentView hook, then hides the action bar or turns on Up according to the
 * subclass's flags. Both the Up arrow and onOptionsItemSelected take the parent screen from entry
 * 0 of getParentClassNamesArray. No code here calls the analytics, window-colour or ad hooks.
 */
package zendaza.miamor.images;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens: applies the detail style, sets the content through the
 * setContentView() hook and sets up the action bar, with Up leading to the parent screen.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The style must be on the theme before super.onCreate and the content view, so views
        // inflated afterwards read the overridden attributes.
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (!isToolbarEnabled()) {
                actionBar.hide();
            } else if (isParentReachable() && !getClass().getName().equals(getParentClassNamesArray()[0])) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up opens the first parent screen and closes this one.
            Intent intent = new Intent().setClassName(this, getParentClassNamesArray()[0]);
            // CLEAR_TOP removes the activities above an existing copy of the parent in the task,
            // so Up never stacks a second parent on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing when getSupportActionBar returns null.
     */
    protected void setToolbarTitle(int titleResId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleResId);
        }
    }

    /**
     * The style applied over the theme of a detail screen.
     */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    /**
     * Empty here, so a subclass that does not override it ignores the delayed ad load.
     */
    public void onDelayedAdLoad() {
    }

    protected abstract void setContentView();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    /**
     * Tells whether the application's theme is the named one.
     */
    static class ThemeResolver {

        /**
         * Theme 0 means the manifest names no application theme. Checking it first keeps
         * getResourceEntryName from being asked about an id that cannot exist.
         */
        boolean matchesTheme(Context context, String themeName) {
            int theme = context.getApplicationInfo().theme;
            return theme != 0 && themeName.equals(context.getResources().getResourceEntryName(theme));
        }
    }
}
