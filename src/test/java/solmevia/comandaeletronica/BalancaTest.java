/*
 * Drives the Bluetooth scale through Robolectric's Bluetooth shadows. abre configures PDA row 1
 * with the scale at END and starts Principal. The tests then control the shadow socket the app
 * connects to: they block or close it, feed weight lines into its input and read its output. They
 * check the status colour, the messages, the toasts and what the comanda stores.
 */
package solmevia.comandaeletronica;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.graphics.Color;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.UUID;

import solmevia.comandaeletronica.activities.Observacoes;
import solmevia.comandaeletronica.activities.Principal;
import solmevia.comandaeletronica.common.Balanca;
import solmevia.comandaeletronica.common.Global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BalancaTest extends Teste {
    /**
     * This address is written into the PDA row and is also used to reach the same shadow socket.
     */
    static final String END = "00:11:22:33:44:55";
    Principal p;

    /** The scale's socket, the one the app gets for the configured address. */
    static BluetoothSocket socket() throws Exception {
        return adapter().getRemoteDevice(END).createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }

    static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    void abre() throws Exception {
        sql("update PDA set pdaBalanca = 1, pdaBalancaEndereco = '" + END + "', pdaBalancaDescricao = 'Toledo' where idPDA = 1");
        p = principal();
        // The first screen Principal starts is the request to turn Bluetooth on.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(p).getNextStartedActivity().getAction());
    }

    /**
     * The status label turns green when connected and red when the connection fails.
     */
    void esperaCor(int cor) {
        espera(() -> ((TextView) p.findViewById(R.id.lblStatusBalanca)).getCurrentTextColor() == cor);
    }

    /** Taps "Picanha na chapa (kg)" in group 7. */
    void picanha() {
        vende(p, 7, 2);
    }

    /**
     * Opens the scale list through menu item 18. Each refusal leaves the scale inactive.
     */
    void menu(String msg) {
        shadowOf(p).clickMenuItem(18);
        roda();
        assertTrue(mensagem(), mensagem().startsWith(msg));
        assertTrue(Global.Balanca.IsInativo);
    }

    @Test
    public void naPartidaPedeOBluetoothEConectaABalanca() throws Exception {
        // Blocking the connect keeps the connecting message on screen until the test releases it.
        shadowOf(socket()).blockConnect();
        abre();
        espera(() -> "Conectando à balança Toledo...".equals(mensagem()));
        shadowOf(socket()).unblockConnect();
        esperaCor(Color.GREEN);
        assertTrue(ShadowToast.showedToast("Balança Toledo conectada."));
        assertFalse(dialogo().isShowing());
    }

    @Test
    public void conexaoQueFalhaFicaVermelhaEOfereceNovaTentativa() throws Exception {
        // A socket closed before start makes the connect fail with "socket closed".
        socket().close();
        abre();
        esperaCor(Color.RED);
        assertEquals("Erro em tentativa de conexão com a balança: socket closed\nTentar novamente?", mensagem());
        // Resetting the shadow devices gives the retry a fresh socket that connects.
        ShadowBluetoothDevice.reset();
        sim();
        esperaCor(Color.GREEN);
    }

    /** Sells the picanha, which asks observations, with the scale's next weight. */
    void pesa() {
        picanha();
        // The weight arrives asynchronously, so the test waits for the observations screen before
        // confirming.
        espera(() -> shadowOf(p).peekNextStartedActivity() != null);
        Observacoes o = abre(p, Observacoes.class);
        clica(o, R.id.btnConfirmar);
        devolve(p, o);
    }

    @Test
    public void vendeOPesoLidoDaBalancaUmaVezPorVenda() throws Exception {
        // Product 22 is made to ask for observations, so each sale pauses at Observacoes through
        // VendaFacade.
        sql("update Produto set proObs = 1 where idProduto = 22");
        sql("insert into ProdutoOBS values (22, 4, 1)");
        abre();
        esperaCor(Color.GREEN);
        escolheComanda(p, 0);
        // Two lines, one consumed per sale: "0,800" is 0.8 and "1,254" is 1.254. The unit price
        // implied by 71.92 / 0.8 is 89.90.
        shadowOf(socket()).getInputStreamFeeder().write("0,800\r\n1,254\r\n".getBytes());
        pesa();
        assertEquals("0.8 x Picanha na chapa (kg) = 71.92", ShadowToast.getTextOfLatestToast());
        pesa();
        assertNull(shadowOf(p).getNextStartedActivity());
        assertEquals("1.254 x Picanha na chapa (kg) = 112.73", ShadowToast.getTextOfLatestToast());
        assertEquals(5, shadowOf(socket()).getOutputStreamSink().read());
        fecha(p);
        // Both weights are stored as quantities with four decimals.
        assertEquals("0.8000|1.2540", consulta("select copQuantidade from ComandaProduto where copProduto = 22 order by copQuantidade"));
    }

    @Test
    public void semPesoOuComErroDaBalancaNaoVende() throws Exception {
        abre();
        esperaCor(Color.GREEN);
        escolheComanda(p, 0);
        // The "0" line yields the missing-weight error. "ERRO" then fails to parse, and the
        // parser's own message is shown.
        shadowOf(socket()).getInputStreamFeeder().write("0\r\nERRO\r\n".getBytes());
        picanha();
        espera(() -> mensagem().startsWith("Erro"));
        assertEquals("Erro ao ler o peso: a balança não informou o peso.", mensagem());
        picanha();
        espera(() -> mensagem().contains("ERRO"));
        assertEquals("Erro ao ler o peso: For input string: \"ERRO\"", mensagem());
        // No toast names the product, so neither attempt sold anything.
        assertFalse(ShadowToast.getTextOfLatestToast().contains("Picanha"));
    }

    @Test
    public void listaDeBalancasConectaAoEnderecoPareadoOuRecusa() throws Exception {
        abre();
        esperaCor(Color.GREEN);
        // Each menu call refuses for a different reason: no paired device, another paired address,
        // then no address configured.
        shadowOf(adapter()).setEnabled(true);
        menu("O tablet está configurado para utilizar balança bluetooth, porém não foi encontrado nenhum dispositivo bluetooth pareado.");
        shadowOf(adapter()).setBondedDevices(Collections.singleton(adapter().getRemoteDevice("00:11:22:33:44:66")));
        menu("Endereço da balança bluetooth 00:11:22:33:44:55 não encontrado entre os dispositivos bluetooth pareados.");
        Global.Balanca.EnderecoBluetooth = null;
        menu("Endereço da balança bluetooth não foi configurado.");
        Global.Balanca.EnderecoBluetooth = END;
        // With END paired, the same menu entry connects and the toast confirms it.
        shadowOf(adapter()).setBondedDevices(Collections.singleton(adapter().getRemoteDevice(END)));
        ShadowToast.reset();
        shadowOf(p).clickMenuItem(18);
        espera(() -> !Global.Balanca.IsInativo);
        assertEquals("Balança Toledo conectada.", ShadowToast.getTextOfLatestToast());
    }
}
