/*
 * Lists the media-store entries whose MIME type is among those in the launching intent, shows them
 * as a grid, and tracks the user's picks in the order they were tapped. onCreate reads the maximum
 * and the MIME types from the intent, fills mItems once through loadItems, then wires the grid
 * taps and the apply button. Both handlers share mSelected, and every change to it is followed by
 * a grid redraw and a new apply label. Thumbnails go through the static sImageEngine, which
 * SelectionCreator sets before launch. The result intent is read back by Matisse.obtainPathResult.
 */
package org.solmera.plugin.image.media;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.solmera.plugin.image.R;
import org.solmera.plugin.image.media.engine.ImageEngine;
import org.solmera.plugin.image.media.engine.impl.GlideEngine;
import org.solmera.plugin.image.media.internal.entity.Item;
import org.solmera.plugin.image.media.internal.utils.AndroidLifecycleUtils;

/**
 * The picker screen: the device's media of the chosen MIME types, newest first, in a grid of
 * thumbnails; a tap chooses or unchooses one, up to the maximum; apply hands back the chosen
 * files' paths, back hands back nothing.
 */
public class MatisseActivity extends AppCompatActivity {
    /**
     * SelectionCreator writes the first two keys at launch and Matisse reads the third from the
     * result, so any change here must be matched on the other side.
     */
    static final String EXTRA_MIME_TYPES = "extra_mime_types";
    static final String EXTRA_MAX_SELECTABLE = "extra_max_selectable";
    static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";
    /** Set by the caller; gone after a process restart, when Glide stands in. */
    static ImageEngine sImageEngine;

    /**
     * Filled once in onCreate in query order, newest first; a grid position indexes this list
     * directly.
     */
    private final List<Item> mItems = new ArrayList<>();
    /**
     * Holds the picks in tap order, which is also the order of the returned paths. Item does not
     * override equals, so remove and contains match the very instance taken from mItems.
     */
    private final List<Item> mSelected = new ArrayList<>();
    private int mMaxSelectable;
    private Button mApply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_media_picker);
        // Without the extra, the user may pick only one item.
        mMaxSelectable = getIntent().getIntExtra(EXTRA_MAX_SELECTABLE, 1);
        // Must run before the adapter is set so the grid sees the full list. loadItems expects a
        // non-null list of MIME strings.
        loadItems(getIntent().getStringArrayListExtra(EXTRA_MIME_TYPES));

        final MediaAdapter adapter = new MediaAdapter();
        GridView grid = findViewById(R.id.image_media_grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> {
            Item item = mItems.get(position);
            // A tap on a picked item unpicks it; only a new pick is checked against the maximum.
            // With a maximum of 3 and three items picked, a fourth tap shows the toast and leaves
            // the selection unchanged.
            if (!mSelected.remove(item)) {
                if (mSelected.size() >= mMaxSelectable) {
                    Toast.makeText(this, getString(R.string.image_media_over_max, mMaxSelectable), Toast.LENGTH_SHORT).show();
                    return;
                }
                mSelected.add(item);
            }
            // Redraws every visible cell so each check box matches mSelected again.
            adapter.notifyDataSetChanged();
            updateApply();
        });
        mApply = findViewById(R.id.image_media_apply);
        mApply.setOnClickListener(v -> {
            ArrayList<String> paths = new ArrayList<>();
            for (Item item : mSelected) {
                paths.add(item.path);
            }
            // The paths come from the media store's DATA column, in tap order.
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH, paths));
            finish();
        });
        // Sets the first label, with a count of 0 and apply disabled.
        updateApply();
    }

    private void loadItems(List<String> mimeTypes) {
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
        // Builds one placeholder per type; two types give "mime_type IN (?,?)". The MIME strings
        // are then bound as selection arguments rather than pasted into the SQL.
        String selection = MediaStore.MediaColumns.MIME_TYPE + " IN (" + TextUtils.join(",", Collections.nCopies(mimeTypes.size(), "?")) + ")";
        // The Files table holds images and videos alike, sorted newest first. try-with-resources
        // closes the cursor even if a read throws.
        try (Cursor cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"), projection,
                selection, mimeTypes.toArray(new String[0]), MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            // The resolver may return null, in which case the grid stays empty.
            while (cursor != null && cursor.moveToNext()) {
                // The column indexes follow the projection: id, MIME type, path.
                mItems.add(new Item(cursor.getLong(0), cursor.getString(1), cursor.getString(2)));
            }
        }
    }

    private void updateApply() {
        mApply.setText(getString(R.string.image_media_apply, mSelected.size(), mMaxSelectable));
        // Apply is enabled only when at least one item is picked, so the result list it sends is
        // never empty.
        mApply.setEnabled(!mSelected.isEmpty());
    }

    private class MediaAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mItems.get(position).id;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Fits three squares across the screen: 1080 px wide gives 360 px cells, and the same
            // number is passed as the thumbnail size.
            int size = getResources().getDisplayMetrics().widthPixels / 3;
            // A recycled cell already has its size and is only rebound.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.image_media_grid_item, parent, false);
                view.setLayoutParams(new AbsListView.LayoutParams(size, size));
            }
            Item item = mItems.get(position);
            ((CheckBox) view.findViewById(R.id.image_media_check)).setChecked(mSelected.contains(item));
            // AndroidLifecycleUtils decides whether the activity can still start an image load.
            if (AndroidLifecycleUtils.canLoadImage(MatisseActivity.this)) {
                // Falls back to Glide when no engine was set, for example after a process restart.
                if (sImageEngine == null) {
                    sImageEngine = new GlideEngine();
                }
                sImageEngine.loadThumbnail(MatisseActivity.this, size, (ImageView) view.findViewById(R.id.image_media_thumbnail), item.getContentUri());
            }
            return view;
        }
    }
}
