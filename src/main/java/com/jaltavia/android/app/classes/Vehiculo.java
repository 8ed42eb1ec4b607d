/*
 * Describes a customer's vehicle and keeps a shared static list of vehicles. makeArrayList parses
 * JSON array text into that list, replacing it, and toJSONArray writes a list back using the same
 * four keys. The output of one can therefore be read by the other when no field is null. Callers
 * reach the current list through getInstance.
 */
package com.jaltavia.android.app.classes;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Vehiculo implements Serializable {

	private final static String TAG = Vehiculo.class.getName();
	
	/**
	 * makeArrayList replaces this reference with a new list, so a list obtained earlier from
	 * getInstance keeps its old contents after a reload.
	 */
	private static ArrayList<Vehiculo> INSTANCE = new ArrayList<Vehiculo>();
	
	//Llaves JSON
	private static String KEY_ID_CLIENTE = "id_cliente";
	private static String KEY_ID_VEHICULO = "id_vehiculo";
	private static String KEY_MARCA_MODELO_COLOR = "marca_modelo_color";
	private static String KEY_MATRICULA = "matricula";
	
	private static String KEY_MARCA = "marca";
	private static String KEY_MODELO = "modelo";
	private static String KEY_COLOR = "color";
	
	private String idCliente;
	private String idVehiculo;
	private String marcaModeloColor;
	private String matricula;

	private String marca;
	private String modelo;
	private String color;
	
	/**
	 * Construtor de Vehiculo
	 * 
	 * @param id_cliente id del cliente 
	 * @param marcaModeloColor marca, modelo y color del vehiculo
	 * @param matricula identificador de matricula del vehiculo
	 */
	public Vehiculo(String id_cliente, String marcaModeloColor, String matricula){
		this.idCliente = id_cliente;
		this.marcaModeloColor=marcaModeloColor;
		this.matricula=matricula;
	}
	
	/**
	 * Construtor de Vehiculo
	 * 
	 * @param id_cliente id del cliente 
	 * @param id_vehiculo id del vehiculo 
	 * @param marcaModeloColor marca, modelo y color del vehiculo
	 * @param matricula identificador de matricula del vehiculo
	 */
	public Vehiculo(String id_cliente, String id_vehiculo, String marcaModeloColor, String matricula){
		this.idCliente = id_cliente;
		this.idVehiculo = id_vehiculo;
		this.marcaModeloColor=marcaModeloColor;
		this.matricula=matricula;
	}
	
	/**
	 * @param marcaModeloColor marca, modelo y color del vehiculo
	 * @param matricula identificador de matricula del vehiculo
	 */
	public Vehiculo(String marcaModeloColor, String matricula){
		// With this constructor, idCliente and idVehiculo stay null.
		this.marcaModeloColor=marcaModeloColor;
		this.matricula=matricula;
	}
	
	public Vehiculo() {
		
	}
	
	public static ArrayList<Vehiculo> getInstance() {
		return INSTANCE;
	}

	public String getIdCliente(){
		return idCliente;
	}
	
	public String getIdVehiculo(){
		return idVehiculo;
	}
	public String getMarcaModeloColor(){
		return marcaModeloColor;
	}
	public String getMatricula(){
		return matricula;
	}
	
	public String getMarca() {
		return marca;
	}

	public void setMarca(String marca) {
		this.marca = marca;
	}

	public String getModelo() {
		return modelo;
	}

	public void setModelo(String modelo) {
		this.modelo = modelo;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}
	
	public void setIdCliente( String id_cliente){
		this.idCliente = id_cliente;
	}
	
	public void setIdVehiculo(String id_vehiculo){
		this.idVehiculo = id_vehiculo;
	}
	
	public void setMarcaModeloColor(String marcaModeloColor){
		this.marcaModeloColor=marcaModeloColor;
	}
	public void setMatricula(String matricula){
		this.matricula=matricula;
	}
	
	@Override
	public String toString() {
		// String.valueOf and string concatenation both print "null" for missing values, so a
		// vehicle with neither plate nor description shows "null - null".
		return String.valueOf(getMatricula()) + " - " + getMarcaModeloColor();
	}
	
	/**
	 * Each vehicle becomes one object with the four keys. JSONObject.put with a null value removes
	 * that key, so a vehicle built without an id has no "id_vehiculo" entry, and makeArrayList
	 * would stop parsing at it. A vehicle whose put throws is left out of the array.
	 */
	public static JSONArray toJSONArray(ArrayList<Vehiculo> vehiculos) {
		JSONArray jsonArray = new JSONArray();
		
		for (Vehiculo vehiculo : vehiculos) {
			JSONObject jsonObject = new JSONObject();
			
			try {
				jsonObject.put(KEY_ID_CLIENTE, vehiculo.getIdCliente());
				jsonObject.put(KEY_ID_VEHICULO, vehiculo.getIdVehiculo());
				jsonObject.put(KEY_MARCA_MODELO_COLOR, vehiculo.getMarcaModeloColor());
				jsonObject.put(KEY_MATRICULA, vehiculo.getMatricula());

				jsonArray.put(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return jsonArray;
	}
	
	public JSONObject toJSONObject() {
		JSONObject jsonObject = new JSONObject();
		
		return jsonObject;
	}

	/**
	 * The static list is replaced before parsing starts, and vehicles are added in array order. At
	 * the first malformed entry or absent key, the JSONException is printed and parsing stops, so
	 * the list holds only the entries before it. Text that is not a JSON array leaves the list
	 * empty.
	 */
	public static ArrayList<Vehiculo> makeArrayList(String jsonVehiculos_string) {
		INSTANCE = new ArrayList<Vehiculo>();
		
		try {
			JSONArray jsonArray = new JSONArray(jsonVehiculos_string);
			Log.d(TAG, "Instance JSONArray");
			
			for(int i = 0; i < jsonArray.length(); i++){
				Log.d(TAG, "Dentro for");
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Vehiculo vehiculo = new Vehiculo();
				
				vehiculo.setIdCliente(jsonObject.getString(KEY_ID_CLIENTE));
				vehiculo.setIdVehiculo(jsonObject.getString(KEY_ID_VEHICULO));
				vehiculo.setMarcaModeloColor(jsonObject.getString(KEY_MARCA_MODELO_COLOR));
				vehiculo.setMatricula(jsonObject.getString(KEY_MATRICULA));
				
				INSTANCE.add(vehiculo);
				Log.d(TAG, "Vehiculo: " + i);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return INSTANCE;
	}
	

}
