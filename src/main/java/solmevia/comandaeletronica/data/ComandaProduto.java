/*
 * Holds one comanda item as it is ordered and priced on the tablet, with its observations and
 * montagem choices, and links back to the owning Comanda. Prices sit in private fields that the
 * caller sets. The net total is derived from the gross total and the discount. The product or
 * service is looked up by IdProduto in the data held in Global.DBLoadedData.
 */
package solmevia.comandaeletronica.data;

import solmevia.comandaeletronica.common.Global;

import java.util.ArrayList;
import java.util.Date;

/**
 * An item of a comanda: a product sold (Tipo 0) or a service (Tipo 1).
 */
public class ComandaProduto {
    public Comanda Comanda;
    public int id_pedido;
    public int id_comanda;
    public int idMesa;
    public int IdProduto;
    public int Tipo;
    public double quantidade;
    public double TxServico;
    public double ValorConsumo;
    public boolean GravadoNoDB;
    public String Observacao = "";
    public Date hr_pedido;
    public int PromocaoItem;
    public int copItemNo;
    public int copItemQt;
    public int copNumeroPedido;
    public String DescrMesa;
    public int PedeObs;
    public ArrayList<ProdutoObs> ProdutoObservacoes = new ArrayList<>();
    public ArrayList<ComandaProdutoMontagem> Montagens = new ArrayList<>();
    private double valorUnitario;
    private double valorDesconto;
    private double valorTotalBruto;

    public ComandaProduto(Comanda comanda) {
        Comanda = comanda;
    }

    public double getValorUnitario() {
        return valorUnitario;
    }

    public void setValorUnitario(double valor) {
        valorUnitario = valor;
    }

    public double getValorDesconto() {
        return valorDesconto;
    }

    public void setValorDesconto(double valor) {
        valorDesconto = valor;
    }

    public double getVlTotalBruto() {
        return valorTotalBruto;
    }

    public void setValorTotalBruto(double valor) {
        valorTotalBruto = valor;
    }

    /**
     * Computed on each call: a gross 30.00 less a discount of 5.00 gives 25.00. The unit price and
     * quantity play no part here.
     */
    public double getVlTotalLiquido() {
        return valorTotalBruto - valorDesconto;
    }

    public Produto getProdutoPedido() {
        return Global.DBLoadedData.getProduto(IdProduto);
    }

    public Servico getServicoPedido() {
        // Linear search of the loaded services by id; returns null when none matches.
        for (Servico s : Global.DBLoadedData.getServicos())
            if (s.IdServico == IdProduto)
                return s;
        return null;
    }
}
