/*
 * Builds the detail screen for the sixth sticker pack (index 5) in
 * RW_StickerTabActivity.stickerPacks. onCreateView inflates the layout, fills in the pack's name,
 * author, tray image and total size, and shows its stickers in a grid. A layout listener keeps the
 * grid's span count matched to the list width, and a scroll listener toggles a divider.
 * IsPackAddedTask checks off the main thread whether the pack is already added, and its result
 * decides whether the add button or the already-added text is shown. The add button passes the
 * pack to the host activity's addStickerPack.
 */
package com.elrivik.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.rudywillans.argentinawhatsappsticker.AddedPackCheck;
import com.rudywillans.argentinawhatsappsticker.R;
import com.rudywillans.argentinawhatsappsticker.RW_StickerTabActivity;
import com.rudywillans.argentinawhatsappsticker.StickerPack;
import com.rudywillans.argentinawhatsappsticker.StickerPreviewAdapter;
import com.rudywillans.argentinawhatsappsticker.StickerUris;

public class StickerPackSixFragment extends Fragment
{
    View rootView;

    private GridLayoutManager layoutManager;
    private StickerPreviewAdapter stickerAdapter;
    private StickerPack stickerPack;
    private View scrollIndicator;
    private RecyclerView recyclerView;
    private View addButton;
    private View alreadyAddedView;
    /**
     * Starts at 0, so the first layout pass applies its computed span count even when that equals
     * the 4 set in onCreateView.
     */
    private int columnCount;

    /**
     * Holds the task started by onCreateView; each call makes a new one because an AsyncTask
     * instance can execute only once.
     */
    private IsPackAddedTask checkTask;

    /**
     * Unboxes the result: true hides the add button with GONE, so it takes no space, and shows the
     * already-added view; false does the reverse. Both views must already be found by
     * onCreateView.
     */
    private void showAddedState(Boolean added)
    {
        if (added) {
            addButton.setVisibility(View.GONE);
            alreadyAddedView.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.VISIBLE);
            alreadyAddedView.setVisibility(View.GONE);
        }
    }

    /** Applies a new column count to the layoutManager and refreshes the adapter. */
    private void updateColumnCount(int newColumnCount) {
        // The guard stops repeated layout passes at an unchanged width from re-notifying the
        // adapter every time.
        if (columnCount != newColumnCount) {
            layoutManager.setSpanCount(newColumnCount);
            columnCount = newColumnCount;

            if (stickerAdapter != null) {
                stickerAdapter.notifyDataSetChanged();
            }
        }
    }

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int sticker_pack_details_image_size = recyclerView
                            .getContext()
                            .getResources()
                            .getDimensionPixelSize(R.dimen.sticker_pack_details_image_size);
                    // Integer division truncates: a 1080 px wide list with a 200 px image size
                    // gives 5 columns, and the leftover 80 px is unused.
                    int newColumnCount = recyclerView.getWidth() / sticker_pack_details_image_size;
                    updateColumnCount(newColumnCount);
                }
            };

    private final RecyclerView.OnScrollListener scrollListener =
            new RecyclerView.OnScrollListener() {
                private void updateScrollIndicator(RecyclerView recyclerView) {
                    // The offset is 0 only at the top, so the divider appears once the list
                    // scrolls down and hides again at the top. INVISIBLE keeps its space, so
                    // nothing shifts.
                    boolean recyclerViewScrolled = recyclerView.computeVerticalScrollOffset() > 0;
                    if (scrollIndicator != null) {
                        scrollIndicator.setVisibility(recyclerViewScrolled ? View.VISIBLE : View.INVISIBLE);
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    updateScrollIndicator(recyclerView);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    updateScrollIndicator(recyclerView);
                }
            };

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup rootContainer, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.rw_frag_six, rootContainer, false);

        // The static stickerPacks must already hold an entry at zero-based index 5 when this runs.
        stickerPack = RW_StickerTabActivity.stickerPacks.get(5);

        // The task starts before addButton and alreadyAddedView are assigned. This works because
        // onPostExecute is delivered on the main thread, so it cannot run until this method
        // returns.
        checkTask = new IsPackAddedTask(getActivity());
        checkTask.execute(stickerPack);

        TextView name = rootView.findViewById(R.id.pack_name);
        TextView author = rootView.findViewById(R.id.author);
        ImageView trayImage = rootView.findViewById(R.id.tray_image);
        TextView stickerPackSize = rootView.findViewById(R.id.pack_size);
        addButton = rootView.findViewById(R.id.add_to_whatsapp_button);
        alreadyAddedView = rootView.findViewById(R.id.already_added_text);

        // 4 is only the starting span count; the layout listener replaces it once the list has a
        // measured width.
        layoutManager = new GridLayoutManager(getActivity(), 4);
        recyclerView = rootView.findViewById(R.id.sticker_list);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        recyclerView.addOnScrollListener(scrollListener);
        scrollIndicator = rootView.findViewById(R.id.divider);

        stickerAdapter = new StickerPreviewAdapter(
                R.drawable.sticker_error,
                getActivity().getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_size),
                getActivity().getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_padding),
                stickerPack
        );

        recyclerView.setAdapter(stickerAdapter);
        name.setText(stickerPack.name);
        author.setText(stickerPack.author);
        trayImage.setImageURI(StickerUris.getAssetUri(stickerPack.identifier, stickerPack.trayImageFile));
        stickerPackSize.setText(Formatter.formatShortFileSize(getActivity(), stickerPack.getTotalSize()));

        // The click handler requires the host activity to be RW_StickerTabActivity; any other host
        // makes the cast throw ClassCastException.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                ((RW_StickerTabActivity)getActivity()).addStickerPack(stickerPack.identifier, stickerPack.name, stickerPack);
            }
        });

        return rootView;
    }

    /**
     * A non-static inner class, so onPostExecute can call the enclosing fragment's showAddedState;
     * it keeps the activity context passed in when it was created.
     */
    class IsPackAddedTask extends AsyncTask<StickerPack, Void, Boolean> {

        private final Context context;
        IsPackAddedTask(Context context) {
            this.context = context;
        }

        @Override
        protected final Boolean doInBackground(StickerPack... stickerPacks) {
            StickerPack pack = stickerPacks[0];
            // With no context, the check is skipped and false is reported, which leaves the add
            // button visible.
            if (context == null) {
                return false;
            } else {
                return AddedPackCheck.isPackAdded(context, pack.identifier);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread, where changing view visibility is allowed; with a null
            // context the views stay as inflated.
            if(this.context != null)
            {
                showAddedState(result);
            }
        }
    }
}
