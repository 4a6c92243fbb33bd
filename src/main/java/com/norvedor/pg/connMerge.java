package com.norvedor.pg;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;

import org.eclipse.swt.widgets.Display;

/**
 * Runs on its own thread and keeps one socket open to the mobile side. Every 500 ms it acts on the
 * static m_nCommand, which dialogs on the UI thread set through setCommand.
 */
public class connMerge implements Runnable {
	
	private String m_strKey;
	private String m_strHost;
	private int m_nPort;
	private genPassPage m_parent;
	private dialogCompare m_dialog;
	private ArrayList<listData> m_localList;
	private ArrayList<listData> m_mobileList;
	private listData m_localData;
	private listData m_mobileData;
	public static final int COMMAND_WAIT = 0;
	public static final int COMMAND_MERGE = 1;
	public static final int COMMAND_ADD = 2;
	public static final int COMMAND_DELETE = 3;
	public static final int COMMAND_EDIT = 4;
	public static final int COMMAND_DISCON = 5;
	public final String SPLITE_VALUE = "!@!";
	/**
	 * Starts as DISCON, and dialogPage only queues a change while this is not DISCON. run() leaves
	 * its loop if it still reads DISCON after the first sleep, so it must be changed before then
	 * for a session to last.
	 */
	public static volatile int m_nCommand = COMMAND_DISCON;
	public static final int LIST_COUNT = 10;
	/**
	 * The item for the ADD, DELETE or EDIT being sent. The worker takes it from the queue below
	 * together with its command, and it is cleared after the request is sent.
	 */
	public static listData m_sItem = null;
	// ADD, DELETE and EDIT wait here in order, so that none overwrites another
	private static ArrayList<Integer> m_queueCommand = new ArrayList<Integer>();
	private static ArrayList<listData> m_queueItem = new ArrayList<listData>();
	/*
	 * Constructor
	 */
	public connMerge(genPassPage parent, String host, int port){
		// make the key value to authenticate
		m_strKey = genPassword.getPassword("Merge", "Master", "1981/02/19", parent.m_txtKey.getText(), "LLLLLNNN");
		m_strHost = host;
		m_nPort = port;
		m_parent = parent;
		m_localList = new ArrayList<listData>();
		m_mobileList = new ArrayList<listData>();
	}
	@Override
	public void run() {
		try {
			InetAddress serverAddr = InetAddress.getByName(m_strHost);						
			Socket socket = new Socket(serverAddr, m_nPort);			
			try {
				PrintWriter out = new PrintWriter(new BufferedWriter(
						new OutputStreamWriter(socket.getOutputStream())), true);				
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				
				while(true){
					// This is the polling interval. While waiting, a KEEP_ALIVE also goes out on
					// every pass.
					Thread.sleep(500);
					nextCommand();
					if(m_nCommand == COMMAND_MERGE){
						// if command MERGE
						mergeList(in, out);
						endCommand(COMMAND_MERGE);
					}else if(m_nCommand == COMMAND_ADD){
						addDataToMobile(in, out);						
						m_sItem = null;
						endCommand(COMMAND_ADD);
					}else if(m_nCommand == COMMAND_DELETE){
						deleteDataToMobile(in, out);						
						m_sItem = null;
						endCommand(COMMAND_DELETE);
					}else if(m_nCommand == COMMAND_EDIT){
						editDataToMobile(in, out);						
						m_sItem = null;
						endCommand(COMMAND_EDIT);
					}else if(m_nCommand == COMMAND_WAIT){
						// if waiting, then sent KEEP_ALIVE; a command set meanwhile is kept
						if(keepAlive(in, out) == COMMAND_DISCON) m_nCommand = COMMAND_DISCON;
					}	
					// Checked after the dispatch, so a keepAlive that sees the link closed ends
					// the loop on the same pass.
					if(m_nCommand == COMMAND_DISCON) break;
				}
				
				// DISCON is sent only on an orderly exit. An exception skips it and goes straight
				// to the finally block.
				out.println("DISCON");
				out.close();
				in.close();
			}catch(Exception e) {
				e.printStackTrace();
			}finally{
				socket.close();
				display();
			}
		} catch (Exception e) {			
			// A failed host lookup or connect only resets the button; the socket was never opened.
			display();			
		}
	}
	
	/*
	 * set a command from the UI thread; ADD, DELETE and EDIT are queued with their item
	 */
	public static synchronized void setCommand(int command, listData item){
		if(command == COMMAND_ADD || command == COMMAND_DELETE || command == COMMAND_EDIT){
			m_queueCommand.add(command);
			m_queueItem.add(item);
		}else{
			// MERGE starts a session and DISCON ends one, so nothing queued before is sent
			m_queueCommand.clear();
			m_queueItem.clear();
			m_nCommand = command;
		}
	}
	
	/*
	 * the worker takes the next queued command while it is waiting
	 */
	private static synchronized void nextCommand(){
		if(m_nCommand == COMMAND_WAIT && !m_queueCommand.isEmpty()){
			m_sItem = m_queueItem.remove(0);
			m_nCommand = m_queueCommand.remove(0);
		}
	}
	
	/*
	 * back to WAIT once a command is done, unless the UI has set another one meanwhile
	 */
	private static synchronized void endCommand(int command){
		if(m_nCommand == command) m_nCommand = COMMAND_WAIT;
	}
	
	/*
	 * if connection is closed, the Merge button's name turns again
	 */
	public void display(){
		// run() is on a worker thread, and SWT widgets may only be touched on the UI thread.
		Display.getDefault().asyncExec(new Runnable() {
			
			@Override
			public void run() {
				m_parent.m_btnMerge.setText("Connect");
			}
		});
	}
	
	/**
	 * The order matters. compareList fills the conflict pairs and stores mobile-only sites
	 * locally, and only then is the whole local list pushed. So those sites are sent back too.
	 */
	public void mergeList(BufferedReader in, PrintWriter out) throws Exception{
		compareList(makeMobileList(in, out));
		addDataListToMobile(out, in);
		Display.getDefault().asyncExec(new Runnable() {			
			@Override
			public void run() {
				m_parent.refreshTable();
			}
		});		
		// compareList adds to both lists together, so index i of each list holds one matching
		// pair.
		for(int i = 0; i < m_mobileList.size(); i++){
			m_mobileData = m_mobileList.get(i);
			m_localData = m_localList.get(i);
			// each dialog keeps its own pair, the UI thread runs it later
			final listData mobileData = m_mobileData;
			final listData localData = m_localData;
			
			Display.getDefault().asyncExec(new Runnable() {			
				@Override
				public void run() {						
					m_dialog = new dialogCompare(m_parent, mobileData, localData);
				}
			});
		}
	}
	
	// to check whether connection is closed
	public int keepAlive(BufferedReader in, PrintWriter out) throws Exception{
		String message = "";
		out.println(m_strKey+SPLITE_VALUE+"KEEP_ALIVE");
		message = in.readLine();
		// A null reply (stream closed) and the literal text "null" both end the session.
		if(message == null || message.equals("null")){
			return COMMAND_DISCON;
		}else{
			return COMMAND_WAIT;
		}
	}
	
	/*
	 * make local Data List from Mobile Device
	 */
	public ArrayList<listData> makeMobileList(BufferedReader in, PrintWriter out) throws Exception{
		ArrayList<listData> arrList = new ArrayList<listData>();
		String message = "";
		int nSize = 0;		
		// check the number of lists
		out.println(m_strKey+SPLITE_VALUE+"GET_SIZE");		
		message = in.readLine();
		try{
			// A reply that is not a number, including a null reply, yields an empty list and sends
			// no GET_LIST.
			nSize = Integer.parseInt(message);
		}catch(Exception e){
			return arrList;
		}
		// request the list page by page, each reply holds
		// site name!@!id!@!reg date!@!arrange for every item
		int nInd = 0;
		// This is a do-while, so page 0 is requested even for size 0. With size 25, pages 0, 1 and
		// 2 are requested and the loop stops at 30 >= 25.
		do{
			out.println(m_strKey+SPLITE_VALUE+"GET_LIST"+SPLITE_VALUE+nInd+SPLITE_VALUE);			
			message = in.readLine();
			// On "FAIL", or when the field count is not a multiple of 4, paging stops and the
			// items gathered so far are kept.
			if(message.equals("FAIL")) return arrList;
			// None of "!@!" is special in a regex. split drops trailing empty strings, so
			// "a!@!b!@!c!@!d!@!" gives 4 fields.
			String[] spStr = message.split(SPLITE_VALUE);
			if(spStr.length % 4 != 0) return arrList;
			for(int j = 0; j < spStr.length; j += 4){
				arrList.add(new listData(spStr[0+j], spStr[1+j], spStr[2+j], spStr[3+j]));
			}
			nInd++;
		}while(nInd*LIST_COUNT < nSize);		
		return arrList;
	}
	
	/*
	 * make Dialog between the mobile data and local data in the case of same site name and different others
	 * if there is no same site name with local data, then add them to local list
	 */
	public void compareList(ArrayList<listData> mobileList){
		// Items are matched by site name, and only the first local match counts. A match that
		// differs in id, date or arrange becomes a dialog pair.
		ArrayList<listData> localList = manageDB.getValues();
		boolean bEqual = false;
		for(int i = 0; i < mobileList.size(); i++){
			String strSite = mobileList.get(i).strSiteName;
			bEqual = false;
			for(int j = 0; j < localList.size(); j++){
				if(strSite.equals(localList.get(j).strSiteName)){
					// if site name is same, then compare id, reg date and arrange
					String strMobileId = mobileList.get(i).strId;
					String strLocalId = localList.get(j).strId;
					String strMobileRegDate = mobileList.get(i).strRegDate;
					String strLocalRagDate = localList.get(j).strRegDate;
					String strMobileArrange = mobileList.get(i).strArrange;
					String strLocalArrange = localList.get(j).strArrange;
					if(!strMobileId.equals(strLocalId) || 
							!strMobileRegDate.equals(strLocalRagDate) ||
							!strMobileArrange.equals(strLocalArrange)){
						// if those are different, then add on arraylist
						m_mobileList.add(mobileList.get(i));
						m_localList.add(localList.get(j));
					}
					bEqual = true;
					break;
				}
			}
			// if site name is different, add mobile data to local list
			if(!bEqual){
				// Only sites unknown locally are stored here.
				manageDB.setValues(mobileList.get(i));
			}
		}
	}
	/*
	 * to synch, add all data from local to mobile
	 */
	public void addDataListToMobile(PrintWriter out, BufferedReader in) throws Exception{
		ArrayList<listData>localList = manageDB.getValues();
		int nCount = 0;
		int nInd = 0;
		String message = "";
		do{
			// nCount is the exclusive end of this page. For 23 items the pages are [0,10), [10,20)
			// and [20,23). An empty list still sends one ADD with no items.
			if(localList.size() < (nInd+1)*LIST_COUNT){
				nCount = localList.size();
			}else{
				nCount = (nInd+1)*LIST_COUNT;
			}
			message = m_strKey + SPLITE_VALUE + "ADD" + SPLITE_VALUE;
			for(int i = nInd*LIST_COUNT; i < nCount; i++){
				message += localList.get(i).strSiteName + SPLITE_VALUE
						+ localList.get(i).strId + SPLITE_VALUE
						+ localList.get(i).strRegDate + SPLITE_VALUE
						+ localList.get(i).strArrange + SPLITE_VALUE;
			}
			out.println(message);
			// One reply is read per request to keep the exchange in step. Its content is not used.
			message = in.readLine();
			nInd++;
		}while(nCount < localList.size());
	}
	/*
	 * to add just one item to mobile data
	 */
	public void addDataToMobile(BufferedReader in, PrintWriter out) throws Exception{
		String message = "";
		// Unlike the batch ADD, single-item requests have no trailing separator.
		message = m_strKey + SPLITE_VALUE + "ADD" + SPLITE_VALUE;
		message += m_sItem.strSiteName + SPLITE_VALUE
				+ m_sItem.strId + SPLITE_VALUE
				+ m_sItem.strRegDate + SPLITE_VALUE
				+ m_sItem.strArrange;
		out.println(message);
		message = in.readLine();
	}
	/*
	 * to delete just one item to mobile data
	 */
	public void deleteDataToMobile(BufferedReader in, PrintWriter out) throws Exception{
		String message = "";
		message = m_strKey + SPLITE_VALUE + "DELETE" + SPLITE_VALUE;
		message += m_sItem.strSiteName + SPLITE_VALUE
				+ m_sItem.strId + SPLITE_VALUE
				+ m_sItem.strRegDate + SPLITE_VALUE
				+ m_sItem.strArrange;
		out.println(message);
		message = in.readLine();
	}
	/*
	 * to edit just one item to mobile data
	 */
	public void editDataToMobile(BufferedReader in, PrintWriter out) throws Exception{
		String message = "";
		message = m_strKey + SPLITE_VALUE + "EDIT" + SPLITE_VALUE;
		message += m_sItem.strSiteName + SPLITE_VALUE
				+ m_sItem.strId + SPLITE_VALUE
				+ m_sItem.strRegDate + SPLITE_VALUE
				+ m_sItem.strArrange;
		out.println(message);
		message = in.readLine();
	}
}
