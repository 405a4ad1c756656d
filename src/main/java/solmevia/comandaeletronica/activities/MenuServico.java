/*
 * Splits the services of Global.Ambiente by their Extra flag into two single-choice lists built by
 * Lista. On Confirmar, Escolhido reads each list's checked row, so the user may pick one of each,
 * either, or neither.
 */
package solmevia.comandaeletronica.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import solmevia.comandaeletronica.R;
import solmevia.comandaeletronica.common.BaseActivity;
import solmevia.comandaeletronica.common.Global;
import solmevia.comandaeletronica.data.Servico;

import java.util.ArrayList;

/**
 * The services of the ambiente: one service and one extra service may be chosen. They return as
 * the extras "IdServico" and "IdServicoExtra", 0 for none.
 */
public class MenuServico extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menuservico);
        ArrayList<Servico> servicos = new ArrayList<>();
        ArrayList<Servico> extras = new ArrayList<>();
        for (Servico s : Global.DBLoadedData.getServicos(Global.Ambiente))
            (s.Extra ? extras : servicos).add(s);
        final ListView lista = Lista(R.id.lista, servicos);
        final ListView listaExtra = Lista(R.id.listaExtra, extras);
        findViewById(R.id.btnConfirmar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("IdServico", Escolhido(lista)).putExtra("IdServicoExtra", Escolhido(listaExtra)));
                finish();
            }
        });
    }

    /**
     * Looks up the ListView by id, makes it single-choice and fills it, so both lists behave the
     * same way.
     */
    private ListView Lista(int id, ArrayList<Servico> servicos) {
        ListView lista = (ListView) findViewById(id);
        lista.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lista.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, servicos));
        return lista;
    }

    /**
     * With no checked row the result is 0; otherwise it is the checked service's IdServico, so
     * checking a service with id 12 returns 12.
     */
    private static int Escolhido(ListView lista) {
        int pos = lista.getCheckedItemPosition();
        return pos == ListView.INVALID_POSITION ? 0 : ((Servico) lista.getItemAtPosition(pos)).IdServico;
    }
}
