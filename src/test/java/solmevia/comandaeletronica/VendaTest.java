/*
 * Tests selling from Principal: simple products, quantity and value prompts and their refusals,
 * notes with composition, assembled pizzas under each calculation mode, and selling with no table.
 * Each sale is kept in Global.MesaAtual's comanda in memory. It is written to the ComandaProduto
 * tables only when fecha closes the order. Most tests start with abreComanda, and vende taps
 * buttons of a group's grid. Prompts are answered through digita and sim.
 */
package solmevia.comandaeletronica;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import solmevia.comandaeletronica.activities.Observacoes;
import solmevia.comandaeletronica.activities.Principal;
import solmevia.comandaeletronica.activities.VendaComposta;
import solmevia.comandaeletronica.common.Global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

public class VendaTest extends Teste {
    /**
     * The screen under test, set by abreComanda, or by principal() alone when no table is opened.
     */
    private Principal p;

    /** Table 1, then its first comanda in the list (1002, idComanda 2). */
    private void abreComanda() {
        p = escolheComanda(principal(), 0);
    }

    /**
     * Populates the list first, since its child views exist only after population.
     */
    private static View linha(Activity a, int i) {
        ListView lv = a.findViewById(R.id.lista);
        shadowOf(lv).populateItems();
        return lv.getChildAt(i);
    }

    /**
     * Counts the items held in memory, not rows in the database.
     */
    private static int itens() {
        return Global.MesaAtual.getComanda().getPedidos().size();
    }

    @Test
    public void produtoSimplesVaiAoPedidoEAoBancoSoAoFechar() throws Exception {
        abreComanda();
        // Group 2, button 0 sells one Coca-Cola at 5.00 and turns the status to A, an open order.
        vende(p, 2, 0);
        assertEquals("1 x Coca-Cola = 5.00", getTextOfLatestToast());
        assertEquals("A", texto(p, R.id.lblStatusPedido));
        vende(p, 2, 0);
        vende(p, 2, 1);
        assertEquals(3, itens());
        // Three items sit in memory but no row exists yet for comanda 2.
        assertEquals("0", consulta("select count(*) from ComandaProduto where copComanda = 2"));
        fecha(p);
        // Each tap gives its own row, so the two Coca-Colas (product 10) are not merged into one
        // row of quantity 2.
        assertEquals("10|5.0000|10|5.0000|11|5.0000", consulta("select copProduto, copValorTotal from ComandaProduto where copComanda = 2 order by copProduto"));
    }

    @Test
    public void pedeQuantidade() {
        abreComanda();
        vende(p, 7, 0);
        assertEquals("Informe a quantidade:", mensagem());
        // 2 units give 30.00, a unit price of 15.00.
        digita("2");
        assertEquals("2 x Batata frita = 30.00", getTextOfLatestToast());
        vende(p, 3, 1);
        // A comma decimal is accepted: 1.5 litres at 30.00 give 45.00.
        digita("1,5");
        assertEquals("1.5 x Chopp (litro) = 45.00", getTextOfLatestToast());
        assertEquals(2, itens());
    }

    @Test
    public void pedeValor() {
        abreComanda();
        vende(p, 7, 1);
        assertEquals("Informe o valor:", mensagem());
        // "12,50" becomes a unit price of 12.5, shown as a quantity of 1.
        digita("12,50");
        assertEquals("1 x Diversos = 12.50", getTextOfLatestToast());
        assertEquals(12.5, Global.MesaAtual.getComanda().getPedidos().get(0).getValorUnitario(), 0);
    }

    @Test
    public void quantidadeRecusada() {
        abreComanda();
        // Pairs of an entry and its refusal message; the product takes whole quantities up to 5.
        String[] recusas = {"0", "Valor inválido: 0", "", "Valor inválido: ", "1.5", "Produto não permite quantidade fracionada.", "6", "Quantidade máxima permitida: 5"};
        for (int i = 0; i < recusas.length; i += 2) {
            vende(p, 7, 0);
            digita(recusas[i]);
            assertEquals(recusas[i + 1], mensagem());
        }
        // No refused entry added an item.
        assertEquals(0, itens());
    }

    @Test
    public void pedeObservacoesEComposicao() throws Exception {
        // Composition is shown among the notes, and product 62 gets quantity 2 in the recipe.
        sql("update PDA set pdaUtilizaComposicaoComoObs = 1 where idPDA = 1");
        sql("update ProdutoComposicao set prcQuantidade = 2 where prcProduto = 62");
        abreComanda();
        vende(p, 4, 0);
        Observacoes o = abre(p, Observacoes.class);
        StringBuilder tela = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            View l = linha(o, i);
            tela.append(((TextView) l.findViewById(R.id.txtObs)).getText())
                    .append(((CheckBox) l.findViewById(R.id.checkBoxObs)).isChecked() ? " [x]" : " [ ]")
                    .append(l.findViewById(R.id.btnObsMais).isShown() && l.findViewById(R.id.btnObsMenos).isShown() ? " +-;" : ";");
        }
        // Composition rows (Bacon, Queijo) come checked with + and -; the plain notes have none,
        // and Ao ponto starts checked.
        assertEquals("Bacon extra [x] +-;Queijo extra [x] +-;Sem cebola [ ];Ao ponto [x];Bem passado [ ];", tela.toString());
        // A note's row reused for a composed item shows its + and - again.
        ListView lv = o.findViewById(R.id.lista);
        View reusada = lv.getAdapter().getView(1, linha(o, 2), lv);
        assertTrue(reusada.findViewById(R.id.btnObsMais).isShown() && reusada.findViewById(R.id.btnObsMenos).isShown());
        // Backing out sells nothing.
        o.onBackPressed();
        devolve(p, o);
        assertEquals(0, itens());

        vende(p, 4, 0);
        o = abre(p, Observacoes.class);
        // Raises Queijo, product 61, from 1 to 2.
        linha(o, 1).findViewById(R.id.btnObsMais).performClick();
        // Taken below its 2, Bacon is unchecked and stays so.
        linha(o, 0).findViewById(R.id.btnObsMenos).performClick();
        assertFalse(((CheckBox) linha(o, 0).findViewById(R.id.checkBoxObs)).isChecked());
        // Checks Sem cebola, the first plain note.
        linha(o, 2).findViewById(R.id.checkBoxObs).performClick();
        ((TextView) o.findViewById(R.id.txtObsExtra)).setText("bem tostado");
        clica(o, R.id.btnConfirmar);
        devolve(p, o);
        assertEquals("1 x X-Burguer = 20.50", getTextOfLatestToast());
        fecha(p);
        // The extra text is stored as the item's note.
        assertEquals("bem tostado|20.5000", consulta("select copObs, copValorUnitario from ComandaProduto where copComanda = 2"));
        assertEquals("3|4", consulta("select cpoObs from ComandaProdutoObs order by cpoObs"));
        // Queijo (61) is saved at 2, and Bacon (62) is saved at 0 after the minus took it down
        // from 2.
        assertEquals("61|2.0000|62|0.0000", consulta("select cpcProduto, cpcQuantidade from ComandaProdutoComposicao order by cpcProduto"));
    }

    @Test
    public void montagemPelaFormaDeCalculo() throws Exception {
        abreComanda();
        String[] precos = {"22.50", "12.00", "27.50"};
        for (int m = 0; m < 3; m++) {
            // Each pass sells the same pizza under calculation mode 0, 1 and then 2.
            Global.MontagemFormaCalc = m;
            vende(p, 5, 0);
            VendaComposta v = abre(p, VendaComposta.class);
            ListView lv = v.findViewById(R.id.lista);
            for (int i = 0; i < 3; i++) {
                // Under mode 0, tapping the first part opens a list dialog whose first option is
                // picked. The first two parts are then confirmed, and the third is refused.
                lv.performItemClick(linha(v, i), i, i);
                if (i == 0 && m == 0)
                    dialogo().getListView().performItemClick(null, 0, 0);
                if (i < 2)
                    sim();
            }
            assertEquals("Escolha no máximo 2 itens.", mensagem());
            clica(v, R.id.btnConfirmar);
            devolve(p, v);
            assertEquals("1 x Pizza montada = " + precos[m], getTextOfLatestToast());
        }
        fecha(p);
        // Each pizza keeps parts 1 and 2 at 10.50 and 12.00 under every mode, though its sold
        // price changes: 22.50, 12.00, 27.50.
        assertEquals("1|10.5000|2|12.0000|1|10.5000|2|12.0000|1|10.5000|2|12.0000",
                consulta("select cpmMontagem, cpmValorLiquido from ComandaProdutoMontagem order by idComandaProdutoMontagem"));
        // One part note is saved, matching the one dialog pick made under mode 0.
        assertEquals("1", consulta("select cmoMontagemObs from ComandaProdutoMontagemObs"));
    }

    @Test
    public void semMesaNaoVende() {
        p = principal();
        vende(p, 2, 0);
        // With no table open, the sale is refused, the status stays F and no Coca-Cola toast
        // appears.
        assertEquals("Para continuar é necessário abrir a mesa.", mensagem());
        assertEquals("F", texto(p, R.id.lblStatusPedido));
        assertFalse(String.valueOf(getTextOfLatestToast()).contains("Coca"));
    }
}
