package solmevia.comandaeletronica.data;

/**
 * Why an operation failed. Codigo 1: nothing was given; 2: it was refused.
 */
public class CustomError {
    public int Codigo;
    public String Mensagem;
    public Exception Extra;
}
