/*
 * Models one parking booking: vehicle, customer, branch, arrival and departure dates and times,
 * wash and VIP options, and their prices. A single eagerly created instance from getInstance is
 * shared, so callers can fill it step by step through setters and read it back later. Dates and
 * times are kept in separate Calendar fields. The formatted getters turn them into "yyyy-MM-dd"
 * and "HH:mm:ss" strings or into any given pattern. validarFechas checks arrival and departure
 * against the current clock, and validarTipoLavado checks the wash type against three fixed
 * labels.
 */
package com.jaltavia.android.app.classes;

import android.util.Log;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Reserva implements Serializable {

	private static final String TAG = Reserva.class.toString();
	
	public static final double PRECIO_SMS = 0.25;
	
	/**
	 * Created when the class loads and never replaced within this class. The public constructors
	 * make separate objects, not this shared one.
	 */
	private static Reserva INSTANCE = new Reserva();

	private int idReserva;
	private Vehiculo vehiculo;
	private int idCliente;
	private int idDelegacion;
	private Calendar fechaReserva;
	private Calendar horaReserva;
	private Calendar fechaLlegada;
	private Calendar horaLlegada;
	private Calendar fechaSalida;
	private Calendar fechaSalidaCal;
	private Calendar horaSalida;
	private boolean notificacionSms;
	private String tipoLavado;
	private double precioLavado;
	private double precioParking;
	private double precio;
	private String servicioVip;
	private double precioServicioVip;
	private String numVueloReg;
	private int numPasajeros;
	private int pasajero;

	/**
	 * Package-private result of the last validarFechas call, reset to false at the start of each
	 * call.
	 */
	boolean resComprobacionFechas;

	
	/**
	 * Defaults are branch 1 and every date and time set to now, except the departure date, which
	 * is one day ahead. The wash default "No" is not one of the labels validarTipoLavado accepts,
	 * so that check returns false until a wash type is set. Prices start at 0.
	 */
	public Reserva(){	
		this.idDelegacion = 1;
		this.fechaReserva = Calendar.getInstance();
		this.horaReserva = Calendar.getInstance();
		this.fechaLlegada = Calendar.getInstance();
		this.horaLlegada = Calendar.getInstance();
		this.fechaSalidaCal = Calendar.getInstance();
		// Adding one DATE rolls the month and year as needed, so the last day of a month becomes
		// the first day of the next.
		fechaSalidaCal.add(Calendar.DATE, 1);
		// fechaSalida and fechaSalidaCal refer to the same Calendar object, so changing one
		// through a Calendar method also changes the other.
		this.fechaSalida = fechaSalidaCal;
		this.horaSalida = Calendar.getInstance();
		this.tipoLavado="No";
		this.servicioVip="P";
		this.precioServicioVip=0;
	}
	
	/**
	 * Sets every field except horaReserva, precioServicioVip and pasajero. horaReserva stays null,
	 * so the hora-reserva formatters throw NullPointerException on such an object. The other two
	 * stay 0.
	 */
	public Reserva(int idReserva, Vehiculo vehiculo, int idCliente, int idDelegacion, 
			      Calendar fechaReserva, Calendar fechaLlegada, Calendar horaLlegada, 
			      Calendar fechaSalida, Calendar horaSalida, boolean notificacionSms, 
			      String tipoLavado,double precio_lavado, double precio_parking, double precio,
			      String servicioVip,  String numVueloReg, int numPasajeros){
		this.idReserva=idReserva;
		this.vehiculo=vehiculo;
		this.idCliente=idCliente;
		this.idDelegacion=idDelegacion;
		this.fechaReserva=fechaReserva;
		this.fechaLlegada=fechaLlegada;
		this.fechaSalida=fechaSalida;
		this.horaLlegada=horaLlegada;
		this.horaSalida=horaSalida;
		this.notificacionSms=notificacionSms;
		this.tipoLavado=tipoLavado;
		this.precioLavado=precio_lavado;
		this.precioParking=precio_parking;
		this.precio=precio;
		this.servicioVip=servicioVip;
		this.numVueloReg=numVueloReg;
		this.numPasajeros=numPasajeros;
		
	}

	
	public static Reserva getInstance() {
		return INSTANCE;
	}
	
	public int getIdReserva() {
		return idReserva;
	}

	public Vehiculo getVehiculo(){
		return vehiculo;
	}
	
	public int getIdCliente(){
		return idCliente;
	}
	
	public int getIdDelegacion(){
		return idDelegacion;
	}

	public Calendar getFechaReserva(){
		return fechaReserva;
	}

	public Calendar getHoraReserva(){
		return horaReserva;
	}
	
	public Calendar getFechaLlegada(){
		return fechaLlegada;
	}
	
	public Calendar getHoraLlegada(){
		return horaLlegada;
	}
	
	public Calendar getFechaSalida(){
		return fechaSalida;
	}
	
	public Calendar getHoraSalida(){
		return horaSalida;
	}
	
	public boolean getNotificacionSMS(){
		return notificacionSms;
	}
	
	public String getTipoLavado(){
		return tipoLavado;
	}
	
	public double getPrecioLavado(){
		return precioLavado;
	}
	
	public double getPrecioParking(){
		return precioParking;
	}
	
	public double getPrecio(){
		return precio;
	}
	
	public String getServicioVip(){
		return servicioVip;
	}
	
	public double getPrecioServicioVip(){
		return precioServicioVip;
	}
	
	public String getNumVueloReg(){
		return numVueloReg;
	}
	
	public int getNumPasajeros(){
		return numPasajeros;
	}
	
	/**
	 * Builds a new formatter on each call with the default locale and time zone. A null Calendar
	 * field throws NullPointerException.
	 */
	public String getFormattedFechaReserva(){
		String format = "yyyy-MM-dd";
		SimpleDateFormat s = new SimpleDateFormat(format); 
		return s.format(fechaReserva.getTime()); 
	}
	/**
	 * HH is the 24-hour clock, so 2:05 pm formats as "14:05:00".
	 */
	public String getFormattedHoraReserva(){
		String format = "HH:mm:ss";
		SimpleDateFormat s = new SimpleDateFormat(format); 
		return s.format(horaReserva.getTime()); 
	}

	public String getFormattedFechaLlegada(){
		String format = "yyyy-MM-dd";
		SimpleDateFormat s = new SimpleDateFormat(format); 
		return s.format(fechaLlegada.getTime()); 
	}
	public String getFormattedHoraLlegada(){
		String format = "HH:mm:ss";
		SimpleDateFormat s = new SimpleDateFormat(format); 
		return s.format(horaLlegada.getTime()); 
	}
	
	public String getFormattedFechaSalida(){
		String format = "yyyy-MM-dd";
		SimpleDateFormat s = new SimpleDateFormat(format); 
		return s.format(fechaSalida.getTime()); 
	}
	public String getFormattedHoraSalida(){
		String format = "HH:mm:ss";
		SimpleDateFormat s = new SimpleDateFormat(format); 
		return s.format(horaSalida.getTime()); 
	}
	
	/**
	 * The pattern follows SimpleDateFormat syntax; an invalid pattern throws
	 * IllegalArgumentException.
	 */
	public String getFormattedFechaReserva(String format){
		SimpleDateFormat s = new SimpleDateFormat(format); 
		return s.format(fechaReserva.getTime()); 
	}
	public String getFormattedHoraReserva(String format){
		SimpleDateFormat s = new SimpleDateFormat(format); 
		return s.format(horaReserva.getTime()); 
	}

	public String getFormattedFechaLlegada(String format){
		SimpleDateFormat s = new SimpleDateFormat(format); 
		return s.format(fechaLlegada.getTime()); 
	}
	public String getFormattedHoraLlegada(String format){
		SimpleDateFormat s = new SimpleDateFormat(format); 
		return s.format(horaLlegada.getTime()); 
	}
	
	public String getFormattedFechaSalida(String format){
		SimpleDateFormat s = new SimpleDateFormat(format); 
		return s.format(fechaSalida.getTime()); 
	}
	public String getFormattedHoraSalida(String format){
		SimpleDateFormat s = new SimpleDateFormat(format); 
		return s.format(horaSalida.getTime()); 
	}

	public void setIdReserva(int idReserva) {
		this.idReserva = idReserva;
	}
	
	public void setVehiculo(Vehiculo vehiculo){
		this.vehiculo=vehiculo;
	}
	
	public void setIdCliente(int idCliente){
		this.idCliente=idCliente;
	}
	
	public void setIdDelegacion(int idDelegacion){
		this.idDelegacion=idDelegacion;
	}
	
	public void setFechaReserva(Calendar fechaReserva){
		this.fechaReserva=fechaReserva;
	}

	public void setHoraReserva(Calendar horaReserva){
		this.horaReserva=horaReserva;
	}
	
	public void setFechaLlegada(Calendar fechaLlegada){
		this.fechaLlegada=fechaLlegada;
	}
	
	public void setHoraLlegada(Calendar horaLlegada){
		this.horaLlegada=horaLlegada;
	}
	
	public void setFechaSalida(Calendar fechaSalida){
		this.fechaSalida=fechaSalida;
	}
	
	public void setHoraSalida(Calendar horaSalida){
		this.horaSalida=horaSalida;
	}
	
	public void setNotificacionSms(boolean notificacionSms){
		this.notificacionSms=notificacionSms;
	}
	
	public void setTipoLavado(String tipoLavado){
		this.tipoLavado=tipoLavado;
	}
	
	public void setPrecioLavado(double precio){
		this.precioLavado=precio;
	}
	
	public void setPrecioParking(double precio){
		this.precioParking=precio;
	}
	
	public void setPrecio(double precio){
		this.precio=precio;
	}
	
	public void setServicioVip(String servicioVip){
		this.servicioVip=servicioVip;
	}
	
	public void setPrecioServicioVip(double precioServicioVip){
		this.precioServicioVip=precioServicioVip;
	}
	
	public void setNumVueloReg(String numVueloReg){
		this.numVueloReg=numVueloReg;
	}
	
	public void setNumPasajeros(int numPasajeros){
		this.numPasajeros=numPasajeros;
	}
	
	/**
	 * Turns each date into a yyyyMMdd integer and each time into an HHmm integer; for example,
	 * 9:05 becomes 905 and 14:30 becomes 1430. Because the largest unit comes first, comparing the
	 * integers compares the moments. Only the date part of the fecha fields and the time part of
	 * the hora fields are used.
	 */
	public boolean validarFechas(){
		int fechaHoyComp = Integer.valueOf(new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime()));
		int horaActual = Integer.valueOf(new SimpleDateFormat("HHmm").format(Calendar.getInstance().getTime()));
		
		int fechaLlegadaComp = Integer.valueOf(new SimpleDateFormat("yyyyMMdd").format(fechaLlegada.getTime()));
		int horaLlegadaComp = Integer.valueOf(new SimpleDateFormat("HHmm").format(horaLlegada.getTime()));
		
		int fechaSalidaComp = Integer.valueOf(new SimpleDateFormat("yyyyMMdd").format(fechaSalida.getTime()));
		int horaSalidaComp = Integer.valueOf(new SimpleDateFormat("HHmm").format(horaSalida.getTime()));

		resComprobacionFechas = false;
		
		Log.d(TAG, "Fecha: " + new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime()));
		Log.d(TAG, "Hora: " + new SimpleDateFormat("HHmm").format(Calendar.getInstance().getTime()));

		Log.d(TAG, "Fecha llegada: " + new SimpleDateFormat("yyyyMMdd").format(fechaLlegada.getTime()));
		Log.d(TAG, "Hora llegada: " + new SimpleDateFormat("HHmm").format(horaLlegada.getTime()));
		
		// An arrival today needs an arrival time of now or later. After that, a same-day stay
		// needs a departure time strictly after the arrival time. Either stay needs an arrival
		// date no earlier than today, and a longer stay a later departure date.
		if( fechaHoyComp != fechaLlegadaComp || horaActual <= horaLlegadaComp){
			// Example: with now at 1415 and arrival today at 1430, the first test passes. A
			// same-day departure at 1500 then gives true, while a departure at 1430 gives false
			// because equal times fail.
			if(fechaLlegadaComp == fechaSalidaComp){
				if(horaSalidaComp > horaLlegadaComp && fechaLlegadaComp >= fechaHoyComp)
					resComprobacionFechas = true;
			} else if(fechaSalidaComp > fechaLlegadaComp && fechaLlegadaComp >= fechaHoyComp){
				resComprobacionFechas = true;
			}
		}

		return resComprobacionFechas;
	}
	
	/**
	 * Exact, case-sensitive match against three labels; a null tipoLavado throws
	 * NullPointerException.
	 */
	public boolean validarTipoLavado(){
		
		return (tipoLavado.equals("No lavado") || tipoLavado.equals("Lavado exterior") || tipoLavado.equals("Lavado completo"));
	}

	/**
	 * Only setPasajero assigns this field; neither constructor does.
	 */
	public int getPasajero() {
		return pasajero;
	}

	public void setPasajero(int pasajero) {
		this.pasajero = pasajero;
	}

}
