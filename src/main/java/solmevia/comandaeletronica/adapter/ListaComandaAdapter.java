/*
 * Fills a list view with the open comandas of one table, loaded once from ComandaDB when the
 * adapter is built and not reloaded afterwards. getView binds each comanda's opening time, id,
 * number, customer name and party size into a recycled row. A tap on any row is handed to the
 * hosting ListaComandas activity together with the row position.
 */
package solmevia.comandaeletronica.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import solmevia.comandaeletronica.R;
import solmevia.comandaeletronica.activities.ListaComandas;
import solmevia.comandaeletronica.common.Global;
import solmevia.comandaeletronica.data.Comanda;
import solmevia.comandaeletronica.data.ComandaDB;

import java.util.ArrayList;

public class ListaComandaAdapter extends BaseAdapter {
    /**
     * Must be a ListaComandas instance, because the row click listener casts it to that type when
     * a row is tapped.
     */
    Activity context;

    private ArrayList<Comanda> listComanda;

    private LayoutInflater inflater = null;

    public AdapterView.OnItemClickListener _OnClickListener;

    /**
     * Set once in the constructor; it decides how a row without a customer name is drawn.
     */
    private boolean _isLargeScreen = false;

    public ListaComandaAdapter(Activity context, int idMesa) {

        this.context = context;

        ComandaDB cdb = new ComandaDB();

        // Snapshot of the table's open comandas; getCount, getItem and getItemId all index into
        // it, so row positions follow this list's order.
        this.listComanda = cdb.GetTodasComandasAbertas(idMesa);

        // Only the LARGE size class sets the flag; XLARGE, NORMAL and SMALL layouts all leave it
        // false.
        if((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
            _isLargeScreen = true;
        else
            _isLargeScreen = false;

        inflater = (LayoutInflater)context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listComanda.size();
    }

    @Override
    public Object getItem(int position) {
        return listComanda.get(position);
    }

    public Comanda getComanda(int position)
    {
        return listComanda.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The comanda's database id, not the position, serves as the row id.
        return listComanda.get(position).id_comanda;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder = null;

        // reuse views
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.listacomandasrow, null);
            // configure view holder
            viewHolder = new ViewHolder();

            viewHolder.id = (TextView) rowView
                    .findViewById(R.id.lblIdComanda);
            viewHolder.numero = (TextView) rowView
                    .findViewById(R.id.lblNoComanda);
            viewHolder.hora = (TextView) rowView
                    .findViewById(R.id.lblHoraAbertura);
            viewHolder.nome = (TextView) rowView
                    .findViewById(R.id.lblNome);
            viewHolder.captionPessoas = (TextView) rowView.findViewById(R.id.lblComandaNumeroPessoas);
            viewHolder.pessoas = (TextView) rowView.findViewById(R.id.lblComandaPessoas);

            rowView.setTag(viewHolder);

        }
        // A fresh listener is attached on every bind, so a recycled row reports its current
        // position and not the one it was first created for.
        rowView.setOnClickListener(new ListaComandaAdapter.OnItemClickListener(position));

        viewHolder = (ViewHolder) rowView.getTag();
        Comanda c = getComanda(position);

        viewHolder.hora.setText(Global.FormatDateTime(c.hr_abertura, "HH:mm"));
        viewHolder.id.setText(Global.getString(c.id_comanda));
        // The position within the table is preferred, and the comanda number is the fallback when
        // posicao is 0 or negative: posicao 2 shows "2", while posicao 0 with no_comanda 57 shows
        // "57".
        if(c.posicao > 0)
        viewHolder.numero.setText(Global.getString(c.posicao));
        else
            viewHolder.numero.setText(Global.getString(c.no_comanda));
        // A non-null name is shown with no line limit; with no name, large screens collapse the
        // label entirely while other screens keep it and show a dash.
        if(c.NomeCliente != null ) {
            viewHolder.nome.setText(Global.getString(c.NomeCliente));
            viewHolder.nome.setVisibility(View.VISIBLE);
            viewHolder.nome.setMaxLines(Integer.MAX_VALUE);
        }
        else
            if(_isLargeScreen)
            {
                viewHolder.nome.setVisibility(View.GONE);
                viewHolder.nome.setHeight(0);
            }
            else
                viewHolder.nome.setText("-");

        // A party size of 0 or less hides both the count and its caption; the text is still set
        // below, so the label holds the current value whenever it is visible.
        if(c.NumeroPessoas <= 0) {
            viewHolder.pessoas.setVisibility(View.GONE);
            viewHolder.captionPessoas.setVisibility(View.GONE);
        }
        else {
            viewHolder.pessoas.setVisibility(View.VISIBLE);
            viewHolder.captionPessoas.setVisibility(View.VISIBLE);
        }
        viewHolder.pessoas.setText(Global.getString(c.NumeroPessoas));

        return rowView;
    }

    private class OnItemClickListener implements View.OnClickListener {
        private int mPosition;

        OnItemClickListener(int position)
        {
            mPosition = position;
        }

        @Override
        public void onClick(View view) {
            ListaComandas lc = (ListaComandas) context;
            lc.OnComandaClick(mPosition);
        }
    }


    static class ViewHolder {
        protected TextView id, numero, hora, nome, captionPessoas, pessoas;
    }
}
