package solmevia.comandaeletronica.data;

/**
 * A client's credit: the total of its open comandas, its limit, and its situation (0 refused).
 */
public class ClienteCredito {
    public double TotalComanda;
    public double Limite;
    public int Situacao;
}
