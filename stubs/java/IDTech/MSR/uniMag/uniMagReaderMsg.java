package IDTech.MSR.uniMag;

import IDTech.MSR.XMLManager.StructConfigParameters;

/**
 * Stand-in for the UniMag reader SDK's callback interface (not served by a registry).
 */
public interface uniMagReaderMsg {
    boolean getUserGrant(int permissionID, String msg);

    void onReceiveMsgAutoConfigCompleted(StructConfigParameters profile);

    void onReceiveMsgAutoConfigProgress(int progressValue);

    void onReceiveMsgAutoConfigProgress(int progressValue, double timeElapsed, String profileName);

    void onReceiveMsgCardData(byte flag, byte[] data);

    void onReceiveMsgCommandResult(int commandID, byte[] result);

    void onReceiveMsgConnected();

    void onReceiveMsgDisconnected();

    void onReceiveMsgFailureInfo(int errorCode, String message);

    void onReceiveMsgProcessingCardData();

    void onReceiveMsgSDCardDFailed(String message);

    void onReceiveMsgTimeout(String message);

    void onReceiveMsgToCalibrateReader();

    void onReceiveMsgToConnect();

    void onReceiveMsgToSwipeCard();
}
