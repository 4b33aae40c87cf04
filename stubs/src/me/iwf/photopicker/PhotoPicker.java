// Stand-in for the PhotoPicker library's PhotoPicker: only the members this app calls.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts PhotoPickerActivity for a result:
 * {@code PhotoPicker.builder().setPhotoCount(n).setGridColumnCount(c).start(activity)}.
 * The activity's onActivityResult gets REQUEST_CODE, RESULT_OK and the chosen file paths as a
 * string ArrayList under KEY_SELECTED_PHOTOS.
 */
public class PhotoPicker {

    public static final int REQUEST_CODE = 233;
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";

    static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    static final String EXTRA_GRID_COLUMN = "GRID_COLUMN";

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {

        private int photoCount = 9;
        private int gridColumnCount = 3;

        /** Most photos that can be chosen. */
        public PhotoPickerBuilder setPhotoCount(int photoCount) {
            this.photoCount = photoCount;
            return this;
        }

        public PhotoPickerBuilder setGridColumnCount(int columnCount) {
            this.gridColumnCount = columnCount;
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, PhotoPickerActivity.class);
            intent.putExtra(EXTRA_MAX_COUNT, photoCount);
            intent.putExtra(EXTRA_GRID_COLUMN, gridColumnCount);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
