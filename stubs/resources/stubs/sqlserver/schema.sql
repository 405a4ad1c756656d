-- Stand-in of the restaurant's SQL Server database (see stubs/java/stubs/sqlserver/Driver.java):
-- the tables, columns and server functions that the app's SQL names.
CREATE TABLE PDA (
    idPDA int PRIMARY KEY, pdaDescricao varchar(50),
    pdaTipoComanda int DEFAULT 2, pdaAgrupaPedidoMesa int DEFAULT 0, pdaPedirPessoas int DEFAULT 0,
    pdaAbreComanda int DEFAULT 1, pdaPedeNome int DEFAULT 0, pdaVinculaCliente int DEFAULT 0,
    pdaVinculaClienteNome int DEFAULT 0, pdaPedeMesa int DEFAULT 0, pdaComandaValidaDV int DEFAULT 0,
    pdaMinDigitosCartao int DEFAULT 0, pdaMaxDigitosCartao int DEFAULT 0, pdaMesaPadrao int DEFAULT 0,
    pdaLimiteTempoAbrirComanda int DEFAULT 0, pdaMontagemFormaCalc int DEFAULT 0, pdaMultiEmpresa int DEFAULT 0,
    pdaEmpresa int DEFAULT 1, pdaOperador int, pdaOperadorPrivilegio int DEFAULT 0, pdaVendedor int,
    pdaPDV int DEFAULT 0, pdaAmbiente int DEFAULT 0, pdaPerfil int DEFAULT 0,
    pdaPermiteSelecionarAmbiente int DEFAULT 0, pdaPermiteServico int DEFAULT 0,
    pdaPossuiLeitorCodBar int DEFAULT 0, pdaPossuiLeitorMagnetico int DEFAULT 0, pdaUtilizaComandaNFC int DEFAULT 0,
    pdaUtilizaComposicaoComoObs int DEFAULT 0, pdaUtilizaCredito int DEFAULT 0, pdaValidaLimiteCliente int DEFAULT 0,
    pdaValidaLimiteCreditoComanda int DEFAULT 0, pdaValorTolerancia money DEFAULT 0, pdaTipoCartao int DEFAULT 0,
    pdaLayoutScreen int DEFAULT 0, pdaBalanca int DEFAULT 0, pdaBalancaEndereco varchar(20), pdaBalancaDescricao varchar(50)
);
CREATE TABLE PedidoPadrao (idPedidoPadrao int PRIMARY KEY, ppeProduto int, ppeQuantidade money, ppePDA int, ppeStatus int);
CREATE TABLE Ambiente (idAmbiente int PRIMARY KEY, ambDescricao varchar(50));
CREATE TABLE Mesas (idMesa int PRIMARY KEY, mesNumero int, mesDescricao varchar(30), mesOperacao int DEFAULT 0);
CREATE TABLE Cliente (idCliente int PRIMARY KEY, cliNome varchar(60), cliLimite money DEFAULT 0, cliSituacao int DEFAULT 1);
CREATE TABLE Cartao (carNumero bigint PRIMARY KEY, carBloqueado int DEFAULT 0, carMotivoBloqueio varchar(60));
CREATE TABLE Comanda (
    idComanda int PRIMARY KEY, comNumero bigint, comMesa int, comStatus int DEFAULT 1,
    comAbertura datetime, comFechamento datetime, comNomeCliente varchar(60), comCliente int, comPessoas int DEFAULT 0,
    comPreConta int DEFAULT 0, comOperacao int DEFAULT 0, comDescrMesa varchar(30), comTipoCartao int DEFAULT 0,
    comPrivilegioMinimo int DEFAULT 0, comMesaBloqueada int DEFAULT 0
);
CREATE TABLE ComandaCredito (idComandaCredito int PRIMARY KEY, crcComanda int, crcValor money);
CREATE TABLE Servico (idServico int PRIMARY KEY, srvDescricao varchar(50), srvPercentual money DEFAULT 0, srvValor money DEFAULT 0, srvExtra int DEFAULT 0, srvAmbiente int);
CREATE TABLE ComandaServico (idComandaServico int PRIMARY KEY, cosComanda int, cosServico int);
CREATE TABLE GrupoProduto (idGrupoProduto int PRIMARY KEY, grpDescricao varchar(50), grpGrupoPai int, grpVende int);
CREATE TABLE Produto (
    idProduto int PRIMARY KEY, proDescricao varchar(60), proDescNota varchar(30), proGrupoProduto int,
    proPrecoVenda money, proPedeQuantidade int DEFAULT 0, proQtMaxPermitida money, proPermiteFracao int,
    proPedeValor int DEFAULT 0, proObs int DEFAULT 0, proComposicao int, proLePeso int, proVende int,
    proMontagem varchar(1), proIncideServico int, proQtMaxItensMontagem int, proPr_Status int DEFAULT 1, proTempo int DEFAULT 0
);
CREATE TABLE VFConfigProduto (vfcProduto int PRIMARY KEY, vfcCorBotao int, vfcCorBotaoTexto int);
CREATE TABLE EmpresaProduto (idEmpresaProduto int PRIMARY KEY, eprProduto int, eprEmpresa int, eprGrupoProduto int, eprPrecoVenda money);
CREATE TABLE EmpresaEstoque (eesProduto int, eesEmpresa int);
CREATE TABLE ProdutoPrecoAmbiente (praProduto int, praAmbiente int, praPrecoVenda money);
CREATE TABLE Promocao (idPromocao int PRIMARY KEY, prmStatus int);
CREATE TABLE PromocaoItem (priPromocao int, priProduto int, priStatus int);
CREATE TABLE GrupoProdutoAmbiente (gpaGrupoProduto int, gpaAmbiente int);
CREATE TABLE PERFILCONSUMO (idPerfilConsumo int PRIMARY KEY, pcoDescricao varchar(50));
CREATE TABLE PERFILCONSUMOTABLET (tapPerfilConsumo int, tapTablet int);
CREATE TABLE PERFILCONSUMOPRODUTO (pcpPerfilConsumo int, pcpProduto int, pcpGrupoProduto int);
CREATE TABLE SubGrupo (codSubGrupo int PRIMARY KEY, ic_situacao int);
CREATE TABLE subgrupocomposicao (codsubgrupocomposicao int, codproduto varchar(10), ic_ativo int, ordem int);
CREATE TABLE ProdutoComposicao (
    idProdutoComposicao int PRIMARY KEY, prcProdutoPrincipal int, prcProduto int, prcQuantidade money, prcUnidade varchar(5),
    prcDivisorQuant money, prcVLAumento money, prcVLDiminui money, prcExibeVF int, prcPreco money, prcStatus int
);
CREATE TABLE Observacoes (idObs int PRIMARY KEY, obsDescricao varchar(60), obsDescrReduzida varchar(30), obsMarcado int);
CREATE TABLE ProdutoOBS (pobProduto int, pobObs int, pobOrdem int);
CREATE TABLE EmpresaProdutoObs (epoEmpresaProduto int, epoObs int, epoOrdem int);
CREATE TABLE Montagem (idMontagem int PRIMARY KEY, mtgProduto int, mtgDescricao varchar(50), mtgValorUnitario money);
CREATE TABLE MontagemObs (idMontagemObs int PRIMARY KEY, mtoMontagem int, mtoDescricao varchar(50));
CREATE TABLE ComandaProduto (
    idComandaProduto int PRIMARY KEY, copComanda int, copProduto int, copObs varchar(200), copHora datetime,
    copQuantidade money, copValorUnitario money, copValorTotal money, copDesc money DEFAULT 0, copPromocaoItem int,
    copItemNo int, copItemQt int, copPDV int, copAmbiente int, copPDA int, copAtendente int, copVendedor int,
    copStatus int, copSituacao int, copNroUltPedido int, copDescrMesa varchar(30)
);
CREATE TABLE ComandaProdutoObs (idComandaProdutoObs int PRIMARY KEY, cpoComandaProduto int, cpoObs int);
CREATE TABLE ComandaProdutoComposicao (
    idComandaProdutoComposicao int PRIMARY KEY, cpcComandaProduto int, cpcProduto int, cpcQuantidade money, cpcStatus int,
    cpcDivisor money, cpcUnidade varchar(5), cpcQuantOriginal money, cpcValor money, cpcProdutoComposicao int,
    sysRegistro datetime, sysInc datetime, opeInc int, opeAlt int
);
CREATE TABLE ComandaProdutoMontagem (
    idComandaProdutoMontagem int PRIMARY KEY, cpmComandaProduto int, cpmMontagem int, cpmQuantidade money,
    cpmValorUnitario money, cpmValorLiquido money, cpmObs varchar(200)
);
CREATE TABLE ComandaProdutoMontagemObs (idComandaProdutoMontagemObs int PRIMARY KEY, cmoComandaProdutoMontagem int, cmoMontagemObs int);
CREATE SCHEMA dbo;
CREATE ALIAS dbo.fn_TotalComandasDet3 FOR 'stubs.sqlserver.Funcoes.totalComandasDet3';
CREATE ALIAS dbo.fn_CalcProdTempo_ValorTempo FOR 'stubs.sqlserver.Funcoes.valorTempo';
CREATE ALIAS dbo.fn_CalcProdTempo_ProdTempo FOR 'stubs.sqlserver.Funcoes.prodTempo';
