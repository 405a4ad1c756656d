/*
 * Picks the current table from a number typed into a dialog. MesaDB looks the number up,
 * Mesa.ValidarOperacao checks the table, and on approval Seleciona stores it in Global and
 * ComandaFacade. All of this runs in dialog and handler callbacks, so SelecionaMesa returns before
 * any table is chosen.
 */
package solmevia.comandaeletronica.uibl;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import solmevia.comandaeletronica.common.Dialogs;
import solmevia.comandaeletronica.common.Excecao;
import solmevia.comandaeletronica.common.Global;
import solmevia.comandaeletronica.common.OnClickListenerPlus;
import solmevia.comandaeletronica.data.Mesa;
import solmevia.comandaeletronica.data.MesaDB;
import solmevia.comandaeletronica.data.TipoControleComanda;

/**
 * Chooses the table: asks its number, checks its operation, and makes it the current table.
 * With comandas numbered by hand, the table's comandas are listed next.
 */
public class MesaFacade {
    /**
     * Optional. When set, it gets an empty message with what 0 after each table change.
     */
    public Handler AtualizaTelaHandler;
    private final Activity context;

    public MesaFacade(Activity context) {
        this.context = context;
    }

    public void SelecionaMesa() {
        Dialogs.InputBox(context, "Informe o número da mesa:", new OnClickListenerPlus() {
            @Override
            public void onClick(DialogInterface dialog, int buttonId, String ret) {
                // A cancel or blank input ends quietly, with no message.
                if (buttonId != DialogInterface.BUTTON_POSITIVE || Global.isEmpty(ret))
                    return;
                try {
                    // The typed text is turned into a table number by Global.getInt. A number with
                    // no Mesas row gives null and leads to the message below.
                    final Mesa mesa = new MesaDB().BuscaMesa(Global.getInt(ret));
                    if (mesa == null) {
                        Dialogs.MostraMensagem(context, "Mesa [" + ret.trim() + "] não cadastrada.");
                        return;
                    }
                    mesa.ValidarOperacao(context, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // Only a result with what 1 selects the table; any other result leaves
                            // the current table unchanged.
                            if (msg.what == 1)
                                Seleciona(mesa);
                        }
                    });
                } catch (Excecao e) {
                    Dialogs.MostraMensagemErro(context, e);
                }
            }
        });
    }

    private void Seleciona(Mesa mesa) {
        Global.MesaAtual = mesa;
        ComandaFacade.IdMesa = mesa.idMesa;
        ComandaFacade.NoMesa = mesa.NoMesa;
        if (AtualizaTelaHandler != null)
            AtualizaTelaHandler.sendEmptyMessage(0);
        // Only in manual numbering mode is the comanda list shown right away, through a new
        // ComandaFacade bound to this activity.
        if (Global.TipoComanda == TipoControleComanda.ControleMesaNumeracaoManual) {
            ComandaFacade cf = new ComandaFacade();
            cf.context = context;
            cf.ShowListaComandas(context);
        }
    }
}
