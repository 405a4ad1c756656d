/*
 * Drives the main order-taking screen: the operator picks a table and comanda (by button, magnetic
 * card, barcode or NFC tag), taps products in a group grid to add them to the open order, and then
 * closes or cancels that order. Order state lives in shared statics such as Global.MesaAtual and
 * ComandaFacade.ComandaSelecionada, which the click handlers, activity results and card callbacks
 * read and replace, and AtualizaLabelsEControlesCfeStatus redraws the labels from that state.
 * Closing runs FecharPedidoInicio, then FecharPedidoInicio2, then the credit-limit check, then a
 * background save whose outcome returns through handler. The activity also listens to
 * magnetic-reader callbacks, Bluetooth and scale broadcasts, NFC notices and license results;
 * onCreate registers them and onDestroy releases them.
 */
package solmevia.comandaeletronica.activities;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.uniMag.UniMagTools.uniMagReaderToolsMsg;
import IDTech.MSR.uniMag.UniMagTools.uniMagSDKTools;
import IDTech.MSR.uniMag.uniMagReader;
import IDTech.MSR.uniMag.uniMagReaderMsg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import solmevia.comandaeletronica.R;
import solmevia.comandaeletronica.adapter.ProdutoAdapter;
import solmevia.comandaeletronica.common.BaseActivity;
import solmevia.comandaeletronica.common.BluetoothManager;
import solmevia.comandaeletronica.common.BluetoothSearchDevices;
import solmevia.comandaeletronica.common.Dialogs;
import solmevia.comandaeletronica.common.Excecao;
import solmevia.comandaeletronica.common.Global;
import solmevia.comandaeletronica.common.Logger;
import solmevia.comandaeletronica.common.NFCManager;
import solmevia.comandaeletronica.common.OnClickListenerPlus;
import solmevia.comandaeletronica.data.Cliente;
import solmevia.comandaeletronica.data.ClienteCredito;
import solmevia.comandaeletronica.data.Comanda;
import solmevia.comandaeletronica.data.GrupoProduto;
import solmevia.comandaeletronica.data.IBluetoothDevice;
import solmevia.comandaeletronica.data.Mesa;
import solmevia.comandaeletronica.data.Produto;
import solmevia.comandaeletronica.data.ProdutoObs;
import solmevia.comandaeletronica.data.ProfileDatabase;
import solmevia.comandaeletronica.data.Servico;
import solmevia.comandaeletronica.data.TipoControleComanda;
import solmevia.comandaeletronica.models.PedidoItem;
import solmevia.comandaeletronica.models.PedidoPadrao;
import solmevia.comandaeletronica.services.LicenseToken;
import solmevia.comandaeletronica.uibl.ComandaFacade;
import solmevia.comandaeletronica.uibl.MesaFacade;
import solmevia.comandaeletronica.uibl.NotifyReceiver;
import solmevia.comandaeletronica.uibl.ServicoFacade;
import solmevia.comandaeletronica.uibl.VendaFacade;
import solmevia.comandaeletronica.uibl.VendaProduto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jim.h.common.android.zxinglib.integrator.IntentIntegrator;
import jim.h.common.android.zxinglib.integrator.IntentResult;

/**
 * Implements the reader and reader-tools callback interfaces, so the reader built in
 * initializeReader reports connection, swipe and auto-config events here. It also implements the
 * Bluetooth search listener, so onSearchFinished can pick the configured scale out of a device
 * list.
 */
public class Principal extends BaseActivity implements uniMagReaderMsg, uniMagReaderToolsMsg, BluetoothSearchDevices.ISearchBluetoothListener {
	/**
	 * Options-menu item id, matched in onOptionsItemSelected. Menu ids and activity request codes
	 * are compared in separate methods, so sharing the value 1 with REQUEST_GET_XML_FILE does not
	 * mix them up.
	 */
	private static final int START_SWIPE_CARD =1;
    private static final int REQUEST_GET_XML_FILE = 1;
    private static final int REQUEST_GET_BIN_FILE = 2;
    private static final int REQUEST_GET_ENCRYPTED_BIN_FILE = 3;
    private static final int SUB_SAVE_LOG_ITEM = 4;
    private static final int SUB_USE_AUTOCONFIG_PROFILE = 5;
    private static final int SUB_USE_COMMAND_TO_CONNECT = 6;
    private static final int SUB_LOAD_XML = 7;
    private static final int SUB_LOAD_BIN = 8;
    private static final int SUB_START_AUTOCONFIG = 9;
    private static final int SUB_STOP_AUTOCONFIG = 11;
    private static final int DELETE_LOG_ITEM = 12;
    private static final int ABOUT_ITEM = 13;
    private static final int MENU_SAIR = 14;
    private static final int SUB_LOAD_ENCRYPTED_BIN = 15;
    private static final int MENU_CONFIG = 16;
    private static final int MENU_AMBIENTE = 17;
    private static final int LIST_BLUETOOTH_DEVICE = 18;
    /**
     * Menu id of the magnetic-reader submenu. Its value 3 also appears among the request codes,
     * but those are matched only in onActivityResult.
     */
    private static final int SETTINGS_ITEM = 3;
    private static final int SUB_ATTACHED_TYPE = 104;
    private static final int SUB_SUPPORT_STATUS = 105;
    /**
     * States of the table lock used when Global.AgrupaPedidoMesa is on. BLOQ means TAG_MESA_NUMERO
     * holds the locked table, UNBLOQ follows a successful release, and UNKNOWN means no lock has
     * been set. Only BLOQ is ever tested in this class.
     */
    private static final int TAG_MESA_BLOQ = 1;
	private static final int TAG_MESA_UNBLOQ = 0;
	private static final int TAG_MESA_UNKNOWN = -1;
	/**
	 * Static and volatile, so other classes and threads see the same value. While it is true, the
	 * table cannot be released and the manual comanda path refuses to switch comanda.
	 * FecharPedidoAtualizaTela and the cancel dialog reset it to false.
	 */
	public static volatile boolean mPedidoAberto = false;
    private static final int BT_ENABLE_REQUEST = 10;

    private SubMenu sub = null;
	private SubMenu ambienteMenu = null;
	private ProfileDatabase profileDatabase;
	/**
	 * Holds Global.Ambiente as it was just before the environment picker opened, so a failed
	 * reload in onActivityResult can put it back.
	 */
	private int AmbienteAnterior = -1;
	/**
	 * Current lock state and the table number typed by the operator. Initialize seeds both from
	 * Global.MesaAtual.getMesaBloqueada when that returns a non-empty number.
	 */
	private int TAG_MESA_STATUS=TAG_MESA_UNKNOWN;
    private String TAG_MESA_NUMERO = "";
    private RelativeLayout blinkLayout;

	/**
	 * The single reader instance. initializeReader releases any previous reader before building a
	 * new one, and onPause, SairPrograma and onDestroy stop and release it. It stays null when
	 * Global.PossuiLeitorMagnetico is false, so most code that uses it checks for null first.
	 */
	private uniMagReader myUniMagReader=null;
    private uniMagSDKTools firmwareUpdateTool=null;
    /**
     * True from a successful startAutoConfig until completion, disconnection or the stop menu
     * item. SUB_STOP_AUTOCONFIG does nothing unless this flag is set.
     */
    private boolean autoconfig_running = false;
    /**
     * Reader profile, either loaded from profileDatabase or delivered by auto-config.
     * doConnectUsingProfile connects with whatever this field holds at the moment it runs.
     */
    private StructConfigParameters profile=null;
    private UniMagTopDialog dlgTopShow = null;
    private UniMagTopDialog dlgSwipeTopShow = null;
    private UniMagTopDialogYESNO dlgYESNOTopShow = null;

    /**
     * The last swipe, kept as text and as a raw copy. onReceiveMsgCardData fills both, and several
     * callbacks clear msrData before posting doUpdateStatus.
     */
    private String strMsrData=null;
    private byte[] msrData=null;
    /**
     * Set when a swipe ends, whether by card data, timeout or a calibration request.
     * doShowTimeoutMsg reads it to decide whether to re-enable itemStartSC, then clears it.
     */
    private boolean enableSwipeCard = false;
	/**
	 * Text for the next top or swipe dialog. A callback sets it before posting doShowTopDlg,
	 * doShowSwipeTopDlg or doShowTimeoutMsg, and those runnables read it later on the main looper.
	 */
	private String popupDialogMsg=null;
    private boolean isUseAutoConfigProfileChecked = false;
    private boolean isReaderConnected=false;
    private boolean isExitButtonPressed=false;
    /**
     * While true, InformarComanda does not start a swipe and instead says the reader is waiting.
     * onResume and the timeout, calibration, failure and disconnect callbacks clear it.
     */
    private boolean isWaitingForCommandResult=false;
    private boolean isSaveLogOptionChecked = false;
    /**
     * Selects the three-argument uniMagReader constructor in initializeReader. The menu can toggle
     * it only while no reader is connected.
     */
    private boolean isConnectWithCommand = true;
    private MenuItem itemStartSC = null;
    private MenuItem itemSubSaveLog = null;
    private MenuItem itemSubUseAutoConfigProfile = null;
    private MenuItem itemSubUseCommandToConnect = null;
    private MenuItem itemSubLoadXML = null;
    private MenuItem itemSubStartAutoConfig = null;
    private MenuItem itemSubStopAutoConfig = null;

    /**
     * Auto-config progress percentage. It is reset to 0 on connect, on disconnect, and when
     * auto-config starts or is stopped.
     */
    private int percent=0;
    private String statusText=null;


	//componentes da interface
	private TextView lblMesa, lblStatusPedido, lblStatusConexaoBluetooth, lblNoComanda, lblNome, lblMesaLabel, lblNoComandaLabel, lblStatusConexaoBalanca;
	
	private Button btnMesa,btnOutros, btnComanda, btnVenda, btnGrupos, btnFecharPedido, btnCancelarPedido, btnPesquisarProduto;
	private GridView gridProdutos;
    /**
     * One progress dialog shared by the scale connection receiver and the scale data receiver.
     * Most branches dismiss the previous dialog before showing or replacing it.
     */
    private ProgressDialog btProgressDialog = null;
    /**
     * Guards the unregister in broadcastInfoBluetoothState. The Bluetooth receiver is registered
     * only when a scale is configured.
     */
    private boolean registrouBroadcastBluetooth = false;

	private ViewGroup detNome;
	private TextView lblStatusServidor;
	/**
	 * The sale in progress. PedidoProduto and VendaProduto replace it; a finished sale, a
	 * composite-sale result or closing the order sets it back to null.
	 */
	private VendaProduto vendaProdutoAtual;
	private VendaFacade vendaFacade;
	
	/**
	 * Shows the token's message and finishes the activity when the operator clicks the dialog's
	 * button. This happens only when the broadcast carries a token and that token fails
	 * checkValidate; a broadcast with no token does nothing.
	 */
	private final BroadcastReceiver LicenseBoadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String msgLicense = null;
			LicenseToken tkn = (LicenseToken) intent.getParcelableExtra("License");
			if(tkn != null && !tkn.checkValidate())
				msgLicense = tkn.getMessage();
			if(msgLicense != null)
				Dialogs.MostraMensagem(Principal.this, msgLicense, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						Principal.this.finish();
					}
				});
			
		}
	};

	/**
	 * Maps scale connection states to the screen. States 0 and 2 show a wait dialog with the
	 * broadcast message, 1 turns the scale label green, and 3 turns it red and offers a retry. Any
	 * other value, including the default 9 used when the extra is missing, only closes the wait
	 * dialog.
	 */
	private final NotifyReceiver mBalancaConnectionStatusReceiver = new NotifyReceiver() {
		
		@Override
		public void onReceive(Intent intent) {
			if(intent.getAction().equals("solmevia.comandaeletronica.balanca.ACTION_BALANCA_CONNECTION_STATE_CHANGED"))
			{
				int state = intent.getIntExtra("solmevia.comandaeletronica.balanca.BALANCA_CONNECTION_STATE", 9);
				String message = intent.getStringExtra("solmevia.comandaeletronica.balanca.BALANCA_EXTRA_MESSAGE");
				switch (state)
				{
					case 0 :
						if(btProgressDialog != null)
							btProgressDialog.dismiss();
						btProgressDialog = ProgressDialog.show(Principal.this, "Aguarde...", message);
					break;
					case 1 :
						if(btProgressDialog != null)
							btProgressDialog.dismiss();
						lblStatusConexaoBalanca.setTextColor(Color.GREEN);
						Toast.makeText(Global.PrincipalContext, message, Toast.LENGTH_SHORT).show();
					break;
					case 2 :
						if(btProgressDialog != null)
							btProgressDialog.dismiss();
						btProgressDialog = ProgressDialog.show(Principal.this, "Aguarde...", message);
					break;
					case 3 :
						if(btProgressDialog != null)
							btProgressDialog.dismiss();
						lblStatusConexaoBalanca.setTextColor(Color.RED);
						Toast.makeText(Principal.this, message, Toast.LENGTH_SHORT).show();
						validaRetornoAtivacaoBalanca(message);
					break;
					default:
						if(btProgressDialog != null)
							btProgressDialog.dismiss();
					break;
				}
			}
		}
	};

	/**
	 * Scale data states: 10 opens a wait dialog, 11 closes it, and 12 closes it and shows the
	 * message. A missing state extra defaults to 12, so such a broadcast shows its message; other
	 * values are ignored.
	 */
	private final NotifyReceiver mBTDataReceiver = new NotifyReceiver() {
		
		@Override
		public void onReceive(Intent intent) {
			if(intent.getAction().equals("solmevia.comandaeletronica.balanca.ACTION_DATA_RECEIVED"))
			{
				int state = intent.getIntExtra("solmevia.comandaeletronica.balanca.BALANCA_DATA_STATE", 12);
				String message = intent.getStringExtra("solmevia.comandaeletronica.balanca.BALANCA_EXTRA_MESSAGE");
				switch (state)
		        {
			        case 10:
			        	btProgressDialog = ProgressDialog.show(Principal.this, "Aguarde...", message);
			            break;
			        case 11:
			        	if(btProgressDialog != null)
			        		btProgressDialog.dismiss();
			        	break;
			        case 12:
			        	if(btProgressDialog != null)
			        		btProgressDialog.dismiss();
			        	Dialogs.MostraMensagem(Principal.this, message);
			        	break;
		        }
			}
		}
	};

	/**
	 * Reacts only to the final on and off states; the transitional turning-on and turning-off
	 * states fall through the switch. Switching Bluetooth off immediately asks the user to turn it
	 * back on, and the answer arrives in onActivityResult under BT_ENABLE_REQUEST.
	 */
	private final BroadcastReceiver mBTReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
			        final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
			        switch(state){
			        case BluetoothAdapter.STATE_OFF:
			        	Toast.makeText(Global.PrincipalContext, "Bluetooth desligado!", Toast.LENGTH_SHORT).show();
			        	lblStatusConexaoBluetooth.setTextColor(Color.RED);
			        	enableBluetooth();
			            break;
			        case BluetoothAdapter.STATE_ON:
			        	lblStatusConexaoBluetooth.setTextColor(Color.GREEN);
			        	Toast.makeText(Global.PrincipalContext, "Bluetooth ativado!", Toast.LENGTH_SHORT).show();
			            break;
			        }
			}
		}
	};

    /**
     * Without table grouping, this opens the table picker and refreshes the labels when MesaFacade
     * signals through AtualizaTelaHandler. With grouping it toggles a table lock: a locked table
     * is released through Comanda.LiberaComandasDaMesa after confirmation, and otherwise the
     * operator types a table number that becomes the lock.
     */
    private View.OnClickListener btnMesa_Click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) { 
			Logger.Write(">> [Click Mesa] <<");
			Global.VibraTecla();
			if(!Global.AgrupaPedidoMesa) {
				MesaFacade mf = new MesaFacade(Principal.this);
				mf.SelecionaMesa();
	    		// The handler is assigned after SelecionaMesa has been called, so a refresh
	    		// happens only if MesaFacade signals through this field after that point.
	    		mf.AtualizaTelaHandler = new Handler() {
	    			@Override
	    			public void handleMessage(Message msg) {
	    				AtualizaLabelsEControlesCfeStatus();
	    			}
	    		};
	    	}else{
				if(TAG_MESA_STATUS == TAG_MESA_BLOQ){
					Dialogs.MostraPergunta(Principal.this, "Liberar a mesa "+ TAG_MESA_NUMERO +"?", "Comanda Eletrônica" , new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int buttonId) {
							if(buttonId == DialogInterface.BUTTON_POSITIVE) {
								try {
									// Refuses while mPedidoAberto is true. The Excecao is caught
									// below and shown in the error dialog, and the lock stays as
									// it was.
									if (mPedidoAberto) {
										throw new Excecao("Gravação do pedido ainda não foi concluída! Tente novamente.");
									}
									Comanda cmd = new Comanda();
									if(cmd.LiberaComandasDaMesa(TAG_MESA_NUMERO)){
										Logger.Write("[MESA {"+ TAG_MESA_NUMERO + "} DESBLOQUEADA PARA IMPRESSAO DE PEDIDO!");
										TAG_MESA_STATUS = TAG_MESA_UNBLOQ;
										TAG_MESA_NUMERO = "";
										btnMesa.setText("Bloq.Mesa");
										btnMesa.setBackgroundResource(R.drawable.btn_toolbar_yellow);
										btnMesa.setPressed(false);
									}else{
										Dialogs.MostraMensagem(Principal.this, "Não liberada a mesa "+ TAG_MESA_NUMERO);
									}								
								} catch (Excecao e) {
									Dialogs.MostraMensagemErro(Principal.this, e);
								}
							}
						}
					});
				}	    		
		    	else {
		    		Dialogs.InputBox(Principal.this,"Informe o número da mesa:", new OnClickListenerPlus() {
						@Override
						public void onClick(DialogInterface dialog, int buttonId, String inputText) {
							if(buttonId == DialogInterface.BUTTON_POSITIVE) {
								// Empty input leaves the lock state untouched, and so does any
								// button other than the positive one.
								if(inputText == null || inputText.equals("")) {
									return;
								}
								TAG_MESA_STATUS = TAG_MESA_BLOQ;
					    		TAG_MESA_NUMERO = inputText;
					    		Logger.Write("[MESA {"+ inputText + "} BLOQUEADA PARA IMPRESSAO DE PEDIDO!");
					       		btnMesa.setText("M: "+inputText);
					    		btnMesa.setBackgroundResource(R.drawable.btn_toolbar_red);
					    		btnMesa.setPressed(true);
							}
							
						}
		    		});
		    	}
			}
		}
	};
	
	/**
	 * Opens the context menu registered for this button in BindLocalVariable; onCreateContextMenu
	 * builds its items.
	 */
	private View.OnClickListener btnOutros_Click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Logger.Write(">> [Click Outros] << ");
			Global.VibraTecla();
			openContextMenu(v);
		}
	};

	private View.OnClickListener btnComanda_Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			InformarComanda(0);
		}
	};
	
	/**
	 * A table is always required. A comanda is also required, except in ControleMesaSemComanda
	 * mode, where the order is opened on the spot. Any failure here vibrates and shows only the
	 * exception message.
	 */
	private View.OnClickListener btnVenda_Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Logger.Write(">> [Click Venda] <<");
			Global.VibraTecla();
			try {
				if(!Global.MesaAtual.getMesaSelecionada())
					throw new Exception("Não há mesa selecionada.");
				if(!Global.MesaAtual.getComandaSelecionada()){
					if(Global.TipoComanda != TipoControleComanda.ControleMesaSemComanda)
						throw new Exception("Não há comanda selecionada.");
					
					Global.MesaAtual.AbrirPedido();
					AtualizaLabelsEControlesCfeStatus();
				}

				// The request code is the layout id, following the convention that
				// onActivityResult relies on.
				Intent myIntent = new Intent(Principal.this, ListaPedido.class);
				startActivityForResult(myIntent, R.layout.listapedido);
			} catch (Exception e) {
				Global.VibraError();
				Dialogs.MostraMensagem(Principal.this, e.getMessage());
			}
		}
	};
	
	private View.OnClickListener btnGrupos_Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Logger.Write(">> [Click Grupos] <<");
			Global.VibraTecla();
			Intent myIntent = new Intent(Principal.this, MenuGrupos.class); 
			startActivityForResult(myIntent, R.layout.menugrupos);
		}
	};
	
	private View.OnClickListener btnFecharPedido_Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Logger.Write(">> [Click Fechar Pedido] <<");
			Global.VibraTecla();
			FecharPedidoInicio(null);
		}
	};
	
	private View.OnClickListener btnCancelarPedido_Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Logger.Write(">> [Click Cancelar Pedido] <<");
			Global.VibraTecla();
			CancelarPedidoInicio();
		}
	};

	
	private View.OnClickListener btnPesquisarProduto_Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Logger.Write(">> [Click Pesquisa Produto] <<");
			Global.VibraTecla();
			Intent myIntent = new Intent(Principal.this,PesquisaProdutos.class); 
			startActivityForResult(myIntent, R.layout.pesquisaprodutos);
		}
	};
	
	/**
	 * Expects the clicked view's tag to be the Produto. AtualizaGridProdutos hands this listener
	 * to ProdutoAdapter.
	 */
	private View.OnClickListener Click_Produtos = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Produto p = (Produto)v.getTag();
			ProdutoClick(p);
		}
	};
	
	/**
	 * Objeto para evitar varios cliques ao fechar pedido
	 */
	private volatile boolean mPedidoEmFechamento = false;
	
	/**
	 * Created with the activity on the main thread, so messages sent from the save thread in
	 * FecharPedidoContinua or from the facades run on the UI. An Exception in obj is always
	 * treated as an error, whatever the what code. Otherwise 1 means the order was saved, 2
	 * carries a comanda number for the label, 3 refreshes the labels, and 4 refreshes them and
	 * then opens service selection.
	 */
	final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if (msg != null && msg.obj instanceof Exception) {
        		Global.VibraError();
    			Dialogs.MostraMensagem(Principal.this, ((Exception)msg.obj).getMessage());
    			Dialogs.FechaAguarde();
        	}
        	else {
        		if(msg.what == 1){
                	Logger.Write("Pedido gravado!!!");
                	Toast.makeText(Principal.this,"Pedido Gravado",Toast.LENGTH_SHORT).show();
                	Global.VibraOK();
                	FecharPedidoAtualizaTela(false);
                } else if (msg.what == 2)
                {
        			lblNoComanda.setText(Global.getString(msg.obj));
                }
                else if(msg.what == 3 || msg.what == 4)
                {
                	AtualizaLabelsEControlesCfeStatus();
    				// Selecionando servico
    				if(msg.what == 4)
    				{
    					SelecionaServico();
    				}
                }
        	}
        }
	};
	
	/**
	 * Opens manual comanda entry with number 0, as the comanda button does, after resetting
	 * RecemCriada. It is posted when the operator cancels the swipe dialog, and its exceptions are
	 * only printed.
	 */
	private Runnable doComandaManualmente = new Runnable () {
		@Override
		public void run () {
			try
			{
				ComandaFacade cf = new ComandaFacade();
				ComandaFacade.RecemCriada = false;
				cf.context = Principal.this;
				cf.handler = handler;
				cf.ComandaButtonClick(0L);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	};

	private Runnable doShowTopDlg = new Runnable()
    {
		@Override
		public void run()
		{
			showTopDialog(popupDialogMsg);
		}
    };

    private Runnable doHideTopDlg = new Runnable()
    {
    	
    	@Override
		public void run()
		{
    		hideTopDialog();
		}
    };

    /**
     * Posted when the reader reports an SD card failure. It re-enables the start item only if a
     * swipe had finished, clears that flag, and shows popupDialogMsg in an alert.
     */
    private Runnable doShowTimeoutMsg = new Runnable()
    {
    	
    	@Override
		public void run()
		{
    		if (itemStartSC != null && enableSwipeCard)
    		{
    			itemStartSC.setEnabled(true);
    		}
    		
    		enableSwipeCard = false;
    		showDialog(popupDialogMsg);
		}
    };

    /**
     * Posted to handler, so the one-second sleep runs on the main thread before connectWithProfile
     * uses profile as it stands at that point.
     */
    private Runnable doConnectUsingProfile = new Runnable()
    {
		@Override
		public void run()
		{
			if (myUniMagReader != null)
			{
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}

	            myUniMagReader.connectWithProfile(profile);
	        }
		}
    };

    /**
     * Posted by the single-value auto-config progress callback to write strProgressInfo into
     * lblNome on the main looper.
     */
    private Runnable doUpdateAutoConfigProgress = new Runnable()
    {
		@Override
		public void run()
		{
            try
            {
            	if (null != strProgressInfo)
            	{
            		lblNome.setText(strProgressInfo);
            	}
            	else
            	{
            		lblNome.setText(strProgressInfo);
            	}

            }
            catch (Exception ex)
            {
            	ex.printStackTrace();
            }
		}
    };
	/**
	 * Progress text written by the auto-config callbacks and displayed by the two progress
	 * runnables. It is set to null on connect, on disconnect and when auto-config starts.
	 */
	String strProgressInfo = "";
    /**
     * Performs the same label update as doUpdateAutoConfigProgress. It is posted by the detailed
     * progress callback, on connection, and when auto-config starts.
     */
    private Runnable doUpdateAutoConfigProgressInfo = new Runnable()
    {
		@Override
		public void run()
		{
            try
            {
            	if (null != strProgressInfo)
            	{
            		lblNome.setText(strProgressInfo);
            	}
            	else
            	{
            		lblNome.setText(strProgressInfo);
            	}

            }
            catch (Exception ex)
            {
            	ex.printStackTrace();
            }
		}
    };


    /**
     * Formats msrData as lowercase hex inside angle brackets, with a space after every fourth byte
     * except the last: bytes 01 02 03 04 05 give <01020304 05>. A null msrData skips the
     * formatting.
     */
    private Runnable doUpdateStatus = new Runnable()
    {
		@Override
		public void run()
		{
            try
            {
                if (msrData != null)
                {
                    StringBuffer hexString = new StringBuffer();
                    hexString.append("<");
                    for (int i = 0; i < msrData.length; i++)
                    {
                        // Masking with 0xFF turns a negative byte such as -1 into 255, so
                        // toHexString yields ff rather than ffffffff. One-digit results get a
                        // leading zero.
                        String fix = Integer.toHexString(0xFF & msrData[i]);
                        if (1 == fix.length())
                            fix = "0"+fix;

                        hexString.append(fix);
                        if (((i+1)%4 == 0) && (i != msrData.length-1))
                        {
                        	hexString.append(' ');
                        }
                    }

                    hexString.append(">");
                }
            }
            catch (Exception ex)
            {
            	ex.printStackTrace();
            }
		}
    };

    private Runnable doHideSwipeTopDlg = new Runnable()
    {
    	
    	@Override
		public void run()
		{
    		hideSwipeTopDialog();
		}
    };

    private Runnable doShowSwipeTopDlg = new Runnable()
    {
    	
    	@Override
		public void run()
		{
    		showSwipeTopDialog();
		}
    };

    private Runnable doShowYESNOTopDlg = new Runnable()
    {
    	@Override
		public void run()
		{
    		showYesNoDialog();
		}
    };

	/**
	 * Toasts the connection state from isReaderConnected as it is when the runnable runs, not when
	 * it was posted.
	 */
	private Runnable doUpdateTV = new Runnable()
	{
		@Override
		public void run()
		{
			Context context = getApplicationContext();
			if (!isReaderConnected)
			{
				Toast.makeText(context, "<<DISCONNECTED>>", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(context, "<<CONNECTED>>", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Shows the connected toast and re-enables itemStartSC when the reader is connected and the
	 * item exists. When the reader is not connected it does nothing.
	 */
	private Runnable doUpdateToast = new Runnable()
	{
		@Override
		public void run()
		{
            try
            {
				Context context = getApplicationContext();
				if (isReaderConnected)
				{
		            CharSequence text = "Leitor conectado!";
		            int duration = Toast.LENGTH_SHORT;
		            Toast.makeText(context, text, duration).show();
		            if (itemStartSC != null)
		            {
		            	itemStartSC.setEnabled(true);
		            }
				}

            }
            catch (Exception ex)
            {
            	ex.printStackTrace();
            }
		}
	};
	
	
	/**
	 * One receiver handles two actions. Info messages become a long toast. A discovered tag either
	 * opens the success screen when a default order is in use, or selects a comanda from the tag
	 * id.
	 */
	private NotifyReceiver nfcNotificationReceiver = new NotifyReceiver() {
		
		@Override
		public void onReceive(Intent intent) {
			String action = intent.getAction();
			
			if(action.equals("solmevia.comandaeletronica.nfc.ACTION_MESSAGE_INFO"))
			{
				String message = intent.getStringExtra("solmevia.comandaeletronica.nfc.MESSAGE_INFO");
				Toast.makeText(Principal.this, message, Toast.LENGTH_LONG).show();
			}
			else if(action.equals("solmevia.comandaeletronica.nfc.ACTION_TAG_DISCOVERED"))
			{
				// The tag id arrives under the same MESSAGE_INFO extra key as the info text, read
				// here as a long with default 0.
				Long idTag = intent.getLongExtra("solmevia.comandaeletronica.nfc.MESSAGE_INFO", 0);
				// Verificando se o pedido padrao está setado e é obrigatorio
				if (PedidoPadrao.Utiliza())
				{
					// Piscando a tela
					blinkScreen();
				}
				else
				{
					// Keeps only the last four decimal digits. Tag 123456789 gives 6789, and tag
					// 10042 gives 0042, which parseLong turns into 42. An id with fewer than four
					// digits, such as the default 0, makes substring throw.
					String numero = String.valueOf(idTag);
					numero = numero.substring(numero.length() - 4);
					InformarComanda(Long.parseLong(numero));
				}
			}
		}
	};
	
	/**
	 * Selects a comanda from its number on a background thread. A positive number that also passes
	 * the check-digit test (when that test is enabled) either reuses the comanda found on
	 * ComandaFacade.IdMesa or gets a new Comanda built for ComandaFacade.IdMesa and NoMesa. The
	 * labels are then refreshed on the UI thread, and parse or lookup failures are only logged.
	 */
	class AbreComandaNFCTask extends AsyncTask<String, Void, Void>
	{
		private Exception exception;
		
		@Override
		protected Void doInBackground(String... comanda)
		{
			try
			{
				String numComanda = comanda[0];
				Long lngComanda = Long.parseLong(numComanda);
		    	ComandaFacade cf = new ComandaFacade();
		    	cf.context = Principal.this;
		        // numero zero ?
		        if (lngComanda > 0 && (!Global.ComandaValidaDV || Global.ValidaChecksum(lngComanda))) {
					// IdMesa 0 means no table has been chosen, so the tablet's default table is
					// used for the lookup.
					if (ComandaFacade.IdMesa == 0) {
						ComandaFacade.IdMesa = Global.MesaPadrao;
					}

					// Recuperando a comanda
					Comanda c = new Comanda();
					c = c.GetComandaSeExiste(ComandaFacade.IdMesa, lngComanda);
					if (c != null) {
						// Seta a comanda selecionada
						ComandaFacade.ComandaSelecionada = c;
						// Seleciona a mesa antes de define a comanda selecionada
						MesaFacade mf = new MesaFacade(Principal.this);
						mf.SelecionaMesa();
						// Atualizando a comanda utilizada pelo pedido
						Global.MesaAtual.setComanda(c);
					}
					else {
						MesaFacade mf = new MesaFacade(Principal.this);
						mf.SelecionaMesa();
						Comanda novaComanda = new Comanda(ComandaFacade.IdMesa, ComandaFacade.NoMesa);
						novaComanda.no_comanda = lngComanda;
			    		Global.MesaAtual.setComanda(novaComanda);
					}
		        }
		        // Reached even when the number was rejected. The refresh is sent to the UI thread
		        // because views can only be touched there.
		        runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						AtualizaLabelsEControlesCfeStatus();
					}
				});
			}
			catch (Exception e)
			{
				Log.e("AbreComandaNFCTask.doInBackground",e.getMessage(),e);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void aVoid)
		{
			super.onPostExecute(aVoid);
		}
	}
	
	//
	// TELA PRINCIPAL
	//
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Views must be bound before Initialize uses them. Global.PrincipalContext is set before
		// any receiver that toasts through it is registered.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.principal2);
		Logger.Write("[ TELA PRINCIPAL ]");
		
		
		BindLocalVariable();
		Initialize();
		
		// Setando o contexto da Principal
		Global.PrincipalContext = this;

		if (Global.PossuiLeitorMagnetico)
		{
			// The profile database must exist before initializeReader, which reads the auto-config
			// flag and may load a stored profile from the database.
			profileDatabase = new ProfileDatabase(this);
			profileDatabase.initializeDB();
			isUseAutoConfigProfileChecked = profileDatabase.getIsUseAutoConfigProfile();

			Dialogs.MostraAguarde(this, "Iniciando leitor Magnético");
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
			initializeReader();		
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	        
	        String readerManufacture = myUniMagReader.getInfoManufacture();
	        String readerModel = myUniMagReader.getInfoModel();
	        String sdkVersion = myUniMagReader.getSDKVersionInfo();
	        
			Dialogs.FechaAguarde();
		}
		
		// Inicializando a balanca bluetooth
		if (Global.Balanca != null)
		{
			try
			{
				// Start must run before getBTAdapter is queried. The receivers are registered
				// before connectToBalanca so that state broadcasts from the connection attempt
				// reach them.
				Global.BTManager.Start();
				if(!Global.BTManager.getBTAdapter().isEnabled())
					enableBluetooth();
				else
					lblStatusConexaoBluetooth.setTextColor(Color.GREEN);
				
				broadcastInfoBluetoothState(true);
				broadcastInfoBalancaBluetooth(true);
				broadcastBalancaReceiver(true);
				connectToBalanca();
			}
			catch (Exception ex)
			{
				Dialogs.MostraMensagemErro(this, ex);
			}
		}
		
		vendaFacade = new VendaFacade(this);
		// NFC reception is set up only on API level 11 or later.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			startNFCBroadcastReceiver(true);
			Global.NFCDeviceManager.Start(this);
		}
		
		// The license receiver is registered unconditionally, matching the unconditional
		// unregister in onDestroy. The default order is loaded after this, once the views, reader
		// and scale are set up.
		broadcastLicenseValidate(true);

		// Metodo para validar se existe um pedido padrao
		inicializaPedidoPadrao();

	}
	
	/**
	 * Adapts the screen to Global.TipoComanda. Mesa-only control hides every comanda widget.
	 * Comanda-only control hides the table labels and either hides the table button or turns it
	 * into the lock toggle.
	 */
	private void Initialize() {
		if(Global.TipoComanda == TipoControleComanda.ControleMesaSemComanda) {
			btnComanda.setVisibility(View.GONE);
			lblNoComanda.setVisibility(View.GONE);
			lblNoComandaLabel.setVisibility(View.GONE);
			detNome.setVisibility(View.GONE);
			lblNome.setVisibility(View.GONE);
		}
		else if(Global.TipoComanda == TipoControleComanda.SomenteControleComanda) {
			if(!Global.AgrupaPedidoMesa){
				btnMesa.setVisibility(View.GONE);			
			}else{
				String mbloq = Global.MesaAtual.getMesaBloqueada();
				if(mbloq!=null && !mbloq.equals("")){
					btnMesa.setBackgroundResource(R.drawable.btn_toolbar_red);
					btnMesa.setText("M "+mbloq);
					TAG_MESA_STATUS=TAG_MESA_BLOQ;
					TAG_MESA_NUMERO=mbloq;
					btnMesa.setPressed(true);
				}else{
					btnMesa.setBackgroundResource(R.drawable.btn_toolbar_yellow);
					btnMesa.setText("Bloq.Mesa");
					TAG_MESA_STATUS = TAG_MESA_UNKNOWN;
				    TAG_MESA_NUMERO = "";
				}
			}
			lblMesa.setVisibility(View.GONE);
			lblMesaLabel.setVisibility(View.GONE);
		}
		

		// When neither a client nor a name is asked for, the name row is hidden. In layouts other
		// than 3 and 4, the product grid is then anchored below DETALHE; layouts 3 and 4 use a
		// LinearLayout there, as BindLocalVariable shows.
		if((Global.VinculaCliente || Global.PedeNome)){
			lblNome.setText("");
		}
		else {
			detNome.setVisibility(View.GONE);
			lblNome.setVisibility(View.GONE);
			if(Global.LayoutScreen != 3 && Global.LayoutScreen != 4) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)findViewById(R.id.gridView1).getLayoutParams();
				lp.addRule(RelativeLayout.BELOW, R.id.DETALHE);
			}
		}
		
		Global.StatusServidor = true;
		// Database state changes arrive as strings through this handler, and DB_StateChange
		// recolours the server status label.
		Global.getDB().StateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				DB_StateChange(Global.getString(msg.obj));
			}
		};
		
	}
	
	/**
	 * NFC dispatches reach this running activity as new intents and are passed on to
	 * NFCDeviceManager together with their action.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		Global.NFCDeviceManager.processAction(intent.getAction(), intent);
	}
    
	/**
	 * Registers or removes the license receiver. Unregistering a receiver that was never
	 * registered makes unregisterReceiver throw.
	 */
	private void broadcastLicenseValidate(boolean register)
	{
		if(register)
		{
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("solmevia.comandaeletronica.services.licensemonitorservice.ACTION_LICENSE_RESULT");
		    registerReceiver(LicenseBoadcastReceiver, intentFilter);
		}
		else
		{
			unregisterReceiver(LicenseBoadcastReceiver);
		}		
	}

	/**
	 * The answer comes back in onActivityResult with BT_ENABLE_REQUEST, where
	 * validaRetornoAtivacaoBluetooth checks it.
	 */
	private void enableBluetooth()
	{
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, BT_ENABLE_REQUEST);
	}

	/**
	 * Any result other than RESULT_OK asks whether to try again. Yes sends the same enable
	 * request; no warns that the scale weight cannot be read.
	 */
	private void validaRetornoAtivacaoBluetooth(int resultCode, Intent data)
	{
		if(resultCode != Activity.RESULT_OK)
		{
			try
			{
				Dialogs.MostraPergunta(this,
						"Não foi possível ativar o Bluetooth no dispositivo! Tentar novamente?", 
						"Bluetooth", 
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								if(DialogInterface.BUTTON_POSITIVE == which)
								{
									Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
							        startActivityForResult(enableBtIntent, BT_ENABLE_REQUEST);
								}
								else
								{
									Dialogs.MostraMensagem(Global.PrincipalContext, "Bluetooth não foi ativado! Não será possível ler peso da balança.");
								}
							}
						});
			}
			catch (Exception ex)
			{
				Dialogs.MostraMensagemErro(this, ex);
			}
		}
	}
	
	/**
	 * Asks to turn Bluetooth on first when it is off; otherwise it lists devices through a new
	 * BluetoothManager given this activity.
	 */
	private void showBluetoothDeviceList()
	{
		try 
		{
			Global.BTManager.Start();
			if(!Global.BTManager.getBTAdapter().isEnabled())
				enableBluetooth();
			else
			{
				BluetoothManager btm = new BluetoothManager();
				btm.ListDevices(this);
			}
		}
		catch (Exception ex) 
		{
			Dialogs.MostraMensagemErro(this, ex);
		}
	}
	
	/**
	 * The flag is set on register so that onDestroy unregisters only a receiver that was actually
	 * registered.
	 */
	private void broadcastInfoBluetoothState(boolean registra)
	{
		if(registra)
		{
			registrouBroadcastBluetooth = true;
			IntentFilter btFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
			registerReceiver(mBTReceiver,btFilter);
		}
		else
		{
			if(registrouBroadcastBluetooth)
				unregisterReceiver(mBTReceiver);
		}
	}

	private void broadcastInfoBalancaBluetooth(boolean registra)
	{
		if(registra)
		{
			Global.NotificadorAcoes.registerReceiver(mBalancaConnectionStatusReceiver, "solmevia.comandaeletronica.balanca.ACTION_BALANCA_CONNECTION_STATE_CHANGED");
		}
		else
		{
			Global.NotificadorAcoes.unregisterReceiver(mBalancaConnectionStatusReceiver);
		}
	}

	public void broadcastBalancaReceiver(boolean register)
	{
		if(register)
		{
			Global.NotificadorAcoes.registerReceiver(mBTDataReceiver, "solmevia.comandaeletronica.balanca.ACTION_DATA_RECEIVED");
		}
		else
		{
			Global.NotificadorAcoes.unregisterReceiver(mBTDataReceiver);
		}
	}
	
	private void connectToBalanca()
	{
		try {
			Global.Balanca.Conectar();
		} catch (Exception e) {
			Dialogs.MostraMensagemErro(this, e);
		}
	}
	
	/**
	 * Called for scale state 3. Yes retries connectToBalanca; no leaves the scale disconnected.
	 */
	private void validaRetornoAtivacaoBalanca(String mensagemErro)
	{
		try
		{
			Dialogs.MostraPergunta(this,
					"Erro em tentativa de conexão com a balança: "+ mensagemErro +"\nTentar novamente?",
					"Erro/Balança",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							if(DialogInterface.BUTTON_POSITIVE == which)
							{
								connectToBalanca();
							}
						}
					});
		}
		catch (Exception e)
		{
			Dialogs.MostraMensagemErro(this, e);
		}
	}

	@Override
	public void onPreExecute(){}

	@Override
	public void onUserInteraction()
	{
		super.onUserInteraction();
	}

	/**
	 * Three failures each mark the scale inactive and throw a message that ends in the error
	 * dialog: no paired devices, no configured address, or no device with exactly that address.
	 * The first address match stops the loop, and that device is connected through BTManager.
	 */
	@Override
	public void onSearchFinished(List<IBluetoothDevice> devices)
	{
		BluetoothDevice btDeviceFound = null;
		try
		{
			if(devices == null || devices.size() == 0)
			{
				Global.Balanca.IsInativo = true;
				throw new Exception("O tablet está configurado para utilizar balança bluetooth, porém não foi encontrado nenhum dispositivo bluetooth pareado.\nFaça o pareamento do dispoitivo e tente novamente.\nNão será possível ler peso da balança.");
			}
			if(Global.Balanca.EnderecoBluetooth == null || Global.Balanca.EnderecoBluetooth.trim().equals(""))
			{
				Global.Balanca.IsInativo = true;
				throw new Exception("Endereço da balança bluetooth não foi configurado.\nRevise a configuração da balança "+ Global.Balanca.Descricao +" e tente novamente.\nNão será possível ler peso da balança.");
			}
			for (IBluetoothDevice bt : devices) 
			{
				if(bt.getBluetoothDevice().getAddress().equals(Global.Balanca.EnderecoBluetooth))
					btDeviceFound = bt.getBluetoothDevice();
				
				if(btDeviceFound != null)
					break;
			}
			if(btDeviceFound == null)
			{
				Global.Balanca.IsInativo = true;
				throw new Exception("Endereço da balança bluetooth "+ Global.Balanca.EnderecoBluetooth +" não encontrado entre os dispositivos bluetooth pareados.\nRevise a configuração da balança "+ Global.Balanca.Descricao +" ou o pareamento de dispositivos e tente novamente.\nNão será possível ler peso da balança.");
			}
			Global.BTManager.ConnectToDevice(btDeviceFound);
		} catch (Exception ex)
		{
			Dialogs.MostraMensagemErro(this, ex);
		}
	}

	@Override
	public void onErrorOccurred(Exception ex) {}
	
    /**
     * Looks up every view the class uses, once. detNome is cast to the container type used by
     * layouts 3 and 4 versus the others, so the cast must follow any layout change.
     */
    private void BindLocalVariable() {
		btnComanda = (Button)findViewById(R.id.btnComanda);
		btnComanda.setOnClickListener(btnComanda_Click);
		
		btnVenda = (Button)findViewById(R.id.btnVenda);
		btnVenda.setOnClickListener(btnVenda_Click);
		
		btnMesa = (Button)findViewById(R.id.btnMesa);
		btnMesa.setOnClickListener(btnMesa_Click);
		
		btnOutros = (Button)findViewById(R.id.btnOutros);
		btnOutros.setOnClickListener(btnOutros_Click);
		registerForContextMenu(btnOutros);
				
		btnGrupos = (Button)findViewById(R.id.btnGrupos);
		btnGrupos.setOnClickListener(btnGrupos_Click);
		
		btnFecharPedido = (Button)findViewById(R.id.btnFecharPedido);
		btnFecharPedido.setOnClickListener(btnFecharPedido_Click);

		btnCancelarPedido = (Button)findViewById(R.id.btnCancelarPedido);
		btnCancelarPedido.setOnClickListener(btnCancelarPedido_Click);

		lblMesa = (TextView)findViewById(R.id.lblMesa);
		lblMesaLabel = (TextView)findViewById(R.id.lblMesaDescription);

		lblStatusPedido = (TextView)findViewById(R.id.lblStatusPedido);
		lblStatusServidor = (TextView)findViewById(R.id.lblStatusServidor);
		lblStatusConexaoBluetooth = (TextView)findViewById(R.id.lblStatusBluetooth);
		lblStatusConexaoBalanca = (TextView)findViewById(R.id.lblStatusBalanca);

		lblNoComanda = (TextView)findViewById(R.id.lblNoComanda);
		lblNoComandaLabel = (TextView)findViewById(R.id.lblNoComandaLabel);
		
		lblNome = (TextView)findViewById(R.id.lblNome);

		if(Global.LayoutScreen == 3 || Global.LayoutScreen == 4) {  
			detNome = (LinearLayout)findViewById(R.id.DETALHE2);
		} else {
			detNome = (RelativeLayout)findViewById(R.id.DETALHE2);
		}
		
		gridProdutos = (GridView)findViewById(R.id.gridView1);

		btnPesquisarProduto = (Button)findViewById(R.id.btnPesquisarProduto);
		btnPesquisarProduto.setOnClickListener(btnPesquisarProduto_Click);
		blinkLayout = (RelativeLayout) findViewById(R.id.blinkRelativeLayout);

	}

	/**
	 * OK saves the typed text, even when empty, as the comanda's client name and shows it; if
	 * SetaNomeClienteComanda throws, the error is shown and the label is left unchanged. Cancel
	 * only clears the label.
	 */
	private void SetaNomeCliente() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Comanda");
		alert.setMessage("Informe o Nome do Cliente");
		
		// Set an EditText view to get user input 
		final EditText input = new EditText(this);
		alert.setView(input);
		
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		  String value = input.getText().toString();
		  try {
			  Global.MesaAtual.SetaNomeClienteComanda(value);
			  lblNome.setText(value);
		  } catch (Exception e) {
			  Dialogs.MostraMensagemErro(Principal.this, e);
		  }
		  }
		});

		alert.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
			  lblNome.setText("");
		  }
		});
		
		alert.show();
	}
	
	/**
	 * Chooses one input path in priority order: magnetic reader, then barcode scanner, then manual
	 * entry. comandaNumero is used only on the manual path, so an NFC tag number on a tablet with
	 * a magnetic reader starts a swipe instead of selecting that number.
	 */
	private void InformarComanda(long comandaNumero) {
		Logger.Write(">> [InformarComanda] <<");
		Global.VibraTecla();
		if (Global.PossuiLeitorMagnetico)
		{
	        if (myUniMagReader != null)
	    	{
                if (! isWaitingForCommandResult)
                {
    	            // A false result means the reader is not ready, and the user is told it is
    	            // disconnected.
    	            if (myUniMagReader.startSwipeCard())
    	            {
    	            	Log.d("Demo Info >>>>>", "to startSwipeCard");
    	            }
    	            else
    	            {
    	            	Log.d("Demo Info >>>>>", "cannot startSwipeCard");
    	            	Dialogs.MostraMensagem(this, "Leitor desconectado! Conecte o leitor magnético e tente novamente.");
    	            }

                }
                else
                {
                	Dialogs.MostraMensagem(this, "Leitor mag. aguardando comando");
                }
	        }
	        else
	        {
	        	Dialogs.MostraMensagem(this, "Não configurado leitor mag.");
	        }
		}
		else if (Global.PossuiLeitorCodBar) {
	        // The scan result returns in onActivityResult under IntentIntegrator.REQUEST_CODE.
	        IntentIntegrator.initiateScan(this, R.layout.capture,
					R.id.capture_viewfinder_view,
					R.id.capture_preview_view, true);			
		}
		else if(!mPedidoAberto && !mPedidoEmFechamento){
			ComandaFacade cf = new ComandaFacade();
			ComandaFacade.RecemCriada = false;
			cf.context = this;
			cf.handler = handler;
			cf.ComandaButtonClick(comandaNumero);			
		}
		else {
			Dialogs.MostraMensagem(this, "Existe um pedido em andamento para a comanda ["+ Global.MesaAtual.getComanda().no_comanda+"]. Confirme ou cancele o pedido antes de selecionar outra comanda.");
		}
	}

	/**
	 * Metodo responssavel por inicializar o pedido padrao,
	 * caso tenha parametrizado
	 */
	private void inicializaPedidoPadrao() {
		// Without a selected table, both the table number and id fall back to Global.MesaPadrao.
		// Each pre-order item that has a product is then sold with its stored quantity through
		// PedidoProduto; items with no product are skipped.
		if (PedidoPadrao.Utiliza())
		{
			// Sem mesa selecionada, o pedido padrao usa a mesa padrao do tablet
			if (!Global.MesaAtual.getMesaSelecionada()) {
				Global.MesaAtual.NoMesa = Global.MesaPadrao;
				Global.MesaAtual.idMesa = Global.MesaPadrao;
			}
			for(PedidoItem pi : Global.PrePedido.getItens()){
				if (pi.getProduto() != null) {
					PedidoProduto(pi.getProduto(), pi.getQuantidade());
				}
			}		
		}
	}
	
	/**
	 * Each call replaces vendaProdutoAtual with a new sale. The handler captures this sale in
	 * venda, so it unregisters the right receiver even after vendaProdutoAtual has been replaced
	 * or set to null. The order is opened after the sale starts, if it is not already open.
	 */
	private void PedidoProduto(Produto produto, double quantidade) {
		Logger.Write(">> [PedidoProduto] <<");
		Logger.Write("    Produto: ["+ produto.IdProduto +"] - "+ produto.Nome);
		vendaProdutoAtual = new VendaProduto(Global.MesaAtual, this);
		final VendaProduto venda = vendaProdutoAtual;
		vendaProdutoAtual.IniciaVendaProduto(produto, quantidade, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				venda.startBroadcastReceiver(false);
				if(msg.what == 1){
					MudaStatusUltimoProdutoVendido(Global.getString(msg.obj));
					Global.VibraTecla();
				}else {
					if (msg != null && msg.obj instanceof Exception) {
		    			Dialogs.MostraMensagem(Principal.this, ((Exception)msg.obj).getMessage());
						Dialogs.FechaAguarde();
					}						
				}
			}
		});
		if(!Global.MesaAtual.getPedidoAberto()){
			Global.MesaAtual.AbrirPedido();
			AtualizaLabelsEControlesCfeStatus();
		}		
	}
	
	/**
	 * An Excecao is shown in the error dialog, while any other runtime exception shows only its
	 * message. A tap always sells one unit.
	 */
	private void ProdutoClick(Produto p) {
		try {
			Logger.Write(">> [Click Produto] <<");
			PedidoProduto(p, 1);			
		} 
		catch(Excecao err) {
			Dialogs.MostraMensagemErro(this, err);
		}
		catch(RuntimeException err) {
			Dialogs.MostraMensagem(this, err.getMessage());
		}
	}	
	
	/**
	 * Opens the order first if needed, then starts a one-unit sale whose handler reports the
	 * result the same way as PedidoProduto's.
	 */
	private void VendaProduto(Produto produto) {
		Logger.Write(">> [PedidoProduto] <<");
		Logger.Write("    Produto: ["+ produto.IdProduto +"] - "+ produto.Nome);
		if(!Global.MesaAtual.getPedidoAberto()){
			Global.MesaAtual.AbrirPedido();
			AtualizaLabelsEControlesCfeStatus();
		}
		vendaProdutoAtual = new VendaProduto(Global.MesaAtual, this);
		vendaProdutoAtual.IniciaVendaProduto(produto, 1, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				vendaProdutoAtual.startBroadcastReceiver(false);
				if(msg.what == 1){
					MudaStatusUltimoProdutoVendido(Global.getString(msg.obj));
					Global.VibraTecla();
				}else {
					if (msg != null && msg.obj instanceof Exception){
		    			Dialogs.MostraMensagem(Principal.this, ((Exception)msg.obj).getMessage());
						Dialogs.FechaAguarde();
					}						
				}
			}
		});
	}

	/**
	 * Redraws the table, comanda, client and order status from Global.MesaAtual. The table shows
	 * 000 and the comanda 000000 when nothing is selected, and in the two mesa-controlled modes
	 * the comanda number is shown only while a table is also selected. The sell button ends up
	 * enabled on every path.
	 */
	private void AtualizaLabelsEControlesCfeStatus() {
		

		if(Global.MesaAtual.getMesaSelecionada())
			lblMesa.setText(Global.getString(Global.MesaAtual.NoMesa));
		else {
			lblMesa.setText("000");
			lblNome.setText("");
		}
			
			
		if(Global.MesaAtual.getComandaSelecionada()) {
			if(Global.TipoComanda == TipoControleComanda.ControleMesaSemComanda || Global.TipoComanda == TipoControleComanda.ControleMesaNumeracaoManual){
				if(Global.MesaAtual.getMesaSelecionada()) {
					lblNoComanda.setText(Global.getString(Global.MesaAtual.getComanda().no_comanda));
					lblNome.setText(Global.getString(Global.MesaAtual.getComanda().NomeCliente));
				}	
				else {
					lblNoComanda.setText("000000");
					lblNome.setText("");
				}	
			} else {
				lblNoComanda.setText(Global.getString(Global.MesaAtual.getComanda().no_comanda));
				lblNome.setText(Global.getString(Global.MesaAtual.getComanda().NomeCliente));
			}
			// A name rendered as the literal text null is shown as empty.
			if(lblNome.getText().equals("null"))
				lblNome.setText("");

			btnVenda.setEnabled(true);
		} else {
			// Without a comanda, the product grid's child views are removed from the layout.
			gridProdutos.removeAllViewsInLayout();
			btnVenda.setEnabled(true);
			lblNoComanda.setText("000000");
			lblNome.setText("");
		}
			
		if(Global.MesaAtual.getPedidoAberto()) {
			MudaStatusPedidoTela("A");
		}
		else {
			MudaStatusPedidoTela("F");
		}
	}
	
	/**
	 * Stops any pending swipe and closes both reader dialogs before pausing. NFC foreground
	 * dispatch is stopped here and set up again in onResume.
	 */
	@Override
	protected void onPause() {
        if (myUniMagReader != null)
    	{
            myUniMagReader.stopSwipeCard();
    	}
        hideTopDialog();
        hideSwipeTopDialog();
		super.onPause();
		
		NFCManager.stopForegroundDispatch(this);
	}

	/**
	 * Re-applies the log option to the reader, re-enables the start item and clears the waiting
	 * flag, so a command left pending while paused does not block the next swipe. Foreground
	 * dispatch is set up after super.onResume, once the activity is in the foreground.
	 */
	@Override
	protected void onResume() {
        if (myUniMagReader != null)
        {
            if (isSaveLogOptionChecked)
            {
                myUniMagReader.setSaveLogEnable(true);
            }
            else
            {
            	myUniMagReader.setSaveLogEnable(false);
            }
        }

        if (itemStartSC != null)
        	itemStartSC.setEnabled(true);
        isWaitingForCommandResult = false;
		super.onResume();
		NFCManager.setupForegroundDispatch(this);
	}

	/**
	 * Request codes are mostly layout resource ids passed to startActivityForResult. Every
	 * exception, including missing extras, is printed and shown in the error dialog.
	 */
	@Override
	public void onActivityResult(int requestCode, final int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			switch(requestCode) {
				case BT_ENABLE_REQUEST:
					validaRetornoAtivacaoBluetooth(resultCode, data);
					break;
					
				// retorno da leitura do codigo de barras
				case IntentIntegrator.REQUEST_CODE:
						// A null getContents means no code was read and shows the short toast
						// below.
						IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
						String result = scanResult.getContents();
						if(result != null) {
							// MesaAtual is set to the default table. The lookup below, however,
							// uses ComandaFacade.IdMesa, which falls back to the default table
							// only when it is 0.
							Global.MesaAtual.idMesa = Global.MesaPadrao;
							int vl = Global.getInt(result);
							// Accepts a positive number and, when check digits are enabled, only
							// one that passes ValidaChecksum. For example, with check digits off,
							// a scan of 57 looks up comanda 57. Anything else offers manual entry.
							if(vl > 0 && (!Global.ComandaValidaDV || Global.ValidaChecksum(vl))) {
								if(ComandaFacade.IdMesa == 0)
									ComandaFacade.IdMesa = Global.MesaPadrao;
								Comanda c = new Comanda();
								c = c.GetComandaSeExiste(ComandaFacade.IdMesa, vl);
								if(c != null) {
									ComandaFacade.ComandaSelecionada = c;
						    		Global.MesaAtual.setComanda(c);
						    		AtualizaLabelsEControlesCfeStatus();
						    		// When ComandaFacade.RecemCriada is set after the lookup,
						    		// service selection follows.
						    		if(ComandaFacade.RecemCriada)
						    			SelecionaServico();
								}
								else 
									Dialogs.MostraMensagem(this, "Comanda não selecionada: "+Global.getString(vl));
							} 
							else {
								Dialogs.MostraPergunta(this, "Comanda ["+ result +"] inválida, informar manualmente?" , "Comanda Eletrônica" , new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int buttonId) {
										if(buttonId == DialogInterface.BUTTON_POSITIVE) {
											ComandaFacade cf = new ComandaFacade();
											cf.context = Principal.this;
											cf.handler = handler;
											cf.ComandaButtonClick(0L);
										}
									}								  
								});
							}
						}
						else {
							Toast.makeText(getBaseContext(), "Código inválido ou inexistente.", Toast.LENGTH_SHORT).show();
						}
					break;
				
				// OK validates the number of people for the chosen comanda. Cancel clears idMesa
				// so the screen shows no table.
				case R.layout.listacomandas:
					if(resultCode == Activity.RESULT_OK) {
						final ComandaFacade cf = new ComandaFacade();
						// DefineComandaAtualEValidaNumeroPessoas reports back through this
						// handler. The handler opens service selection for a comanda flagged
						// RecemCriada, then refreshes the labels.
						cf.DefineComandaAtualEValidaNumeroPessoas(ComandaFacade.ComandaSelecionada, new Handler() {
							@Override
							public void handleMessage(Message msg) {
								if(ComandaFacade.RecemCriada) {
									// Selecionando servico
				    				SelecionaServico();
								}
								AtualizaLabelsEControlesCfeStatus();
							}
						});
					} 
					else if(resultCode == Activity.RESULT_CANCELED) {
						// An idMesa of 0 is how the screen shows that no table is open.
						Global.MesaAtual.idMesa = 0;
						Dialogs.MostraMensagem(this, "Nenhuma comanda selecionada, mesa não aberta.");
						AtualizaLabelsEControlesCfeStatus();
					}
					break;

				case R.layout.menuambiente:
					if(resultCode == Activity.RESULT_OK)
					{
						int IdAmbiente      = data.getExtras().getInt("IdAmbiente");
						String DescrAmbiente  = data.getExtras().getString("ambDescricao");
						// ReloadAmbiente decides the outcome. Success clears the product grid and
						// starts a fresh Mesa under the new environment; failure restores the
						// environment saved when the picker opened. ambienteMenu is non-null here
						// because this request is started only from that menu item.
						if(Global.ReloadAmbiente(this, IdAmbiente, DescrAmbiente)) {	
							// notifyAll requires holding gridProdutos' monitor, which this block
							// provides.
							synchronized (gridProdutos) {
								if(gridProdutos != null) {
									ProdutoAdapter adapter = (ProdutoAdapter) gridProdutos.getAdapter();											
									if(adapter != null){
										adapter.Clear();
										gridProdutos.notifyAll();
									}
								}	
							}
							btnVenda.setEnabled(true);
			    			lblNoComanda.setText("000000");
			    			lblMesa.setText("000");
							lblNome.setText("");
			    			Global.MesaAtual = new Mesa();
							ambienteMenu.getItem().setTitle("Amb.:" +DescrAmbiente);
			    			System.gc();
			    			Dialogs.MostraMensagem(this, "Você está no Ambiente: " + DescrAmbiente);
						}
						else {
							Global.Ambiente = AmbienteAnterior;
							ambienteMenu.getItem().setTitle("AMBIENTE");
			    			System.gc();
							Dialogs.MostraMensagemErro(this, new Excecao("Não foi possível trocar o ambiente!\nRefaça o processo!"));
						}		    							
					}
					break;
				
				case R.layout.menugrupos:
					if (resultCode == Activity.RESULT_OK) {
			    		int IdGrupoProduto = data.getExtras().getInt("IdGrupoProduto");  
			    		AtualizaGridProdutos(IdGrupoProduto);
					}		
					break;

				case R.layout.menuservico:
					if(resultCode == Activity.RESULT_OK)
					{
						int IdServico = data.getExtras().getInt("IdServico");
						int IdServicoExtra = data.getExtras().getInt("IdServicoExtra");
						
						// Adds each loaded service whose positive id equals either choice.
						// IdServico 3 with IdServicoExtra 0 adds only service 3, since 0 never
						// matches a positive id.
						if(IdServico > 0 || IdServicoExtra > 0){
							for(Servico srv : Global.DBLoadedData.getServicos())
								if(srv.IdServico > 0 && (srv.IdServico == IdServico || srv.IdServico == IdServicoExtra))
									Global.MesaAtual.AddServico(srv);
						}
						// The comanda is saved only when it ends up with at least one service.
						if(!Global.MesaAtual.getComanda().Servicos.isEmpty())
							Global.MesaAtual.getComanda().Gravar();
					}
					break;
					
				case R.layout.observacoes:
					// Proceeds only when VendaFacade still holds a pending item. The extras carry
					// the selected notes, a free-text note and an extra price; unboxing valorExtra
					// fails if that extra is missing.
					if (resultCode == Activity.RESULT_OK && VendaFacade.getPedidoItem() != null) {
					    ArrayList<ProdutoObs> obsSelecionadas = (ArrayList<ProdutoObs>) data.getExtras().get("obsSelecionadas");
					    double valorExtra = (Double) data.getExtras().get("valorExtra");
					    String obsExtra = (String) data.getExtras().get("obsExtra");
						vendaFacade.efetuaPedido(obsSelecionadas,obsExtra,valorExtra);
					}
					break;
				
				case REQUEST_GET_XML_FILE:
					if(resultCode == Activity.RESULT_OK) {
						// A file picked from the options menu replaces the reader's configuration
						// XML and is loaded.
						myUniMagReader.setXMLFileNameWithPath(data.getStringExtra("RESULT_PATH"));
						myUniMagReader.loadingConfigurationXMLFile(true);
					}
					break;

				case R.layout.pesquisacliente:
					if(resultCode == Activity.RESULT_OK) {			    		
			    		int IdCliente  = data.getExtras().getInt("IdCliente");
			    		String Nome     = data.getExtras().getString("Nome");

			    		Global.MesaAtual.SetaClienteComanda(IdCliente);
			    		// atualiza trecho que contém o nome do cliente junto com a comanda
			    		lblNome.setText(Nome);
					}
					break;
					
				case R.layout.pesquisaprodutos:
					if(resultCode == Activity.RESULT_OK) {
			    		int IdProduto  = data.getExtras().getInt("IdProduto");
			    		// The chosen id is sold as one unit through the same path as a grid tap.
			    		this.ProdutoClick(Global.DBLoadedData.getProduto(IdProduto));
					}		
					break;
					
				case R.layout.vendacomposta:
					if(resultCode == Activity.RESULT_OK) {
			    		String DsProdutoVendido = data.getExtras().getString("DsProdutoVendido");
			    		this.MudaStatusUltimoProdutoVendido(DsProdutoVendido);
			    		vendaProdutoAtual = null;
					}		
					break;
					
				default:
					break;
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			Dialogs.MostraMensagemErro(this, e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The magnetic submenu exists only with a magnetic reader, so its MenuItem fields stay
		// null otherwise, and the SETTINGS_ITEM handler null-checks them. The environment item
		// shows the marked environment when IdAmbienteMarcado is 0 or more.
		menu.add(Menu.NONE, MENU_CONFIG, Menu.NONE, "Config");
		menu.add(Menu.NONE, LIST_BLUETOOTH_DEVICE, Menu.NONE, "Balanças Bluetooth");
		if(Global.PossuiLeitorMagnetico)
		{
			sub = menu.addSubMenu(Menu.NONE, SETTINGS_ITEM, Menu.NONE, "Magnético");
	        itemSubSaveLog = sub.add(Menu.NONE, SUB_SAVE_LOG_ITEM, Menu.NONE, "Ativar log.");
	        itemSubUseAutoConfigProfile = sub.add(1, SUB_USE_AUTOCONFIG_PROFILE, Menu.NONE, "Usar Auto Config.");
	        itemSubUseCommandToConnect = sub.add(1, SUB_USE_COMMAND_TO_CONNECT, Menu.NONE, "Comando para conectar");
	        itemSubLoadXML = sub.add(1,SUB_LOAD_XML, Menu.NONE, "Reload XML");

	        itemSubStartAutoConfig = sub.add(4, SUB_START_AUTOCONFIG, Menu.NONE, "Iniciar Auto Config");
	        itemSubStopAutoConfig = sub.add(6, SUB_STOP_AUTOCONFIG, Menu.NONE, "Parar Auto Config");

	        itemSubSaveLog.setCheckable(true);
	        itemSubUseAutoConfigProfile.setCheckable(true);
	        itemSubUseCommandToConnect.setCheckable(true);

	        itemSubLoadXML.setEnabled(true);
	        itemSubStartAutoConfig.setEnabled(true);
	        itemSubStopAutoConfig.setEnabled(true);
		}

		menu.add(Menu.NONE, MENU_SAIR, Menu.NONE, "Sair"); 
		if(Global.PermiteSelecionarAmbiente) {
			if(Global.getConfig().IdAmbienteMarcado > -1)
				ambienteMenu = menu.addSubMenu(Menu.NONE, MENU_AMBIENTE, Menu.NONE, "Amb.:" + Global.getConfig().DescrAmbienteMarcado);
			else
				ambienteMenu = menu.addSubMenu(Menu.NONE, MENU_AMBIENTE, Menu.NONE, "AMBIENTE");
		}
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Every item uses the button's id, so onContextItemSelected tells them apart by title
		// alone. Cliente appears only when client linking is on and a comanda can be read; if
		// getComanda throws, the code treats it as no comanda.
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("Outras Opções");
		Comanda c = null;
		try{
			c = Global.MesaAtual.getComanda();
		}
		catch(Exception e){
			
		}
		if(Global.VinculaCliente && c != null)
			menu.add(Menu.NONE, v.getId(), Menu.NONE, "Cliente");
		if(Global.PedeNome)
			menu.add(Menu.NONE, v.getId(), Menu.NONE, "Nome Cliente");
		if(Global.PedirPessoas == 1)
			menu.add(Menu.NONE, v.getId(), Menu.NONE, "Nro. Pessoas");
		menu.add(Menu.NONE, v.getId(), Menu.NONE, "Pré Conta");
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Titles are compared by reference with the same literals added in onCreateContextMenu, so
		// a title changed in one method must be changed in the other too. Returns false for any
		// title it does not handle.
		boolean selecionado = true;
		Global.VibraTecla();
		if (item.getTitle() == "Nome Cliente"){
			SetaNomeCliente();
		}
		else if (item.getTitle() == "Cliente"){
			Intent myIntent = new Intent(this,PesquisaCliente.class);
			startActivityForResult(myIntent, R.layout.pesquisacliente);
		}
		else if (item.getTitle() == "Nro. Pessoas") {
			SetaNroPessoas();
		}
		else if (item.getTitle() == "Pré Conta") {
			try{
				Global.MesaAtual.getComanda().SetPreConta();
				Toast.makeText(this, "Pré Conta solicitada, verifique na impressora",Toast.LENGTH_LONG).show();
			}
			catch(Exception e) {
				Dialogs.MostraMensagemErro(this, e);
			}
		}
		else {
			selecionado = false;
		}
		return selecionado;
	}	
	
	/**
	 * Does nothing when services are disabled. Otherwise ServicoFacade shows the list and sends
	 * its messages to this activity's handler.
	 */
	public void SelecionaServico() {
		if (Global.PermiteServico != Global.PermiteServicoTipo.Nenhum)
		{
			ServicoFacade sf = new ServicoFacade();
			sf.context = this;
			sf.handler = handler;
			sf.ShowListaServicos();				
		}
		
	}

	/**
	 * Needs a table with a nonzero id. When ComandaFacade.ComandaSelecionada is empty, the current
	 * comanda is used, unless none is selected outside mesa-only mode. After the count is entered,
	 * it is copied to MesaAtual and message 3 refreshes the labels.
	 */
	private void SetaNroPessoas() {
		if(Global.MesaAtual == null || Global.MesaAtual.idMesa == 0)
			Dialogs.MostraMensagem(this, "Selecione a mesa antes!","Comanda Eletrônica");
		else {
			ComandaFacade cf = new ComandaFacade();
	    	cf.context = this;
	    	cf.handler = handler;
	    	if(ComandaFacade.ComandaSelecionada == null) {
	    		if(!Global.MesaAtual.getComandaSelecionada() && Global.TipoComanda != TipoControleComanda.ControleMesaSemComanda) {
	    			Dialogs.MostraMensagem(this, "Selecione a comanda antes!","Comanda Eletrônica");
	    			return;
	    		}
	    		ComandaFacade.ComandaSelecionada = Global.MesaAtual.getComanda();
	    	}
	    	cf.PedeNumeroPessoas(this, ComandaFacade.ComandaSelecionada, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Global.MesaAtual.SetaNumeroPessoasComanda(ComandaFacade.ComandaSelecionada.NumeroPessoas);
					handler.sendEmptyMessage(3);
				}
			});
		}
	}
	
	//
	// CONFIGURACIONES DO LEITOR MAGNÉTICO
	//
	
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// An exception from any item becomes an Erro alert. Every item, handled or not, then
			// falls through to super, except the file-picker items, which return false when
			// external storage is not mounted.
			try
			{
		        switch (item.getItemId())
		        {
				case MENU_AMBIENTE:
					// The environment cannot change while an order is open. Otherwise the current
					// environment is saved in AmbienteAnterior so it can be restored if the reload
					// fails.
					if(Global.MesaAtual.getPedidoAberto()) {
						Dialogs.MostraMensagem(this, "Pedido aberto, não será possível trocar o Ambiente.");
					} else  {
						AmbienteAnterior = Global.Ambiente;
		    			Intent myIntent = new Intent(this, MenuAmbiente.class);
		    			myIntent.putExtra("IdAmbienteAtual", Global.getConfig().IdAmbienteMarcado);
		    			startActivityForResult(myIntent, R.layout.menuambiente); 
					}
					break;
				
					case MENU_SAIR:
						SairPrograma();
					break;
					
					case START_SWIPE_CARD :
						if (myUniMagReader != null)
						{
							myUniMagReader.startSwipeCard();
						}
					break;
					case LIST_BLUETOOTH_DEVICE:
						showBluetoothDeviceList();
						break;
					case MENU_CONFIG:
						int senha = Global.GetSenhaDiaria();
						Intent myIntent = new Intent(Principal.this, ConfigEdit.class);
						Principal.this.startActivity(myIntent);
					break;					
					// Opening the submenu syncs the three check marks with the stored flags,
					// because the toggles below read item.isChecked to decide the new state.
					case SETTINGS_ITEM :
						if (itemSubSaveLog != null)
						{
							itemSubSaveLog.setChecked(isSaveLogOptionChecked);
						}
						if (itemSubUseAutoConfigProfile != null)
						{
							itemSubUseAutoConfigProfile.setChecked(isUseAutoConfigProfileChecked);
						}
						if (itemSubUseCommandToConnect != null)
						{
							itemSubUseCommandToConnect.setChecked(isConnectWithCommand);
						}
					break;
					
					case SUB_SAVE_LOG_ITEM :
						// Turning the log on takes effect only while a swipe is running; otherwise
						// the item stays unchecked.
						if(item.isChecked())
						{
							myUniMagReader.setSaveLogEnable(false);
							item.setChecked(false);
							isSaveLogOptionChecked=false;
						}
						else
						{
							if (myUniMagReader.isSwipeCardRunning())
							{
								item.setChecked(true);
								myUniMagReader.setSaveLogEnable(true);
								isSaveLogOptionChecked=true;
							}
						}
					break;
					case SUB_USE_AUTOCONFIG_PROFILE:
						// Profile changes require a disconnected reader. Unchecking rebuilds the
						// reader without the profile; checking requires a profile already in the
						// database, or else a warning says auto-config must run first.
						if(!isReaderConnected)
						{
                            if (item.isChecked())
                            {
                        		item.setChecked(false);
                        		isUseAutoConfigProfileChecked = false;
                        		profileDatabase.uncheckOnUseAutoConfigProfile();
                                initializeReader();
                            }
                            else if (profileDatabase.updateProfileFromDB())
                            {
                        		profile = profileDatabase.getProfile();
                                item.setChecked(true);
                        		isUseAutoConfigProfileChecked = true;
                                profileDatabase.checkOnUseAutoConfigProfile();
                            }
                            else
                            {
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setTitle("Warning");
                                builder.setMessage("No profile found. Please run AutoConfig first.");

                                builder.setNegativeButton("OK",
                                    new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int which)
                                        {

                                        }
                                    });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
						}
						else
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setTitle("Aviso");
							builder.setMessage("Por favor, desconecte o leitor magnético para prosseguir.");

							builder.setNegativeButton("OK",
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{

									}
								});
							AlertDialog alert = builder.create();
							alert.show();
						}
					break;

					case SUB_USE_COMMAND_TO_CONNECT:
						if(!isReaderConnected) {
							// A checked item means the option is currently on. Switching it off
							// rebuilds the reader at once; switching it on first asks for
							// confirmation, because older reader models would not connect.
							if (item.isChecked()) {
								isConnectWithCommand = false;
								initializeReader();
							} else {
								AlertDialog.Builder builder = new AlertDialog.Builder(this);
								builder.setTitle("Caution");
								builder.setMessage("Please note that older generation of UniMag Readers (UniMag & UniMag Pro) won't be connected if this option checked.");
								builder.setNegativeButton("Cancel",
										new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialog, int which)
											{

											}
										});

								builder.setPositiveButton("OK",
										new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialog, int which)
											{
												isConnectWithCommand = true;
												initializeReader();
											}
										});

								AlertDialog alert = builder.create();
								alert.show();
							}
						}
						else
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setTitle("Informação");
							builder.setMessage("Por favor, desconecte o leitor magnético para alterar a configuração.");

							builder.setNegativeButton("OK",
									new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int which)
										{

										}
									});
							AlertDialog alert = builder.create();
							alert.show();
						}
						break;
					case SUB_LOAD_XML:
						{
			                // Needs mounted external storage. The picker opens at its root, and
			                // the result returns under REQUEST_GET_XML_FILE.
			                String strTmpFileName = getMyStorageFilePath();
			                if (null == strTmpFileName)
			                    return false;
			
                FileDialog fileDialog = new FileDialog();
                Intent intent;
                intent = new Intent(getBaseContext(), fileDialog.getClass());   
                intent.putExtra("START_PATH", Environment
					.getExternalStorageDirectory().getPath());
			
                startActivityForResult(intent, REQUEST_GET_XML_FILE);
			        }
			    break;
			    case SUB_LOAD_BIN:
			    {
			        String strTmpFileName = getMyStorageFilePath();
			        if (null == strTmpFileName)
			            return false;
	
                    FileDialog fileDialog = new FileDialog();
                    Intent intent;
                    intent = new Intent(getBaseContext(), fileDialog.getClass());   
                    intent.putExtra("START_PATH", Environment
							.getExternalStorageDirectory().getPath());
			
                    startActivityForResult(intent, REQUEST_GET_BIN_FILE);
			    }
				break;
				
			    case SUB_LOAD_ENCRYPTED_BIN:
			    {
			        String strTmpFileName = getMyStorageFilePath();
			        if (null == strTmpFileName)
			            return false;

                    FileDialog fileDialog = new FileDialog();
                    Intent intent;
                    intent = new Intent(getBaseContext(), fileDialog.getClass());   
                    intent.putExtra("START_PATH", Environment
							.getExternalStorageDirectory().getPath());
			
                    startActivityForResult(intent, REQUEST_GET_ENCRYPTED_BIN_FILE);
			    }
				break;
	
				case SUB_START_AUTOCONFIG :
					// Starts from the copied default XML, or from null when the copy failed.
					// Progress then appears in lblNome.
					String fileNameWithPath = getAutoConfigProfileFileFromRaw();
					if (!isFileExist(fileNameWithPath))
					{
						fileNameWithPath = null;
					}
					
					boolean startAcRet = myUniMagReader.startAutoConfig(fileNameWithPath, true);
	
					if (startAcRet)
					{
						lblNome.setVisibility(View.VISIBLE);
						lblNome.setText("");
				    	strProgressInfo = null;
				    	percent = 0;
				    	handler.post(doUpdateAutoConfigProgressInfo);
	
						autoconfig_running = true;
					}
				break;
				case SUB_STOP_AUTOCONFIG:
					// Stop applies only while auto-config runs. The reader is stopped, released
					// and rebuilt, and lblNome gets back its normal visibility.
					if(autoconfig_running) {
					if(!Global.VinculaCliente && !Global.PedeNome)
						lblNome.setVisibility(View.GONE);
					else
						lblNome.setVisibility(View.VISIBLE);
					lblNome.setText("");
						myUniMagReader.stopAutoConfig();
						myUniMagReader.unregisterListen();
						myUniMagReader.release();
						
						percent = 0;
						initializeReader();
						autoconfig_running = false;
					}
				break;
					
				case DELETE_LOG_ITEM:
					if (myUniMagReader != null)
					{
						myUniMagReader.deleteLogs();
					}
				break;
					
					case SUB_ATTACHED_TYPE:
				    {
				    	uniMagReader.ReaderType art = myUniMagReader.getAttachedReaderType();
				    	if (art == uniMagReader.ReaderType.UNKNOWN)
				    	{
				    	}
				    }
				    break;
	
					case SUB_SUPPORT_STATUS:
				    {
				    	for (uniMagReader.ReaderType type : uniMagReader.ReaderType.values())
				    	{
				    	}
				    }
				    break;
	
		        }
			}
			catch (Exception ex)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Erro");
				builder.setMessage(ex.getMessage());

				builder.setPositiveButton("OK", null);

				AlertDialog alert = builder.create();
				alert.show();
			}
			
			return super.onOptionsItemSelected(item);
		}

		/**
		 * Builds a fresh adapter for the chosen group and attaches it. Any failure shows the error
		 * and leaves the previous adapter in place.
		 */
		public void AtualizaGridProdutos(int IdGrupoProduto) {
			try {
			    	GrupoProduto grupoProduto = Global.DBLoadedData.getGrupoProduto(IdGrupoProduto);
			    	ProdutoAdapter adapter = new ProdutoAdapter(this, Click_Produtos, grupoProduto);
				    gridProdutos.setAdapter(adapter);
				    System.gc();
			}
			catch(Exception e) {
				Dialogs.MostraMensagemErro(this, e);
			}
			
		}

		/**
		 * A means open and F means closed; only A is drawn in white.
		 */
		private void MudaStatusPedidoTela(String status){
			lblStatusPedido.setText(status);
			if(status.equals("A"))
				lblStatusPedido.setTextColor(Color.WHITE);
				else
					lblStatusPedido.setTextColor(Color.GRAY);
				}
				
		/**
		 * Clears vendaProdutoAtual because the sale has finished.
		 */
		private void MudaStatusUltimoProdutoVendido(String text){
			Toast.makeText(this,text,Toast.LENGTH_LONG).show();
			vendaProdutoAtual = null;
		}

		/**
		 * Checks the comanda's current operation before saving. 0 or less continues, 1 asks
		 * whether to proceed, and 2 to 5 refuse, announce the cancel and reset the screen; values
		 * above 5 also refuse, with no status word. For example, operation 3 on comanda 12 reports
		 * comanda 12 as bloqueada and does not save. A null comanda counts as operation 0.
		 */
		private void FecharPedidoInicio(final Comanda comanda) {
			vendaProdutoAtual = null;
			Logger.Write("---->> Iniciando processo de fechamento do pedido <<----");
			
			try {
				Comanda rComanda = null;
				if(comanda == null)
					rComanda = Global.MesaAtual.getComanda();
				else
					rComanda = comanda;
				int operacao = 0;
				if(rComanda != null)
					operacao = rComanda.GetOperacao(rComanda.id_comanda);
				
				if(operacao <= 0) {
					FecharPedidoInicio2(rComanda);
					return;
				}

				String texto = "";
				switch(operacao) {
					case 1:
						texto = "em pré-conta";
						break;
					case 2:
						texto = "em pagamento";
						break;
					case 3:
						texto = "bloqueada";
						break;
					case 4:
						texto = "em pagamento por dispositivo móvel";
					break;
					case 5:
						texto = "paga por dispositivo móvel";
				}
				
				if(operacao == 1) {
					final Comanda finalComanda = rComanda;
					Dialogs.MostraPergunta(this, "Comanda ["+ rComanda.no_comanda +"] "+ texto +", prosseguir?" , "Comanda Eletrônica" , new DialogInterface.OnClickListener() { 
		    			public void onClick(DialogInterface dialog, int buttonId) {
		    				if(buttonId == DialogInterface.BUTTON_POSITIVE) {
		    					FecharPedidoInicio2(finalComanda);
		    				} 
		    			}
		    		});
				}
				else {
					Dialogs.MostraMensagem(this, "Comanda ["+ rComanda.no_comanda +"] "+ texto +". Pedido não será gravado." , "Comanda Eletrônica" );
					Toast.makeText(this, "Pedido Cancelado", Toast.LENGTH_SHORT).show();
					FecharPedidoAtualizaTela(false);
				}
			}
			catch (Exception e) 
			{
				Dialogs.MostraMensagemErro(this,e);
			}
			finally
			{
				Logger.Write("---->> Fim do processo de fechamento do pedido <<----");
			}
		}

		/**
		 * Fills DescrMesa in one of three ways before the limit check: with the locked table
		 * number, with a typed table when PedeMesa applies in comanda-only mode, or not at all. An
		 * empty typed number restarts from FecharPedidoInicio, and cancelling stops without
		 * saving.
		 */
		private void FecharPedidoInicio2(final Comanda comanda) {
			if(Global.AgrupaPedidoMesa && TAG_MESA_STATUS == TAG_MESA_BLOQ) {
				Global.MesaAtual.getComanda().DescrMesa = TAG_MESA_NUMERO;
				FecharValidaLimitesClienteEComanda(comanda);
			}
			else if(Global.PedeMesa && Global.TipoComanda == TipoControleComanda.SomenteControleComanda) {
				Dialogs.InputBox(this,"Informe o número da mesa:", new OnClickListenerPlus() {
					@Override
					public void onClick(DialogInterface dialog, int buttonId, String inputText) {
						if(buttonId == DialogInterface.BUTTON_POSITIVE) {
							if(inputText != null && !inputText.equals(""))
							{
								Logger.Write("\t{Mesa "+ inputText +"}");
								Global.MesaAtual.getComanda().DescrMesa = inputText;
								FecharValidaLimitesClienteEComanda(comanda);
							}
							else
								FecharPedidoInicio(comanda);
						
						}
						else
						{
							Logger.Write("\t{Cancelou}");
						}
					}
				});
			}
			else {
				FecharValidaLimitesClienteEComanda(comanda);				
			}
		}

		/**
		 * Limits are checked only when a comanda is given and either client-limit checking with
		 * client linking, or prepaid credit checking, is enabled. A blocked order shows the excess
		 * and never reaches FecharPedidoContinua.
		 */
		private void FecharValidaLimitesClienteEComanda(final Comanda comanda) {
			if(((Global.ValidaLimiteCliente && Global.VinculaCliente) || Global.ValidaLimiteCreditoComanda) && comanda != null) {
				Cliente cl = new Cliente();
				double curTotalComanda, curExcede;
				try{ 
					curTotalComanda = comanda.getSomaTotalComanda();
					curExcede = 0;
					
					if(Global.ValidaLimiteCliente || (Global.ValidaLimiteCreditoComanda && comanda.TipoCartao == Global.TipoDoCartao.PrePago)) {
						if(Global.UtilizaCredito && Global.ValidaLimiteCreditoComanda && comanda.TipoCartao == Global.TipoDoCartao.PrePago){
							// Prepaid case. With tolerance 5, comanda total 50, unsaved items 30
							// and consumption 40, the result is (5 + 50) - (30 + 40) = -15, so the
							// order is blocked as exceeding by 15.00 when the card types match
							// below.
							curExcede = (Global.ValorTolerancia + curTotalComanda) - (comanda.getVlTotalComandaNaoGravado() + comanda.ValorConsumo);
							if(curExcede < 0) {
								// Blocks when the tablet takes only prepaid cards, or takes both
								// kinds and this comanda is prepaid. Otherwise a negative result
								// is let through.
								if(Global.TipoCartao == Global.TipoDoCartao.PrePago || (comanda.TipoCartao == Global.TipoDoCartao.PrePago && Global.TipoCartao == Global.TipoDoCartao.PosPrePago)){
									curExcede = Global.Abs(curExcede);
									Dialogs.MostraMensagem(Principal.this, "Pedido não permitido, situação: L01\n" + "Excede em: " + Global.FormatNumber(curExcede, "0.00"));
									return;
								}
							}
						}
						else {
							if(comanda.IdCliente > 0) {
								// Client-limit case. With 30 unsaved, TotalComanda 100, limit 120,
								// tolerance 5 and consumption 0, 130 > 125, so the situation
								// becomes 0 and the excess 5.00.
								ClienteCredito clr = cl.ValidaLimiteCliente(comanda);
								double somaGeralComanda = comanda.getVlTotalComandaNaoGravado() + clr.TotalComanda;
								if (somaGeralComanda > clr.Limite + Global.ValorTolerancia + comanda.ValorConsumo) {
									clr.Situacao = 0;
									curExcede = (somaGeralComanda) - clr.Limite - Global.ValorTolerancia - comanda.ValorConsumo;
								}
								// A situation of 0 returned by ValidaLimiteCliente itself also
								// blocks, showing an excess of 0.00 when the sum stayed within the
								// limit.
								if(clr.Situacao == 0) {
									curExcede = Global.Abs(curExcede);
									Dialogs.MostraMensagem(Principal.this, "Pedido não permitido, situação: L01\n" + "Excede em: " + Global.FormatNumber(curExcede, "0.00"));
									return;
								}
							}
						}
					}
				} catch (Excecao ex) {
					Dialogs.MostraMensagemErro(Principal.this, ex);
					return;
				}
			}
			FecharPedidoContinua(comanda);
		}

		/**
		 * Shows the wait dialog, then saves on a new thread so the UI stays responsive. Success
		 * sends 1 and failure sends the exception with what -1; handler shows either outcome on
		 * the UI thread, and both paths close the wait dialog.
		 */
		private void FecharPedidoContinua(final Comanda comanda) {
			Dialogs.MostraAguarde(this, "Gravando pedido...");
			
			new Thread(new Runnable() {
			    public void run() {
			    	try {
						// The boolean tells FecharPedido whether a table lock is active.
						Global.MesaAtual.FecharPedido((TAG_MESA_STATUS == TAG_MESA_BLOQ), comanda);
						handler.sendEmptyMessage(1);
					}
					catch(Exception err) {
						Message msg = handler.obtainMessage(-1, err);
						handler.sendMessage(msg);
					}
			    }
			}).start();
		}

		/**
		 * Starts a fresh table with no order open. Without limpaPedidoPadrao, the default order's
		 * items are added again. Cancelling passes true so they are not.
		 */
		private void FecharPedidoAtualizaTela(boolean limpaPedidoPadrao) {
			// mPedidoAberto is cleared first, so manual comanda entry and table release work
			// again.
			mPedidoAberto = false;
			Global.MesaAtual = new Mesa();
			lblNoComanda.setText("0000");
			AtualizaLabelsEControlesCfeStatus();
			Dialogs.FechaAguarde();
			vendaProdutoAtual = null;
			// Sem limpar o pedido padrao, ele e carregado novamente
			if (!limpaPedidoPadrao) {
				inicializaPedidoPadrao();
				return;
			}

	}
		
		/**
		 * Only a positive answer resets both order flags and clears the screen. It passes true so
		 * the default order is not loaded again.
		 */
		private void CancelarPedidoInicio() {
			Dialogs.MostraPergunta(this, "Deseja cancelar o pedido atual?", "Cancelamento Pedido", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int buttonId) {
					if(buttonId == DialogInterface.BUTTON_POSITIVE) {
						mPedidoEmFechamento = false;
						mPedidoAberto = false;
						Toast.makeText(Principal.this, "Pedido Cancelado", Toast.LENGTH_SHORT).show();
						FecharPedidoAtualizaTela(true);
					}
				}
			});
		}
		
		/**
		 * O is green, C blue, R yellow and F red; any other state keeps the previous colour.
		 */
		private void DB_StateChange(String state) {
			lblStatusServidor.setText(state);
			if(state.equals("O"))
				lblStatusServidor.setTextColor(Color.GREEN);
			else if(state.equals("C"))
				lblStatusServidor.setTextColor(Color.BLUE);
			else if(state.equals("R"))
				lblStatusServidor.setTextColor(Color.YELLOW);
			else if(state.equals("F"))
				lblStatusServidor.setTextColor(Color.RED);
		}
		
		@Override
	    public void onBackPressed() {
			SairPrograma();
		}
		
		/**
		 * Exit is refused while a grouped table is locked. On confirmation, Global.WifiUnLock is
		 * called and the reader is unregistered, stopped and released before finish.
		 */
		private void SairPrograma() {
			Global.VibraTecla();
			
			if(TAG_MESA_STATUS == TAG_MESA_BLOQ && Global.AgrupaPedidoMesa) {
				Dialogs.MostraMensagem(this,"Você deve desbloquear a Mesa ["+ TAG_MESA_NUMERO +"] antes de encerrar o programa!","Comanda Eletrônica");
			} else {
				Dialogs.MostraPergunta(this, "Deseja sair do programa?", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == DialogInterface.BUTTON_POSITIVE){
							Global.VibraOK();
							Global.WifiUnLock();
							isExitButtonPressed=true;
					        if (myUniMagReader != null)
					    	{
					    		myUniMagReader.unregisterListen();
					            myUniMagReader.stopSwipeCard();
					            myUniMagReader.release();
					    	}
							finish();
						}
					}
				});
			}
		}
	
		/**
		 * The profile database exists only together with the reader, so it is closed inside the
		 * reader check. After the receivers are removed and the scale is disconnected
		 * synchronously, System.exit ends the whole process.
		 */
		@Override
		protected void onDestroy() {
	        if (myUniMagReader != null)
	    	{
				profileDatabase.closeDB();
	    		myUniMagReader.unregisterListen();
	            myUniMagReader.stopSwipeCard();
	            myUniMagReader.release();
	    	}
	        // broadcast de estado do bluetooth
			broadcastInfoBluetoothState(false);
			// broadcast de estado da balanca
			broadcastInfoBalancaBluetooth(false);
			// broadcast de receipt responses da balanca
			broadcastBalancaReceiver(false);
			broadcastLicenseValidate(false);
			// desconnecta a balanca
			if(Global.Balanca != null)
			{
				Global.BTManager.DisconnectDeviceSync(Global.Balanca.getBluetoothDevice());
			}
			
			super.onDestroy();
			System.runFinalizersOnExit(true);
	        System.exit(0);
		}

	    /**
	     * Releases any old reader, builds a new one and copies the default XML from resources.
	     * With the auto-config option on and a stored profile, connection is posted with that
	     * profile; with the option on and no stored profile, neither connection nor XML loading
	     * happens; with the option off, the XML is loaded, or null when the copy is missing.
	     * Finally the firmware tool and the reader are tied to each other in both directions.
	     */
	    private void initializeReader()
	    {
	    	if (myUniMagReader != null)
	    	{
        		myUniMagReader.unregisterListen();
                myUniMagReader.release();
	    		myUniMagReader = null;
	    	}

	    	if (isConnectWithCommand) {
				myUniMagReader = new uniMagReader(this, this, true);
			} else {
				myUniMagReader = new uniMagReader(this, this);
			}
	    	myUniMagReader.setVerboseLoggingEnable(true);
	    	myUniMagReader.registerListen();

	    	String fileNameWithPath = getConfigurationFileFromRaw();
	    	if (! isFileExist(fileNameWithPath))
	    	{
	    		fileNameWithPath = null;
	    	}
	    	
	    	if (isUseAutoConfigProfileChecked)
	    	{
	    		if (profileDatabase.updateProfileFromDB())
	    		{
	            	profile = profileDatabase.getProfile();
	    			handler.post(doConnectUsingProfile);
	    		}
	    	}
	    	else
	    	{
	    		// Loading configuration xml file
	    		myUniMagReader.setXMLFileNameWithPath(fileNameWithPath);
	    		myUniMagReader.loadingConfigurationXMLFile(true);
	    	}

	    	firmwareUpdateTool = new uniMagSDKTools(this, this);
	    	firmwareUpdateTool.setUniMagReader(myUniMagReader);
	    	myUniMagReader.setSDKToolProxy(firmwareUpdateTool.getSDKToolProxy());
	    }

	    /**
	     * Both this method and getAutoConfigProfileFileFromRaw copy the same default resource.
	     */
	    private String getConfigurationFileFromRaw()
	    {
	    	String fileName = "idt_unimagcfg_default.xml";
	    	return getXMLFileFromRaw(fileName);
	    }

	    private String getAutoConfigProfileFileFromRaw()
	    {
	    	String fileName = "idt_unimagcfg_default.xml";
	    	return getXMLFileFromRaw(fileName);
	    }

	    /**
	     * Reads the whole raw resource, using available() as its size, replaces the private file
	     * of the same name, and returns that file's absolute path under getFilesDir. The resource
	     * read is fixed, and both callers pass its matching name. Any I/O failure returns null.
	     */
	    private String getXMLFileFromRaw(String fileName)
	    {
	    	byte[] buffer = null;
	    	InputStream in = null;
	    	FileOutputStream fout = null;
	    	String fileNameWithPath = fileName;

	    	try
	    	{
	    		in = getResources().openRawResource(R.raw.idt_unimagcfg_default);
	    		int length = in.available();
				buffer = new byte[length];
				in.read(buffer);
				in.close();

				deleteFile(fileNameWithPath);
				fout = openFileOutput(fileNameWithPath, MODE_PRIVATE);
				fout.write(buffer);
				fout.close();

    			File fileDir = getFilesDir();
    			fileNameWithPath = fileDir.getParent() + File.separator + fileDir.getName();
    			fileNameWithPath += File.separator + "idt_unimagcfg_default.xml";
	    	}
	    	catch (Exception e)
	    	{
	    		e.printStackTrace();
    			fileNameWithPath = null;
	    	}

	    	return fileNameWithPath;
	    }

	    /**
	     * Empty input gives null. Otherwise each byte becomes two lowercase hex digits with no
	     * separators, so {0x0a, -1} becomes 0aff.
	     */
	    private String getHexStringFromBytes(byte[] data)
	    {
	         String hexString;

	         if (data.length <= 0)
	         {
	              hexString = null;
	         }
	         else
	         {
	              StringBuffer sb = new StringBuffer();
	              for (int i = 0; i < data.length; i++)
	              {
	                   String fix = Integer.toHexString(0xFF & data[i]);
	                   if (1 == fix.length())
	                        fix = "0"+fix;

	                   sb.append(fix);
	              }
	              hexString = sb.toString();
	         }

	         return hexString;
	    }

		/**
		 * Inverse of getHexStringFromBytes. An odd length or any non-hex pair returns null, so
		 * 0aff gives {0x0a, -1} while 0af gives null.
		 */
		public byte[] getBytesFromHexString(String strHexData)
		{
			byte[] byteData;

			if (1 == (strHexData.length() % 2))
			{
				byteData = null;
			}
			else
			{
				byteData = new byte[strHexData.length() / 2];

				try
				{
					for(int i = 0; i < strHexData.length() / 2; i++)
					{
						byteData[i] = (byte)Integer.parseInt(strHexData.substring(2*i, 2*(i+1)), 16);
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					byteData = null;
				}
			}

			return byteData;
	    }

	    /**
	     * Returns null unless external storage is mounted; the menu items treat null as a reason
	     * to stop.
	     */
	    private static String getMyStorageFilePath()
	    {
	        String path = null;
	        if (isStorageExist())
	        {
	            path = Environment.getExternalStorageDirectory().toString();
	        }

	        return path;
	    }

	    /**
	     * A null path counts as a missing file.
	     */
	    private boolean isFileExist(String path)
	    {
	    	boolean ret = false;

	        if (null != path)
	        {
	            File file = new File(path);
	            if (file.exists())
	            {
	            	ret = true;
	            }
	        }

	        return ret;
	    }

	    private static boolean isStorageExist()
	    {
	        return Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED);
	    }

	    private long getCurrentTime()
	    {
	        return System.currentTimeMillis();
	    }


	    /**
	     * The difference is cast to int before the division, then split into hours, minutes and
	     * seconds without zero padding: 3723000 ms gives 1:2:3.
	     */
	    private String getTimeInfo(long timeBase)
	    {
	        int time = (int)(getCurrentTime() - timeBase) / 1000;//秒数
	        int hour = time / 3600;
	        int min = time % 3600 / 60;
	        int sec = time % 60;
	        return hour + ":" + min + ":" + sec;
	    }

	    /**
	     * Seconds as a float with six decimals; for example, 1500 ms gives 1.500000.
	     */
	    private String getTimeInfoMs(long timeBase)
	    {
	        float time = (float)(getCurrentTime() - timeBase) / 1000;
	        return String.format("%03f", time);
	    }

		/**
		 * hideTopDialog always nulls dlgTopShow first, so a new dialog is built on each call,
		 * showing popupDialogMsg. The key listener consumes every key except Back, which
		 * UniMagTopDialog then also declines.
		 */
		private void showTopDialog(String strTitle)
		{
			hideTopDialog();
			if(dlgTopShow == null)
				dlgTopShow = new UniMagTopDialog(this);
			try
			{
				dlgTopShow.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
				dlgTopShow.setTitle("Comanda Eletrônica");
				dlgTopShow.setContentView(R.layout.dlgtopview);
				TextView myTV = (TextView)dlgTopShow.findViewById(R.id.TView_Info);
				myTV.setText(popupDialogMsg);

				dlgTopShow.setOnKeyListener(new DialogInterface.OnKeyListener()
				{
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
					{
						if (keyCode == KeyEvent.KEYCODE_BACK)
						{
							return false;
						}

						return true;
					}
				});

				dlgTopShow.show();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				// On failure the reference is dropped, so the next call starts over.
				dlgTopShow = null;
			}
		}

		/**
		 * Nulls the field even when dismiss throws.
		 */
		private void hideTopDialog()
		{
			if (dlgTopShow != null)
			{
				try
				{
					dlgTopShow.hide();
					dlgTopShow.dismiss();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}

				dlgTopShow = null;
			}
		}

	    /**
	     * Both buttons only dismiss the dialog; the warning text and the two-button layout are
	     * fixed.
	     */
	    private void showYesNoDialog()
	    {
	    	hideSwipeTopDialog();

	    	try
	    	{
		        if(dlgYESNOTopShow == null)
		        	dlgYESNOTopShow = new UniMagTopDialogYESNO(this);
	        	dlgYESNOTopShow.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
	        	dlgYESNOTopShow.setTitle("Warning");
	        	dlgYESNOTopShow.setContentView(R.layout.dlgtopview2bnt);
	        	TextView myTV = (TextView)dlgYESNOTopShow.findViewById(R.id.TView_Info);
	        	myTV.setTextColor(0xFF0FF000);
	        	Button myBtnYES = (Button)dlgYESNOTopShow.findViewById(R.id.btnYes);
	        	Button myBtnNO = (Button)dlgYESNOTopShow.findViewById(R.id.btnNo);
	        	myTV.setText("Upgrading the firmware might cause the device to not work properly. \nAre you sure you want to continue? ");
        		myBtnYES.setOnClickListener(new View.OnClickListener()
        		{

                    @Override
                    public void onClick(View v)
                    {
                    	dlgYESNOTopShow.dismiss();
                    }
        		});
        		myBtnNO.setOnClickListener(new View.OnClickListener()
        		{

                    @Override
                    public void onClick(View v)
                    {
                    	dlgYESNOTopShow.dismiss();
                    }
        		});

        		dlgYESNOTopShow.setOnKeyListener(new DialogInterface.OnKeyListener()
        		{
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                    {
                        if (keyCode == KeyEvent.KEYCODE_BACK)
                            return false;
                        return true;
                    }
        		});

        		dlgYESNOTopShow.show();
	    	}
	    	catch (Exception ex)
	    	{
	    		ex.printStackTrace();
	    	}
	    }

	    /**
	     * Shows popupDialogMsg as the title, plus a Cancel button. Cancel stops the swipe and, if
	     * the dialog still exists, clears the card data, closes the dialog and posts manual
	     * comanda entry.
	     */
	    private void showSwipeTopDialog()
	    {
	    	hideSwipeTopDialog();

	    	try
	    	{
		        if(dlgSwipeTopShow == null)
		        	dlgSwipeTopShow = new UniMagTopDialog(this);
	        	dlgSwipeTopShow.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
	        	dlgSwipeTopShow.setTitle(popupDialogMsg);
	        	dlgSwipeTopShow.setContentView(R.layout.dlgswipetopview);
	        	TextView myTV = (TextView)dlgSwipeTopShow.findViewById(R.id.TView_Info);
	        	Button myBtn = (Button)dlgSwipeTopShow.findViewById(R.id.btnCancel);
	        	myTV.setText("");
	        	myBtn.setOnClickListener(new View.OnClickListener()
	        	{

                    @Override
                    public void onClick(View v)
                    {
        				myUniMagReader.stopSwipeCard();
        				if(dlgSwipeTopShow != null) {
        					msrData = null;
        					handler.post(doUpdateStatus);
        					dlgSwipeTopShow.dismiss();
        					handler.post(doComandaManualmente);
        				}
                    }
	        	});

        		dlgSwipeTopShow.setOnKeyListener(new DialogInterface.OnKeyListener()
        		{
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                    {
                        if (keyCode == KeyEvent.KEYCODE_BACK)
                            return false;
                        return true;
                    }
        		});

        		dlgSwipeTopShow.show();
	    	}
	    	catch (Exception ex)
	    	{
	    		ex.printStackTrace();
	    	}
	    }

	    /**
	     * Does nothing when no swipe dialog exists. Otherwise it closes the dialog and clears the
	     * field, so the next show builds a new one.
	     */
	    private void hideSwipeTopDialog()
	    {
	    	try
	    	{
		    	if (dlgSwipeTopShow != null)
		    	{
		    		dlgSwipeTopShow.hide();
		    		dlgSwipeTopShow.dismiss();
		    		dlgSwipeTopShow = null;
		    	}
	    	}
	    	catch (Exception ex)
	    	{
	    		ex.printStackTrace();
	    	}
	    }

	    private void showDialog(String mensagem)
	    {
	    	try
	    	{
		        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setTitle("Comanda Eletrônica");
		        builder.setMessage(mensagem);
		        builder.setPositiveButton("Ok",
		            new DialogInterface.OnClickListener()
		            {
					public void onClick(DialogInterface dialog , int which)
		                {
		                    dialog.dismiss();
		                }
		            });

		        AlertDialog alert = builder.create();
		        alert.show();
	    	}
	    	catch (Exception ex)
	    	{
	    		ex.printStackTrace();
	    	}
	    }

	    /**
	     * Posted runnables run on the main looper in posting order, so both dialogs are hidden
	     * before the connecting dialog appears.
	     */
	    @Override
	    public void onReceiveMsgToConnect()
	    {
	    	handler.post(doHideTopDlg);
	    	handler.post(doHideSwipeTopDlg);
	    	popupDialogMsg = "Conectando leitor magnético...";
	    	handler.post(doShowTopDlg);
	    }

	    /**
	     * Posts the UI updates in order, then reads the reader's details for a long toast. lblNome
	     * was used for auto-config progress, so its normal visibility and empty text are restored
	     * here.
	     */
	    @Override
	    public void onReceiveMsgConnected()
	    {
	        isReaderConnected = true;


	        if (percent != 0)
	        {
	        	percent = 0;
	        }
	        strProgressInfo = null;

	        handler.post(doHideTopDlg);
	        handler.post(doHideSwipeTopDlg);
	        handler.post(doUpdateTV);
	        handler.post(doUpdateToast);
	        msrData=null;
	        handler.post(doUpdateStatus);
	        handler.post(doUpdateAutoConfigProgressInfo);

	        // Show manufaturer, version, model and device infos.
	        String strManufacture = myUniMagReader.getInfoManufacture();
	        String strModel = myUniMagReader.getInfoModel();
	        String strDevice = myUniMagReader.getSDKVersionInfo();

	        Toast.makeText(this, "Leitor magnético conectado: " + strManufacture + " / "+strModel, Toast.LENGTH_LONG).show();
	        
	        if(!Global.VinculaCliente && !Global.PedeNome)
	        	lblNome.setVisibility(View.GONE);
	    	else
	    		lblNome.setVisibility(View.VISIBLE);
	        lblNome.setText("");
	    }

	    /**
	     * Resets every reader-related flag, including auto-config, so a reconnect starts from a
	     * reset state.
	     */
	    @Override
	    public void onReceiveMsgDisconnected()
	    {
	        percent = 0;
	    	strProgressInfo = null;
	        isReaderConnected = false;
	        isWaitingForCommandResult = false;
	        autoconfig_running = false;

	    	handler.post(doHideTopDlg);
	    	handler.post(doHideSwipeTopDlg);

	        Toast.makeText(this, "Leitor magnético desconectado!", Toast.LENGTH_LONG).show();
	    }

	    /**
	     * Ends the waiting state, marks the swipe as finished, and hides both dialogs.
	     */
	    @Override
	    public void onReceiveMsgTimeout(String strTimeoutMsg)
	    {
	        isWaitingForCommandResult = false;
	        enableSwipeCard = true;
	    	handler.post(doHideTopDlg);
	    	handler.post(doHideSwipeTopDlg);
	        Toast.makeText(this, "Não foi encontrado leitor magnético: Timeout!", Toast.LENGTH_LONG).show();
	        msrData=null;
	        handler.post(doUpdateStatus);
	    }

	    /**
	     * Replaces any open dialog with the swipe prompt.
	     */
	    @Override
	    public void onReceiveMsgToSwipeCard()
	    {
	    	handler.post(doHideTopDlg);
	    	handler.post(doHideSwipeTopDlg);
	   		popupDialogMsg = "Passe o cartão...";
	   		handler.post(doShowSwipeTopDlg);
	    }

	    @Override
	    public void onReceiveMsgCommandResult(int commandID, byte[] btResult)
	    {
	    }

	    /**
	     * Only bit 0x04 of the flag is kept, so flag is either 0x00 or 0x04, and either branch
	     * decodes cardData with the platform charset.
	     */
	    @Override
	    public void onReceiveMsgCardData(byte cardDataFlag, byte[] cardData)
	    {
	        byte flag = (byte)(cardDataFlag & ((byte)0x04));
	        if (flag == (byte)0x00)
	        {
	        	strMsrData = new String(cardData);
	        }

	        if (flag == (byte)0x04)
	        {
	        	strMsrData = new String(cardData);
	        }

	        // msrData gets its own copy of the bytes.
	        msrData = new byte[cardData.length];
	        System.arraycopy(cardData, 0, msrData, 0, cardData.length);

	        enableSwipeCard = true;
	    	handler.post(doHideTopDlg);
	    	handler.post(doHideSwipeTopDlg);
	    	// Data with no ? restarts the swipe directly.
	    	if(strMsrData.contains("?")) {
	        	String nro = "";
				// Captures the digits between a leading %, | or ; and a ?. Every match must carry
				// the same number: %123?;123? yields 123, while %123?;456? resets the result to
				// empty and asks for another swipe.
				Pattern p = Pattern.compile("([\\%|\\;])(\\d+)(\\?)");
				Matcher m = p.matcher(strMsrData.trim());
				while (m.find()){
					// A second match with a different number ends the loop with an empty result.
					if(!nro.equals(m.group(2)) && !nro.equals("")) { 
						nro = "";
						break;
					}
					else
						nro = m.group(2);
				}
				if(!nro.equals("")){
					Toast.makeText(this, "Comanda: " + nro,Toast.LENGTH_SHORT).show();
	        		ComandaFacade cf = new ComandaFacade();
	        		ComandaFacade.RecemCriada = false;
	    			cf.context = this;
	    			cf.handler = handler;
	    			// Integer.parseInt throws NumberFormatException when the digits exceed
	    			// 2147483647, so a very long track number shows that error.
	    			try {
	    				cf.ComandaButtonClick(Integer.parseInt(nro));
	    			} catch (Exception e) {
	    				Dialogs.MostraMensagemErro(this, e);
	    			}
	        	}
	        	else {
	        		myUniMagReader.startSwipeCard();				        		
	        	}
	    	}
	    	else {
	    		myUniMagReader.startSwipeCard();			
	    	}
	    }

	    /**
	     * Clears the displayed card data while the reader decodes.
	     */
	    @Override
	    public void onReceiveMsgProcessingCardData()
	    {
	    	msrData = null;
	    	handler.post(doUpdateStatus);
	    }

	    /**
	     * Handled like a timeout, but with a calibration notice.
	     */
	    @Override
	    public void onReceiveMsgToCalibrateReader()
	    {
	        isWaitingForCommandResult = false;
	        enableSwipeCard = true;

	    	handler.post(doHideTopDlg);
	    	handler.post(doHideSwipeTopDlg);
	        Toast.makeText(this, "Necessário calibrar o leitor!",  Toast.LENGTH_LONG).show();
	        msrData=null;
	        handler.post(doUpdateStatus);
	    }

	    /**
	     * The failure text becomes the alert that doShowTimeoutMsg shows.
	     */
	    @Override
	    public void onReceiveMsgSDCardDFailed(String strSDCardFailed)
	    {
	    	popupDialogMsg = strSDCardFailed;
	    	handler.post(doHideTopDlg);
	    	handler.post(doHideSwipeTopDlg);
	    	handler.post(doShowTimeoutMsg);
	    }

		/**
		 * Reconnects with a stored profile when the database has one, then calls
		 * startAutoConfig(false) in either case.
		 */
		@Override
		public void onReceiveMsgFailureInfo(int errorCode, String strMessage)
		{
			isWaitingForCommandResult = false;

			if (profileDatabase.updateProfileFromDB()) {
				profile = profileDatabase.getProfile();
				handler.post(doConnectUsingProfile);
			} else {
				msrData = null;
				handler.post(doUpdateStatus);
			}

			myUniMagReader.startAutoConfig(false);
		}

		/**
		 * Writes percent and strProgressInfo, which doUpdateAutoConfigProgress then shows; a value
		 * of 40 gives Auto Config: 40%.
		 */
		@Override
		public void onReceiveMsgAutoConfigProgress(int progressValue) {
			Log.d("Demo Info >>>>> AutoConfigProgress", "v = " +
					String.valueOf(progressValue));

			percent = progressValue;
			statusText = "Searching the configuration automatically, " + String.valueOf(progressValue) + "% finished.";

			strProgressInfo = "Auto Config: " + percent + "%";

			msrData = null;
			handler.post(doUpdateAutoConfigProgress);
		}
		
		@Override
		public void onReceiveMsgAutoConfigProgress(int iProgressValue, double dTimeElapsed, String strProfileName) {
			strProgressInfo = "Auto Config: " + iProgressValue + "%";
			Log.d("**__@__**", "demo = " + strProgressInfo);
			handler.post(doUpdateAutoConfigProgressInfo);
		}

		/**
		 * Saves the found profile to the database before posting the connection, so a later
		 * initializeReader with the auto-config option on can reuse it.
		 */
		@Override
		public void onReceiveMsgAutoConfigCompleted(StructConfigParameters profile) {
			Log.d("Demo Info >>>>> AutoConfigCompleted", "A profile has been found, trying to connect...");
			
			autoconfig_running = false;
			this.profile = profile;
			profileDatabase.setProfile(profile);
			profileDatabase.insertResultIntoDB();
			handler.post(doConnectUsingProfile);
		}

		/**
		 * Grants permission ids 0, 1, 2 and 4 and refuses any other id, such as 3.
		 */
		@Override
        public boolean getUserGrant(int permissionID, String strMessage)
        {
            boolean getUserGranted = false;
            switch (permissionID)
            {
	            case 0:
	            	getUserGranted = true;
	            	break;
	            case 1:
	            	getUserGranted = true;
	            	break;
	            case 2:
	            	getUserGranted = true;
	            	break;
	            case 4:
	            	getUserGranted = true;
	            	break;
            }

            return getUserGranted;
        }

		@Override
		public void onReceiveMsgChallengeResult(int resultCode, byte[] data) {
		}

		@Override
		public void onReceiveMsgUpdateFirmwareProgress(int progressValue) {
		}

		@Override
		public void onReceiveMsgUpdateFirmwareResult(int result) {
		}
		
		/**
		 * For Back, Home and Search, the key methods return false without reaching Dialog's own
		 * handling, so those keys do not act on the dialog; all other keys behave normally.
		 */
		private class UniMagTopDialog extends Dialog
		{
			public UniMagTopDialog(Context context)
			{
				super(context);
			}

			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event)
			{
				if (keyCode != KeyEvent.KEYCODE_BACK &&
						KeyEvent.KEYCODE_HOME != keyCode &&
						KeyEvent.KEYCODE_SEARCH != keyCode)
				{
					return super.onKeyDown(keyCode, event);
				}
				else
				{
					return false;
				}
			}

			@Override
			public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event)
			{
				if (keyCode != KeyEvent.KEYCODE_BACK &&
						KeyEvent.KEYCODE_HOME != keyCode &&
						KeyEvent.KEYCODE_SEARCH != keyCode)
				{
					return super.onKeyMultiple(keyCode, repeatCount, event);
				}
				else
				{
					return false;
				}
			}

			@Override
			public boolean onKeyUp(int keyCode, KeyEvent event)
			{
				if (keyCode != KeyEvent.KEYCODE_BACK &&
						KeyEvent.KEYCODE_HOME != keyCode &&
						KeyEvent.KEYCODE_SEARCH != keyCode)
				{
					return super.onKeyUp(keyCode, event);
				}
				else
				{
					return false;
				}
			}
		}
		
		/**
		 * Applies the same key filtering as UniMagTopDialog, for the two-button firmware warning.
		 */
		private class UniMagTopDialogYESNO extends Dialog
		{
			public UniMagTopDialogYESNO(Context context)
			{
				super(context);
			}

			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event)
			{
				if (keyCode != KeyEvent.KEYCODE_BACK &&
						KeyEvent.KEYCODE_HOME != keyCode &&
						KeyEvent.KEYCODE_SEARCH != keyCode)
				{
					return super.onKeyDown(keyCode, event);
				}
				else
				{
					return false;
				}
			}

			@Override
			public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event)
			{
				if (keyCode != KeyEvent.KEYCODE_BACK &&
						KeyEvent.KEYCODE_HOME != keyCode &&
						KeyEvent.KEYCODE_SEARCH != keyCode)
				{
					return super.onKeyMultiple(keyCode, repeatCount, event);
				}
				else
				{
					return false;
				}
			}

			@Override
			public boolean onKeyUp(int keyCode, KeyEvent event)
			{
				if (keyCode != KeyEvent.KEYCODE_BACK &&
						KeyEvent.KEYCODE_HOME != keyCode &&
						KeyEvent.KEYCODE_SEARCH != keyCode)
				{
					return super.onKeyUp(keyCode, event);
				}
				else
				{
					return false;
				}
			}

		}

		/** NFC Handler **/
		public void startNFCBroadcastReceiver(boolean register)
		{
			// One receiver serves both NFC actions, and unregistering removes it for both.
			if(register)
			{				
				Global.NotificadorAcoes.registerReceiver(nfcNotificationReceiver, "solmevia.comandaeletronica.nfc.ACTION_MESSAGE_INFO");
				Global.NotificadorAcoes.registerReceiver(nfcNotificationReceiver, "solmevia.comandaeletronica.nfc.ACTION_TAG_DISCOVERED");
			}
			else
			{
				Global.NotificadorAcoes.unregisterReceiver(nfcNotificationReceiver);
			}
		}
    /**
     * Opens PedidoSuccess as the visual signal that a tag was read while a default order is in
     * use.
     */
    private void blinkScreen() {
        Intent intent = new Intent(Principal.this, PedidoSuccess.class);
        startActivity(intent);

    }
}
