package solmevia.comandaeletronica.data;

import solmevia.comandaeletronica.common.Excecao;
import solmevia.comandaeletronica.common.Global;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class MontagemDB {
    public final ArrayList<MontagemObs> LoadAllMontagemObs() {
        ResultSet dr = null;
        try {
            ArrayList<MontagemObs> ret = new ArrayList<>();
            dr = Global.getDB().ExecutaQuery("select idMontagemObs, mtoMontagem, mtoDescricao from MontagemObs order by mtoDescricao");
            while (dr.next()) {
                MontagemObs mo = new MontagemObs();
                mo.idMontagemObs = dr.getInt("idMontagemObs");
                mo.idMontagemItem = dr.getInt("mtoMontagem");
                mo.Descricao = dr.getString("mtoDescricao");
                ret.add(mo);
            }
            return ret;
        } catch (SQLException e) {
            throw new Excecao(e);
        } finally {
            DBCon.CloseDataReaderWithoutErrors(dr);
        }
    }

    /**
     * The items that can go into the product.
     */
    public final ArrayList<Montagem> LoadByProduto(int idProduto) {
        ResultSet dr = null;
        try {
            ArrayList<Montagem> ret = new ArrayList<>();
            dr = Global.getDB().ExecutaQuery("select idMontagem, mtgDescricao, mtgValorUnitario from Montagem where mtgProduto = ? order by mtgDescricao", idProduto);
            while (dr.next()) {
                Montagem m = new Montagem();
                m.idMontagem = dr.getInt("idMontagem");
                m.Descricao = dr.getString("mtgDescricao");
                m.ValorUnitario = dr.getDouble("mtgValorUnitario");
                ret.add(m);
            }
            return ret;
        } catch (SQLException e) {
            throw new Excecao(e);
        } finally {
            DBCon.CloseDataReaderWithoutErrors(dr);
        }
    }
}
