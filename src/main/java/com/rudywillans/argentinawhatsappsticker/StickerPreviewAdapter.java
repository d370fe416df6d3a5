/*
 * Binds a pack's sticker names to square image cells in a RecyclerView. Each image is fetched as a
 * stream from the app's own content provider through StickerUris and decoded while binding. Cell
 * size, padding and the fallback drawable are fixed at construction.
 */
package com.rudywillans.argentinawhatsappsticker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/** One square preview a sticker of the pack, loaded through the app's provider. */
public class StickerPreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int errorResource;
    private final int cellSize;
    private final int cellPadding;
    private final StickerPack stickerPack;

    public StickerPreviewAdapter(int errorResource, int cellSize, int cellPadding, StickerPack stickerPack) {
        this.errorResource = errorResource;
        this.cellSize = cellSize;
        this.cellPadding = cellPadding;
        this.stickerPack = stickerPack;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView preview = new ImageView(parent.getContext());
        // Width and height both use cellSize, which keeps every cell square; the padding sits
        // inside that size.
        preview.setLayoutParams(new RecyclerView.LayoutParams(cellSize, cellSize));
        preview.setPadding(cellPadding, cellPadding, cellPadding, cellPadding);
        // An anonymous holder is enough, because the bound view is the holder's itemView itself.
        return new RecyclerView.ViewHolder(preview) {
        };
    }

    /** A file that can't be opened or decoded shows errorResource. */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageView preview = (ImageView) holder.itemView;
        Bitmap bitmap = null;
        // StickerContentProvider.openAssetFile serves this URI and throws FileNotFoundException
        // for a missing file, which is caught here as an IOException.
        try (InputStream in = preview.getContext().getContentResolver().openInputStream(
                StickerUris.getAssetUri(stickerPack.identifier, stickerPack.stickers.get(position)))) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // shown as errorResource below
        }
        // decodeStream returns null for data it can't decode, so this one check covers both a
        // failed open and a failed decode.
        if (bitmap == null) {
            preview.setImageResource(errorResource);
        } else {
            preview.setImageBitmap(bitmap);
        }
    }

    @Override
    public int getItemCount() {
        // There is one cell per listed name, including names whose file is missing.
        return stickerPack.stickers.size();
    }
}
