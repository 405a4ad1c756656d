package IDTech.MSR.XMLManager;

/**
 * Stand-in for the UniMag reader SDK's profile (not served by a registry): the audio settings
 * that AutoConfig finds for a reader.
 */
public class StructConfigParameters {
    private int frequencia;
    private int baudRate;

    public int getFrequencia() {
        return frequencia;
    }

    public void setFrequencia(int frequencia) {
        this.frequencia = frequencia;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }
}
