/*
 * Lets the user search the clients table and pick one, sending that client back to the activity
 * that started this one. onCreate opens the database and fills the list with a first search.
 * Buscar reruns the search from the four text filters and puts a new adapter on the list. A tap on
 * a row reaches the shared listener, which returns the chosen Persona through CerrarYMostrar. The
 * connection stays open until onDestroy.
 */
package tpv.clientes;

import BD.BaseDatos;

import prideVel.AdaptadorListaPersonas;
import prideVel.OnAdaptadorListener;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import norreTec.Persona;

import java.util.ArrayList;
import java.util.List;

import tpv.caja.R;

public class BuscarClientes extends Activity {

    EditText txtNombre;
    EditText txtApellidos;
    EditText txtTelefono;
    EditText txtMovil;
    ListView lista;
    SQLiteDatabase db;

    /**
     * Array behind the list's current adapter; each search replaces it.
     */
    Persona[] l_persona;
    /**
     * Only the three-argument click acts: its BotonTag must be a Persona, or the cast throws
     * ClassCastException.
     */
    OnAdaptadorListener escuchaPersonas =  new OnAdaptadorListener() {
        @Override
        public void OnAdaptadorClick(String codigo, String nombre) {
        }

        @Override
        public void OnAdaptadorClick(String Titulo, String SubTitulo, Object BotonTag) {
            Persona p = (Persona)BotonTag;
            CerrarYMostrar(p);
        }

        @Override
        public void OnAdaptadorClick(String titulo, Object etiqueta) {

        }

        @Override
        public void OnAdaptadorClick(Bitmap imagen, String nomImagen) {

        }

        @Override
        public void OnAdaptadorLongClick(String Titulo, String SubTitulo, Object BotonTag, int posicion){

        }

        @Override
        public void OnAdaptadorClick(String titulo, Object BotonTag, int position) {

        }
    };
    /**
     * Returns the code, the name and surname joined by one space, and the image as extras under
     * RESULT_OK, then closes the activity.
     */
    private void CerrarYMostrar(Persona p)
    {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("CodCliente",p.getCodigo());
        resultIntent.putExtra("NomCliente",p.getNombre()+ " " + p.getApellidos());
        resultIntent.putExtra("FotoCliente",p.getImagen());
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.busca_cliente);

        txtNombre    = (EditText)this.findViewById(R.id.txtNombre);
        txtApellidos = (EditText)this.findViewById(R.id.txtApellidos);
        txtTelefono  = (EditText)this.findViewById(R.id.txtTelefono);
        txtMovil     = (EditText)this.findViewById(R.id.txtMovil);
        lista        = (ListView)this.findViewById(R.id.lista);
        // The connection is kept in a field so Buscar can reuse it, and it must stay open until
        // onDestroy closes it.
        db = BaseDatos.CreaConexionBD(this);
        l_persona = BuscaClientes(db);

        AdaptadorListaPersonas adapta = new AdaptadorListaPersonas(this,l_persona);
        lista.setAdapter(adapta);
        adapta.setOnAdaptadorListener(escuchaPersonas);
    }

    @Override
    protected void onDestroy() {
        db.close();
        super.onDestroy();
    }


    /**
     * Closes without setResult, so the caller gets RESULT_CANCELED and no extras.
     */
    public void CerrarBuscar(View button) {
        finish();
    }


    public Persona[] BuscaClientes(SQLiteDatabase db)
    {
        String Consulta = "select codigo,nombre,apellidos,foto  ";
        // The condition codigo > -1 gives the query a WHERE clause, so each filter below can
        // simply append "and ...".
        Consulta += " from clientes where codigo > -1 ";
        // Valores de los filtros, pasados como parámetros de la consulta
        List<String> parametros = new ArrayList<String>();

        String nombre    = txtNombre.getText().toString();
        String apellidos = txtApellidos.getText().toString();
        String telefono  = txtTelefono.getText().toString();
        String movil     = txtMovil.getText().toString();

        // Each non-empty field adds a prefix match; a name of "Ana" becomes "Ana%", matching "Ana"
        // and "Anabel". Values are added in the same order as the placeholders.
        if(nombre.length()!= 0)
        {
            Consulta += " and nombre like ?";
            parametros.add(nombre + "%");
        }
        if(apellidos.length()!= 0)
        {
            Consulta += " and apellidos like ?";
            parametros.add(apellidos + "%");
        }
        if(telefono.length()!= 0)
        {
            Consulta += " and telefono like ?";
            parametros.add(telefono + "%");
        }
        if(movil.length()!= 0)
        {
            Consulta += " and movil like ?";
            parametros.add(movil + "%");
        }
        Consulta +=  " order by nombre asc";
        Cursor c = db.rawQuery(Consulta, parametros.toArray(new String[parametros.size()]));

        // The array is sized from the row count, so an empty result gives a zero-length array.
        // Columns are read in select order: codigo as long, then nombre, apellidos and foto.
        Persona[] resultado = new Persona[c.getCount()];
        int i = 0;
        if (c.moveToFirst())
        {
            do
            {
                resultado[i]= new Persona(c.getLong(0), c.getString(1),c.getString(2),c.getString(3)) ;
                i++;
            } while(c.moveToNext());
        }
        c.close();
        return resultado;
    }


    /**
     * A new adapter and listener are installed because each adapter is built from one fixed array.
     */
    public void Buscar(View button)
    {
        l_persona = BuscaClientes(db);

        AdaptadorListaPersonas adapta = new AdaptadorListaPersonas(this,l_persona);
        lista.setAdapter(adapta);
        adapta.setOnAdaptadorListener(escuchaPersonas);
    }

}
