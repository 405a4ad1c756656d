package solmevia.comandaeletronica.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import solmevia.comandaeletronica.common.BaseActivity;

/**
 * Flashes the screen for a tag read while the default order is in use, then closes.
 */
public class PedidoSuccess extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View tela = new View(this);
        tela.setBackgroundColor(Color.GREEN);
        setContentView(tela);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                finish();
            }
        }, 500);
    }
}
