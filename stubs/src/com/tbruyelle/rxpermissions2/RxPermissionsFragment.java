// Stand-in for the RxPermissions library's headless fragment: asks for permissions and receives the
// answer for RxPermissions.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

/**
 * Fragment without a view that RxPermissions adds to the activity: it sends permission requests
 * and hands each answer to the listener of that request.
 */
public class RxPermissionsFragment extends Fragment {

    private static final int FIRST_REQUEST_CODE = 42;

    private final SparseArray<ResultListener> pending = new SparseArray<>();
    private int nextRequestCode = FIRST_REQUEST_CODE;

    void request(String[] permissions, ResultListener listener) {
        int requestCode = nextRequestCode;
        // Support fragments accept request codes of 16 bits.
        nextRequestCode = nextRequestCode >= 0xffff ? FIRST_REQUEST_CODE : nextRequestCode + 1;
        pending.put(requestCode, listener);
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        ResultListener listener = pending.get(requestCode);
        if (listener == null) {
            return;
        }
        pending.remove(requestCode);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        listener.onResult(granted);
    }

    interface ResultListener {
        void onResult(boolean granted);
    }
}
