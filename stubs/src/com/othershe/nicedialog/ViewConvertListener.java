// Stand-in for the NiceDialog library's ViewConvertListener: only the members this app calls.
package com.othershe.nicedialog;

/**
 * Called once when the dialog's layout has been inflated, to fill in its views and set their
 * listeners. The dialog's Dialog object (dialog.getDialog()) already exists at that point.
 */
public abstract class ViewConvertListener {

    public abstract void convertView(ViewHolder holder, BaseNiceDialog dialog);
}
