/*
 * Loads montagem data through the shared connection: every montagem observation in one list, and
 * the montagem items of one product. Each method maps rows to objects with a DBCon.Leitor and
 * returns them sorted by description.
 */
package solmevia.comandaeletronica.data;

import solmevia.comandaeletronica.common.Global;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class MontagemDB {
    public final ArrayList<MontagemObs> LoadAllMontagemObs() {
        // There is no filter, so the observations of every montagem come back together.
        // idMontagemItem, read from mtoMontagem, tells which montagem each one belongs to.
        return Global.getDB().Lista("select idMontagemObs, mtoMontagem, mtoDescricao from MontagemObs order by mtoDescricao", new DBCon.Leitor<MontagemObs>() {
            public MontagemObs Le(ResultSet dr) throws SQLException {
                MontagemObs mo = new MontagemObs();
                mo.idMontagemObs = dr.getInt("idMontagemObs");
                mo.idMontagemItem = dr.getInt("mtoMontagem");
                mo.Descricao = dr.getString("mtoDescricao");
                return mo;
            }
        });
    }

    /**
     * The items that can go into the product.
     */
    public final ArrayList<Montagem> LoadByProduto(int idProduto) {
        // A product with no montagem rows gives an empty list, not null.
        return Global.getDB().Lista("select idMontagem, mtgDescricao, mtgValorUnitario from Montagem where mtgProduto = ? order by mtgDescricao", new DBCon.Leitor<Montagem>() {
            public Montagem Le(ResultSet dr) throws SQLException {
                Montagem m = new Montagem();
                m.idMontagem = dr.getInt("idMontagem");
                m.Descricao = dr.getString("mtgDescricao");
                m.ValorUnitario = dr.getDouble("mtgValorUnitario");
                return m;
            }
        }, idProduto);
    }
}
