/*
 * Enumerates a table status; Inexistente is the only value declared.
 */
package solmevia.comandaeletronica.data;

public enum MesaStatus {
    Inexistente
}
