/*
 * Edits one printer record in the local SQLite table impresoras. onCreate fills the model,
 * connection and width spinners, then loads the ticket printer ("t") into the form through
 * MuestraDatos, or the kitchen printer ("c") if there is none. The spinner listeners and
 * MuestraDatos keep modelo, modoConexion and ancho in step with the screen. codImpresora decides
 * whether GrabarYSalir inserts (-1) or updates. Buscar opens a search screen whose result reaches
 * onActivityResult and fills the address field, and Probar builds a printer object for the current
 * choices. Saving first sets ticket=0 on every row, so the saved printer, written with esTicket=1,
 * is the only ticket printer.
 */
package tpv.caja;

import BD.BaseDatos;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import norreTec.Impresora;

import tickets.ImpresionBlueTooth;
import tickets.ImpresionBtGenerica;
import tickets.ImpresionEpson;
import tickets.ImpresionUsb;
import tickets.ImpresionUsbGenerica;
import tickets.ImpresionWifi;
import tickets.ImpresionWifiGenerica;

public class ImpresorasActivity extends Activity  {

    EditText txtIp,txtNombre,txtCorte,txtCajetin;
    Spinner cmbModelo,cmbConexion,cmbAncho;
    String modelo,modoConexion,ancho;
    /**
     * codImpresora is -1 while no stored record is loaded, which makes the next save an insert.
     * esTicket and esCocina are written as the ticket and cocina columns and are not changed
     * anywhere in this class.
     */
    long codImpresora=-1,esTicket=1,esCocina=0;
    SQLiteDatabase db;
    Button btnBuscar;
    Activity actividad;

    /**
     * Holds the record last read by MuestraDatos. It stays null until a stored printer is found.
     */
    private Impresora ImpresoraActual = null;

    @Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_impresoras);
    setTitle("Impresoras");
    actividad = this;

    db = BaseDatos.CreaConexionBD(this);
    txtIp = (EditText) findViewById(R.id.txtIp);
    txtNombre = (EditText) findViewById(R.id.txtNombre);
    txtCorte=  (EditText) findViewById(R.id.txtCorte);
    txtCajetin=  (EditText) findViewById(R.id.txtCajetin);
    cmbModelo = (Spinner) findViewById(R.id.cmbModelo);
    cmbConexion = (Spinner) findViewById(R.id.cmbConexion);
    cmbAncho = (Spinner) findViewById(R.id.cmbAncho);
    btnBuscar = (Button)findViewById(R.id.btnBuscar);

    // These default sequences are restored by Nuevo, so a new printer starts with the same values.
    txtCorte.setText("1D,56,42,00");
    txtCajetin.setText("1B,70,00,FA");

    // The order of these arrays matters, because MuestraDatos and Nuevo select items by index:
    // model 4 is "Otro Modelo", connection 2 is "Usb" and width 1 is "58 mm".
    String[] lista = {"Epson", "Bixolon", "Star","Rongta","Otro Modelo"};
        ArrayAdapter<String> adapter1 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, lista);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cmbModelo.setAdapter(adapter1);

         String[] lista2 = {"Wifi","Bluetooth","Usb"};
        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, lista2);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cmbConexion.setAdapter(adapter2);

    String[] lista3 = {"80 mm","58 mm"};
    ArrayAdapter<String> adapter3 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, lista3);
    adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    cmbAncho.setAdapter(adapter3);

    cmbModelo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
    modelo = (String) parent.getItemAtPosition(pos);
}

    public void onNothingSelected(AdapterView<?> parent) {
}
});

        cmbConexion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
    modoConexion = (String) parent.getItemAtPosition(pos);

    // The search button shows only for Bluetooth and Usb. A Wifi address is typed by hand.
    if (modoConexion.equalsIgnoreCase("wifi")) {btnBuscar.setVisibility(View.GONE);
     } else {btnBuscar.setVisibility(View.VISIBLE);}
}

    public void onNothingSelected(AdapterView<?> parent) {
}
});
        cmbAncho.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
    ancho = (String) parent.getItemAtPosition(pos);
}

    public void onNothingSelected(AdapterView<?> parent) {
}
});

    // Prefers the printer flagged as ticket printer and falls back to the kitchen printer. If
    // neither exists, the form keeps its defaults and codImpresora stays -1.
    if (db != null) {
    Impresora imp = BaseDatos.ObtenerImpresora(db, "t");

    if (imp != null) {
    MuestraDatos(imp.getCodigo());
} else {
    imp = BaseDatos.ObtenerImpresora(db, "c");

    if (imp != null) {
    MuestraDatos(imp.getCodigo());
}
}
}

}

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String mensaje;
         switch (requestCode) {
        // Request 1 comes from either BuscarBlueToothActivity or DiscoveryActivity. The
        // "resultado" extra is copied into the address field only on RESULT_OK, and only when it
        // is present.
        case 1: // Búsqueda Bluetooth o Epson
    if (data != null) {
    if (resultCode==Activity.RESULT_OK) {
    mensaje = data.getStringExtra("resultado");

    if (mensaje != null) {
        txtIp.setText(mensaje);
        }
    }
    }
        break;
        case 2:
    if (resultCode==Activity.RESULT_OK) {
    // A missing "CodImpresora" extra gives -1. MuestraDatos then finds no record and leaves the
    // form unchanged.
    codImpresora = data.getLongExtra("CodImpresora", -1);
        MuestraDatos(codImpresora);
}
        break;

        // Request 3 comes from BuscarUsbGenerica and is handled the same way as request 1.
        case 3: // Usb genérica
    if (data!=null) {
    if (resultCode==Activity.RESULT_OK) {
        mensaje = data.getStringExtra("resultado");
        if (mensaje != null) {
            txtIp.setText(mensaje);
        }
    }
    }
        break;
    default:
        break;
}
}

    /**
     * Copies the stored record into the form. If no record matches codImp, both the form and
     * codImpresora are left untouched. The model is matched case-insensitively: stored "STAR"
     * lowercases to "star" and selects index 2, and any unlisted model selects index 4.
     */
    private void MuestraDatos (long codImp) {

    ImpresoraActual = BaseDatos.ObtenerDatosImpresora(db, codImp);

    if (ImpresoraActual != null) {
    codImpresora = codImp;
    txtNombre.setText(ImpresoraActual.getNombre());
    txtIp.setText(ImpresoraActual.getIp());
    txtCorte.setText(ImpresoraActual.getSecuenciaCorte());
    txtCajetin.setText(ImpresoraActual.getAperturaCajetin());

    if (ImpresoraActual.getModelo()!=null && ImpresoraActual.getModelo().length()>0) {
    switch (ImpresoraActual.getModelo().toLowerCase()) {
    case "epson":
    cmbModelo.setSelection(0);
        modelo = "Epson";
        break;
        case "bixolon":
    cmbModelo.setSelection(1);
        modelo = "Bixolon";
        break;
        case "star":
    cmbModelo.setSelection(2);
        modelo = "Star";
        break;
        case "rongta":
    cmbModelo.setSelection(3);
        modelo = "Rongta";
        break;
        default:
    cmbModelo.setSelection(4);
            modelo = "Otro modelo";
}
}

    // A connection value outside usb, wifi and bluetooth leaves the spinner, modoConexion and the
    // button as they were.
    if (ImpresoraActual.getModoConexion()!=null && ImpresoraActual.getModoConexion().length()>0) {
    switch (ImpresoraActual.getModoConexion().toLowerCase()) {
        case "usb": cmbConexion.setSelection(2);
            modoConexion = "usb";
            btnBuscar.setVisibility(View.VISIBLE);
            break;
        case "wifi": cmbConexion.setSelection(0);
            modoConexion = "Wifi";
            btnBuscar.setVisibility(View.GONE);
            break;
        case "bluetooth": cmbConexion.setSelection(1);
            modoConexion = "Bluetooth";
            btnBuscar.setVisibility(View.VISIBLE);
            break;
    }
}
    // Only the spinner is set here. The ancho field is then filled by the cmbAncho listener.
    if (ImpresoraActual.getAncho()!=null && ImpresoraActual.getAncho().length()>0) {
    switch (ImpresoraActual.getAncho().toLowerCase()) {
        case "80 mm":
    cmbAncho.setSelection(0);
            break;
            case "58 mm":
                cmbAncho.setSelection(1);
                break;
    }
}
}
}

    /**
     * Deletes the row whose codigo equals codImpresora, then closes the screen.
     */
    public void Borrar() {
        String sql = "Delete from impresoras where codigo = "+ codImpresora + "";
        db.execSQL(sql);
        actividad.finish();
    }

    /**
     * Clears the form for a new printer: Epson, Wifi, 80 mm, an empty name and address, and
     * default sequences. Setting codImpresora to -1 makes the next save insert.
     */
    public void Nuevo() {
    txtNombre.setText("");
    txtCorte.setText("1D,56,42,00");
    txtCajetin.setText("1B,70,00,FA");
    cmbAncho.setSelection(0);
    cmbConexion.setSelection(0);
    cmbModelo.setSelection(0);
    txtIp.setText("");
    codImpresora = -1;
}

    /**
     * The only rule checked is that the name field is not empty.
     */
    private boolean Validar() {
    boolean esValida=true;

    if (txtNombre.length()==0) {esValida=false;}

    return esValida;

}

    public void GrabarYSalir() {
    String IpModelo="";

    if (Validar()){

    IpModelo=txtIp.getText().toString();

    if (modoConexion.equalsIgnoreCase("wifi") && modelo.equalsIgnoreCase("epson")) {
        IpModelo = "TCP:" + txtIp.getText().toString();
    }

    String sql;
    Object[] args;
    if (codImpresora==-1) {

     // Clears the ticket flag on all existing rows before the record is written with
     // ticket=esTicket.
     db.execSQL( " update impresoras set ticket=0" );
        // esCocina and esTicket are joined in as numbers. The user's text goes through args, which
        // must follow the placeholder order: nombre, modelo, secuenciacorte, aperturacajetin,
        // modoconexion, ancho, ip.
        sql = "Insert into impresoras (nombre,modelo,cocina,"+
                "ticket,secuenciacorte,aperturacajetin,modoconexion,ancho,ip)"+
                " values (?, ?, "+esCocina+", "+esTicket+
                ", ?, ?, ?, ?, ?)";
        args = new Object[]{txtNombre.getText().toString(), modelo, txtCorte.getText().toString(),
                txtCajetin.getText().toString(), modoConexion, ancho, IpModelo};

    } else {

        db.execSQL( " update impresoras set ticket=0" );

        // Uses the same args order as the insert, with codImpresora joined into the where clause.
        sql = "update impresoras set nombre = ?,  modelo=?"+
                ", cocina="+esCocina+", ticket="+esTicket+", secuenciacorte=?"+
                ", aperturacajetin=?"+
                ", modoconexion=?, ancho=?, ip=?"+
                " where codigo= "+codImpresora;
        args = new Object[]{txtNombre.getText().toString(), modelo, txtCorte.getText().toString(),
                txtCajetin.getText().toString(), modoConexion, ancho, IpModelo};
    }

    db.execSQL(sql, args);
        // The screen closes only after a successful save. A failed validation shows a toast and
        // keeps the screen open.
        finish();
} else {
    Toast.makeText(actividad,"El campo nombre es obligatorio",Toast.LENGTH_LONG).show();

}
}

    /**
     * Picks the printing class from the connection mode and the model, and passes the address text
     * where the class takes one. Bixolon on Bluetooth and Rongta on Usb get no address. Each
     * instance is dropped once it has been constructed.
     */
    public void Probar(View vista) {
    if (modoConexion.equalsIgnoreCase("bluetooth")) {
    if (modelo.equalsIgnoreCase("bixolon")) {
    ImpresionBlueTooth imp = new ImpresionBlueTooth(this);

} else {
    ImpresionBtGenerica imp = new ImpresionBtGenerica(this,txtIp.getText().toString());
}

} else if (modoConexion.equalsIgnoreCase("wifi")) {
    if (modelo.equalsIgnoreCase("rongta")) {
    ImpresionWifi imp = new ImpresionWifi(this, txtIp.getText().toString());
} else if (modelo.equalsIgnoreCase("epson")) {
    String datos = "TCP:" + txtIp.getText().toString();
    ImpresionEpson imp = new ImpresionEpson(this,datos);
} else {
    ImpresionWifiGenerica imp = new ImpresionWifiGenerica(this, txtIp.getText().toString());
}

} else if (modoConexion.equalsIgnoreCase("usb")) {
    if (modelo.equalsIgnoreCase("epson")) {
        try {
            // Unlike the Wifi case, Epson over Usb receives the address text without a prefix. Any
            // exception thrown while constructing it is ignored.
            ImpresionEpson imp = new ImpresionEpson(this,txtIp.getText().toString());
        } catch(Exception e) {
        }
    } else if (modelo.equalsIgnoreCase("rongta")) {
        ImpresionUsb imp = new ImpresionUsb(this);
    } else {
        ImpresionUsbGenerica imp = new ImpresionUsbGenerica(this, txtIp.getText().toString());
    }
}
}

    /**
     * Bluetooth opens the Bluetooth search with request 1. Otherwise an Epson opens
     * DiscoveryActivity, also with request 1, and any other model opens the generic USB search
     * with request 3. The button is hidden for Wifi, so the last two branches normally run for
     * Usb.
     */
    public void Buscar(View vista){
    Intent intent;
    if (modoConexion.equalsIgnoreCase("bluetooth")) {
    intent = new Intent(this, BuscarBlueToothActivity.class);
        startActivityForResult(intent,1);
} else if (modelo.equalsIgnoreCase("epson")) {
    intent = new Intent(this, DiscoveryActivity.class);
        startActivityForResult(intent,1);
} else{        // Usb
    intent = new Intent(this, BuscarUsbGenerica.class);
        startActivityForResult(intent,3);
        }
}

    /**
     * These wrappers take a View so that layout click handlers can call the plain methods.
     */
    public void Nuevo(View vista) {
    Nuevo();
}

    public void GrabarSalir(View vista) {
    GrabarYSalir();
}

    public void Borrar(View vista) {
    Borrar();
}

    public void Salir(View vista) {finish();}
}
