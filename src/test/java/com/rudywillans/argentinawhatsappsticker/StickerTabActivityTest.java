/*
 * Drives the tab activity, its pages, the preview adapter and the content provider under
 * Robolectric, checking text, pixels, visibility and intents against the shipped assets. The
 * fields start a fresh activity for each test. TabPages turns to a tab and lets the main looper
 * settle before a page is read.
 */
package com.rudywillans.argentinawhatsappsticker;

import static com.rudywillans.argentinawhatsappsticker.TabPages.show;
import static com.rudywillans.argentinawhatsappsticker.TabPages.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.whatsapp.WhatsAppStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StickerTabActivityTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own started activity.
     */
    private final ActivityController<RW_StickerTabActivity> controller = TabPages.start();
    private final RW_StickerTabActivity activity = controller.get();

    @Test
    public void tabsAreTitledWithTheirPacksAlsoWhenRestored() {
        // Six packs are shipped, but only three are tabbed, at indices 1, 2 and 5.
        assertEquals(6, RW_StickerTabActivity.stickerPacks.size());
        PagerAdapter tabs = ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
        assertEquals(3, tabs.getCount());
        assertEquals("Mate Tango Buenos Aires", tabs.getPageTitle(0) + " " + tabs.getPageTitle(1) + " " + tabs.getPageTitle(2));

        // Clearing the static list makes the recreated activity read the packs again before its
        // fragments are restored; the restored page must still show the right pack.
        RW_StickerTabActivity.stickerPacks = null;
        controller.recreate();
        assertEquals("Buenos Aires", text(show(controller.get(), 2), R.id.pack_name));
    }

    @Test
    public void pageShowsItsPackWithImagesFromTheProvider() {
        View page = show(activity, 1);
        assertEquals("Tango", text(page, R.id.pack_name));
        assertEquals("Sticker Team", text(page, R.id.author));
        long size = 0;
        for (String sticker : new String[]{"01.webp", "02.webp", "03.webp"}) {
            // These paths are relative to the directory the tests run in. A missing file has
            // length 0, which would not match the page's size text.
            size += new File("src/main/assets/pack3/" + sticker).length();
        }
        assertEquals(Formatter.formatShortFileSize(activity, size), text(page, R.id.pack_size));
        // Compares the top-left pixel with the colour the asset image is expected to hold, which
        // shows the image came through the provider.
        assertEquals(0xFF1E63C8, pixel(page.findViewById(R.id.tray_image)));
        RecyclerView list = page.findViewById(R.id.sticker_list);
        // Three children means all three stickers were laid out in the list's height.
        assertEquals(3, list.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(0xFF2E9E4F, pixel(list.getChildAt(i)));
        }
    }

    @Test
    public void stickerThatCantBeOpenedShowsTheErrorImage() {
        StickerPack pack = new StickerPack("pack2", "Mate", "Sticker Team", "tray.png");
        // No asset by this name exists, so openAssetFile throws and the adapter must fall back to
        // the error drawable.
        pack.stickers.add("missing.webp");
        // 80 and 4 are the cell size and padding; only the bound drawable is checked.
        StickerPreviewAdapter adapter = new StickerPreviewAdapter(R.drawable.sticker_error, 80, 4, pack);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals(0xFFD32F2F, pixel(holder.itemView));
    }

    @Test
    public void providerGivesWhatsAppAPacksMetadataAndStickers() {
        try (Cursor metadata = query("metadata/pack2"); Cursor stickers = query("stickers/pack2")) {
            // rows() joins the column names and then each row, so one string checks the columns,
            // their order and every value.
            assertEquals("[sticker_pack_identifier, sticker_pack_name, sticker_pack_publisher, sticker_pack_icon]"
                    + " [pack2, Mate, Sticker Team, tray.png] [sticker_file_name] [01.webp] [02.webp] [03.webp]",
                    rows(metadata) + " " + rows(stickers));
        }
        try (Cursor metadata = query("metadata/nopack"); Cursor stickers = query("stickers/nopack")) {
            // An unknown identifier gives empty cursors rather than null or an exception.
            assertEquals(0, metadata.getCount() + stickers.getCount());
        }
    }

    @Test
    public void addStartsWhatsAppOrSaysItIsNotInstalled() {
        // Tab 2 maps through TAB_PACKS to index 5, the pack with identifier pack6 named Buenos
        // Aires.
        View page = show(activity, 2);
        View add = page.findViewById(R.id.add_to_whatsapp_button);
        assertEquals(View.VISIBLE, add.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.already_added_text).getVisibility());

        add.performClick();
        // Robolectric only records the intent, so its action and extras can be inspected here.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", intent.getAction());
        assertEquals("pack6", intent.getStringExtra("sticker_pack_id"));
        assertEquals(StickerUris.AUTHORITY, intent.getStringExtra("sticker_pack_authority"));
        assertEquals("Buenos Aires", intent.getStringExtra("sticker_pack_name"));

        // From here Robolectric treats an intent with no matching activity as unresolvable.
        // startActivityForResult then throws ActivityNotFoundException, and the toast shows.
        shadowOf(activity.getApplication()).checkActivities(true);
        add.performClick();
        assertEquals(activity.getString(R.string.whatsapp_not_installed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void packAddedInWhatsAppShowsTheNoteInsteadOfTheButton() {
        WhatsAppStandIn whatsApp = WhatsAppStandIn.install();
        show(activity, 0).findViewById(R.id.add_to_whatsapp_button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // enableStickerPack reads the metadata and stickers back through this app's provider
        // before marking the pack added, so RESULT_OK also shows that the provider answers.
        assertEquals(Activity.RESULT_OK, whatsApp.enableStickerPack(activity, intent));

        // Recreation rebuilds the pages so that they show the state after the add.
        controller.recreate();
        View page = show(controller.get(), 0);
        assertEquals(View.GONE, page.findViewById(R.id.add_to_whatsapp_button).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.already_added_text).getVisibility());
        // Only the first tab's pack was added, so the second tab keeps its button.
        assertEquals(View.VISIBLE, show(controller.get(), 1).findViewById(R.id.add_to_whatsapp_button).getVisibility());
    }

    @Test
    public void gridColumnsFollowTheListWidth() {
        int imageSize = activity.getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_size);
        for (int tab = 0; tab < 3; tab++) {
            RecyclerView list = show(activity, tab).findViewById(R.id.sticker_list);
            // With integer division, the list width holds three image widths, which matches the
            // three grid columns.
            assertEquals(3, list.getWidth() / imageSize);
            assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        }
    }

    @Test
    public void scrollIndicatorShowsOnceTheListLeavesItsTop() {
        View page = show(activity, 0);
        RecyclerView list = page.findViewById(R.id.sticker_list);
        View indicator = page.findViewById(R.id.divider);
        assertEquals(View.INVISIBLE, indicator.getVisibility());
        // The list is forced to 40 pixels tall, so its content is taller than the list and can
        // scroll.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, list.getMeasuredWidth(), 40);
        // Scrolling 20 pixels down leaves the top and shows the divider; scrolling back up hides
        // it again.
        list.scrollBy(0, 20);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        list.scrollBy(0, -20);
        assertEquals(View.INVISIBLE, indicator.getVisibility());
    }

    private Cursor query(String path) {
        return activity.getContentResolver().query(Uri.parse("content://" + StickerUris.AUTHORITY + "/" + path), null, null, null, null);
    }

    /** The column names, then each row. */
    private static String rows(Cursor cursor) {
        // For example, a cursor with columns a and b and one row x, y gives "[a, b] [x, y]".
        StringBuilder rows = new StringBuilder(Arrays.toString(cursor.getColumnNames()));
        while (cursor.moveToNext()) {
            String[] row = new String[cursor.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                row[i] = cursor.getString(i);
            }
            rows.append(" ").append(Arrays.toString(row));
        }
        return rows.toString();
    }

    private static int pixel(View image) {
        // Reads the top-left pixel; a drawable that isn't a BitmapDrawable throws
        // ClassCastException.
        return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap().getPixel(0, 0);
    }
}
