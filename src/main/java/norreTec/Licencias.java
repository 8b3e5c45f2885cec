package norreTec;

/** Licence record of the licence service (one per device), as SalirActivity fills and reads it. */
public class Licencias {

	String id;
	String disco;
	String procesador;
	int estado;
	int tipoLicencia;
	String fechaInicio;
	String fechaCaducidad;
	int nroAccesos;
	String ultimoAcceso;
	String pais;
	String telefono;
	String nombre;
	String email;
	String ciudad;
	int programa;
	String licencia;
	String licencia_Temporal;
	String versionP;
	String mensaje;
	String direccion;
	String nickFacebook;
	String fechaAltaFacebook;
	String codigoPromocion;
	String sitioDescarga;
	String validadoPor;
	String reValida;
	String fechaPromocion;
	String fechaFinPromocion;
	String tipoPromocion;
	String estadoPromocion;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setDisco(String disco) {
		this.disco = disco;
	}
	public void setProcesador(String procesador) {
		this.procesador = procesador;
	}
	public void setEstado(int estado) {
		this.estado = estado;
	}
	public void setTipoLicencia(int tipoLicencia) {
		this.tipoLicencia = tipoLicencia;
	}
	public void setFechaInicio(String fechaInicio) {
		this.fechaInicio = fechaInicio;
	}
	public String getFechaCaducidad() {
		return fechaCaducidad;
	}
	public void setFechaCaducidad(String fechaCaducidad) {
		this.fechaCaducidad = fechaCaducidad;
	}
	public int getNroAccesos() {
		return nroAccesos;
	}
	public void setNroAccesos(int nroAccesos) {
		this.nroAccesos = nroAccesos;
	}
	public void setUltimoAcceso(String ultimoAcceso) {
		this.ultimoAcceso = ultimoAcceso;
	}
	public void setPais(String pais) {
		this.pais = pais;
	}
	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setCiudad(String ciudad) {
		this.ciudad = ciudad;
	}
	public void setPrograma(int programa) {
		this.programa = programa;
	}
	public void setLicencia(String licencia) {
		this.licencia = licencia;
	}
	public void setLicencia_Temporal(String licencia_Temporal) {
		this.licencia_Temporal = licencia_Temporal;
	}
	public void setVersionP(String versionP) {
		this.versionP = versionP;
	}
	public void setMensaje(String mensaje) {
		this.mensaje = mensaje;
	}
	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}
	public void setNickFacebook(String nickFacebook) {
		this.nickFacebook = nickFacebook;
	}
	public void setFechaAltaFacebook(String fechaAltaFacebook) {
		this.fechaAltaFacebook = fechaAltaFacebook;
	}
	public void setCodigoPromocion(String codigoPromocion) {
		this.codigoPromocion = codigoPromocion;
	}
	public void setSitioDescarga(String sitioDescarga) {
		this.sitioDescarga = sitioDescarga;
	}
	public void setValidadoPor(String validadoPor) {
		this.validadoPor = validadoPor;
	}
	public void setReValida(String reValida) {
		this.reValida = reValida;
	}
	public void setFechaPromocion(String fechaPromocion) {
		this.fechaPromocion = fechaPromocion;
	}
	public void setFechaFinPromocion(String fechaFinPromocion) {
		this.fechaFinPromocion = fechaFinPromocion;
	}
	public void setTipoPromocion(String tipoPromocion) {
		this.tipoPromocion = tipoPromocion;
	}
	public void setEstadoPromocion(String estadoPromocion) {
		this.estadoPromocion = estadoPromocion;
	}
}
