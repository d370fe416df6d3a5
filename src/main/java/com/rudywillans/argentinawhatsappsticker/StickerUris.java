/*
 * Builds the content URIs that point into StickerContentProvider, so the authority and the asset
 * path layout are defined in one place.
 */
package com.rudywillans.argentinawhatsappsticker;

import android.net.Uri;

/** URIs of the app's StickerContentProvider, the one that WhatsApp reads the packs from. */
public final class StickerUris {
    /** As declared for the provider in AndroidManifest.xml. */
    public static final String AUTHORITY = "com.rudywillans.argentinawhatsappsticker.stickercontentprovider";

    private StickerUris() {
    }

    /** The provider's URI of assets/identifier/fileName. */
    public static Uri getAssetUri(String identifier, String fileName) {
        return new Uri.Builder().scheme("content").authority(AUTHORITY)
                .appendPath(StickerContentProvider.STICKERS_ASSET).appendPath(identifier).appendPath(fileName).build();
    }
}
