/*
 * Reads and writes the items of a comanda in the database through Global.getDB(). LoadByIdComanda
 * first refreshes the prices of time-priced items with an UPDATE, then reads the detail rows of
 * the comanda and turns each into a ComandaProduto flagged as already stored. Grava inserts one
 * item and then walks its children: GravaComandaProdutoObs for each observation and GravaMontagem
 * for each montagem, which in turn writes each montagem observation through
 * GravaComandaProdutoMontagemObs. Each parent id is taken before its children are written, because
 * every child row stores that id. Caught SQLExceptions are rethrown wrapped in Excecao.
 */
package solmevia.comandaeletronica.data;

import solmevia.comandaeletronica.common.Excecao;
import solmevia.comandaeletronica.common.Global;
import solmevia.comandaeletronica.common.Logger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ComandaProdutoDB {

    /***
     * Busca os produtos do pedido
     *
     * @param comanda
     * @return
     */
    public final ArrayList<ComandaProduto> LoadByIdComanda(Comanda comanda) {
        // Declared outside the try so that both catch blocks can close the reader.
        ResultSet dr = null;
        try {
            StringBuilder sql = new StringBuilder();
            StringBuilder sqlAtu = new StringBuilder();

            // The refresh runs only for a comanda that already has an id, and before the select,
            // so the rows read below already carry the current time-based values.
            if (comanda.id_comanda > 0) {
                sqlAtu.append(" UPDATE comandaProduto set ");
                // isnull keeps the stored value when fn_CalcProdTempo gives no ValorTempo, so only
                // rows with a computed value change.
                sqlAtu.append("     copValorUnitario = isnull(ValorTempo, copValorUnitario), ");
                sqlAtu.append("     copValorTotal    = isnull(ValorTempo, copValorTotal ) ");
                sqlAtu.append(" FROM ComandaProduto ");
                sqlAtu.append("     CROSS APPLY dbo.fn_CalcProdTempo(idComandaProduto) ");
                sqlAtu.append(" WHERE copComanda = " + comanda.id_comanda);
                sqlAtu.append("       and ProdTempo  = 1 ");

                Global.getDB().ExecutaSql(sqlAtu.toString(), false);
            }

            sql.append("     select *         \n");
            // For each detail row, the percentage of the service whose id equals idItemOrig; when
            // no service matches, the column is NULL and getDouble below yields 0.
            sql.append("     \t, (select srvPercentual from Servico where idServico = idItemOrig) as Percentual \n");
            sql.append("     from  dbo.fn_TotalComandasDet3(" + comanda.id_comanda + ") \n");
            // Only rows of Tipo 0 and 1 become items; other rows returned by the function are
            // skipped.
            sql.append("     where Tipo in (0,1) \n");

            ArrayList<ComandaProduto> ret = new ArrayList<ComandaProduto>();

            dr = Global.getDB().ExecutaQuery(sql.toString());
            while (dr.next()) {

                ComandaProduto cp = new ComandaProduto(comanda);
                cp.id_pedido = dr.getInt("idItem");
                cp.setValorUnitario(dr.getDouble("ValorUnit"));
                cp.id_comanda = comanda.id_comanda;
                // When idItemOrig is NULL, getInt returns 0 and wasNull is true, so idItem is used
                // instead; for example, idItemOrig NULL and idItem 57 give IdProduto 57.
                cp.IdProduto = dr.getInt("idItemOrig");
                if (dr.wasNull())
                    cp.IdProduto = dr.getInt("idItem");

                cp.quantidade = dr.getDouble("Quantidade");
                cp.setValorDesconto(dr.getDouble("DescontoItem"));
                cp.setValorTotalBruto(dr.getDouble("Valor"));
                cp.Tipo = dr.getInt("Tipo");
                cp.TxServico = dr.getDouble("Percentual");
                cp.ValorConsumo = dr.getDouble("ValorConsumo");

                // Rows read here already exist in the table, so they are flagged as stored.
                cp.GravadoNoDB = true;
                ret.add(cp);
            }

            // There is no finally block, so the success path and each catch path close the reader
            // themselves.
            DBCon.CloseDataReaderWithoutErrors(dr);
            return ret;
        } catch (Excecao e) {
            DBCon.CloseDataReaderWithoutErrors(dr);
            throw e;
        }
        catch (SQLException e) {
            DBCon.CloseDataReaderWithoutErrors(dr);
            throw new Excecao(e);
        }
    }

    /***
     * Grava / lanca o a entidade fornecida em parametro
     *
     * @param cp
     * @return
     */
    public final boolean Grava(ComandaProduto cp) {
        // Inserts one item, then its observations and montagens, then resets the operation flags
        // of the comanda and, for table control, of the table.
        // An operator below the comanda's minimum privilege is refused before any id is taken or
        // any row is written.
        if (Global.OperadorPrivilegio < cp.Comanda.PrivilegioMinimo) {
            Logger.Write("!!! Você não possui permissão para lançar produtos nesta comanda !!! ");

            throw new Excecao("Você não possui permissão para lançar produtos nesta comanda!");

        }

        try {

            LinkedHashMap<String, Object> camposValores = new LinkedHashMap<String, Object>();

            // The id is taken before the insert and written into cp.id_pedido, so the item row and
            // all its child rows share it; cp keeps this id even if a later write fails.
            cp.id_pedido = Global.getDB().GetIdentity("ComandaProduto");

            // The stored product is the one from getProdutoPedido, not cp.IdProduto.
            int idProduto = cp.getProdutoPedido().IdProduto;

            camposValores.put("idComandaProduto", cp.id_pedido);
            camposValores.put("copComanda", cp.id_comanda);
            camposValores.put("copProduto", idProduto);

            //Observações do produto
            camposValores.put("copObs", cp.Observacao);

            // copHora is written only when hr_pedido is set, and the value put in is the text
            // getDate(), not the hr_pedido time itself.
            if (cp.hr_pedido != null)
                camposValores.put("copHora", "getDate()");

            camposValores.put("copQuantidade", cp.quantidade);
            camposValores.put("copValorUnitario", cp.getValorUnitario());

            camposValores.put("copValorTotal", cp.getVlTotalBruto());
            camposValores.put("copDesc ", cp.getValorDesconto());

            // Optional columns such as this one, PDV and Ambiente are added only when positive, so
            // a zero leaves the column out of the insert.
            if (cp.PromocaoItem > 0)
                camposValores.put("copPromocaoItem", cp.PromocaoItem);

            camposValores.put("copItemNo", cp.copItemNo);
            camposValores.put("copItemQt", cp.copItemQt);

            if (Global.PDV > 0)
                camposValores.put("copPDV", Global.PDV);

            if (Global.Ambiente > 0)
                camposValores.put("copAmbiente", Global.Ambiente);

            camposValores.put("copPDA", Global.getConfig().IdPDA);

            camposValores.put("copAtendente", Global.OperadorAtual);
            camposValores.put("copVendedor", Global.OperadorVendedor);
            camposValores.put("copStatus", 1);
            camposValores.put("copSituacao", 0);

            if (cp.copNumeroPedido > 0)
                camposValores.put("copNroUltPedido", cp.copNumeroPedido);

            if (Global.PedeMesa)
                camposValores.put("copDescrMesa", cp.DescrMesa);

            Logger.Write("		Gravando item: ");
            Logger.Write("			Id Pedido Item: " + cp.id_pedido);
            Logger.Write("			Id Comanda....: " + cp.id_comanda);
            Logger.Write("			Id Produto....: " + idProduto);
            Logger.Write("			Quantidade....: " + cp.quantidade);
            Logger.Write("			Ambiente......: " + Global.Ambiente);
            Logger.Write("			Operador......: " + Global.OperadorAtual);
            Logger.Write("			ID PDA........: " + Global.IdPDA);

            // ret is the result of the item insert alone and becomes the return value; the child
            // writes below do not change it.
            int ret = Global.getDB().GravaRegistro("ComandaProduto", camposValores, false);

            // Children are written after the item row so that the id they reference already
            // exists.
            for (ProdutoObs po : cp.ProdutoObservacoes)
                GravaComandaProdutoObs(cp.id_pedido, po);

            for (ComandaProdutoMontagem cpm : cp.Montagens)
                GravaMontagem(cp.id_pedido, cpm);

            // Both branches reset comPreConta and comOperacao to 0; with PedeMesa the table
            // description is also copied onto the comanda.
            if (Global.PedeMesa) {
                camposValores.clear();
                camposValores.put("comDescrMesa", cp.DescrMesa);
                camposValores.put("comPreConta", 0);
                camposValores.put("comOperacao", 0);
                Global.getDB().GravaValoresCampos("Comanda", camposValores, "idComanda", cp.id_comanda);

            } else {
                camposValores.clear();
                camposValores.put("comPreConta", 0);
                camposValores.put("comOperacao", 0);
                Global.getDB().GravaValoresCampos("Comanda", camposValores, "idComanda", cp.id_comanda);
            }

            //Coloca mesa em aberto
            if (Global.TipoComanda == TipoControleComanda.ControleMesaNumeracaoManual
                    || Global.TipoComanda == TipoControleComanda.ControleMesaSemComanda) {
                camposValores.clear();

                camposValores = new LinkedHashMap<String, Object>();
                camposValores.put("mesOperacao", 0);
                Global.getDB().GravaValoresCampos("Mesas", camposValores, "idMesa", cp.idMesa);
            }

            // The flag is set only after every write above has returned without throwing.
            cp.GravadoNoDB = true;

            return ret > 0;

        } catch (SQLException e) {
            Logger.Write("[ERRO GRAVAÇÃO DE ITEM: " + e.getMessage() + "]");
            throw new Excecao(e);
        }
    }

    /***
     * Grava Montagem de um produto
     *
     * @param idComandaProduto
     * @param cpm
     * @return
     */
    private boolean GravaMontagem(int idComandaProduto, ComandaProdutoMontagem cpm) {
        LinkedHashMap<String, Object> camposValores = new LinkedHashMap<String, Object>();
        int idComandaProdutoMontagem;
        try {
            // Only taking the id is wrapped here; its value is needed both for this row and as the
            // parent key of the montagem observations.
            idComandaProdutoMontagem = Global.getDB().GetIdentity("ComandaProdutoMontagem");
        } catch (SQLException e) {
            throw new Excecao(e);
        }

        camposValores.put("idComandaProdutoMontagem", idComandaProdutoMontagem);
        camposValores.put("cpmComandaProduto", idComandaProduto);
        camposValores.put("cpmMontagem", cpm.Montagem.idMontagem);

        camposValores.put("cpmQuantidade", cpm.getQuantidade());
        // The unit value comes from the Montagem definition, while quantity and net value come
        // from cpm.
        camposValores.put("cpmValorUnitario", cpm.Montagem.ValorUnitario);
        camposValores.put("cpmValorLiquido", cpm.getValorLiquido());
        camposValores.put("cpmObs", cpm.Observacao);
        int ret = Global.getDB().GravaRegistro("ComandaProdutoMontagem", camposValores, false);

        // Observations follow the montagem insert and reference its new id; their results do not
        // affect the return value.
        for (MontagemObs mo : cpm.MontagemObservacoes)
            GravaComandaProdutoMontagemObs(idComandaProdutoMontagem, mo);
        return ret > 0;
    }

    /***
     * Grava Montagem Observação de um produto
     *
     * @param idComandaProdutoMontagem
     * @param mo
     * @return
     */
    private boolean GravaComandaProdutoMontagemObs(int idComandaProdutoMontagem, MontagemObs mo) {
        try {
            LinkedHashMap<String, Object> camposValores = new LinkedHashMap<String, Object>();
            // Each observation takes its own id from GetIdentity before its insert.
            camposValores.put("idComandaProdutoMontagemObs", Global.getDB().GetIdentity("ComandaProdutoMontagemObs"));
            camposValores.put("cmoComandaProdutoMontagem", idComandaProdutoMontagem);
            camposValores.put("cmoMontagemObs", mo.idMontagemObs);

            int ret = Global.getDB().GravaRegistro("ComandaProdutoMontagemObs", camposValores, false);
            return ret > 0;
        } catch (SQLException e) {
            throw new Excecao(e);
        }
    }

    /***
     * Grava Observação do Produto (Ex.: Coca-Cola s/ gelo)
     *
     * @param idComandaProduto
     * @return
     */
    public final boolean GravaComandaProdutoObs(int idComandaProduto, ProdutoObs po) {
        LinkedHashMap<String, Object> camposValores = new LinkedHashMap<String, Object>();
        try {
            int ret;

            // A composite product id of 0 marks a plain observation, stored in ComandaProdutoObs;
            // any other value stores a composition line in ComandaProdutoComposicao.
            if (po.getIdProdutoComposto() == 0) {

                camposValores.put("idComandaProdutoObs", Global.getDB().GetIdentity("ComandaProdutoObs"));
                camposValores.put("cpoComandaProduto", idComandaProduto);
                camposValores.put("cpoObs", po.getIdObservacao());
                ret = Global.getDB().GravaRegistro("ComandaProdutoObs", camposValores, false);

            } else {

                camposValores.put("idComandaProdutoComposicao", Global.getDB().GetIdentity("ComandaProdutoComposicao"));
                camposValores.put("cpcComandaProduto", idComandaProduto);
                camposValores.put("cpcProduto", po.getIdProdutoComposto());
                camposValores.put("cpcQuantidade", po.getQuantidade());
                // A marked composition is stored as 1 and an unmarked one as 0.
                camposValores.put("cpcStatus", po.IsMarcado() ? 1 : 0);
                camposValores.put("cpcDivisor", po.getDivisor());
                camposValores.put("cpcUnidade", po.getUnidade());
                camposValores.put("cpcQuantOriginal", po.getQuantidadeOriginal());
                camposValores.put("cpcValor", po.getValorComposicao());
                camposValores.put("cpcProdutoComposicao", po.getIdProdutoComposicao());

                // Audit columns: registration and inclusion times are given as the text getdate(),
                // and the current operator is recorded as both including and altering operator.
                camposValores.put("sysRegistro", "getdate()");
                camposValores.put("sysInc", "getdate()");
                camposValores.put("opeInc", Global.OperadorAtual);
                camposValores.put("opeAlt", Global.OperadorAtual);

                ret = Global.getDB().GravaRegistro("ComandaProdutoComposicao", camposValores, false);
            }
            return ret > 0;
        } catch (SQLException e) {
            throw new Excecao(e);
        }
    }
}
