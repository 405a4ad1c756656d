package solmevia.comandaeletronica.data;

/**
 * A service charged on a comanda: a percentage of its products, or a fixed value. Extra services
 * (couvert) are chosen apart from the main one.
 */
public class Servico {
    public Integer IdServico;
    public String Descricao;
    public double Percentual;
    public double ValorUnit;
    public boolean Extra;

    @Override
    public boolean equals(Object o) {
        return o instanceof Servico && ((Servico) o).IdServico.equals(IdServico);
    }

    @Override
    public int hashCode() {
        return IdServico;
    }

    @Override
    public String toString() {
        return Descricao;
    }
}
