/*
 * Covers the main screen's configuration and its start-up behaviour. The tests check settings
 * saved for the next start, the default order that padrao inserts for table 7 and sells on start
 * and after saving, and an NFC tag with a default order that opens a success screen that closes
 * itself. They also check the exit confirmation, exit refused for a blocked table, and license
 * broadcasts that end the app when expired.
 */
package solmevia.comandaeletronica;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import solmevia.comandaeletronica.activities.ConfigEdit;
import solmevia.comandaeletronica.activities.MenuAmbiente;
import solmevia.comandaeletronica.activities.PedidoSuccess;
import solmevia.comandaeletronica.activities.Principal;
import solmevia.comandaeletronica.common.Global;
import solmevia.comandaeletronica.data.ComandaProduto;
import solmevia.comandaeletronica.services.LicenseToken;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ConfigPadraoTest extends Teste {
    private void padrao() throws Exception {
        // Row 1 gets comanda type 1, default table 7 and NFC comandas.
        sql("update PDA set pdaTipoComanda = 1, pdaMesaPadrao = 7, pdaUtilizaComandaNFC = 1 where idPDA = 1");
        // Four default-order rows are inserted. The assertions show that only products 10, with
        // quantity 2, and 11, with quantity 1, are sold.
        sql("insert into PedidoPadrao values (1, 10, 2, 1, null), (2, 11, 1, 1, 1), (3, 12, 1, 2, null), (4, 21, 1, 1, 0)");
    }

    /**
     * Lists each item of the current comanda as "id x quantity" followed by a space, for example
     * "10x2.0 11x1.0 ".
     */
    private static String itens() {
        String s = "";
        for (ComandaProduto cp : Global.MesaAtual.getComanda().getPedidos())
            s += cp.IdProduto + "x" + cp.quantidade + " ";
        return s;
    }

    private static String campo(ConfigEdit c, int id) {
        return ((EditText) c.findViewById(id)).getText().toString();
    }

    @Test
    public void configMostraEGravaOQueOProximoInicioUsa() throws Exception {
        sql("update PDA set pdaPermiteSelecionarAmbiente = 1");
        Principal p = principal();
        shadowOf(p).clickMenuItem(16);
        ConfigEdit c = abre(p, ConfigEdit.class);
        // The form starts with the test URL, an empty user and password, and PDA id 1.
        assertEquals(url + "|||1", campo(c, R.id.txtUrl) + "|" + campo(c, R.id.txtUsuario) + "|" + campo(c, R.id.txtSenha) + "|" + campo(c, R.id.txtIdPDA));
        ((EditText) c.findViewById(R.id.txtUsuario)).setText("garcom");
        ((EditText) c.findViewById(R.id.txtSenha)).setText("s3nha");
        ((EditText) c.findViewById(R.id.txtIdPDA)).setText("2");
        clica(c, R.id.btnSalvar);
        // Saving finishes the configuration screen.
        assertTrue(c.isFinishing());
        shadowOf(p).clickMenuItem(17);
        MenuAmbiente ma = abre(p, MenuAmbiente.class);
        // Choosing the second environment row stores environment 2, which is asserted below.
        ProdutosTest.toca(ma.findViewById(R.id.lista), 1);
        devolve(p, ma);
        // PDA 2 gets comanda type 0, so the table button is hidden only if the next start reads
        // the saved id.
        sql("update PDA set pdaTipoComanda = 0 where idPDA = 2");
        Principal p2 = principal();
        assertEquals(android.view.View.GONE, p2.findViewById(R.id.btnMesa).getVisibility());
        assertEquals("garcom|s3nha|2|2", Global.getConfig().Usuario + "|" + Global.getConfig().Senha + "|" + Global.IdPDA + "|" + Global.Ambiente);
    }

    @Test
    public void pedidoPadraoVendidoNoInicioEAposGravarNaoAposCancelar() throws Exception {
        padrao();
        Principal p = principal();
        // Start-up already opened table 7, and the order shows as open ("A").
        assertEquals("7|A", texto(p, R.id.lblMesa) + "|" + texto(p, R.id.lblStatusPedido));
        assertEquals("10x2.0 11x1.0 ", itens());
        clica(p, R.id.btnFecharPedido);
        espera(() -> ShadowToast.showedToast("Pedido Gravado"));
        // Saving stores both default items under table 7. The screen keeps the same table and
        // items afterwards.
        assertEquals("10|2.0000|11|1.0000", consulta("select copProduto, copQuantidade from ComandaProduto join Comanda on idComanda = copComanda where comMesa = 7 order by copProduto"));
        assertEquals("7|A", texto(p, R.id.lblMesa) + "|" + texto(p, R.id.lblStatusPedido));
        assertEquals("10x2.0 11x1.0 ", itens());
        clica(p, R.id.btnCancelarPedido);
        sim();
        // Cancelling clears the table to "000", closes the order ("F") and deselects the comanda.
        assertEquals("000|F", texto(p, R.id.lblMesa) + "|" + texto(p, R.id.lblStatusPedido));
        assertFalse(Global.MesaAtual.getComandaSelecionada());
    }

    @Test
    public void tagComPedidoPadraoAbrePedidoSuccessQuePiscaEFecha() throws Exception {
        padrao();
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
        ActivityController<Principal> c = iniciaControlador();
        Tag tag = Tag.createMockTag(new byte[]{0x12, 0x34, 0x56}, new int[]{1}, new Bundle[]{new Bundle()}, 1);
        c.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        roda();
        PedidoSuccess s = abre(c.get(), PedidoSuccess.class);
        // The success screen shows a green background and stays open until one second of
        // main-looper time passes.
        assertEquals(Color.GREEN, ((ColorDrawable) ((ViewGroup) s.findViewById(android.R.id.content)).getChildAt(0).getBackground()).getColor());
        assertFalse(s.isFinishing());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(s.isFinishing());
    }

    @Test
    public void sairPerguntaNaoFicaSimEncerra() {
        Principal p = principal();
        shadowOf(p).clickMenuItem(14);
        assertEquals("Deseja sair do programa?", mensagem());
        // Answering no keeps the app open. The back button asks the same question.
        responde(null, android.content.DialogInterface.BUTTON_NEGATIVE);
        assertFalse(p.isFinishing());
        p.onBackPressed();
        assertEquals("Deseja sair do programa?", mensagem());
        sim();
        assertTrue(p.isFinishing());
    }

    @Test
    public void sairRecusadoComMesaBloqueada() throws Exception {
        // Grouping orders by table, together with a blocked table on comanda 1, makes exit refuse
        // with the table's description.
        sql("update PDA set pdaTipoComanda = 0, pdaAgrupaPedidoMesa = 1 where idPDA = 1");
        sql("update Comanda set comMesaBloqueada = 1, comDescrMesa = '12' where idComanda = 1");
        Principal p = principal();
        shadowOf(p).clickMenuItem(14);
        assertEquals("Você deve desbloquear a Mesa [12] antes de encerrar o programa!", mensagem());
        assertFalse(p.isFinishing());
    }

    @Test
    public void licencaInvalidaMostraMensagemEFecha() {
        Principal p = principal();
        String acao = "solmevia.comandaeletronica.services.licensemonitorservice.ACTION_LICENSE_RESULT";
        // A broadcast without a license and one with a valid license both show nothing. Only the
        // expired license shows its text and closes the app after the answer.
        app().sendBroadcast(new Intent(acao));
        app().sendBroadcast(new Intent(acao).putExtra("License", new LicenseToken(System.currentTimeMillis() + 60000, "Válida")));
        roda();
        assertNull(mensagem());
        app().sendBroadcast(new Intent(acao).putExtra("License", new LicenseToken(System.currentTimeMillis() - 1, "Licença expirada")));
        roda();
        assertEquals("Licença expirada", mensagem());
        assertFalse(p.isFinishing());
        sim();
        assertTrue(p.isFinishing());
    }
}
