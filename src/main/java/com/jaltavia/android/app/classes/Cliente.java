/*
 * Holds one customer's login and contact data, shared through a single instance that getInstance
 * creates on first use. setCliente fills the id, login and name fields from a server JSON object,
 * and the contact fields are set one by one through setters. The formatted getters repair names
 * whose UTF-8 bytes were read as ISO-8859-1 text.
 */
package com.jaltavia.android.app.classes;

import android.util.Log;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class Cliente implements Serializable {

	private final String TAG = Cliente.class.getName();
	
	/**
	 * Public and not final, so any caller can reassign this shared value.
	 */
	public static String PASSWORD_DEFAULT = "0000";
	
	private static Cliente INSTANCE;
	
	private int codigo;
	private String usuario;
	private String password;
	private String nombre;
	private String apellidos;
	private String email;
	private String movil;
	private String codigoPostal;
	private int formaConoce;
	
	public static Cliente getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new Cliente();
		}
			
		return INSTANCE;
	}
	
	public String getCodigoPostal(){
		return codigoPostal;
	}
	
	public void setCodigoPostal(String pCodigoPostal){
		codigoPostal = pCodigoPostal;
	}
	
	public int getCodigo() {
		return codigo;
	}

	public String getUsuario() {
		return usuario;
	}
	
	public String getPassword() {
		return password;
	}
	
	public String getNombre() {
		return nombre;
	}

	/**
	 * Turns each char into one ISO-8859-1 byte and decodes those bytes as UTF-8. For example, the
	 * chars U+00C3 U+00A9 give bytes C3 A9, which decode to "é". A null nombre throws
	 * NullPointerException, and an unsupported charset makes the result null.
	 */
	public String getNombreFormateado() {
		String result = null;
		try {
			byte[] utf8Bytes = nombre.getBytes("ISO-8859-1");
			result = new String(utf8Bytes, "UTF8");
		} catch (UnsupportedEncodingException e) {		
			e.printStackTrace();
		}
	
		return result;
	}
	
	public String getApellidos() {
		return apellidos;
	}
	
	/**
	 * Applies the same repair as getNombreFormateado to apellidos.
	 */
	public String getApellidosFormateado() {
		String result = null;
		try {
			byte[] utf8Bytes = apellidos.getBytes("ISO-8859-1");
			result = new String(utf8Bytes, "UTF8");
		} catch (UnsupportedEncodingException e) {		
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Each field is assigned as soon as its key is read. A missing key therefore leaves earlier
	 * fields updated and later ones unchanged, and the error is only logged. usuario takes the
	 * "email" value, while the email field itself is left untouched.
	 */
	public void setCliente(JSONObject jsonObject) {
		try {
			codigo = jsonObject.getInt("idCliente");
			usuario = jsonObject.getString("email");
			password = jsonObject.getString("clave");
			nombre = jsonObject.getString("nombre");
			apellidos = jsonObject.getString("apellidos");
		} catch (JSONException e) {
			Log.d(TAG, "SET CLIENTE: JSONException");
		}
	}
	
	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}
	
	public void setUsuario(String user) {
		this.usuario = user;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	
	public void setApellidos(String apellidos) {
		this.apellidos = apellidos;
	}
	
	public String getEmail() {
		return email;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public String getMovil() {
		return movil;
	}
	
	public void setMovil(String movil) {
		this.movil = movil;
	}
	
	public int getFormaConoce() {
		return formaConoce;
	}
	
	public void setFormaConoce(int formaConoce) {
		this.formaConoce = formaConoce;
	}
}
