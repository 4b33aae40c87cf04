/*
 * Contract for requesting an app's access and authorization details by app code.
 */
package com.renrirex.iplat4mlibrary.model;

public interface AppAccessAuthModel {
    void getAppAccessAuthInfo(String appCode);
}
