package solmevia.comandaeletronica.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

/**
 * The app's message boxes, questions, input boxes and the wait dialog.
 */
public class Dialogs {
    private static final String TITULO = "Comanda Eletrônica";
    private static ProgressDialog aguarde;

    public static void InputBox(Context context, String mensagem, OnClickListenerPlus listener) {
        InputBox(context, mensagem, "", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, listener);
    }

    /**
     * The listener gets the button pressed and the typed text, or "" when cancelled.
     */
    public static void InputBox(Context context, String mensagem, String padrao, int inputType, final OnClickListenerPlus listener) {
        final EditText input = new EditText(context);
        input.setInputType(inputType);
        input.setText(padrao);
        new AlertDialog.Builder(context)
                .setTitle(TITULO)
                .setMessage(mensagem)
                .setView(input)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClick(dialog, which, input.getText().toString());
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClick(dialog, which, "");
                    }
                })
                .show();
    }

    public static void MostraPergunta(Context context, String mensagem, DialogInterface.OnClickListener listener) {
        MostraPergunta(context, mensagem, TITULO, listener);
    }

    public static void MostraPergunta(Context context, String mensagem, String titulo, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(titulo)
                .setMessage(mensagem)
                .setCancelable(false)
                .setPositiveButton("Sim", listener)
                .setNegativeButton("Não", listener)
                .show();
    }

    public static void MostraMensagem(Context context, String mensagem) {
        MostraMensagem(context, mensagem, TITULO);
    }

    public static void MostraMensagem(Context context, String mensagem, String titulo) {
        new AlertDialog.Builder(context).setTitle(titulo).setMessage(mensagem).setPositiveButton("OK", null).show();
    }

    public static void MostraMensagem(Context context, String mensagem, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context).setTitle(TITULO).setMessage(mensagem).setCancelable(false).setPositiveButton("OK", listener).show();
    }

    public static void MostraMensagemErro(Context context, Exception e) {
        boolean aviso = e instanceof Excecao && ((Excecao) e).getIcone() == MessageBoxIcon.Asterisk;
        new AlertDialog.Builder(context)
                .setTitle(TITULO)
                .setIcon(aviso ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert)
                .setMessage(e.getMessage())
                .setPositiveButton("OK", null)
                .show();
    }

    public static void MostraAguarde(Context context, String mensagem) {
        FechaAguarde();
        aguarde = ProgressDialog.show(context, "Aguarde...", mensagem);
    }

    public static void FechaAguarde() {
        if (aguarde != null) {
            aguarde.dismiss();
            aguarde = null;
        }
    }
}
