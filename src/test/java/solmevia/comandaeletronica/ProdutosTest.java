/*
 * Tests the groups menu, the product grid it fills and the product search on a fresh database,
 * using the helpers of Teste. Each test first opens comanda 1002 of table 1 through
 * escolheComanda. A chosen group or product reaches Principal only when devolve hands back the
 * finished screen's result. Only after that are the grid and the toast checked.
 */
package solmevia.comandaeletronica;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import solmevia.comandaeletronica.activities.MenuGrupos;
import solmevia.comandaeletronica.activities.PesquisaProdutos;
import solmevia.comandaeletronica.activities.Principal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Groups, the product grid and the product search. */
public class ProdutosTest extends Teste {
    /**
     * Before each tap the list is populated again, because a tap can swap the list's contents
     * (groups for subgroups) and the earlier child views would then be stale.
     */
    static void toca(ListView l, int... posicoes) {
        for (int i : posicoes) {
            shadowOf(l).populateItems();
            l.performItemClick(l.getChildAt(i), i, 0);
            roda();
        }
    }

    /**
     * Joins every item's text with commas and no spaces, so one assertEquals can check both the
     * contents and the order.
     */
    static String itens(ListView l) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < l.getCount(); i++)
            sb.append(i > 0 ? "," : "").append(l.getItemAtPosition(i));
        return sb.toString();
    }

    /** Groups button, then the rows tapped in turn; returns the grid. */
    static GridView grupo(Principal p, int... posicoes) {
        // Taps the group rows in order, returns the result to Principal, then populates the grid
        // so that getChildAt finds its buttons.
        clica(p, R.id.btnGrupos);
        MenuGrupos mg = abre(p, MenuGrupos.class);
        toca((ListView) mg.findViewById(R.id.lista), posicoes);
        devolve(p, mg);
        GridView g = p.findViewById(R.id.gridView1);
        shadowOf(g).populateItems();
        return g;
    }

    @Test
    public void gruposLevamAosSubgruposEEnchemAGradeComAsCores() throws Exception {
        // Product 40 is moved to group 2 before the screen loads, so the grid built below reflects
        // the change.
        sql("update Produto set proGrupoProduto = 2 where idProduto = 40");
        sql("update PDA set pdaAmbiente = 2 where idPDA = 1");
        Principal p = escolheComanda(principal(), 0);
        clica(p, R.id.btnGrupos);
        MenuGrupos mg = abre(p, MenuGrupos.class);
        ListView l = mg.findViewById(R.id.lista);
        assertEquals("Adicionais,Bebidas,Lanches,Pizzas,Porções,Sobremesas", itens(l));
        // Row 1, Bebidas, replaces the list with its subgroups and keeps the menu open.
        toca(l, 1);
        assertEquals("Cervejas,Refrigerantes", itens(l));
        assertFalse(mg.isFinishing());
        // Row 1 of the subgroups, Refrigerantes, finishes the menu, which devolve asserts.
        toca(l, 1);
        devolve(p, mg);

        GridView g = p.findViewById(R.id.gridView1);
        shadowOf(g).populateItems();
        assertEquals(2, g.getChildCount());
        Button coca = (Button) g.getChildAt(0), guarana = (Button) g.getChildAt(1);
        assertEquals("Coca-Cola", coca.getText().toString());
        // Coca-Cola's button gets a red background with white text, while Guaraná keeps a
        // background that is not a plain colour.
        assertEquals(Color.RED, ((ColorDrawable) coca.getBackground()).getColor());
        assertEquals(Color.WHITE, coca.getCurrentTextColor());
        assertEquals("Guaraná lata 350ml", guarana.getText().toString());
        assertFalse(guarana.getBackground() instanceof ColorDrawable);

        coca.performClick();
        roda();
        // The price here is 6.50, against 5.00 in the search test; the two updates at the top are
        // the only setup difference.
        assertEquals("1 x Coca-Cola = 6.50", ShadowToast.getTextOfLatestToast());
        // Row 5 at the top level, Sobremesas, leads to an empty grid.
        assertEquals(0, grupo(p, 5).getChildCount());
    }

    @Test
    public void pesquisaListaOsProdutosEVendeOEscolhido() {
        Principal p = escolheComanda(principal(), 0);
        clica(p, R.id.btnPesquisarProduto);
        PesquisaProdutos pp = abre(p, PesquisaProdutos.class);
        EditText txt = pp.findViewById(R.id.txtPesquisa);
        ListView l = pp.findViewById(R.id.lista);
        // Each of these terms lists no product; the term is passed as the assertion message to
        // show which one failed.
        for (String s : new String[]{"xyz", "vinho", "suco"}) {
            txt.setText(s);
            clica(pp, R.id.btnPesquisar);
            assertEquals(s, 0, l.getCount());
        }
        txt.setText("coca");
        clica(pp, R.id.btnPesquisar);
        // A search for a single space still leaves only Coca-Cola listed, so a blank term does not
        // list every product.
        txt.setText(" ");
        clica(pp, R.id.btnPesquisar);
        assertEquals("Coca-Cola", itens(l));
        // Tapping the found product finishes the search screen, and Principal sells one unit once
        // the result is handed back.
        toca(l, 0);
        devolve(p, pp);
        assertEquals("1 x Coca-Cola = 5.00", ShadowToast.getTextOfLatestToast());
        assertEquals("A", texto(p, R.id.lblStatusPedido));
    }
}
