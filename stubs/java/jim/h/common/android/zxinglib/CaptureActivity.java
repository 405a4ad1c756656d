package jim.h.common.android.zxinglib;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the zxing library's scan screen (not served by a registry): it shows the app's
 * capture layout. The camera is a device; a test or run answers for it with the scan result.
 */
public class CaptureActivity extends Activity {
    public static final String LAYOUT = "LAYOUT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getIntent().getIntExtra(LAYOUT, 0));
    }
}
