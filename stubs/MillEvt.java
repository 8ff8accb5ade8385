// Stand-in for the mill site's scripts/mill/millevt.dll, which can't be had: a small HTTP
// server on 127.0.0.1 that answers EventItemMaint's calls (GenEventFun, PageTwo, JavaOne)
// from an in-memory store seeded from stubs/millevt.txt, and serves the applet's jar and
// JNLP file under /java/mill/. Start it in the checkout, after the build:
//	java stubs/MillEvt.java PORT
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MillEvt implements HttpHandler
{
	private Map<String, String[]> m_logins = new HashMap<String, String[]>();	// login -> login record
	private List<String[]> m_items = new ArrayList<String[]>();	// item records
	private List<String[]> m_attendees = new ArrayList<String[]>();	// attendee records
	private List<String[]> m_records = new ArrayList<String[]>();	// saved: key, owner, item key
	private Map<String, String> m_lastKeys = new HashMap<String, String>();	// login -> last saved key
	private int m_nextKey = 1;

	public static void main(String[] args) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", new MillEvt("stubs/millevt.txt"));
		server.start();
		System.out.println("millevt.dll stand-in on http://127.0.0.1:" + args[0] + "/java/mill/EventItemMaint.jnlp");
	}

	public MillEvt(String dataFile) throws IOException
	{
		BufferedReader in = new BufferedReader(new FileReader(dataFile));
		String line;
		while ((line = in.readLine()) != null)
		{
			String[] fields = line.split("\\|");
			if (fields[0].equals("login"))
				m_logins.put(fields[1], fields);
			else if (fields[0].equals("item"))
				m_items.add(fields);
			else if (fields[0].equals("attendee"))
				m_attendees.add(fields);
		}
		in.close();
	}

	public void handle(HttpExchange exchange) throws IOException
	{
		URI uri = exchange.getRequestURI().normalize();
		String path = uri.getPath();
		if (path.equals("/java/mill/EventItemMaint.jar"))
			send(exchange, "application/java-archive", Files.readAllBytes(Paths.get("target/EventItemMaint.jar")));
		else if (path.equals("/java/mill/EventItemMaint.jnlp"))
			send(exchange, "application/x-java-jnlp-file", Files.readAllBytes(Paths.get("src/main/jnlp/EventItemMaint.jnlp")));
		else if (path.equals("/scripts/mill/millevt.dll"))
		{
			// FUNCTION?name=value&name=value, every space sent as ~
			String query = uri.getRawQuery().replace('~', ' ');
			int pos = query.indexOf('?');
			String function = pos < 0 ? query : query.substring(0, pos);
			Map<String, String> args = new HashMap<String, String>();
			for (String pair : query.substring(pos + 1).split("&"))
			{
				int equals = pair.indexOf('=');
				if (equals > 0)
					args.put(pair.substring(0, equals), pair.substring(equals + 1));
			}
			if (function.equals("GenEventFun"))
				send(exchange, "text/plain", genEventFun(args).getBytes("UTF-8"));
			else if (function.equals("PageTwo") || function.equals("JavaOne"))
				send(exchange, "text/html", page(function).getBytes("UTF-8"));
			else
				exchange.sendResponseHeaders(404, -1);
		}
		else
			exchange.sendResponseHeaders(404, -1);
		exchange.close();
	}

	private void send(HttpExchange exchange, String type, byte[] body) throws IOException
	{
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private String genEventFun(Map<String, String> args)
	{
		String login = args.get("gfLogin");
		String arg1 = args.get("gfArg1");
		String arg2 = args.get("gfArg2");
		String[] user = m_logins.get(login);
		StringBuilder out = new StringBuilder();
		int mode = Integer.parseInt(args.get("gfMode"));
		if (mode == 0 || mode == 8)
		{
			// the items, or the menu items, of the event named by the key's last field
			String[] key = arg2.split("==");
			for (String[] item : m_items)
				if (item[2].equals(key[key.length - 1]) && item[3].equals(mode == 0 ? "item" : "menu"))
					out.append(item[5] + "<" + item[1] + "<" + left(item[1], Integer.parseInt(item[4])) + ">\n");
		}
		else if (mode == 1)
		{
			String key = String.valueOf(m_nextKey++);
			m_records.add(new String[] { key, arg1, arg2 });
			m_lastKeys.put(login, key);
			out.append(key + "\n");
		}
		else if (mode == 3)
			out.append(user == null ? "*unknown login " + login + "\n" : user[2] + "\n");
		else if (mode == 9)
		{
			// menu items saved for the owner whose first field is arg2 and second is arg1
			int count = 0;
			for (String[] record : m_records)
			{
				String[] owner = record[1].split("==");
				if (owner.length > 1 && owner[0].equals(arg2) && owner[1].equals(arg1) && item(record[2])[3].equals("menu"))
					count++;
			}
			out.append(count + "\n");
		}
		else if (mode == 10)
			out.append(user == null || !user[3].equals("save") ? "*" + login + " may not save items\n" : "ok\n");
		else if (mode == 11)
			out.append(m_lastKeys.containsKey(login) ? m_lastKeys.get(login) + "\n" : "nokey\n");
		else if (mode == 13)
			out.append(attendee(arg1) + "\n");
		return out.toString();
	}

	// the quantity of an item less the records saved for it
	private int left(String itemKey, int quantity)
	{
		for (String[] record : m_records)
			if (record[2].equals(itemKey))
				quantity--;
		return quantity;
	}

	private String[] item(String itemKey)
	{
		for (String[] item : m_items)
			if (item[1].equals(itemKey))
				return item;
		return null;
	}

	// the key of the attendee whose columns match every "name = value" of " where ... and ..."
	private String attendee(String clause)
	{
		String[] conditions = clause.replace("'", "").trim().replaceFirst("^where ", "").split(" and ");
		for (String[] attendee : m_attendees)
		{
			List<String> columns = Arrays.asList(attendee);
			boolean match = true;
			for (String condition : conditions)
			{
				int equals = condition.indexOf('=');
				if (!columns.contains(condition.substring(0, equals).trim() + "=" + condition.substring(equals + 1).trim()))
					match = false;
			}
			if (match)
				return attendee[1];
		}
		return "*no attendee" + clause;
	}

	// the saved records, each under an anchor named 57 and its key
	private String page(String function)
	{
		StringBuilder page = new StringBuilder("<html><body><h1>" + function + ": saved items</h1>\n");
		for (String[] record : m_records)
			page.append("<p><a name=\"57" + record[0] + "\">" + record[0] + "</a> " + record[1] + " " + item(record[2])[5] + "</p>\n");
		return page.append("</body></html>\n").toString();
	}
}
