package solmevia.comandaeletronica;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import solmevia.comandaeletronica.activities.Inicializacao;
import solmevia.comandaeletronica.activities.ListaComandas;
import solmevia.comandaeletronica.activities.Principal;
import solmevia.comandaeletronica.common.Config;
import solmevia.comandaeletronica.common.Global;
import solmevia.comandaeletronica.common.NFCManager;
import solmevia.comandaeletronica.models.PedidoPadrao;
import solmevia.comandaeletronica.uibl.ComandaFacade;
import solmevia.comandaeletronica.uibl.NotifyActions;

import IDTech.MSR.uniMag.uniMagReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric on a fresh stand-in database, from its launcher.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Teste {
    private static final AtomicInteger bancos = new AtomicInteger();
    protected String url;

    @Before
    public void preparaBanco() throws Exception {
        Class.forName("stubs.sqlserver.Driver");
        url = "jdbc:standin:teste" + bancos.incrementAndGet();
        Config config = new Config(RuntimeEnvironment.getApplication());
        config.Url = url;
        config.IdPDA = 1;
        config.Grava();
    }

    /** A device starts each run in a new process: the statics that outlive a test start afresh. */
    @Before
    public void novoProcesso() throws Exception {
        Principal.mPedidoAberto = false;
        Global.NotificadorAcoes = new NotifyActions();
        ComandaFacade.ComandaSelecionada = null;
        ComandaFacade.RecemCriada = false;
        zera(PedidoPadrao.class, "utiliza", false);
        zera(NFCManager.class, "nfcAdapter", null);
        zera(uniMagReader.class, "plugado", false);
    }

    private static void zera(Class<?> classe, String campo, Object valor) throws Exception {
        Field f = classe.getDeclaredField(campo);
        f.setAccessible(true);
        f.set(null, valor);
    }

    /** Runs SQL on the stand-in database, as the back office would. */
    protected void sql(String comando) throws Exception {
        try (Connection c = DriverManager.getConnection(url); Statement st = c.createStatement()) {
            st.execute(comando);
        }
    }

    protected String consulta(String consulta) throws Exception {
        try (Connection c = DriverManager.getConnection(url); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(consulta)) {
            StringBuilder sb = new StringBuilder();
            int colunas = rs.getMetaData().getColumnCount();
            while (rs.next())
                for (int i = 1; i <= colunas; i++)
                    sb.append(sb.length() > 0 ? "|" : "").append(rs.getString(i));
            return sb.toString();
        }
    }

    /** Starts the app from its launcher and returns the launcher, once its loading has ended. */
    protected Inicializacao inicia() {
        final Dialog anterior = ShadowAlertDialog.getLatestAlertDialog();
        final Inicializacao launcher = Robolectric.buildActivity(Inicializacao.class).setup().get();
        espera(() -> launcher.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != anterior);
        return launcher;
    }

    /** Starts the app and opens the screen the launcher started (Principal). */
    protected <T extends Activity> T iniciaTela() {
        return this.<T>iniciaControlador().get();
    }

    /** As iniciaTela, for a test that also sends the screen new intents. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> ActivityController<T> iniciaControlador() {
        Intent proxima = shadowOf(inicia()).getNextStartedActivity();
        assertNotNull("o launcher não abriu a tela principal: " + mensagem(), proxima);
        ActivityController<T> c;
        try {
            c = (ActivityController<T>) Robolectric.buildActivity((Class<T>) Class.forName(proxima.getComponent().getClassName()), proxima);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        c.setup();
        roda();
        return c;
    }

    protected Principal principal() {
        return iniciaTela();
    }

    /** Runs the main looper until the condition holds, letting the app's threads work. */
    protected static void espera(BooleanSupplier condicao) {
        long fim = System.currentTimeMillis() + 20000;
        while (!condicao.getAsBoolean()) {
            assertTrue("tempo esgotado", System.currentTimeMillis() < fim);
            roda();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        roda();
    }

    protected static void roda() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static AlertDialog dialogo() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String mensagem() {
        AlertDialog d = dialogo();
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    /** Answers the latest dialog: types the text, if any, and presses the button. */
    protected static void responde(String texto, int botao) {
        AlertDialog d = dialogo();
        if (texto != null)
            ((EditText) shadowOf(d).getView()).setText(texto);
        d.getButton(botao).performClick();
        roda();
    }

    protected static void digita(String texto) {
        responde(texto, DialogInterface.BUTTON_POSITIVE);
    }

    protected static void sim() {
        responde(null, DialogInterface.BUTTON_POSITIVE);
    }

    /** Builds the next activity that the screen started, which must be of this class. */
    protected static <T extends Activity> T abre(Activity tela, Class<T> classe) {
        Intent intent = shadowOf(tela).getNextStartedActivity();
        assertEquals(classe.getName(), intent.getComponent().getClassName());
        T aberta = Robolectric.buildActivity(classe, intent).setup().get();
        roda();
        return aberta;
    }

    /** Hands the finished activity's result back to the screen that started it. */
    protected static void devolve(Activity tela, Activity aberta) {
        assertTrue(aberta.isFinishing());
        shadowOf(tela).receiveResult(aberta.getIntent(), shadowOf(aberta).getResultCode(), shadowOf(aberta).getResultIntent());
        roda();
    }

    /** Taps these buttons of the group's product grid, in turn. */
    protected static void vende(Principal p, int grupo, int... botoes) {
        p.AtualizaGridProdutos(grupo);
        GridView g = p.findViewById(R.id.gridView1);
        for (int b : botoes) {
            shadowOf(g).populateItems();
            g.getChildAt(b).performClick();
            roda();
        }
    }

    /** Fechar, then waits until the order is saved and the status reads F. */
    protected static void fecha(Principal p) {
        clica(p, R.id.btnFecharPedido);
        espera(() -> "F".equals(texto(p, R.id.lblStatusPedido)));
    }

    /** Mesa 1, then the comanda on that row of its list (0: 1002, 1: 1001). */
    protected static Principal escolheComanda(Principal p, int linha) {
        clica(p, R.id.btnMesa);
        digita("1");
        ListaComandas lista = abre(p, ListaComandas.class);
        ListView l = lista.findViewById(R.id.lista);
        shadowOf(l).populateItems();
        l.getChildAt(linha).performClick();
        devolve(p, lista);
        return p;
    }

    protected static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void clica(Activity a, int id) {
        a.findViewById(id).performClick();
        roda();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
