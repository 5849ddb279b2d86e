package com.zalvonor.fan10.data;

import android.content.ContentValues;
import android.content.Context;

import com.zalvonor.fan10.entities.Team;
import com.zalvonor.fan10.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Clase con la logica del acceso a la base de datos local.
 * 
 */
public class ConnectionsDBFan10 {
	
	private static final String TAG = "ConnectionsDBiFilmFest";
	public static final String DB_NAME = "DBFan10.sqlite";

	private DBAdapter dataBase;
	
	private static volatile ConnectionsDBFan10 INSTANCE;

	private static final String TABLE_MY_TEAMS = "MyTeams";


	/**
	 * Lazy singleton. Only the first caller's context is used, and later contexts are ignored.
	 */
	public static ConnectionsDBFan10 getInstace(Context context){
		if (INSTANCE == null) {
			synchronized (ConnectionsDBFan10.class) {
				if (INSTANCE == null)
					INSTANCE = new ConnectionsDBFan10(context);
			}
		}
		return INSTANCE;
		
	}
	 
	/**
	 * Constructor
	 */
	private ConnectionsDBFan10(Context context) {
		
		this.dataBase = DBAdapter.getDBAdapterInstance(context, DB_NAME, "");
		// Runs before any query, so every later method can open the database directly.
		dataBase.createIfNeccesary();
		
	}	
	

	/**
	 * A null where clause deletes every row in MyTeams.
	 */
	public void removeAll(){
		dataBase.openDataBase();
		dataBase.deleteRecordInDB(TABLE_MY_TEAMS, null, null);
		dataBase.close();
	}	
	
	public void closeDBs(){
		dataBase.close();
		dataBase.closeTemp();
	}
	
	public void swapsDB(){
	}

	
	/**
	 * Obtiene todos los equipos seleccionados.
	 * @return	Lista de equipos.
	 */
	public ArrayList<ArrayList<String>> selectMyTeams(){
		ArrayList<ArrayList<String>> myTeams;

		synchronized (dataBase) {		
			dataBase.openDataBase();
			myTeams = dataBase.selectRecordsFromDBList("SELECT * FROM " + TABLE_MY_TEAMS,  null);		
		}		
		
		dataBase.close();
		return myTeams;
	}
	
	/**
	 * Obtiene todos los ids de los equipos guardados.
	 * @return	ArrayList de ids de los equipos.
	 */
	public ArrayList<String> selectMyTeamsIds(){
		ArrayList<String> ids = new ArrayList<String>();
		ArrayList<ArrayList<String>> myTeams;

		synchronized (dataBase) {		
			dataBase.openDataBase();
			myTeams = dataBase.selectRecordsFromDBList("SELECT id FROM " + TABLE_MY_TEAMS,  null);		
		}		
		
		dataBase.close();
		// A null or empty result gives an empty list, never null. Only the first column, id, is
		// read from each row.
		if ( null != myTeams && !myTeams.isEmpty() ) {
			for (ArrayList<String> arrayList : myTeams) {
				ids.add(arrayList.get(0));				
			}
		}
		
		return ids;
	}
	
	/**
	 * Inserta los equipos que se reciban por parámetro y que no estén guardados.
	 * @param teams -> Lista de equipos a insertar.
	 */
	
public void removeTeamsInDB(List<Team> teams){
		
		// Rows are only inserted here, never deleted. The rows built are identical to those in
		// insertTeamsInDB(List).
		ArrayList<ContentValues> allValueList = new ArrayList<ContentValues>();
		
		ArrayList<String> myTeamsId = selectMyTeamsIds();

		for(Team team: teams){
			
			// myTeamsId is not updated inside the loop, so a team
			// repeated within teams produces two rows.
			if(!myTeamsId.contains(String.valueOf(team.getTeamId()))){
				
				ContentValues myTeamsValue = new ContentValues();
				// Stored as an integer. getTeamId() must parse as an int, or Integer.valueOf
				// throws NumberFormatException.
				myTeamsValue.put("id", Integer.valueOf(team.getTeamId()));
				myTeamsValue.put("name", team.getTeamName());
				myTeamsValue.put("league",  team.getDomesticLeague());
				myTeamsValue.put("combined_id", team.conbinedID);
				// The last_match_date column is left unset when the team has no last match.
				if (team.getLastMatch() != null) {
					myTeamsValue.put("last_match_date", team.getLastMatch().getDateString());
				}
				allValueList.add(myTeamsValue);
				
			}
		}
		
		// Called even when every team was already stored, so the list may be empty.
		insertValuesInDB(allValueList, TABLE_MY_TEAMS);
	}
	
	public void insertTeamsInDB(List<Team> teams){

		ArrayList<String> myTeamsId = selectMyTeamsIds();
		ArrayList<ContentValues> allValueList = new ArrayList<ContentValues>();
		
        
		for(Team team: teams){
			
			if(!myTeamsId.contains(String.valueOf(team.getTeamId()))){ // Si no lo tengo en la agenda lo agendo
				
				ContentValues myTeamsValue = new ContentValues();
				myTeamsValue.put("id", Integer.valueOf(team.getTeamId()));
				myTeamsValue.put("name", team.getTeamName());
				myTeamsValue.put("league",  team.getDomesticLeague());
				myTeamsValue.put("combined_id", team.conbinedID);
				if (team.getLastMatch() != null) {
					myTeamsValue.put("last_match_date", team.getLastMatch().getDateString());
				}
				allValueList.add(myTeamsValue);
			}

		}
		
		insertValuesInDB(allValueList, TABLE_MY_TEAMS);
	}
	
	public void insertTeamsInDB(Team team){

		ArrayList<String> myTeamsId = selectMyTeamsIds();
				        
			if(!myTeamsId.contains(String.valueOf(team.getTeamId()))){ // Si no lo tengo en la agenda lo agendo
				
				ContentValues myTeamsValue = new ContentValues();
				
				myTeamsValue.put("id", Integer.valueOf(team.getTeamId()));
				myTeamsValue.put("name", team.getTeamName());
				myTeamsValue.put("league",  team.getDomesticLeague());
				myTeamsValue.put("combined_id", team.conbinedID);
				if (team.getLastMatch() != null) {
					myTeamsValue.put("last_match_date", team.getLastMatch().getDateString());
				}
				insertValuesInDB(myTeamsValue, TABLE_MY_TEAMS);
			}

	}

	public void removeTeam(int teamId) {
		try {

			dataBase.openDataBase();
			// teamId is an int, so only a number is placed in the where clause. Any exception is
			// swallowed, so a failed delete is silent.
			dataBase.deleteRecordInDB(TABLE_MY_TEAMS, "id = " + teamId, null);
			dataBase.close();

		} catch (Exception e) {}

	}
	
	
	public void removeTeams(){
		
		dataBase.openDataBase();
		dataBase.deleteRecordInDB(TABLE_MY_TEAMS, null, null);
		dataBase.close();

	}
	
	/** Inserta una lista de ContentValues en la tabla pasada por parámetro.
	 * @param list -> Lista de valores a ser guardados
	 * @param tableName -> tabla al cual será introducido.
	 */
	private void insertValuesInDB(ArrayList<ContentValues> list, final String tableName){
		
		dataBase.openDataBase();
		dataBase.insertRecordsInDB(tableName, null, list);
		dataBase.close();
		Log.i(TAG, tableName + " added successfully");
		
	}

	
	/** Inserta un ContentValue en la tabla pasada por parámetro.
	 * @param cv -> Valores a ser guardados
	 * @param tableName -> tabla al cual será introducido.
	 */	
	private void insertValuesInDB(ContentValues cv, final String tableName){
		
		dataBase.openDataBase();
		dataBase.insertRecordsInDB(tableName, null, cv);
		dataBase.close();
		Log.i(TAG, tableName + " added successfully");

	}

}
