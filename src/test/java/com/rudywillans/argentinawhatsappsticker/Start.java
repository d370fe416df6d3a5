/*
 * Runs the app under Robolectric and prints what each tab's page shows. It then walks one add
 * through WhatsAppStandIn and prints the first page again after recreating the activity. It
 * asserts nothing; its output is meant to be read.
 */
package com.rudywillans.argentinawhatsappsticker;

import static com.rudywillans.argentinawhatsappsticker.TabPages.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.whatsapp.WhatsAppStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's start, an example rather than a test: does the host's part under Robolectric with the WhatsApp
 * stand-in, prints each tab, adds the first tab's pack and prints that page again.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() {
        // Installed before the activity starts, so the whitelist provider answers from the very
        // first query.
        WhatsAppStandIn whatsApp = WhatsAppStandIn.install();
        ActivityController<RW_StickerTabActivity> controller = TabPages.start();
        RW_StickerTabActivity activity = controller.get();
        for (int tab = 0; tab < 3; tab++) {
            print(activity, tab);
        }
        System.out.println("Tapping add on tab 1");
        TabPages.show(activity, 0).findViewById(R.id.add_to_whatsapp_button).performClick();
        // Robolectric records the started intent instead of launching anything, so the test takes
        // it and hands it to enableStickerPack itself.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        int result = whatsApp.enableStickerPack(activity, intent);
        System.out.println("WhatsApp stand-in got " + intent.getAction() + " for "
                + intent.getStringExtra("sticker_pack_id") + " and answered " + result + " (RESULT_OK is -1)");
        // Delivers the answer to the activity as the result of the recorded intent, the way
        // WhatsApp's reply would arrive.
        shadowOf(activity).receiveResult(intent, result, null);
        // Recreation rebuilds the pages, so the first page is printed again from fresh state after
        // the add.
        controller.recreate();
        print(controller.get(), 0);
    }

    private static void print(RW_StickerTabActivity activity, int tab) {
        View page = TabPages.show(activity, tab);
        RecyclerView list = page.findViewById(R.id.sticker_list);
        int decoded = 0;
        // getChildCount counts only the previews laid out in the list's current height, not every
        // sticker of the pack.
        for (int i = 0; i < list.getChildCount(); i++) {
            decoded += ((ImageView) list.getChildAt(i)).getDrawable() instanceof BitmapDrawable ? 1 : 0;
        }
        boolean tray = ((ImageView) page.findViewById(R.id.tray_image)).getDrawable() instanceof BitmapDrawable;
        // The title comes from the pager adapter and the name from the page itself, so the printed
        // line shows whether the two agree.
        System.out.println("Tab " + (tab + 1) + " \"" + ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getPageTitle(tab)
                + "\": " + text(page, R.id.pack_name) + " by " + text(page, R.id.author) + ", " + text(page, R.id.pack_size)
                + ", tray image " + (tray ? "decoded" : "missing") + ", " + list.getChildCount() + " previews (" + decoded
                + " decoded), " + (page.findViewById(R.id.add_to_whatsapp_button).getVisibility() == View.VISIBLE
                ? "[" + text(page, R.id.add_to_whatsapp_button) + "]" : text(page, R.id.already_added_text)));
    }
}
