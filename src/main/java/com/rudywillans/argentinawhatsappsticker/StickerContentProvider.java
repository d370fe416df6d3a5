/*
 * Serves WhatsApp read-only data: two cursor tables keyed by pack identifier, and raw asset files
 * opened as descriptors. The packs are read from contents.json on the first query and kept for the
 * provider's life. Every write method throws UnsupportedOperationException.
 */
package com.rudywillans.argentinawhatsappsticker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * Hands the shipped packs to WhatsApp: metadata/<identifier>, stickers/<identifier> and the files at
 * stickers_asset/<identifier>/<file>, which the pages load their images from too.
 */
public class StickerContentProvider extends ContentProvider {
    /**
     * StickerUris uses this too, so the URIs it builds and the paths that openAssetFile accepts
     * share one first segment.
     */
    static final String STICKERS_ASSET = "stickers_asset";

    /** The shipped packs, read at the first query: they don't change while the app runs. */
    private volatile List<StickerPack> packs;

    @Override
    public boolean onCreate() {
        return true;
    }

    /** One row of metadata, or a row a sticker file; none for an identifier that no pack has. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        String table = path.size() == 2 ? path.get(0) : "";
        boolean metadata = table.equals("metadata");
        if (!metadata && !table.equals("stickers")) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // The columns are fixed whatever projection is asked for; projection, selection and sort
        // order are all ignored.
        MatrixCursor cursor = new MatrixCursor(metadata
                ? new String[]{"sticker_pack_identifier", "sticker_pack_name", "sticker_pack_publisher", "sticker_pack_icon"}
                : new String[]{"sticker_file_name"});
        if (packs == null) {
            packs = StickerPack.readAll(getContext());
        }
        // Every pack with a matching identifier adds its rows, so a repeated identifier gives
        // repeated rows. No match leaves the cursor empty but still with its columns.
        for (StickerPack pack : packs) {
            if (!pack.identifier.equals(path.get(1))) {
                continue;
            }
            if (metadata) {
                cursor.addRow(new Object[]{pack.identifier, pack.name, pack.author, pack.trayImageFile});
            } else {
                for (String sticker : pack.stickers) {
                    cursor.addRow(new Object[]{sticker});
                }
            }
        }
        return cursor;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> path = uri.getPathSegments();
        if (path.size() != 3 || !path.get(0).equals(STICKERS_ASSET)) {
            throw new FileNotFoundException("Unknown URI: " + uri);
        }
        try {
            // For example, stickers_asset/pack3/01.webp opens asset pack3/01.webp. openFd fails
            // for an asset it can't give as a descriptor, such as one stored compressed, and that
            // IOException is rethrown as the FileNotFoundException that the signature allows.
            return getContext().getAssets().openFd(path.get(1) + "/" + path.get(2));
        } catch (IOException e) {
            throw new FileNotFoundException(uri + ": " + e.getMessage());
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
