/*
 * Wraps the device NFC adapter. Start looks up the adapter and reports support and enabled status
 * as a combined state value. The static setupForegroundDispatch and stopForegroundDispatch route
 * tags to the foreground activity while Global.UtilizaComandaNFC is set. processAction turns a
 * discovered tag id into a number and broadcasts it under ACTION_TAG_DISCOVERED. The adapter and
 * the pause flag are static and shared by every instance, while the state value belongs to each
 * instance; the dispatch methods and processAction do nothing until some Start has found an
 * adapter.
 */
package solmevia.comandaeletronica.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.util.Log;

import java.math.BigInteger;

public class NFCManager {
    public static final String STATE_INFO = "solmevia.comandaeletronica.nfc.STATE_INFO";
    public static final String MESSAGE_INFO = "solmevia.comandaeletronica.nfc.MESSAGE_INFO";

    public static final String ACTION_MESSAGE_INFO = "solmevia.comandaeletronica.nfc.ACTION_MESSAGE_INFO";
    public static final String ACTION_TAG_DISCOVERED = "solmevia.comandaeletronica.nfc.ACTION_TAG_DISCOVERED";

    /**
     * Each state is a distinct bit, and Start combines them by addition: INITIALIZED plus ACTIVE
     * gives 0x0006, INITIALIZED plus INACTIVE gives 0x000A, and an absent adapter gives 0x0001
     * alone.
     */
    public static int NFC_STATE_NOT_SUPPORTED = 0x0001;
    public static int NFC_STATE_INITIALIZED = 0x0002;
    public static int NFC_STATE_ACTIVE = 0x0004;
    public static int NFC_STATE_INACTIVE = 0x0008;

    /**
     * Static, so the first successful lookup is kept for the whole process and reused by the
     * static dispatch methods.
     */
    private static NfcAdapter nfcAdapter;
    private PendingIntent mPendingIntent;
    private IntentFilter[] mIntentFilters;
    /**
     * Static, so pause and resume affect every instance.
     */
    private static boolean PAUSED = false;
    private int _internalState = NFC_STATE_NOT_SUPPORTED;


    public void Start(Context context) {
        if (nfcAdapter == null) {
            nfcAdapter = NfcAdapter.getDefaultAdapter(context);
        }

        // Reset first so that calling Start again rebuilds the state instead of adding bits twice.
        _internalState = 0;

        if (nfcAdapter == null) {
            _internalState = NFC_STATE_NOT_SUPPORTED;

            sendBroadcastNotify(ACTION_MESSAGE_INFO ,_internalState ,"Dispositivo não oferece suporte a NFC.");
        } else {
            _internalState = NFC_STATE_INITIALIZED;

            sendBroadcastNotify(ACTION_MESSAGE_INFO ,_internalState ,"NFC inicializado.");

            if (!nfcAdapter.isEnabled()) {
                _internalState += NFC_STATE_INACTIVE;
                sendBroadcastNotify(ACTION_MESSAGE_INFO ,_internalState ,"NFC não está ativado!.");
            } else {
                _internalState += NFC_STATE_ACTIVE;
            }
        }
    }

    private void sendBroadcastNotify(String action ,int state ,String message) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra(STATE_INFO ,state);
        intent.putExtra(MESSAGE_INFO ,message);

        // Each status message goes to the system broadcast through Global.PrincipalContext and
        // also to Global.NotificadorAcoes.
        Global.PrincipalContext.sendBroadcast(intent);
        Global.NotificadorAcoes.sendBroadcast(action ,intent);
    }

    private NfcAdapter getNfcAdapter() {
        return nfcAdapter;
    }

    public static void setupForegroundDispatch(Activity activity) {
        if ((nfcAdapter != null) && Global.UtilizaComandaNFC) {
            // SINGLE_TOP delivers the tag intent to the activity already on top instead of
            // starting a new copy.
            final Intent intent = new Intent(activity, activity.getClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            final PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, 0);

            IntentFilter[] filters = new IntentFilter[2];

            // A tag that matches only this MifareClassic tech list arrives as
            // ACTION_TECH_DISCOVERED, which processAction also accepts.
            String[][] techList = new String[][]{new String[]{MifareClassic.class.getName()}};

            filters[0] = new IntentFilter();
            filters[0].addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
            filters[0].addCategory(Intent.CATEGORY_DEFAULT);
            try {
                // This wildcard type accepts NDEF data of any MIME type, and the catch turns the
                // checked exception into an unchecked one.
                filters[0].addDataType("*/*");
            } catch (IntentFilter.MalformedMimeTypeException e) {
                throw new RuntimeException("Check your mime type.");
            }

            filters[1] = new IntentFilter();
            filters[1].addAction(NfcAdapter.ACTION_TAG_DISCOVERED);
            filters[1].addCategory(Intent.CATEGORY_DEFAULT);

            nfcAdapter.enableForegroundDispatch(activity, pendingIntent, filters, techList);
        }
    }

    public static void stopForegroundDispatch(final Activity activity) {
        if ((nfcAdapter != null) && Global.UtilizaComandaNFC) {
            nfcAdapter.disableForegroundDispatch(activity);
        }
    }

    /**
     * Intents are dropped while paused, when no adapter was found, or when
     * Global.UtilizaComandaNFC is off; other actions are ignored.
     */
    public void processAction(String action ,Intent intent) {
        if (!NFCManager.PAUSED && (nfcAdapter != null) && Global.UtilizaComandaNFC) {
            // Dispatch gives a tag under the action of the filter or tech list that matched it.
            if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)
                    || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
                Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

                if (tag != null) {
                    // The id bytes are read in reverse order: bytes 04 A1 B2 C3 become C3 B2 A1
                    // 04.
                    byte[] tagId = tag.getId();
                    byte[] tagIdInvertido = new byte[tagId.length];

                    // Reverte o array de bytes do ID da tag
                    for (int i = tagId.length - 1; i >= 0; i--) {
                        tagIdInvertido[tagId.length - 1 - i] = tagId[i];
                    }

                    // Each byte becomes two uppercase hex digits; a negative byte such as 0xC3 is
                    // formatted as its unsigned value, "C3".
                    String tagIdDecoded = "";
                    for (int i = 0; i < tagIdInvertido.length; i++)
                        tagIdDecoded += String.format("%02X", tagIdInvertido[i]);

                    Log.w("NFCManager" ,"Tag Id: [HEX]" + tagIdDecoded);

                    // "C3B2A104" parses to 3283263748. Ids of up to 7 bytes fit in a long; of a
                    // longer id only its last 18 decimal digits are kept, which hold the comanda
                    // number. An empty id throws NumberFormatException.
                    Long idTag = new BigInteger(tagIdDecoded ,16).mod(BigInteger.TEN.pow(18)).longValue();
                    Log.w("NFCManager" ,"Tag Id: [LNG]" + idTag.toString());

                    Intent intentTagId = new Intent();
                    intentTagId.setAction(ACTION_TAG_DISCOVERED);
                    // The tag broadcast carries the state from this instance's last Start and goes
                    // only to Global.NotificadorAcoes.
                    intentTagId.putExtra(STATE_INFO ,_internalState);
                    // Here MESSAGE_INFO holds a Long, while status broadcasts put a String under
                    // the same key.
                    intentTagId.putExtra(MESSAGE_INFO ,idTag);

                    Global.NotificadorAcoes.sendBroadcast(NFCManager.ACTION_TAG_DISCOVERED ,intentTagId);
                }
            }
        }
    }

    /**
     * While PAUSED is true, processAction ignores tags, but foreground dispatch stays enabled.
     */
    public static void pause() {
        Log.w("NFCManager" ,"PAUSE READER!");
        PAUSED = true;
    }

    /**
     * Reading resumes for every instance, since the flag is static.
     */
    public static void resume() {
        Log.w("NFCManager" ,"RESUME READER!");
        PAUSED = false;
    }
}
