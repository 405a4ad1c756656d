/*
 * Inicia reads the settings on the main thread and, when a URL is set, runs the connection and all
 * loading on a background thread. That thread reports back only through handler, which is bound to
 * the main looper: what 2 carries status text, what 1 means success, and an Exception in obj means
 * failure. ConfigEdit opens when the URL is empty, or when the user chooses to revise after a
 * failure. Its RESULT_OK runs Inicia again; any other result closes this screen.
 */
package solmevia.comandaeletronica.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import solmevia.comandaeletronica.common.BaseActivity;
import solmevia.comandaeletronica.common.Config;
import solmevia.comandaeletronica.common.Dialogs;
import solmevia.comandaeletronica.common.Global;
import solmevia.comandaeletronica.common.LoadedData;
import solmevia.comandaeletronica.data.ConfigDB;
import solmevia.comandaeletronica.data.Mesa;
import solmevia.comandaeletronica.models.PedidoPadrao;
import solmevia.comandaeletronica.uibl.ComandaFacade;

/**
 * The start: reads the device settings, connects to the database, loads the tablet's parameters,
 * the data and the default order, then opens Principal (or CheckIn in that profile). Without
 * settings, or when the start fails, the settings screen is offered.
 */
public class Inicializacao extends BaseActivity {
    private TextView lblStatus;

    /**
     * The Exception test comes first, so a failure is reported whatever the message's what value
     * is; the background thread sends failures with what 0.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof Exception) {
                Dialogs.MostraPergunta(Inicializacao.this, "Não foi possível iniciar: " + ((Exception) msg.obj).getMessage()
                        + "\nRevisar as configurações?", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE)
                            AbreConfig();
                        else
                            finish();
                    }
                });
            } else if (msg.what == 2) {
                // The handler is also passed to FullCacheLoad, the only other code here that
                // receives it, and a what 2 message sets the label to its object as text.
                lblStatus.setText(Global.getString(msg.obj));
            } else if (msg.what == 1) {
                // The profile decides the first screen: CheckIn for the CheckIn profile, Principal
                // for every other.
                boolean checkIn = Global.Perfil == Global.AndroidPerfil.CheckIn;
                startActivity(new Intent(Inicializacao.this, checkIn ? CheckIn.class : Principal.class));
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lblStatus = new TextView(this);
        setContentView(lblStatus);
        Inicia();
    }

    private void Inicia() {
        final Config config = Global.CarregaConfig(this);
        if (Global.isEmpty(config.Url)) {
            AbreConfig();
            return;
        }
        lblStatus.setText("Conectando ao servidor...");
        // The Wi-Fi lock is taken on the main thread before the network work starts.
        Global.WifiLock(this);
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The order matters: the connection comes before any load, and the ambiente
                    // override below reads PermiteSelecionarAmbiente only after LoadParametros has
                    // run.
                    Global.Conecta();
                    new ConfigDB().LoadParametros();
                    // The saved ambiente is used only when selection is allowed and the marked id
                    // is above -1; otherwise Global.Ambiente keeps the value it had.
                    if (Global.PermiteSelecionarAmbiente && config.IdAmbienteMarcado > -1)
                        Global.Ambiente = config.IdAmbienteMarcado;
                    // The shared state (current table and the facade's table id and number) is
                    // reset to empty values before the cache is loaded.
                    Global.MesaAtual = new Mesa();
                    ComandaFacade.IdMesa = 0;
                    ComandaFacade.NoMesa = 0;
                    Global.DBLoadedData = new LoadedData();
                    Global.DBLoadedData.FullCacheLoad(handler);
                    Global.PrePedido = new PedidoPadrao();
                    new ConfigDB().LoadPedidoPadrao();
                    // Sent only after every step has passed, so the next screen never opens on a
                    // partial load.
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    // An exception from any step becomes a what 0 message carrying the exception,
                    // which the handler turns into the revise-settings question.
                    handler.obtainMessage(0, e).sendToTarget();
                }
            }
        }).start();
    }

    private void AbreConfig() {
        // Request code 0; onActivityResult does not check it and looks only at the result code.
        startActivityForResult(new Intent(this, ConfigEdit.class), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK)
            Inicia();
        else
            finish();
    }
}
