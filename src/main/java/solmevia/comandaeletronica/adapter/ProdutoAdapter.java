package solmevia.comandaeletronica.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import solmevia.comandaeletronica.data.GrupoProduto;
import solmevia.comandaeletronica.data.Produto;

import java.util.ArrayList;

/**
 * The product buttons of a group. Each button carries its Produto as tag and shows the colours
 * configured for it, if any.
 */
public class ProdutoAdapter extends BaseAdapter {
    private final Activity context;
    private final View.OnClickListener clickListener;
    private final ArrayList<Produto> produtos;

    public ProdutoAdapter(Activity context, View.OnClickListener clickListener, GrupoProduto grupo) {
        this.context = context;
        this.clickListener = clickListener;
        this.produtos = new ArrayList<>(grupo.getTodosProdutos());
    }

    public void Clear() {
        produtos.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return produtos.size();
    }

    @Override
    public Object getItem(int position) {
        return produtos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return produtos.get(position).IdProduto;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Button botao = new Button(context);
        Produto p = produtos.get(position);
        botao.setText(p.Nome);
        botao.setTag(p);
        botao.setOnClickListener(clickListener);
        if (p.CorExibicaoFundo != 0)
            botao.setBackgroundColor(p.CorExibicaoFundo);
        if (p.CorExibicaoTexto != 0)
            botao.setTextColor(p.CorExibicaoTexto);
        return botao;
    }
}
