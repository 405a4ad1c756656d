package solmevia.comandaeletronica.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import solmevia.comandaeletronica.R;
import solmevia.comandaeletronica.adapter.ListaComandaAdapter;
import solmevia.comandaeletronica.common.BaseActivity;
import solmevia.comandaeletronica.uibl.ComandaFacade;

/**
 * The open comandas of the chosen table (ComandaFacade.IdMesa). Tapping one selects it; "Nova
 * comanda" asks the number of a new one. The choice returns as RESULT_OK with
 * ComandaFacade.ComandaSelecionada.
 */
public class ListaComandas extends BaseActivity {
    private ListaComandaAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listacomandas);
        adapter = new ListaComandaAdapter(this, ComandaFacade.IdMesa);
        ((ListView) findViewById(R.id.lista)).setAdapter(adapter);
        findViewById(R.id.btnNovaComanda).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ComandaFacade cf = new ComandaFacade();
                cf.context = ListaComandas.this;
                cf.activityListaComanda = ListaComandas.this;
                cf.NovaComanda();
            }
        });
    }

    public void OnComandaClick(int position) {
        ComandaFacade.ComandaSelecionada = adapter.getComanda(position);
        ComandaFacade.RecemCriada = false;
        setResult(RESULT_OK);
        finish();
    }
}
