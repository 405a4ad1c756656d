/*
 * Exercises the check-in screen started under profile 1. A client is chosen first, either through
 * PesquisaCliente or by feeding its result directly. Comanda numbers and people counts are then
 * typed into the list, and confirming stores the listed comandas for that client. Refused, invalid
 * and repeated numbers must stay out of the list.
 */
package solmevia.comandaeletronica;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import solmevia.comandaeletronica.activities.CheckIn;
import solmevia.comandaeletronica.activities.PesquisaCliente;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CheckInTest extends Teste {
    private CheckIn c;

    private void abre() throws Exception {
        sql("update PDA set pdaPerfil = 1 where idPDA = 1");
        c = iniciaTela();
    }

    /**
     * Types the number and then the people count. Passing null skips the second answer, for
     * numbers refused before the count is asked.
     */
    private void comanda(String numero, String pessoas) {
        clica(c, R.id.btnNovaComanda);
        digita(numero);
        if (pessoas != null)
            digita(pessoas);
    }

    private ListView lista() {
        ListView l = c.findViewById(R.id.lista);
        // Populating the items creates the child views that getChildAt reads.
        shadowOf(l).populateItems();
        return l;
    }

    private String linha(int i) {
        return ((TextView) lista().getChildAt(i).findViewById(R.id.txtNumeroComandaReserva)).getText() + " "
                + ((TextView) lista().getChildAt(i).findViewById(R.id.txtNumeroPaxsComandaReserva)).getText();
    }

    @Test
    public void checkInDeDuasComandasParaUmCliente() throws Exception {
        abre();
        clica(c, R.id.btnCliente);
        PesquisaCliente pc = abre(c, PesquisaCliente.class);
        ((EditText) pc.findViewById(R.id.txtPesquisa)).setText("Pedro");
        clica(pc, R.id.btnPesquisar);
        ProdutosTest.toca(pc.findViewById(R.id.lista), 0);
        devolve(c, pc);
        assertEquals("Pedro Santos", texto(c, R.id.lblNome));

        comanda("4000", "2");
        comanda("1234", "3");
        comanda("4001", "5");
        // The newest comanda is listed first: 4001 was added last.
        assertEquals("C: 4001 Paxs: 5", linha(0));
        ProdutosTest.toca(lista(), 0);
        // Removing the selected 4001 leaves 1234 and 4000, still newest first.
        clica(c, R.id.btnRemover);
        assertEquals(2, lista().getCount());
        assertEquals("C: 1234 Paxs: 3", linha(0));
        assertEquals("C: 4000 Paxs: 2", linha(1));

        ProdutosTest.toca(lista(), 1);
        clica(c, R.id.btnConfirmar);
        assertEquals("Check-in efetuado: 2 comanda(s).", mensagem());
        // The selection went with the list: Remover has nothing to remove.
        clica(c, R.id.btnRemover);
        assertEquals(0, lista().getCount());
        // Both comandas are stored on table 99 with the client's name, their people count and
        // status 1. The removed 4001 is not stored.
        assertEquals("1234|99|Pedro Santos|3|1|4000|99|Pedro Santos|2|1",
                consulta("select comNumero, comMesa, comNomeCliente, comPessoas, comStatus from Comanda where comCliente = 3 order by comNumero"));
        assertEquals("0", consulta("select count(*) from Comanda where comNumero = 4001"));
    }

    @Test
    public void comandasRecusadasOuRepetidasNaoEntramNaLista() throws Exception {
        abre();
        clica(c, R.id.btnNovaComanda);
        // A comanda cannot be added before a client is chosen.
        assertEquals("Informe o cliente da reserva.", mensagem());
        clica(c, R.id.btnCliente);
        // The client result is delivered straight to the screen, skipping the search.
        shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivity(), CheckIn.RESULT_OK,
                new Intent().putExtra("IdCliente", 3).putExtra("Nome", "Pedro Santos"));
        comanda("777", null);
        assertEquals("Comanda [777] bloqueada: Cartão extraviado", mensagem());
        comanda("2001", null);
        assertEquals("Comanda [2001] já está aberta em outra mesa!", mensagem());
        comanda("0", null);
        assertEquals("Código de comanda inválido!", mensagem());
        assertEquals(0, lista().getCount());
        comanda("4000", "2");
        // Repeating 4000 is ignored. The entry keeps its first people count, 2.
        comanda("4000", "3");
        assertEquals(1, lista().getCount());
        assertEquals("C: 4000 Paxs: 2", linha(0));
    }
}
