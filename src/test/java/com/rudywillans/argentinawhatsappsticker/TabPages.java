/*
 * Test helpers that start the tab activity with AsyncTasks run synchronously, switch the pager to
 * a tab and return that tab's laid-out page view.
 */
package com.rudywillans.argentinawhatsappsticker;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts the app as its launcher does, with the pages' AsyncTasks run at once, and turns to a tab. */
final class TabPages {
    static ActivityController<RW_StickerTabActivity> start() {
        // Runnable::run executes each task on the calling thread, so background work is finished
        // by the time a test reads the page.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return Robolectric.buildActivity(RW_StickerTabActivity.class).setup();
    }

    /** The page of that tab, shown and laid out. */
    static View show(RW_StickerTabActivity activity, int tab) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(tab, false);
        // Idling runs posted work such as fragment transactions and layout, so the page exists
        // before it is looked up.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>". With no
        // fragment under that tag, the lookup gives null and this line throws
        // NullPointerException.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab).getView();
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
