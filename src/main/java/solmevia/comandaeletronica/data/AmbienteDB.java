package solmevia.comandaeletronica.data;

import solmevia.comandaeletronica.common.Excecao;
import solmevia.comandaeletronica.common.Global;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class AmbienteDB {
    public final ArrayList<Ambiente> LoadAll() {
        ResultSet dr = null;
        try {
            ArrayList<Ambiente> ret = new ArrayList<>();
            dr = Global.getDB().ExecutaQuery("select idAmbiente, ambDescricao from Ambiente order by ambDescricao");
            while (dr.next()) {
                Ambiente a = new Ambiente();
                a.IdAmbiente = dr.getInt("idAmbiente");
                a.Descricao = dr.getString("ambDescricao");
                ret.add(a);
            }
            return ret;
        } catch (SQLException e) {
            throw new Excecao(e);
        } finally {
            DBCon.CloseDataReaderWithoutErrors(dr);
        }
    }
}
