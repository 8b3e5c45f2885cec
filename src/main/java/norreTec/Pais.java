package norreTec;

/** Country with its flag. */
public class Pais {

	String nombre;
	int bandera;

	public Pais(String nombre, int bandera) {
		this.nombre = nombre;
		this.bandera = bandera;
	}

	public String getNombre() {
		return nombre;
	}
	public int getBandera() {
		return bandera;
	}
}
