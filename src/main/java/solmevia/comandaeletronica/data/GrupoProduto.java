package solmevia.comandaeletronica.data;

import solmevia.comandaeletronica.common.Global;

import java.util.ArrayList;

/**
 * A group of products. A group with a parent is a subgroup.
 */
public class GrupoProduto {
    public int IdGrupoProduto;
    public String Descricao;
    public int IdGrupoPai;
    public boolean DentroPerfilConsumo;
    private ArrayList<Produto> produtos;

    public boolean getPossuiPai() {
        return IdGrupoPai > 0;
    }

    /**
     * The group's products, loaded once, by description: the instances of the shared product map,
     * which hold the observations.
     */
    public ArrayList<Produto> getTodosProdutos() {
        if (produtos == null) {
            produtos = new ArrayList<>();
            for (Produto p : new ProdutoDB().LoadByIdGrupoProduto(IdGrupoProduto, 1))
                produtos.add(Global.DBLoadedData.ListaTodosProdutos.get(p.IdProduto));
        }
        return produtos;
    }

    @Override
    public String toString() {
        return Descricao;
    }
}
