/*
 * Reads a table's open comandas through the shared connection's Lista, building each Comanda from
 * one row of a single query. BuscaAbertas holds the query and appends a caller's filter to its
 * where clause. GetTodasComandasAbertas filters it by table, and BuscaUltimaComandaAberta keeps
 * the first row of that list.
 */
package solmevia.comandaeletronica.data;

import solmevia.comandaeletronica.common.Global;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class ComandaDB {
    /**
     * The most recently opened comanda of the table, or null.
     */
    public final Comanda BuscaUltimaComandaAberta(int idMesa) {
        ArrayList<Comanda> lista = GetTodasComandasAbertas(idMesa);
        // The list is sorted by opening time, newest first, so index 0 is the latest comanda; an
        // empty list gives null.
        return lista.isEmpty() ? null : lista.get(0);
    }

    /**
     * The table's open comandas, the most recent first.
     */
    public final ArrayList<Comanda> GetTodasComandasAbertas(int idMesa) {
        return BuscaAbertas(" and comMesa = ?", idMesa);
    }

    /**
     * Open comandas matching the filter. ValorConsumo is the total of their saved items.
     */
    final ArrayList<Comanda> BuscaAbertas(String filtro, Object... parametros) {
        // filtro is pasted as SQL text after "c.comStatus = 1", so it must start with " and"; its
        // ? marks take parametros in order. The left join keeps comandas whose table has no Mesas
        // row, and NoMesa then falls back to the comMesa id.
        return Global.getDB().Lista(
                    " select c.*, isnull(m.mesNumero, c.comMesa) as NoMesa, " +
                    "        (select isnull(sum(copValorTotal), 0) from ComandaProduto where copComanda = c.idComanda and copStatus = 1) as ValorConsumo " +
                    " from Comanda c left join Mesas m on m.idMesa = c.comMesa " +
                    " where c.comStatus = 1 " + filtro + " order by c.comAbertura desc", new DBCon.Leitor<Comanda>() {
            public Comanda Le(ResultSet dr) throws SQLException {
                Comanda c = new Comanda(dr.getInt("comMesa"), dr.getInt("NoMesa"));
                c.id_comanda = dr.getInt("idComanda");
                c.no_comanda = dr.getLong("comNumero");
                c.hr_abertura = dr.getTimestamp("comAbertura");
                c.NomeCliente = dr.getString("comNomeCliente");
                c.IdCliente = dr.getInt("comCliente");
                c.NumeroPessoas = dr.getInt("comPessoas");
                c.DescrMesa = dr.getString("comDescrMesa");
                // The stored number is taken as a position in TipoDoCartao's declaration order, so
                // reordering that enum changes how saved comandas are read.
                c.TipoCartao = Global.TipoDoCartao.values()[dr.getInt("comTipoCartao")];
                c.PrivilegioMinimo = dr.getInt("comPrivilegioMinimo");
                c.ValorConsumo = dr.getDouble("ValorConsumo");
                return c;
            }
        }, parametros);
    }
}
