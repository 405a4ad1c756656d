/*
 * Exposes the Android BluetoothDevice behind an implementing object.
 */
package solmevia.comandaeletronica.data;

import android.bluetooth.BluetoothDevice;

public interface IBluetoothDevice {
    BluetoothDevice getBluetoothDevice();
}
