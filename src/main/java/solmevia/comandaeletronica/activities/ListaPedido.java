/*
 * Shows the comanda of Global.MesaAtual through ListaPedidoAdapter; the list is built once in
 * onCreate and not refreshed while the screen stays open.
 */
package solmevia.comandaeletronica.activities;

import android.os.Bundle;
import android.widget.ListView;

import solmevia.comandaeletronica.R;
import solmevia.comandaeletronica.adapter.ListaPedidoAdapter;
import solmevia.comandaeletronica.common.BaseActivity;
import solmevia.comandaeletronica.common.Global;

/**
 * The current comanda's order: its saved items, its new items and its services.
 */
public class ListaPedido extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listapedido);
        ((ListView) findViewById(R.id.lista)).setAdapter(new ListaPedidoAdapter(this, Global.MesaAtual.getComanda()));
    }
}
