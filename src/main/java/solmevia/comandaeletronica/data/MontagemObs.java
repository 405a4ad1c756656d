package solmevia.comandaeletronica.data;

/**
 * An observation that can be chosen for a montagem item.
 */
public class MontagemObs {
    public int idMontagemObs;
    public int idMontagemItem;
    public String Descricao;

    @Override
    public String toString() {
        return Descricao;
    }
}
