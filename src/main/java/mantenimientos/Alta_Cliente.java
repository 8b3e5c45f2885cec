package mantenimientos;

import BD.BaseDatos;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import norreTec.Persona;

import tpv.caja.R;

/**
 * Form for creating, editing or deleting a row of the clientes table, chosen from ListaPersonas;
 * CodCliente is -1 for a new client. Opened from the till (LlamaCaja) it returns the saved client's
 * code as the CodCliente extra.
 */
public class Alta_Cliente extends Activity {

    SQLiteDatabase db;
    EditText txtNombre,txtApellidos,txtDireccion,txtCP,txtPoblacion,txtEmail,txtTelefono,txtMovil,txtObservaciones,txtCIF;
    ImageView imagen;
    TextView txtNotaImagen;
    Button btnFoto,cmdVerLista;
    /**
     * This code decides insert or update on save, and whether a new photo is recorded at once or
     * after the first save.
     */
    long CodCliente=-1;
    boolean LlamaCaja=false;
    String ImagenName="";
    String NomImagen="";
    /**
     * Only the file name goes into the database. It is joined with this folder whenever the photo
     * is shown.
     */
    String rutaFotos=Environment.getExternalStorageDirectory()+ "/solver/imagenes/clientes/";
    Activity actividad;

    @Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.alta_clientes2);
		actividad=this;
		db=BaseDatos.CreaConexionBD(this);

		// Without extras the form works as the plain client maintenance screen.
		Bundle bundle=getIntent().getExtras();
		if (bundle!=null)
			LlamaCaja=bundle.getBoolean("LlamaCaja",false);

		txtNombre=(EditText)findViewById(R.id.txtNombre);
		txtApellidos=(EditText)findViewById(R.id.txtApellidos);
		txtDireccion=(EditText)findViewById(R.id.txtDireccion);
		txtCP=(EditText)findViewById(R.id.txtCP);
		txtPoblacion=(EditText)findViewById(R.id.txtPoblacion);
		txtEmail=(EditText)findViewById(R.id.txtEmail);
		txtTelefono=(EditText)findViewById(R.id.txtTLF);
		txtMovil=(EditText)findViewById(R.id.txtMovil);
		txtObservaciones=(EditText)findViewById(R.id.txtObserv);
		txtCIF=(EditText)findViewById(R.id.txtCIF);
		imagen=(ImageView)findViewById(R.id.imagen);
		txtNotaImagen=(TextView)findViewById(R.id.txtNotaImagen);
		btnFoto=(Button)findViewById(R.id.btnFoto);
		cmdVerLista=(Button)findViewById(R.id.cmdVerLista);

		// From the till the form only creates the client being served, so the list is hidden.
		if (LlamaCaja)
			cmdVerLista.setVisibility(View.GONE);
		CodCliente=-1;
    }


	//Salir sin grabar
	public void Salir(View button){
		finish();
	}


	// Salir grabando
	public void GrabarSalir(View button){
		Persona cliente=new Persona(CodCliente,
				txtNombre.getText().toString(),
				txtApellidos.getText().toString(),
				NomImagen,
				txtDireccion.getText().toString(),
				txtCP.getText().toString(),
				txtPoblacion.getText().toString(),
				txtEmail.getText().toString(),
				txtTelefono.getText().toString(),
				txtMovil.getText().toString(),
				txtObservaciones.getText().toString(),
				txtCIF.getText().toString());

		// -1 means no client has been loaded from the list, so a new row is inserted.
		if (CodCliente==-1)
		{
			BaseDatos.GuardarNuevoCliente(db, cliente);
			// The new code is read back as the last code in clientes, so the insert must come
			// right before this call.
			CodCliente=BaseDatos.ObtenerUltimoCodigo(db, "clientes");
			// A photo taken before the first save is recorded now that the client has a code.
			if (NomImagen.length()!=0)
				GrabarFoto();
		}
		else
			BaseDatos.GuardarModificacionCliente(db, cliente);

		// Only the till gets a result. Opened from elsewhere, the caller receives no client code.
		if (LlamaCaja)
		{
			Intent resultIntent=new Intent();
			resultIntent.putExtra("CodCliente", CodCliente);
			setResult(RESULT_OK,resultIntent);
		}
		actividad.finish();
	}


	/**
	 * Loads a client into the form and switches it to edit mode; an unknown code leaves the form
	 * as it is.
	 */
	public void MuestraDatos(long cod)
    {
		Persona p=BaseDatos.ObtenerDatosCliente(db, cod);
		if (p!=null)
		{
			txtNombre.setText(p.getNombre());
			txtApellidos.setText(p.getApellidos());
			txtDireccion.setText(p.getDireccion());
			txtCP.setText(p.getCp());
			txtPoblacion.setText(p.getPoblacion());
			txtEmail.setText(p.getEmail());
			txtTelefono.setText(p.getTelefono());
			txtMovil.setText(p.getMovil());
			txtObservaciones.setText(p.getObservaciones());
			txtCIF.setText(p.getCIF());
			// Reset first so a previous client's photo does not carry over when this one has none.
			NomImagen="";
			if (p.getImagen()!=null)
				NomImagen=p.getImagen();
			MostrarFoto();
			this.CodCliente=cod;
		}
    }


	// The client's main photo, read from the clients' photo folder.
	private void MostrarFoto()
	{
		// Cleared first so a missing or unreadable file leaves no earlier picture on screen.
		imagen.setImageBitmap(null);
		if (NomImagen.length()!=0)
			txtNotaImagen.setText(NomImagen);
		else
			txtNotaImagen.setText(R.string.NotaImagen);
		// With an empty name this path is the folder itself, which is why the name length is
		// checked too.
		File f=new File(rutaFotos + NomImagen);
		if (NomImagen.length()!=0 && f.exists())
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at 1/8 of the width and height; a 3264x2448 photo becomes 408x306, 1/64 of
			// the pixels.
			options.inSampleSize = 8;
			try {
				Bitmap preview_bitmap = BitmapFactory.decodeStream(new FileInputStream(f), null, options);
				imagen.setImageBitmap(preview_bitmap);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}


	// As GaleriaFotos does: the photo joins the client's photos and becomes the main one.
	private void GrabarFoto()
	{
		// The photo is added to the client's photo list and then set as the client's foto column.
		db.execSQL("Insert into imagenes_cliente (codigo_cliente,imagen) values (?, ?)",
				new Object[]{CodCliente, NomImagen});
		db.execSQL("Update clientes set foto = ? where codigo = ?", new Object[]{NomImagen, CodCliente});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
		  case 1: // Foto: the camera has written the file named in EXTRA_OUTPUT
			  if (resultCode == RESULT_OK)
			  {
				  // ImagenName is the full path chosen in Foto. Only its file name is kept in
				  // NomImagen.
				  File foto=new File(ImagenName);
				  if (foto.exists())
				  {
					  NomImagen=foto.getName();
					  if (CodCliente!=-1)
						  GrabarFoto();
					  MostrarFoto();
				  }
			  }
			  break;
		  case 2: // Only a confirmed pick from ListaPersonas loads a client.
			  if (resultCode == RESULT_OK)
				  MuestraDatos(data.getLongExtra("CodPersona", -1));
			  break;
		}
	}


	/**
	 * With CodCliente at -1 the delete matches no row and the form still closes.
	 */
	public void Borrar(View button){
		String sql="Delete from clientes where codigo = ?";
		db.execSQL(sql, new Object[]{CodCliente});
		actividad.finish();
	}


	/**
	 * Only clears the form. Nothing is deleted, and the next save inserts a new row.
	 */
	public void Nuevo(View button){
		txtNombre.setText("");
		txtApellidos.setText("");
		txtDireccion.setText("");
		txtCP.setText("");
		txtPoblacion.setText("");
		txtEmail.setText("");
		txtTelefono.setText("");
		txtMovil.setText("");
		txtObservaciones.setText("");
		txtCIF.setText("");
		// The photo file stays on disk; only the form forgets it.
		NomImagen="";
		MostrarFoto();
		CodCliente=-1;
	}


	public void Foto(View button){
		// The name is built from the current time to the second, as the other photo screens do.
		SimpleDateFormat sf = new SimpleDateFormat("ddMMyyyyHHmmss");
		Calendar calendari = Calendar.getInstance();
		String fecha = sf.format(calendari.getTime());

		ImagenName= rutaFotos + fecha+".jpg";
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// A file URI into the photo folder; the camera writes the picture there and case 1 looks
		// for it.
		Uri output = Uri.fromFile(new File(ImagenName));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 50);
		// Request code 1 is handled by case 1 of onActivityResult.
		startActivityForResult(intent, 1);
	}


	/**
	 * Opens the client list; the chosen code comes back through onActivityResult.
	 */
	public void MostrarLista(View button){
        Bundle b= new Bundle();
        b.putString("Tabla","clientes");

        Intent intent=new Intent(this,ListaPersonas.class);
        intent.putExtras(b);
        // Request code 2 is handled by case 2 of onActivityResult.
        startActivityForResult(intent,2);
	}

}
