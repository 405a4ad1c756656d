/*
 * Drives choosing and opening a comanda for the current table. A number comes from an input dialog
 * or from the caller. It is checked against the check-digit and range settings in Global, looked
 * up through Comanda, and then either selected or, after confirmation, opened as new. Outcomes
 * leave through three channels: the static fields ComandaSelecionada and RecemCriada, integer
 * codes posted to the public handler, and CustomMessageHandler objects passed to registered or
 * supplied listeners. Every prompt is asynchronous, and chained steps (client name, then number of
 * people) pass their answer on as Handler messages, where what 1 means confirmed and 0 means
 * cancelled. Global.MesaAtual is shared mutable state that several steps rewrite, including its
 * table numbers and its current comanda.
 */
package solmevia.comandaeletronica.uibl;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.widget.Toast;

import solmevia.comandaeletronica.R;
import solmevia.comandaeletronica.activities.ListaComandas;
import solmevia.comandaeletronica.common.Dialogs;
import solmevia.comandaeletronica.common.Excecao;
import solmevia.comandaeletronica.common.Global;
import solmevia.comandaeletronica.common.MessageBoxIcon;
import solmevia.comandaeletronica.common.NFCManager;
import solmevia.comandaeletronica.common.OnClickListenerPlus;
import solmevia.comandaeletronica.data.Cliente;
import solmevia.comandaeletronica.data.Comanda;
import solmevia.comandaeletronica.data.CustomError;
import solmevia.comandaeletronica.data.CustomHandlerListener;
import solmevia.comandaeletronica.data.CustomMessageHandler;
import solmevia.comandaeletronica.data.TipoControleComanda;

import java.util.ArrayList;

public class ComandaFacade {
    /**
     * Receivers for NotifyHandlerListeners. Within this class entries are only added, never
     * removed, and a listener added twice is called twice.
     */
    private ArrayList<CustomHandlerListener> listeners = new ArrayList<CustomHandlerListener>();

    /**
     * Static, so the selection is shared by every instance. It is set on lookup, on creation after
     * confirmation, or when a number is opened by AbreComandaeFechaTela or AbreComandaUnica.
     */
    public static Comanda ComandaSelecionada = null;
    /**
     * Static flag set true when the chosen comanda is being opened rather than found. It is set
     * false when opening is refused because Global.AbreComanda is off. Flows that find an existing
     * comanda leave it as it was.
     */
    public static boolean RecemCriada = false;
    /**
     * Table id used to build new Comanda objects and for the lookups in SolicitaComanda,
     * NovaComanda and EfetivaCriacaoDaComanda; the last two replace a zero with Global.MesaPadrao
     * first. The GetComandaPermiteAbrir checks and the ComandaButtonClick family use
     * Global.MesaAtual.idMesa instead.
     */
    public static int IdMesa;
    /**
     * Table number passed with IdMesa to the Comanda constructor; AbreComandaUnica also uses it as
     * the comanda number.
     */
    public static int NoMesa;
    /**
     * List screen that AbreComandaeFechaTela and the manual branch of EfetivaCriacaoDaComanda
     * finish with Activity.RESULT_OK once a comanda is selected.
     */
    public ListaComandas activityListaComanda;
    /**
     * Receives bare integer codes. The ComandaButtonClick flows post 3 when they end without
     * opening a comanda or after an existing one is made current, and 4 after a new comanda is
     * confirmed; ComandaInformadaListener posts 0, 2 or 3. These paths post without a null check,
     * so it must be assigned before they run.
     */
    public Handler handler = null;
    /**
     * Context for dialogs. SolicitaComanda stores its argument, and
     * DefineComandaAtualEValidaNumeroPessoas stores Global.PrincipalContext, but each does so only
     * while this is null, so neither replaces a value already set.
     */
    public Context context;

    /**
     * Appends without checking for duplicates. Listeners hear from the automatic branch of
     * EfetivaCriacaoDaComanda, ComandaClickListener and ComandaSolicitadaListener.
     */
    public void AddHandlerListener(CustomHandlerListener listener){
        listeners.add(listener);
    }

    /**
     * Calls listeners in registration order on the calling thread. An exception thrown by one
     * stops the loop, so later listeners miss that message.
     */
    private void NotifyHandlerListeners(CustomMessageHandler message){
        for (CustomHandlerListener listener : listeners){
            listener.onReceiveMessage(message);
        }
    }

    /**
     * The context must be an Activity, since it is cast to start ListaComandas for a result.
     * R.layout.listacomandas serves as the request code, so onActivityResult in that activity
     * receives that value as requestCode.
     */
    public void ShowListaComandas(Context context){
        Intent myIntent = new Intent(context, ListaComandas.class);

            ((Activity)context).startActivityForResult(myIntent, R.layout.listacomandas);
    }

    /**
     * Prompts for a number and, if it is valid, either selects the existing comanda at once or
     * asks whether to create it. The result is left only in ComandaSelecionada; no listener or
     * handler is told, so callers read that field after the dialogs close.
     */
    public final void SolicitaComanda(Context context) {
        if (this.context == null){
            this.context = context;
        }
        Dialogs.InputBox(context, "Informe o número da Comanda:", new OnClickListenerPlus() {
            @Override
            public void onClick(DialogInterface dialog, int buttonId, String ret) {
                // A null or empty answer ends the flow silently: nothing is selected and no
                // message is shown.
                if (ret != null && !ret.equals("")) {
                    int NoComanda = Global.getInt(ret);
                    try {
                        // Validity rule repeated on every entry path: the number must be positive
                        // and must pass Global.ValidaChecksum when ComandaValidaDV is on. It must
                        // also lie strictly between MinDigitosCartao and MaxDigitosCartao, unless
                        // both are zero. With limits 100 and 999, 100 and 999 are rejected while
                        // 101 and 998 pass. With limits 0 and 500 the range still applies, so 1 to
                        // 499 pass.
                        if (NoComanda > 0 && (!Global.ComandaValidaDV || Global.ValidaChecksum(NoComanda)) && ((Global.MinDigitosCartao == 0 && Global.MaxDigitosCartao == 0) || (NoComanda > Global.MinDigitosCartao && NoComanda < Global.MaxDigitosCartao))) {
                            Comanda c = new Comanda(IdMesa, NoMesa);
                            c.no_comanda = NoComanda;
                            // On a match the object selected is c itself, built here from IdMesa,
                            // NoMesa and the typed number.
                            if (c.ExisteComanda(IdMesa, NoComanda)) {
                                ComandaSelecionada = c;
                            } else {
                                // Nothing is saved unless the user answers yes;
                                // ComandaGravarClickListener then calls Gravar and selects the
                                // comanda.
                                ComandaGravarClickListener ccl = new ComandaGravarClickListener(c);
                                Dialogs.MostraPergunta(context, "Comanda [" + NoComanda + "] não existe, criar?", ccl);
                            }
                        } else {
                            Dialogs.MostraMensagem(context, "Código da comanda inválido");
                        }
                    } catch (Exception e) {
                        // An exception from the checks, the lookup or the dialog calls is shown as
                        // a message and leaves ComandaSelecionada unchanged.
                        Dialogs.MostraMensagem(context, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Replaces ComandaSelecionada with whatever GetComandaUnica returns for IdMesa. On an
     * exception the previous selection is kept and the message is shown through the instance
     * context.
     */
    public final void SelecionaComandaExistente() {
        try {
            Comanda c = new Comanda(IdMesa, NoMesa);
            ComandaSelecionada = c.GetComandaUnica(IdMesa);
        } catch (Exception e) {
            Dialogs.MostraMensagem(context, e.getMessage());
        }
    }

    /**
     * Tables with FilaEspera set skip the number prompt: an empty answer with geracaoAutomatica
     * true sends EfetivaCriacaoDaComanda down its automatic branch with a new Comanda. A null
     * Global.MesaAtual falls back to asking for the number.
     */
    public void NovaComanda(){
        if(Global.MesaAtual != null && Global.MesaAtual.FilaEspera){
            Comanda c = new Comanda(IdMesa, NoMesa);
            EfetivaCriacaoDaComanda("", true, c);
        }else{
            Dialogs.InputBox(context, "Informe o número da comanda:", NovaComandaClickInputBoxListener);
        }
    }

    /**
     * Variant for a known client. The outcome goes only to the given listener, not to the
     * registered ones, and the client's id and name are copied onto a comanda that is found. The
     * waiting dialog is closed before the input box opens.
     */
    public void NovaComanda(Cliente cliente, CustomHandlerListener listener){
        Dialogs.FechaAguarde();
        // InformarComandaListener carries the client and listener into the callback, where they
        // are read back through getCliente and getListener. setComanda and getComanda hold the
        // comanda that is found.
        Dialogs.InputBox(context, "Informe o número da comanda:", new InformarComandaListener(cliente, listener) {
            @Override
            public void onClick(DialogInterface dialog, int buttonId, String ret) {
                if (ret != null && !ret.equals("")) {
                    int vl = Global.getInt(ret);
                    try {
                        // Inverse of the validity rule, raising Excecao so the catch block below
                        // reports it. Here the range is enforced only when both limits are
                        // positive. With 100 and 999, both 100 and 999 are refused and 500 passes.
                        if (vl == 0 || (Global.ComandaValidaDV && !Global.ValidaChecksum(vl)) || (Global.MinDigitosCartao > 0 && Global.MaxDigitosCartao > 0 && (vl <= Global.MinDigitosCartao || vl >= Global.MaxDigitosCartao))) {
                            throw new Excecao("Código de comanda inválido!");
                        }
                        // A zero table id is replaced by the default table before lookup. The
                        // replacement stays in the static IdMesa for later calls.
                        if (IdMesa == 0) {
                            IdMesa = Global.MesaPadrao;
                        }
                        Comanda c = new Comanda();
                        // A null result is treated as not found. A found comanda is sent back as
                        // Success with the comanda as Data.
                        c = c.GetComandaSeExiste(IdMesa, vl);
                        if (c != null) {
                            if (getCliente() != null) {
                                c.IdCliente = getCliente().IdCliente;
                                c.NomeCliente = getCliente().Nome;
                            }
                            setComanda(c);
                            if (getListener() != null) {
                                CustomMessageHandler messageHandler = new CustomMessageHandler();
                                messageHandler.Success = true;
                                messageHandler.Data = getComanda();
                                getListener().onReceiveMessage(messageHandler);
                            }
                        } else {
                            Comanda c1 = new Comanda();
                            if (getCliente() != null) {
                                c1.IdCliente = getCliente().IdCliente;
                                c1.NomeCliente = getCliente().Nome;
                            }
                            // The refusal checks query by Global.MesaAtual.idMesa, not IdMesa. As
                            // the messages below show, the array holds a blocked flag at [0] with
                            // its reason text at [1], a used-in-the-period flag at [2], and an
                            // open-at-another-table flag at [3]. The checks run in that order, and
                            // the first one that applies ends the flow with an error.
                            Object[] sit = c1.GetComandaPermiteAbrir(Global.MesaAtual.idMesa, vl);
                            if ((Boolean) sit[0]) {
                                throw new Exception(String.format("Comanda [" + vl + "] bloqueada: " + sit[1].toString()));
                            }
                            // The period check only counts when Global.LimiteTempoAbrirComanda is
                            // non-zero; with a zero limit, sit[2] is ignored.
                            if (Global.LimiteTempoAbrirComanda != 0 && (Boolean) sit[2]) {
                                throw new Exception(String.format("Número de comanda [" + vl + "] já utilizado no período!"));
                            }
                            if ((Boolean) sit[3]) {
                                throw new Exception(String.format("Comanda [" + vl + "] já está aberta em outra mesa!"));
                            }
                            // In SomenteControleComanda mode, a missing comanda can be opened only
                            // when Global.AbreComanda allows it, and only after the user confirms.
                            // The listener is passed to ComandaAbrirClickListener, so a yes answer
                            // reaches it.
                            if (Global.TipoComanda == TipoControleComanda.SomenteControleComanda) {
                                if (!Global.AbreComanda) {
                                    RecemCriada = false;
                                    throw new Exception(String.format("Comanda [" + vl + "] não está aberta!", vl));
                                }
                                RecemCriada = true;
                                ComandaAbrirClickListener ccl = new ComandaAbrirClickListener(vl, getListener());
                                Dialogs.MostraPergunta(ComandaFacade.this.context, "Comanda [" + vl + "] não está aberta, abrir?", ccl);
                            } else {
                                // In the other modes, a new unsaved comanda for IdMesa and NoMesa,
                                // carrying the typed number, goes straight to the listener without
                                // a confirmation prompt.
                                Comanda c2 = new Comanda(IdMesa, NoMesa);
                                c2.no_comanda = vl;
                                CustomMessageHandler message = new CustomMessageHandler();
                                message.Success = true;
                                message.Data = c2;
                                getListener().onReceiveMessage(message);
                            }
                        }
                    } catch (Exception e) {
                        // Every failure, including the Excecao for an invalid code, becomes a
                        // Success false message with the exception text. Without a listener it is
                        // shown in a dialog, and when the context is also null it is dropped.
                        if (getListener() != null) {
                            CustomMessageHandler messageHandler = new CustomMessageHandler();
                            messageHandler.Success = false;
                            messageHandler.Error = new CustomError();
                            messageHandler.Error.Mensagem = e.getMessage();
                            getListener().onReceiveMessage(messageHandler);
                        } else if (ComandaFacade.this.context != null) {
                            Dialogs.MostraMensagem(ComandaFacade.this.context, e.getMessage());
                        }
                    }
                }
            }
        });
    }

    /**
     * Callback for the manual NovaComanda prompt. It hands the typed text to the manual branch of
     * EfetivaCriacaoDaComanda.
     */
    private OnClickListenerPlus NovaComandaClickInputBoxListener = new OnClickListenerPlus() {
        @Override
        public void onClick(DialogInterface dialog, int buttonId, String ret) {
            EfetivaCriacaoDaComanda(ret, false, null);
        }
    };

    /**
     * Has two branches. The automatic branch (geracaoAutomatica with a comanda) asks for the
     * number of people, then saves and notifies listeners. Otherwise ret is validated like a typed
     * number, and the comanda is found or opened, ending in ComandaSelecionada and the list screen
     * closing.
     */
    private void EfetivaCriacaoDaComanda(String ret, boolean geracaoAutomatica, final Comanda comandaGravar){
        try {
            if(geracaoAutomatica && comandaGravar != null){
                // The callback is a new Handler, so its message is delivered later through the
                // looper of the thread that built it. msg.what 0, a cancelled people prompt, ends
                // the flow without saving or notifying.
                PedeNumeroPessoas(context, comandaGravar, new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            if(msg.what != 0){
                                // Gravar runs only after the people count is stored. If it throws,
                                // listeners get Success false, with the text in Error.Mensagem and
                                // the exception itself in Error.Extra.
                                comandaGravar.Gravar();

                                CustomMessageHandler message = new CustomMessageHandler();
                                message.Success = true;
                                message.Data = comandaGravar;
                                NotifyHandlerListeners(message);
                            }
                        }catch (Exception e){
                            CustomMessageHandler message = new CustomMessageHandler();
                            message.Success = false;
                            message.Error = new CustomError();
                            message.Error.Mensagem = e.getMessage();
                            message.Error.Extra = e;
                            NotifyHandlerListeners(message);
                        }
                    }
                });
            }else {
                // A null or empty answer does nothing.
                if (ret != null && !ret.equals("")) {
                    int vl = Global.getInt(ret);
                    if (vl > 0 && (!Global.ComandaValidaDV || Global.ValidaChecksum(vl)) && ((Global.MinDigitosCartao == 0 && Global.MaxDigitosCartao == 0) || (vl > Global.MinDigitosCartao && vl < Global.MaxDigitosCartao))) {
                        if (IdMesa == 0) {
                            IdMesa = Global.MesaPadrao;
                        }
                        Comanda c = new Comanda();
                        c = c.GetComandaSeExiste(IdMesa, vl);
                        if (c != null) {
                            // An existing comanda is selected, and the list screen closes with
                            // Activity.RESULT_OK.
                            ComandaSelecionada = c;
                            if (activityListaComanda != null) {
                                activityListaComanda.setResult(Activity.RESULT_OK);
                                activityListaComanda.finish();
                            }
                        } else {
                            Comanda c1 = new Comanda();
                            // The refusal checks run in the same order as in NovaComanda with a
                            // client. Here refusals are thrown and reach the outer catch as a
                            // message dialog.
                            Object[] sit = c1.GetComandaPermiteAbrir(Global.MesaAtual.idMesa, vl);
                            if ((Boolean) sit[0]) {
                                throw new Exception(String.format("Comanda [" + vl + "] bloqueada: " + sit[1].toString()));
                            } else {
                                if (Global.LimiteTempoAbrirComanda != 0 && (Boolean) sit[2]) {
                                    throw new Exception(String.format("Número de comanda [" + vl + "] já utilizado no período!"));
                                } else {
                                    if ((Boolean) sit[3]) {
                                        throw new Exception(String.format("Comanda [" + vl + "] já está aberta em outra mesa!"));
                                    } else {
                                        // Only SomenteControleComanda asks before opening, and it
                                        // refuses outright when AbreComanda is off. Every other
                                        // mode opens at once and closes the list screen, without a
                                        // people prompt.
                                        if (Global.TipoComanda == TipoControleComanda.SomenteControleComanda) {
                                            if (Global.AbreComanda) {
                                                RecemCriada = true;
                                                ComandaAbrirClickListener ccl = new ComandaAbrirClickListener(vl);
                                                Dialogs.MostraPergunta(context, "Comanda [" + vl + "] não está aberta, abrir?", ccl);
                                            } else {
                                                RecemCriada = false;
                                                Dialogs.MostraMensagem(context, String.format("Comanda [" + vl + "] não está aberta!", vl), "Comandas");
                                            }
                                        } else {
                                            AbreComandaeFechaTela(vl);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        Dialogs.MostraMensagem(context, "Código da comanda inválido");
                    }
                }
            }
        } catch (Exception e) {
            Dialogs.MostraMensagem(context, e.getMessage());
        }
    }

    /**
     * Answer handler for the open question. Built without a listener, it selects the comanda and
     * closes the list screen. Built with one, it sends a new unsaved comanda for IdMesa and NoMesa
     * to that listener. Any button other than positive does nothing.
     */
    private class ComandaAbrirClickListener implements DialogInterface.OnClickListener {
        private int vl;
        private CustomHandlerListener listener;

        ComandaAbrirClickListener(int vl, CustomHandlerListener listener){
            this.vl = vl;
            this.listener = listener;
        }

        ComandaAbrirClickListener(int vl){
            this.vl = vl;
        }

        @Override
        public void onClick(DialogInterface dialog, int buttonId) {
            if(buttonId == DialogInterface.BUTTON_POSITIVE) {
                if(listener == null) {

                    RecemCriada = true;
                    AbreComandaeFechaTela(this.vl);
                }else{
                    Comanda c = new Comanda(IdMesa, NoMesa);
                    c.no_comanda = vl;

                    CustomMessageHandler message = new CustomMessageHandler();
                    message.Success = true;
                    message.Data = c;
                    listener.onReceiveMessage(message);
                }
            }
        }
    }

    /**
     * Saves on yes. ComandaSelecionada is assigned only after Gravar returns, so a failed save
     * shows its message and keeps the previous selection.
     */
    private class ComandaGravarClickListener implements DialogInterface.OnClickListener {
        private Comanda c;

        ComandaGravarClickListener(Comanda c){
            this.c = c;
        }

        @Override
        public void onClick(DialogInterface dialog, int buttonId) {
            if(buttonId == DialogInterface.BUTTON_POSITIVE) {
                try {
                    c.Gravar();
                    ComandaSelecionada = c;
                } catch (Exception e) {
                    Dialogs.MostraMensagem(context, e.getMessage());
                }
            }
        }
    }

    /**
     * Selects without saving. It builds a Comanda for IdMesa, NoMesa and the number, and marks it
     * as new. It then finishes activityListaComanda with RESULT_OK and an empty result Intent. A
     * failure is shown through the instance context.
     */
    private void AbreComandaeFechaTela(int NoComanda){
        try {
            Comanda c = new Comanda(IdMesa, NoMesa);
            c.no_comanda = NoComanda;
            ComandaSelecionada = c;

            RecemCriada = true;
            Intent data = new Intent();
            activityListaComanda.setResult(Activity.RESULT_OK, data);
            activityListaComanda.finish();
        } catch (Exception e) {
            Dialogs.MostraMensagem(context, e.getMessage());
        }
    }

    /**
     * The comanda number equals the table number, so table 12 opens comanda 12. ComandaSelecionada
     * is set before the people prompt, and the empty callback ignores the answer, so the selection
     * stays even when the prompt is cancelled. When the prompt is shown, only a confirmed count
     * also stores the comanda in Global.MesaAtual.
     */
    public void AbreComandaUnica(){
        try {
            RecemCriada = true;
            Comanda c = new Comanda(IdMesa, NoMesa);
            c.no_comanda = NoMesa;
            ComandaSelecionada = c;

            PedeNumeroPessoas(Global.PrincipalContext, ComandaSelecionada, new Handler()
            {
                @Override
                public void handleMessage(Message msg) {

                }
            });
        } catch (Exception e) {
            Dialogs.MostraMensagem(context, e.getMessage());
        }
    }

    /**
     * Returns Comanda.ContaComandasAbertas for the static IdMesa; the Comanda built here only
     * serves to make that call.
     */
    public int ContaComandasMesa(){
        Comanda c = new Comanda(IdMesa, NoMesa);
        return c.ContaComandasAbertas(IdMesa);
    }

    /**
     * Entry point for a number that is already known. The table check throws Excecao outside the
     * try, so the caller receives it when no table is selected and either the mode is
     * ControleMesaNumeracaoManual or there is no default table. Only SomenteControleComanda
     * validates here; every other mode opens the list screen.
     */
    public void ComandaButtonClick(int NroComanda){
        if(!Global.MesaAtual.getMesaSelecionada() && (Global.TipoComanda == TipoControleComanda.ControleMesaNumeracaoManual || Global.MesaPadrao == 0))
            throw new Excecao("Mesa não selecionada", MessageBoxIcon.Exclamation);

        if (Global.TipoComanda == TipoControleComanda.SomenteControleComanda)
        {
            // Comanda-only mode always works on the default table, so both the number and the id
            // of Global.MesaAtual are overwritten with Global.MesaPadrao before lookup.
            Global.MesaAtual.NoMesa = Global.MesaPadrao;
            Global.MesaAtual.idMesa = Global.MesaPadrao;

            try{
                    int vl = NroComanda;
                    if(vl > 0 && (!Global.ComandaValidaDV || Global.ValidaChecksum(vl)) && ((Global.MinDigitosCartao == 0 && Global.MaxDigitosCartao == 0) || (vl > Global.MinDigitosCartao && vl < Global.MaxDigitosCartao)))
                    {
                        Comanda c = new Comanda();
                        c = c.GetComandaSeExiste(Global.MesaAtual.idMesa, vl);
                        if(c != null)
                        {
                            // An existing comanda becomes current, with a people prompt only if it
                            // is unsaved. Code 3 is posted to handler whatever the answer.
                            DefineComandaAtualEValidaNumeroPessoas(c, new Handler(){
                                @Override
                                public void handleMessage(Message msg) {
                                    handler.sendEmptyMessage(3);
                                }
                            });
                        }
                        else
                        {
                            // For a missing comanda, each refusal shows a dialog and posts 3. Only
                            // when no check applies does the user get the open question, which
                            // ComandaClickListener answers.
                            if(Global.AbreComanda){
                                Comanda c1 = new Comanda();
                                Object[] sit = c1.GetComandaPermiteAbrir(Global.MesaAtual.idMesa, vl);
                                if((Boolean) sit[0]){
                                    Dialogs.MostraMensagem(context, String.format("Comanda [" + vl + "] bloqueada: " + sit[1].toString()), "Comandas");
                                    handler.sendEmptyMessage(3);
                                } else{
                                    if(Global.LimiteTempoAbrirComanda != 0 && (Boolean) sit[2]){
                                        Dialogs.MostraMensagem(context, String.format("Número de comanda [" + vl + "] já utilizado no período!"), "Comandas");
                                        handler.sendEmptyMessage(3);
                                    } else{
                                        if((Boolean) sit[3]){
                                            Dialogs.MostraMensagem(context, String.format("Comanda [" + vl + "] já está aberta em outra mesa!"), "Comandas");
                                            handler.sendEmptyMessage(3);
                                        } else{
                                            ComandaClickListener ccl = new ComandaClickListener(vl);
                                            Dialogs.MostraPergunta(context, "Comanda [" + vl + "] não está aberta, abrir?", ccl);
                                        }
                                    }
                                }
                            } else{
                                // With AbreComanda off the comanda cannot be opened, so the flow
                                // reports this and posts 3.
                                Dialogs.MostraMensagem(context, String.format("Comanda [" + vl + "] não está aberta!"), "Comandas");
                                handler.sendEmptyMessage(3);
                            }
                        }
                    }else
                        Dialogs.MostraMensagem(context, "Código da comanda inválido");
            } catch (Exception e) {
                // Exceptions here, unlike the table check above, are caught and shown as a
                // message; handler gets no code.
                Dialogs.MostraMensagem(context, e.getMessage());
            }
        }
        else
            ShowListaComandas(context);
    }

    /**
     * Same flow as the int overload, except that the table check's Excecao is caught and shown as
     * an error dialog. The waiting dialog is also closed in finally on every path.
     */
    public void ComandaButtonClick(long numeroComanda){
        try {
            if(!Global.MesaAtual.getMesaSelecionada() && (Global.TipoComanda == TipoControleComanda.ControleMesaNumeracaoManual || Global.MesaPadrao == 0))
                throw new Excecao("Mesa não selecionada", MessageBoxIcon.Exclamation);

            if(Global.TipoComanda == TipoControleComanda.SomenteControleComanda)
            {
                Global.MesaAtual.NoMesa = Global.MesaPadrao;
                Global.MesaAtual.idMesa = Global.MesaPadrao;
                // Sem número informado, pede ao usuário; senão valida o número recebido
                if(numeroComanda == 0)
                    Dialogs.InputBox(context, "Informe o número da comanda:", ComandaClickInputBoxListener);
                else
                    ComandaClickInputBoxListener.onClick(null, 0, String.valueOf(numeroComanda));
            }
            else
                ShowListaComandas(context);
        }
        catch (Excecao e) {
            // Excecao is caught before Exception, so MostraMensagemErro receives the exception
            // object, which was built with a MessageBoxIcon.
            Dialogs.MostraMensagemErro(context, e);
        }
        catch (Exception err) {
            Dialogs.MostraMensagem(context, err.getMessage());
        }
        finally {
            Dialogs.FechaAguarde();
        }
    }

    /**
     * Shared by the prompt and by direct calls from ComandaButtonClick(long), which pass a null
     * dialog and button 0; neither value is read here. The text is parsed with Global.getLong
     * rather than getInt.
     */
    private OnClickListenerPlus ComandaClickInputBoxListener = new OnClickListenerPlus() {
        @Override
        public void onClick(DialogInterface dialog, int buttonId, String ret) {
            // An empty answer posts 3, the same code used when other endings leave no comanda.
            if(ret != null && !ret.equals(""))
            {
                long vl = Global.getLong(ret);
                Validate(vl);
            }
            else
                handler.sendEmptyMessage(3);
        }

        // NFC reading is paused while the number is checked and looked up. It is resumed in
        // finally, even when a check throws. The branches match ComandaButtonClick(int) but use
        // the long overload of ValidaChecksum.
        public void Validate(long vl){
            try{
                NFCManager.pause();
                if(vl > 0 && (!Global.ComandaValidaDV || Global.ValidaChecksum(vl)) && ((Global.MinDigitosCartao == 0 && Global.MaxDigitosCartao == 0) || (vl > Global.MinDigitosCartao && vl < Global.MaxDigitosCartao)))
                {
                    Comanda c = new Comanda();
                    c = c.GetComandaSeExiste(Global.MesaAtual.idMesa, vl);
                    if(c != null)
                    {
                        DefineComandaAtualEValidaNumeroPessoas(c, new Handler(){
                            @Override
                            public void handleMessage(Message msg) {
                                handler.sendEmptyMessage(3);
                            }
                        });
                    }
                    else
                    {
                        if(Global.AbreComanda){
                            Comanda c1 = new Comanda();
                            Object[] sit = c1.GetComandaPermiteAbrir(Global.MesaAtual.idMesa, vl);
                            if((Boolean) sit[0]){
                                Dialogs.MostraMensagem(context, String.format("Comanda [" + vl + "] bloqueada: " + sit[1].toString()), "Comandas");
                                handler.sendEmptyMessage(3);
                            } else{
                                if(Global.LimiteTempoAbrirComanda != 0 && (Boolean) sit[2]){
                                    Dialogs.MostraMensagem(context, String.format("Número de comanda [" + vl + "] já utilizado no período!"), "Comandas");
                                    handler.sendEmptyMessage(3);
                                } else{
                                    if((Boolean) sit[3]){
                                        Dialogs.MostraMensagem(context, String.format("Comanda [" + vl + "] já está aberta em outra mesa!"), "Comandas");
                                        handler.sendEmptyMessage(3);
                                    } else{
                                        ComandaClickListener ccl = new ComandaClickListener(vl);
                                        Dialogs.MostraPergunta(context, "Comanda [" + vl + "] não está aberta, abrir?", ccl);
                                    }
                                }
                            }
                        } else{
                            Dialogs.MostraMensagem(context, String.format("Comanda [" + vl + "] não está aberta!"), "Comandas");
                            handler.sendEmptyMessage(3);
                        }
                    }
                }else{
                    Dialogs.MostraMensagem(context, "Código da comanda inválido");
                }
            }catch (Exception e){
                Dialogs.MostraMensagem(context, e.getMessage());
            }finally {
                NFCManager.resume();
            }
        }
    };

    /**
     * Answer handler for the open question asked by the ComandaButtonClick flows and the two
     * listeners. Yes runs a chain: client name, then people count, then handler code 4 and a
     * Success true notification. A cancelled people count clears the comanda from
     * Global.MesaAtual, posts 3 and notifies Success false. A cancelled name step stops the chain
     * with no code and no notification.
     */
    private class ComandaClickListener implements DialogInterface.OnClickListener {
        private long vl;

        ComandaClickListener(long vl){
            this.vl = vl;
        }

        @Override
        public void onClick(DialogInterface dialog, int buttonId) {
            if(buttonId == DialogInterface.BUTTON_POSITIVE) {
                try {
                    // The comanda is not saved here; it only gains a name and a people count
                    // before becoming current.
                    Comanda c = new Comanda(Global.MesaAtual.idMesa, Global.MesaAtual.idMesa);
                    c.no_comanda = vl;

                    // Set before the chain starts, so the flag already reads new while the name
                    // and people prompts are open.
                    RecemCriada = true;

                    DefineComandaESetaNomeCliente(c, new Handler() {
                        public void handleMessage(Message msg) {
                            // Both checks must hold: msg.what == 1 and NomeClienteConfirmado set by
                            // DefineComandaESetaNomeCliente. The comanda is read back from
                            // Global.MesaAtual because the name step stored it there with
                            // NomeCliente filled in.
                            if (msg.what == 1 && NomeClienteConfirmado) {
                                Comanda comanda = Global.MesaAtual.getComanda();
                                DefineComandaAtualEValidaNumeroPessoas(comanda, new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        if (msg.what == 1) {
                                            // Code 4 is posted before listeners are notified, and
                                            // the success message carries no Data.
                                            handler.sendEmptyMessage(4);

                                            CustomMessageHandler message = new CustomMessageHandler();
                                            message.Success = true;
                                            NotifyHandlerListeners(message);
                                        } else {
                                            Global.MesaAtual.setComanda(null);
                                            handler.sendEmptyMessage(3);

                                            CustomMessageHandler message = new CustomMessageHandler();
                                            message.Success = false;
                                            NotifyHandlerListeners(message);
                                        }
                                    }
                                });
                            }
                        }
                    });
                } catch (Exception e) {
                    // Exceptions thrown while starting the chain are shown here. Those raised
                    // later, inside the Handler callbacks, are outside this try.
                    Dialogs.MostraMensagem(context, e.getMessage());
                }
            }
            else {
                // Any button other than positive posts 3 and notifies listeners with only the text
                // "Operação cancelada!", without setting Success or Error.
                handler.sendEmptyMessage(3);

                CustomMessageHandler message = new CustomMessageHandler();
                message.Message = "Operação cancelada!";
                NotifyHandlerListeners(message);
            }
        }
    }

    /**
     * Asks for the number of people when Global.PedirPessoas is 1 and the comanda is not null. It
     * accepts only a positive button with a count above zero. A cancel or an answer of "0" shows a
     * toast and sends 0. Otherwise the count is stored, the comanda becomes current in
     * Global.MesaAtual, and 1 is sent. With the prompt off, the comanda is made current and 1 is
     * sent at once, even for null.
     */
    public void PedeNumeroPessoas(Context context, final Comanda comanda, final Handler callback){
        if(Global.PedirPessoas == 1 && comanda != null)
        {
            Dialogs.InputBox(context, "Informe o número de Pessoas", new OnClickListenerPlus() {
                @Override
                public void onClick(DialogInterface dialog, int buttonId, String ret) {
                    if (buttonId == DialogInterface.BUTTON_POSITIVE && Global.getInt(ret) > 0) {
                        comanda.NumeroPessoas = Global.getInt(ret);
                        Global.MesaAtual.setComanda(comanda);
                        callback.sendEmptyMessage(1);
                    } else {
                        Toast.makeText(Global.PrincipalContext, "Abertura comanda cancelada", Toast.LENGTH_SHORT).show();
                        callback.sendEmptyMessage(0);
                    }
                }
            });
        }
        else
        {
            Global.MesaAtual.setComanda(comanda);
            callback.sendEmptyMessage(1);
        }
    }

    /**
     * NomeClienteConfirmado is reset to false on every answer and set to true only after the
     * confirming sendEmptyMessage(1). Because sendEmptyMessage only queues the message on the Handler's
     * looper, handleMessage runs later and still sees the true value. Callers such as
     * ComandaClickListener test msg.what == 1 together with NomeClienteConfirmado.
     */
    public static boolean NomeClienteConfirmado = false;
    /**
     * Solicita o nome do cliente e o define na comanda.
     */
    private void DefineComandaESetaNomeCliente(final Comanda comanda, final Handler callback){
        // The name prompt is shown only when Global.VinculaClienteNome is on and there is a
        // comanda. The text is trimmed, so an answer of only spaces counts as a cancel. Without
        // the prompt, the comanda becomes current and confirmation is signalled at once.
        if(Global.VinculaClienteNome && comanda != null)
        {
            Dialogs.InputBox(Global.PrincipalContext, "Informe o Nome do Cliente", "", InputType.TYPE_CLASS_TEXT, new OnClickListenerPlus() {
                @Override
                public void onClick(DialogInterface dialog, int buttonId, String ret) {
                    NomeClienteConfirmado = false;
                    if (buttonId == DialogInterface.BUTTON_POSITIVE && ret.trim().length() > 0){
                        comanda.NomeCliente = ret.trim();
                        Global.MesaAtual.setComanda(comanda);
                        callback.sendEmptyMessage(1);
                        NomeClienteConfirmado = true;
                    } else {
                        Toast.makeText(Global.PrincipalContext, "Abertura comanda cancelada", Toast.LENGTH_SHORT).show();
                        callback.sendEmptyMessage(0);
                    }
                }
            });
        }
        else
        {
            Global.MesaAtual.setComanda(comanda);
            callback.sendEmptyMessage(1);
            NomeClienteConfirmado = true;
        }
    }

    /**
     * Works like PedeNumeroPessoas, except that the prompt is also skipped for a comanda already
     * stored in the database. The dialog uses the instance context, and when that is null it falls
     * back to Global.PrincipalContext and keeps it in the field. Existing comandas from the
     * ComandaButtonClick flows pass through here, so a saved one becomes current without a new
     * count.
     */
    public void DefineComandaAtualEValidaNumeroPessoas(final Comanda comanda, final Handler callback){
        if(Global.PedirPessoas == 1 && comanda != null && !comanda.getGravadoNoDB())
        {
            if(context == null){
                context = Global.PrincipalContext;
            }
            Dialogs.InputBox(context, "Informe o número de Pessoas", new OnClickListenerPlus() {
                @Override
                public void onClick(DialogInterface dialog, int buttonId, String ret) {
                    if (buttonId == DialogInterface.BUTTON_POSITIVE && Global.getInt(ret) > 0) {
                        comanda.NumeroPessoas = Global.getInt(ret);
                        Global.MesaAtual.setComanda(comanda);
                        callback.sendEmptyMessage(1);
                    } else {
                        Toast.makeText(Global.PrincipalContext, "Abertura comanda cancelada", Toast.LENGTH_SHORT).show();
                        callback.sendEmptyMessage(0);
                    }
                }
            });
        }
        else
        {
            Global.MesaAtual.setComanda(comanda);
            callback.sendEmptyMessage(1);
        }
    }

    /**
     * Like ComandaButtonClick(long) with no number. The typed answer goes to
     * ComandaSolicitadaListener, whose results reach the registered listeners rather than handler
     * codes.
     */
    public void CapturaComanda(){
        try {
            if(!Global.MesaAtual.getMesaSelecionada() && (Global.TipoComanda == TipoControleComanda.ControleMesaNumeracaoManual || Global.MesaPadrao == 0))
                throw new Excecao("Mesa não selecionada", MessageBoxIcon.Exclamation);

            if(Global.TipoComanda == TipoControleComanda.SomenteControleComanda)
            {
                Global.MesaAtual.NoMesa = Global.MesaPadrao;
                Global.MesaAtual.idMesa = Global.MesaPadrao;
                Dialogs.InputBox(context, "Informe o número da comanda:", ComandaSolicitadaListener);
            }
            else
                ShowListaComandas(context);
        }
        catch (Excecao e) {
            Dialogs.MostraMensagemErro(context, e);
        }
        catch (Exception err) {
            Dialogs.MostraMensagem(context, err.getMessage());
        }
        finally {
            Dialogs.FechaAguarde();
        }
    }

    /**
     * Variant of the typed-number check that reports through handler. It posts 0 after an existing
     * comanda is made current. It posts 2 for a block, a number already used in the period,
     * AbreComanda off or an empty answer, and 3 for a comanda open at another table. An invalid
     * code or an exception shows a dialog without posting a code.
     */
    private OnClickListenerPlus ComandaInformadaListener = new OnClickListenerPlus() {
        @Override
        public void onClick(DialogInterface dialog, int buttonId, String ret) {
            if(ret != null && !ret.equals("")){
                int vl = Global.getInt(ret);
                try {
                    if(vl > 0 && (!Global.ComandaValidaDV || Global.ValidaChecksum(vl)) && ((Global.MinDigitosCartao == 0 && Global.MaxDigitosCartao == 0) || (vl > Global.MinDigitosCartao && vl < Global.MaxDigitosCartao))) {
                        Comanda c = new Comanda();
                        c = c.GetComandaSeExiste(Global.MesaAtual.idMesa, vl);
                        if (c != null) {
                            DefineComandaAtualEValidaNumeroPessoas(c, new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    handler.sendEmptyMessage(0);
                                }
                            });
                        } else {
                            if (Global.AbreComanda){
                                Comanda c1 = new Comanda();
                                Object[] sit = c1.GetComandaPermiteAbrir(Global.MesaAtual.idMesa, vl);
                                if ((Boolean) sit[0]) {
                                    Dialogs.MostraMensagem(context, String.format("Comanda [" + vl + "] bloqueada: " + sit[1].toString()), "Comandas");
                                    handler.sendEmptyMessage(2);
                                } else {
                                    if (Global.LimiteTempoAbrirComanda != 0 && (Boolean) sit[2]) {
                                        Dialogs.MostraMensagem(context, String.format("Número de comanda [" + vl + "] já utilizado no período!"), "Comandas");
                                        handler.sendEmptyMessage(2);
                                    } else {
                                        if ((Boolean) sit[3]) {
                                            Dialogs.MostraMensagem(context, String.format("Comanda [" + vl + "] já está aberta em outra mesa!"), "Comandas");
                                            handler.sendEmptyMessage(3);
                                        } else {
                                            ComandaClickListener ccl = new ComandaClickListener(vl);
                                            Dialogs.MostraPergunta(context, "Comanda [" + vl + "] não está aberta, abrir?", ccl);
                                        }
                                    }
                                }
                            }else{
                                Dialogs.MostraMensagem(context, String.format("Comanda [" + vl + "] não está aberta!"), "Comandas");
                                handler.sendEmptyMessage(2);
                            }
                        }
                    } else {
                        Dialogs.MostraMensagem(context, "Código da comanda inválido");
                    }
                }catch (Exception e){
                    Dialogs.MostraMensagem(context, e.getMessage());
                }
            }else {
                handler.sendEmptyMessage(2);
            }
        }
    };

    /**
     * Variant that reports through listeners. An existing comanda becoming current sends Success
     * true with "Reserva vinculada com sucesso!". Each refusal sends Error.Codigo 2 with its text,
     * and an empty answer sends Codigo 1. An invalid code, AbreComanda off or an exception only
     * shows a dialog.
     */
    private OnClickListenerPlus ComandaSolicitadaListener = new OnClickListenerPlus() {
        @Override
        public void onClick(DialogInterface dialog, int buttonId, String ret) {
            if(ret != null && !ret.equals("")){
                int vl = Global.getInt(ret);
                try {
                    if(vl > 0 && (!Global.ComandaValidaDV || Global.ValidaChecksum(vl)) && ((Global.MinDigitosCartao == 0 && Global.MaxDigitosCartao == 0) || (vl > Global.MinDigitosCartao && vl < Global.MaxDigitosCartao))) {
                        Comanda c = new Comanda();
                        c = c.GetComandaSeExiste(Global.MesaAtual.idMesa, vl);
                        if (c != null) {
                            DefineComandaAtualEValidaNumeroPessoas(c, new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    CustomMessageHandler message = new CustomMessageHandler();
                                    message.Success = true;
                                    message.Message = "Reserva vinculada com sucesso!";
                                    NotifyHandlerListeners(message);
                                }
                            });
                        } else {
                            if (Global.AbreComanda){
                                Comanda c1 = new Comanda();
                                Object[] sit = c1.GetComandaPermiteAbrir(Global.MesaAtual.idMesa, vl);
                                if ((Boolean) sit[0]) {
                                    CustomMessageHandler message = new CustomMessageHandler();
                                    CustomError error = new CustomError();
                                    error.Codigo = 2;
                                    error.Mensagem = String.format("Comanda [" + vl + "] bloqueada: " + sit[1].toString());
                                    message.Error = error;
                                    NotifyHandlerListeners(message);
                                } else {
                                    if (Global.LimiteTempoAbrirComanda != 0 && (Boolean) sit[2]) {
                                        CustomMessageHandler message = new CustomMessageHandler();
                                        CustomError error = new CustomError();
                                        error.Codigo = 2;
                                        error.Mensagem = String.format("Número de comanda [" + vl + "] já utilizado no período!");
                                        message.Error = error;
                                        NotifyHandlerListeners(message);
                                    } else {
                                        if ((Boolean) sit[3]) {
                                            CustomMessageHandler message = new CustomMessageHandler();
                                            CustomError error = new CustomError();
                                            error.Codigo = 2;
                                            error.Mensagem = String.format("Comanda [" + vl + "] já está aberta em outra mesa!");
                                            message.Error = error;
                                            NotifyHandlerListeners(message);
                                        } else {
                                            ComandaClickListener ccl = new ComandaClickListener(vl);
                                            Dialogs.MostraPergunta(context, "Comanda [" + vl + "] não está aberta, abrir?", ccl);
                                        }
                                    }
                                }
                            }else{
                                Dialogs.MostraMensagem(context, String.format("Comanda [" + vl + "] não está aberta!"), "Comandas");
                            }
                        }
                    } else {
                        Dialogs.MostraMensagem(context, "Código da comanda inválido");
                    }
                }catch (Exception e){
                    Dialogs.MostraMensagem(context, e.getMessage());
                }
            }else {
                CustomMessageHandler message = new CustomMessageHandler();
                CustomError error = new CustomError();
                error.Codigo = 1;
                error.Mensagem = "Nenhuma comanda informada!";
                message.Error = error;
                NotifyHandlerListeners(message);
            }
        }
    };
}
