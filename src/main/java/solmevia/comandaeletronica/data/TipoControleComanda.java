package solmevia.comandaeletronica.data;

/**
 * How the tablet controls orders, by the PDA row's pdaTipoComanda (0, 1, 2): by comanda only, by
 * table with its one comanda, or by table with comandas numbered by hand.
 */
public enum TipoControleComanda {
    SomenteControleComanda,
    ControleMesaSemComanda,
    ControleMesaNumeracaoManual
}
