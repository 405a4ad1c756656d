package solmevia.comandaeletronica.data;

public class Ambiente {
    public int IdAmbiente;
    public String Descricao;

    @Override
    public String toString() {
        return Descricao;
    }
}
