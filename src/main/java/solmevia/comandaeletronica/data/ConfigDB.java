/*
 * Loads tablet settings from the database into static Global fields. LoadParametros copies the PDA
 * row of Global.IdPDA into flags, counts, enums and the optional scale setup. LoadPedidoPadrao
 * resolves each active default item of that PDA through Global.DBLoadedData and adds it to
 * Global.PrePedido, so product data must already be loaded when it runs. Both methods close their
 * reader in finally and wrap SQLException in Excecao.
 */
package solmevia.comandaeletronica.data;

import solmevia.comandaeletronica.common.Balanca;
import solmevia.comandaeletronica.common.BluetoothManager;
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
     * Carrega os parâmetros do tablet (linha da tabela PDA do IdPDA) em Global.
     *
     */
    public void LoadParametros() {
        ResultSet dr = null;
        try {
            // The PDA id is passed as a query parameter; only the first returned row is read.
            dr = Global.getDB().ExecutaQuery("SELECT * FROM PDA WHERE idPDA = ?", Global.IdPDA);
            // An unregistered tablet stops the load before any Global field is changed.
            if (!dr.next())
                throw new Excecao("Tablet (PDA) " + Global.IdPDA + " não cadastrado.");
            // Stored integers are used as enum ordinals, so 2 selects the third constant; a number
            // outside the enum's range throws ArrayIndexOutOfBoundsException, which the
            // SQLException catch does not handle.
            Global.TipoComanda = TipoControleComanda.values()[dr.getInt("pdaTipoComanda")];
            Global.Perfil = Global.AndroidPerfil.values()[dr.getInt("pdaPerfil")];
            Global.PermiteServico = Global.PermiteServicoTipo.values()[dr.getInt("pdaPermiteServico")];
            Global.TipoCartao = Global.TipoDoCartao.values()[dr.getInt("pdaTipoCartao")];
            // Flag columns become true only for the value 1; 0, 2 or NULL (read as 0) give false.
            Global.AgrupaPedidoMesa = dr.getInt("pdaAgrupaPedidoMesa") == 1;
            // Kept as an int rather than a flag, so values other than 0 and 1 pass through
            // unchanged.
            Global.PedirPessoas = dr.getInt("pdaPedirPessoas");
            Global.AbreComanda = dr.getInt("pdaAbreComanda") == 1;
            Global.PedeNome = dr.getInt("pdaPedeNome") == 1;
            Global.PedeMesa = dr.getInt("pdaPedeMesa") == 1;
            Global.VinculaCliente = dr.getInt("pdaVinculaCliente") == 1;
            Global.VinculaClienteNome = dr.getInt("pdaVinculaClienteNome") == 1;
            Global.ComandaValidaDV = dr.getInt("pdaComandaValidaDV") == 1;
            Global.MinDigitosCartao = dr.getInt("pdaMinDigitosCartao");
            Global.MaxDigitosCartao = dr.getInt("pdaMaxDigitosCartao");
            Global.MesaPadrao = dr.getInt("pdaMesaPadrao");
            Global.LimiteTempoAbrirComanda = dr.getInt("pdaLimiteTempoAbrirComanda");
            Global.MontagemFormaCalc = dr.getInt("pdaMontagemFormaCalc");
            Global.MultiEmpresa = dr.getInt("pdaMultiEmpresa") == 1;
            Global.Empresa = dr.getInt("pdaEmpresa");
            Global.OperadorAtual = dr.getInt("pdaOperador");
            Global.OperadorPrivilegio = dr.getInt("pdaOperadorPrivilegio");
            Global.OperadorVendedor = dr.getInt("pdaVendedor");
            Global.PDV = dr.getInt("pdaPDV");
            Global.Ambiente = dr.getInt("pdaAmbiente");
            Global.PermiteSelecionarAmbiente = dr.getInt("pdaPermiteSelecionarAmbiente") == 1;
            Global.PossuiLeitorCodBar = dr.getInt("pdaPossuiLeitorCodBar") == 1;
            Global.PossuiLeitorMagnetico = dr.getInt("pdaPossuiLeitorMagnetico") == 1;
            Global.UtilizaComandaNFC = dr.getInt("pdaUtilizaComandaNFC") == 1;
            Global.UtilizaComposicaoComoObs = dr.getInt("pdaUtilizaComposicaoComoObs") == 1;
            Global.UtilizaCredito = dr.getInt("pdaUtilizaCredito") == 1;
            Global.ValidaLimiteCliente = dr.getInt("pdaValidaLimiteCliente") == 1;
            Global.ValidaLimiteCreditoComanda = dr.getInt("pdaValidaLimiteCreditoComanda") == 1;
            Global.ValorTolerancia = dr.getDouble("pdaValorTolerancia");
            Global.LayoutScreen = dr.getInt("pdaLayoutScreen");
            // Cleared first so that a tablet without a scale does not keep one set by an earlier
            // load.
            Global.Balanca = null;
            if (dr.getInt("pdaBalanca") == 1) {
                Global.Balanca = new Balanca();
                Global.Balanca.EnderecoBluetooth = dr.getString("pdaBalancaEndereco");
                Global.Balanca.Descricao = dr.getString("pdaBalancaDescricao");
                // A Bluetooth manager is created only together with a scale; without one,
                // BTManager keeps whatever value it already had.
                Global.BTManager = new BluetoothManager();
            }
        } catch (SQLException e) {
            throw new Excecao(e);
        } finally {
            DBCon.CloseDataReaderWithoutErrors(dr);
        }
    }

    /***
     * Carrega (para o PrePedido) os itens do pedido padrão do PDA atual.
     *
     */
    public void LoadPedidoPadrao() {
        ResultSet dr = null;
        try {

            // The PDA id is an int joined into the SQL text as the only tablet filter.
            String s = "    AND ppePDA = " + Global.IdPDA;

            // COALESCE counts a NULL ppeStatus as active, so only rows with another explicit
            // status are left out.
            dr = Global.getDB().ExecutaQuery(
                    " SELECT " +
                            "         ppeProduto, " +
                            "         ppeQuantidade " +
                            " FROM PedidoPadrao " +
                            " INNER JOIN PDA ON idPDA = ppePDA " +
                            " WHERE " +
                            "    COALESCE(ppeStatus, 1) = 1 " + s);
            while (dr.next()) {
                Produto p = Global.DBLoadedData.getProduto(dr.getInt("ppeProduto"));
                PedidoItem pi = new PedidoItem(p);
                pi.setQuantidade(dr.getDouble("ppeQuantidade"));
                // Items are added to the existing PrePedido; nothing here empties it first.
                Global.PrePedido.AddItem(pi);
            }
        } catch (SQLException e) {
            throw new Excecao(e);
        } finally {
            DBCon.CloseDataReaderWithoutErrors(dr);
        }
    }
}
