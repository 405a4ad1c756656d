/*
 * Caches catalog data read through the DB loader classes: product groups, general and reservation
 * products, assembly observations, services and environments. Each getter loads its map or list on
 * first use and returns that same instance until ClearLoaded sets it back to null. FullCacheLoad
 * fills the caches in a fixed order and reports progress through an optional Handler; under the
 * CheckIn profile it loads only reservation products. getProduto and getProdutoReserva run
 * FullCacheLoad when this instance's FullLoaded is false, but they read the maps of
 * Global.DBLoadedData, so they rely on being called on that shared instance.
 */
package solmevia.comandaeletronica.common;

import android.os.Handler;

import solmevia.comandaeletronica.data.Ambiente;
import solmevia.comandaeletronica.data.AmbienteDB;
import solmevia.comandaeletronica.data.GrupoProduto;
import solmevia.comandaeletronica.data.GrupoProdutoDB;
import solmevia.comandaeletronica.data.MontagemDB;
import solmevia.comandaeletronica.data.MontagemObs;
import solmevia.comandaeletronica.data.Produto;
import solmevia.comandaeletronica.data.ProdutoDB;
import solmevia.comandaeletronica.data.ProdutoObs;
import solmevia.comandaeletronica.data.Servico;
import solmevia.comandaeletronica.data.ServicoDB;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class LoadedData {

    /**
     * Set true only as the last step of FullCacheLoad, so if a loader throws midway it stays false
     * and the next getProduto starts the load again.
     */
    public boolean FullLoaded;
    /**
     * Public and mutable. This class only ever replaces it with an empty map, yet getProduto
     * searches it before ListaTodosProdutosGeral, and FullCacheLoad attaches observations to
     * whatever it holds.
     */
    public LinkedHashMap<Integer, Produto> ListaTodosProdutos = new LinkedHashMap<>();
    /**
     * Keyed by IdProduto and built by LoadProdutosGeral; stays null under the CheckIn profile,
     * because FullCacheLoad skips that loader there.
     */
    public LinkedHashMap<Integer, Produto> ListaTodosProdutosGeral = null;
    public LinkedHashMap<Integer, Produto> ListaTodosProdutosReserva = null;
    private LinkedHashMap<Integer, GrupoProduto> _ListaTodosGrupoProdutos = null;
    /**
     * Root groups taken from _ListaTodosGrupoProdutos, kept in that map's order; the Perfil
     * variant also requires DentroPerfilConsumo.
     */
    private LinkedHashMap<Integer, GrupoProduto> _GruposProdutosPai = null;
    private LinkedHashMap<Integer, GrupoProduto> _GruposProdutosPaiPerfil = null;
    private ArrayList<MontagemObs> _MontagemObs = null;
    /**
     * Both service lists are filled together by getServicos(); getServicos(int) fills only the
     * second.
     */
    private ArrayList<Servico> _ListaTodosServicos = null;
    private ArrayList<Servico> _ListaServicosAmbiente = null;
    private ArrayList<Ambiente> _ListaAmbientes = null;

    public LoadedData() {
    }

    /**
     * ListaTodosProdutos comes back as an empty map and every other cache becomes null, so each
     * loads again. FullLoaded goes false, so the next getProduto reloads.
     */
    public final void ClearLoaded() {
        ListaTodosProdutos = null;
        // A fresh map is assigned instead of clearing the old one, so a caller still holding the
        // old map keeps its entries.
        ListaTodosProdutos = new LinkedHashMap<>();
        ListaTodosProdutosGeral = null;
        ListaTodosProdutosReserva = null;
        _ListaTodosGrupoProdutos = null;
        _GruposProdutosPai = null;
        _GruposProdutosPaiPerfil = null;
        _MontagemObs = null;
        _ListaTodosServicos = null;
        _ListaServicosAmbiente = null;
        _ListaAmbientes = null;

        FullLoaded = false;
    }

    /**
     * Loads every assembly observation once; GetMontagemObss filters this list on each call.
     */
    private ArrayList<MontagemObs> getTodasMontagemObs() {
        if (_MontagemObs == null) {
            MontagemDB mdb = new MontagemDB();
            _MontagemObs = mdb.LoadAllMontagemObs();
        }

        return _MontagemObs;
    }

    /**
     * Scans the whole cached list on each call and returns a new list, which is empty when no
     * observation has that idMontagemItem.
     */
    public final ArrayList<MontagemObs> GetMontagemObss(int idMontagemItem) {
        ArrayList<MontagemObs> mobs = new ArrayList<>();

        for (MontagemObs mo : this.getTodasMontagemObs()) {
            if (mo.idMontagemItem == idMontagemItem) {
                mobs.add(mo);
            }
        }

        return mobs;
    }

    /**
     * Keyed by IdGrupoProduto. If the loader returns an id twice, the later group replaces the
     * earlier one but keeps the earlier insertion position.
     */
    public final LinkedHashMap<Integer, GrupoProduto> getListaTodosSubGrupos() {
        if (_ListaTodosGrupoProdutos == null) {
            LinkedHashMap<Integer, GrupoProduto> lista = new LinkedHashMap<>();
            GrupoProdutoDB gpdb = new GrupoProdutoDB();

            for (GrupoProduto gp : gpdb.LoadAll()) {
                lista.put(gp.IdGrupoProduto, gp);
            }

            _ListaTodosGrupoProdutos = lista;
        }
        return _ListaTodosGrupoProdutos;
    }

    /*
     * Procura primeiro nos produtos iniciais ou solicitados, depois nos restantes.
     */
    public final Produto getProduto(int IdProduto) {
        Produto produto;

        if (!this.FullLoaded) {
            this.FullCacheLoad(null);
        }

        // An id present in both maps resolves to the ListaTodosProdutos entry.
        if (Global.DBLoadedData.ListaTodosProdutos.containsKey(IdProduto)) {
            produto = Global.DBLoadedData.ListaTodosProdutos.get(IdProduto);
        } else if (Global.DBLoadedData.ListaTodosProdutosGeral != null && Global.DBLoadedData.ListaTodosProdutosGeral.containsKey(IdProduto)) {
            produto = Global.DBLoadedData.ListaTodosProdutosGeral.get(IdProduto);
        } else {
            throw new Excecao("Produto não encontrado na base de dados.");
        }

        return produto;
    }

    public final Produto getProdutoReserva(int IdProduto) {
        if (!this.FullLoaded) {
            this.FullCacheLoad(null);
        }

        // FullCacheLoad always runs LoadProdutosReserva, whatever the profile, so the reservation
        // map is not null here once the load has run.
        if (Global.DBLoadedData.ListaTodosProdutosReserva.containsKey(IdProduto)) {
            return Global.DBLoadedData.ListaTodosProdutosReserva.get(IdProduto);
        } else {
            throw new Excecao("Produto não encontrado na base de dados ou não vinculado para utilização em reservas.");
        }
    }

    /**
     * These two getters return the live maps, not copies; the reservation map is null until the
     * first full load.
     */
    public LinkedHashMap<Integer, Produto> getTodosProdutos() {
        return ListaTodosProdutos;
    }

    public LinkedHashMap<Integer, Produto> getTodosProdutosReserva() {
        return ListaTodosProdutosReserva;
    }


    public final GrupoProduto getGrupoProduto(int IdGrupoProduto) {
        // The first call here loads the groups if nothing has loaded them yet; the second call
        // returns the same cached map.
        if (Global.DBLoadedData.getListaTodosSubGrupos().containsKey(IdGrupoProduto)) {
            return Global.DBLoadedData.getListaTodosSubGrupos().get(IdGrupoProduto);
        } else {
            throw new Excecao("Grupo não encontrado na base de dados.");
        }
    }

    /**
     * Each progress update is message code 2 with the status text as its obj; with a null Handler
     * the load runs silently. Groups must load before general products, and root groups before
     * their products. Reservation products load for every profile, observations attach after the
     * products exist, and environments load only when Global.PermiteSelecionarAmbiente is set.
     */
    public final void FullCacheLoad(Handler hStatus) {
        Iterator<Map.Entry<Integer, GrupoProduto>> it;

        if (!Global.Perfil.equals(Global.AndroidPerfil.CheckIn)) {
            if (hStatus != null) {
                hStatus.sendMessage(hStatus.obtainMessage(2, "Carregando grupos..."));
            }
            this.getListaTodosSubGrupos();


            if (hStatus != null) {
                hStatus.sendMessage(hStatus.obtainMessage(2, "Carregando produtos..."));
            }
            this.LoadProdutosGeral();

            // Goes through the unfiltered root groups, so groups outside the consumption profile
            // also load their products.
            it = this.getGruposProdutosPai(false).entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, GrupoProduto> pairs = it.next();
                pairs.getValue().getTodosProdutos();
            }
        }

        if (hStatus != null) {
            hStatus.sendMessage(hStatus.obtainMessage(2, "Carregando produtos de reserva..."));
        }
        LoadProdutosReserva();

        if (!Global.Perfil.equals(Global.AndroidPerfil.CheckIn)) {
            if (hStatus != null) {
                hStatus.sendMessage(hStatus.obtainMessage(2, "Carregando observações..."));
            }

            // Observations are attached to ListaTodosProdutos only, not to ListaTodosProdutosGeral
            // or the reservation map.
            this.FillProdutosComProdutoObs(this.ListaTodosProdutos);

            // Also caches the services for the current Global.Ambiente.
            this.getServicos();

            if (Global.PermiteSelecionarAmbiente) {
                if (hStatus != null) {
                    hStatus.sendMessage(hStatus.obtainMessage(2, "Carregando ambientes..."));
                }

                this.getAmbientes();
            }
        }

        FullLoaded = true;
    }

    /*
     * Preenche a lista de produtos com as observações disponíveis
     */
    public void FillProdutosComProdutoObs(LinkedHashMap<Integer, Produto> produtos) {
        // Reads every product observation from the database on each call; nothing is cached.
        ProdutoDB pdb = new ProdutoDB();
        ArrayList<ProdutoObs> obss = pdb.LoadAllProdutoOBS();

        if (produtos != null) {
            Iterator<Map.Entry<Integer, Produto>> it = produtos.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry<Integer, Produto> pairs = it.next();
                // Clears the previous observations of each product, so a second call does not add
                // them twice.
                pairs.getValue().setObservacoes(null);
            }
        }

        // Observations whose product id is not a key of produtos are skipped.
        for (ProdutoObs obs : obss) {
            if (produtos.containsKey(obs.getIdProduto())) {
                produtos.get(obs.getIdProduto()).getObservacoes().add(obs);
            }
        }
    }

    /*
     * Retorna os grupos de produtos que não possuem grupo pai.
     */
    public final LinkedHashMap<Integer, GrupoProduto> getGruposProdutosPai(boolean FiltraPerfilConsumo) {
        LinkedHashMap<Integer, GrupoProduto> lista;
        // Each flag value has its own cache, built once from the full group map. For example, with
        // root groups 1 and 2 where only 2 has DentroPerfilConsumo, false yields {1, 2} and true
        // yields {2}.
        if (!FiltraPerfilConsumo) {
            if (_GruposProdutosPai == null) {
                _GruposProdutosPai = new LinkedHashMap<>();

                for (GrupoProduto gp : this.getListaTodosSubGrupos().values()) {
                    if (!gp.getPossuiPai()) {
                        _GruposProdutosPai.put(gp.IdGrupoProduto, gp);
                    }
                }
            }
            lista = _GruposProdutosPai;
        } else {
            if (_GruposProdutosPaiPerfil == null) {
                _GruposProdutosPaiPerfil = new LinkedHashMap<>();

                for (GrupoProduto gp : this.getListaTodosSubGrupos().values()) {
                    if (gp.DentroPerfilConsumo && !gp.getPossuiPai()) {
                        _GruposProdutosPaiPerfil.put(gp.IdGrupoProduto, gp);
                    }
                }
            }
            lista = _GruposProdutosPaiPerfil;
        }
        return lista;
    }

    public final ArrayList<Servico> getServicos() {
        // If either list is missing, both are reloaded, and the environment list uses
        // Global.Ambiente as it stands at that moment.
        if ((_ListaTodosServicos == null) || (_ListaServicosAmbiente == null)) {
            ServicoDB sdb = new ServicoDB();
            _ListaTodosServicos = sdb.ListTodosServicos();
            _ListaServicosAmbiente = sdb.ListTodosServicos(Global.Ambiente);
        }
        return _ListaTodosServicos;
    }

    /**
     * Shares _ListaServicosAmbiente with getServicos(); once that list is filled, idAmbiente is
     * not consulted, and the cached list stays until ClearLoaded.
     */
    public final ArrayList<Servico> getServicos(int idAmbiente) {
        if (_ListaServicosAmbiente == null) {
            ServicoDB sdb = new ServicoDB();
            _ListaServicosAmbiente = sdb.ListTodosServicos(idAmbiente);
        }
        return _ListaServicosAmbiente;
    }

    public final ArrayList<Ambiente> getAmbientes() {
        if (_ListaAmbientes == null) {
            AmbienteDB adb = new AmbienteDB();
            _ListaAmbientes = adb.LoadAll();
        }
        return _ListaAmbientes;
    }

    //<editor-fold defaultstate="collapsed" desc="Produtos de Reserva">
    /*
     * Carrega produtos para utilização em reservas.
     */
    private void LoadProdutosReserva() {
        // Built once; a repeated IdProduto keeps the product that was loaded later.
        if (ListaTodosProdutosReserva == null) {
            ListaTodosProdutosReserva = new LinkedHashMap<>();
            ProdutoDB pdb = new ProdutoDB();
            ArrayList<Produto> pres = pdb.LoadAllProdutosReserva();

            for (Produto p : pres) {
                ListaTodosProdutosReserva.put(p.IdProduto, p);
            }
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Produtos Gerais">
    /*
     * Carrega todos os produtos para utilização geral.
     */
    private void LoadProdutosGeral() {
        // Built once and keyed by IdProduto; an id that appears again overwrites the earlier
        // product.
        if (ListaTodosProdutosGeral == null) {
            ListaTodosProdutosGeral = new LinkedHashMap<>();
            ProdutoDB pdb = new ProdutoDB();
            ArrayList<Produto> produtos = pdb.LoadByIdGrupoProduto(0, 0);

            for (Produto p : produtos) {
                ListaTodosProdutosGeral.put(p.IdProduto, p);
            }
        }
    }
    //</editor-fold>
}
