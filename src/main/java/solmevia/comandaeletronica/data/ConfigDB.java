package solmevia.comandaeletronica.data;

import solmevia.comandaeletronica.common.Excecao;
import solmevia.comandaeletronica.common.Global;
import solmevia.comandaeletronica.models.PedidoItem;

import java.sql.ResultSet;
import java.sql.SQLException;

/***
 * 	Classe de acesso ao DB para configurações
 *
 */
public class ConfigDB {

    /***
     * Carrega (para o PrePedido) os itens do pedido padrão do PDA atual.
     *
     */
    public void LoadPedidoPadrao() {
        // Adds the active default-order items of the current PDA to Global.PrePedido. A null
        // ppeStatus counts as active.
        try {

            String s = "    AND ppePDA = " + Global.IdPDA;

            ResultSet dr = Global.getDB().ExecutaQuery(
                    " SELECT " +
                            "         ppeProduto, " +
                            "         ppeQuantidade " +
                            " FROM PedidoPadrao " +
                            " INNER JOIN PDA ON idPDA = ppePDA " +
                            " WHERE " +
                            "    COALESCE(ppeStatus, 1) = 1 " + s);
            while (dr.next()) {
                // The product is resolved from the data already loaded in memory, not from the
                // database.
                Produto p = Global.DBLoadedData.getProduto(dr.getInt("ppeProduto"));
                PedidoItem pi = new PedidoItem(p);
                pi.setQuantidade(dr.getDouble("ppeQuantidade"));
                Global.PrePedido.AddItem(pi);
            }
        } catch (SQLException e) {
            throw new Excecao(e);
        }
    }
}
