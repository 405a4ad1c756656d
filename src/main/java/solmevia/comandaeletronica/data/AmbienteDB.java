package solmevia.comandaeletronica.data;

import solmevia.comandaeletronica.common.Global;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class AmbienteDB {
    public final ArrayList<Ambiente> LoadAll() {
        return Global.getDB().Lista("select idAmbiente, ambDescricao from Ambiente order by ambDescricao", new DBCon.Leitor<Ambiente>() {
            public Ambiente Le(ResultSet dr) throws SQLException {
                Ambiente a = new Ambiente();
                a.IdAmbiente = dr.getInt("idAmbiente");
                a.Descricao = dr.getString("ambDescricao");
                return a;
            }
        });
    }
}
