package solmevia.comandaeletronica.common;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * The tablet's Bluetooth: its adapter, the paired devices, and the connection to the scale.
 */
public class BluetoothManager {
    private BluetoothAdapter adapter;

    public void Start() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null)
            throw new Excecao("O dispositivo não possui Bluetooth.");
    }

    public BluetoothAdapter getBTAdapter() {
        return adapter;
    }

    /**
     * Lists the paired devices to the listener.
     */
    public void ListDevices(BluetoothSearchDevices.ISearchBluetoothListener listener) {
        Start();
        new BluetoothSearchDevices(listener).Pesquisa(adapter);
    }

    public void ConnectToDevice(BluetoothDevice device) {
        Global.Balanca.Conectar(device);
    }

    public void DisconnectDeviceSync(BluetoothDevice device) {
        if (device != null && device.equals(Global.Balanca.getBluetoothDevice()))
            Global.Balanca.Desconectar();
    }
}
