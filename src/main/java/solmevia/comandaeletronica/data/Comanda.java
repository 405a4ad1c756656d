package solmevia.comandaeletronica.data;

import solmevia.comandaeletronica.common.Excecao;
import solmevia.comandaeletronica.common.Global;
import solmevia.comandaeletronica.common.MessageBoxIcon;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * A customer's tab (comanda) on a table, with the items of the order being taken.
 */
public class Comanda {
    public int id_comanda;
    public long no_comanda;
    public int idMesa;
    public int NoMesa;
    public int NumeroPessoas;
    public String NomeCliente;
    public int IdCliente;
    public ArrayList<Servico> Servicos;
    public int PrivilegioMinimo;
    public String DescrMesa;
    /**
     * Total of the comanda's saved items.
     */
    public double ValorConsumo;
    public Global.TipoDoCartao TipoCartao = Global.TipoDoCartao.PosPago;
    public Date hr_abertura;
    public int posicao;
    private final ArrayList<ComandaProduto> pedidos = new ArrayList<>();

    public Comanda() {
    }

    public Comanda(int idMesa, int NoMesa) {
        this.idMesa = idMesa;
        this.NoMesa = NoMesa;
    }

    public boolean getGravadoNoDB() {
        return id_comanda > 0;
    }

    /**
     * The items of the order being taken, not yet saved.
     */
    public ArrayList<ComandaProduto> getPedidos() {
        return pedidos;
    }

    /**
     * The items saved in the database (when asked) followed by the new ones.
     */
    public ArrayList<ComandaProduto> getPedidos(boolean incluiGravados) {
        ArrayList<ComandaProduto> ret = incluiGravados && getGravadoNoDB() ? new ComandaProdutoDB().LoadByIdComanda(this) : new ArrayList<ComandaProduto>();
        ret.addAll(pedidos);
        return ret;
    }

    public double getVlTotalComandaNaoGravado() {
        double total = 0;
        for (ComandaProduto cp : pedidos)
            total += cp.getVlTotalLiquido();
        return total;
    }

    /**
     * The sum of the credits loaded on the comanda (prepaid cards).
     */
    public double getSomaTotalComanda() {
        return ConsultaValor("select isnull(sum(crcValor), 0) from ComandaCredito where crcComanda = ?", id_comanda);
    }

    /**
     * Saves the comanda: its row when new, and the services chosen for it.
     */
    public void Gravar() {
        try {
            DBCon db = Global.getDB();
            if (!getGravadoNoDB()) {
                int id = db.GetIdentity("Comanda");
                LinkedHashMap<String, Object> campos = new LinkedHashMap<>();
                campos.put("idComanda", id);
                campos.put("comNumero", no_comanda);
                campos.put("comMesa", idMesa);
                campos.put("comStatus", 1);
                campos.put("comAbertura", "getdate()");
                campos.put("comNomeCliente", NomeCliente);
                campos.put("comCliente", IdCliente > 0 ? IdCliente : null);
                campos.put("comPessoas", NumeroPessoas);
                campos.put("comTipoCartao", TipoCartao.ordinal());
                db.GravaRegistro("Comanda", campos, false);
                id_comanda = id;
                hr_abertura = new Date();
            }
            if (Servicos != null)
                for (Servico s : Servicos)
                    if (ConsultaValor("select count(*) from ComandaServico where cosComanda = ? and cosServico = ?", id_comanda, s.IdServico) == 0) {
                        LinkedHashMap<String, Object> campos = new LinkedHashMap<>();
                        campos.put("idComandaServico", db.GetIdentity("ComandaServico"));
                        campos.put("cosComanda", id_comanda);
                        campos.put("cosServico", s.IdServico);
                        db.GravaRegistro("ComandaServico", campos, false);
                    }
        } catch (SQLException e) {
            throw new Excecao(e);
        }
    }

    /**
     * Saves the comanda and the new items of its order. With bloqMesa, the comandas stay locked on
     * the table named in DescrMesa until LiberaComandasDaMesa.
     */
    public void Gravar(boolean bloqMesa) {
        Gravar();
        ComandaProdutoDB cpdb = new ComandaProdutoDB();
        for (ComandaProduto cp : pedidos) {
            if (!cp.GravadoNoDB) {
                cp.id_comanda = id_comanda;
                cp.idMesa = idMesa;
                cp.DescrMesa = DescrMesa;
                cpdb.Grava(cp);
            }
        }
        pedidos.clear();
        if (bloqMesa)
            GravaCampos("comDescrMesa", DescrMesa, "comMesaBloqueada", 1);
    }

    public void GravaNomeCliente() {
        GravaCampos("comNomeCliente", NomeCliente);
    }

    public void GravaNroPessoas() {
        GravaCampos("comPessoas", NumeroPessoas);
    }

    public void GravaCliente() {
        GravaCampos("comCliente", IdCliente);
    }

    /**
     * Asks the pre-bill of a saved comanda: it is marked, and its operation becomes 1 (pré-conta).
     */
    public void SetPreConta() {
        if (!getGravadoNoDB())
            throw new Excecao("A comanda ainda não foi gravada.", MessageBoxIcon.Asterisk);
        GravaCampos("comPreConta", 1, "comOperacao", 1);
    }

    /**
     * Columns and values in pairs. A comanda not yet saved keeps them until Gravar.
     */
    private void GravaCampos(Object... colunasValores) {
        if (!getGravadoNoDB())
            return;
        LinkedHashMap<String, Object> campos = new LinkedHashMap<>();
        for (int i = 0; i < colunasValores.length; i += 2)
            campos.put((String) colunasValores[i], colunasValores[i + 1]);
        try {
            Global.getDB().GravaValoresCampos("Comanda", campos, "idComanda", id_comanda);
        } catch (SQLException e) {
            throw new Excecao(e);
        }
    }

    /**
     * The comanda's operation: 0 free, 1 pré-conta, 2 pagamento, 3 bloqueada, 4 and 5 payment by
     * a mobile device.
     */
    public int GetOperacao(int idComanda) {
        return (int) ConsultaValor("select isnull(max(comOperacao), 0) from Comanda where idComanda = ?", idComanda);
    }

    public boolean ExisteComanda(int idMesa, int numero) {
        return GetComandaSeExiste(idMesa, numero) != null;
    }

    public Comanda GetComandaUnica(int idMesa) {
        return new ComandaDB().BuscaUltimaComandaAberta(idMesa);
    }

    /**
     * The open comanda with that number on the table, or null.
     */
    public Comanda GetComandaSeExiste(int idMesa, long numero) {
        ArrayList<Comanda> lista = new ComandaDB().BuscaAbertas(" and c.comMesa = ? and c.comNumero = ?", idMesa, numero);
        return lista.isEmpty() ? null : lista.get(0);
    }

    /**
     * Whether a number may open a new comanda on the table: [0] the card is blocked, [1] why,
     * [2] a comanda with the number was closed within LimiteTempoAbrirComanda minutes, [3] it is
     * open on another table.
     */
    public Object[] GetComandaPermiteAbrir(int idMesa, long numero) {
        return Global.getDB().Lista(
                " select (select max(carBloqueado) from Cartao where carNumero = ?) as Bloqueado, " +
                "        (select max(carMotivoBloqueio) from Cartao where carNumero = ?) as Motivo, " +
                "        (select count(*) from Comanda where comNumero = ? and comStatus <> 1 " +
                "            and comFechamento >= dateadd(minute, ?, getdate())) as NoPeriodo, " +
                "        (select count(*) from Comanda where comNumero = ? and comStatus = 1 and comMesa <> ?) as OutraMesa ",
                new DBCon.Leitor<Object[]>() {
            public Object[] Le(ResultSet dr) throws SQLException {
                return new Object[]{dr.getInt("Bloqueado") == 1, Global.isEmpty(dr.getString("Motivo")) ? "" : dr.getString("Motivo"),
                        dr.getInt("NoPeriodo") > 0, dr.getInt("OutraMesa") > 0};
            }
        }, numero, numero, numero, -Global.LimiteTempoAbrirComanda, numero, idMesa).get(0);
    }

    public int ContaComandasAbertas(int idMesa) {
        return new ComandaDB().GetTodasComandasAbertas(idMesa).size();
    }

    /**
     * Releases the comandas locked on the table by a grouped order.
     */
    public boolean LiberaComandasDaMesa(String mesa) {
        try {
            Global.getDB().ExecutaSql("update Comanda set comMesaBloqueada = 0 where comMesaBloqueada = 1 and comDescrMesa = ?", false, mesa);
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    private static double ConsultaValor(String sql, Object... parametros) {
        ArrayList<Double> ret = Global.getDB().Lista(sql, new DBCon.Leitor<Double>() {
            public Double Le(ResultSet dr) throws SQLException {
                return dr.getDouble(1);
            }
        }, parametros);
        return ret.isEmpty() ? 0 : ret.get(0);
    }
}
