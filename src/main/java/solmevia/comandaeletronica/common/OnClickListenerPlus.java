package solmevia.comandaeletronica.common;

import android.content.DialogInterface;

/**
 * Answer of Dialogs.InputBox: the button pressed and the text typed ("" when cancelled).
 */
public interface OnClickListenerPlus {
    public void onClick(DialogInterface dialog, int buttonId, String ret);
}
