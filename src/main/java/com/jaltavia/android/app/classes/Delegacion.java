/*
 * Plain value object for a branch: its id, its name and whether it is the central one. All three
 * are set at construction and can be changed through setters.
 */
package com.jaltavia.android.app.classes;

public class Delegacion {

	private int idDelegacion;
	private String delegacion;
	private boolean central;
	
	public Delegacion(int idDel, String nomDel, boolean central_true_false){
		this.idDelegacion=idDel;
		this.delegacion=nomDel;
		this.central=central_true_false;
	}

	public int getIdDelegacion() {
		return idDelegacion;
	}

	public String getDelegacion() {
		return delegacion;
	}

	public boolean getCentral() {
		return central;
	}

	public void setIdDelegacion(int idDelegacion) {
		this.idDelegacion = idDelegacion;
	}

	public void setDelegacion(String delegacion) {
		this.delegacion = delegacion;
	}

	public void setCentral(boolean central) {
		this.central = central;
	}
	
	/**
	 * Returns a copy of the name; a null name throws NullPointerException.
	 */
	public String toString(){
		return new String (delegacion);
	}
	
}
