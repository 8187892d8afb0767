/*
 * Single-method hook that receives the Application instance when the application is created.
 */
package com.calralix.game.sdkcommon;

import android.app.Application;

public interface IApplicationCreateProxy {
    /**
     * Application创建时回调
     * @param application
     */
    void onAppCreate(Application application);
}
