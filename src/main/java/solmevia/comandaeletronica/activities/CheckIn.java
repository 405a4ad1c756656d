/*
 * Holds the client picked through PesquisaCliente and a list of reservation entries in the
 * adapter, each pairing a comanda made by ComandaFacade with a people count, plus the index of the
 * row tapped last. A new comanda needs a client first. Its creation reports back through
 * comandaListener, which then asks for the number of people before adding the entry. Confirma
 * copies the client and each entry's count onto its comanda, saves it, then empties the list and
 * clears the selection.
 */
package solmevia.comandaeletronica.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import solmevia.comandaeletronica.R;
import solmevia.comandaeletronica.adapter.ListaReservaComandasAdapter;
import solmevia.comandaeletronica.common.BaseActivity;
import solmevia.comandaeletronica.common.Dialogs;
import solmevia.comandaeletronica.common.Global;
import solmevia.comandaeletronica.common.OnClickListenerPlus;
import solmevia.comandaeletronica.data.Cliente;
import solmevia.comandaeletronica.data.Comanda;
import solmevia.comandaeletronica.data.CustomHandlerListener;
import solmevia.comandaeletronica.data.CustomMessageHandler;
import solmevia.comandaeletronica.data.ReservaComanda;
import solmevia.comandaeletronica.uibl.ComandaFacade;

/**
 * The check-in of a reservation (profile CheckIn): its client is chosen, then its comandas, each
 * with its number of people; confirming saves them with the client and their people.
 */
public class CheckIn extends BaseActivity {
    /**
     * Holds the pending ReservaComanda entries; Confirma iterates this adapter's list and nothing
     * else.
     */
    private ListaReservaComandasAdapter adapter;
    private TextView lblNome;
    private Cliente cliente;
    /**
     * Row tapped last, or INVALID_POSITION (-1) when none; it is reset after a removal and after a
     * confirm, so an old index never points past the shortened list.
     */
    private int selecionado = AdapterView.INVALID_POSITION;

    /**
     * Receives the result of ComandaFacade.NovaComanda. On failure it shows the error's Mensagem
     * when an Error is present and the plain Message otherwise; on success it asks how many people
     * the comanda has.
     */
    private final CustomHandlerListener comandaListener = new CustomHandlerListener() {
        @Override
        public void onReceiveMessage(CustomMessageHandler message) {
            if (!message.Success) {
                Dialogs.MostraMensagem(CheckIn.this, message.Error != null ? message.Error.Mensagem : message.Message);
                return;
            }
            final Comanda comanda = (Comanda) message.Data;
            Dialogs.InputBox(CheckIn.this, "Informe o número de pessoas:", new OnClickListenerPlus() {
                @Override
                public void onClick(DialogInterface dialog, int buttonId, String ret) {
                    // Only a positive count adds the entry: cancelling, or an answer whose
                    // Global.getInt value is 0 or less, leaves the list as it was, while "3" adds
                    // the comanda with 3 people.
                    if (buttonId == DialogInterface.BUTTON_POSITIVE && Global.getInt(ret) > 0) {
                        adapter.AddComanda(new ReservaComanda(comanda, Global.getInt(ret)));
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkin);
        lblNome = (TextView) findViewById(R.id.lblNome);
        try {
            adapter = new ListaReservaComandasAdapter(this);
        } catch (Exception e) {
            Dialogs.MostraMensagemErro(this, e);
        }
        ListView lista = (ListView) findViewById(R.id.lista);
        lista.setAdapter(adapter);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is kept for Remover as well as highlighted in the adapter.
                selecionado = position;
                adapter.SelectItem(position);
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.btnCliente).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The request code is the layout id R.layout.pesquisacliente; onActivityResult
                // matches on the same value, so the two must change together.
                startActivityForResult(new Intent(CheckIn.this, PesquisaCliente.class), R.layout.pesquisacliente);
            }
        });
        findViewById(R.id.btnNovaComanda).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Comandas are created for the client, so none can be made before one is chosen.
                if (cliente == null) {
                    Dialogs.MostraMensagem(CheckIn.this, "Informe o cliente da reserva.");
                    return;
                }
                ComandaFacade cf = new ComandaFacade();
                cf.context = CheckIn.this;
                cf.NovaComanda(cliente, comandaListener);
            }
        });
        findViewById(R.id.btnRemover).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A negative index means nothing is selected, so the tap does nothing.
                if (selecionado >= 0) {
                    adapter.DelComanda(adapter.getComanda(selecionado));
                    selecionado = AdapterView.INVALID_POSITION;
                    adapter.notifyDataSetChanged();
                }
            }
        });
        findViewById(R.id.btnConfirmar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Confirma();
            }
        });
    }

    private void Confirma() {
        try {
            // Every entry gets the same client, and its own people count from the dialog.
            for (ReservaComanda r : adapter.getListComandas()) {
                Comanda c = r.getComanda();
                c.IdCliente = cliente.IdCliente;
                c.NomeCliente = cliente.Nome;
                c.NumeroPessoas = r.getNumeroPessoas();
                // A saved comanda gets the three columns; a new one gets them in Gravar's insert.
                c.GravaCliente();
                c.GravaNomeCliente();
                c.GravaNroPessoas();
                c.Gravar();
            }
            // The count is read before the list is cleared below, so it reports how many comandas
            // were saved.
            Dialogs.MostraMensagem(this, "Check-in efetuado: " + adapter.getCount() + " comanda(s).");
            // The adapter's backing list is cleared in place, then the selection is reset in both
            // the field and the adapter.
            adapter.getListComandas().clear();
            selecionado = AdapterView.INVALID_POSITION;
            adapter.SelectItem(selecionado);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Dialogs.MostraMensagemErro(this, e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as a cancelled search, keeps the client chosen before.
        if (requestCode == R.layout.pesquisacliente && resultCode == RESULT_OK) {
            cliente = new Cliente();
            // A missing IdCliente extra gives 0.
            cliente.IdCliente = data.getIntExtra("IdCliente", 0);
            cliente.Nome = data.getStringExtra("Nome");
            lblNome.setText(cliente.Nome);
        }
    }
}
