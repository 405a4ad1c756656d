package solmevia.comandaeletronica.common;

import android.app.Activity;

/**
 * Base of the app's screens. A plain Activity, because layout ids are used as request codes.
 */
public class BaseActivity extends Activity {
}
