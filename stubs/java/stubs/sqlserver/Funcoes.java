package stubs.sqlserver;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Stand-in for the server functions of the restaurant's SQL Server, as H2 Java functions computed
 * from the stand-in's own tables (see Driver).
 */
public class Funcoes {

    /**
     * dbo.fn_TotalComandasDet3: the items of a comanda. Tipo 0 rows are its products, Tipo 1 rows
     * its services, a percentage service taken on the products' total.
     */
    public static ResultSet totalComandasDet3(Connection c, int idComanda) throws SQLException {
        PreparedStatement ps = c.prepareStatement(
                " select idComandaProduto as idItem, copValorUnitario as ValorUnit, copProduto as idItemOrig, copQuantidade as Quantidade, " +
                "        isnull(copDesc, 0) as DescontoItem, copValorTotal as Valor, 0 as Tipo, copValorTotal as ValorConsumo " +
                " from ComandaProduto where copComanda = ? and copStatus = 1 " +
                " union all " +
                " select idComandaServico, Valor, idServico, 1, 0, Valor, 1, 0 " +
                " from (select idComandaServico, idServico, case when srvPercentual > 0 " +
                "              then round(srvPercentual * (select isnull(sum(copValorTotal), 0) from ComandaProduto " +
                "                                          where copComanda = cosComanda and copStatus = 1) / 100, 2) " +
                "              else srvValor end as Valor " +
                "       from ComandaServico inner join Servico on idServico = cosServico " +
                "       where cosComanda = ?) s");
        ps.setInt(1, idComanda);
        ps.setInt(2, idComanda);
        return ps.executeQuery();
    }

    /** dbo.fn_CalcProdTempo, column ProdTempo: 1 when the item's product is priced by time. */
    public static int prodTempo(Connection c, int idComandaProduto) throws SQLException {
        return temTempo(c, idComandaProduto).next() ? 1 : 0;
    }

    /**
     * dbo.fn_CalcProdTempo, column ValorTempo: the product's price per hour times the hours since
     * the item was ordered, or null for an item not priced by time.
     */
    public static BigDecimal valorTempo(Connection c, int idComandaProduto) throws SQLException {
        ResultSet rs = temTempo(c, idComandaProduto);
        return rs.next() ? rs.getBigDecimal(1) : null;
    }

    private static ResultSet temTempo(Connection c, int idComandaProduto) throws SQLException {
        PreparedStatement ps = c.prepareStatement(
                " select round(proPrecoVenda * copQuantidade * DATEDIFF(MINUTE, copHora, GETDATE()) / 60.0, 2) " +
                " from ComandaProduto inner join Produto on idProduto = copProduto " +
                " where idComandaProduto = ? and proTempo = 1");
        ps.setInt(1, idComandaProduto);
        return ps.executeQuery();
    }
}
