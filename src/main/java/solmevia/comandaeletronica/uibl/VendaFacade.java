package solmevia.comandaeletronica.uibl;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import solmevia.comandaeletronica.R;
import solmevia.comandaeletronica.activities.Observacoes;
import solmevia.comandaeletronica.common.Global;
import solmevia.comandaeletronica.data.ProdutoObs;
import solmevia.comandaeletronica.models.PedidoItem;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * The sale of a product that asks for observations: the item waits here while the observacoes
 * screen is open, and is sold with the observations chosen there.
 */
public class VendaFacade {
    private static PedidoItem pedidoItem;
    private final Activity context;

    public VendaFacade(Activity context) {
        this.context = context;
    }

    /**
     * The item waiting for its observations, or null.
     */
    public static PedidoItem getPedidoItem() {
        return pedidoItem;
    }

    /**
     * Opens the observacoes screen for the item; its answer returns to the activity's
     * onActivityResult under R.layout.observacoes.
     */
    public void SolicitaObservacoes(PedidoItem item) {
        pedidoItem = item;
        Intent intent = new Intent(context, Observacoes.class);
        intent.putExtra("observacoes", item.getObservacoes());
        context.startActivityForResult(intent, R.layout.observacoes);
    }

    public void efetuaPedido(ArrayList<ProdutoObs> obsSelecionadas, String obsExtra, double valorExtra) {
        PedidoItem item = pedidoItem;
        pedidoItem = null;
        item.setObservacoesSelecionadas(obsSelecionadas);
        item.setObservacaoExtra(obsExtra);
        item.setValorAdicionalComposicao(BigDecimal.valueOf(valorExtra));
        item.setValorUnitario(item.getValorUnitario() + valorExtra);
        Toast.makeText(context, VendaProduto.Vende(Global.MesaAtual, item), Toast.LENGTH_LONG).show();
    }
}
