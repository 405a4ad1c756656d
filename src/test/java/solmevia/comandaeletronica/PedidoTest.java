/*
 * Tests the order flow on Principal: selling from group buttons, viewing the order in ListaPedido,
 * closing and cancelling it, and the checks that can stop a close. pedido renders each ListaPedido
 * row with its colour, red for items already stored and blue for new ones, while itens counts and
 * sums the stored ComandaProduto rows of one comanda, so a test can tell whether a close wrote
 * anything. After a close the tests wait through espera for the saved toast or the reset screen
 * before reading the database.
 */
package solmevia.comandaeletronica;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import solmevia.comandaeletronica.activities.ListaPedido;
import solmevia.comandaeletronica.activities.Observacoes;
import solmevia.comandaeletronica.activities.Principal;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

/** Group 2 is Refrigerantes: button 0 Coca-Cola, 1 Guaraná, 5.00 each. */
public class PedidoTest extends Teste {
    /** Venda: the rows of ListaPedido, each with its colour. */
    private static String pedido(Principal p) {
        clica(p, R.id.btnVenda);
        ListaPedido l = abre(p, ListaPedido.class);
        ListView lv = l.findViewById(R.id.lista);
        shadowOf(lv).populateItems();
        String s = "";
        for (int i = 0; i < lv.getChildCount(); i++) {
            for (int id : new int[] {R.id.lblDescricao, R.id.lblQuantidade, R.id.lblValorDesconto, R.id.lblValorTotal})
                s += ((TextView) lv.getChildAt(i).findViewById(id)).getText() + " ";
            int cor = ((TextView) lv.getChildAt(i).findViewById(R.id.lblQuantidade)).getCurrentTextColor();
            // Names the quantity colour; any colour other than the two resource colours yields
            // "?".
            s += cor == l.getColor(R.color.azul_1) ? "azul;" : cor == l.getColor(R.color.vermelho_item_pedido) ? "vermelho;" : "?;";
        }
        return s;
    }

    private static String tela(Principal p) {
        // Table, comanda and order status joined by spaces; "000 000000 F" is the screen after a
        // close or cancel.
        return texto(p, R.id.lblMesa) + " " + texto(p, R.id.lblNoComanda) + " " + texto(p, R.id.lblStatusPedido);
    }

    private String itens(int comanda) throws Exception {
        // Gives "count|sum", e.g. "1|18.0000" for one stored item totalling 18.
        return consulta("select count(*), sum(copValorTotal) from ComandaProduto where copComanda = " + comanda);
    }

    @Test
    public void vendaListaGravadosEmVermelhoNovosEmAzulEServicos() throws Exception {
        // A service row on comanda 1 makes the couvert appear as a stored, red row after the beer.
        sql("insert into ComandaServico values (1, 1, 2)");
        Principal p = principal();
        escolheComanda(p, 1);
        vende(p, 2, 0, 1);
        assertEquals("Cerveja long neck 2.000 0.00 18.00 vermelho;Couvert artístico 1.000 0.00 8.00 vermelho;"
                + "Coca-Cola 1.000 0.00 5.00 azul;Guaraná lata 350ml 1.000 0.00 5.00 azul;", pedido(p));
    }

    @Test
    public void fecharGravaItensEFilhosLiberaAComandaEReiniciaATela() throws Exception {
        // Composition as observation makes product 20 open Observacoes; confirming it stores one
        // observation row and two composition rows for the new item 6.
        sql("update PDA set pdaAmbiente = 1, pdaUtilizaComposicaoComoObs = 1 where idPDA = 1");
        // comPreConta 1 brings the pre-bill prompt on closing; after the close both flags are back
        // to 0.
        sql("update Comanda set comPreConta = 1, comOperacao = 1 where idComanda = 1");
        Principal p = principal();
        escolheComanda(p, 1);
        vende(p, 2, 0, 1);
        clica(p, R.id.btnPesquisarProduto);
        // -1 is the value of Activity.RESULT_OK.
        shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivity(), -1, new Intent().putExtra("IdProduto", 20));
        roda();
        Observacoes o = abre(p, Observacoes.class);
        clica(o, R.id.btnConfirmar);
        devolve(p, o);
        clica(p, R.id.btnFecharPedido);
        assertEquals("Comanda [1001] em pré-conta, prosseguir?", mensagem());
        sim();
        espera(() -> "Pedido Gravado".equals(getTextOfLatestToast()));
        assertEquals("000 000000 F", tela(p));
        // Three new items, ids above 3, are written with attendant, PDA and ambiente 1; product 20
        // costs 18.
        assertEquals("10|1.0000|5.0000|5.0000|1|1|1|11|1.0000|5.0000|5.0000|1|1|1|20|1.0000|18.0000|18.0000|1|1|1",
                consulta("select copProduto, copQuantidade, copValorUnitario, copValorTotal, copAtendente, copPDA, copAmbiente"
                        + " from ComandaProduto where copComanda = 1 and idComandaProduto > 3 order by 1"));
        assertEquals("6|4", consulta("select cpoComandaProduto, cpoObs from ComandaProdutoObs"));
        assertEquals("6|61|6|62", consulta("select cpcComandaProduto, cpcProduto from ComandaProdutoComposicao order by 2"));
        assertEquals("0|0", consulta("select comPreConta, comOperacao from Comanda where idComanda = 1"));
        escolheComanda(p, 1);
        assertEquals("Cerveja long neck 2.000 0.00 18.00 vermelho;Coca-Cola 1.000 0.00 5.00 vermelho;"
                + "Guaraná lata 350ml 1.000 0.00 5.00 vermelho;X-Burguer 1.000 0.00 18.00 vermelho;", pedido(p));
        vende(p, 2, 0);
        clica(p, R.id.btnFecharPedido);
        espera(() -> tela(p).equals("000 000000 F"));
        // The second close adds one Coca-Cola: 18 + 5 + 5 + 18 + 5 gives 5 items totalling 51.
        assertEquals("5|51.0000", itens(1));
    }

    @Test
    public void cancelarDescartaOsItensNovosEReiniciaATela() throws Exception {
        Principal p = principal();
        escolheComanda(p, 1);
        vende(p, 2, 0, 1);
        // Cancelling drops the new items; only the stored beer remains, at "1|18.0000".
        clica(p, R.id.btnCancelarPedido);
        assertEquals("Deseja cancelar o pedido atual?", mensagem());
        sim();
        assertEquals("Pedido Cancelado", getTextOfLatestToast());
        assertEquals("000 000000 F", tela(p));
        escolheComanda(p, 1);
        assertEquals("Cerveja long neck 2.000 0.00 18.00 vermelho;", pedido(p));
        assertEquals("1|18.0000", itens(1));
    }

    @Test
    public void fecharRecusaPreContaLimiteDoClienteEPagamento() throws Exception {
        // Client 1 gets a limit of 5 with limit checks on, and comOperacao 1 puts the comanda in
        // pre-bill.
        sql("update PDA set pdaValidaLimiteCliente = 1, pdaVinculaCliente = 1 where idPDA = 1");
        sql("update Cliente set cliLimite = 5 where idCliente = 1");
        sql("update Comanda set comOperacao = 1 where idComanda = 1");
        Principal p = principal();
        escolheComanda(p, 1);
        vende(p, 2, 0, 1);
        clica(p, R.id.btnFecharPedido);
        assertEquals("Comanda [1001] em pré-conta, prosseguir?", mensagem());
        // Answering no keeps the order open on screen.
        responde(null, BUTTON_NEGATIVE);
        assertEquals("1 1001 A", tela(p));
        sql("update Comanda set comOperacao = 0 where idComanda = 1");
        clica(p, R.id.btnFecharPedido);
        // The limit refusal leaves the order open and writes nothing.
        assertEquals("Pedido não permitido, situação: L01\nExcede em: 5.00", mensagem());
        assertEquals("1 1001 A", tela(p));
        assertEquals("1|18.0000", itens(1));
        sql("update Cliente set cliLimite = 100 where idCliente = 1");
        clica(p, R.id.btnFecharPedido);
        espera(() -> "Pedido Gravado".equals(getTextOfLatestToast()));
        // Raising the limit to 100 lets the close write both items: 1 item for 18 becomes 3 for
        // 28.
        assertEquals("3|28.0000", itens(1));
        escolheComanda(p, 1);
        vende(p, 2, 0);
        // comOperacao 2 means payment: the close is refused, the screen resets, nothing is
        // written, and the comanda button then asks for a table.
        sql("update Comanda set comOperacao = 2 where idComanda = 1");
        clica(p, R.id.btnFecharPedido);
        assertEquals("Comanda [1001] em pagamento. Pedido não será gravado.", mensagem());
        assertEquals("000 000000 F", tela(p));
        assertEquals("3|28.0000", itens(1));
        clica(p, R.id.btnComanda);
        assertEquals("Mesa não selecionada", mensagem());
    }

    @Test
    public void fecharPedeMesaERecusaPrePagoSemSaldo() throws Exception {
        // pdaPedeMesa makes the close ask for a table number; prepaid credit limits are checked as
        // well.
        sql("update PDA set pdaTipoComanda = 0, pdaPedeMesa = 1, pdaValidaLimiteCreditoComanda = 1, pdaUtilizaCredito = 1,"
                + " pdaTipoCartao = 1 where idPDA = 1");
        Principal p = principal();
        clica(p, R.id.btnComanda);
        digita("5000");
        vende(p, 2, 0, 1, 0);
        clica(p, R.id.btnFecharPedido);
        Object pergunta = dialogo();
        digita("");
        assertEquals("Informe o número da mesa:", mensagem());
        // An empty table answer asks again through a new dialog.
        assertEquals(false, pergunta == dialogo());
        digita("7");
        // Table 7 is accepted but the credit check refuses the close, leaving comanda 6 with its
        // one stored item.
        assertEquals("Pedido não permitido, situação: L01\nExcede em: 4.00", mensagem());
        assertEquals("99 5000 A", tela(p));
        assertEquals("1|9.0000", itens(6));
        // A credit row of 10 lets the close save the three new items: 1 item for 9 becomes 4 for
        // 24.
        sql("insert into ComandaCredito values (2, 6, 10)");
        clica(p, R.id.btnFecharPedido);
        digita("7");
        espera(() -> "Pedido Gravado".equals(getTextOfLatestToast()));
        assertEquals("4|24.0000", itens(6));
        // Both the new items and the comanda carry table description 7.
        assertEquals("7|7", consulta("select max(copDescrMesa), max(comDescrMesa) from ComandaProduto, Comanda where idComanda = 6 and copComanda = 6"));
    }
}
