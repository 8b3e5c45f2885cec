package tpv.caja;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/** Lists the paired Bluetooth devices and returns the address of the one chosen. */
public class BuscarBlueToothActivity extends BuscarDispositivo {

	@Override
	protected void Buscar() {
		BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
		if (adaptador == null)
			return;
		for (BluetoothDevice dispositivo : adaptador.getBondedDevices()) {
			nombres.add(dispositivo.getName() + "\n" + dispositivo.getAddress());
			resultados.add(dispositivo.getAddress());
		}
	}
}
