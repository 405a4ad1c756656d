/*
 * Callback that receives the outcome of an operation as a CustomMessageHandler.
 */
package solmevia.comandaeletronica.data;

public interface CustomHandlerListener {
    void onReceiveMessage(CustomMessageHandler message);
}
