/*
 * Pages through the photo paths that PhotoPreview put in the launching intent, one ImageView per
 * page, opening at the requested index. ViewPager creates pages through instantiateItem as they
 * come near the current one and removes them again through destroyItem. Each page is keyed by its
 * own view.
 */
package org.solmera.plugin.image.media;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

import org.solmera.plugin.image.R;
import org.solmera.plugin.image.media.internal.utils.AndroidLifecycleUtils;

/**
 * The preview screen of {@link PhotoPreview}: the photos paged, starting at the current item.
 */
public class PhotoPagerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_photo_pager);
        // Read once and kept for the life of the screen; the adapter reads paths by position.
        final List<String> photos = getIntent().getStringArrayListExtra(PhotoPreview.EXTRA_PHOTOS);
        ViewPager pager = findViewById(R.id.image_photo_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The key object of a page is its ImageView, as instantiateItem returns it.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                // No load starts when AndroidLifecycleUtils says the activity can no longer take
                // one; the page then stays blank.
                if (AndroidLifecycleUtils.canLoadImage(PhotoPagerActivity.this)) {
                    Glide.with(PhotoPagerActivity.this).load(photos.get(position)).into(image);
                }
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Called after the adapter is set so the index is applied to the photo list; without the
        // extra, the first photo shows.
        pager.setCurrentItem(getIntent().getIntExtra(PhotoPreview.EXTRA_CURRENT_ITEM, 0));
    }
}
