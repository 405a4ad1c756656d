/*
 * Searches in memory rather than in the database. Pesquisar walks every product in
 * Global.DBLoadedData.ListaTodosProdutosGeral and keeps those whose name contains the typed text,
 * ignoring case. Tapping a result ends the activity with its id.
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
import solmevia.comandaeletronica.common.Global;
import solmevia.comandaeletronica.data.Produto;

import java.util.ArrayList;

/**
 * Searches the products by part of their name. The chosen product returns as the extra
 * "IdProduto".
 */
public class PesquisaProdutos extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pesquisaprodutos);
        final EditText txtPesquisa = (EditText) findViewById(R.id.txtPesquisa);
        final ListView lista = (ListView) findViewById(R.id.lista);
        findViewById(R.id.btnPesquisar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both the text and each name are lowercased, so "suco" matches "Suco de Laranja".
                String texto = txtPesquisa.getText().toString().trim().toLowerCase();
                // Empty text returns early and keeps the previous results on screen.
                if (texto.isEmpty())
                    return;
                ArrayList<Produto> achados = new ArrayList<>();
                // The match is a substring anywhere in the name, in the map's iteration order.
                for (Produto p : Global.DBLoadedData.ListaTodosProdutosGeral.values())
                    if (p.Nome.toLowerCase().contains(texto))
                        achados.add(p);
                lista.setAdapter(new ArrayAdapter<>(PesquisaProdutos.this, android.R.layout.simple_list_item_1, achados));
            }
        });
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Produto p = (Produto) parent.getItemAtPosition(position);
                setResult(RESULT_OK, new Intent().putExtra("IdProduto", p.IdProduto));
                finish();
            }
        });
    }
}
