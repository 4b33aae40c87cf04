/*
 * View callback that receives a list position and an app status so the view can open or download
 * that app.
 */
package com.renrirex.iplat4mlibrary.view;

import com.renrirex.iplat4mlibrary.model.entity.AppStatus;

public interface AppStatusView {
    void openOrDownloadAPP(int position, AppStatus appStatus);
}
