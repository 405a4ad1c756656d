/*
 * Lists services from the Servico table through the shared connection, sorted by id. It returns
 * either all services or those allowed for one ambiente. Both public methods share one query and
 * row reader and differ only in the where clause.
 */
package solmevia.comandaeletronica.data;

import solmevia.comandaeletronica.common.Global;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class ServicoDB {
    public final ArrayList<Servico> ListTodosServicos() {
        return Lista("", new Object[0]);
    }

    /**
     * The services of an ambiente, and those of no ambiente in particular.
     */
    public final ArrayList<Servico> ListTodosServicos(int idAmbiente) {
        // Rows with a null srvAmbiente match any id, so they are listed alongside the ambiente's
        // own services.
        return Lista(" where srvAmbiente is null or srvAmbiente = ?", new Object[]{idAmbiente});
    }

    private ArrayList<Servico> Lista(String where, Object[] parametros) {
        return Global.getDB().Lista("select idServico, srvDescricao, srvPercentual, srvValor, srvExtra from Servico" + where + " order by idServico", new DBCon.Leitor<Servico>() {
            public Servico Le(ResultSet dr) throws SQLException {
                Servico s = new Servico();
                s.IdServico = dr.getInt("idServico");
                s.Descricao = dr.getString("srvDescricao");
                s.Percentual = dr.getDouble("srvPercentual");
                s.ValorUnit = dr.getDouble("srvValor");
                // srvExtra is read as an int, and only the value 1 sets Extra.
                s.Extra = dr.getInt("srvExtra") == 1;
                return s;
            }
        }, parametros);
    }
}
