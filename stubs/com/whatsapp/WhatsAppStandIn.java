/*
 * A plain stand-in for WhatsApp, the host that is absent here; compiled with the tests only. Its whitelist
 * provider answers from the packs that it has added; enableStickerPack plays WhatsApp's handling of the
 * ENABLE_STICKER_PACK intent, reading the pack from the authority in the intent.
 */
package com.whatsapp;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.HashSet;
import java.util.Set;

public class WhatsAppStandIn extends ContentProvider {
    /** "authority/identifier" of each pack added. */
    private final Set<String> added = new HashSet<>();

    /** Installs the whitelist provider in the running Robolectric app. */
    public static WhatsAppStandIn install() {
        return Robolectric.setupContentProvider(WhatsAppStandIn.class, "com.whatsapp.provider.sticker_whitelist_check");
    }

    /** RESULT_OK, and the pack added, where the authority gives its metadata and stickers; else RESULT_CANCELED. */
    public int enableStickerPack(Context context, Intent intent) {
        String identifier = intent.getStringExtra("sticker_pack_id");
        String authority = intent.getStringExtra("sticker_pack_authority");
        String pack = "content://" + authority + "/";
        try (Cursor metadata = context.getContentResolver().query(Uri.parse(pack + "metadata/" + identifier), null, null, null, null);
             Cursor stickers = context.getContentResolver().query(Uri.parse(pack + "stickers/" + identifier), null, null, null, null)) {
            if (metadata == null || !metadata.moveToFirst() || stickers == null || stickers.getCount() == 0
                    || !identifier.equals(metadata.getString(metadata.getColumnIndexOrThrow("sticker_pack_identifier")))) {
                return Activity.RESULT_CANCELED;
            }
        }
        added.add(authority + "/" + identifier);
        return Activity.RESULT_OK;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** is_whitelisted?authority=&identifier=: column result, 1 when that pack is added. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"result"});
        cursor.addRow(new Object[]{added.contains(uri.getQueryParameter("authority") + "/" + uri.getQueryParameter("identifier")) ? 1 : 0});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
