/*
 * Covers how Principal opens a table (mesa) and a comanda under different PDA settings: with
 * pdaTipoComanda 2 a table number opens ListaComandas, with 0 the comanda button takes a number
 * directly, and with 1 a sale opens the order already on the table. Each test rewrites the PDA row
 * before creating Principal, answers the prompts in order, and checks the labels and the rows
 * stored in Comanda and ComandaServico. The helpers chain the screens: mesa types a table number
 * and returns the list it opens, servico confirms the first service and returns to Principal, and
 * vendeEFecha sells product 10 from the search screen and closes the order.
 */
package solmevia.comandaeletronica;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import solmevia.comandaeletronica.activities.ListaComandas;
import solmevia.comandaeletronica.activities.ListaPedido;
import solmevia.comandaeletronica.activities.MenuServico;
import solmevia.comandaeletronica.activities.Principal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MesaComandaTest extends Teste {
    private Principal p;

    private void inicia(String pda) throws Exception {
        // The argument is spliced in as the SET list, so it must be comma-separated column = value
        // pairs, e.g. "pdaTipoComanda = 2, pdaPedeNome = 1".
        sql("update PDA set " + pda + " where idPDA = 1");
        p = principal();
    }

    private ListaComandas mesa(String numero) {
        clica(p, R.id.btnMesa);
        digita(numero);
        // Assumes the table number is accepted; otherwise no ListaComandas is started for abre to
        // find.
        return abre(p, ListaComandas.class);
    }

    /** Chooses the first service in the services screen. */
    private void servico() {
        MenuServico ms = abre(p, MenuServico.class);
        ListView l = ms.findViewById(R.id.lista);
        // Checking position 0 selects the first service; the result reaches Principal only through
        // devolve.
        l.setItemChecked(0, true);
        clica(ms, R.id.btnConfirmar);
        devolve(p, ms);
    }

    /** Sells product 10 (chosen in the search screen) and closes the order. */
    private void vendeEFecha() {
        clica(p, R.id.btnPesquisarProduto);
        // The chosen product goes back under the IdProduto extra with RESULT_OK, as the search
        // screen would send it.
        shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("IdProduto", 10));
        roda();
        fecha(p);
    }

    private String tela() {
        // Empty labels still add their separator, so a comanda without a name reads like "3 1230
        // ".
        return texto(p, R.id.lblMesa) + " " + texto(p, R.id.lblNoComanda) + " " + texto(p, R.id.lblNome);
    }

    /**
     * Joins number, opening time, name and people count of one list row, each followed by a space.
     */
    private static String linha(View v) {
        String s = "";
        for (int id : new int[]{R.id.lblNoComanda, R.id.lblHoraAbertura, R.id.lblNome, R.id.lblComandaPessoas})
            s += ((TextView) v.findViewById(id)).getText() + " ";
        return s;
    }

    @Test
    @Config(qualifiers = "large")
    public void mesaManualListaAsComandasDaMesaEEscolheUma() throws Exception {
        inicia("pdaTipoComanda = 2, pdaPedeNome = 1");
        ListaComandas lc = mesa("1");
        ListView l = lc.findViewById(R.id.lista);
        // populateItems lays out the adapter's rows so getChildAt can reach them.
        shadowOf(l).populateItems();
        assertEquals(2, l.getChildCount());
        String hora = consulta("select formatdatetime(comAbertura, 'HH:mm') from Comanda where idComanda = 1");
        // Row 1 is comanda 1001; its expected opening time is read from the database in the same
        // HH:mm form the row shows.
        assertEquals("1001 " + hora + " João da Silva 2 ", linha(l.getChildAt(1)));
        View v = l.getChildAt(0);
        assertTrue(linha(v).startsWith("1002 "));
        // A row without a people count hides that field.
        assertEquals(View.GONE, v.findViewById(R.id.lblComandaNumeroPessoas).getVisibility());
        // On a large screen a nameless row hides the name, and shows it again when reused.
        assertEquals(View.GONE, v.findViewById(R.id.lblNome).getVisibility());
        // Binding row 1 into row 0's view checks that a reused view shows the name again, and
        // measuring proves it takes space.
        View nome = l.getAdapter().getView(1, v, l).findViewById(R.id.lblNome);
        v.measure(0, 0);
        assertTrue(nome.isShown() && nome.getMeasuredHeight() > 0);
        l.getChildAt(1).performClick();
        devolve(p, lc);
        // Choosing a row and returning fills table, comanda and name on Principal.
        assertEquals("1 1001 João da Silva", tela());
    }

    @Test
    public void mesaInexistenteEmPreContaOuEmPagamento() throws Exception {
        inicia("pdaTipoComanda = 2");
        clica(p, R.id.btnMesa);
        digita("42");
        // An unknown table is refused outright.
        assertEquals("Mesa [42] não cadastrada.", mensagem());
        clica(p, R.id.btnMesa);
        digita("6");
        assertEquals("Mesa [6] em pagamento. Operação não será efetuada.", mensagem());
        // A table in payment is refused and no screen is started; a table in pre-bill asks first
        // and opens the list on yes.
        assertNull(shadowOf(p).getNextStartedActivity());
        clica(p, R.id.btnMesa);
        digita("5");
        assertEquals("Mesa [5] em pré-conta, prosseguir?", mensagem());
        sim();
        abre(p, ListaComandas.class);
    }

    @Test
    public void novaComandaNaListaPedePessoasEServicos() throws Exception {
        // The card settings decide which numbers the list accepts: the loop below shows 50 and
        // 1231 refused as invalid, an empty answer asked again, and only 1230 closing the list.
        inicia("pdaPedirPessoas = 1, pdaPermiteServico = 1, pdaComandaValidaDV = 1, pdaMinDigitosCartao = 100, pdaMaxDigitosCartao = 100000");
        ListaComandas lc = mesa("3");
        for (String n : new String[]{"50", "1231", "", "1230"}) {
            clica(lc, R.id.btnNovaComanda);
            digita(n);
            // isFinishing is true only after the accepted number, so the list stays open for every
            // refused one.
            assertEquals(n.equals("1230"), lc.isFinishing());
            if (!n.equals("1230"))
                assertEquals(n.isEmpty() ? "Informe o número da comanda:" : "Código da comanda inválido", mensagem());
        }
        devolve(p, lc);
        // Once the list returns, the people count is asked for and then the services screen opens.
        assertEquals("Informe o número de Pessoas", mensagem());
        digita("4");
        servico();
        assertEquals("3 1230 ", tela());
        // One joined row: comanda 1230 at table 3, 4 people, service 1.
        assertEquals("1230|3|4|1", consulta("select comNumero, comMesa, comPessoas, cosServico from Comanda join ComandaServico on cosComanda = idComanda"));
    }

    @Test
    public void novaComandaBloqueadaOuAbertaEmOutraMesa() throws Exception {
        inicia("pdaTipoComanda = 2");
        ListaComandas lc = mesa("1");
        clica(lc, R.id.btnNovaComanda);
        digita("777");
        // A blocked card shows its reason, and a comanda open at another table is refused.
        assertEquals("Comanda [777] bloqueada: Cartão extraviado", mensagem());
        clica(lc, R.id.btnNovaComanda);
        digita("2001");
        assertEquals("Comanda [2001] já está aberta em outra mesa!", mensagem());
        clica(lc, R.id.btnNovaComanda);
        digita("4000");
        devolve(p, lc);
        // With no people or service prompts set, an accepted new number returns to Principal
        // without starting another screen.
        assertNull(shadowOf(p).getNextStartedActivity());
        assertEquals("1 4000 ", tela());
        vendeEFecha();
        // The saved comanda has 0 people because the count was never asked for.
        assertEquals("4000|1|0", consulta("select comNumero, comMesa, comPessoas from Comanda where comNumero = 4000"));
    }

    @Test
    public void listaCanceladaDeixaSemMesa() throws Exception {
        inicia("pdaTipoComanda = 2");
        ListaComandas lc = mesa("1");
        // Leaving the list without a choice clears the table to 000, after which selling is
        // refused.
        lc.onBackPressed();
        devolve(p, lc);
        assertEquals("Nenhuma comanda selecionada, mesa não aberta.", mensagem());
        assertEquals("000", texto(p, R.id.lblMesa));
        clica(p, R.id.btnVenda);
        assertEquals("Não há mesa selecionada.", mensagem());
    }

    @Test
    public void somenteComandaEscolheUmaAbertaEAbreUmaNova() throws Exception {
        // Comanda 1234 is already open and is taken at once; 4321 is not, so opening it asks for
        // name, people and service in that order.
        inicia("pdaTipoComanda = 0, pdaVinculaClienteNome = 1, pdaPedirPessoas = 1, pdaPermiteServico = 1, pdaPedeNome = 1");
        clica(p, R.id.btnComanda);
        digita("1234");
        assertEquals("1234", texto(p, R.id.lblNoComanda));
        clica(p, R.id.btnComanda);
        digita("4321");
        assertEquals("Comanda [4321] não está aberta, abrir?", mensagem());
        sim();
        digita("Ana");
        assertEquals("Informe o número de Pessoas", mensagem());
        digita("2");
        servico();
        assertEquals("4321 Ana", texto(p, R.id.lblNoComanda) + " " + texto(p, R.id.lblNome));
        assertEquals("4321|99|Ana|2", consulta("select comNumero, comMesa, comNomeCliente, comPessoas from Comanda where comNumero = 4321"));
    }

    @Test
    public void somenteComandaSemAbreComandaRecusaNumeroNaoAberto() throws Exception {
        inicia("pdaTipoComanda = 0, pdaAbreComanda = 0");
        clica(p, R.id.btnComanda);
        digita("4321");
        assertEquals("Comanda [4321] não está aberta!", mensagem());
        // With pdaAbreComanda 0 the offer to open becomes a refusal and the label keeps its empty
        // value.
        assertEquals("000000", texto(p, R.id.lblNoComanda));
    }

    @Test
    public void mesaSemComandaAbrePedidoNaComandaDaMesa() throws Exception {
        inicia("pdaTipoComanda = 1");
        clica(p, R.id.btnMesa);
        digita("2");
        clica(p, R.id.btnVenda);
        ListaPedido lp = abre(p, ListaPedido.class);
        // The order is the one already on table 2: status A with one stored item.
        assertEquals("2 A", texto(p, R.id.lblMesa) + " " + texto(p, R.id.lblStatusPedido));
        assertEquals(1, ((ListView) lp.findViewById(R.id.lista)).getAdapter().getCount());
    }

    @Test
    public void agrupaPedidoBloqueiaAMesaAteLiberar() throws Exception {
        inicia("pdaTipoComanda = 0, pdaAgrupaPedidoMesa = 1");
        clica(p, R.id.btnMesa);
        // An empty table number blocks a table instead: the button then reads Bloq.Mesa until a
        // number is given.
        digita("");
        assertEquals("Bloq.Mesa", texto(p, R.id.btnMesa));
        clica(p, R.id.btnMesa);
        digita("7");
        assertEquals("M: 7", texto(p, R.id.btnMesa));
        // The chosen table is shown on the button with a red background.
        assertEquals(R.drawable.btn_toolbar_red, shadowOf(p.findViewById(R.id.btnMesa).getBackground()).getCreatedFromResId());
        clica(p, R.id.btnComanda);
        digita("1234");
        vendeEFecha();
        // Closing the order saves the block on the comanda: flag 1 and table description 7.
        assertEquals("1|7", consulta("select comMesaBloqueada, comDescrMesa from Comanda where idComanda = 4"));
        // A new Principal reads the block back from the database, shown without the colon; tapping
        // asks to release it, and yes resets both button and flag.
        p = principal();
        assertEquals("M 7", texto(p, R.id.btnMesa));
        clica(p, R.id.btnMesa);
        assertEquals("Liberar a mesa 7?", mensagem());
        sim();
        assertEquals("Bloq.Mesa", texto(p, R.id.btnMesa));
        assertEquals("0", consulta("select comMesaBloqueada from Comanda where idComanda = 4"));
    }
}
