package solmevia.comandaeletronica.common;

/**
 * The app's own error. Unchecked, so that it passes through methods without throws; its message
 * is what Dialogs shows.
 */
public class Excecao extends RuntimeException {
    private MessageBoxIcon icone = MessageBoxIcon.Exclamation;

    public Excecao(String mensagem) {
        super(mensagem);
    }

    public Excecao(String mensagem, MessageBoxIcon icone) {
        super(mensagem);
        this.icone = icone;
    }

    public Excecao(Throwable causa) {
        super(causa.getMessage(), causa);
    }

    public MessageBoxIcon getIcone() {
        return icone;
    }
}
