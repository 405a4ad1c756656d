package solmevia.comandaeletronica.common;

/**
 * Icon of a message: Asterisk informs, Exclamation warns.
 */
public enum MessageBoxIcon {
    Asterisk,
    Exclamation
}
