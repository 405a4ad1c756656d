/*
 * Tests Principal's Outros menu (client search, client name, people count, pre-bill), the services
 * screen that follows a new comanda, and the ambiente menu item. Most tests set one PDA flag, pick
 * the first comanda, act through the menu, and read the stored column back from Comanda row 2
 * through the COMANDA template. Screen helpers come from Teste and, by static import, from
 * ProdutosTest.
 */
package solmevia.comandaeletronica;

import android.content.DialogInterface;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import IDTech.MSR.uniMag.uniMagReader;
import solmevia.comandaeletronica.activities.*;
import solmevia.comandaeletronica.common.Config;
import solmevia.comandaeletronica.common.Global;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static solmevia.comandaeletronica.ProdutosTest.*;

/** The "Outros" menu, services and ambiente. */
public class OutrosTest extends Teste {
    /**
     * %s takes the column list, e.g. String.format(COMANDA, "comPessoas") selects that column of
     * row 2.
     */
    private static final String COMANDA = "select %s from Comanda where idComanda = 2";

    /** Opens the Outros menu and taps the item. */
    private static void outros(Principal p, String item) {
        clica(p, R.id.btnOutros);
        ListView l = dialogo().getListView();
        // Items are matched by their string value; every matching position is tapped, and when
        // none matches nothing happens.
        for (int i = 0; i < l.getCount(); i++)
            if (String.valueOf(l.getItemAtPosition(i)).equals(item))
                toca(l, i);
    }

    private Principal comanda(String pda) throws Exception {
        // The column is always set to 1, so only flag columns fit; "pdaPedeNome" gives "update PDA
        // set pdaPedeNome = 1 where idPDA = 1".
        sql("update PDA set " + pda + " = 1 where idPDA = 1");
        return escolheComanda(principal(), 0);
    }

    @Test
    public void clientePesquisadoFicaNaComanda() throws Exception {
        Principal p = comanda("pdaVinculaCliente");
        outros(p, "Cliente");
        PesquisaCliente pc = abre(p, PesquisaCliente.class);
        EditText txt = pc.findViewById(R.id.txtPesquisa);
        ListView l = pc.findViewById(R.id.lista);
        txt.setText("xyz");
        clica(pc, R.id.btnPesquisar);
        // A search with no match leaves the list empty, while "Souza" finds exactly one client.
        assertEquals(0, l.getCount());
        txt.setText("Souza");
        clica(pc, R.id.btnPesquisar);
        assertEquals("Maria Souza", itens(l));
        toca(l, 0);
        devolve(p, pc);
        assertEquals("Maria Souza", texto(p, R.id.lblNome));
        // The chosen client's name is shown and client id 2 is stored on the comanda.
        assertEquals("2", consulta(String.format(COMANDA, "comCliente")));
    }

    @Test
    public void nomeClienteGravaECancelarSoLimpaORotulo() throws Exception {
        Principal p = comanda("pdaPedeNome");
        outros(p, "Nome Cliente");
        digita("Ana");
        assertEquals("Ana", texto(p, R.id.lblNome));
        outros(p, "Nome Cliente");
        // Cancelling the name prompt only clears the label; the name already stored stays.
        responde(null, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", texto(p, R.id.lblNome));
        assertEquals("Ana", consulta(String.format(COMANDA, "comNomeCliente")));
    }

    @Test
    public void semMesaNomeClienteECartaoMostramOErro() throws Exception {
        // With pdaTipoComanda 2 and no table opened, both the name prompt and a card swipe report
        // that a table is needed, and the activity stays open.
        sql("update PDA set pdaPedeNome = 1, pdaPossuiLeitorMagnetico = 1, pdaTipoComanda = 2 where idPDA = 1");
        Principal p = principal();
        outros(p, "Nome Cliente");
        digita("Ana");
        assertEquals("Para continuar é necessário abrir a mesa.", mensagem());
        uniMagReader.attachReader();
        roda();
        clica(p, R.id.btnComanda);
        uniMagReader.swipe("%7311?;7311?");
        roda();
        assertEquals("Mesa não selecionada", mensagem());
        assertFalse(p.isFinishing());
    }

    @Test
    public void nroPessoasGravaEZeroOuVazioCancela() throws Exception {
        Principal p = comanda("pdaPedirPessoas");
        outros(p, "Nro. Pessoas");
        digita("4");
        assertEquals("4", consulta(String.format(COMANDA, "comPessoas")));
        // Zero and an empty answer both cancel with a toast and keep the stored count at 4; the
        // toast is reset first so it must come from this attempt.
        for (String n : new String[]{"0", ""}) {
            ShadowToast.reset();
            outros(p, "Nro. Pessoas");
            digita(n);
            assertEquals("Abertura comanda cancelada", ShadowToast.getTextOfLatestToast());
            assertEquals("4", consulta(String.format(COMANDA, "comPessoas")));
        }
    }

    @Test
    public void preContaMarcaAComanda() throws Exception {
        Principal p = escolheComanda(principal(), 0);
        outros(p, "Pré Conta");
        assertEquals("Pré Conta solicitada, verifique na impressora", ShadowToast.getTextOfLatestToast());
        // Pre-bill sets comPreConta to 1 on the comanda.
        assertEquals("1", consulta(String.format(COMANDA, "comPreConta")));
    }

    /** Mesa 1, "Nova comanda" with the number; returns the services screen it opens. */
    private static MenuServico novaComanda(Principal p, String numero) {
        clica(p, R.id.btnMesa);
        digita("1");
        ListaComandas lc = abre(p, ListaComandas.class);
        clica(lc, R.id.btnNovaComanda);
        digita(numero);
        devolve(p, lc);
        return abre(p, MenuServico.class);
    }

    @Test
    public void servicosEscolhidosFicamNaComandaENoPedido() throws Exception {
        sql("update PDA set pdaPermiteServico = 1, pdaAmbiente = 2 where idPDA = 1");
        Principal p = principal();
        MenuServico ms = novaComanda(p, "556");
        // Confirming with no service chosen stores neither comanda 556 nor any service row.
        clica(ms, R.id.btnConfirmar);
        devolve(p, ms);
        assertEquals("0|0", consulta("select count(*), (select count(*) from ComandaServico) from Comanda where comNumero = 556"));

        ms = novaComanda(p, "555");
        ListView l = ms.findViewById(R.id.lista), extras = ms.findViewById(R.id.listaExtra);
        // With pdaAmbiente 2 the main list shows the service rate and the extras list two
        // couverts; one of each chosen is stored as services 1 and 2.
        assertEquals("Taxa de serviço 10%", itens(l));
        assertEquals("Couvert artístico,Couvert varanda", itens(extras));
        toca(l, 0);
        toca(extras, 0);
        clica(ms, R.id.btnConfirmar);
        devolve(p, ms);
        assertEquals("1|2", consulta("select cosServico from ComandaServico inner join Comanda on idComanda = cosComanda where comNumero = 555 order by 1"));

        // After selling one Coca-Cola at 6.50, the order also lists the services: 10% of 6.50
        // gives 0.65, and the couvert keeps its own 8.00.
        grupo(p, 1, 1).getChildAt(0).performClick();
        clica(p, R.id.btnVenda);
        ListView pedido = abre(p, ListaPedido.class).findViewById(R.id.lista);
        shadowOf(pedido).populateItems();
        StringBuilder linhas = new StringBuilder();
        for (int i = 0; i < pedido.getChildCount(); i++)
            linhas.append(((TextView) pedido.getChildAt(i).findViewById(R.id.lblDescricao)).getText()).append(' ')
                    .append(((TextView) pedido.getChildAt(i).findViewById(R.id.lblValorTotal)).getText()).append(';');
        assertEquals("Coca-Cola 6.50;Taxa de serviço 10% 0.65;Couvert artístico 8.00;", linhas.toString());
    }

    @Test
    public void ambienteEscolhidoRecarregaPrecosEFicaParaOProximoInicio() throws Exception {
        sql("update PDA set pdaPermiteSelecionarAmbiente = 1 where idPDA = 1");
        Principal p = principal();
        Menu menu = shadowOf(p).getOptionsMenu();
        // Menu item 17 is the ambiente entry; after a choice its title becomes "Amb.:" plus the
        // ambiente name.
        assertEquals("AMBIENTE", menu.findItem(17).getTitle().toString());
        shadowOf(p).clickMenuItem(17);
        MenuAmbiente ma = abre(p, MenuAmbiente.class);
        ListView l = ma.findViewById(R.id.lista);
        assertEquals("Salão,Varanda", itens(l));
        toca(l, 1);
        devolve(p, ma);
        assertEquals("Amb.:Varanda", menu.findItem(17).getTitle().toString());
        // The choice is kept in Config as ambiente 2, and product prices are reloaded for it, so
        // product 12 now costs 11.0.
        assertEquals(2, new Config(app()).IdAmbienteMarcado);
        assertEquals(11.0, Global.DBLoadedData.getProdutoReserva(12).PrecoVenda, 0);

        grupo(escolheComanda(p, 0), 1, 1).getChildAt(0).performClick();
        roda();
        assertEquals("1 x Coca-Cola = 6.50", ShadowToast.getTextOfLatestToast());
        shadowOf(p).clickMenuItem(17);
        // Once the order has an item, changing ambiente is refused and no screen is started.
        assertEquals("Pedido aberto, não será possível trocar o Ambiente.", mensagem());
        assertNull(shadowOf(p).getNextStartedActivity());

        // A fresh Principal keeps Varanda in the title and preselects position 1 in the list.
        Principal depois = principal();
        assertEquals("Amb.:Varanda", shadowOf(depois).getOptionsMenu().findItem(17).getTitle().toString());
        shadowOf(depois).clickMenuItem(17);
        l = abre(depois, MenuAmbiente.class).findViewById(R.id.lista);
        assertEquals(1, l.getCheckedItemPosition());
    }
}
