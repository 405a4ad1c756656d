/*
 * Shows a product's observations as checkable rows; rows tied to a composition item also get plus
 * and minus buttons and an extra description. The adapter keeps the caller's ProdutoObs list and
 * changes those objects in place. Taps on the check box or texts go to the caller's listener,
 * while the plus and minus buttons change quantities here. Every tappable child carries its row
 * position as a tag, which the handlers use to find both the item and the row to redraw.
 * getValorExtra and getCheckedItems then read the edited list back.
 */
package solmevia.comandaeletronica.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import solmevia.comandaeletronica.R;
import solmevia.comandaeletronica.common.Dialogs;
import solmevia.comandaeletronica.data.ProdutoObs;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ListaObsAdapter extends BaseAdapter {

    private Activity context;

    private ArrayList<ProdutoObs> listObs;

    /**
     * Shared by the check box and both text labels of every row; the clicked view's tag holds the
     * row position.
     */
    private View.OnClickListener clickevent;

    public ListaObsAdapter(Activity context, View.OnClickListener clickevent, ArrayList<ProdutoObs> listObs)
    {
        this.context=context;
        this.listObs = listObs;
        this.clickevent = clickevent;
    }

    @Override
    public int getCount() {
        // With a null list the adapter reports zero rows.
        return listObs == null ? 0 : listObs.size();
    }

    @Override
    public Object getItem(int i) {
        return listObs == null ? null : listObs.get(i);
    }

    @Override
    public long getItemId(int i) {
        return listObs == null ? 0 : listObs.get(i).getIdObservacao();
    }

    /**
     * Adds the extra charge of each marked item whose quantity differs from its original and whose
     * increment value is positive; unchanged, unmarked or zero-increment items add nothing. For
     * example, two such items with additional values 3.50 and 2.00 give 5.50. Summing in
     * BigDecimal keeps cents exact until the final conversion to double.
     */
    public double getValorExtra()
    {
        BigDecimal ret = BigDecimal.ZERO;

        for(ProdutoObs po : listObs)
        {
            if(po.getQuantidade() != po.getQuantidadeOriginal())
            {
                if(po.getValorIncrementoComposicao().compareTo(BigDecimal.ZERO) > 0 && po.IsMarcado())
                    ret = ret.add(po.getValorAdicional());
            }
        }
        return ret.doubleValue();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        View rowView = view;
        ViewHolder viewHolder = null;

        // reuse views
        if (rowView == null) {

            rowView = context.getLayoutInflater().inflate(R.layout.observacoes_row, null);

            // configure view holder
            viewHolder = new ViewHolder();

            viewHolder.Chk = (CheckBox) rowView.findViewById(R.id.checkBoxObs);
            viewHolder.Chk.setOnClickListener(clickevent);
            viewHolder.descricao = (TextView) rowView.findViewById(R.id.txtObs);
            viewHolder.descricao.setOnClickListener(clickevent);
            viewHolder.descricaoComplementar = (TextView) rowView.findViewById(R.id.txtDescricaoComplementar);
            viewHolder.descricaoComplementar.setOnClickListener(clickevent);

            viewHolder.btnMais = (Button) rowView.findViewById(R.id.btnObsMais);
            viewHolder.btnMais.setOnClickListener(btnMais_Click);

            viewHolder.btnMenos = (Button) rowView.findViewById(R.id.btnObsMenos);
            viewHolder.btnMenos.setOnClickListener(btnMenos_Click);

            viewHolder.btnMais.setTextSize(13);
            viewHolder.btnMenos.setTextSize(13);

            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        ProdutoObs pob = (ProdutoObs)this.getItem(i);

        // Every field is rebound on each call because rowView may be a recycled row that showed
        // another observation.
        viewHolder.Chk.setChecked(pob.IsMarcado());

        String descricaoAuxiliar = pob.getDescricaoAuxiliar().trim();

        // Only composition rows show + and - and their extra description.
        int visibilidade = pob.getIdProdutoComposto() == 0 ? View.GONE : View.VISIBLE;
        viewHolder.btnMenos.setVisibility(visibilidade);
        viewHolder.btnMais.setVisibility(visibilidade);
        viewHolder.descricaoComplementar.setVisibility(visibilidade);
        viewHolder.descricao.setText(pob.getDescricao());
        viewHolder.descricaoComplementar.setText(descricaoAuxiliar);
        // The shared click listeners and Mark read these position tags to find the item, so they
        // are refreshed on each bind for recycled rows.
        viewHolder.Chk.setTag(i);
        viewHolder.descricao.setTag(i);
        viewHolder.descricaoComplementar.setTag(i);
        viewHolder.btnMais.setTag(i);
        viewHolder.btnMenos.setTag(i);
        return rowView;
    }

    private View.OnClickListener btnMais_Click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            try {
                // Treats the button's direct parent as the row and passes it as convertView, so
                // getView rebinds that same row and returns it with its ViewHolder; this relies on
                // the buttons sitting directly in the row's root layout.
                View v = getView((Integer) view.getTag(), (View) view.getParent(), null);

                if (v != null) {
                    ViewHolder viewHolder = (ViewHolder) v.getTag();
                    if (viewHolder != null) {
                        ProdutoObs produtoObs = (ProdutoObs) getItem((Integer) view.getTag());
                        // Adds one unit to the item; the check box and extra description are then
                        // redrawn from the item's state after the change.
                        produtoObs.AdicionaRetira(BigDecimal.ONE);
                        AtualizaItemLista(viewHolder, produtoObs);
                    }
                }
            }catch(Exception e){
                Dialogs.MostraMensagemErro(context, e);
            }
        }
    };


    private View.OnClickListener btnMenos_Click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                View v = getView((Integer) view.getTag(), (View) view.getParent(), null);

                if (v != null) {
                    ViewHolder viewHolder = (ViewHolder) v.getTag();
                    if (viewHolder != null) {
                        ProdutoObs produtoObs = (ProdutoObs) getItem((Integer) view.getTag());

                        // Removes one unit through the same call as the plus button, using a
                        // negative amount.
                        produtoObs.AdicionaRetira(new BigDecimal(-1));
                        AtualizaItemLista(viewHolder, produtoObs);
                    }
                }
            }catch(Exception e){
                Dialogs.MostraMensagemErro(context, e);
            }
        }
    };

    /**
     * Shows the extra description whenever the item is marked, without the composition check that
     * Mark makes; it is only reached from the plus and minus buttons, which are visible on
     * composition rows only.
     */
    private void AtualizaItemLista(ViewHolder viewHolder, ProdutoObs produtoObs)
    {
            viewHolder.Chk.setChecked(produtoObs.IsMarcado());
            viewHolder.descricaoComplementar.setText(produtoObs.getDescricaoAuxiliar());
            if(produtoObs.IsMarcado())
                viewHolder.descricaoComplementar.setVisibility(View.VISIBLE);
            else
                viewHolder.descricaoComplementar.setVisibility(View.GONE);
    }

    /**
     * Returns every composition item whether marked or not, plus any other item that is marked;
     * the result is a new list holding the same ProdutoObs objects.
     */
    public ArrayList<ProdutoObs> getCheckedItems() {
        ArrayList<ProdutoObs> selecteds = new ArrayList<ProdutoObs>();

        for (ProdutoObs pob : listObs) {
            if (pob.getIdProdutoComposto() > 0 || pob.IsMarcado()) {
                selecteds.add(pob);
            }
        }
        return selecteds;
    }


    public ArrayList<ProdutoObs> getAllItems() {

        // Returns the adapter's own list, so changes made to it are what the adapter shows on its
        // next redraw.
        return listObs;
    }

    public void Mark(View v)
    {
        try {
            // Expects the tapped view two levels below the row, so its grandparent is passed as
            // convertView and getView rebinds that row; v's tag supplies the position.
            View item = getView((Integer) v.getTag(), (View)v.getParent().getParent(), null);
            ViewHolder viewHolder = (ViewHolder) item.getTag();

            if (viewHolder != null) {
                int pos = (Integer) v.getTag();
                ProdutoObs produtoObs = (ProdutoObs) getItem(pos);
                // Toggles the mark, so an unmarked item becomes marked; the extra description is
                // then shown only when the item ends up marked and belongs to a composition.
                boolean bMarcar = !produtoObs.IsMarcado();
                produtoObs.marcarDesmarcar(bMarcar);
                viewHolder.Chk.setChecked(produtoObs.IsMarcado());
                viewHolder.descricaoComplementar.setText(produtoObs.getDescricaoAuxiliar());
                if (produtoObs.IsMarcado() && produtoObs.getIdProdutoComposto() > 0)
                {
                    viewHolder.descricaoComplementar.setVisibility(View.VISIBLE);
                }
                else
                    viewHolder.descricaoComplementar.setVisibility(View.GONE);
            }
        }catch(Exception ex)
        {
            Dialogs.MostraMensagemErro(context, ex);
        }
    }

    static class ViewHolder {
        protected CheckBox Chk;
        protected TextView descricao;
        protected Button btnMais;
        protected Button btnMenos;
        protected TextView descricaoComplementar;
    }
}
