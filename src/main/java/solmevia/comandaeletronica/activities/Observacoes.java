/*
 * Receives the product's observations as a serializable extra and hands them to ListaObsAdapter.
 * Each row click is routed back to adapter.Mark, so the adapter alone keeps what is marked.
 * Confirmar packs the adapter's checked items, its extra value and the free text into the result.
 */
package solmevia.comandaeletronica.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import solmevia.comandaeletronica.R;
import solmevia.comandaeletronica.adapter.ListaObsAdapter;
import solmevia.comandaeletronica.common.BaseActivity;
import solmevia.comandaeletronica.data.ProdutoObs;

import java.util.ArrayList;

/**
 * The observations of the product being sold ("observacoes"), with its composition rows. Confirm
 * returns the chosen ones ("obsSelecionadas"), the extra text ("obsExtra") and the extra value of
 * the composition ("valorExtra").
 */
public class Observacoes extends BaseActivity {
    private ListaObsAdapter adapter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.observacoes);
        // The cast is unchecked, so the caller must put an ArrayList of ProdutoObs under
        // "observacoes".
        ArrayList<ProdutoObs> obs = (ArrayList<ProdutoObs>) getIntent().getSerializableExtra("observacoes");
        // The listener reads the adapter field only when a click happens, by which time the field
        // has been assigned.
        adapter = new ListaObsAdapter(this, new View.OnClickListener() {
            public void onClick(View v) {
                adapter.Mark(v);
            }
        }, obs);
        ((ListView) findViewById(R.id.lista)).setAdapter(adapter);
        final EditText txtObsExtra = (EditText) findViewById(R.id.txtObsExtra);
        findViewById(R.id.btnConfirmar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("obsSelecionadas", adapter.getCheckedItems());
                // The free text is sent as typed, without trimming, and is empty when nothing was
                // entered.
                data.putExtra("obsExtra", txtObsExtra.getText().toString());
                data.putExtra("valorExtra", adapter.getValorExtra());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
