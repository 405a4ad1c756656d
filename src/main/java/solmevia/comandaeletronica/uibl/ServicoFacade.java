package solmevia.comandaeletronica.uibl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import solmevia.comandaeletronica.R;
import solmevia.comandaeletronica.activities.MenuServico;

/**
 * Lets the user choose the services of the comanda; the choice returns to the context's
 * onActivityResult under R.layout.menuservico.
 */
public class ServicoFacade {
    public Context context;
    public Handler handler;

    public void ShowListaServicos() {
        ((Activity) context).startActivityForResult(new Intent(context, MenuServico.class), R.layout.menuservico);
    }
}
