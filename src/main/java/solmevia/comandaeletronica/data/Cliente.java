package solmevia.comandaeletronica.data;

import solmevia.comandaeletronica.common.Global;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class Cliente {
    public int IdCliente;
    public String Nome;

    /**
     * The clients whose name holds the text.
     */
    public static ArrayList<Cliente> Pesquisa(String nome) {
        return Global.getDB().Lista("select idCliente, cliNome from Cliente where cliNome like ? order by cliNome", new DBCon.Leitor<Cliente>() {
            public Cliente Le(ResultSet dr) throws SQLException {
                Cliente c = new Cliente();
                c.IdCliente = dr.getInt("idCliente");
                c.Nome = dr.getString("cliNome");
                return c;
            }
        }, "%" + nome + "%");
    }

    /**
     * The credit of the comanda's client: its limit, its situation, and the saved total of its
     * open comandas.
     */
    public ClienteCredito ValidaLimiteCliente(Comanda comanda) {
        ArrayList<ClienteCredito> ret = Global.getDB().Lista(
                " select cliLimite, cliSituacao, " +
                "        (select isnull(sum(copValorTotal), 0) from ComandaProduto inner join Comanda on idComanda = copComanda " +
                "         where comCliente = idCliente and comStatus = 1 and copStatus = 1) as TotalComanda " +
                " from Cliente where idCliente = ?", new DBCon.Leitor<ClienteCredito>() {
            public ClienteCredito Le(ResultSet dr) throws SQLException {
                ClienteCredito cc = new ClienteCredito();
                cc.Limite = dr.getDouble("cliLimite");
                cc.Situacao = dr.getInt("cliSituacao");
                cc.TotalComanda = dr.getDouble("TotalComanda");
                return cc;
            }
        }, comanda.IdCliente);
        return ret.isEmpty() ? new ClienteCredito() : ret.get(0);
    }

    @Override
    public String toString() {
        return Nome;
    }
}
