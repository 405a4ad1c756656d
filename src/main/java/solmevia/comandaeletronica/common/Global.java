package solmevia.comandaeletronica.common;

import android.content.Context;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Vibrator;

import solmevia.comandaeletronica.data.DBCon;
import solmevia.comandaeletronica.data.Mesa;
import solmevia.comandaeletronica.data.TipoControleComanda;
import solmevia.comandaeletronica.models.PedidoPadrao;
import solmevia.comandaeletronica.uibl.NotifyActions;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The app's shared state: the tablet's parameters (read from its PDA row by ConfigDB), the
 * current table, the loaded data, the database connection, and small helpers.
 */
public class Global {
    public enum AndroidPerfil {Garcom, CheckIn}

    public enum PermiteServicoTipo {Nenhum, Permite}

    public enum TipoDoCartao {PosPago, PrePago, PosPrePago}

    // Parâmetros do tablet (tabela PDA)
    public static int IdPDA;
    public static TipoControleComanda TipoComanda = TipoControleComanda.ControleMesaNumeracaoManual;
    public static AndroidPerfil Perfil = AndroidPerfil.Garcom;
    public static boolean AgrupaPedidoMesa;
    public static int PedirPessoas;
    public static boolean AbreComanda;
    public static boolean PedeNome;
    public static boolean PedeMesa;
    public static boolean VinculaCliente;
    public static boolean VinculaClienteNome;
    public static boolean ComandaValidaDV;
    public static int MinDigitosCartao;
    public static int MaxDigitosCartao;
    public static int MesaPadrao;
    public static int LimiteTempoAbrirComanda;
    public static int MontagemFormaCalc;
    public static boolean MultiEmpresa;
    public static int Empresa = 1;
    public static int OperadorAtual;
    public static int OperadorPrivilegio;
    public static int OperadorVendedor;
    public static int PDV;
    public static int Ambiente;
    public static boolean PermiteSelecionarAmbiente;
    public static PermiteServicoTipo PermiteServico = PermiteServicoTipo.Nenhum;
    public static boolean PossuiLeitorCodBar;
    public static boolean PossuiLeitorMagnetico;
    public static boolean UtilizaComandaNFC;
    public static boolean UtilizaComposicaoComoObs;
    public static boolean UtilizaCredito;
    public static boolean ValidaLimiteCliente;
    public static boolean ValidaLimiteCreditoComanda;
    public static double ValorTolerancia;
    public static TipoDoCartao TipoCartao = TipoDoCartao.PosPago;
    public static int LayoutScreen;
    public static Balanca Balanca;
    public static BluetoothManager BTManager;

    // Estado da aplicação
    public static Mesa MesaAtual = new Mesa();
    public static LoadedData DBLoadedData = new LoadedData();
    public static PedidoPadrao PrePedido = new PedidoPadrao();
    public static NotifyActions NotificadorAcoes = new NotifyActions();
    public static NFCManager NFCDeviceManager = new NFCManager();
    public static Context PrincipalContext;
    public static boolean StatusServidor;

    private static Config config;
    private static DBCon db;
    private static WifiManager.WifiLock wifiLock;

    public static Config getConfig() {
        return config;
    }

    public static Config CarregaConfig(Context context) {
        config = new Config(context.getApplicationContext());
        IdPDA = config.IdPDA;
        return config;
    }

    public static DBCon getDB() {
        return db;
    }

    /**
     * Opens the connection named by the device settings.
     */
    public static void Conecta() throws java.sql.SQLException {
        db = new DBCon(config.Url, config.Usuario, config.Senha);
        db.Conecta();
    }

    /**
     * Changes the ambiente, keeps it in the settings as they are saved now and reloads the data,
     * whose prices follow the ambiente.
     */
    public static boolean ReloadAmbiente(Context context, int idAmbiente, String descricao) {
        Ambiente = idAmbiente;
        config = new Config(context.getApplicationContext());
        config.IdAmbienteMarcado = idAmbiente;
        config.DescrAmbienteMarcado = descricao;
        config.Grava();
        DBLoadedData.ClearLoaded();
        DBLoadedData.FullCacheLoad(null);
        return true;
    }

    /**
     * Luhn check digit: the last digit checks the others.
     */
    public static boolean ValidaChecksum(long numero) {
        int soma = 0;
        boolean dobra = false;
        for (long n = numero; n > 0; n /= 10, dobra = !dobra) {
            int d = (int) (n % 10);
            if (dobra)
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            soma += d;
        }
        return numero > 9 && soma % 10 == 0;
    }

    /**
     * The day's password: day, month and year of today combined.
     */
    public static int GetSenhaDiaria() {
        Calendar c = Calendar.getInstance();
        return (c.get(Calendar.DAY_OF_MONTH) * 100 + c.get(Calendar.MONTH) + 1) * 7 + c.get(Calendar.YEAR) % 100;
    }

    public static int getInt(String texto) {
        try {
            return Integer.parseInt(texto.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long getLong(String texto) {
        try {
            return Long.parseLong(texto.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getString(Object valor) {
        return String.valueOf(valor);
    }

    public static boolean isEmpty(String texto) {
        return texto == null || texto.trim().isEmpty();
    }

    public static double Round(double valor, int casas) {
        return BigDecimal.valueOf(valor).setScale(casas, RoundingMode.HALF_UP).doubleValue();
    }

    public static double Abs(double valor) {
        return Math.abs(valor);
    }

    public static String FormatNumber(double valor, String formato) {
        return new DecimalFormat(formato, DecimalFormatSymbols.getInstance(Locale.US)).format(valor);
    }

    public static String FormatDateTime(Date data, String formato) {
        return data == null ? "" : new SimpleDateFormat(formato, Locale.US).format(data);
    }

    /**
     * The database keeps colours as Windows COLORREF (0x00BBGGRR); Android wants ARGB.
     */
    public static int ConvertoLongColorToIntColor(int cor) {
        return Color.rgb(cor & 0xFF, (cor >> 8) & 0xFF, (cor >> 16) & 0xFF);
    }

    public static void VibraTecla() {
        Vibra(30);
    }

    public static void VibraOK() {
        Vibra(150);
    }

    public static void VibraError() {
        Vibra(500);
    }

    private static void Vibra(long ms) {
        if (PrincipalContext != null) {
            Vibrator v = (Vibrator) PrincipalContext.getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null)
                v.vibrate(ms);
        }
    }

    /**
     * Keeps the Wi-Fi awake while the app talks to the database.
     */
    public static void WifiLock(Context context) {
        if (wifiLock == null) {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "ComandaEletronica");
        }
        if (!wifiLock.isHeld())
            wifiLock.acquire();
    }

    public static void WifiUnLock() {
        if (wifiLock != null && wifiLock.isHeld())
            wifiLock.release();
    }
}
