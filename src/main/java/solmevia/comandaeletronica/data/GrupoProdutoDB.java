/*
 * Loads every product group in one query and flags the groups that a consumption profile linked to
 * this tablet includes.
 */
package solmevia.comandaeletronica.data;

import solmevia.comandaeletronica.common.Global;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class GrupoProdutoDB {
    /**
     * Every group, by description. DentroPerfilConsumo tells whether a consumption profile of this
     * tablet holds the group.
     */
    public final ArrayList<GrupoProduto> LoadAll() {
        // The only ? mark is the tablet id, passed as Global.IdPDA after the reader. isnull turns
        // a missing parent into 0, which GrupoProduto.getPossuiPai reads as no parent. The exists
        // subquery yields 1 when any profile of this tablet lists the group, so a group in several
        // profiles still gives a single row.
        return Global.getDB().Lista(
                    " select idGrupoProduto, grpDescricao, isnull(grpGrupoPai, 0) as grpGrupoPai, " +
                    "        case when exists (select 1 from PERFILCONSUMOTABLET " +
                    "                          inner join PERFILCONSUMOPRODUTO on pcpPerfilConsumo = tapPerfilConsumo " +
                    "                          where tapTablet = ? and pcpGrupoProduto = idGrupoProduto) then 1 else 0 end as DentroPerfil " +
                    " from GrupoProduto order by grpDescricao", new DBCon.Leitor<GrupoProduto>() {
            public GrupoProduto Le(ResultSet dr) throws SQLException {
                GrupoProduto g = new GrupoProduto();
                g.IdGrupoProduto = dr.getInt("idGrupoProduto");
                g.Descricao = dr.getString("grpDescricao");
                g.IdGrupoPai = dr.getInt("grpGrupoPai");
                g.DentroPerfilConsumo = dr.getInt("DentroPerfil") == 1;
                return g;
            }
        }, Global.IdPDA);
    }
}
