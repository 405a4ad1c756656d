package solmevia.comandaeletronica.data;

/**
 * A comanda checked in for a reservation, with its number of people.
 */
public class ReservaComanda {
    private final Comanda comanda;
    private final int numeroPessoas;

    public ReservaComanda(Comanda comanda, int numeroPessoas) {
        this.comanda = comanda;
        this.numeroPessoas = numeroPessoas;
    }

    public Comanda getComanda() {
        return comanda;
    }

    public int getNumeroPessoas() {
        return numeroPessoas;
    }
}
