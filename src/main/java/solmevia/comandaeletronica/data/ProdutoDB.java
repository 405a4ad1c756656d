/*
 * Reads product data for the order-taking screens from the SQL database and turns each row into a
 * Produto or ProdutoObs object. Each public method builds its SQL text in a StringBuilder and
 * shapes it with the shared settings in Global: MultiEmpresa, Empresa, Ambiente, IdPDA and
 * UtilizaComposicaoComoObs. It then runs the query through Global.getDB().ExecutaQuery and copies
 * columns into objects in a while (dr.next()) loop. Every path closes the reader through
 * DBCon.CloseDataReaderWithoutErrors, rethrows Excecao unchanged and wraps SQLException in a new
 * Excecao. LoadByIdGrupoProduto also records each loaded product in the shared
 * Global.DBLoadedData.ListaTodosProdutos map.
 */
package solmevia.comandaeletronica.data;

import solmevia.comandaeletronica.common.Excecao;
import solmevia.comandaeletronica.common.Global;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Holds no state of its own, so every result depends only on the Global settings read when each
 * query is built.
 */
public class ProdutoDB {
    /**
     * Returns the active, sellable products of one group, or of all groups when IdGrupoProduto is
     * 0 or negative, each with price, flags, button colours and the ambientes of its group.
     * OrdemProduto 1 sorts by name first; any other value sorts by button colour first.
     */
    public final ArrayList<Produto> LoadByIdGrupoProduto(int IdGrupoProduto, int OrdemProduto) {
        ResultSet dr = null;
        StringBuilder sql = new StringBuilder();
        try {
            sql.append("  \n");
            sql.append(" SELECT Produto.idProduto \n");
            sql.append("       ,Produto.proDescricao \n");
            sql.append("       ,Produto.proDescNota \n");
            sql.append("       ,Produto.proPedeQuantidade \n");
            // In multi-company mode the group stored in EmpresaProduto for the current company
            // takes the place of the product's own group, and the group filter below uses the same
            // expression.
            if (Global.MultiEmpresa) {
                sql.append("       ,isnull(ep.eprGrupoProduto, Produto.proGrupoProduto) as proGrupoProduto \n");
            } else {
                sql.append("       ,Produto.proGrupoProduto \n");
            }
            // ISNULL and COALESCE give each flag a default when the column is NULL, so the getInt
            // reads below see 0 or 1; proVende and grpVende default to 1, meaning sellable.
            sql.append("       ,ISNULL(Produto.proQtMaxPermitida, 0) proQtMaxPermitida \n");
            sql.append("       ,ISNULL(proPermiteFracao, 0) proPermiteFracao \n");
            sql.append("       ,Produto.proPedeValor \n");
            sql.append("       ,Produto.proObs \n");
            sql.append("       ,COALESCE(Produto.proComposicao, 0) proComposicao \n");
            sql.append("       ,COALESCE(Produto.proLePeso, 0) proLePeso \n");
            sql.append("       ,COALESCE(Produto.proVende, 1) proVende \n");
            sql.append("       ,COALESCE(grpVende, 1) grpVende \n");
            sql.append("       ,cfg.vfcCorBotao \n");
            sql.append("       ,cfg.vfcCorBotaoTexto \n");

            // Ambiente 0 uses the basic price, the company price when there is one. Any other
            // ambiente first tries that ambiente's own price.
            if (Global.Ambiente == 0) {
                if (Global.MultiEmpresa) {
                    sql.append("       , isnull( ep.eprPrecoVenda, Produto.proPrecoVenda) as proPrecoVenda \n");
                } else {
                    sql.append("       , Produto.proPrecoVenda \n");
                }
            } else {
                //Caso exista preço cadastrado utiliza o preço por ambiente
                sql.append("       ,ISNULL( (select NULLIF(praPrecoVenda,0) \n");
                sql.append("                 From ProdutoPrecoAmbiente \n");
                sql.append("                 where praAmbiente = " + Global.Ambiente + "\n");
                sql.append("                   and praProduto  = Produto.idProduto) \n");
                sql.append("             "); //Caso não exista ele usa o preço básico
                if (Global.MultiEmpresa) {
                    sql.append("       , isnull( ep.eprPrecoVenda, Produto.proPrecoVenda) \n");
                } else {
                    sql.append("       , Produto.proPrecoVenda \n");
                }
                sql.append(") as proPrecoVenda \n");
            }
            sql.append("    \t\t, isnull( (select top 1 1 \n");
            sql.append("    \t\t\t\t   from  PromocaoItem \n");
            sql.append("    \t\t\t\t         INNER JOIN Promocao on idPromocao = priPromocao  \n");
            sql.append("    \t\t\t\t   where priProduto = Produto.idProduto \n");
            sql.append("    \t\t\t\t     and priStatus  = 1 \n");
            sql.append("    \t\t\t\t\t     and prmStatus  = 1 \n");
            sql.append("    \t\t\t   ) ,0) as PossuiPromocao \n");
            sql.append("    , Produto.proMontagem \n");
            sql.append("    , isnull(Produto.proIncideServico,1) as proIncideServico \n");
            // Retorna o GrupoProdutoAmbiente
            sql.append("    ,ISNULL(substring( (  select ',' + cast(gpaAmbiente as varchar) \n");
            sql.append(" \t\t           from GrupoProdutoAmbiente \n");
            sql.append(" \t\t           where gpaGrupoProduto = proGrupoProduto \n");
            sql.append("                         for xml path('') ), 2, 8000), '') AmbientesGrupo \n");
            sql.append("    ,ISNULL(Produto.proQtMaxItensMontagem,0) proQtMaxItensMontagem ");
            sql.append("   FROM Produto \n");
            sql.append(" \t\tinner join EmpresaEstoque ee on Produto.idProduto = ee.eesProduto \n");
            if (Global.MultiEmpresa) {
                // With MultiEmpresa, products not registered in EmpresaProduto for Global.Empresa
                // are excluded, and ep supplies the company-specific group and price used above.
                sql.append(" \tinner join EmpresaProduto ep on ep.eprProduto = Produto.idProduto and \n");
                sql.append(" \t\t\t\t\t\t\t\t\tep.eprEmpresa = " + Global.Empresa + " \n");
            }
            sql.append("        inner join GrupoProduto on proGrupoProduto = idGrupoProduto");
            // Left join, so products without a VFConfigProduto row stay in the list with NULL
            // colours, which getInt reads as 0.
            sql.append("   \tleft join VFConfigProduto cfg on Produto.idProduto = cfg.vfcProduto ");
            sql.append("   WHERE ");
            sql.append("   Produto.proPr_Status = 1 \n");
            // A group id of 0 or below adds no group condition, so the query returns products of
            // every group.
            if (IdGrupoProduto > 0) {
                if (Global.MultiEmpresa) {
                    sql.append(" and isnull(ep.eprGrupoProduto, Produto.proGrupoProduto) = " + IdGrupoProduto);
                } else {
                    sql.append(" and  Produto.proGrupoProduto = " + IdGrupoProduto);
                }
            }
            sql.append("   and coalesce(proVende, 1) = 1");
            sql.append("    and ee.eesEmpresa = '" + Global.Empresa + "' \n");
            if (OrdemProduto == 1) {
                // NULL colours are replaced by 999999999, which places unconfigured products after
                // coloured ones whenever the colour decides the order.
                sql.append("   ORDER BY Produto.proDescricao, isnull(cfg.vfcCorBotao, 999999999) ");
            } else {
                sql.append("   ORDER BY isnull(cfg.vfcCorBotao, 999999999), Produto.proDescricao ");
            }

            ArrayList<Produto> ret = new ArrayList<Produto>();
            dr = Global.getDB().ExecutaQuery(sql.toString());
            while (dr.next()) {
                Produto p = new Produto();
                p.IdProduto = dr.getInt("idProduto");
                // Prefers the short invoice description; the full description is used when
                // Global.isEmpty reports proDescNota as empty.
                p.Nome = String.valueOf(Global.isEmpty(dr.getString("proDescNota")) ? dr.getString("proDescricao") : dr.getString("proDescNota"));
                p.PrecoVenda = dr.getFloat("proPrecoVenda");

                p.PedeQuantidade = dr.getInt("proPedeQuantidade") == 1; // Aceitar pedir quantidade no PDV;

                p.proPedeValor = dr.getInt("proPedeValor");
                p.PedeObservacoes = dr.getInt("proObs") == 1;
                p.LePesoBalanca = dr.getInt("proLePeso") == 1;
                p.Composicao = dr.getInt("proComposicao") == 1;
                p.IncideServico = dr.getInt("proIncideServico") == 1;
                // A NULL colour from the left join reads as 0 and is left as 0. Only positive
                // stored colours go through Global.ConvertoLongColorToIntColor.
                p.CorExibicaoFundo = dr.getInt("vfcCorBotao");
                p.CorExibicaoTexto = dr.getInt("vfcCorBotaoTexto");
                p.AmbientesGrupo = dr.getString("AmbientesGrupo");
                p.IdGrupoProduto = dr.getInt("proGrupoProduto");
                p.Vende = dr.getInt("proVende") == 1;
                p.GrupoVende = dr.getInt("grpVende") == 1;

                if (p.CorExibicaoFundo > 0) {
                    p.CorExibicaoFundo = Global.ConvertoLongColorToIntColor(p.CorExibicaoFundo);
                }
                if (p.CorExibicaoTexto > 0) {
                    p.CorExibicaoTexto = Global.ConvertoLongColorToIntColor(p.CorExibicaoTexto);
                }

                // proMontagem is NULL-checked before parsing, because unlike the flags above the
                // query gives it no default.
                if (dr.getString("proMontagem") != null) {
                    p.PossuiMontagem = Global.getInt(dr.getString("proMontagem")) == 1;
                } else {
                    p.PossuiMontagem = false;
                }
                p.PossuiPromocao = Global.getInt(dr.getString("PossuiPromocao")) > 0;
                p.QuantidadeMaximaPermitida = dr.getFloat("proQtMaxPermitida");
                p.PermiteFracao = dr.getInt("proPermiteFracao") == 1;
                p.QtdMaxItensMontagem = dr.getInt("proQtMaxItensMontagem");

                ret.add(p);
                // The shared map keeps the first object stored for each product id, so loading the
                // same product again through another group does not replace the cached entry.
                if (!Global.DBLoadedData.ListaTodosProdutos.containsKey(p.IdProduto)) {
                    Global.DBLoadedData.ListaTodosProdutos.put(p.IdProduto, p);
                }
            }
            // Closes the reader before returning; each catch below also closes it before
            // rethrowing, so the reader is released on the normal path and on every exception
            // path.
            DBCon.CloseDataReaderWithoutErrors(dr);
            return ret;
        } catch (Excecao e) {
            DBCon.CloseDataReaderWithoutErrors(dr);
            throw e;
        } catch (SQLException e) {
            DBCon.CloseDataReaderWithoutErrors(dr);
            throw new Excecao(e);
        }
    }

    /**
     * Loads the products allowed for this tablet through its consumption profile:
     * PERFILCONSUMOTABLET links the device (Global.IdPDA) to a profile, and the profile lists
     * products or whole groups. Fewer fields are filled than in LoadByIdGrupoProduto, and the
     * results are not added to the shared product map.
     */
    public final ArrayList<Produto> LoadAllProdutosReserva() {
        ResultSet dr = null;
        StringBuilder sql = new StringBuilder();
        try {
            sql.append(" SELECT ");
            sql.append("    idProduto ");
            sql.append("    , proDescricao ");
            sql.append("    , proPedeValor \n");
            sql.append("    , isnull(proLePeso, 0) proLePeso\n");
            sql.append("    , ISNULL(proGrupoProduto, 0) proGrupoProduto\n");
            sql.append("    , ISNULL(proPermiteFracao, 0) proPermiteFracao \n");
            sql.append("    , ISNULL(proQtMaxPermitida, 0) proQtMaxPermitida \n");
            sql.append("    , ISNULL(proDescricao, 0) proLePeso ");
            // Same price rule as in LoadByIdGrupoProduto: per-ambiente price when Ambiente is
            // non-zero and the stored price is not 0, otherwise the company or basic price.
            if (Global.Ambiente == 0) {
                if (Global.MultiEmpresa) {
                    sql.append("       , isnull( ep.eprPrecoVenda, Produto.proPrecoVenda) as proPrecoVenda \n");
                } else {
                    sql.append("       , Produto.proPrecoVenda \n");
                }
            } else {
                //Caso exista preço cadastrado utiliza o preço por ambiente
                sql.append("       ,ISNULL( (select NULLIF(praPrecoVenda,0) \n");
                sql.append("                 From ProdutoPrecoAmbiente \n");
                sql.append("                 where praAmbiente = " + Global.Ambiente + "\n");
                sql.append("                   and praProduto  = Produto.idProduto) \n");
                sql.append("             "); //Caso não exista ele usa o preço básico
                if (Global.MultiEmpresa) {
                    sql.append("       , isnull( ep.eprPrecoVenda, Produto.proPrecoVenda) \n");
                } else {
                    sql.append("       , Produto.proPrecoVenda \n");
                }
                sql.append(") as proPrecoVenda \n");
            }
            // Retorna o GrupoProdutoAmbiente
            sql.append("    ,ISNULL(substring( (  select ',' + cast(gpaAmbiente as varchar) \n");
            sql.append(" \t\t           from GrupoProdutoAmbiente \n");
            sql.append(" \t\t           where gpaGrupoProduto = proGrupoProduto \n");
            sql.append("                         for xml path('') ), 2, 8000), '') AmbientesGrupo \n");
            sql.append(" FROM PERFILCONSUMOTABLET ");
            sql.append(" INNER JOIN PERFILCONSUMO ON ");
            sql.append("        tapPerfilConsumo = idPerfilConsumo ");
            sql.append("    INNER JOIN PERFILCONSUMOPRODUTO ON ");
            sql.append("        pcpPerfilConsumo = idPerfilConsumo ");
            sql.append("    INNER JOIN PRODUTO ON ");
            // A product qualifies when the profile names it directly or names its group, so a
            // profile entry that holds only a group brings in every product of that group.
            sql.append("        idProduto = pcpProduto OR proGrupoProduto = pcpGrupoProduto ");
            sql.append(" \t\tinner join EmpresaEstoque ee on Produto.idProduto = ee.eesProduto \n");
            if (Global.MultiEmpresa) {
                sql.append(" \tinner join EmpresaProduto ep on ep.eprProduto = Produto.idProduto and \n");
                sql.append(" \t\t\t\t\t\t\t\t\tep.eprEmpresa = " + Global.Empresa + " \n");
            }
            sql.append(" WHERE ");
            sql.append("    tapTablet = " + Global.IdPDA);
            sql.append("    and Produto.proPr_Status = 1");
            // A NULL proVende counts as sellable, matching the COALESCE(proVende, 1) test used in
            // LoadByIdGrupoProduto.
            sql.append("    and (proVende = 1 or proVende is null)");
            sql.append("    and ee.eesEmpresa = '" + Global.Empresa + "'");
            ArrayList<Produto> ret = new ArrayList<Produto>();
            dr = Global.getDB().ExecutaQuery(sql.toString());
            while (dr.next()) {
                Produto p = new Produto();
                p.IdProduto = dr.getInt("idProduto");
                p.Nome = dr.getString("proDescricao");
                p.PrecoVenda = dr.getFloat("proPrecoVenda");
                p.proPedeValor = dr.getInt("proPedeValor");

                // The column read here is the last one the SELECT names proLePeso, so the value
                // goes by that column.
                int lePeso = dr.getInt("proLePeso");
                if (lePeso == 1) {
                    p.LePesoBalanca = true;
                } else {
                    p.LePesoBalanca = false;
                }

                p.AmbientesGrupo = dr.getString("AmbientesGrupo");

                // proQtMaxPermitida is 0 when unset (ISNULL in the query), and proPermiteFracao is
                // 0 when unset, which gives false here.
                p.QuantidadeMaximaPermitida = dr.getFloat("proQtMaxPermitida");
                int permiteFracao = dr.getInt("proPermiteFracao");
                if (permiteFracao == 1) {
                    p.PermiteFracao = true;
                } else {
                    p.PermiteFracao = false;
                }

                p.IdGrupoProduto = dr.getInt("proGrupoProduto");

                ret.add(p);
            }
            DBCon.CloseDataReaderWithoutErrors(dr);
            return ret;
        } catch (Excecao e) {
            DBCon.CloseDataReaderWithoutErrors(dr);
            throw e;
        } catch (SQLException e) {
            DBCon.CloseDataReaderWithoutErrors(dr);
            throw new Excecao(e);
        }
    }

    /**
     * @param CodProduto
     * @return ArrayList<Integer> com o codigo do grupo de composicao
     */
    @Deprecated
    public final ArrayList<Integer> LoadCodSubGrupoComposicao(int CodProduto) {
        // Returns the composition subgroup codes of one product, in the ordem column's order,
        // keeping only active links (ic_ativo 1) to active subgroups (ic_situacao 1); a product
        // with none gives an empty list.
        ResultSet dr = null;
        try {
            // The product code is written into the WHERE clause as a quoted literal, for example
            // codproduto = '42'.
            String s = "  codproduto = '" + CodProduto + "' \n";
            ArrayList<Integer> ret = new ArrayList<Integer>();
            dr = Global.getDB().ExecutaQuery("  \n" +
                    "         " +
                    " select codsubgrupocomposicao  \n" +
                    "  from subgrupocomposicao  \n" +
                    "  inner join SubGrupo on  \n" +
                    "  SubGrupo.codSubGrupo = subgrupocomposicao.codsubgrupocomposicao and  \n" +
                    "  SubGrupo.ic_situacao = 1  \n" +
                    "  where \n" +
                    s +
                    "  and ic_ativo = 1 \n" +
                    "     order by ordem \n");

            while (dr.next()) {
                ret.add(dr.getInt("codsubgrupocomposicao"));
            }
            DBCon.CloseDataReaderWithoutErrors(dr);
            return ret;
        } catch (Excecao e) {
            DBCon.CloseDataReaderWithoutErrors(dr);
            throw e;
        } catch (SQLException e) {
            DBCon.CloseDataReaderWithoutErrors(dr);
            throw new Excecao(e);
        }
    }

    /**
     * @return ArrayList<ProdutoObs> com as observacoes dos produtos
     */
    public final ArrayList<ProdutoObs> LoadAllProdutoOBS() {
        // Returns the observations that can be attached to products, sorted by Ordenacao, then
        // product id, then description. When Global.UtilizaComposicaoComoObs is set, the
        // components of composed products are offered as observations too, ahead of the plain
        // observations in the same result.
        ResultSet dr = null;
        try {
            StringBuilder sql = new StringBuilder();
            if (Global.UtilizaComposicaoComoObs) {

                // Composition rows have no observation id and come already marked (obsMarcado 1).
                // They carry the component's id, quantity, unit, divisor, increase value and
                // price, and only components flagged prcExibeVF 1 are listed.
                sql.append(" select cast(null as int) as idObs, \n");
                sql.append("        coalesce(p2.proDescNota, p2.proDescricao) as obsDescricao, \n");
                sql.append("        p.idProduto idProduto, \n");
                sql.append("        cast(1 as tinyint) as obsMarcado,\n");
                sql.append("        p2.idProduto as IdProdComp,\n");
                sql.append("        prcQuantidade as Quant,\n");
                sql.append("        prcUnidade as Unidade,\n");
                sql.append("        prcDivisorQuant as Divisor, \n");
                sql.append("        prcVLAumento as Aumento, \n");
                sql.append("        prcVLDiminui as Diminui, \n");
                sql.append("        isnull(prcExibeVF,0) as ExibeVF, \n");
                sql.append("        isnull(prcPreco,0) as Valor, \n");
                sql.append("        idProdutoComposicao, \n");
                sql.append("        cast(0 as int) as Ordenacao \n");
                sql.append(" from Produto p\n");
                sql.append("      inner join ProdutoComposicao pc on p.idProduto = pc.prcProdutoPrincipal \n");
                sql.append("      inner join Produto p2 on p2.idProduto = pc.prcProduto \n");
                // EmpresaProduto is left-joined so the group falls back to the product's own
                // group. With MultiEmpresa, the WHERE conditions on ep and ep2 then require both
                // products to be registered for the current company.
                sql.append("      left  join EmpresaProduto ep on ep.eprProduto = p.idProduto \n");
                sql.append("      INNER JOIN GrupoProduto g    ON g.idGrupoProduto  = isnull(ep.eprGrupoProduto , p.proGrupoProduto)\n");
                sql.append("      left  join EmpresaProduto ep2 on ep2.eprProduto = p2.idProduto \n");
                sql.append("      INNER JOIN GrupoProduto g2    ON g2.idGrupoProduto = isnull(ep2.eprGrupoProduto, p2.proGrupoProduto)\n");
                sql.append(" Where prcStatus       = 1 \n");
                sql.append("      and p.proPr_Status  = 1 \n");
                sql.append("      and p2.proPr_Status = 1 \n");
                sql.append("      and p.proVende      = 1 \n");
                sql.append("      and prcExibeVF      = 1 \n");
                if (Global.MultiEmpresa) {
                    sql.append("      and ep.eprEmpresa = " + Global.Empresa + " \n");
                    sql.append("      and ep2.eprEmpresa = " + Global.Empresa + " \n");
                }
                // UNION ALL needs both SELECTs to have the same number of columns in compatible
                // types, which is why the observation query below casts NULL placeholders for
                // every composition column.
                sql.append("\n UNION ALL \n");
            }
            sql.append(" select idObs, \n");
            sql.append("        coalesce(o.obsDescrReduzida, o.obsDescricao) as obsDescricao, \n");
            sql.append("        p.idProduto idProduto, \n");
            sql.append("        cast(coalesce(o.obsMarcado, 0) as tinyint) as obsMarcado,\n");

            sql.append("        cast(Null as int) as IdProdComp,\n");
            sql.append("        cast(Null as money) Quant,\n");
            sql.append("        cast(Null as varchar) as Unidade,\n");
            sql.append("        cast(Null as money) as Divisor,\n");
            sql.append("        cast(Null as money) as Aumento,\n");
            sql.append("        cast(Null as money) as Diminui,\n");
            sql.append("        cast(Null as tinyint) as ExibeVF,\n");
            sql.append("        cast(Null as money) as Valor,\n");
            sql.append("        cast(Null as int) as idProdutoComposicao,\n");


            // With MultiEmpresa, observations come from the current company's product links and
            // their order from epoOrdem; otherwise they come from ProdutoOBS and pobOrdem. A
            // missing order becomes 0, the same value composition rows always use.
            if (Global.MultiEmpresa) {
                sql.append("        coalesce(epo.epoOrdem, 0) as Ordenacao\n");
                sql.append(" from Produto p \n");
                sql.append("     INNER  join EmpresaProduto ep on eprProduto = p.idProduto \n");
                sql.append("     INNER  join EmpresaProdutoObs epo on epo.epoEmpresaProduto = ep.idEmpresaProduto \n");
                sql.append("     inner join Observacoes o on o.idObs = epo.epoObs \n");
                sql.append(" Where eprEmpresa = " + Global.Empresa + "\n");
            } else {
                sql.append("        coalesce(po.pobOrdem, 0) as Ordenacao\n");
                sql.append(" from ProdutoOBS po\n");
                sql.append("      inner join Produto p     on p.idProduto = po.pobProduto\n");
                sql.append("      inner join Observacoes o on o.idObs     = po.pobObs\n");
            }
            sql.append(" order by Ordenacao, idProduto, obsDescricao \n");

            ArrayList<ProdutoObs> ret = new ArrayList<ProdutoObs>();
            dr = Global.getDB().ExecutaQuery(sql.toString());

            while (dr.next()) {
                ProdutoObs po = new ProdutoObs();

                // Text and description are both set from obsDescricao, which is the reduced
                // description when present and the full one otherwise.
                po.setText(dr.getString("obsDescricao"));
                po.setMarcado(dr.getInt("obsMarcado") == 1);
                po.setIdProduto(dr.getInt("idProduto"));
                po.setIdObservacao(dr.getInt("idObs"));
                po.setDescricao(dr.getString("obsDescricao"));

                // On plain observation rows these columns are NULL, and JDBC getInt and getFloat
                // return 0 for SQL NULL, so IdProdutoComposto, IdProdutoComposicao and the
                // BigDecimal amounts come out as 0.
                po.setIdProdutoComposto(dr.getInt("IdProdComp"));
                // The float is widened to double and rounded to 7 significant digits by DECIMAL32.
                // For example, 0.1f, which is 0.100000001490116... as a double, becomes 0.1000000.
                po.setDivisor(new BigDecimal(dr.getFloat("Divisor"), MathContext.DECIMAL32));
                po.setQuantidade(new BigDecimal(dr.getFloat("Quant"), MathContext.DECIMAL32));
                po.setValorIncrementoComposicao(new BigDecimal(dr.getFloat("Aumento"), MathContext.DECIMAL32));
                po.setUnidade(dr.getString("Unidade"));
                po.setExibeVendaFacil(dr.getInt("ExibeVF") == 1);
                po.setValorComposicao(new BigDecimal(dr.getFloat("Valor"), MathContext.DECIMAL32));
                po.setIdProdutoComposicao(dr.getInt("idProdutoComposicao"));

                ret.add(po);
            }
            DBCon.CloseDataReaderWithoutErrors(dr);
            return ret;
        } catch (Excecao e) {
            DBCon.CloseDataReaderWithoutErrors(dr);
            throw e;
        } catch (SQLException e) {
            DBCon.CloseDataReaderWithoutErrors(dr);
            throw new Excecao(e);
        } catch (Exception ex) {
            DBCon.CloseDataReaderWithoutErrors(dr);
            throw new Excecao(ex);
        }
    }
}
