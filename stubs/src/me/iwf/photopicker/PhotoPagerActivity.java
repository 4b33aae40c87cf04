// Stand-in for the PhotoPicker library's photo preview screen (me.iwf.photopicker.PhotoPagerActivity),
// built in code so it needs no resources. Manifest: <activity android:name="me.iwf.photopicker.PhotoPagerActivity" />
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Shows the photos given by PhotoPreview (paths or URLs) one at a time, swiping between them.
 * With the delete button shown, "删除" removes the current photo (the screen closes when none is
 * left). However the screen closes, it returns RESULT_OK with the photos left under
 * PhotoPicker.KEY_SELECTED_PHOTOS.
 */
public class PhotoPagerActivity extends Activity {

    private ArrayList<String> photos;
    private ViewPager pager;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photos = getIntent().getStringArrayListExtra(PhotoPreview.EXTRA_PHOTOS);
        if (photos == null) {
            photos = new ArrayList<>();
        }
        int current = getIntent().getIntExtra(PhotoPreview.EXTRA_CURRENT_ITEM, 0);
        boolean showDelete = getIntent().getBooleanExtra(PhotoPreview.EXTRA_SHOW_DELETE, true);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.BLACK);

        LinearLayout bar = new LinearLayout(this);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xFF303030);
        TextView back = makeBarText("返回");
        titleView = makeBarText("");
        titleView.setGravity(Gravity.CENTER);
        TextView delete = makeBarText("删除");
        delete.setVisibility(showDelete ? View.VISIBLE : View.INVISIBLE);
        bar.addView(back);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(delete);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        pager.setAdapter(new PhotoPagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle();
            }
        });
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        if (current > 0 && current < photos.size()) {
            pager.setCurrentItem(current, false);
        }
        updateTitle();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCurrent();
            }
        });
    }

    private TextView makeBarText(String text) {
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, getResources().getDisplayMetrics());
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    private void updateTitle() {
        int total = photos.size();
        titleView.setText(total == 0 ? "" : String.format(Locale.US, "%d/%d", pager.getCurrentItem() + 1, total));
    }

    private void deleteCurrent() {
        if (photos.isEmpty()) {
            finish();
            return;
        }
        int index = pager.getCurrentItem();
        photos.remove(index);
        if (photos.isEmpty()) {
            finish();
            return;
        }
        pager.setAdapter(new PhotoPagerAdapter());
        pager.setCurrentItem(Math.min(index, photos.size() - 1), false);
        updateTitle();
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        data.putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, photos);
        setResult(RESULT_OK, data);
        super.finish();
    }

    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(PhotoPagerActivity.this);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            Glide.with(PhotoPagerActivity.this).load(photos.get(position)).fitCenter().into(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
