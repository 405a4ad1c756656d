/*
 * Holds one sale at a time: item and retorno are overwritten by each IniciaVendaProduto, and every
 * later step reads them. Each step either calls the next directly or does so from a dialog
 * callback or the weight notification. Only the plain path ends in a message on retorno. The
 * montagem and observation screens finish through the activity's onActivityResult.
 */
package solmevia.comandaeletronica.uibl;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import solmevia.comandaeletronica.R;
import solmevia.comandaeletronica.activities.VendaComposta;
import solmevia.comandaeletronica.common.Balanca;
import solmevia.comandaeletronica.common.Dialogs;
import solmevia.comandaeletronica.common.Excecao;
import solmevia.comandaeletronica.common.Global;
import solmevia.comandaeletronica.common.OnClickListenerPlus;
import solmevia.comandaeletronica.data.ComandaProduto;
import solmevia.comandaeletronica.data.Mesa;
import solmevia.comandaeletronica.data.Produto;
import solmevia.comandaeletronica.models.PedidoItem;

import java.util.Date;

/**
 * The sale of a product on the table's open order. It asks what the product's flags call for,
 * in turn: quantity, value, weight from the scale, then montagem or observations, and adds the
 * item to the comanda. The steps start after the caller has opened the order; a sale whose order
 * did not open is dropped. The result reaches the handler: what 1 with the item's text, or an
 * Exception as obj.
 */
public class VendaProduto {
    private final Mesa mesa;
    private final Activity context;
    private Handler retorno;
    private PedidoItem item;

    /**
     * Unregisters itself once the scale reports a final state, so each registration serves one
     * weight.
     */
    private final NotifyReceiver pesoReceiver = new NotifyReceiver() {
        @Override
        public void onReceive(Intent intent) {
            // A missing state extra reads as 12, which is handled like the other stopping state.
            int estado = intent.getIntExtra(Balanca.DATA_STATE, 12);
            if (estado == 11 || estado == 12)
                startBroadcastReceiver(false);
            // Only state 11 carries a weight. It replaces the typed quantity, and a missing PESO
            // extra gives 0.
            if (estado == 11) {
                item.setQuantidade(intent.getDoubleExtra(Balanca.PESO, 0));
                PedeComplementos();
            }
        }
    };

    public VendaProduto(Mesa mesa, Activity context) {
        this.mesa = mesa;
        this.context = context;
    }

    public void IniciaVendaProduto(Produto produto, double quantidade, Handler retorno) {
        this.retorno = retorno;
        item = new PedidoItem(produto);
        item.setQuantidade(quantidade);
        item.setObservacoes(produto.getObservacoes());
        // Posting defers the first step until after the caller's current main-thread work, so the
        // caller's order opening happens first.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                try {
                    // When the order did not open, nothing is sent to retorno and the sale just
                    // ends.
                    if (mesa.getPedidoAberto())
                        PedeQuantidade();
                } catch (Exception e) {
                    // Catches what the chain throws synchronously, such as LePeso's error when no
                    // dialog comes before it and the scale is missing.
                    VendaProduto.this.retorno.obtainMessage(0, e).sendToTarget();
                }
            }
        });
    }

    /**
     * Listens for the weight read by the scale.
     */
    public void startBroadcastReceiver(boolean registra) {
        if (registra)
            Global.NotificadorAcoes.registerReceiver(pesoReceiver, Balanca.ACTION_DATA_RECEIVED);
        else
            Global.NotificadorAcoes.unregisterReceiver(pesoReceiver);
    }

    private void PedeQuantidade() {
        final Produto p = item.getProduto();
        if (!p.PedeQuantidade) {
            PedeValor();
            return;
        }
        Dialogs.InputBox(context, "Informe a quantidade:", new RespostaValor() {
            @Override
            void Aceita(double quantidade) {
                // For example, 1.5 is refused when PermiteFracao is false, while 2.0 passes.
                if (quantidade != Math.floor(quantidade) && !p.PermiteFracao)
                    throw new Excecao("Produto não permite quantidade fracionada.");
                // A maximum of zero or less means no limit. With a maximum of 3, the value 3.5 is
                // refused.
                if (p.QuantidadeMaximaPermitida > 0 && quantidade > p.QuantidadeMaximaPermitida)
                    throw new Excecao("Quantidade máxima permitida: " + Global.FormatNumber(p.QuantidadeMaximaPermitida, "0.###"));
                item.setQuantidade(quantidade);
                PedeValor();
            }
        });
    }

    private void PedeValor() {
        // Only the value 1 asks for a price. Any other value keeps the product's unit price.
        if (item.getProduto().proPedeValor != 1) {
            LePeso();
            return;
        }
        Dialogs.InputBox(context, "Informe o valor:", new RespostaValor() {
            @Override
            void Aceita(double valor) {
                item.setValorUnitario(valor);
                LePeso();
            }
        });
    }

    private void LePeso() {
        if (!item.getProduto().LePesoBalanca) {
            PedeComplementos();
            return;
        }
        // The scale is checked before the receiver is registered, so a failed sale leaves no
        // receiver behind.
        if (Global.Balanca == null || Global.Balanca.IsInativo)
            throw new Excecao("Balança não conectada, não é possível ler o peso.");
        // The receiver is registered before the read is requested, so the weight's notification
        // finds it.
        startBroadcastReceiver(true);
        Global.Balanca.LePeso();
    }

    private void PedeComplementos() {
        try {
            Produto p = item.getProduto();
            // Montagem takes precedence over observations. Both screens return through
            // onActivityResult instead of retorno.
            if (p.PossuiMontagem) {
                Intent intent = new Intent(context, VendaComposta.class);
                intent.putExtra("IdProduto", p.IdProduto);
                intent.putExtra("Quantidade", item.getQuantidade());
                context.startActivityForResult(intent, R.layout.vendacomposta);
            }
            else if (p.PedeObservacoes)
                new VendaFacade(context).SolicitaObservacoes(item);
            else
                retorno.obtainMessage(1, Vende(mesa, item)).sendToTarget();
        } catch (Exception e) {
            retorno.obtainMessage(0, e).sendToTarget();
        }
    }

    /**
     * Adds the item to the table's comanda.
     *
     * @return the text that tells what was sold
     */
    public static String Vende(Mesa mesa, PedidoItem item) {
        ComandaProduto cp = new ComandaProduto(mesa.getComanda());
        cp.IdProduto = item.getProduto().IdProduto;
        cp.quantidade = item.getQuantidade();
        cp.setValorUnitario(item.getValorUnitario());
        // The total is rounded to cents. For example, 89.90 × 1.254 = 112.7346 becomes 112.73.
        cp.setValorTotalBruto(Global.Round(cp.getValorUnitario() * cp.quantidade, 2));
        cp.hr_pedido = new Date();
        cp.Observacao = item.getObservacaoExtra();
        cp.ProdutoObservacoes = item.getObservacoesSelecionadas();
        cp.Montagens = item.getMontagens();
        return mesa.VenderPedido(cp);
    }

    public static String MontaTextoRetorno(ComandaProduto cp) {
        // The "0.###" format drops trailing zeros, so a quantity of 0.800 shows as 0.8.
        return Global.FormatNumber(cp.quantidade, "0.###") + " x " + cp.getProdutoPedido().Nome
                + " = " + Global.FormatNumber(cp.getVlTotalLiquido(), "0.00");
    }

    /**
     * An answer that must be a number above zero. Cancel ends the sale; an error ends it too,
     * and reaches the handler.
     */
    private abstract class RespostaValor implements OnClickListenerPlus {
        abstract void Aceita(double valor);

        @Override
        public void onClick(DialogInterface dialog, int buttonId, String ret) {
            // Any button other than the positive one ends the sale with no message to retorno.
            if (buttonId != DialogInterface.BUTTON_POSITIVE)
                return;
            try {
                double valor;
                try {
                    // Commas count as decimal points, so "1,5" reads as 1.5. Unparseable text
                    // becomes 0 and is then refused as invalid.
                    valor = Double.parseDouble(ret.trim().replace(',', '.'));
                } catch (NumberFormatException e) {
                    valor = 0;
                }
                if (valor <= 0)
                    throw new Excecao("Valor inválido: " + ret);
                Aceita(valor);
            } catch (Exception e) {
                // Also catches errors from the steps that Aceita runs directly, such as LePeso's
                // scale check.
                retorno.obtainMessage(0, e).sendToTarget();
            }
        }
    }
}
