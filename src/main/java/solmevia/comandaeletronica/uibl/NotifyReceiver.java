package solmevia.comandaeletronica.uibl;

import android.content.Intent;

/**
 * Receives the app's own notifications sent through NotifyActions.
 */
public abstract class NotifyReceiver {
    public abstract void onReceive(Intent intent);
}
