// Stand-in for the phone app, a device that can't be had here. It answers the requests connMerge
// sends, on the loopback address only, over an in-memory list, one connection at a time.
// After a build, from the project's root:
//   java -cp target/classes stubs/MobileSide.java PORT KEYVALUE [ENTRIES_FILE]
// ENTRIES_FILE holds the phone's list at start, one site!@!id!@!date!@!arrange a line.
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import com.norvedor.pg.genPassword;
import com.norvedor.pg.listData;

public class MobileSide {
	
	private static final String SPLITE_VALUE = "!@!";
	private static ArrayList<listData> m_list = new ArrayList<listData>();
	
	public static void main(String[] args) throws Exception {
		// the same key connMerge makes from the key value
		String strKey = genPassword.getPassword("Merge", "Master", "1981/02/19", args[1], "LLLLLNNN");
		if(args.length > 2){
			for(String line : Files.readAllLines(Paths.get(args[2]))){
				if(!line.isEmpty()) add(line.split(SPLITE_VALUE), 0);
			}
		}
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 1, InetAddress.getLoopbackAddress());
		System.out.println("listening on " + server.getLocalPort() + ", list: " + m_list);
		while(true){
			try(Socket socket = server.accept()){
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
				String line;
				while((line = in.readLine()) != null){
					String[] spStr = line.split(SPLITE_VALUE);
					System.out.println(spStr.length > 1 ? spStr[1] : spStr[0]);
					if(line.equals("DISCON")) break;
					out.println(spStr[0].equals(strKey) ? answer(spStr) : "FAIL");
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	private static String answer(String[] spStr){
		String strCommand = spStr.length > 1 ? spStr[1] : "";
		if(strCommand.equals("KEEP_ALIVE")){
			return "OK";
		}else if(strCommand.equals("GET_SIZE")){
			return "" + m_list.size();
		}else if(strCommand.equals("GET_LIST")){
			String message = "";
			int nInd = Integer.parseInt(spStr[2]);
			for(int i = nInd * 10; i < m_list.size() && i < nInd * 10 + 10; i++){
				listData data = m_list.get(i);
				message += data.strSiteName + SPLITE_VALUE + data.strId + SPLITE_VALUE
						+ data.strRegDate + SPLITE_VALUE + data.strArrange + SPLITE_VALUE;
			}
			return message;
		}else if(strCommand.equals("ADD")){
			add(spStr, 2);
		}else if(strCommand.equals("EDIT") || strCommand.equals("DELETE")){
			listData data = find(spStr[2]);
			if(data == null) return "FAIL";
			if(strCommand.equals("EDIT")) m_list.set(m_list.indexOf(data), new listData(spStr[2], spStr[3], spStr[4], spStr[5]));
			else m_list.remove(data);
		}else{
			return "FAIL";
		}
		System.out.println("list: " + m_list);
		return "OK";
	}
	
	// four fields an entry from index first on; a site name already held is left as it is
	private static void add(String[] spStr, int first){
		for(int i = first; i + 3 < spStr.length; i += 4){
			if(find(spStr[i]) == null) m_list.add(new listData(spStr[i], spStr[i+1], spStr[i+2], spStr[i+3]));
		}
	}
	
	private static listData find(String siteName){
		for(listData data : m_list){
			if(data.strSiteName.equals(siteName)) return data;
		}
		return null;
	}
}
