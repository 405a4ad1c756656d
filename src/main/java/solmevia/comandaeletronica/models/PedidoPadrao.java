/*
 * Collects order items in a lazily created list; the first add on any instance sets a static flag
 * that Utiliza reports for every instance.
 */
package solmevia.comandaeletronica.models;

import java.util.ArrayList;
import java.util.List;

public class PedidoPadrao 
{
	private static boolean utiliza = false;
	
	public static boolean Utiliza()
	{
		return PedidoPadrao.utiliza;
	}
	
	private List<PedidoItem> itens;

	public List<PedidoItem> getItens()
	{
		return this.itens;
	}
	
	public void AddItem(PedidoItem item)
	{
		if (this.itens == null)
			this.itens = new ArrayList<>();
		
		this.itens.add(item);
		PedidoPadrao.utiliza = true;
	}
}
