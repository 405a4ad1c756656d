/*
 * Exercises the three ways Principal can receive a comanda number from hardware: a magnetic card
 * swipe, a barcode scan returned by CaptureActivity, and an NFC tag delivered as a new intent.
 * Each test turns one reader flag on in the PDA row with pdaTipoComanda set to 0, drives the
 * screen, and checks the number in lblNoComanda along with toasts and dialog messages. Whether a
 * magnetic reader is attached is static state of uniMagReader, toggled by its own methods rather
 * than through the activity.
 */
package solmevia.comandaeletronica;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import IDTech.MSR.uniMag.uniMagReader;
import jim.h.common.android.zxinglib.CaptureActivity;
import solmevia.comandaeletronica.activities.Principal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LeitoresTest extends Teste {
    /** The title of the reader's dialog on screen, or null. */
    static String dialogoLeitor() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives null both when no dialog was ever shown and when the latest one is dismissed, so a
        // test can assert that the swipe dialog closed; String.valueOf turns the CharSequence
        // title into a String for assertEquals.
        return d != null && d.isShowing() ? String.valueOf(shadowOf(d).getTitle()) : null;
    }

    @Test
    public void comandaPorCartaoMagnetico() throws Exception {
        sql("update PDA set pdaPossuiLeitorMagnetico = 1, pdaTipoComanda = 0 where idPDA = 1");
        Principal p = principal();
        // The reader's default configuration file is in the app's files directory as soon as
        // Principal has started, before any swipe.
        assertTrue(new File(p.getFilesDir(), "idt_unimagcfg_default.xml").exists());
        clica(p, R.id.btnComanda);
        // With no reader attached, the comanda button gives a message instead of the swipe dialog;
        // only the start of its text is fixed here.
        assertTrue(mensagem(), mensagem().startsWith("Leitor desconectado!"));

        uniMagReader.attachReader();
        roda();
        assertEquals("Leitor conectado!", ShadowToast.getTextOfLatestToast());
        clica(p, R.id.btnComanda);
        assertEquals("Passe o cartão...", dialogoLeitor());
        // The two tracks here carry different values, and the asserts below show the swipe is
        // ignored: the dialog stays open and the number stays 000000, while the next swipe with
        // equal tracks is accepted.
        uniMagReader.swipe("%1234?;5678?");
        roda();
        assertEquals("Passe o cartão...", dialogoLeitor());
        assertEquals("000000", texto(p, R.id.lblNoComanda));
        uniMagReader.swipe("%1234?;1234?");
        roda();
        assertNull(dialogoLeitor());
        assertEquals("Comanda: 1234", ShadowToast.getTextOfLatestToast());
        assertEquals("1234", texto(p, R.id.lblNoComanda));

        clica(p, R.id.btnComanda);
        // Cancelling the swipe dialog falls back to asking for the number by hand.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        roda();
        assertEquals("Informe o número da comanda:", mensagem());
    }

    /**
     * Taps the comanda button, checks that the scanner activity was started, and hands its result
     * back; a null code returns RESULT_CANCELED, any other code returns RESULT_OK with the code
     * under the SCAN_RESULT extra.
     */
    private static void escaneia(Principal p, String codigo) {
        clica(p, R.id.btnComanda);
        Intent scan = shadowOf(p).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(p).receiveResult(scan, codigo == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", codigo));
        roda();
    }

    @Test
    public void comandaPorCodigoDeBarras() throws Exception {
        sql("update PDA set pdaPossuiLeitorCodBar = 1, pdaTipoComanda = 0 where idPDA = 1");
        Principal p = principal();
        escaneia(p, "1234");
        assertEquals("1234", texto(p, R.id.lblNoComanda));
        // Scanned text that is not a number is refused with an offer to type it in; answering yes
        // opens the number prompt.
        escaneia(p, "abc");
        assertEquals("Comanda [abc] inválida, informar manualmente?", mensagem());
        sim();
        assertEquals("Informe o número da comanda:", mensagem());
        // A cancelled scan only shows a toast.
        escaneia(p, null);
        assertEquals("Código inválido ou inexistente.", ShadowToast.getTextOfLatestToast());
    }

    /** Taps a tag with this id, delivered under this action, and returns the comanda on screen. */
    private static String aproxima(ActivityController<Principal> c, String acao, byte[] id) {
        // createMockTag builds a tag carrying only these id bytes and no technologies; delivering
        // it through the controller's newIntent is how the already running activity receives it.
        c.newIntent(new Intent(acao).putExtra(NfcAdapter.EXTRA_TAG, Tag.createMockTag(id, new int[0], new Bundle[0], 0)));
        roda();
        return texto(c.get(), R.id.lblNoComanda);
    }

    @Test
    public void comandaPorTagNfc() throws Exception {
        sql("update PDA set pdaUtilizaComandaNFC = 1, pdaTipoComanda = 0 where idPDA = 1");
        // Principal sets up NFC only when the package manager reports the NFC feature; with it
        // present, start-up shows one toast for initialisation and one saying NFC is not enabled
        // on the device.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ActivityController<Principal> c = iniciaControlador();
        assertTrue(ShadowToast.showedToast("NFC inicializado."));
        assertTrue(ShadowToast.showedToast("NFC não está ativado!."));
        // Id 0x05E2FA12 = 98761234, whose bytes the tag gives in reverse order.
        assertEquals("1234", aproxima(c, NfcAdapter.ACTION_TAG_DISCOVERED, new byte[]{0x12, (byte) 0xFA, (byte) 0xE2, 0x05}));
        // A card with NDEF data comes under its own action; 0x05E308C8 = 98765000.
        assertEquals("5000", aproxima(c, NfcAdapter.ACTION_NDEF_DISCOVERED, new byte[]{(byte) 0xC8, 0x08, (byte) 0xE3, 0x05}));
        // A 10-byte id, 0x0A09080706050402E4D2, passes a long; its last digits still give 1234.
        assertEquals("1234", aproxima(c, NfcAdapter.ACTION_TECH_DISCOVERED, new byte[]{(byte) 0xD2, (byte) 0xE4, 2, 4, 5, 6, 7, 8, 9, 10}));
    }
}
