/*
 * Reads every shipped pack into one static list and shows three pager tabs, whose titles come from
 * that list through TAB_PACKS. It also sends the WhatsApp add intent that the tab pages call. The
 * list must be filled before the fragment manager restores the pages, because the titles, and the
 * pages reading by index, depend on it.
 */
package com.rudywillans.argentinawhatsappsticker;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.elrivik.fragments.StickerPackSixFragment;
import com.elrivik.fragments.StickerPackThreeFragment;
import com.elrivik.fragments.StickerPackTwoFragment;

import java.util.ArrayList;

/** The launcher: a tab a pack page, and the add to WhatsApp that the pages call. */
public class RW_StickerTabActivity extends FragmentActivity {
    /** The shipped packs; each page reads its own by index. */
    public static ArrayList<StickerPack> stickerPacks;

    /** The pack index that each tab's fragment reads. */
    private static final int[] TAB_PACKS = {1, 2, 5};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Before super.onCreate, which restores the fragments that read the list. The packs are shipped
        // assets, so a recreated activity keeps the list that is already read.
        if (stickerPacks == null) {
            stickerPacks = StickerPack.readAll(this);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rw_activity_tabs);
        ((ViewPager) findViewById(R.id.pager)).setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The page classes are fixed here while the titles come from TAB_PACKS, so the two
                // must be kept in step when tabs change.
                if (position == 0) {
                    return new StickerPackTwoFragment();
                }
                return position == 1 ? new StickerPackThreeFragment() : new StickerPackSixFragment();
            }

            @Override
            public int getCount() {
                // The tab count comes from TAB_PACKS. Any position above 1 gets the last page
                // class, so adding a tab needs both a new index there and a new branch in getItem.
                return TAB_PACKS.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // For example, position 2 gives TAB_PACKS[2] = 5, the sixth pack, titled "Buenos
                // Aires" with the tested assets; an index past the list's end throws
                // IndexOutOfBoundsException.
                return stickerPacks.get(TAB_PACKS[position]).name;
            }
        });
    }

    /** Asks WhatsApp to add the pack, which it then reads from the app's provider. */
    public void addStickerPack(String identifier, String stickerPackName, StickerPack stickerPack) {
        Intent intent = new Intent("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra("sticker_pack_id", identifier);
        intent.putExtra("sticker_pack_authority", StickerUris.AUTHORITY);
        intent.putExtra("sticker_pack_name", stickerPackName);
        try {
            // Request code 200 tags the reply that WhatsApp sends back to this activity.
            startActivityForResult(intent, 200);
        } catch (ActivityNotFoundException e) {
            // With no activity for the action, as on a device without WhatsApp,
            // startActivityForResult throws ActivityNotFoundException, and a long toast shows
            // instead.
            Toast.makeText(this, R.string.whatsapp_not_installed, Toast.LENGTH_LONG).show();
        }
    }
}
