/*
 * Drives the "Magnético" options submenu of Principal: reader auto-configuration, the connect
 * command, reloading the reader's XML configuration through FileDialog, and logging. A RoboMenu is
 * filled by onCreateOptionsMenu and items are chosen by title, so the check marks read back are
 * the ones Principal set on those items. Reader attachment and the configuration path last given
 * to the reader are static state of uniMagReader, read by reflection, while the saved auto-config
 * profile is read through ProfileDatabase. Auto config runs on timers, so tests advance the main
 * looper clock explicitly between steps.
 */
package solmevia.comandaeletronica;

import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import IDTech.MSR.uniMag.uniMagReader;
import solmevia.comandaeletronica.activities.FileDialog;
import solmevia.comandaeletronica.activities.Principal;
import solmevia.comandaeletronica.data.ProfileDatabase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MagneticoTest extends Teste {
    private Principal p;
    /**
     * Filled by abre; escolhe and item look items up in it, so it must belong to the current
     * Principal.
     */
    private RoboMenu menu;

    /**
     * Each call builds a new Principal and a new menu, which is how a test checks what a fresh
     * screen reads back.
     */
    private void abre() throws Exception {
        sql("update PDA set pdaPossuiLeitorMagnetico = 1, pdaTipoComanda = 0, pdaPedeNome = 1 where idPDA = 1");
        p = principal();
        menu = new RoboMenu(p);
        p.onCreateOptionsMenu(menu);
    }

    private static MenuItem item(Menu m, String titulo) {
        MenuItem achado = null;
        for (int i = 0; i < m.size() && achado == null; i++) {
            MenuItem it = m.getItem(i);
            // Depth-first search by exact title; an item with a submenu is searched recursively,
            // the loop stops at the first match, and null comes back when no item has the title.
            achado = titulo.equals(it.getTitle()) ? it : it.hasSubMenu() ? item(it.getSubMenu(), titulo) : null;
        }
        return achado;
    }

    /** Opens the "Magnético" submenu and chooses the item. */
    private MenuItem escolhe(String titulo) {
        // The submenu is selected first, as a user would; later asserts show that Principal
        // refreshes the check marks at this point.
        p.onOptionsItemSelected(item(menu, "Magnético"));
        MenuItem it = item(menu, titulo);
        p.onOptionsItemSelected(it);
        roda();
        return it;
    }

    /** The configuration file that the stand-in reader was given last. */
    private static String xmlDoLeitor() throws Exception {
        // Reads the private static field ativo, then the arquivoXml field of the object it holds;
        // both fields must be made accessible before get.
        Field ativo = uniMagReader.class.getDeclaredField("ativo"), xml = uniMagReader.class.getDeclaredField("arquivoXml");
        ativo.setAccessible(true);
        xml.setAccessible(true);
        return (String) xml.get(ativo.get(null));
    }

    private static void passa(int segundos) {
        // Runs every main-looper task that falls due within the given number of seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(segundos));
    }

    @Test
    public void perfilDoAutoConfigGuardadoAposReinicio() throws Exception {
        abre();
        // With no saved profile the item stays unchecked and a message asks for auto config first.
        assertFalse(escolhe("Usar Auto Config.").isChecked());
        assertEquals("No profile found. Please run AutoConfig first.", mensagem());
        escolhe("Iniciar Auto Config");
        // Auto config started with no reader attached leaves the status label empty after 7
        // seconds and saves no profile.
        passa(7);
        assertEquals("", texto(p, R.id.lblNome));
        assertFalse(new ProfileDatabase(app()).updateProfileFromDB());
        uniMagReader.attachReader();
        roda();
        escolhe("Iniciar Auto Config");
        passa(2);
        // With a reader attached the label shows 40% after 2 seconds; 5 more seconds finish the
        // run and save a profile with a frequency of 48000.
        assertEquals("Auto Config: 40%", texto(p, R.id.lblNome));
        passa(5);
        ProfileDatabase db = new ProfileDatabase(app());
        assertTrue(db.updateProfileFromDB());
        assertEquals(48000, db.getProfile().getFrequencia());

        // The profile must survive the restart, so choosing the item now checks it.
        novoProcesso(); // the reader unplugged, the app started again
        abre();
        assertTrue(escolhe("Usar Auto Config.").isChecked());

        // A further new screen reads the setting back: the item is already checked when the
        // submenu opens, and ProfileDatabase reports it on.
        abre();
        p.onOptionsItemSelected(item(menu, "Magnético"));
        assertTrue(item(menu, "Usar Auto Config.").isChecked());
        assertTrue(new ProfileDatabase(app()).getIsUseAutoConfigProfile());
    }

    @Test
    public void ramosDoSubmenuMagnetico() throws Exception {
        abre();
        // The first choice checks the item, but reopening the submenu shows it unchecked; choosing
        // again brings a warning, and confirming leaves it checked.
        MenuItem comando = escolhe("Comando para conectar");
        assertTrue(comando.isChecked());
        p.onOptionsItemSelected(item(menu, "Magnético"));
        assertFalse(comando.isChecked());
        escolhe("Comando para conectar");
        assertTrue(mensagem(), mensagem().startsWith("Please note that older generation"));
        sim();
        p.onOptionsItemSelected(item(menu, "Magnético"));
        assertTrue(comando.isChecked());

        // With external storage mounted, Reload XML starts FileDialog at the storage root.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File raiz = Environment.getExternalStorageDirectory();
        new File(raiz, "leitor").mkdirs();
        File xml = new File(raiz, "leitor/perfil.xml");
        xml.createNewFile();
        escolhe("Reload XML");
        FileDialog fd = abre(p, FileDialog.class);
        assertEquals(raiz.getPath(), fd.getIntent().getStringExtra("START_PATH"));
        // FileDialog's list is the first child of its content view; position 1 is the leitor
        // folder, and clicking it moves into that folder, where position 1 becomes the XML file.
        ListView lista = (ListView) ((android.view.ViewGroup) fd.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(new File(raiz, "leitor"), lista.getItemAtPosition(1));
        lista.performItemClick(null, 1, 1);
        assertEquals(xml, lista.getItemAtPosition(1));
        lista.performItemClick(null, 1, 1);
        // Picking the file does not change the reader yet; the new path reaches it only when
        // FileDialog's result is returned to Principal, and backing out of a second dialog keeps
        // that path.
        assertTrue(xmlDoLeitor().endsWith("idt_unimagcfg_default.xml"));
        devolve(p, fd);
        assertEquals(xml.getPath(), xmlDoLeitor());
        escolhe("Reload XML");
        fd = abre(p, FileDialog.class);
        fd.onBackPressed();
        devolve(p, fd);
        assertEquals(xml.getPath(), xmlDoLeitor());

        uniMagReader.attachReader();
        roda();
        assertFalse(escolhe("Ativar log.").isChecked());
        // Before the comanda button is tapped, choosing the item leaves it unchecked; after it,
        // each choice turns logging on or off.
        clica(p, R.id.btnComanda);
        assertTrue(escolhe("Ativar log.").isChecked());
        assertFalse(escolhe("Ativar log.").isChecked());
        escolhe("Usar Auto Config.");
        // Auto config refuses to be enabled while a reader is attached.
        assertEquals("Por favor, desconecte o leitor magnético para prosseguir.", mensagem());

        escolhe("Iniciar Auto Config");
        passa(2);
        // Toasts are cleared here so the connect toast checked below can only come from stopping
        // auto config.
        ShadowToast.reset();
        escolhe("Parar Auto Config");
        passa(7);
        assertEquals("", texto(p, R.id.lblNome));
        assertTrue(ShadowToast.showedToast("Leitor conectado!"));
        // A run stopped before completion saves no profile.
        assertFalse(new ProfileDatabase(app()).updateProfileFromDB());

        // A run left to complete with the reader attached saves a profile and announces the
        // connected reader.
        escolhe("Iniciar Auto Config");
        ShadowToast.reset();
        passa(7);
        assertTrue(new ProfileDatabase(app()).updateProfileFromDB());
        assertTrue(ShadowToast.showedToast("Leitor magnético conectado: Stand-in / UniMag"));
    }
}
