/*
 * Asks WhatsApp's whitelist-check provider whether it has added a pack. The query names this app's
 * authority and a pack identifier, and the answer is read as one integer column from the first
 * row.
 */
package com.rudywillans.argentinawhatsappsticker;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/** Asks WhatsApp's whitelist provider whether it has added a pack of this app. */
public final class AddedPackCheck {
    private AddedPackCheck() {
    }

    /** True only when WhatsApp answers 1; no WhatsApp, or no answer, counts as not added. */
    public static boolean isPackAdded(Context context, String identifier) {
        Uri uri = new Uri.Builder().scheme("content").authority("com.whatsapp.provider.sticker_whitelist_check")
                .appendPath("is_whitelisted")
                .appendQueryParameter("authority", StickerUris.AUTHORITY)
                .appendQueryParameter("identifier", identifier)
                .build();
        // A null cursor, as when no provider holds that authority on a device without WhatsApp,
        // gives false rather than throwing; try-with-resources closes only a non-null cursor.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            // A first row without a result column makes getColumnIndexOrThrow throw
            // IllegalArgumentException instead of returning false.
            return cursor != null && cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndexOrThrow("result")) == 1;
        }
    }
}
