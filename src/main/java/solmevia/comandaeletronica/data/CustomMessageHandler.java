package solmevia.comandaeletronica.data;

/**
 * The outcome sent to a CustomHandlerListener: success with its data (a Comanda), or an error.
 */
public class CustomMessageHandler {
    public boolean Success;
    public Object Data;
    public String Message;
    public CustomError Error;
}
