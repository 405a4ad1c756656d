/*
 * Builds the order list for one comanda: its products plus one row per service, such as a
 * percentage charge whose value is computed here from the products' net total. The constructor
 * works on a copy of the comanda's order list. When the comanda has services, it drops service
 * rows loaded from the database and appends fresh unsaved ones, so the comanda's own list keeps
 * its entries. getView then colours each row by whether it has been saved and alternates row
 * backgrounds.
 */
package solmevia.comandaeletronica.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import solmevia.comandaeletronica.R;
import solmevia.comandaeletronica.common.Global;
import solmevia.comandaeletronica.data.Comanda;
import solmevia.comandaeletronica.data.ComandaProduto;
import solmevia.comandaeletronica.data.Servico;

import java.util.ArrayList;
import java.util.Iterator;

public class ListaPedidoAdapter extends BaseAdapter {
    Activity context;
    private ArrayList<ComandaProduto> _pedido;

    public ListaPedidoAdapter(Activity context, Comanda comanda) {
        this.context = context;
        double ValorProd = 0;
        // ArrayList.clone is shallow: the list is new, but the ComandaProduto objects are the ones
        // the comanda holds. When the comanda has no services, the copy is used as it is and any
        // service rows in it are kept.
        _pedido = (ArrayList<ComandaProduto>) comanda.getPedidos(true).clone();

        // Número de inclusão de serviço, com bases no valor/qtd de produtos. Exemplo Couver artístico/10% garçom....
        if(comanda.Servicos != null && comanda.Servicos.size()>0) {
            for (Iterator<ComandaProduto> it = _pedido.iterator(); it.hasNext(); ) {
                ComandaProduto p = it.next();
                // A service already saved comes back from the database (Tipo 1): it is shown once,
                // from comanda.Servicos below, and is not part of the products' value.
                if (p.Tipo == 1)
                    it.remove();
                else
                    ValorProd = ValorProd + p.getVlTotalLiquido();
            }

            // Runs only after ValorProd is complete, because percentage services depend on the
            // whole products total.
            for(Servico srv : comanda.Servicos)
            {
                ComandaProduto cp = new ComandaProduto(comanda);
                cp.id_comanda = comanda.id_comanda;
                cp.IdProduto = srv.IdServico;
                cp.Tipo = 1;
                cp.quantidade = 1;
                // A percentage service is priced from the products total; for example, 10 percent
                // of 250.00 gives 25.00 as both unit and gross value, with no discount. Otherwise
                // the service's fixed unit value is used.
                if(srv.Percentual > 0)
                {
                    cp.TxServico = srv.Percentual;
                    cp.setValorUnitario((srv.Percentual * ValorProd) / 100);
                    cp.setValorTotalBruto((srv.Percentual * ValorProd) / 100);
                    cp.setValorDesconto(0);
                }
                else {
                    cp.setValorUnitario(srv.ValorUnit);
                    cp.setValorTotalBruto(srv.ValorUnit);
                }

                // Flagged unsaved so getView draws it in the unsaved colour and, for a percentage
                // service, shows only its description.
                cp.GravadoNoDB = false;

                _pedido.add(cp);
            }
        }
    }

    @Override
    public int getCount() {
        return _pedido.size();
    }

    @Override
    public Object getItem(int position) {
        return _pedido.get(position);
    }

    public ComandaProduto getComandaProduto(int position)
    {
        return _pedido.get(position);
    }

    @Override
    public long getItemId(int position) {
        return _pedido.get(position).id_pedido;
    }

    public int getPedeObs(int position) {
        return _pedido.get(position).PedeObs;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder = null;

        // reuse views
        if (rowView == null) {

            rowView = context.getLayoutInflater().inflate(R.layout.listapedidorow, null);

            // configure view holder
            viewHolder = new ViewHolder();

            viewHolder.Descricao = (TextView) rowView.findViewById(R.id.lblDescricao);
            viewHolder.Quantidade = (TextView) rowView.findViewById(R.id.lblQuantidade);
            viewHolder.VlTotal = (TextView) rowView.findViewById(R.id.lblValorTotal);
            viewHolder.Desconto = (TextView) rowView.findViewById(R.id.lblValorDesconto);

            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        ComandaProduto cp = getComandaProduto(position);

        // Tipo 0 is a product and takes its name from the product; any other Tipo is read as a
        // service description.
        if(cp.Tipo == 0)
            viewHolder.Descricao.setText(cp.getProdutoPedido().Nome);
        else
            viewHolder.Descricao.setText(cp.getServicoPedido().Descricao);

        viewHolder.Quantidade.setText(Global.FormatNumber(cp.quantidade, "0.000"));

        viewHolder.Desconto.setText(Global.FormatNumber(cp.getValorDesconto(),"0.00"));
        viewHolder.VlTotal.setText(Global.FormatNumber(cp.getVlTotalLiquido(),"0.00"));

        // Saved entries use the red item colour and unsaved ones blue, applied to all four labels.
        if(cp.GravadoNoDB)
            SetColor(context.getResources().getColor(R.color.vermelho_item_pedido), viewHolder.Descricao, viewHolder.Quantidade, viewHolder.VlTotal, viewHolder.Desconto);
        else
            SetColor(context.getResources().getColor(R.color.azul_1), viewHolder.Descricao, viewHolder.Quantidade, viewHolder.VlTotal, viewHolder.Desconto);

        viewHolder.Descricao.setTypeface(null, Typeface.NORMAL);
        viewHolder.Quantidade.setTypeface(null, Typeface.NORMAL);
        viewHolder.Desconto.setTypeface(null, Typeface.NORMAL);
        viewHolder.VlTotal.setTypeface(null, Typeface.NORMAL);

        // Integer division makes position / 2 equal to position / 2.0 only for even positions: 4
        // gives 2 and 2.0, so the "sim" colour, while 3 gives 1 and 1.5, so the "nao" colour. The
        // discount label is left out of the background change.
        if (Math.floor(position / 2) == position / 2.0) {
            rowView.setBackgroundColor(context.getResources().getColor(R.color.listview_background_cor_sim));
            SetBackColor(context.getResources().getColor(R.color.listview_background_cor_sim),viewHolder.Descricao, viewHolder.Quantidade, viewHolder.VlTotal);
        } else {
            rowView.setBackgroundColor(context.getResources().getColor(R.color.listview_background_cor_nao));
            SetBackColor(context.getResources().getColor(R.color.listview_background_cor_nao),viewHolder.Descricao, viewHolder.Quantidade, viewHolder.VlTotal);
        }

        // For percentage service rows, an unsaved row shows just its description, while a saved
        // row is made invisible but still takes up its place in the list.
        if (cp.TxServico > 0)
        {
            if (!cp.GravadoNoDB)
            {
                viewHolder.Descricao.setVisibility(View.VISIBLE);
                viewHolder.Quantidade.setVisibility(View.INVISIBLE);
                viewHolder.Desconto.setVisibility(View.INVISIBLE);
                viewHolder.VlTotal.setVisibility(View.INVISIBLE);
                rowView.setVisibility(View.VISIBLE);
            }
            else
                rowView.setVisibility(View.INVISIBLE);
        }
        else {
            // Every other row restores all labels and the row itself, since a recycled view may
            // come from a service row with hidden parts.
            viewHolder.Descricao.setVisibility(View.VISIBLE);
            viewHolder.Quantidade.setVisibility(View.VISIBLE);
            viewHolder.Desconto.setVisibility(View.VISIBLE);
            viewHolder.VlTotal.setVisibility(View.VISIBLE);
            rowView.setVisibility(View.VISIBLE);
        }
        return rowView;
    }

    private void SetColor(int color, TextView... textViews)
    {
        for(TextView tv : textViews)
        {
            tv.setTextColor(color);
        }
    }

    private void SetBackColor(int color, TextView... textViews)
    {
        for(TextView tv : textViews)
        {
            tv.setBackgroundColor(color);
        }
    }

    private final static class ViewHolder {
        protected TextView Descricao;
        protected TextView Quantidade;
        protected TextView VlTotal;
        protected TextView Desconto;
    }
}
