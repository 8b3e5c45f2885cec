package norreTec;

/**
 * Client or employee: the short form (code, name, surname, photo) fills lists and panels, the long
 * form holds the whole record. Two persons are the same when their code is.
 */
public class Persona {

	long codigo;
	String nombre;
	String apellidos;
	String imagen;
	String direccion;
	String cp;
	String poblacion;
	String email;
	String telefono;
	String movil;
	String observaciones;
	String cif;

	public Persona(long codigo, String nombre, String apellidos, String imagen) {
		this(codigo, nombre, apellidos, imagen, "", "", "", "", "", "", "", "");
	}

	public Persona(long codigo, String nombre, String apellidos, String imagen, String direccion, String cp,
			String poblacion, String email, String telefono, String movil, String observaciones, String cif) {
		this.codigo = codigo;
		this.nombre = nombre;
		this.apellidos = apellidos;
		this.imagen = imagen;
		this.direccion = direccion;
		this.cp = cp;
		this.poblacion = poblacion;
		this.email = email;
		this.telefono = telefono;
		this.movil = movil;
		this.observaciones = observaciones;
		this.cif = cif;
	}

	public long getCodigo() {
		return codigo;
	}
	public String getNombre() {
		return nombre;
	}
	public String getApellidos() {
		return apellidos;
	}
	public String getImagen() {
		return imagen;
	}
	public String getDireccion() {
		return direccion;
	}
	public String getCp() {
		return cp;
	}
	public String getPoblacion() {
		return poblacion;
	}
	public String getEmail() {
		return email;
	}
	public String getTelefono() {
		return telefono;
	}
	public String getMovil() {
		return movil;
	}
	public String getObservaciones() {
		return observaciones;
	}
	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
	}
	public String getCIF() {
		return cif;
	}

	@Override
	public int hashCode() {
		return (int) (codigo ^ (codigo >>> 32));
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Persona && ((Persona) obj).codigo == codigo;
	}
}
