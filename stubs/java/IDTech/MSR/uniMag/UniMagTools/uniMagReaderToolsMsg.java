package IDTech.MSR.uniMag.UniMagTools;

/**
 * Stand-in for the UniMag reader SDK's firmware-tool callback interface (not served by a registry).
 */
public interface uniMagReaderToolsMsg {
    void onReceiveMsgChallengeResult(int resultCode, byte[] data);

    void onReceiveMsgUpdateFirmwareProgress(int progressValue);

    void onReceiveMsgUpdateFirmwareResult(int result);
}
