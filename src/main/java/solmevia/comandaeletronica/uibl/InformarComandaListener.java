/*
 * Dialog click listener, left abstract so subclasses supply onClick. It carries the client and the
 * callback to report to, and holds the comanda once it is set. Subclasses decide how the comanda
 * is found, and getComanda stays null until setComanda runs.
 */
package solmevia.comandaeletronica.uibl;

import solmevia.comandaeletronica.common.OnClickListenerPlus;
import solmevia.comandaeletronica.data.Cliente;
import solmevia.comandaeletronica.data.Comanda;
import solmevia.comandaeletronica.data.CustomHandlerListener;

/**
 * Answer to "number of the comanda" for a client, which tells its listener the comanda found.
 */
public abstract class InformarComandaListener implements OnClickListenerPlus {
    private final Cliente cliente;
    private final CustomHandlerListener listener;
    /**
     * This is the only mutable field; cliente and listener are fixed at construction.
     */
    private Comanda comanda;

    public InformarComandaListener(Cliente cliente, CustomHandlerListener listener) {
        this.cliente = cliente;
        this.listener = listener;
    }

    public Cliente getCliente() {
        return cliente;
    }

    public CustomHandlerListener getListener() {
        return listener;
    }

    public Comanda getComanda() {
        return comanda;
    }

    public void setComanda(Comanda comanda) {
        this.comanda = comanda;
    }
}
