/*
 * Pairs a chosen Montagem with its observations and prices it as unit price times quantity. The
 * quantity starts at 1 and has no setter, so the value equals the unit price.
 */
package solmevia.comandaeletronica.data;

import java.util.ArrayList;

/**
 * A montagem item chosen for a sold product, with its observations.
 */
public class ComandaProdutoMontagem {
    public Montagem Montagem;
    public String Observacao = "";
    public ArrayList<MontagemObs> MontagemObservacoes = new ArrayList<>();
    private double quantidade = 1;

    public ComandaProdutoMontagem(Montagem montagem) {
        Montagem = montagem;
    }

    public double getQuantidade() {
        return quantidade;
    }

    public double getValorLiquido() {
        return Montagem.ValorUnitario * quantidade;
    }
}
