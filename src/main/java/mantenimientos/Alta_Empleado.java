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
import java.util.Arrays;
import java.util.Calendar;

import norreTec.Persona;

import tpv.caja.R;

/**
 * Form for creating, editing or deleting a row of the empleados table, chosen from ListaPersonas;
 * CodEmpleado is -1 for a new employee. The photo is kept in the folder AdaptadorEmpleado reads.
 */
public class Alta_Empleado extends Activity {

    SQLiteDatabase db;
    EditText txtNombre,txtApellidos,txtDireccion,txtCP,txtPoblacion,txtEmail,txtTelefono,txtMovil,txtObservaciones;
    ImageView imagen;
    TextView txtNotaImagen;
    Button btnFoto,cmdVerLista;
    /**
     * -1 makes the next save an insert and delays storing a new photo until then.
     */
    long CodEmpleado=-1;
    String ImagenName="";
    String NomImagen="";
    /**
     * Only the file name is stored in the foto column; this folder is prepended to show it.
     */
    String rutaFotos=Environment.getExternalStorageDirectory()+ "/solver/imagenes/empleados/";
    Activity actividad;

    @Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.alta_empleados);
		actividad=this;
		db=BaseDatos.CreaConexionBD(this);

		txtNombre=(EditText)findViewById(R.id.txtNombre);
		txtApellidos=(EditText)findViewById(R.id.txtApellidos);
		txtDireccion=(EditText)findViewById(R.id.txtDireccion);
		txtCP=(EditText)findViewById(R.id.txtCP);
		txtPoblacion=(EditText)findViewById(R.id.txtPoblacion);
		txtEmail=(EditText)findViewById(R.id.txtEmail);
		txtTelefono=(EditText)findViewById(R.id.txtTLF);
		txtMovil=(EditText)findViewById(R.id.txtMovil);
		txtObservaciones=(EditText)findViewById(R.id.txtObserv);
		imagen=(ImageView)findViewById(R.id.imagen);
		txtNotaImagen=(TextView)findViewById(R.id.txtNotaImagen);
		btnFoto=(Button)findViewById(R.id.btnFoto);
		cmdVerLista=(Button)findViewById(R.id.cmdVerLista);
		CodEmpleado=-1;
    }


	//Salir sin grabar
	public void Salir(View button){
		finish();
	}


	// Salir grabando
	public void GrabarSalir(View button){
		String sql;
		// The order matches the columns of both the insert and the update. The update adds the
		// code as an eleventh parameter.
		Object[] valores=new Object[]{txtNombre.getText().toString(),
				txtApellidos.getText().toString(),
				txtDireccion.getText().toString(),
				txtCP.getText().toString(),
				txtPoblacion.getText().toString(),
				txtEmail.getText().toString(),
				txtTelefono.getText().toString(),
				txtMovil.getText().toString(),
				txtObservaciones.getText().toString(),
				NomImagen};

		// -1 means no employee has been loaded from the list, so a new row is inserted.
		if (CodEmpleado==-1)
		{
			// The photo name goes straight into the foto column. Employees have no separate table
			// of photos.
			sql= "Insert into empleados (nombre,apellidos,direccion,cp,poblacion,email,telefono,movil,observaciones,foto) " +
					"values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			db.execSQL(sql, valores);
		}
		else
		{
			sql="update empleados set nombre = ?, apellidos = ?, direccion = ?, cp = ?, poblacion= ?, email = ?, telefono = ?, movil = ?, observaciones = ?, foto= ?" +
					" where codigo = ?";
			// copyOf adds one empty slot at the end, which is filled with the code for the where
			// clause.
			Object[] conCodigo=Arrays.copyOf(valores, valores.length+1);
			conCodigo[valores.length]=CodEmpleado;
			db.execSQL(sql, conCodigo);
		}
		// No result is set, so a caller that asked for one gets RESULT_CANCELED.
		actividad.finish();
	}


	/**
	 * Loads an employee into the form and switches it to edit mode; an unknown code leaves the
	 * form as it is.
	 */
	public void MuestraDatos(long cod)
    {
		Persona p=BaseDatos.ObtenerDatosEmpleado(db, cod);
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
			// Reset first so the previous employee's photo does not carry over when this one has
			// none.
			NomImagen="";
			if (p.getImagen()!=null)
				NomImagen=p.getImagen();
			MostrarFoto();
			this.CodEmpleado=cod;
		}
    }


	// The employee's photo, read from the employees' photo folder.
	private void MostrarFoto()
	{
		// Cleared first so a missing or unreadable file leaves no earlier picture.
		imagen.setImageBitmap(null);
		if (NomImagen.length()!=0)
			txtNotaImagen.setText(NomImagen);
		else
			txtNotaImagen.setText(R.string.NotaImagen);
		// With an empty name this path is the folder itself, hence the name length check.
		File f=new File(rutaFotos + NomImagen);
		if (NomImagen.length()!=0 && f.exists())
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at 1/8 of each side; a 3264x2448 photo becomes 408x306.
			options.inSampleSize = 8;
			try {
				Bitmap preview_bitmap = BitmapFactory.decodeStream(new FileInputStream(f), null, options);
				imagen.setImageBitmap(preview_bitmap);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
		  case 1: // Foto: the camera has written the file named in EXTRA_OUTPUT
			  if (resultCode == RESULT_OK)
			  {
				  // ImagenName is the full path chosen in Foto. Only its file name is stored.
				  File foto=new File(ImagenName);
				  if (foto.exists())
				  {
					  NomImagen=foto.getName();
					  // A loaded employee keeps the photo at once; a new one gets it when saved.
					  if (CodEmpleado!=-1)
						  db.execSQL("Update empleados set foto = ? where codigo = ?", new Object[]{NomImagen, CodEmpleado});
					  MostrarFoto();
				  }
			  }
			  break;
		  case 2: // Only a confirmed pick from ListaPersonas loads an employee.
			  if (resultCode == RESULT_OK)
				  MuestraDatos(data.getLongExtra("CodPersona", -1));
			  break;
		}
	}


	/**
	 * With CodEmpleado at -1 the delete matches no row and the form still closes.
	 */
	public void Borrar(View button){
		String sql="Delete from empleados where codigo = ?";
		db.execSQL(sql, new Object[]{CodEmpleado});
		actividad.finish();
	}


	/**
	 * Only clears the form. The employee row and the photo file are left as they are.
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
		NomImagen="";
		MostrarFoto();
		CodEmpleado=-1;
	}


	public void Foto(View button){
		// The name is built from the current time to the second, as the other photo screens do.
		SimpleDateFormat sf = new SimpleDateFormat("ddMMyyyyHHmmss");
		Calendar calendari = Calendar.getInstance();
		String fecha = sf.format(calendari.getTime());

		ImagenName= rutaFotos + fecha+".jpg";
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// File URI in the employees' folder, where the camera writes the picture that case 1
		// checks.
		Uri output = Uri.fromFile(new File(ImagenName));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 50);
		startActivityForResult(intent, 1);
	}


	/**
	 * Opens the employee list; the chosen code comes back through onActivityResult.
	 */
	public void MostrarLista(View button){
        Bundle b= new Bundle();
        b.putString("Tabla","empleados");

        Intent intent=new Intent(this,ListaPersonas.class);
        intent.putExtras(b);
        // Request code 2 is handled by case 2 of onActivityResult.
        startActivityForResult(intent,2);
	}

}
