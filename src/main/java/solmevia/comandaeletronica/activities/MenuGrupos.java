/*
 * Starts from the top-level groups given by getGruposProdutosPai(false). On each tap it scans
 * every subgroup for those whose IdGrupoPai is the tapped group. Mostra swaps the list to those
 * children, so the user drills down one level at a time until a group without children ends the
 * activity with its id.
 */
package solmevia.comandaeletronica.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import solmevia.comandaeletronica.R;
import solmevia.comandaeletronica.common.BaseActivity;
import solmevia.comandaeletronica.common.Global;
import solmevia.comandaeletronica.data.GrupoProduto;

import java.util.ArrayList;

/**
 * The product groups: the top-level ones first; a group with subgroups leads to them. The chosen
 * group returns as the extra "IdGrupoProduto".
 */
public class MenuGrupos extends BaseActivity {
    private ListView lista;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menugrupos);
        lista = (ListView) findViewById(R.id.lista);
        Mostra(new ArrayList<>(Global.DBLoadedData.getGruposProdutosPai(false).values()));
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GrupoProduto grupo = (GrupoProduto) parent.getItemAtPosition(position);
                ArrayList<GrupoProduto> subgrupos = new ArrayList<>();
                // Every tap scans the whole subgroup map: tapping group 5 collects each group with
                // IdGrupoPai 5; if none has it, group 5 itself is returned.
                for (GrupoProduto g : Global.DBLoadedData.getListaTodosSubGrupos().values())
                    if (g.IdGrupoPai == grupo.IdGrupoProduto)
                        subgrupos.add(g);
                if (subgrupos.isEmpty()) {
                    setResult(RESULT_OK, new Intent().putExtra("IdGrupoProduto", grupo.IdGrupoProduto));
                    finish();
                } else
                    Mostra(subgrupos);
            }
        });
    }

    /**
     * A new adapter is set each time; ArrayAdapter shows each group through its toString.
     */
    private void Mostra(ArrayList<GrupoProduto> grupos) {
        lista.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, grupos));
    }
}
