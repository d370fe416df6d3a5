/*
 * Holds one sticker pack and parses the whole asset catalogue into a list of them, measuring each
 * sticker file's byte length from the assets as it goes. Both the tab activity and the content
 * provider call readAll, and each keeps its own list.
 */
package com.rudywillans.argentinawhatsappsticker;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** A pack of the shipped data: assets/contents.json, with its files under assets/<identifier>/. */
public class StickerPack {
    public final String identifier;
    public final String name;
    public final String author;
    public final String trayImageFile;
    /** The sticker files' names. */
    public final List<String> stickers = new ArrayList<>();
    /**
     * Only readAll adds to this, so a pack built by the constructor alone reports 0.
     */
    private long totalSize;

    public StickerPack(String identifier, String name, String author, String trayImageFile) {
        this.identifier = identifier;
        this.name = name;
        this.author = author;
        this.trayImageFile = trayImageFile;
    }

    /** The sum of the byte sizes of the pack's sticker files. */
    public long getTotalSize() {
        return totalSize;
    }

    /** Reads every pack of contents.json, with the real size of each sticker file. */
    public static ArrayList<StickerPack> readAll(Context context) {
        ArrayList<StickerPack> packs = new ArrayList<>();
        try (InputStream in = context.getAssets().open("contents.json")) {
            // The \A delimiter makes next() return the whole stream as one token. An empty file
            // makes it throw NoSuchElementException, which the catch below does not take.
            JSONArray array = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next())
                    .getJSONArray("sticker_packs");
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                // getString throws JSONException for a missing key, which fails the whole read
                // rather than skipping that pack.
                StickerPack pack = new StickerPack(json.getString("identifier"), json.getString("name"),
                        json.getString("author"), json.getString("tray_image_file"));
                JSONArray files = json.getJSONArray("stickers");
                for (int j = 0; j < files.length(); j++) {
                    String sticker = files.getString(j);
                    // The name is kept even when its file is missing, so the list, and the preview
                    // grid built on it, keeps one entry per listed sticker.
                    pack.stickers.add(sticker);
                    // For example, a pack listing three stickers, one of which can't be opened,
                    // gets the sum of the other two lengths.
                    try (AssetFileDescriptor file = context.getAssets().openFd(pack.identifier + "/" + sticker)) {
                        pack.totalSize += file.getLength();
                    } catch (IOException e) {
                        // A file that can't be opened adds nothing; its preview shows sticker_error.
                    }
                }
                packs.add(pack);
            }
        } catch (IOException | JSONException e) {
            // An asset or JSON failure becomes an unchecked exception, so callers never get a
            // partial list.
            throw new IllegalStateException("Can't read the shipped sticker packs", e);
        }
        return packs;
    }
}
