package solmevia.comandaeletronica.common;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import solmevia.comandaeletronica.data.IBluetoothDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the paired Bluetooth devices and tells the listener.
 */
public class BluetoothSearchDevices {
    public interface ISearchBluetoothListener {
        void onPreExecute();

        void onSearchFinished(List<IBluetoothDevice> devices);

        void onErrorOccurred(Exception ex);
    }

    private final ISearchBluetoothListener listener;

    public BluetoothSearchDevices(ISearchBluetoothListener listener) {
        this.listener = listener;
    }

    public void Pesquisa(BluetoothAdapter adapter) {
        listener.onPreExecute();
        List<IBluetoothDevice> devices = new ArrayList<>();
        try {
            for (final BluetoothDevice d : adapter.getBondedDevices())
                devices.add(new IBluetoothDevice() {
                    public BluetoothDevice getBluetoothDevice() {
                        return d;
                    }
                });
        } catch (Exception ex) {
            listener.onErrorOccurred(ex);
            return;
        }
        listener.onSearchFinished(devices);
    }
}
