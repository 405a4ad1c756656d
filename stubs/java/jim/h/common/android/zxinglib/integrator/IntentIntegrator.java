package jim.h.common.android.zxinglib.integrator;

import android.app.Activity;
import android.content.Intent;

import jim.h.common.android.zxinglib.CaptureActivity;

/**
 * Stand-in for the zxing integrator library (not served by a registry): starts the scan screen
 * and reads its result. The scan screen returns the code read as the extra "SCAN_RESULT".
 */
public final class IntentIntegrator {
    public static final int REQUEST_CODE = 0x0ba7c0de;

    public static void initiateScan(Activity activity, int layoutResId, int viewFinderViewResId, int previewViewResId, boolean useFrontLight) {
        Intent intent = new Intent(activity, CaptureActivity.class);
        intent.putExtra(CaptureActivity.LAYOUT, layoutResId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Null for another request code; empty contents when the scan was cancelled.
     */
    public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE)
            return null;
        if (resultCode == Activity.RESULT_OK && intent != null)
            return new IntentResult(intent.getStringExtra("SCAN_RESULT"));
        return new IntentResult(null);
    }
}
