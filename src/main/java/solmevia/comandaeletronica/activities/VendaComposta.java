/*
 * Loads the product's montagem items from MontagemDB into a multiple-choice list and keeps
 * escolhidos in step with the checked rows, one ComandaProdutoMontagem per checked item. Escolhe
 * updates that list on each tap and enforces the limit. When the item has observations, it opens a
 * dialog whose checks edit that entry's MontagemObservacoes directly. Confirma builds a PedidoItem
 * from the product, the Quantidade extra and escolhidos, and sells it on Global.MesaAtual through
 * VendaProduto.Vende.
 */
package solmevia.comandaeletronica.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import solmevia.comandaeletronica.R;
import solmevia.comandaeletronica.common.BaseActivity;
import solmevia.comandaeletronica.common.Dialogs;
import solmevia.comandaeletronica.common.Global;
import solmevia.comandaeletronica.data.ComandaProdutoMontagem;
import solmevia.comandaeletronica.data.Montagem;
import solmevia.comandaeletronica.data.MontagemDB;
import solmevia.comandaeletronica.data.MontagemObs;
import solmevia.comandaeletronica.data.Produto;
import solmevia.comandaeletronica.models.PedidoItem;
import solmevia.comandaeletronica.uibl.VendaProduto;

import java.util.ArrayList;

/**
 * The sale of a product put together by the customer ("vendacomposta"): up to
 * QtdMaxItensMontagem items of it are chosen, each with its own observations, and the product is
 * sold at the price that Global.MontagemFormaCalc gives. Returns the sale's text as
 * "DsProdutoVendido".
 */
public class VendaComposta extends BaseActivity {
    /**
     * Chosen items in tap order; an entry is matched back to its row by the identity of its
     * Montagem object.
     */
    private final ArrayList<ComandaProdutoMontagem> escolhidos = new ArrayList<>();
    private Produto produto;
    private ListView lista;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vendacomposta);
        produto = Global.DBLoadedData.getProduto(getIntent().getIntExtra("IdProduto", 0));
        setTitle(produto.Nome);
        lista = (ListView) findViewById(R.id.lista);
        lista.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lista.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, new MontagemDB().LoadByProduto(produto.IdProduto)));
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Escolhe(position);
            }
        });
        findViewById(R.id.btnConfirmar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Confirma();
            }
        });
    }

    /**
     * Runs after the ListView has already toggled the row, so isItemChecked gives the new state.
     */
    private void Escolhe(int position) {
        Montagem m = (Montagem) lista.getItemAtPosition(position);
        // An unchecked row drops every entry for that Montagem; the loop runs backwards so a
        // removal does not shift indexes it has yet to visit.
        if (!lista.isItemChecked(position)) {
            for (int i = escolhidos.size() - 1; i >= 0; i--)
                if (escolhidos.get(i).Montagem == m)
                    escolhidos.remove(i);
            return;
        }
        // The limit counts the items already chosen: with a limit of 3 and 3 chosen, a fourth tap
        // unchecks the row again and warns; a limit of 0 refuses every check.
        if (escolhidos.size() >= produto.QtdMaxItensMontagem) {
            lista.setItemChecked(position, false);
            Dialogs.MostraMensagem(this, "Escolha no máximo " + produto.QtdMaxItensMontagem + " itens.");
            return;
        }
        // The entry is added before the dialog opens, so the dialog edits an entry that is already
        // recorded.
        final ComandaProdutoMontagem cpm = new ComandaProdutoMontagem(m);
        escolhidos.add(cpm);
        final ArrayList<MontagemObs> obs = Global.DBLoadedData.GetMontagemObss(m.idMontagem);
        // Items without observations get no dialog.
        if (obs.isEmpty())
            return;
        String[] textos = new String[obs.size()];
        for (int i = 0; i < textos.length; i++)
            textos[i] = obs.get(i).Descricao;
        new AlertDialog.Builder(this)
                .setTitle(m.Descricao)
                .setMultiChoiceItems(textos, null, new DialogInterface.OnMultiChoiceClickListener() {
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        if (isChecked)
                            cpm.MontagemObservacoes.add(obs.get(which));
                        else
                            cpm.MontagemObservacoes.remove(obs.get(which));
                    }
                })
                .setPositiveButton("OK", null)
                .show();
    }

    private void Confirma() {
        if (escolhidos.isEmpty()) {
            Dialogs.MostraMensagem(this, "Escolha os itens do produto.");
            return;
        }
        try {
            PedidoItem item = new PedidoItem(produto);
            // A caller that passes no quantity sells 1.
            item.setQuantidade(getIntent().getDoubleExtra("Quantidade", 1));
            item.setMontagens(escolhidos);
            // The text returned by Vende is sent back as the extra; any exception from the sale is
            // shown and keeps the screen open.
            setResult(RESULT_OK, new Intent().putExtra("DsProdutoVendido", VendaProduto.Vende(Global.MesaAtual, item)));
            finish();
        } catch (Exception e) {
            Dialogs.MostraMensagemErro(this, e);
        }
    }
}
