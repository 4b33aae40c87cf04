// Stand-in for the NiceDialog library's ViewHolder: only the members this app calls.
package com.othershe.nicedialog;

import android.util.SparseArray;
import android.view.View;

/**
 * Gives the dialog's views by id to ViewConvertListener.convertView; found views are cached.
 */
public class ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    public ViewHolder(View convertView) {
        this.convertView = convertView;
    }

    /**
     * The view with this id inside the dialog's layout, typed as the caller assigns it
     * (e.g. {@code TextView t = holder.getView(R.id.x)}); null when the layout has no such id.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            if (view != null) {
                views.put(viewId, view);
            }
        }
        return (T) view;
    }
}
