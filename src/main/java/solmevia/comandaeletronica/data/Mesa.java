package solmevia.comandaeletronica.data;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import solmevia.comandaeletronica.activities.Principal;
import solmevia.comandaeletronica.common.Dialogs;
import solmevia.comandaeletronica.common.Excecao;
import solmevia.comandaeletronica.common.Global;
import solmevia.comandaeletronica.common.Logger;
import solmevia.comandaeletronica.common.MessageBoxIcon;
import solmevia.comandaeletronica.uibl.NotifyActions;
import solmevia.comandaeletronica.uibl.VendaProduto;

import java.util.ArrayList;

/***
 *  Representa uma Mesa na prática.
 *  Deve conter todo o necessário para validar os botõesonClick na
 *  tela inicial da comanda eletrônica, além de poder, uma vez selecionada,
 *  efetuar operações pertinentes a mesma.
 *
 */
public class Mesa {

    /**
     * Action names sent with the intent to the observers. Receivers must match these exact
     * strings.
     */
    public static final String ACTION_PEDIDO_ABERTO_SUCESSO = "solmevia.comandaeletronica.mesa.PEDIDO_ABERTO_SUCESSO";
    public static final String ACTION_PEDIDO_FECHADO_SUCESSO = "solmevia.comandaeletronica.mesa.PEDIDO_FECHADO_SUCESSO";
    /* -- Relacionados ao cadastro das mesas e suas caracteristicas -- */
    /***
     * Caso a mesa aceite também vendas por Tele-Entrega.
     */
    public boolean TeleEntrega = false;
    public boolean MicroTerminal = false;
    public boolean Encomendas = false;
    public boolean FilaEspera = false;
    /***
     * Descrição ou nomenclatura da mesa. Ex.:
     * "Mesa 1", "Balcão 3", etc.
     */
    public String Descricao;
    /***
     * Status atual da mesa.
     */
    public MesaStatus Status = MesaStatus.Inexistente;
    /**
     * Copied into a new comanda only under ControleMesaSemComanda with PedirPessoas equal to 1.
     */
    public int NoPessoas;
    /***
     * Não está no DB, é gerenciado somente pela aplicação
     */
    private boolean _PedidoAberto = false;
    /***
     * Não está no DB, é gerenciado somente pela aplicação
     **/
    private Comanda _Comanda = null;
    private NotifyActions _notify = new NotifyActions();

    public int NoMesa;
    /***
     * Código da mesa.
     */
    public int idMesa;


    /* -- / Relacionados ao cadastro das mesas e suas caracteristicas -- */

    public Mesa() {
        // idMesa 0 means no table is selected, so getMesaSelecionada is false.
        _Comanda = null;
        this.NoMesa = 0;
        this.idMesa = 0;
        this._PedidoAberto = false;
        this.Status = MesaStatus.Inexistente;

    }

    /***
     * Construtor com os parametros mais simples.
     * Outras informações podem ser carregadas posteriormente, através da comanda e do PDA.
     *
     * @param idMesa O código identificador unico da mesa;
     * @param NoMesa O número da mesa;
     */
    public Mesa(int idMesa, int NoMesa) {
        // Status and _PedidoAberto keep their field initial values, Inexistente and false.
        this._Comanda = null;
        this.NoMesa = NoMesa;
        this.idMesa = idMesa;
    }

    public NotifyActions Observers() {
        return _notify;
    }

    /**
     * Also becomes true as a side effect of getComanda.
     */
    public final boolean getComandaSelecionada() {
        return this._Comanda != null;
    }

    /***
     * @return a comanda relacionada a mesa, e já carrega os dados da mesma.
     */
    public final Comanda getComanda() {
        // The comanda is loaded lazily. The last open comanda of the table is tried first;
        // otherwise a new comanda is created in memory.
        if (!getMesaSelecionada())
            throw new Excecao("Não há mesa selecionada.", MessageBoxIcon.Asterisk);

        if (this._Comanda == null) {

            // Under SomenteControleComanda a comanda must already be set. It is never looked up by
            // table.
            if (Global.TipoComanda == TipoControleComanda.SomenteControleComanda)
                // Se somente controle por comanda, obrigatório nro comanda.
                throw new Excecao("Informe uma comanda", MessageBoxIcon.Exclamation);

            ComandaDB cdb = new ComandaDB();
            // Preenche a comanda com os dados relacionados a mesma.
            this._Comanda = cdb.BuscaUltimaComandaAberta(this.idMesa);
            if (this._Comanda == null) {
                // Caso não há comanda aberta, instancia uma nova.
                this._Comanda = new Comanda(this.idMesa, this.NoMesa);
                if (Global.TipoComanda == TipoControleComanda.ControleMesaSemComanda && Global.PedirPessoas == 1) {
                    this._Comanda.NumeroPessoas = this.NoPessoas;
                }
            }
        }
        return this._Comanda;
    }

    /**
     * Setting null makes the next getComanda look the comanda up again.
     */
    public final void setComanda(Comanda value) {
        this._Comanda = value;
    }

    /***
     * Ações necessárias para abertura do pedido (mesa).
     */
    public final void AbrirPedido() {
        // Opening requires a selected table and an order that is not already open.
        if (!getMesaSelecionada())
            throw new Excecao(
                    "Para continuar é necessário abrir a mesa.",
                    MessageBoxIcon.Asterisk);

        if (getPedidoAberto())
            throw new Excecao(
                    "já existe um pedido aberto.",
                    MessageBoxIcon.Asterisk);

        // Garante que a comanda será carregada.
        this.getComanda();
        // Set only after the comanda is loaded, so a failure in getComanda leaves the order
        // closed.
        this._PedidoAberto = true;

        Principal.mPedidoAberto = true;

        Intent intent = new Intent();
        intent.setAction(Mesa.ACTION_PEDIDO_ABERTO_SUCESSO);

        // Observers are told only after both flags are set.
        this.Observers().sendBroadcast(Mesa.ACTION_PEDIDO_ABERTO_SUCESSO, intent);
    }

    /***
     * Ações necessárias para fechar o pedido:
     * grava a comanda e marca o pedido como fechado.
     *
     * @param BloqMesa
     * @param comanda
     */
    public final void FecharPedido(boolean BloqMesa, Comanda comanda) {
        // Closing an order that is not open throws instead of doing nothing.
        if (!this.getPedidoAberto()) {
            Logger.Write("	!!! O PEDIDO JÁ ESTÁ FECHADO !!!");
            throw new Excecao("O pedido já está fechado.", MessageBoxIcon.Asterisk);
        }

        //Vamos gravar a comanda
        if (comanda == null)
            comanda = this.getComanda();

        // The comanda is saved before the flag is cleared. If Gravar throws, the order stays open
        // and can be closed again.
        comanda.Gravar(BloqMesa);

        this._PedidoAberto = false;
        Principal.mPedidoAberto = false;

        Intent intent = new Intent();
        intent.setAction(Mesa.ACTION_PEDIDO_FECHADO_SUCESSO);

        this.Observers().sendBroadcast(Mesa.ACTION_PEDIDO_FECHADO_SUCESSO, intent);
    }

    /***
     * Seta o nome do cliente para o pedido / comanda.
     *
     * @param NomeCliente
     */
    public final void SetaNomeClienteComanda(String NomeCliente) {
        if (!getMesaSelecionada())
            throw new Excecao(
                    "Para continuar é necessário abrir a mesa.",
                    MessageBoxIcon.Asterisk);

        // The setters that write to the comanda need it to be loaded already. They do not call
        // getComanda.
        if (_Comanda == null)
            throw new Excecao(
                    "Para continuar é necessário selecionar a comanda.",
                    MessageBoxIcon.Asterisk);

        this._Comanda.NomeCliente = NomeCliente;
        this._Comanda.GravaNomeCliente();
    }

    /***
     * Seta o numero de pessoas para a comanda.
     *
     * @param NroPessoas
     */
    public final void SetaNumeroPessoasComanda(int NroPessoas) {

        if (!getMesaSelecionada())
            throw new Excecao(
                    "Para continuar é necessário abrir a mesa.",
                    MessageBoxIcon.Asterisk);

        if (_Comanda == null)
            throw new Excecao(
                    "Para continuar é necessário selecionar a comanda.",
                    MessageBoxIcon.Asterisk);

        this._Comanda.NumeroPessoas = NroPessoas;
        this._Comanda.GravaNroPessoas();
    }

    /***
     * Seta o ID cliente para o pedido / comanda.
     *
     * @param IdCliente
     */
    public final void SetaClienteComanda(int IdCliente) {

        if (!getMesaSelecionada())
            throw new Excecao(
                    "Para continuar é necessário abrir a mesa.",
                    MessageBoxIcon.Asterisk);

        if (_Comanda == null)
            throw new Excecao(
                    "Para continuar é necessário selecionar a comanda.",
                    MessageBoxIcon.Asterisk);

        this._Comanda.IdCliente = IdCliente;
        this._Comanda.GravaCliente();
    }


    /***
     * Adiciona serviço para o pedido / comanda.
     *
     * @param srv Servico
     */
    public final void AddServico(Servico srv) {

        if (!getMesaSelecionada())
            throw new Excecao(
                    "Para continuar é necessário abrir a mesa.",
                    MessageBoxIcon.Asterisk);

        if (_Comanda == null)
            throw new Excecao(
                    "Para continuar é necessário selecionar a comanda.",
                    MessageBoxIcon.Asterisk);

        // The list is created on demand. contains uses Servico.equals, so a service that compares
        // equal is added only once.
        if (_Comanda.Servicos == null)
            _Comanda.Servicos = new ArrayList<Servico>();

        if (_Comanda.Servicos.contains(srv) == false)
            _Comanda.Servicos.add(srv);
    }

    /***
     * Adiciona os itens à comanda. Os itens são considerados prévendido,
     * e os passos seguintes são o fechamento do pedido ou impressão
     * antes do fechamento.
     *
     * @param cp
     * @return
     */
    public final String VenderPedido(ComandaProduto cp) {
        // The item is only added to the comanda in memory. Nothing is written here.
        if (!this.getPedidoAberto())
            throw new Excecao("Para vender é necessário abrir um pedido.", MessageBoxIcon.Asterisk);

        this.getComanda().getPedidos().add(cp);
        return VendaProduto.MontaTextoRetorno(cp);
    }

    /***
     * Indica se o pedido referente a mesa está aberto ou não.
     *
     * @return true se aberto e false se fechado.
     */
    public final boolean getPedidoAberto() {
        return this._PedidoAberto;
    }

    public final void setPedidoAberto(boolean value) {
        this._PedidoAberto = value;
    }

    public final boolean getMesaSelecionada() {
        // A table counts as selected only when its id is positive.
        return this.idMesa > 0;
    }

    /***
     * Retorna uma string com nome das mesas bloqueadas.
     *
     * @return
     */
    public final String getMesaBloqueada() {
        MesaDB m = new MesaDB();
        return m.getMesaBloqueada();
    }

    public final int GetOperacao(int idMesa) {
        MesaDB m = new MesaDB();
        return m.GetOperacao(idMesa);
    }

    /***
     * Recupera a operação da mesa
     * mesOperacao: int
     *
     * @return
     */
    public final int GetOperacao() {
        MesaDB m = new MesaDB();
        return m.GetOperacao(this.idMesa);
    }

    /***
     * Recupera a operação da mesa e exibe mensagem de acordo com o status.
     * O resultado é enviado ao callback: 1 para prosseguir, 0 para cancelar.
     *
     * @param context
     * @param callback
     */
    public final void ValidarOperacao(final Activity context, final Handler callback) {
        // The result goes to the callback: message 1 means go on, message 0 means cancel.
        try {
            int operacao = this.GetOperacao();

            // Zero or a negative value means the table is free, and the callback gets 1 at once.
            if (operacao > 0) {
                String texto = "";
                switch (operacao) {
                    // A value outside 1 to 3 leaves the text empty but still blocks the operation.
                    case 1:
                        texto = "em pré-conta";
                        break;
                    case 2:
                        texto = "em pagamento";
                        break;
                    case 3:
                        texto = "bloqueada";
                        break;

                }

                // Only pré-conta lets the user choose. A negative answer or closing the dialog
                // sends no message at all.
                if (operacao == 1)
                {
                    Dialogs.MostraPergunta(
                            context,
                            "Mesa [" + NoMesa + "] " + texto + ", prosseguir?",
                            "Comanda Eletrônica",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int buttonId) {
                                    switch (buttonId) {
                                        case DialogInterface.BUTTON_POSITIVE: // sim
                                        {
                                            callback.sendEmptyMessage(1);
                                            break;
                                        }
                                    }
                                }
                            });
                }
                else {
                    Dialogs.MostraMensagem(
                            context,
                            "Mesa [" + NoMesa + "] " + texto + ". Operação não será efetuada.",
                            "Comanda Eletrônica");
                    // Payment, blocked or any other positive value is refused outright, and the
                    // callback gets 0.
                    Toast.makeText(context, "Operação Cancelada", Toast.LENGTH_SHORT).show();

                    callback.sendEmptyMessage(0);
                }
            } else {
                callback.sendEmptyMessage(1);
            }
        } catch (Exception e) {
            // On an error a dialog is shown and the callback gets no message.
            Dialogs.MostraMensagemErro(context, e);
        }
    }

}
