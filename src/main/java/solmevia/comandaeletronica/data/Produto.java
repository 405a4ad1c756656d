/*
 * Plain holder of a product's sale data, filled in by the caller. Its list of observations is
 * created on first read when none was set.
 */
package solmevia.comandaeletronica.data;

import java.util.ArrayList;

/**
 * A product on sale, with the flags that tell what its sale asks for.
 */
public class Produto {
    public int IdProduto;
    public String Nome;
    public float PrecoVenda;
    public boolean PedeQuantidade;
    public int proPedeValor;
    public boolean PedeObservacoes;
    public boolean LePesoBalanca;
    public boolean Composicao;
    public boolean IncideServico;
    public int CorExibicaoFundo;
    public int CorExibicaoTexto;
    public String AmbientesGrupo;
    public int IdGrupoProduto;
    public boolean Vende;
    public boolean GrupoVende;
    public boolean PossuiMontagem;
    public boolean PossuiPromocao;
    public float QuantidadeMaximaPermitida;
    public boolean PermiteFracao;
    public int QtdMaxItensMontagem;
    private ArrayList<ProdutoObs> observacoes;

    /**
     * Replaces the list. Passing null makes the next getObservacoes call start a new empty one.
     */
    public void setObservacoes(ArrayList<ProdutoObs> observacoes) {
        this.observacoes = observacoes;
    }

    /**
     * Created empty on first use.
     */
    public ArrayList<ProdutoObs> getObservacoes() {
        // Creating the list lazily lets callers add to getObservacoes() without a null check. The
        // same instance is returned on later calls.
        if (observacoes == null)
            observacoes = new ArrayList<>();
        return observacoes;
    }

    @Override
    public String toString() {
        return Nome;
    }
}
