package solmevia.comandaeletronica.common;

import android.util.Log;

public class Logger {
    public static void Write(String texto) {
        Log.i("ComandaEletronica", texto);
    }
}
