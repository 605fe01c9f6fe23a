package com.telmelio.android;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.telmelio.android.common.R;
import com.telmelio.android.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the tests that start from a tab of the main screen or a screen of their own: the main
 * screen on a tab, the pull lists of its pages, the gift filter and the search box.
 */
public abstract class TabScreenTestCase extends AppTestCase {

    protected Activity main;

    /** Starts the main screen, taps the bottom tab (0 Recommend … 4 Personal) and gives the page it shows, loaded. */
    protected Fragment openTab(int index) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pass(500);
        Fragment tab = showTab(main, index);
        pass(2000);
        return tab;
    }

    protected static Intent intent(Class<? extends Activity> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    protected static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The list of a page built on the app's pull list fragment. */
    protected static ListView pullList(Fragment page) {
        return (ListView) page.getView().findViewById(R.id.app_pull_listview_fragment_listview);
    }

    /** Opens the gift filter popup with its opener and picks the item at index. */
    protected static void choose(View opener, int index) {
        opener.performClick();
        ListView items = (ListView) popup().getContentView().findViewById(R.id.gift_popWindow_layout_lv);
        items.performItemClick(items.getAdapter().getView(index, null, items), index, index);
        pass(1500);
    }

    /** Types a keyword in the search box and presses the keyboard's Enter. */
    protected static void enterKeyword(Activity search, String keyword) {
        EditText box = (EditText) search.findViewById(R.id.app_search_edit);
        box.setText(keyword);
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }
}
