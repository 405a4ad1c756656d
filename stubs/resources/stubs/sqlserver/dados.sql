-- Sample data of the stand-in database: one tablet, tables, comandas, clients, products with each flag.
INSERT INTO PDA (idPDA, pdaDescricao, pdaOperador, pdaVendedor, pdaMesaPadrao) VALUES (1, 'Tablet 1', 1, 1, 99), (2, 'Tablet 2', 2, 2, 99);
INSERT INTO Ambiente VALUES (1, 'Salão'), (2, 'Varanda');
INSERT INTO Mesas (idMesa, mesNumero, mesDescricao, mesOperacao) VALUES
    (1, 1, 'Mesa 1', 0), (2, 2, 'Mesa 2', 0), (3, 3, 'Mesa 3', 0), (4, 4, 'Mesa 4', 0), (5, 5, 'Mesa 5', 1),
    (6, 6, 'Mesa 6', 2), (7, 7, 'Mesa 7', 0), (8, 8, 'Mesa 8', 3), (99, 99, 'Balcão', 0);
INSERT INTO Cliente VALUES (1, 'João da Silva', 100, 1), (2, 'Maria Souza', 50, 1), (3, 'Pedro Santos', 0, 0);
INSERT INTO Cartao VALUES (777, 1, 'Cartão extraviado');
INSERT INTO Comanda (idComanda, comNumero, comMesa, comStatus, comAbertura, comFechamento, comNomeCliente, comCliente, comPessoas, comTipoCartao) VALUES
    (1, 1001, 1, 1, DATEADD(MINUTE, -50, GETDATE()), NULL, 'João da Silva', 1, 2, 0),
    (2, 1002, 1, 1, DATEADD(MINUTE, -20, GETDATE()), NULL, NULL, NULL, 0, 0),
    (3, 2001, 2, 1, DATEADD(MINUTE, -10, GETDATE()), NULL, 'Maria Souza', 2, 3, 0),
    (4, 1234, 99, 1, DATEADD(MINUTE, -5, GETDATE()), NULL, NULL, NULL, 0, 0),
    (5, 3001, 3, 2, DATEADD(MINUTE, -90, GETDATE()), DATEADD(MINUTE, -15, GETDATE()), NULL, NULL, 1, 0),
    (6, 5000, 99, 1, DATEADD(MINUTE, -30, GETDATE()), NULL, NULL, NULL, 1, 1);
INSERT INTO ComandaCredito VALUES (1, 6, 20);
INSERT INTO Servico VALUES (1, 'Taxa de serviço 10%', 10, 0, 0, NULL), (2, 'Couvert artístico', 0, 8, 1, NULL), (3, 'Couvert varanda', 0, 5, 1, 2);
INSERT INTO GrupoProduto VALUES (1, 'Bebidas', NULL, 1), (2, 'Refrigerantes', 1, 1), (3, 'Cervejas', 1, 1), (4, 'Lanches', NULL, 1),
    (5, 'Pizzas', NULL, 1), (6, 'Sobremesas', NULL, 1), (7, 'Porções', NULL, 1), (8, 'Adicionais', NULL, 1);
INSERT INTO Produto (idProduto, proDescricao, proDescNota, proGrupoProduto, proPrecoVenda, proPedeQuantidade, proQtMaxPermitida, proPermiteFracao,
        proPedeValor, proObs, proComposicao, proLePeso, proVende, proMontagem, proIncideServico, proQtMaxItensMontagem, proPr_Status, proTempo) VALUES
    (10, 'Coca-Cola lata 350ml', 'Coca-Cola', 2, 5.00, 0, 0, 0, 0, 0, 0, 0, 1, NULL, 1, 0, 1, 0),
    (11, 'Guaraná lata 350ml', NULL, 2, 5.00, 0, 0, 0, 0, 0, 0, 0, 1, NULL, 1, 0, 1, 0),
    (12, 'Cerveja long neck', NULL, 3, 9.00, 0, 0, 0, 0, 0, 0, 0, 1, NULL, 1, 0, 1, 0),
    (20, 'X-Burguer', NULL, 4, 18.00, 0, 0, 0, 0, 1, 1, 0, 1, NULL, 1, 0, 1, 0),
    (21, 'Batata frita', NULL, 7, 15.00, 1, 5, 0, 0, 0, 0, 0, 1, NULL, 1, 0, 1, 0),
    (22, 'Picanha na chapa (kg)', NULL, 7, 89.90, 0, 0, 1, 0, 0, 0, 1, 1, NULL, 1, 0, 1, 0),
    (23, 'Chopp (litro)', NULL, 3, 30.00, 1, 0, 1, 0, 0, 0, 0, 1, NULL, 1, 0, 1, 0),
    (24, 'Diversos', NULL, 7, 0, 0, 0, 0, 1, 0, 0, 0, 1, NULL, 1, 0, 1, 0),
    (30, 'Pizza montada', NULL, 5, 5.00, 0, 0, 0, 0, 0, 0, 0, 1, '1', 1, 2, 1, 0),
    (40, 'Vinho da outra empresa', NULL, 1, 60.00, 0, 0, 0, 0, 0, 0, 0, 1, NULL, 1, 0, 1, 0),
    (41, 'Suco em falta', NULL, 2, 7.00, 0, 0, 0, 0, 0, 0, 0, 0, NULL, 1, 0, 1, 0),
    (50, 'Sinuca (hora)', NULL, 7, 20.00, 0, 0, 0, 0, 0, 0, 0, 1, NULL, 0, 0, 1, 1),
    (61, 'Queijo extra', NULL, 8, 2.50, 0, 0, 0, 0, 0, 0, 0, 1, NULL, 1, 0, 1, 0),
    (62, 'Bacon extra', NULL, 8, 4.00, 0, 0, 0, 0, 0, 0, 0, 1, NULL, 1, 0, 1, 0);
INSERT INTO EmpresaEstoque SELECT idProduto, 1 FROM Produto WHERE idProduto <> 40;
INSERT INTO EmpresaEstoque VALUES (40, 2);
INSERT INTO VFConfigProduto VALUES (10, 255, 16777215), (12, 65535, 0);
INSERT INTO ProdutoPrecoAmbiente VALUES (10, 2, 6.50), (12, 2, 11.00);
INSERT INTO Promocao VALUES (1, 1);
INSERT INTO PromocaoItem VALUES (1, 12, 1);
INSERT INTO GrupoProdutoAmbiente VALUES (3, 1), (3, 2);
INSERT INTO PERFILCONSUMO VALUES (1, 'Reservas');
INSERT INTO PERFILCONSUMOTABLET VALUES (1, 1);
INSERT INTO PERFILCONSUMOPRODUTO VALUES (1, 12, NULL), (1, NULL, 7);
INSERT INTO ProdutoComposicao VALUES (1, 20, 61, 1, 'UN', 0, 2.50, 0, 1, 2.50, 1), (2, 20, 62, 1, 'UN', 0, 4.00, 0, 1, 4.00, 1);
INSERT INTO Observacoes VALUES (1, 'Sem gelo', NULL, 0), (2, 'Com limão', NULL, 0), (3, 'Sem cebola', NULL, 0),
    (4, 'Ao ponto', 'Ao ponto', 1), (5, 'Bem passado', NULL, 0);
INSERT INTO ProdutoOBS VALUES (20, 3, 1), (20, 4, 2), (20, 5, 3), (10, 1, 1), (10, 2, 2);
INSERT INTO Montagem VALUES (1, 30, 'Calabresa', 10.50), (2, 30, 'Mussarela', 12.00), (3, 30, 'Portuguesa', 14.00);
INSERT INTO MontagemObs VALUES (1, 1, 'Sem cebola'), (2, 2, 'Borda recheada');
INSERT INTO ComandaProduto (idComandaProduto, copComanda, copProduto, copHora, copQuantidade, copValorUnitario, copValorTotal, copDesc,
        copItemNo, copItemQt, copPDA, copAtendente, copVendedor, copStatus, copSituacao) VALUES
    (1, 1, 12, DATEADD(MINUTE, -40, GETDATE()), 2, 9.00, 18.00, 0, 0, 0, 1, 1, 1, 1, 0),
    (2, 3, 10, DATEADD(MINUTE, -5, GETDATE()), 1, 5.00, 5.00, 0, 0, 0, 1, 1, 1, 1, 0),
    (3, 6, 12, DATEADD(MINUTE, -25, GETDATE()), 1, 9.00, 9.00, 0, 0, 0, 1, 1, 1, 1, 0);
