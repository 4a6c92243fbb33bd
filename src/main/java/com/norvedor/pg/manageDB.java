/*
 * Stores site entries in a SQLite table and offers static insert, delete, list and update calls.
 * Every public call first runs init, which keeps one shared instance but opens a new connection
 * each time and creates the table if absent. Each call then closes that connection in its finally
 * block, so no connection stays open between calls. Failures are printed and reported as false or
 * as a shorter list rather than thrown.
 */
package com.norvedor.pg;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class manageDB {
	
	private static final String DATABASE_NAME = "memberdb";
	private static String TABLE_NAME = "member";

	private static manageDB inst;
	private Connection conn = null;
	private PreparedStatement prestatement = null;
	private Statement statement = null;
	private ResultSet rs = null;

	/**
	 * Loads the SQLite JDBC driver by class name, then opens the file whose path follows
	 * "jdbc:sqlite:/".
	 */
	public Connection connection(String dbFileName) throws ClassNotFoundException, SQLException {
		Class.forName("org.sqlite.JDBC");
		String url = "jdbc:sqlite:/" + dbFileName;
		Connection conn = DriverManager.getConnection(url);
		return conn;
	}

	/**
	 * Creates the single instance only once, but reopens the connection and statement on every
	 * call.
	 */
	public static void init() {
		if (inst == null) {
			inst = new manageDB();
		}
		
		try {
			// The database file is memberdb.db in the process working directory.
			inst.conn = inst.connection(System.getProperty("user.dir")+"/"+DATABASE_NAME+".db");
			inst.statement = inst.conn.createStatement();

			// sitename is unique and not null, so it is the key that delete and update match on.
			String str = "create table if not exists " + TABLE_NAME + " (" +
					"no integer primary key autoincrement, " +
					"sitename text unique not null, " +
								"id text not null, " +
								"date text not null, " + 
								"arrange text not null" + 
								");";
			
			// Any failure while opening or creating the table is printed and not rethrown.
			inst.statement.executeUpdate(str);
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static boolean setValues(listData list){
		return setValues( list.strSiteName, list.strId, list.strRegDate, list.strArrange );
	}
	/**
	 * Inserts one row with arrange uppercased, so "lllnnn" is stored as "LLLNNN". Inserting a site
	 * name that already exists breaks the unique rule, lands in catch, and returns false.
	 */
	public static boolean setValues(String siteName, String id, String regDate, String arrange) {
		boolean result = true;

		init();
		try {
			String str = "insert into " + TABLE_NAME + " (sitename, id, date, arrange) " + "values(?, ?, ?, ?);";

			PreparedStatement prep = inst.conn.prepareStatement(str);
			prep.setString(1, siteName);
			prep.setString(2, id);
			prep.setString(3, regDate);
			prep.setString(4, arrange.toUpperCase());
			prep.addBatch();

			prep.executeBatch();
			prep.close();

			
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			// A failure while closing also turns the result to false.
			try {
				if (inst.conn != null)
					inst.conn.close();
				if (inst.statement != null)
					inst.statement.close();
			} catch (SQLException e) {
				e.printStackTrace();
				result = false;
			}
		}

		return result;
	}
	
	public static boolean deleteData( String siteName )
	{
		boolean result = true;
		
		init();
		try {
			// Matching no row is not an error, so an unknown site name still returns true.
			String str = "delete from " + TABLE_NAME + " where " + "sitename == ?;";

			PreparedStatement prep = inst.conn.prepareStatement(str);
			prep.setString(1, siteName);
			prep.executeUpdate();
			prep.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			try {
				if (inst.conn != null)
					inst.conn.close();
				if (inst.statement != null)
					inst.statement.close();
				
			} catch (SQLException e) {
				e.printStackTrace();
				result = false;
			}
		}

		return result;
	}

	/**
	 * Returns every row sorted by site name; on a query error it returns the rows read so far,
	 * possibly none.
	 */
	public static ArrayList<listData> getValues() {
		init();
		ArrayList<listData> arData = new ArrayList<listData>();
		try {
			String str = "select * from " + TABLE_NAME + " order by sitename asc;";

			inst.prestatement = inst.conn.prepareStatement(str);

			inst.rs = inst.prestatement.executeQuery();

			while (inst.rs.next()) {
				arData.add(new listData(inst.rs.getString("sitename"),
						                inst.rs.getString("id"),
						                inst.rs.getString("date"),
						                inst.rs.getString("arrange")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if( inst.rs != null )
					inst.rs.close();
				if( inst.prestatement != null )
					inst.prestatement.close();
				if( inst.conn != null )
					inst.conn.close();
				if( inst.statement != null )
					inst.statement.close();
				
				
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return arData;
	}
	
	/**
	 * pre_siteName picks the row, so a site can be renamed. Renaming to an existing name breaks
	 * the unique rule and returns false, while matching no row still returns true.
	 */
	public static boolean updateData(String pre_siteName, String siteName, String id, String regDate, String arrange) {
		boolean result = true;

		init();
		try {
			String str = "update " + TABLE_NAME + " set "
					+ "sitename = ?, "
					+ " id = ?, "
					+ " date = ?, "
					+ " arrange = ? "
					+ " where " + "sitename == ?;";

			PreparedStatement prep = inst.conn.prepareStatement(str);
			prep.setString(1, siteName);
			prep.setString(2, id);
			prep.setString(3, regDate);
			prep.setString(4, arrange.toUpperCase());
			prep.setString(5, pre_siteName);
			prep.executeUpdate();
			prep.close();

			
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			try {
				if (inst.conn != null)
					inst.conn.close();
				if (inst.statement != null)
					inst.statement.close();
			} catch (SQLException e) {
				e.printStackTrace();
				result = false;
			}
		}

		return result;
	}
	
	
	
	/**
	 * Prints the stored rows, four lines per entry.
	 */
	public static void main(String[] args) {
		ArrayList<listData> arr = manageDB.getValues();
		
		for( int i = 0; i < arr.size(); i++ )
		{
			System.out.println("sitename = "+arr.get(i).strSiteName);
			System.out.println("id = "+arr.get(i).strId);
			System.out.println("date = "+arr.get(i).strRegDate);
			System.out.println("arrange = "+arr.get(i).strArrange);
		}
	}
}
