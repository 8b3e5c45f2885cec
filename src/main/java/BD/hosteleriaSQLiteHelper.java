package BD;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns the whole schema. onCreate builds every table and seeds sample rows on a fresh file,
 * ComprobacionTablas runs the same checks on an open database, and onUpgrade adds the columns
 * introduced after the first schema. Any column added here must also be added in onUpgrade, and
 * the reverse, or new and upgraded installs will differ.
 */
public class hosteleriaSQLiteHelper extends SQLiteOpenHelper {

    String sqlCreateEmpleados = "Create table if not exists empleados (codigo INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT, nombre text, apellidos text, direccion text, cp text, poblacion text, email text, telefono text, movil text, foto text, observaciones text)";
    /**
     * cif comes last here, which matches where onUpgrade appends it on older databases.
     */
    String sqlCreateClientes = "Create table if not exists clientes (codigo INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT, nombre text, apellidos text, direccion text, cp text, poblacion text, email text, telefono text, movil text, foto text, observaciones text,cif text)";
    /**
     * seccion defaults to -1. AUTOINCREMENT codes start at 1, so a product saved without a section
     * matches no row in the seccion table. The same holds for servicios.
     */
    String sqlCreateProductos = "CREATE TABLE IF NOT EXISTS [productos] ([codigo] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT,[nombre] TEXT  NULL,[seccion] NUMERIC DEFAULT '-1' NOT NULL,[precio] FLOAT DEFAULT '0' NOT NULL,[impuesto] FLOAT DEFAULT '0' NOT NULL,[coste] FLOAT DEFAULT '0' NOT NULL,[mostrarencaja] VARCHAR(2) DEFAULT 'SI' NOT NULL,[foto] TEXT  NULL,[posicion] NUMERIC DEFAULT '1' NOT NULL,[observaciones] TEXT  NULL)";
    String sqlCreateSecciones = "CREATE TABLE IF NOT EXISTS [seccion] ([codigo] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT,[nombre] TEXT  NULL,[mostrarencaja] VARCHAR(2) DEFAULT 'SI' NOT NULL,[foto] TEXT  NULL,[posicion] NUMERIC DEFAULT '1' NOT NULL,[observaciones] TEXT  NULL)";
    String sqlCreateServicios = "CREATE TABLE IF NOT EXISTS [servicios] ([codigo] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT,[nombre] TEXT  NULL,[seccion] NUMERIC DEFAULT '-1' NOT NULL,[precio] FLOAT DEFAULT '0' NOT NULL,[impuesto] FLOAT DEFAULT '0' NOT NULL,[duracion] INTEGER DEFAULT '0' NOT NULL,[mostrarencaja] VARCHAR(2) DEFAULT 'SI' NOT NULL,[foto] TEXT  NULL,[posicion] NUMERIC DEFAULT '1' NOT NULL,[observaciones] TEXT  NULL)";
    /**
     * mostrarencaja and estarjeta hold the texts 'SI' or 'NO' in two characters. Both default to
     * 'SI', so a payment method inserted without estarjeta counts as a card.
     */
    String sqlCreateFormasPago = "CREATE TABLE IF NOT EXISTS [formaspago] ([codigo] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT,[nombre] TEXT  NULL,[mostrarencaja] VARCHAR(2) DEFAULT 'SI' NOT NULL,[estarjeta] VARCHAR(2) DEFAULT 'SI' NOT NULL,[foto] TEXT  NULL,[posicion] NUMERIC DEFAULT '1' NOT NULL,[observaciones] TEXT  NULL)";
    /**
     * There is no primary key, so the same image can be stored twice for one client.
     */
    String sqlCreateImagenesCliente = "CREATE TABLE IF NOT EXISTS [imagenes_cliente] ([codigo_cliente] INTEGER  NOT NULL, [imagen] TEXT  NULL)";
    /**
     * Opciones has no key. The seed inserts exactly one settings row, and Accesos must never be
     * NULL (it defaults to 0).
     */
    String sqlCreateOpciones = "CREATE TABLE IF NOT EXISTS [Opciones] ([Nombre] VARCHAR(50)  NULL, [Direccion] vARCHAR(100)  NULL,[CP] vARCHAR(10)  NULL,[Poblacion] vARCHAR(50)  NULL,[CIF] vARCHAR(15)  NULL,[Email] vARCHAR(100)  NULL,[Telefono] vARCHAR(20)  NULL,[Web] vARCHAR(100)  NULL,[Version] vARCHAR(10)  NULL,[Accesos] INTEGER  DEFAULT 0 NOT NULL,[Pais] vARCHAR(20) NULL,[FormatoTicket] TEXT  NULL default 'NO',[moneda] TEXT  NULL,[num_decimales] INTEGER not NULL default 2, [Texto_Numeracion_Ticket] TEXT  NULL default 'Ticket', [nombre_impuesto] TEXT  NULL default 'IMP.')";
    String sqlCreateRegistros = "CREATE TABLE IF NOT EXISTS [registro] ([caja1] VARCHAR(4)  NULL, [caja2] vARCHAR(4)  NULL,[caja3] vARCHAR(4)  NULL,[caja4] vARCHAR(4)  NULL,[caja5] VARCHAR(4)  NULL,[caja6] VARCHAR(13)  NULL)";
    /**
     * CURRENT_DATE and CURRENT_TIME are SQLite defaults and give the UTC date and time of the
     * insert, not local time.
     */
    String sqlCreateCabeceraFactura = "CREATE TABLE IF NOT EXISTS [cabecera_factura] ([numero] INTEGER  PRIMARY KEY AUTOINCREMENT NOT NULL,[fecha] DATE DEFAULT CURRENT_DATE NOT NULL,[cliente] INTEGER DEFAULT '0' NULL,[total] FLOAT DEFAULT '0' NULL,[impuesto] FLOAT DEFAULT '0' NULL,[empleado] TEXT  NULL,[pago] INTEGER  NULL,[descuento] FLOAT DEFAULT '0' NULL,[recargo] FLOAT DEFAULT '0' NULL,[hora] TIME DEFAULT CURRENT_TIME NULL,[tarjeta] FLOAT DEFAULT '0' NULL,[efectivo] FLOAT DEFAULT '0' NULL,[codigo_empleado] INTEGER DEFAULT '0' NULL)";
    /**
     * num_factura and codempleado are plain columns with no declared foreign key, so SQLite does
     * not check that the invoice or employee exists. The employee name is stored as text beside
     * its code, so renaming an employee does not change existing lines.
     */
    String sqlCreateDetalleFactura = "CREATE TABLE IF NOT EXISTS [detalle_factura] ([codigo] INTEGER  NOT NULL,[producto] TEXT  NOT NULL,[unidades] FLOAT DEFAULT '0' NOT NULL,[precio] FLOAT DEFAULT '0' NOT NULL,[num_factura] NUMERIC  NOT NULL,[descuento] FLOAT DEFAULT '0' NOT NULL,[recargo] FLOAT DEFAULT '0' NOT NULL,[precio_unit] FLOAT DEFAULT '0' NOT NULL,[impuesto] FLOAT DEFAULT '0' NOT NULL,[tipoimpuesto] FLOAT DEFAULT '0' NOT NULL,[codempleado] INTEGER  NOT NULL,[nombreempleado] TEXT  NOT NULL,[tipo_venta] VARCHAR(4)  NOT NULL)";
    String sqlCreateAgenda = "CREATE TABLE [agenda] ([codigo] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT,[fecha] DATE  NOT NULL,[codempleado] INTEGER  NOT NULL,[horadesde] TIME  NOT NULL,[horahasta] TIME  NOT NULL,[intervalos] INTEGER DEFAULT '0' NOT NULL,[texto] TEXT  NULL)";
    String sqlCreateImpresoras = "CREATE TABLE [impresoras] ([codigo] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT,[nombre] TEXT  NULL,[modelo] TEXT  NULL,[cocina] INTEGER DEFAULT '0' NOT NULL,[ticket] INTEGER DEFAULT '0' NOT NULL,[secuenciacorte] TEXT  NULL,[aperturacajetin] TEXT  NULL,[modoconexion] TEXT  NULL,[ancho] TEXT  NULL,[ip] TEXT  NULL)";


    /**
     * The version number passed in decides, through SQLiteOpenHelper, whether onCreate or
     * onUpgrade runs when the database is first opened.
     */
    public hosteleriaSQLiteHelper (Context context, String nombre, SQLiteDatabase.CursorFactory factory, int version) {
        super(context,nombre,factory,version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //Se ejecuta la sentencia SQL de creación de las tablas:
        db.execSQL(sqlCreateEmpleados);
        db.execSQL(sqlCreateClientes);
        db.execSQL(sqlCreateProductos);
        db.execSQL(sqlCreateSecciones);
        db.execSQL(sqlCreateServicios);
        db.execSQL(sqlCreateFormasPago);
        db.execSQL(sqlCreateImagenesCliente);
        db.execSQL(sqlCreateOpciones);
        db.execSQL(sqlCreateRegistros);
        db.execSQL(sqlCreateCabeceraFactura);
        db.execSQL(sqlCreateDetalleFactura);
        db.execSQL(sqlCreateAgenda);
        db.execSQL(sqlCreateImpresoras);
        // Seeding runs after all CREATE statements because the inserts need seccion, productos,
        // servicios, empleados, clientes, formaspago and Opciones to exist.
        crearDatosPrueba(db);
    }
    
    // DATOS DE PRUEBA PARA CUANDO SE CREA LA BASE DE DATOS
    private void crearDatosPrueba(SQLiteDatabase db) {
        //CREACION DE DATOS INICIALES Y DE PRUEBA////
        crearSeccionesPrueba(db);
        // Products and services refer to seccion codes 1, 2 and 3, so crearSeccionesPrueba must
        // run first.
        crearProductosPrueba(db);
        crearServiciosPrueba(db);
        crearEmpleadosPrueba(db);
        crearClientesPrueba(db);
        crearFormasPagoPrueba(db);
        crearDatosOpcionesPrueba(db);
        //////////CREACION DE DATOS INICIALES Y DE PRUEBA
    }


    private void crearDatosOpcionesPrueba(SQLiteDatabase db) {
        String insert ="";
        //INTRODUCCION DATOS DE OPCIONES
        insert = "insert into Opciones (nombre,direccion,cp,cif,email,telefono,web,version,accesos) values ('Nombre de su empresa','','','','','','','',0)";
        db.execSQL(insert);
        ////////////INTRODUCCION DATOS DE OPCIONES
    }

    private void crearSeccionesPrueba(SQLiteDatabase db) {
        String insert ="";
        //INTRODUCCION DATOS SECCION
        insert = "insert into seccion (codigo,nombre,mostrarencaja) values (1,'Peluqueria','SI')";
        // codigo is given explicitly so the sample products and services can rely on codes 1 to 3.
        // Inserting a second time would collide on the primary key.
        db.execSQL(insert);
        insert = "insert into seccion (codigo,nombre,mostrarencaja) values (2,'Manicura','SI')";
        db.execSQL(insert);
        insert = "insert into seccion (codigo,nombre,mostrarencaja) values (3,'Novias','SI')";
        db.execSQL(insert);
        //////////INTRODUCCION DATOS SECCION
    }

    private void crearProductosPrueba(SQLiteDatabase db) {
        String insert ="";
        //INTRODUCCION PRODUCTOS
        insert = "insert into productos (nombre,seccion,precio,impuesto,coste,mostrarencaja) values ('Champu Vitamina',1,5,18,2,'SI')";
        db.execSQL(insert);
        insert = "insert into productos (nombre,seccion,precio,impuesto,coste,mostrarencaja) values ('Crema suavizante',1,5,18,2,'SI')";
        db.execSQL(insert);
        insert = "insert into productos (nombre,seccion,precio,impuesto,coste,mostrarencaja) values ('Espuma volumen',1,5,18,2,'SI')";
        db.execSQL(insert);
        insert = "insert into productos (nombre,seccion,precio,impuesto,coste,mostrarencaja) values ('Gel Fijador',1,5,18,2,'SI')";
        db.execSQL(insert);
        insert = "insert into productos (nombre,seccion,precio,impuesto,coste,mostrarencaja) values ('Esmalte uñas',2,6.25,18,3.15,'SI')";
        db.execSQL(insert);
        insert = "insert into productos (nombre,seccion,precio,impuesto,coste,mostrarencaja) values ('Tijera Manicura',2,6.25,18,3.15,'SI')";
        db.execSQL(insert);
        insert = "insert into productos (nombre,seccion,precio,impuesto,coste,mostrarencaja) values ('Adorno Pelo',3,24.95,18,15.95,'SI')";
        db.execSQL(insert);
        //////////INTRODUCCION PRODUCTOS
    }

    private void crearServiciosPrueba(SQLiteDatabase db) {
        String insert ="";
        //INTRODUCCION SERVICIOS
        insert = "insert into servicios (nombre,seccion,precio,impuesto,duracion,mostrarencaja) values ('Peinado Señora',1,5,18,30,'SI')";
        db.execSQL(insert);
        insert = "insert into servicios (nombre,seccion,precio,impuesto,duracion,mostrarencaja) values ('Corte Niño',1,5,18,30,'SI')";
        db.execSQL(insert);
        insert = "insert into servicios (nombre,seccion,precio,impuesto,duracion,mostrarencaja) values ('Corte Señora + Mechas',1,10,18,30,'SI')";
        db.execSQL(insert);
        insert = "insert into servicios (nombre,seccion,precio,impuesto,duracion,mostrarencaja) values ('Tinte',1,7,18,30,'SI')";
        db.execSQL(insert);
        insert = "insert into servicios (nombre,seccion,precio,impuesto,duracion,mostrarencaja) values ('Tinte + Peinar',1,15,18,30,'SI')";
        db.execSQL(insert);
        insert = "insert into servicios (nombre,seccion,precio,impuesto,duracion,mostrarencaja) values ('Corte Señora + Mechas + Peinar',1,25,18,30,'SI')";
        db.execSQL(insert);
        insert = "insert into servicios (nombre,seccion,precio,impuesto,duracion,mostrarencaja) values ('Corte Señora + Peinar',1,10,18,30,'SI')";
        db.execSQL(insert);
        insert = "insert into servicios (nombre,seccion,precio,impuesto,duracion,mostrarencaja) values ('Manicura Basica',2,19.95,18,30,'SI')";
        db.execSQL(insert);
        insert = "insert into servicios (nombre,seccion,precio,impuesto,duracion,mostrarencaja) values ('Manicura Express',2,15.50,18,30,'SI')";
        db.execSQL(insert);
        insert = "insert into servicios (nombre,seccion,precio,impuesto,duracion,mostrarencaja) values ('Peinado Novias',3,44.95,18,45,'SI')";
        db.execSQL(insert);
        insert = "insert into servicios (nombre,seccion,precio,impuesto,duracion,mostrarencaja) values ('Recogido Novias',3,50,18,60,'SI')";
        db.execSQL(insert);
        //////////INTRODUCCION SERVICIOS
    }

    private void crearEmpleadosPrueba(SQLiteDatabase db) {
        String insert ="";
        //INTRODUCCION DE EMPLEADOS
        insert = "insert into empleados (nombre,apellidos,direccion,cp,poblacion,email,telefono,movil,foto) values ('Alicia','Lopez Garcia','Calle Mayor 5','28000','Madrid','alicialopez@correodepruebas.com','995554433','666554433','chica1.gif')";
        db.execSQL(insert);
        insert = "insert into empleados (nombre,apellidos,direccion,cp,poblacion,email,telefono,movil,foto) values ('Laura','Martinez Perez','Avda. Europa 7','28000','Madrid','lauramartinez@correodepruebas.com','995554444','666554444','chica3.gif')";
        db.execSQL(insert);
        insert = "insert into empleados (nombre,apellidos,direccion,cp,poblacion,email,telefono,movil,foto) values ('Juan','Rodriguez Garcia','Calle Sevilla','28000','Madrid','juanrodriguez@correodepruebas.com','995554455','666554455','chico4.gif')";
        db.execSQL(insert);
        //////INTRODUCCION DE EMPLEADOS
    }

    private void crearClientesPrueba(SQLiteDatabase db) {
        String insert ="";
        //INTRODUCCION DE CLIENTES
        insert = "insert into clientes (nombre,apellidos,direccion,cp,poblacion,email,telefono,movil,foto) values ('Isabel','Garcia Martinez','Calle Mayor 5','28000','Madrid','isagarciamartinez@correodepruebas.com','995554433','666554433','')";
        db.execSQL(insert);
        insert = "insert into clientes (nombre,apellidos,direccion,cp,poblacion,email,telefono,movil,foto) values ('Ana','Martinez Lopez','Gran Via 5','28000','Madrid','anamartinezlopez@correodepruebas.com','995556688','666881122','')";
        db.execSQL(insert);
        //////INTRODUCCION DE CLIENTES
    }

    private void crearFormasPagoPrueba(SQLiteDatabase db) {
        String insert ="";
        //INTRODUCCION FORMAS DE PAGO
        insert = "insert into formaspago (nombre,mostrarencaja,estarjeta) values ('Contado','SI','NO')";
        db.execSQL(insert);
        insert = "insert into formaspago (nombre,mostrarencaja,estarjeta) values ('Tarjeta','SI','SI')";
        db.execSQL(insert);
        ////////INTRODUCCION FORMAS DE PAGO
    }

    //SI LA TABLA NO EXISTE DEVUELVE UN CURSOR VACIO EN VEZ DE LANZAR LA EXCEPCION
    private Cursor consultar(SQLiteDatabase db, String consulta) {
        try {
            Cursor c = db.rawQuery(consulta, null);
            c.getCount(); //EJECUTA LA CONSULTA AQUI, DONDE SE RECOGE LA EXCEPCION
            return c;
        } catch (SQLiteException e) {
            return new MatrixCursor(new String[0]);
        }
    }

    //FUNCION QUE COMPRUEBA SI EXISTEN TABLAS Y LAS CREA SI NO EXISTEN
    //SI NINGUNA TABLA TIENE DATOS, BDvacia SIGUE A true Y SE INSERTAN LOS DATOS DE PRUEBA
    public void ComprobacionTablas(SQLiteDatabase db) {
        String Consulta="";
        boolean BDvacia=true;

        //EJECUTO UNA CONSULTA SELECT SOBRE LA TABLA SECCION
        Consulta="Select * from seccion";
        Cursor c =consultar(db, Consulta);
        //SI NO DEVUELVE FILAS CREO LA TABLA SI NO EXISTE
        if (!c.moveToFirst())
        {
            db.execSQL(sqlCreateSecciones);
        }//SINO ES QUE LA TABLA YA EXISTE
        else
        {
            BDvacia=false;
        }

        //EJECUTO SELECT SOBRE LA TABLA PRODUCTOS
        Consulta="Select * from productos";
        //CREO EL CURSOR CFUANDO LEO DE LA BASE DE DATOS LOS DATOS SELECIONADOS
        c =consultar(db, Consulta);
        //SI NO ME DEVUELVE ALGO ES QUE LA TABLA ESTA VACIA Y LA CREO
        if (!c.moveToFirst())
        {
            db.execSQL(sqlCreateProductos);
        }//SINO ES QUE LA TABLA YA EXISTE
        else
        {
            BDvacia=false;
        }

        //EJECUTO UAN CONSULTA SOBRE LA TABLA EMPELADOS
        Consulta="Select * from empleados";
        //CREO EL CURSOR CFUANDO LEO DE LA BASE DE DATOS LOS DATOS SELECIONADOS
        c =consultar(db, Consulta);
        //AHORA SI ESTA VACIO NO ME EJECUTA EL PASAR AL PRIMERO
        if (!c.moveToFirst())
        {
            db.execSQL(sqlCreateEmpleados);
        }//SINO ES QUE LA TABLA YA EXISTE
        else
        {
            BDvacia=false;
        }

        //EJECUTO UAN CONSULTA SOBRE LA TABLA CLIENTES
        Consulta="Select * from clientes";
        //CREO EL CURSOR CFUANDO LEO DE LA BASE DE DATOS LOS DATOS SELECIONADOS
        c =consultar(db, Consulta);
        //AHORA SI ESTA VACIO NO ME EJECUTA EL PASAR AL PRIMERO
        if (!c.moveToFirst())
        {
            db.execSQL(sqlCreateClientes);
        }//SINO ES QUE LA TABLA YA EXISTE
        else
        {
            BDvacia=false;
        }

        //EJECUTO UAN CONSULTA SOBRE LA TABLA SERVICIOS
        Consulta="Select * from servicios";
        //CREO EL CURSOR CFUANDO LEO DE LA BASE DE DATOS LOS DATOS SELECIONADOS
        c =consultar(db, Consulta);
        //AHORA SI ESTA VACIO NO ME EJECUTA EL PASAR AL PRIMERO
        if (!c.moveToFirst())
        {
            db.execSQL(sqlCreateServicios);
        }//SINO ES QUE LA TABLA YA EXISTE
        else
        {
            BDvacia=false;
        }

        //EJECUTO UAN CONSULTA SOBRE LA TABLA FORMASPAGO
        Consulta="Select * from formaspago";
        //CREO EL CURSOR CFUANDO LEO DE LA BASE DE DATOS LOS DATOS SELECIONADOS
        c =consultar(db, Consulta);
        //AHORA SI ESTA VACIO NO ME EJECUTA EL PASAR AL PRIMERO
        if (!c.moveToFirst())
        {
            db.execSQL(sqlCreateFormasPago);
        }//SINO ES QUE LA TABLA YA EXISTE
        else
        {
            BDvacia=false;
        }

        //EJECUTO UAN CONSULTA SOBRE LA TABLA IMAGENES_CLIENTE
        Consulta="Select * from imagenes_cliente";
        //CREO EL CURSOR CFUANDO LEO DE LA BASE DE DATOS LOS DATOS SELECIONADOS
        c =consultar(db, Consulta);
        //AHORA SI ESTA VACIO NO ME EJECUTA EL PASAR AL PRIMERO
        if (!c.moveToFirst())
        {
            db.execSQL(sqlCreateImagenesCliente);
        }//SINO ES QUE LA TABLA YA EXISTE
        else
        {
            BDvacia=false;
        }

        //EJECUTO UAN CONSULTA SOBRE LA TABLA OPCIONES
        Consulta="Select * from Opciones";
        //CREO EL CURSOR CFUANDO LEO DE LA BASE DE DATOS LOS DATOS SELECIONADOS
        c =consultar(db, Consulta);
        //AHORA SI ESTA VACIO NO ME EJECUTA EL PASAR AL PRIMERO
        if (!c.moveToFirst())
        {
            db.execSQL(sqlCreateOpciones);
        }//SINO ES QUE LA TABLA YA EXISTE
        else
        {
            BDvacia=false;
        }

        //EJECUTO UAN CONSULTA SOBRE LA TABLA REGISTROS
        Consulta="Select * from registro";
        //CREO EL CURSOR CFUANDO LEO DE LA BASE DE DATOS LOS DATOS SELECIONADOS
        c =consultar(db, Consulta);
        //AHORA SI ESTA VACIO NO ME EJECUTA EL PASAR AL PRIMERO
        if (!c.moveToFirst())
        {
            db.execSQL(sqlCreateRegistros);
        }//SINO ES QUE LA TABLA YA EXISTE
        else
        {
            BDvacia=false;
        }


        Consulta="Select * from cabecera_factura";
        //CREO EL CURSOR CFUANDO LEO DE LA BASE DE DATOS LOS DATOS SELECIONADOS
        c =consultar(db, Consulta);
        //AHORA SI ESTA VACIO NO ME EJECUTA EL PASAR AL PRIMERO
        if (!c.moveToFirst())
        {
            db.execSQL(sqlCreateCabeceraFactura);
        }//SINO ES QUE LA TABLA YA EXISTE
        else
        {
            BDvacia=false;
        }

        Consulta="Select * from detalle_factura";
        //CREO EL CURSOR CFUANDO LEO DE LA BASE DE DATOS LOS DATOS SELECIONADOS
        c =consultar(db, Consulta);
        //AHORA SI ESTA VACIO NO ME EJECUTA EL PASAR AL PRIMERO
        if (!c.moveToFirst())
        {
            db.execSQL(sqlCreateDetalleFactura);
        }//SINO ES QUE LA TABLA YA EXISTE
        else
        {
            BDvacia=false;
        }


        //SI LA BASE DE DATOS ESTA VACIA INTRODUZCO LOS DATOS DE PRUEBA
        if (BDvacia)
            crearDatosPrueba(db);
    }


    /**
     * The ALTERs run only on a version 1 database. SQLite rejects ADD COLUMN for a
     * column that already exists, so each statement assumes the column is absent. A database
     * created from the current CREATE strings already has all six columns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(sqlCreateImpresoras);
        if (oldVersion >= 2) return;
        db.execSQL("alter table clientes add column cif TEXT  NULL");
        db.execSQL("alter table Opciones add column FormatoTicket TEXT  NULL default 'NO'");
        db.execSQL("alter table Opciones add column moneda TEXT  NULL");
        // SQLite only accepts ADD COLUMN with NOT NULL when a non-null default is given. Existing
        // Opciones rows get 2 here.
        db.execSQL("alter table Opciones add column num_decimales INTEGER not NULL default 2");
        db.execSQL("alter table Opciones add column Texto_Numeracion_Ticket TEXT  NULL default 'Ticket'");
        db.execSQL("alter table Opciones add column nombre_impuesto TEXT  NULL default 'IMP.'");
    }
}
