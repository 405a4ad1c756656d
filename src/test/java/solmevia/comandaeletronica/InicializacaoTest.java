/*
 * Checks the two ways the launcher can end. With a working database, Principal opens connected and
 * with no table or comanda. With an unreachable database, an error is shown, and the configuration
 * screen opens only after the user accepts.
 */
package solmevia.comandaeletronica;

import android.content.Intent;

import org.junit.Test;

import solmevia.comandaeletronica.activities.ConfigEdit;
import solmevia.comandaeletronica.activities.Inicializacao;
import solmevia.comandaeletronica.activities.Principal;
import solmevia.comandaeletronica.common.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InicializacaoTest extends Teste {
    @Test
    public void iniciaConectadoEAbrePrincipalSemMesaNemComanda() {
        Principal p = principal();
        // The server status is "O" once the connection is up.
        espera(() -> texto(p, R.id.lblStatusServidor).equals("O"));
        assertEquals("000", texto(p, R.id.lblMesa));
        assertEquals("000000", texto(p, R.id.lblNoComanda));
        assertEquals("F", texto(p, R.id.lblStatusPedido));
    }

    @Test
    public void bancoQueNaoRespondeMostraOErroEOfereceAsConfiguracoes() {
        Config config = new Config(app());
        // Port 1 on localhost makes the database connection fail at start.
        config.Url = "jdbc:jtds:sqlserver://localhost:1/restaurante";
        config.Grava();
        Inicializacao launcher = inicia();
        assertTrue(mensagem(), mensagem().startsWith("Não foi possível iniciar"));
        // Nothing is started until the error question is answered. Answering yes opens ConfigEdit.
        assertNull(shadowOf(launcher).getNextStartedActivity());
        sim();
        Intent proxima = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ConfigEdit.class.getName(), proxima.getComponent().getClassName());
    }
}
