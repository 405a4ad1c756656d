package solmevia.comandaeletronica.data;

import solmevia.comandaeletronica.common.Global;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class MesaDB {
    /**
     * The table whose comandas are locked by a grouped order (AgrupaPedidoMesa), or "".
     */
    public final String getMesaBloqueada() {
        String ret = Consulta("select top 1 comDescrMesa from Comanda where comMesaBloqueada = 1 and comStatus = 1");
        return ret == null ? "" : ret;
    }

    /**
     * The table's operation: 0 free, 1 pré-conta, 2 pagamento, 3 bloqueada.
     */
    public final int GetOperacao(int idMesa) {
        return Global.getInt(Consulta("select isnull(mesOperacao, 0) from Mesas where idMesa = ?", idMesa));
    }

    /**
     * The table with that number, or null.
     */
    public final Mesa BuscaMesa(int numero) {
        String id = Consulta("select idMesa from Mesas where mesNumero = ?", numero);
        return id == null ? null : new Mesa(Global.getInt(id), numero);
    }

    private String Consulta(String sql, Object... parametros) {
        ArrayList<String> ret = Global.getDB().Lista(sql, new DBCon.Leitor<String>() {
            public String Le(ResultSet dr) throws SQLException {
                return dr.getString(1);
            }
        }, parametros);
        return ret.isEmpty() ? null : ret.get(0);
    }
}
