/*
 * Opens a named in-memory H2 database that stays alive after its connections close, runs the two
 * scripts only the first time each name connects in this JVM, and returns a proxy. The proxy
 * rewrites the first String argument of every call whose name starts with neither get nor set, and
 * proxies the statements that createStatement returns. A PreparedStatement comes back unwrapped,
 * but its SQL was already rewritten when it was prepared.
 */
package stubs.sqlserver;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the restaurant's Microsoft SQL Server, which can't run here. A JDBC driver for
 * URLs "jdbc:standin:&lt;name&gt;" that opens an in-memory H2 database in MSSQLServer mode, creates
 * it from schema.sql and dados.sql on its first connection, and rewrites only the T-SQL that H2
 * lacks: FOR XML PATH(''), UPDATE ... FROM ... CROSS APPLY dbo.fn_CalcProdTempo, and
 * ISNULL(textColumn, 0).
 */
public class Driver implements java.sql.Driver {
    public static final String PREFIXO = "jdbc:standin:";
    private static final Set<String> criados = new HashSet<>();
    private static final Set<String> colunasTexto = new HashSet<>();

    private static final Pattern FOR_XML = Pattern.compile("\\(\\s*select\\s+((?:(?!\\(\\s*select).)+?)\\s+from\\s+((?:(?!\\(\\s*select).)+?)\\s+for\\s+xml\\s+path\\s*\\(\\s*''\\s*\\)\\s*\\)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern CROSS_APPLY = Pattern.compile("\\s+from\\s+\\w+\\s+cross\\s+apply\\s+dbo\\.fn_CalcProdTempo\\s*\\(\\s*(\\w+)\\s*\\)", Pattern.CASE_INSENSITIVE);
    private static final Pattern ISNULL_ZERO = Pattern.compile("isnull\\(\\s*((?:\\w+\\.)?(\\w+))\\s*,\\s*0\\s*\\)", Pattern.CASE_INSENSITIVE);

    static {
        try {
            Class.forName("org.h2.Driver");
            DriverManager.registerDriver(new Driver());
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return null;
        String nome = url.substring(PREFIXO.length());
        Connection h2 = DriverManager.getConnection("jdbc:h2:mem:" + nome + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1");
        synchronized (criados) {
            if (criados.add(nome)) {
                executaScript(h2, "schema.sql");
                executaScript(h2, "dados.sql");
            }
            // Filled once per JVM from whichever database connects first, then shared by every
            // name. A column listed here turns ISNULL(column, 0) into ISNULL(column, '0').
            if (colunasTexto.isEmpty()) {
                ResultSet rs = h2.createStatement().executeQuery("select COLUMN_NAME from INFORMATION_SCHEMA.COLUMNS where DATA_TYPE = 'CHARACTER VARYING'");
                while (rs.next())
                    colunasTexto.add(rs.getString(1).toUpperCase());
            }
        }
        return (Connection) proxy(h2, Connection.class);
    }

    private static void executaScript(Connection c, String recurso) throws SQLException {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(Driver.class.getResourceAsStream(recurso), StandardCharsets.UTF_8))) {
            for (String linha; (linha = r.readLine()) != null; )
                if (!linha.trim().startsWith("--"))
                    sb.append(linha).append('\n');
        } catch (java.io.IOException e) {
            throw new SQLException(e);
        }
        try (Statement st = c.createStatement()) {
            for (String sql : sb.toString().split(";\\s*\n"))
                if (!sql.trim().isEmpty())
                    st.execute(sql);
        }
    }

    /** The T-SQL that H2 lacks, written as H2 runs it. */
    static String reescreve(String sql) {
        sql = FOR_XML.matcher(sql).replaceAll("(select listagg($1, '') from $2)");
        Matcher m = CROSS_APPLY.matcher(sql);
        if (m.find()) {
            String arg = m.group(1);
            sql = m.replaceFirst("")
                    .replaceAll("(?i)\\bValorTempo\\b", "dbo.fn_CalcProdTempo_ValorTempo(" + arg + ")")
                    .replaceAll("(?i)\\bProdTempo\\b", "dbo.fn_CalcProdTempo_ProdTempo(" + arg + ")");
        }
        m = ISNULL_ZERO.matcher(sql);
        StringBuffer sb = new StringBuffer();
        while (m.find())
            m.appendReplacement(sb, colunasTexto.contains(m.group(2).toUpperCase()) ? "isnull($1, '0')" : "$0");
        m.appendTail(sb);
        return sb.toString();
    }

    /** Wraps a Connection or Statement so that every SQL text passes through reescreve. */
    private static Object proxy(Object alvo, Class<?> tipo) {
        return Proxy.newProxyInstance(Driver.class.getClassLoader(), new Class<?>[]{tipo}, (p, metodo, args) -> {
            if (args != null && args.length > 0 && args[0] instanceof String && !metodo.getName().startsWith("set") && !metodo.getName().startsWith("get"))
                args[0] = reescreve((String) args[0]);
            try {
                Object ret = metodo.invoke(alvo, args);
                return metodo.getName().equals("createStatement") ? proxy(ret, Statement.class) : ret;
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIXO);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() {
        return Logger.getGlobal();
    }
}
