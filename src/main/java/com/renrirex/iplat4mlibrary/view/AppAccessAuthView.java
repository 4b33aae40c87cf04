/*
 * Callback contract through which a view is told to open a given app.
 */
package com.renrirex.iplat4mlibrary.view;

import com.renrirex.iplat4mlibrary.model.entity.AppInfo;

public interface AppAccessAuthView {
    void openApp(AppInfo appInfo);
}
