/*
 * Runs a point-of-sale till screen. The user picks a service or product family from a gallery and
 * a product from the grid; after an employee is chosen, or reused when fixed, the product becomes
 * a new line or adds a unit to a matching line in detalles, and txtTotal shows the sum.
 * Sub-screens are opened with startActivityForResult, and onActivityResult handles each result by
 * request code. Those screens edit observations, apply discounts, choose the employee or client,
 * edit a line, take photos, collect payment or reopen a closed sale. The activity shares the
 * database connection, the current client and employee, the edited line position and the
 * closed-sale flags. On payment, TerminarVenta writes the sale, then the ticket or invoice is
 * produced, and the screen is reset.
 */
package tpv.caja;

import BD.BaseDatos;

import prideVel.AdaptadorDetalles;
import prideVel.AdaptadorFamilia;
import prideVel.AdaptadorHistorialCliente;
import prideVel.AdaptadorProducto;
import prideVel.OnAdaptadorListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import norreTec.Familia;
import norreTec.Formatos;
import norreTec.HistoricoCliente;
import norreTec.Internet;
import norreTec.LineaDetalle;
import norreTec.Persona;
import norreTec.Producto;

import entradatexto.Entradatexto;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

import mantenimientos.Alta_Cliente;
import mantenimientos.GaleriaFotos;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import tickets.ImpresionBlueTooth;

import tpv.agenda.AgendaPeluActivity;
import tpv.clientes.BuscarClientes;

public class CajaActivity extends Activity {
	/**
	 * Base folder for client photos; cargarDatosCliente appends the client's image name to it, and
	 * HacerFoto builds the same folder path on its own.
	 */
	String rutaFotosCliente = Environment.getExternalStorageDirectory() + "/solver/imagenes/clientes/" ;
	/**
	 * Till options read from the database in onCreate and handed to EnviaTicket and
	 * ImpresionBlueTooth when a sale is finished.
	 */
	Hashtable<String, String> opciones = new Hashtable<String, String>();		
	/**
	 * Dialog id passed to showDialog when a sale line is tapped and resolved in onCreateDialog.
	 */
	private static final int DIALOG_YES_NO_MESSAGE = 1;
	private static final String LOGTAG = "PantallaCobrar";

	/**
	 * Only these two request codes are named; the others are the literals 1 to 5, 7 and 8 in
	 * onActivityResult, so a new code must not reuse any of them.
	 */
	private static final int ABRE_COBRAR = 6;
	private static final int ABRE_OPCIONES_CAJA = 9;

	private EditText txtTotal;
    private EditText txtObservaciones;
    private ListView listHistorial;
    private LinearLayout cabHistorial;
    private Persona ClienteActual = null;
    private Persona EmpleadoActual = null;
    
    /**
     * Lines of the sale on screen, stored as Object and cast to LineaDetalle wherever read;
     * CargarVentaCerrada replaces the whole list with one read from the database.
     */
    ArrayList<Object> detalles = new ArrayList<Object>();
    
    private LinearLayout ly_opVenta;
    /**
     * Employees keyed by code, filled in onCreate; codes returned by the employee picker and the
     * line editor are resolved here.
     */
    private Hashtable<Long, Persona> Empleados = new Hashtable <Long, Persona>();
    
    private GridView pproducto;
    private Gallery pfamilia;
    private Familia[] fam;
    Activity actividad;
    /**
     * Family type codes passed to MuestraFamilias, which also stores the chosen one in tipo_venta
     * for new lines.
     */
    final String tipo_servicios = "S";
    final String tipo_productos = "P";
    /**
     * Product clicked in the grid, kept here while the employee picker is open so VenderProducto
     * can use it when the result arrives.
     */
    private Producto	productoEnVenta;
	private String		tipo_venta;
	private ListView 	lista;
	private TextView 	lblInfoPanel;
	private ImageView 	fotoCliente;
	private TextView 	lblNomCliente;
	private LinearLayout frDatosCliente;
	private AdaptadorDetalles adaptadetalle;
	/**
	 * File name alone, saved in the database for a new client photo.
	 */
	private String NomImagen;
	/**
	 * Full path of that photo, given to the camera as its output file and checked when the camera
	 * returns.
	 */
	private String ImagenName;
	/**
	 * Decides in mostrarGaleria whether the gallery opens (true) or the camera starts (false).
	 */
	private boolean tieneMasFotos;
	private String[] ListaFotos = null;
	
	/**
	 * Index in detalles of the line being edited or deleted; -1 means none has been chosen yet.
	 */
	private int posLupa = -1;
	private LineaDetalle lineaSeleccionada = null;
	/**
	 * When true, product clicks skip the employee picker and sell under EmpleadoActual.
	 */
	private boolean EmpleadoFijo = false;
	/**
	 * Set together when a closed sale is loaded from the till options, so TerminarVenta rewrites
	 * that sale instead of creating a new one; pantallaInicial clears both.
	 */
	private boolean ModificandoVentaCerrada = false;
	private long NumVentaCerrada = -1;
	SQLiteDatabase db;
	/**
	 * Number of the last sale written, printed on the e-mailed, A5 and Bluetooth outputs.
	 */
	private long UltNumFactura = -1;

	/**
	 * Sends the line's values to the line editor under request code 7; the edited values return in
	 * onActivityResult and are applied at posLupa. The line must have an employee, since its name
	 * and code are read.
	 */
	private void MostrarLupa(LineaDetalle linea) {
		Intent intent = new Intent(this,	ModificarLineaVenta.class);		
		Bundle b	=	new Bundle();
		
		b.putString("NomProducto", linea.getProd().getNombre());
		b.putFloat("Cantidad", linea.getCantidad());
		b.putFloat("Precio_Unit", linea.getPrecio_unitario());
		b.putFloat("Total", linea.getTotal());
		b.putString("NomEmpleado", linea.getEmp().getNombre() + " " + linea.getEmp().getApellidos());
		b.putLong("CodEmpleado", linea.getEmp().getCodigo());
		b.putFloat("Impuesto", linea.getImpuesto());
		
		intent.putExtras(b);
		
		startActivityForResult(intent, 7);
	}
	
	/**
	 * A fresh adapter is built for each product array, and escuchaProductos is attached so a tap
	 * on a product starts the sale path.
	 */
	private void cargaPanelProductos(Producto[] listaprod) {
		AdaptadorProducto adaptaProd = new AdaptadorProducto(actividad, listaprod);

		pproducto.setAdapter(adaptaProd);				    	
		adaptaProd.setOnAdaptadorListener(escuchaProductos);			
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view lookups must come before the database calls that fill them, and the connection
        // must exist before MuestraFamilias queries families.
        super.onCreate(savedInstanceState);

        actividad = this;
        // Runs before any client or employee is set, so the title shows the generic client and no
        // employee.
        actualizarBarraTitulo();
        
        setContentView(R.layout.main);    
         
        txtTotal = (EditText) findViewById(R.id.txtTotal);
        txtObservaciones	=	(EditText) findViewById(R.id.txtObservaciones);
        listHistorial = (ListView) findViewById(R.id.lstHistorial);
        pfamilia = (Gallery) findViewById(R.id.panelFamilias);
        lista = (ListView) findViewById(R.id.listaDetalles);        
        pproducto = (GridView) findViewById (R.id.PanelProductos);
        lblInfoPanel = (TextView) findViewById(R.id.lblinfoPanel);
        fotoCliente = (ImageView) findViewById(R.id.fotoCliente);
        lblNomCliente = (TextView) findViewById(R.id.lblNomCliente);
        frDatosCliente = (LinearLayout) findViewById(R.id.frDatosCliente);
        cabHistorial = (LinearLayout) findViewById(R.id.cabHistorial);
        ly_opVenta = (LinearLayout) findViewById(R.id.lay_opVenta);
        
		// This connection is kept in db and used by every later BaseDatos call and raw SQL
		// statement in the activity.
		db = BaseDatos.CreaConexionBD(this);
		opciones = BaseDatos.obtenerDatosOpciones(db);		
		Empleados = BaseDatos.CrearHashTableEmpleados(db);
     	
        // The till opens on service families.
        MuestraFamilias(tipo_servicios);
        
		// Focusing the observations field opens the text entry screen with the current text; its
		// result comes back under request code 1.
		txtObservaciones.setOnFocusChangeListener(new View.OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {		// Ha cogido el foco. Hay que mostrar la ventana para escribir el campo
					Intent intent = new Intent(CajaActivity.this,	Entradatexto.class);
					Bundle b	=	new Bundle();
    				
            		b.putString("TituloLabel",	(String)getResources().getText(R.string.Observaciones) );
            		b.putString("ValorActual", txtObservaciones.getText().toString());
        				
            		intent.putExtras(b);
            		startActivityForResult(intent, 1);
				}				
			}
		});     
        
        pantallaInicial();
    } // Fin onCreate
    
    /**
     * Returns the screen to a generic client with no closed sale being edited; it does not empty
     * detalles, which LimpiarLista does.
     */
    private void pantallaInicial() {
        frDatosCliente.setVisibility(View.INVISIBLE);
        ly_opVenta.setVisibility(View.GONE);
        mostrarDatosCliente(-1);  
        ModificandoVentaCerrada = false;
        NumVentaCerrada = -1;
    }
    
    /**
     * Only the three-argument click is used; its tag carries the Producto the grid button was
     * built for.
     */
    OnAdaptadorListener escuchaProductos = new OnAdaptadorListener() {
		
		@Override
		public void OnAdaptadorClick(String Titulo, String SubTitulo, Object Tag) { // Cada vez que hagamos click en un producto se llama a este metodo
			productoEnVenta = (Producto)Tag;
			AbrirSelEmpleado();
		}

		@Override
		public void OnAdaptadorClick(String codigo, String nombre) {
		}

		@Override
		public void OnAdaptadorClick(String texto, Object tag) {
			
		}

		@Override
		public void OnAdaptadorClick(Bitmap imagen, String nomImagen) {
			
		}

		@Override
		public void OnAdaptadorLongClick(String Titulo, String SubTitulo,
				Object BotonTag, int posicion) {
			
		}

		@Override
		public void OnAdaptadorClick(String texto, Object BotonTag, int position) {
			
		}
	};   
    
    /**
     * With a fixed employee the sale happens at once; otherwise the picker returns under request
     * code 3 and VenderProducto is called from there.
     */
    public void AbrirSelEmpleado() {
    	if (EmpleadoFijo == false) {
	    	Intent intent = new Intent(this,	SelEmpleado.class);
		    startActivityForResult(intent, 3);    		
    	} else {
    		VenderProducto(EmpleadoActual);
    	} 
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	super.onActivityResult(requestCode, resultCode, data);
    	switch (requestCode) {
    	
    	case (1): // Observaciones
    	{
    		// The returned text is written to ClienteActual and saved; clearing focus lets the
    		// next tap on the field gain focus again and reopen the editor.
    		if (resultCode == Activity.RESULT_OK)	{
    			String DatoDevuelto = data.getStringExtra("ValorDevuelto");
    			// actualizar valor en el cliente actual
   	    		ClienteActual.setObservaciones(DatoDevuelto);
    			BaseDatos.GuardarModificacionCliente(db, ClienteActual);
	  			txtObservaciones.setText(DatoDevuelto);
	  			txtObservaciones.clearFocus();
    		}    		
    		break;
    	}    	
      case (2): //descuento total
      {
	    	if (resultCode == RESULT_OK)	{    	
	    		// The returned value is a percentage applied to each line total. For example, a
	    		// total of 20 with 10 and tax 21 gives a discount of 2, a new total of 18 and a
	    		// tax part of 18 - 18/1.21, about 3.12.
	    		float DatoDevuelto = data.getFloatExtra("ValorDevuelto", 0L);
	    	
	    		for (int i = 0; i < detalles.size(); i++) {

	    			LineaDetalle linea = (LineaDetalle)detalles.get(i);
	    			
	    			float total = linea.getTotal();
	    			float val_descuento = total * (DatoDevuelto / 100);
    				total = total - val_descuento;
    				// Tax is taken as already included in the discounted total, so it is extracted
    				// rather than added.
    				float val_impuesto = total - total / (1 + (linea.getImpuesto() / 100));
	    			// The surcharge on every line is reset to 0, and the discount is added to any
	    			// discount the line already had.
	    			ModificarDetalle(i, linea.getCantidad(), total, linea.getEmp().getCodigo(), linea.getDescuento() + val_descuento, 0, val_impuesto);    				
	    		}	    						    		
	    	}
	    	
	    	break;
		} 
	  case (3): //empleado
	  {
    	// Cancelling the employee picker closes the till activity.
    	if (resultCode == RESULT_OK)	{    		
    		long DatoDevuelto = data.getLongExtra("ValorDevuelto", -1L);
    		EmpleadoFijo = data.getBooleanExtra("EmpleadoFijo", false);

    		Persona emp = Empleados.get(DatoDevuelto); 
    		EmpleadoActual	=	emp;
    		
    		VenderProducto(emp);
    		actualizarBarraTitulo();
    	} else {
    		super.finish();
    	}
  		break;
  }      
    case (4): //cliente
    {
    	// Both the new-client form and the client search return the chosen code under this request
    	// code.
    	if (resultCode == RESULT_OK) {
    		long DatoDevuelto = data.getLongExtra("CodCliente", -1L);    		
    		mostrarDatosCliente(DatoDevuelto); 
    	}
    	
  		break;
  } 
    case (5): // Galeria Fotos
    {
    	// The photo view's tag holds the client code set by cargarDatosCliente, which is used to
    	// reload that client's photo list.
    	if (resultCode == RESULT_OK) {
    		// recuperar la nueva lista de fotos de la BD
     		 this.ListaFotos = BaseDatos.ObtenerListaFotosCliente(this.db, Long.parseLong(fotoCliente.getTag().toString())); 
    		 // si hay lista de fotos entonces tiene mas fotos
    		 this.tieneMasFotos = this.ListaFotos.length != 0;  
    	}

  		break;
    } 
    case ABRE_COBRAR: // Cobrar
    {
   
    	// TerminarVenta runs first so UltNumFactura holds this sale's number before the e-mail,
    	// the A5 invoice or the Bluetooth ticket is built from detalles.
    	if (resultCode == RESULT_OK) {
    		boolean FinalizaVenta = data.getBooleanExtra("FinalizaVenta", false);
    		boolean EnviaTicket = data.getBooleanExtra("EnviarTicket", false);
    		String QueImprime = data.getStringExtra("QueImprime");
    		String destinatario = data.getStringExtra("Destinatario");
    		String entrega = data.getStringExtra("Entrega");
    		String cambio = data.getStringExtra("Cambio");
    		String fpago = data.getStringExtra("FPago");
    		long CodFPago = data.getLongExtra("CodFPago", -1);
    		if (FinalizaVenta == true) {
	    		TerminarVenta(CodFPago);
		    	if (EnviaTicket == true) {
		    		EnviaTicket env = new EnviaTicket(this, destinatario, opciones, detalles,
					ClienteActual, EmpleadoActual, entrega, cambio, fpago, UltNumFactura);
		    		try {
		    			EnviarTicket(env.getHtml());
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    		}
		    	}
		    	// "FACTURA" shows the A5 HTML in the viewer, "TICKET" prints over Bluetooth, and
		    	// any other value produces no printed output.
		    	if (QueImprime.equals("FACTURA")) {
		    		EnviaTicket env = new EnviaTicket(this, destinatario, opciones, detalles,
		    				ClienteActual, EmpleadoActual, entrega, cambio, fpago, UltNumFactura);
		    		MostrarTicket(env.CrearTicket_A5(), QueImprime);
		    	} else if (QueImprime.equals("TICKET")) {
		    		new ImpresionBlueTooth(CajaActivity.this, opciones, UltNumFactura, EmpleadoActual, ClienteActual,
		    				detalles, entrega, cambio, fpago);
		    	}
	    		// LimpiarLista does not use its View argument, so null is passed when it is called
	    		// from code.
	    		// Lines are cleared only after the ticket or invoice has been built from them.
	    		LimpiarLista(null);	    		
	    		pantallaInicial();
  	    	}
    	}
    	break;
    }
    case (7): // Modificar Venta
    {
   
    	if (resultCode == RESULT_OK) {
    		
    		// The employee code arrives as a String, and an empty quantity string counts as 0.
    		long CodEmpleado = Long.parseLong(data.getStringExtra("CodEmpleado"));
    		
    		float cantidad;
    		
    		if (data.getStringExtra("Cantidad").length() == 0) {
    			cantidad = 0;
    		} else  {
    			cantidad = Float.parseFloat(data.getStringExtra("Cantidad"));
    		}
    		float total = data.getFloatExtra("Total", 0);
    		float imp_descuento = data.getFloatExtra("ImpDescuento",0);
    		float imp_recargo = data.getFloatExtra("ImpRecargo", 0);
    		float val_impuesto = data.getFloatExtra("ValImpuesto", 0);
    		
    		// Without a chosen line position there is nothing to update, so the result is dropped.
    		if (posLupa != -1) {
    			
    			ModificarDetalle(posLupa, cantidad, total, CodEmpleado, imp_descuento, imp_recargo, val_impuesto);    					    		
    		}
    	}
    	break;
    }
    case (8): // Foto
    {
    	// The result code is not consulted; whether a photo was taken is decided by the file at
    	// ImagenName existing.
    	if (data == null) // si valor null en data se ha cogido foto
    	{
    		File f = new File(ImagenName);
    		if (f.exists())
    		{
    			// mostrar foto en el foto cliente
    			cargarFotoEnFotoCliente(f);
    			
    			// With no client the photo is only shown; with one, its name is recorded in the
    			// client's photo list, made the main photo, and the list is reloaded.
    			if (ClienteActual != null) // si hay cliente esta bien fotografiado
    			{    				
        			String sql;

    				// GRABAR EL NOMBRE DE LA FOTO EN imagenes_cliente
    				sql = "Insert into imagenes_cliente (codigo_cliente,imagen) values (";
    				sql += ClienteActual.getCodigo() + ",'";
    				sql += NomImagen + "')";
    				db.execSQL(sql);
    				
    					        				
    				// GRABAR LA FOTO COMO PRINCIPAL EN EL CLIENTE

    				sql = "Update clientes set foto = '" + NomImagen + "' where codigo = ";
    				sql += ClienteActual.getCodigo();
    				db.execSQL(sql);  
    				
    				// recuperar la nueva lista de fotos de la BD
    				ListaFotos = BaseDatos.ObtenerListaFotosCliente(db, ClienteActual.getCodigo());
   
    				// si hay lista de fotos entonces tiene mas fotos
    				if (ListaFotos.length != 0)  tieneMasFotos = true;
    			}
    		}
    	}    	
    	break;
    }
    case ABRE_OPCIONES_CAJA: { // llegada desde OpcionesCaja
    	if (resultCode == Activity.RESULT_OK) {
			long ventaSeleccionada = data.getLongExtra("ValorDevuelto", -1);
			// Only a positive sale number loads a closed sale for editing.
			if (ventaSeleccionada > 0) {
				NumVentaCerrada = ventaSeleccionada;
				ModificandoVentaCerrada = true;
				CargarVentaCerrada(ventaSeleccionada);
			}
    	}
    	break;
    }
    }
    }

	/**
	 * Overwrites quantity, discount, surcharge, total, employee and tax part of the line at the
	 * given index. It puts the line back at the same position to keep the order, then refreshes
	 * the list, the total and the sale options.
	 */
	private void ModificarDetalle(int posLupa,	float cantidad, float total, long codEmpleado,
			float imp_descuento, float imp_recargo, float val_impuesto) {
		LineaDetalle prod_Aux = (LineaDetalle)detalles.get(posLupa);

		prod_Aux.setCantidad(cantidad);
		prod_Aux.setDescuento(imp_descuento);					
		prod_Aux.setRecargo(imp_recargo);
		prod_Aux.setTotal(total);
		Persona emp = Empleados.get(codEmpleado);
		prod_Aux.setEmp(emp);
		prod_Aux.setVal_impuesto(val_impuesto);
		detalles.remove(posLupa);
		detalles.add(posLupa, prod_Aux);
		
		mostrarDetallesEnLista();
		txtTotal.setText(Formatos.df_dosdec.format(LineaDetalle.SumaDetalles(detalles)));
		ly_opVenta.setVisibility(View.VISIBLE); 						    				    			
	}


	/**
	 * An empty sale writes nothing and leaves UltNumFactura unchanged.
	 */
	private void TerminarVenta(long codFPago) {
		if (detalles.size() > 0) {
			
			// Reopening a closed sale rewrites that sale's header and lines under NumVentaCerrada.
			// It does not create a new number; the ticket then bears NumVentaCerrada.
			if (ModificandoVentaCerrada == true) {
				UltNumFactura = NumVentaCerrada;
				BaseDatos.modificarCabeceraFactura(db, NumVentaCerrada, detalles, ClienteActual, EmpleadoActual, codFPago);
				BaseDatos.modificarDetallesFactura(db, NumVentaCerrada, detalles);
			} else {			
				// For a new sale the header is created first, then the latest number is read back
				// and the details are written under it, so this order must be kept.
				BaseDatos.CrearLineaCabeceraFactura(db, detalles, ClienteActual, EmpleadoActual, codFPago);
	    			    		
				UltNumFactura = BaseDatos.ObtenerUltimoNumFactura(db);
				
				BaseDatos.CrearDetalleFactura(db, detalles, UltNumFactura);
			}
		}
	}


	/**
	 * -1 selects the generic client; any other code is loaded from the database before the panel
	 * is filled.
	 */
	private void mostrarDatosCliente(long codigoDevuelto) {
		
		tieneMasFotos = false;
		
		if (codigoDevuelto != -1L) {			
			ClienteActual = BaseDatos.ObtenerDatosCliente(db, codigoDevuelto);
	  	} else {
	  		ClienteActual	=	null;
	  	}
		cargarDatosCliente();
    }
    

	/**
	 * Fills or clears the client panel from ClienteActual and refreshes the title. The photo
	 * view's tag is set to the client code, or -1, for the gallery and for request code 5.
	 */
	private void cargarDatosCliente() {
		if (ClienteActual != null) {     		
  			String nombreDevuelto = ClienteActual.getNombre();
			lblNomCliente.setText(nombreDevuelto);
			fotoCliente.setBackgroundDrawable(null);
			File f = new File(rutaFotosCliente + ClienteActual.getImagen());
			cargarFotoEnFotoCliente(f);
			fotoCliente.setTag(ClienteActual.getCodigo()); //para la galeria de fotos de este cliente
			txtObservaciones.setText(ClienteActual.getObservaciones());
			 
			 // CONSTRUIR LISTA DE FOTOS
			 this.ListaFotos = BaseDatos.ObtenerListaFotosCliente(this.db, ClienteActual.getCodigo());
			 
			 // si hay lista de fotos entonces tiene mas fotos
			 if (this.ListaFotos.length != 0)  this.tieneMasFotos = true;
			 
  			// The client's past sales are shown through a new adapter each time a client is
  			// loaded.
  			HistoricoCliente[] hist=BaseDatos.ObtenerHistorialCliente(db, ClienteActual.getCodigo());
	 		AdaptadorHistorialCliente adaptaHist = new AdaptadorHistorialCliente(this, hist);
  			listHistorial.setAdapter(adaptaHist);

  			frDatosCliente.setVisibility(View.VISIBLE);
  			Button cmdObservaciones = (Button) findViewById(R.id.cmdObservaciones);
		 	Button cmdHistorial =	(Button) findViewById(R.id.cmdHistorialCliente);
		 	// The buttons are coloured as MuestraHistorial colours them, though the panel
		 	// visibility is left as it was.
		 	cmdHistorial.setBackgroundColor(Color.rgb(236, 231, 88));
		 	cmdObservaciones.setBackgroundResource(R.drawable.estilo_boton_imagen);		 	
		} else {
			lblNomCliente.setText(R.string.ClienteGenerico);
			fotoCliente.setBackgroundResource(R.drawable.cliente);
			fotoCliente.setImageBitmap(null);
			fotoCliente.setTag(-1);
			txtObservaciones.setText("");
			ListaFotos = null;
			
			frDatosCliente.setVisibility(View.INVISIBLE);
		}
		actualizarBarraTitulo();		
	}
	
	/**
	 * Used when a closed sale is reopened, so the panel shows the client stored with that sale.
	 */
	private void mostrarDatosClienteVenta(long numVenta) {
		ClienteActual = BaseDatos.obtenerDatosClienteVentaXNumVenta(db, numVenta);
		tieneMasFotos = false;
		cargarDatosCliente();		
	}
    
    /**
     * With neither client nor employee set, the title reads "Caja - Cliente = Generico - ".
     */
    private void actualizarBarraTitulo() {
		String empleado = "";
    	if (EmpleadoActual != null) {
			empleado = "       Empleado = " + EmpleadoActual.getNombre()	+ " " + EmpleadoActual.getApellidos();
		}
    	
    	String cliente = "Cliente = Generico";
		if (ClienteActual != null) {
			cliente = "   Cliente = " + ClienteActual.getNombre() + " " + ClienteActual.getApellidos();
		}
    	
    	setTitle("Caja - " + cliente + " - " + empleado);    	
	}

	
	/**
	 * Builds a one-unit line for productoEnVenta under the given employee and the current
	 * tipo_venta. If detalles already holds an equal line, that line gains one unit instead, so
	 * selling the same item twice can give one line with quantity 2.
	 */
	public void VenderProducto(Persona empVenta) {							 				
		int pos;
		
		Producto p = this.productoEnVenta;
		LineaDetalle linea = new LineaDetalle(p, 1, empVenta, tipo_venta);
		
		pos = LocalizarProductoEnListaDetalles(detalles, linea);
			
		if (pos == -1) {
			detalles.add(linea);
		} 
		else 
		{
			LineaDetalle prod_Aux = (LineaDetalle)detalles.get(pos);
			prod_Aux.AumentaUnidadesYPrecio(1);
			// Removing and re-adding at the same index keeps the line in its place in the list.
			detalles.remove(pos);
			detalles.add(pos, prod_Aux);
		}
		mostrarDetallesEnLista();
		txtTotal.setText(Formatos.df_dosdec.format(LineaDetalle.SumaDetalles(detalles)));
		ly_opVenta.setVisibility(View.VISIBLE); 						    				    			
	}

	/**
	 * Called from the delete button of the line dialog with posLupa.
	 */
	private void EliminarLinea(int pos) {
		detalles.remove(pos);			
		mostrarDetallesEnLista();
		txtTotal.setText(Formatos.df_dosdec.format(LineaDetalle.SumaDetalles(detalles)));		
		ly_opVenta.setVisibility(View.VISIBLE); 
	}

	
	/**
	 * Empties the sale and shows a zero total; the new adapter gets no listener, which
	 * mostrarDetallesEnLista attaches when lines are shown again.
	 */
	public void LimpiarLista (View button) {		
		detalles.clear();
		
		adaptadetalle =	new AdaptadorDetalles(this.actividad,	detalles);				    	
      	lista.setAdapter(adaptadetalle);
      	txtTotal.setText(Formatos.df_dosdec.format(LineaDetalle.SumaDetalles(detalles)));
	}
	
	
	/**
	 * Shows the observations field in place of the history list and highlights the observations
	 * button.
	 */
	public void MuestraObservaciones(View button) {
		cabHistorial.setVisibility(View.INVISIBLE);
		listHistorial.setVisibility(View.INVISIBLE);	
		txtObservaciones.setVisibility(View.VISIBLE);
		Button cmdObservaciones = (Button) findViewById(R.id.cmdObservaciones);
	 	Button cmdHistorial =	(Button) findViewById(R.id.cmdHistorialCliente);
	 	cmdObservaciones.setBackgroundColor(Color.rgb(236, 231, 88));
	 	cmdHistorial.setBackgroundResource(R.drawable.estilo_boton_imagen);
	}
		
	/**
	 * Shows the history list and its header in place of observations and highlights the history
	 * button.
	 */
	public void MuestraHistorial(View button) {
		cabHistorial.setVisibility(View.VISIBLE);
		listHistorial.setVisibility(View.VISIBLE);	
		txtObservaciones.setVisibility(View.INVISIBLE);		
	 	Button cmdObservaciones = (Button) findViewById(R.id.cmdObservaciones);
	 	Button cmdHistorial =	(Button) findViewById(R.id.cmdHistorialCliente);
	 	cmdHistorial.setBackgroundColor(Color.rgb(236, 231, 88));
	 	cmdObservaciones.setBackgroundResource(R.drawable.estilo_boton_imagen);
	 
	}	

	public void CerrarCaja (View button)  {
    	super.finish();    	
	}

	/**
	 * The extra tells the client form it was opened from the till; the new client's code returns
	 * under request code 4.
	 */
	public void AbreMtoCliente(View button)	{
		Bundle b	=	new Bundle();
		b.putBoolean("LlamaCaja", true);
		Intent intent	=	new Intent(this, Alta_Cliente.class);
		intent.putExtras(b);
		startActivityForResult(intent, 4);
	}
	
	public void AbreBuscaCliente(View button) {
		Intent intent	=	new Intent(this, BuscarClientes.class);
		startActivityForResult(intent, 4);
	}
	/**
	 * A sale chosen there comes back under ABRE_OPCIONES_CAJA and is reloaded for editing.
	 */
	public void AbreOpciones(View button) {
		Intent intent = new Intent(this,	OpcionesCaja.class);		
		startActivityForResult(intent, ABRE_OPCIONES_CAJA);
	}

	public void AbreListados(View button) {
		Intent intent = new Intent(this,	Listados.class);		
		startActivity(intent);		
	}	
	
	/**
	 * Passes the total both as displayed text and as a float, plus the client's e-mail, or an
	 * empty string for the generic client.
	 */
	public void AbrirCobrar (View button) {		
		Intent intent = new Intent(this,	Cobrar.class);
		Bundle b	=	new Bundle();
		
		b.putString("Total", txtTotal.getText().toString());
		b.putFloat("Total_Float", LineaDetalle.SumaDetalles(detalles));
		
		String email = "";
		if (ClienteActual != null) {
			email = ClienteActual.getEmail();
		}
		b.putString("EmailCliente", email);
		
		intent.putExtras(b);
		startActivityForResult(intent, ABRE_COBRAR);			
	}
	
	/**
	 * Returns the index of the first element equal to p, or -1 when none matches.
	 */
	public int LocalizarProductoEnListaDetalles (ArrayList<Object> detalles, Object p) {
		int pos = -1;
		
		if (detalles.contains(p))
			pos = detalles.indexOf(p);
			
		return pos;
	}
	
	/**
	 * The pressed button is hidden once the discount screen is started; the percentage returns
	 * under request code 2.
	 */
	public void MuestraDescuento(View button) {     
		Intent intent = new Intent(this,	DescuentoTotal.class);
		Bundle b	=	new Bundle();
		
		b.putString("Total", txtTotal.getText().toString());
		
		intent.putExtras(b);
		
      	startActivityForResult(intent, 2);
      	button.setVisibility(View.INVISIBLE);
	}
	
    /**
     * Formats a numeric string to two decimals with the default locale's separator and shows it in
     * a toast; for example "3.456" becomes 3.46. A non-numeric string throws
     * NumberFormatException.
     */
    public String MuestraValorDosDecimales(String valor) {    	
    	DecimalFormat df = new DecimalFormat("0.00");

   	    String dato = df.format(Double.parseDouble(valor));
	    Toast.makeText(actividad, dato, Toast.LENGTH_LONG).show();
	    
	    return dato;
    }
    
	/**
	 * Loads the families of the given type. When there are any, it highlights the matching button,
	 * fills the gallery and shows the first family's products in the grid; otherwise it shows a
	 * toast.
	 */
	public void MuestraFamilias(String tipo) {
		Button Servicios = (Button) findViewById(R.id.Servicios);		
		Button Productos = (Button) findViewById(R.id.Productos);
		
		fam	=	BaseDatos.CrearMatrizFamilias(db, tipo);

  		if (fam.length != 0)
  		{
			if (tipo == "P")
			{
				Productos.setBackgroundColor(Color.rgb(236, 231, 88));	
				Servicios.setBackgroundResource(R.drawable.estilo_boton_imagen);				
				lblInfoPanel.setText(R.string.TituloProductos);
			}
			else 
				if (tipo == "S") 
				{
					Servicios.setBackgroundColor(Color.rgb(236, 231, 88));
					Productos.setBackgroundResource(R.drawable.estilo_boton_imagen);
					lblInfoPanel.setText(R.string.tituloServicios);		 		
				}
   			pfamilia.setSpacing(5);
	  		
			AdaptadorFamilia adapta = new AdaptadorFamilia(this, fam);
	  			
			pfamilia.setAdapter(adapta);
			// With more than two families the gallery centres on the third one; otherwise it
			// starts on the first.
			if (fam.length > 2) { 
				pfamilia.setSelection(2);
			} else {
				pfamilia.setSelection(0);
			}
			
			adapta.setOnAdaptadorListener(escuchaFamilias);
			
				Producto[] prod = fam[0].getProductos(); 
				cargaPanelProductos(prod);
	    
  		    }
  		else {
  			// No family of this type exists, so the toast tells the user where to create one.
  			Resources res = actividad.getResources();
  			String cadena;
  			
			if (tipo == "P") {
				cadena = res.getString(R.string.TituloProductos);
			} else {
				cadena = res.getString(R.string.tituloServicios);
			}

			Toast toast = Toast.makeText(getApplicationContext(),
					"No tiene " + cadena + ", para dar de alta " + cadena + " tiene que volver a la ventana principal y desde mantenimiento podrá dar de alta " + cadena + ".",
				Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP | Gravity.LEFT, 75, 140);
			toast.show();
  		}

  		tipo_venta = tipo; // Un servicio y tipo_venta = S, un producto = entonces producto 'P'
    }

	
	public void ClickServicios(View button)
	{
    	  // Boton Servicios
    	  MuestraFamilias(tipo_servicios);
	}
	
	public void ClickProductos(View button)
	{
	  // Boton Productos	
	  MuestraFamilias(tipo_productos);
	}
    
    /**
     * Does nothing for the generic client; with saved photos it opens the gallery (request 5),
     * otherwise it takes a new photo.
     */
    public void mostrarGaleria(View button)	{
		
		if (ClienteActual != null)
		{
			
		    Bundle b;
			String NomCliente = lblNomCliente.getText().toString();
			
			if (tieneMasFotos) {
				
				b = new Bundle();
				b.putLong("CodCliente", Long.parseLong(String.valueOf(fotoCliente.getTag())));
				b.putString("NomCliente", NomCliente);

				b.putStringArray("ListaFotos", this.ListaFotos);
				
		        Intent intent =	new Intent(this, GaleriaFotos.class);
		        intent.putExtras(b);
		        
		  		startActivityForResult(intent, 5);

			} else {				
        		   HacerFoto();
			}
		}
	}
		
    /**
     * Names the photo from the current date and time to the second. The camera writes to that path
     * and returns under request code 8.
     */
    private void HacerFoto () {    // Metodo para hacer foto
    
    	SimpleDateFormat	sf	=	new	SimpleDateFormat("ddMMyyyyHHmmss");
        Calendar calendari =	Calendar.getInstance();  
        NomImagen =	sf.format(calendari.getTime()) + ".jpg";
        
        ImagenName = Environment.getExternalStorageDirectory() + "/solver/imagenes/clientes/" + 
        		sf.format(calendari.getTime()) + ".jpg";
        
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        
        Uri output = Uri.fromFile(new File(ImagenName));
        
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
         
        intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT,50);
        startActivityForResult(intent, 8);
    	
    }
  
    
    /**
     * Issues a GET to the given URL only when the device is online; the response is ignored and
     * request errors are only logged.
     */
    private void EnviarTicket(String urlPHP) throws Exception {    	
    	
    	if (Internet.isOnline(this)) {
    		try {
    			HttpClient client	=	new	DefaultHttpClient();
    			HttpGet method	=	new	HttpGet(urlPHP);
    			client.execute(method);
    		} catch (Exception e) {
    			Log.i(LOGTAG, "Error en envio de informacion " + e.toString());
    		}
    	}
     }
    
  public void AbrirAgenda(View button)
  {
	  Intent intent = new Intent(this,	AgendaPeluActivity.class);		
	  startActivity(intent);
  }

  @Override
  protected Dialog onCreateDialog(int id) {		
	  Dialog dialogo;
	  switch (id) {
	  case DIALOG_YES_NO_MESSAGE:
		  dialogo = new AlertDialog.Builder(this)
		  .setTitle(R.string.alert_dialog_ModificarVenta)
		  .setMessage(R.string.alert_dialog_ModificarVenta_Mensaje)
		  .setPositiveButton(R.string.Eliminar, new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int whichButton) {
				  EliminarLinea(posLupa);					    
			  }
		  })
		  .setNegativeButton(R.string.HacerDescuento, new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int whichButton) {
				  MostrarLupa(lineaSeleccionada);
			  }
		  })
		  .create();
		  
		  break;
		default:
			dialogo = null;
	  }
	  return dialogo;
  }
  
	/**
	 * The family adapter's tag carries that family's product array, which replaces the grid
	 * contents.
	 */
	OnAdaptadorListener escuchaFamilias = new OnAdaptadorListener() {
	@Override
	public void OnAdaptadorClick(String Titulo, String SubTitulo, Object Tag) {

		Producto[] prod = (Producto[])Tag;
		cargaPanelProductos(prod);
	}
	
	@Override
	public void OnAdaptadorClick(String codigo, String nombre) {
	}

	@Override
	public void OnAdaptadorClick(String texto, Object tag) {
	}

	@Override
	public void OnAdaptadorClick(Bitmap imagen, String nomImagen) {
	}

	@Override
	public void OnAdaptadorLongClick(String Titulo,	String SubTitulo, Object BotonTag, int posicion) {
	}


	@Override
		public void OnAdaptadorClick(String texto, Object BotonTag, int position) {
		
	}
	};
	
	/**
	 * Replaces the current lines with those of the stored sale, shows its client and takes the
	 * employee from its last line, so the sale must have at least one line.
	 */
	private void CargarVentaCerrada(long numventa) {
		LimpiarLista (null);
		
		detalles = BaseDatos.ObtenerDetallesVenta(db, numventa);
		mostrarDetallesEnLista();
		txtTotal.setText(Formatos.df_dosdec.format(LineaDetalle.SumaDetalles(detalles)));
		ly_opVenta.setVisibility(View.VISIBLE);
		
		mostrarDatosClienteVenta(numventa); 
		
		LineaDetalle linea = (LineaDetalle)detalles.get(detalles.size() - 1);
		EmpleadoActual = linea.getEmp();
		actualizarBarraTitulo();		
	}
	
	/**
	 * A long press on a sale line opens the line editor directly, while a tap opens the
	 * delete-or-discount dialog; both record the line's position in posLupa first.
	 */
	OnAdaptadorListener escuchaDetalles = new OnAdaptadorListener() {
	

	@Override
	public void OnAdaptadorClick(String codigo, String nombre) {
	}

	@Override
	public void OnAdaptadorClick(String Titulo, String SubTitulo, Object BotonTag) {
		
	}

	@Override
	public void OnAdaptadorClick(String texto, Object tag) {
		
	}

	@Override
	public void OnAdaptadorClick(Bitmap imagen, String nomImagen) {

	}

	@Override
	public void OnAdaptadorLongClick(String Titulo,	String SubTitulo, Object BotonTag, int posicion) { // Descuento,	Cambiar empleado..cuando mantenemos el dedo pulsado en un elemento.
		
		posLupa = posicion;
		
		LineaDetalle linea = (LineaDetalle)BotonTag;

		MostrarLupa(linea);
	}

	@Override
		public void OnAdaptadorClick(String texto, Object BotonTag, int position) { // Eliminar del panel de la caja la linea de la venta
			posLupa = position;
			
			lineaSeleccionada = (LineaDetalle)BotonTag;
			showDialog(DIALOG_YES_NO_MESSAGE);
		
	}

	};	
	
	/**
	 * Rebuilds the adapter so changes to detalles appear, reattaches escuchaDetalles and scrolls
	 * to the last line.
	 */
	private void mostrarDetallesEnLista() {
		adaptadetalle =	new AdaptadorDetalles(this.actividad,	detalles);				    	
		lista.setAdapter(adaptadetalle);
		adaptadetalle.setOnAdaptadorListener(escuchaDetalles);
		lista.setSelection(lista.getCount() - 1);
	}
	
	/**
	 * Clears the view first, so a missing file leaves it empty. inSampleSize 8 decodes at one
	 * eighth of the width and height, keeping the preview small.
	 */
	private void cargarFotoEnFotoCliente(File f) {
		fotoCliente.setBackgroundDrawable(null);
		fotoCliente.setImageBitmap(null);
		if (f.exists()) {												
			BitmapFactory.Options options = new BitmapFactory.Options();  
			options.inSampleSize = 8;  
			Bitmap preview_bitmap;
			try {
				FileInputStream flujo = new FileInputStream (f);
				preview_bitmap = BitmapFactory.decodeStream(flujo, null, options);
				flujo.close();
				fotoCliente.setImageBitmap(preview_bitmap);
			} catch (IOException e) {				
				e.printStackTrace();
			}	
		}		
	}
	
	/**
	 * The viewer gets the HTML plus a layout type, "A5" for an invoice and "TICKET" for anything
	 * else.
	 */
	private void MostrarTicket(String html, String queImprime){   
		Intent intent =	new	Intent(this, VisorListados.class);
		Bundle b =	new Bundle();

    	b.putString("html", html);
    	if (queImprime.equals("FACTURA")) {
        	b.putString("tipo", "A5");
    	} else {
    		b.putString("tipo", "TICKET");
    	}
        intent.putExtras(b);
        startActivity(intent);
	}
	
} // fin CajaActivity
