package solmevia.comandaeletronica.data;

import android.os.Handler;

import solmevia.comandaeletronica.common.Excecao;
import solmevia.comandaeletronica.common.Logger;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The connection to the restaurant's SQL Server. A monitor thread checks the connection every
 * second, reconnects when it drops, and reports the state to StateHandler as msg.obj: "C"
 * connecting, "O" open, "R" reconnecting, "F" failed.
 */
public class DBCon {
    public Handler StateHandler;
    private final String url;
    private final String usuario;
    private final String senha;
    private Connection conexao;
    private String estado = "";
    private Handler handlerInformado;

    public DBCon(String url, String usuario, String senha) {
        this.url = url;
        this.usuario = usuario;
        this.senha = senha;
    }

    public void Conecta() throws SQLException {
        Informa("C");
        try {
            conexao = DriverManager.getConnection(url, usuario, senha);
        } catch (SQLException e) {
            Informa("F");
            throw e;
        }
        Informa("O");
        Thread monitor = new Thread(new Runnable() {
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(1000);
                        Informa(conexao.isValid(5) ? "O" : "R");
                        if (estado.equals("R")) {
                            conexao = DriverManager.getConnection(url, usuario, senha);
                            Informa("O");
                        }
                    } catch (InterruptedException e) {
                        return;
                    } catch (SQLException e) {
                        Informa("F");
                    }
                }
            }
        });
        monitor.setDaemon(true);
        monitor.start();
    }

    /**
     * Sends the state when it changes, or when StateHandler was replaced since the last report.
     */
    private synchronized void Informa(String novoEstado) {
        Handler h = StateHandler;
        if (!novoEstado.equals(estado) || h != handlerInformado) {
            estado = novoEstado;
            handlerInformado = h;
            if (h != null)
                h.obtainMessage(0, novoEstado).sendToTarget();
        }
    }

    private PreparedStatement Prepara(String sql, Object... parametros) throws SQLException {
        PreparedStatement ps = conexao.prepareStatement(sql);
        for (int i = 0; i < parametros.length; i++)
            ps.setObject(i + 1, parametros[i]);
        return ps;
    }

    /**
     * Runs a query; the values of the ? marks follow the SQL.
     */
    public ResultSet ExecutaQuery(String sql, Object... parametros) throws SQLException {
        return Prepara(sql, parametros).executeQuery();
    }

    /**
     * Reads one row of a query.
     */
    public interface Leitor<T> {
        T Le(ResultSet dr) throws SQLException;
    }

    /**
     * Runs a query and reads each of its rows.
     */
    public <T> ArrayList<T> Lista(String sql, Leitor<T> leitor, Object... parametros) {
        ResultSet dr = null;
        try {
            ArrayList<T> ret = new ArrayList<>();
            dr = ExecutaQuery(sql, parametros);
            while (dr.next())
                ret.add(leitor.Le(dr));
            return ret;
        } catch (SQLException e) {
            throw new Excecao(e);
        } finally {
            CloseDataReaderWithoutErrors(dr);
        }
    }

    public int ExecutaSql(String sql, boolean logSql, Object... parametros) throws SQLException {
        if (logSql)
            Logger.Write(sql);
        try (PreparedStatement ps = Prepara(sql, parametros)) {
            return ps.executeUpdate();
        }
    }

    /**
     * The next id of a table whose key is "id" + its name.
     */
    public int GetIdentity(String tabela) throws SQLException {
        ResultSet rs = ExecutaQuery("select isnull(max(id" + tabela + "), 0) + 1 from " + tabela);
        try {
            rs.next();
            return rs.getInt(1);
        } finally {
            CloseDataReaderWithoutErrors(rs);
        }
    }

    /**
     * Inserts a row. The text "getdate()" in any case is written as the server's date.
     *
     * @return the number of rows written
     */
    public int GravaRegistro(String tabela, Map<String, Object> campos, boolean logSql) {
        StringBuilder colunas = new StringBuilder();
        StringBuilder valores = new StringBuilder();
        List<Object> parametros = new ArrayList<>();
        for (Map.Entry<String, Object> c : campos.entrySet()) {
            colunas.append(colunas.length() > 0 ? ", " : "").append(c.getKey());
            valores.append(valores.length() > 0 ? ", " : "").append(Valor(c.getValue(), parametros));
        }
        try {
            return ExecutaSql("insert into " + tabela + " (" + colunas + ") values (" + valores + ")", logSql, parametros.toArray());
        } catch (SQLException e) {
            throw new Excecao(e);
        }
    }

    /**
     * Updates the given columns of the row whose key column holds the key value.
     */
    public int GravaValoresCampos(String tabela, Map<String, Object> campos, String colunaChave, int valorChave) throws SQLException {
        StringBuilder sets = new StringBuilder();
        List<Object> parametros = new ArrayList<>();
        for (Map.Entry<String, Object> c : campos.entrySet())
            sets.append(sets.length() > 0 ? ", " : "").append(c.getKey()).append(" = ").append(Valor(c.getValue(), parametros));
        parametros.add(valorChave);
        return ExecutaSql("update " + tabela + " set " + sets + " where " + colunaChave + " = ?", false, parametros.toArray());
    }

    private static String Valor(Object valor, List<Object> parametros) {
        if (valor instanceof String && ((String) valor).equalsIgnoreCase("getdate()"))
            return "getdate()";
        parametros.add(valor);
        return "?";
    }

    public static void CloseDataReaderWithoutErrors(ResultSet rs) {
        if (rs != null) {
            try {
                Statement st = rs.getStatement();
                rs.close();
                if (st != null)
                    st.close();
            } catch (Exception e) {
                Logger.Write("Erro ao fechar consulta: " + e.getMessage());
            }
        }
    }
}
