package solmevia.comandaeletronica.data;

/**
 * An item that can go into a product put together by the customer, such as a pizza flavour.
 */
public class Montagem {
    public int idMontagem;
    public String Descricao;
    public double ValorUnitario;

    @Override
    public String toString() {
        return Descricao;
    }
}
