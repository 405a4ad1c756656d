/*
 * Holds the comandas chosen for a reservation split, each shown with its number and party size,
 * with one row highlighted as selected. Entries are matched by comanda number: AddComanda puts a
 * new number at the top and ignores repeats, and DelComanda removes the match and clears the
 * selection. None of these methods notify the list view, so it reflects changes only after
 * notifyDataSetChanged is called.
 */
package solmevia.comandaeletronica.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import solmevia.comandaeletronica.R;
import solmevia.comandaeletronica.common.Global;
import solmevia.comandaeletronica.data.ReservaComanda;

import java.util.ArrayList;
import java.util.List;

public class ListaReservaComandasAdapter extends BaseAdapter {

    Activity context;

    private List<ReservaComanda> listComandas = new ArrayList<>();

    /**
     * Position of the highlighted row, or INVALID_POSITION when none; it is a plain index that
     * only DelComanda resets, and only when it finds a match.
     */
    private int selectedItem = AdapterView.INVALID_POSITION;

    public List<ReservaComanda> getListComandas() {
        return listComandas;
    }

    public void SelectItem(int index)
    {
        // No range check is made; an index outside the list simply highlights no row.
        selectedItem = index;
    }

    public void DelComanda(ReservaComanda comanda)
    {
        ReservaComanda r = null;
        for(ReservaComanda rcTemp : listComandas)
        {
            // Only no_comanda is compared; the other fields of the two entries are ignored.
            boolean find = rcTemp.getComanda().no_comanda == comanda.getComanda().no_comanda;
            if(find)
            {
                r = rcTemp;
                // The selection is dropped only when an entry is actually removed, since removal
                // shifts the positions after it.
                selectedItem = AdapterView.INVALID_POSITION;
                break;
            }
        }
        if(r != null)
            listComandas.remove(r);
    }

    public void AddComanda(ReservaComanda comanda)
    {
        boolean find = false;
        for(ReservaComanda rcTemp : listComandas)
        {
            find = rcTemp.getComanda().no_comanda == comanda.getComanda().no_comanda;
            if(find)
                break;
        }
        if(!find) {
            if(listComandas == null)
                listComandas = new ArrayList<>();
            // Inserted at index 0, so the newest comanda becomes the first row.
            listComandas.add(0, comanda);
        }
    }

    public ListaReservaComandasAdapter(Activity context) throws Exception {
        this.context = context;

    }

    @Override
    public int getCount() {
        return listComandas.size();
    }

    @Override
    public Object getItem(int position) {
        return listComandas.get(position);
    }

    public void ReloadListaComandas(List<ReservaComanda> listaComandas)
    {
        // Keeps the given list itself rather than a copy, so later changes the caller makes to it
        // show up in the adapter.
        this.listComandas = listaComandas;
    }

    public ReservaComanda getComanda(int position)
    {
        return listComandas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The comanda number doubles as the row id.
        return listComandas.get(position).getComanda().no_comanda;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        View rowView = view;
        ViewHolder viewHolder = null;

        // reuse views
        if (rowView == null) {

            rowView = context.getLayoutInflater().inflate(R.layout.comandadivisaoreserva, null);

            // configure view holder
            viewHolder = new ViewHolder();

            viewHolder.numeroComanda = (TextView) rowView.findViewById(R.id.txtNumeroComandaReserva);
            viewHolder.numeroPessoas = (TextView) rowView.findViewById(R.id.txtNumeroPaxsComandaReserva);

            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }
        // Applied on every bind so a recycled row drops the highlight of the row it showed before.
        highLight(i, rowView);

        ReservaComanda r = getComanda(i);
        viewHolder.numeroComanda.setText("C: " + Global.getString(r.getComanda().no_comanda));
        viewHolder.numeroPessoas.setText("Paxs: " + Global.getString(r.getNumeroPessoas()));

        return rowView;
    }

    private void highLight(int position, View v) {
            if(position == selectedItem)
                v.setBackgroundResource(R.drawable.w8_button_gray_noborder);
            else
                v.setBackgroundResource(R.drawable.w8_button_darkorange_noborder);
    }

    static class ViewHolder {
        protected TextView numeroComanda;
        protected TextView numeroPessoas;
    }
}
