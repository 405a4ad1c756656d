/*
 * Represents one order line for a product, carrying the quantity, the full and selected
 * observation lists, free text, an extra composition amount and assembly parts. It works out a
 * unit price from the product and the parts on first read. The price is cached in a field, so once
 * it is non-zero, later changes to the assembly list do not alter it.
 */
package solmevia.comandaeletronica.models;

import solmevia.comandaeletronica.common.Global;
import solmevia.comandaeletronica.data.ComandaProdutoMontagem;
import solmevia.comandaeletronica.data.Produto;
import solmevia.comandaeletronica.data.ProdutoObs;

import java.math.BigDecimal;
import java.util.ArrayList;

public class PedidoItem
{
	public PedidoItem(Produto produto)
	{
		this.produto = produto;
	}
	
	private Produto produto;

	public Produto getProduto()
	{
		return produto;
	}
	
	private double quantidade;

	public double getQuantidade() 
	{
		return quantidade;
	}

	public void setQuantidade(double quantidade) 
	{
		this.quantidade = quantidade;
	}
	
	private ArrayList<ProdutoObs> observacoes = new ArrayList<>();

	/**
	 * Returns the stored list itself, so callers that change it change this item.
	 */
	public ArrayList<ProdutoObs> getObservacoes()
	{
		return observacoes;
	}

	public void setObservacoes(ArrayList<ProdutoObs> observacoes)
	{
		this.observacoes = observacoes;
	}
	
	private ArrayList<ProdutoObs> observacoesSelecionadas = new ArrayList<>();

	public ArrayList<ProdutoObs> getObservacoesSelecionadas()
	{
		return observacoesSelecionadas;
	}

	public void setObservacoesSelecionadas(ArrayList<ProdutoObs> observacoesSelecionadas)
	{
		this.observacoesSelecionadas = observacoesSelecionadas;
	}
	
	private String observacaoExtra = "";

	public String getObservacaoExtra() 
	{
		return observacaoExtra;
	}

	public void setObservacaoExtra(String observacaoExtra) 
	{
		this.observacaoExtra = observacaoExtra;
	}
	
	private BigDecimal valorAdicionalComposicao = BigDecimal.ZERO;

	public BigDecimal getValorAdicionalComposicao()
	{
		return valorAdicionalComposicao;
	}

	public void setValorAdicionalComposicao(BigDecimal valorAdicionalComposicao)
	{
		this.valorAdicionalComposicao = valorAdicionalComposicao;
	}
	
	private double valorUnitario;
        
	/**
	 * Computes a price only while the cached value is zero and a product exists;
	 * setValorUnitario(0) makes the next read recompute. Global.MontagemFormaCalc picks the rule:
	 * 0 sums the part values, 1 takes the highest, and 2 adds the sum to the product price. For
	 * example, parts of 10.5 and 12 with a price of 3 give 22.5, 12 and 25.5.
	 */
	public final double getValorUnitario()
        {
            double tmpValorUnitario = 0;
            if (valorUnitario == 0 && produto != null)
            {
                if (this.getMontagens() != null)
                {
                    if (Global.MontagemFormaCalc == 0)
                        tmpValorUnitario = getSomaValoresMontagem();
                    else
                    if (Global.MontagemFormaCalc == 1)
                        tmpValorUnitario = getMaiorValorMontagemItem();
                    else
                    if (Global.MontagemFormaCalc == 2) {
                            tmpValorUnitario = Global.Round(produto.PrecoVenda, 4);
                            tmpValorUnitario = tmpValorUnitario + getSomaValoresMontagem();
                    }
                    // A non-positive result, or a mode outside 0 to 2 that leaves it at zero,
                    // falls back to the product price.
                    if (tmpValorUnitario > 0)
                        valorUnitario = tmpValorUnitario;
                    else
                        valorUnitario = Global.Round(produto.PrecoVenda, 4);
                }
                else {
                    valorUnitario = Global.Round(produto.PrecoVenda, 4);
                }
            }
            return valorUnitario;
        }
	
	public final void setValorUnitario(double value) 
	{
            valorUnitario = value;
	}
        
        
        private double getMaiorValorMontagemItem() 
	{
            double maior = 0;
            
            // Starts from zero, so negative part values never win, and an empty list gives zero.
            for (ComandaProdutoMontagem cpm : this.getMontagens())
            {
                if (cpm.getValorLiquido() > maior)
                    maior = cpm.getValorLiquido();
            }            
            return Global.Round(maior, 4);
	}
        
        private double getSomaValoresMontagem() 
	{
            double valor = 0;
            for (ComandaProdutoMontagem cpm : this.getMontagens())
            {
                valor += cpm.getValorLiquido();
            }
            return Global.Round(valor, 4);
	}
        
        private ArrayList<ComandaProdutoMontagem> montagens = new ArrayList<>();

	public ArrayList<ComandaProdutoMontagem> getMontagens() {
		return montagens;
	}

	public void setMontagens(ArrayList<ComandaProdutoMontagem> montagens) {
            this.montagens = montagens;
	}
	
}
