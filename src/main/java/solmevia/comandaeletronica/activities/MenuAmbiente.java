/*
 * Lists Global.DBLoadedData's ambientes in single-choice mode, checks the row whose IdAmbiente
 * equals the IdAmbienteAtual extra, and returns the first tapped ambiente right away. The check
 * mark only shows the current one; the result is read from the tapped item, not from the checked
 * state.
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
import solmevia.comandaeletronica.data.Ambiente;

import java.util.ArrayList;

/**
 * The ambientes, with the marked one ("IdAmbienteAtual") checked. The chosen one returns as the
 * extras "IdAmbiente" and "ambDescricao".
 */
public class MenuAmbiente extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menuambiente);
        ListView lista = (ListView) findViewById(R.id.lista);
        ArrayList<Ambiente> ambientes = Global.DBLoadedData.getAmbientes();
        lista.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lista.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, ambientes));
        // A caller that passes no extra gets -1, so no row is checked unless an ambiente has id
        // -1.
        int atual = getIntent().getIntExtra("IdAmbienteAtual", -1);
        // In single-choice mode each setItemChecked replaces the previous check, so if two
        // ambientes share the id the later one ends up checked.
        for (int i = 0; i < ambientes.size(); i++)
            if (ambientes.get(i).IdAmbiente == atual)
                lista.setItemChecked(i, true);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Ambiente a = (Ambiente) parent.getItemAtPosition(position);
                setResult(RESULT_OK, new Intent().putExtra("IdAmbiente", a.IdAmbiente).putExtra("ambDescricao", a.Descricao));
                finish();
            }
        });
    }
}
