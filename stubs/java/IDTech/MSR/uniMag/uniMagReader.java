package IDTech.MSR.uniMag;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

import IDTech.MSR.XMLManager.StructConfigParameters;

/**
 * Stand-in for ID TECH's UniMag magnetic card reader SDK (not served by a registry), plugged into
 * the audio jack of the tablet. Only the members the app calls. Callbacks reach the app on the
 * main looper. A test or run plays the device with attachReader() and swipe(tracks).
 */
public class uniMagReader {
    public enum ReaderType {UNKNOWN}

    private static boolean plugado;
    private static uniMagReader ativo;
    private final uniMagReaderMsg callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean conectado;
    private boolean leituraAtiva;
    private String arquivoXml;

    public uniMagReader(uniMagReaderMsg callback, Context context) {
        this(callback, context, false);
    }

    public uniMagReader(uniMagReaderMsg callback, Context context, boolean conectaComComando) {
        this.callback = callback;
    }

    /** Plays the reader being plugged in. */
    public static void attachReader() {
        plugado = true;
        if (ativo != null)
            ativo.conecta();
    }

    /** Plays a card swipe: the tracks' text, delivered while a swipe is awaited. */
    public static void swipe(final String trilhas) {
        if (ativo != null && ativo.leituraAtiva) {
            ativo.leituraAtiva = false;
            ativo.handler.post(new Runnable() {
                public void run() {
                    ativo.callback.onReceiveMsgCardData((byte) 0, trilhas.getBytes());
                }
            });
        }
    }

    private void conecta() {
        handler.post(new Runnable() {
            public void run() {
                callback.onReceiveMsgToConnect();
                conectado = true;
                callback.onReceiveMsgConnected();
            }
        });
    }

    public void registerListen() {
        ativo = this;
        if (plugado)
            conecta();
    }

    public void unregisterListen() {
        if (ativo == this)
            ativo = null;
    }

    public void release() {
        conectado = false;
        leituraAtiva = false;
        handler.removeCallbacksAndMessages(null);
    }

    public boolean startSwipeCard() {
        if (!conectado)
            return false;
        leituraAtiva = true;
        handler.post(new Runnable() {
            public void run() {
                callback.onReceiveMsgToSwipeCard();
            }
        });
        return true;
    }

    public void stopSwipeCard() {
        leituraAtiva = false;
    }

    public boolean isSwipeCardRunning() {
        return leituraAtiva;
    }

    public boolean connectWithProfile(StructConfigParameters profile) {
        if (plugado && !conectado)
            conecta();
        return plugado;
    }

    /**
     * AutoConfig: with no reader plugged in it fails. Else the reader is not connected while
     * profiles are tried; it reports its progress, 20% a second, then the profile it found.
     */
    public boolean startAutoConfig(String xmlPath, boolean b) {
        if (!plugado)
            return false;
        conectado = false;
        for (int p = 20; p <= 100; p += 20) {
            final int progresso = p;
            handler.postDelayed(new Runnable() {
                public void run() {
                    callback.onReceiveMsgAutoConfigProgress(progresso);
                }
            }, p * 50);
        }
        handler.postDelayed(new Runnable() {
            public void run() {
                StructConfigParameters perfil = new StructConfigParameters();
                perfil.setFrequencia(48000);
                perfil.setBaudRate(9600);
                callback.onReceiveMsgAutoConfigCompleted(perfil);
            }
        }, 6000);
        return true;
    }

    public boolean startAutoConfig(boolean b) {
        return startAutoConfig(null, b);
    }

    public void stopAutoConfig() {
        handler.removeCallbacksAndMessages(null);
    }

    public void setXMLFileNameWithPath(String path) {
        arquivoXml = path;
    }

    public boolean loadingConfigurationXMLFile(boolean atualiza) {
        return arquivoXml != null && new File(arquivoXml).exists();
    }

    public void setSaveLogEnable(boolean habilita) {
    }

    public void setVerboseLoggingEnable(boolean habilita) {
    }

    public int deleteLogs() {
        return 0;
    }

    public ReaderType getAttachedReaderType() {
        return ReaderType.UNKNOWN;
    }

    public String getInfoManufacture() {
        return "Stand-in";
    }

    public String getInfoModel() {
        return "UniMag";
    }

    public String getSDKVersionInfo() {
        return "stand-in";
    }

    public void setSDKToolProxy(Object proxy) {
    }
}
