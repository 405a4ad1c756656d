/*
 * Each Pesquisar tap runs Cliente.Pesquisa with the trimmed text and replaces the list's adapter
 * with the results. A failure shows the error and leaves the earlier results in place. Tapping a
 * row ends the activity with that client's id and name, the two extras CheckIn reads.
 */
package solmevia.comandaeletronica.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import solmevia.comandaeletronica.R;
import solmevia.comandaeletronica.common.BaseActivity;
import solmevia.comandaeletronica.common.Dialogs;
import solmevia.comandaeletronica.data.Cliente;

/**
 * Searches the clients by part of their name. The chosen client returns as the extras
 * "IdCliente" and "Nome".
 */
public class PesquisaCliente extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pesquisacliente);
        final EditText txtPesquisa = (EditText) findViewById(R.id.txtPesquisa);
        final ListView lista = (ListView) findViewById(R.id.lista);
        findViewById(R.id.btnPesquisar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // The search runs inside the click handler, on the UI thread, and its results
                    // are shown through each Cliente's toString.
                    lista.setAdapter(new ArrayAdapter<>(PesquisaCliente.this, android.R.layout.simple_list_item_1,
                            Cliente.Pesquisa(txtPesquisa.getText().toString().trim())));
                } catch (Exception e) {
                    Dialogs.MostraMensagemErro(PesquisaCliente.this, e);
                }
            }
        });
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are the Cliente objects themselves, so the id and name come from the tapped
                // object.
                Cliente c = (Cliente) parent.getItemAtPosition(position);
                setResult(RESULT_OK, new Intent().putExtra("IdCliente", c.IdCliente).putExtra("Nome", c.Nome));
                finish();
            }
        });
    }
}
