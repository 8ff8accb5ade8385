import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

public class EventItemMaint extends BApplet
{
	private static final long serialVersionUID = -6795715616052975849L;
	private final String PARAM_csLogin = "csLogin";
	private final String PARAM_csFile = "csFile";
	private final String PARAM_csKey = "csKey";
	private final String PARAM_csMode = "csMode";
	/**
	 * m_list5 and m_list4 are never laid out. They hold the data part of each reply line at the
	 * same index as the visible row in m_list1 and m_list2, so entries must always be added to
	 * both lists of a pair together.
	 */
	private java.awt.List m_list1 = new java.awt.List(12, true);	// item list Control
	private java.awt.List m_list2 = new java.awt.List(12, false);	// menu list Control
	private java.awt.List m_list4 = new java.awt.List(12, false);	// menu list Control
	private java.awt.List m_list5 = new java.awt.List(12, false);	// item list Control
	private java.awt.Label m_label[] = new java.awt.Label[9];
	private java.awt.Button m_b[] = new java.awt.Button[5];
	private String m_csLogin = "";
	private String m_csGotoFile = "";
	private String m_csFile = "";
	private String m_csKey = "";
	private String m_csOrigKey = "";
	private String m_csTestKey = "";
	private String m_csMode = "";
	private String m_stringURL = "";
	private String m_csGuestKey = "";
	private String m_csLastKey = "";
	private String m_csAttSelect = "";
	private String m_csAttKey = "";
	
	private boolean m_bMenuItemAlready = false;
	private boolean m_bAvail = false;
	private boolean m_bAlready = false;
	private int     m_list2_lastIndex = -1;

	public String getAppletInfo()
	{
		return "Name: EventItemMaint\r\n" +
				"Author: Alex Rivera\r\n" +
				"Created with Microsoft Visual J++ Version 1.1";
	}

	public String[][] getParameterInfo()
	{
		String[][] info =
		{
			{ PARAM_csLogin,	"String", ""},
			{ PARAM_csFile,		"String", "" },
			{ PARAM_csKey,		"String", "" },
			{ PARAM_csMode,		"String", "" }
		};

		return info;
	}

	public void init()
	{
		String param;

		param = getParameter(PARAM_csLogin);
		if (param != null)
			m_csLogin = param;

		param = getParameter(PARAM_csFile);
		if (param != null)
			m_csFile = param;

		param = getParameter(PARAM_csKey);
		if (param != null)
			m_csKey = param;

		param = getParameter(PARAM_csMode);
		if (param != null)
			m_csMode = param;


		super.init();

		param = getParameter("background");
		if (param != null)
			setBackground(this.stringToColor(param));
		else
			setBackground(this.stringToColor("FFFFFF"));

		setLayout(null);

 		m_label[3] = new java.awt.Label("After all desired items have been selected, click Ok to");
 		m_label[4] = new java.awt.Label("Save the Items, or Cancel to exit.");
        m_label[5] = new java.awt.Label("");
        
		m_label[3].setAlignment(Label.CENTER);
		m_label[4].setAlignment(Label.CENTER);

		m_label[5].setAlignment(Label.CENTER);
		
		m_label[6] = new java.awt.Label("Item Name / Color / Size");
		m_label[1] = new java.awt.Label("(Choose one or more)");
		m_label[7] = new java.awt.Label("Menu Items");
		m_label[2] = new java.awt.Label("(Choose one)");
		
		m_b[0] = new java.awt.Button("Ok");
		m_b[1] = new java.awt.Button("Cancel");
		
		addObject(m_label[6], 4, 5, 180, 14);
		addObject(m_label[1], 4, 19, 180, 14);
 		addObject(m_list1,    4, 35, 180, 205);
 		
 		addObject(m_label[7], 190, 5, 180, 14);
 		addObject(m_label[2], 190, 19, 180, 14);
 		addObject(m_list2,    190, 35, 180, 205);

 		addObject(m_label[3], 4, 250,  360, 14);
 		addObject(m_label[4], 4, 264,  360, 14);
 		
		addObject(m_b[0], 38, 294, 130, 20);
		addObject(m_b[1], 190, 294,130, 20);
 		
		if (!m_list2.isMultipleMode())
		    m_list2.addItemListener (  new ItemListener()
			{
				public void itemStateChanged(ItemEvent e)
				{
				    int index = m_list2.getSelectedIndex();
				
				    // A single-choice list gives no way to clear a choice. Picking the selected
				    // row a second time deselects it, and -1 means no row is remembered.
				    if (index == m_list2_lastIndex)
				    {
				        m_list2.deselect(index);
				        m_list2_lastIndex = -1;
				    }
				    else
				        m_list2_lastIndex = index;
				    handleEvent(e);
				}
			});

		m_list1.addItemListener (  new ItemListener()
			{
				public void itemStateChanged(ItemEvent e)
				{
				    handleEvent(e);
				}
			});
 		
        int pos            = 0;
        int pos2           = 0;
        String guestkey   = "";
        
        m_csGuestKey = "";
        // The guest key is only taken from a key without '*'. It is the text between the first
        // "==" and the next "==". For example, "52==123==45" gives "123", and "52====45" gives an
        // empty key.
        if (m_csKey.indexOf('*') == -1)
            if ((pos = m_csKey.indexOf("==")) > -1)
            {
                  guestkey = "";
                  
                  guestkey = m_csKey.substring(pos + 2);
                  if (( pos2 = guestkey.indexOf("==")) > 0)
                      m_csGuestKey = guestkey.substring(0, pos2);
            }
       
        m_csGuestKey.trim();
        
 		m_csTestKey = m_csKey;
 		
 		// In 'w' mode, m_csOrigKey is the mode from its fifth character on. The attribute filter
 		// takes the text after the last '=' of the key and of the mode, and docall(8) then stores
 		// the first non-empty reply line in m_csAttKey.
 		if ((m_csMode.length() > 4) && (m_csMode.charAt(1) == 'w'))
 		{
 		      m_csOrigKey = m_csMode.substring(4);
 		      m_csOrigKey.trim();
 		    
 		      m_csAttSelect = "";
 		      m_csAttSelect = " where attguestky = ";
 		      if ((m_csKey.length() > 4) && (( pos = m_csKey.lastIndexOf('=')) > -1))
 		            m_csAttSelect = m_csAttSelect + m_csKey.substring(pos + 1);

 		      m_csAttSelect = m_csAttSelect + " and attlnkfil = '52' and attlnkkey = ";
 		      if ((m_csMode.length() > 4) && (( pos = m_csMode.lastIndexOf('=')) > -1))
 		      		m_csAttSelect = m_csAttSelect + m_csMode.substring(pos + 1);

 		      docall(8, "");
 		}
 		else
 		if (m_csMode.length() >= 2 && (m_csMode.charAt(1) == 'y'))
			docall(3, "");		  	//get info on the guest
 		else
 		      m_csOrigKey = m_csKey;
 		      
		// These loads send m_csOrigKey, so they must run after it is set above.
		docall(0, "");				// get the items

		docall(4, "");				// get the menu items
		
		// Ok stays enabled only if the mode 10 reply is empty or its first line does not start
		// with '*'.
		if (docall(6, "") == false) 
			m_b[0].setEnabled(false);

	return;

	}

	public void destroy()
	{
	}

	public void paint(Graphics g)
	{
		// Draw a one-pixel border around the applet area
		g.setColor(Color.black);
		Rectangle r = getBounds();
		g.drawRect(r.x+1,r.y+1, r.width-2, r.height-2);
	}

	public void start()
	{
	}

	public void stop()
	{
	}

	public void show_message(String message)
	{
		getAppletContext().showStatus(message);
	}

	/**
	 * fcn selects the request: 0 items, 1 save one entry, 2 leave the page, 3 guest lookup, 4 menu
	 * items, 5 menu-item check, 6 Ok permission, 7 last key, 8 attribute key. A reply line
	 * starting with '*' marks a server error. The method returns false on any URL or I/O error.
	 */
	private boolean docall(int fcn, String inparm)
	{
	    URL url;
        
		String s = getCodeBase().toString();

		String errorloc = "";
		String csArg = "";

		s = s + "../../scripts/mill/millevt.dll?";

		switch (fcn)
		{
			case 0:
			case 4:
			    errorloc = "GenEventFun--";
				s = s + "GenEventFun?gfLogin=" + m_csLogin;
				// Items for file "53" are read from file "52".
				if (m_csFile.compareTo("53") == 0)
					s = s + "&gfArg1=" + "52";
				else
					s = s + "&gfArg1=" + m_csFile;
					
				s = s + "&gfArg2=" + m_csOrigKey;
				
				s = s + "&gfMode=";
				if (fcn == 0)
				    s = s + "0";
			    else
			        s = s + "8";
				break;
			case 1:
			    errorloc = "GenEventFun--";
			    s = s + "GenEventFun?gfLogin=" + m_csLogin;
			    if ((m_csMode.length() > 4) && (m_csMode.charAt(1) == 'w'))
			    {
			          csArg = "";
			          csArg = "53" + "==" + m_csAttKey;
			    }
			    else 
			          csArg = m_csOrigKey;
			    
			    s = s + "&gfArg1=" + csArg;
			    s = s + "&gfArg2=" + inparm;
				s = s + "&gfMode=1";
				
				break;
			case 2:
			    errorloc = "JavaOne--";
			    if (m_csMode.length() == 1)
			        s = s + "JavaOne?joLogin=" + m_csLogin + "&joFile=&joMode=1&joArg=";
			    else
			    {    
			          m_csGotoFile = "";
			          // m_csOrigKey needs at least two characters here.
			          m_csGotoFile = m_csOrigKey.substring(0, 2);
			          m_csGotoFile.trim();
			          
			          csArg = "";
			          if (((m_csMode.length() > 4) && (m_csMode.charAt(1) == 'w')) || (m_csGotoFile.compareTo("57") == 0))
			          {
			                csArg      = "";
			                m_csGotoFile = "54";
			          }
			          else
			          if (m_csFile.compareTo("53") == 0)
			          {
			                m_csGotoFile = "53";
			                int length  = m_csTestKey.length() - 1;
			                boolean found = true;
			                int pos     = length;
			                // walk back to the last '='; the argument is the text after it
			                while (found == true)
			                {
			                      if (pos == 0)
			                            found = false;
			                      else
			                      if (m_csTestKey.charAt(pos) == '=')
			                            found = false;
			                      else
			                            pos--;
			                }
			                csArg = m_csTestKey.substring(pos + 1);
			                csArg.trim();
			        }

			        s = s + "PageTwo?ptLogin=" + m_csLogin + "&ptDisplay=" + m_csGotoFile + "&ptArg=" + csArg + "&ptTrailer=";
			        // "nokey" counts as no key; otherwise the key is appended as a "#57" anchor.
			        if (m_csLastKey.compareTo("nokey") == 0)
			              m_csLastKey = "";
			        if (m_csLastKey.length() > 0)
						s = s + "#57" + m_csLastKey;
                }
				break;
			case 3:
			    errorloc = "GenEventFun--";
				s = s + "GenEventFun?gfLogin=" + m_csLogin;	
				s = s + "&gfArg1=" + "&gfArg2=";
				s = s + "&gfMode=3";
			    break;
			case 5:
			    errorloc = "GenEventFun--";
			    s = s + "GenEventFun?gfLogin=" + m_csLogin;	
			    if (m_csMode.indexOf('w') > -1)
			    {
					s = s + "&gfArg1=" + m_csAttKey;	
			    	s = s + "&gfArg2=" + "53";
			    }
			    else			    		
			    {
			        s = s + "&gfArg1=" + m_csGuestKey;	
			    	s = s + "&gfArg2=" + m_csOrigKey.substring(0, 2);
			    }
			    
			    s = s + "&gfMode=9";			    
			    break;
			case 6:
			    errorloc = "GenEventFun--";
			    s = s + "GenEventFun?gfLogin=" + m_csLogin;	
			    s = s + "&gfArg1=" + "&gfArg2=";
			    s = s + "&gfMode=10";
			    break;
			case 7:
			    errorloc = "GenEventFun--";
			    s = s + "GenEventFun?gfLogin=" + m_csLogin;	
			    s = s + "&gfArg1=" + "&gfArg2=";
			    s = s + "&gfMode=11";
			    break;
			case 8:
			    errorloc = "GenEventFun--";
			    s = s + "GenEventFun?gfLogin=" + m_csLogin;	
			    s = s + "&gfArg1=" + m_csAttSelect;
			    s = s + "&gfArg2=" + "";
			    s = s + "&gfMode=13";
			    break;
		}

		m_stringURL = "";
		// Every space in the query, including those in m_csAttSelect, goes out as '~'; for example
		// " where attguestky = " is sent as "~where~attguestky~=~".
		s = s.replace(' ', '~');
		m_stringURL = s;
		m_stringURL.trim();
		try
		{
			url = new URL(s);
		}
		catch (java.net.MalformedURLException e)
		{
			show_message("URL Error: " + errorloc + e);
			System.out.println("Event Item Maint Error -- URL: " + errorloc + e);
			return (false);
		}

		java.net.URLConnection connection;

		try
		{
			connection = url.openConnection();
		}
		catch (java.io.IOException ioe)
		{
			show_message("Connection Error: " + errorloc + ioe);
			System.out.println("Event Item Maint Error -- openconnection: " + errorloc + ioe);
			return (false);
		}

		connection.setUseCaches(false);

		// Leaving the page shows the URL in the "data" frame and reads no reply.
		if (fcn == 2)
		{
		    getAppletContext().showDocument(url, "data");
		    return true;
		}
		
		BufferedReader datain = null; // reader for the server response
		try
		{
			datain = new BufferedReader(new InputStreamReader(url.openStream()));
		}
		catch (java.io.IOException ioe)
		{
			show_message("Stream Error: " + errorloc + ioe);
			System.out.println("Event Item Maint Error  nGet: " + fcn + " -- datainputstream: " + errorloc + ioe);
			return (false);
		}

		String line = null;
		try
		{
			while ((line = datain.readLine()) != null)
			{
			    if (fcn == 2)
			    {
			        if (line.charAt(0) == '*')
			        {
			           show_message(line.substring(48));
			           System.out.println("Event Item Maint Error -- ODBC error: " + errorloc + line);
			           return (false);
			        }	
			    	break;
			    }
			    
				String csOrigKey = "";
				int    i = 0;
				
				int length = line.length();
				
			    switch (fcn)
			    {
			    	case 0:
			    	case 4:
			    	    if (length > 0)
			    	    {
			    	    i = 0;
			    	    String name = ""; 
			    	    String data = "";
			    	    int inData = 0;
			    	    String tempss = ""; 
			    	    // text before the first '<' is the name, the rest is its data
			    		while (i < length)
			    		{
			    		    char nextChar = line.charAt(i);
			    		    if ((inData == 0) && (nextChar == '<'))
			    		        inData = 1;
			    		    else
			    		    if (inData == 0)
			    		        name += nextChar;
			    		    else
			    		        data += nextChar;	
			    		        
			    		    i++;
		    		    }
			    		
			    		// The number between the next '<' and '>' in the data is how many are
			    		// left. For example, "Shirt / Red / M<17<3>" gives the name "Shirt / Red /
			    		// M", the data "17<3>" and 3 left. A count of 0, a missing count or a
			    		// non-digit start marks the row "(not available)".
			    		int left = 0;
			    		if ((i = data.indexOf('<')) > -1)
			    		{
			    		    i++;
			    		    
			    		    tempss = "";
			    			length = data.length();
			    			while ((i < length) && (data.charAt(i) != '>'))
		    	      			tempss += data.charAt(i++);
	    	      			
	    	      			
	    	    			if ((tempss != null) && (tempss.length() > 0) && (Character.isDigit(tempss.charAt(0))))
	    	        		    left = Integer.parseInt(tempss);
	    				}
			    			
			    		if (fcn == 0)
			    		{
			    			if (left > 0)
			    			    m_list1.add(name);
			    			else
			        		{
			        		      tempss = "";
			        		      tempss = name + "(not available)";
			        		      m_list1.add(tempss);
			        		}
			    			
			    		    m_list5.add(data);
			    		}
			    		else
			    		{
			    		    if (left > 0)
			    		        m_list2.add(name);
			    		    else
			    		    {   		        
				        		 tempss = "";
				        		 tempss = name + "(not available)";
				        		 m_list2.add(tempss);
			    		    }				    		        
			    		    m_list4.add(data);
			    		}
			    	    }
			    		break;
			    	case 1:
			    	    if ((length > 0) && (line.charAt(0) == '*'))
			    	        return false;
			    	    break;
			    	case 2: 
			    	    break;
			    	case 3:
			    	    // Every reply line clears m_csOrigKey first, so the last line decides it,
			    	    // and an empty line leaves it empty. With key "52==7" and reply "88" it
			    	    // becomes "52==88==7".
			    	    m_csOrigKey    = "";
			    	    i = 0;
	    				if ((i = m_csKey.indexOf('=')) > 0 && (length > 0))
	    				{
	    					csOrigKey    = m_csKey.substring(0, i);
	    				    csOrigKey    += "==" + line + "==";
	    					i += 2;
		    				length      = m_csKey.length();
		    		    	while ((i < length) && (m_csKey.charAt(i) != '='))
	    		    	   		 csOrigKey += m_csKey.charAt(i++);
	    				   
	    				    csOrigKey.trim();
	    				    m_csOrigKey = csOrigKey;
	    				 }
			    	    break;
			    	case 5:
			    	    // Any reply not starting with '0' means the guest already has a menu item.
			    	    if ((length > 0) && (line.charAt(0) != '0'))
			    	        m_bMenuItemAlready = true;
			    	    break;
			    	case 6:
			    	    if (line.charAt(0) == '*')
			    	        return false;
			    	    return true;
			    	case 7:
			    	    if (line.length() > 0)
			    	    {
			    	          if (line.charAt(0) == '*')
			    	                return false;
			    	          m_csLastKey = "";
			    	          m_csLastKey = line;
			    	          m_csLastKey.trim();
			    	    }
			    	    // falls through: the same reply is also kept in m_csAttKey
			    case 8:
	    	          if (line.length() > 0)
	    	          {
	    	                if (line.charAt(0) == '*')
	    	                    return false;
	    	                m_csAttKey = "";
	    	                m_csAttKey = line;
	    	                m_csAttKey.trim();
	    	          }
			    }
				
			}
			if ((fcn == 0) || (fcn == 4))
			    m_list1.requestFocus();

		}
		catch (java.io.IOException ioe)
		{
			show_message("readline Error: " + errorloc + ioe);
			System.out.println("Event Item Maint Error -- readline: " + errorloc + ioe);
			return (false);
		}
		return true;
	}

	/**
	 * Each selected available item is saved with the data text before its first '<', for example
	 * "17". Saving stops at the first failure, and items already sent stay saved.
	 */
	public  boolean addguestitems()
	{
    	int         pass        = 0;
    	int         length      = 0;
    	String      tempss      = "";
    	String      csArg       = "";
    	
    	int itemscnt = m_list1.getItemCount();
    	
		for (int i=0; i < itemscnt; i++)
		{
			if (m_list1.isIndexSelected(i))
			{
			    tempss  = "";
			    csArg   = "";
			    // is this item available to be selected for this event?
			    if (m_list1.getItem(i).indexOf("not available") == -1)
			    {
			    	tempss = m_list5.getItem(i);
			    	tempss.trim();
			    	length = tempss.length();
					pass   = 0;
			    	while ((pass < length) && (tempss.charAt(pass) != '<'))
			      		csArg += tempss.charAt(pass++);

			    	if (docall(1, csArg) == false)
			    		return false;
			    }
			}
		}
		return true;
	}

	/**
	 * Every selected "(not available)" row in both lists is deselected, not just the first, and
	 * false is returned if any was found.
	 */
	public boolean checkmenuitems()
	{
		boolean     breturn = true;
    	int         itemscnt = 0;
		
    	itemscnt = m_list1.getItemCount();
    	for (int i=0; i < itemscnt; i++)
		{
			if (m_list1.isIndexSelected(i))
			{
			    // is this item available to be selected for this event?
			    if (m_list1.getItem(i).indexOf("not available") > -1)
			    {
			    	breturn = false;
					m_list1.deselect(i);
			    }
			}
		}
		
    	itemscnt = m_list2.getItemCount();
		for (int i=0; i < itemscnt; i++)
		{
			if (m_list2.isIndexSelected(i))
			{
			    // is this item available to be selected for this event?
			    if (m_list2.getItem(i).indexOf("not available") > -1)
			    {
			    	breturn = false;
					m_list2.deselect(i);
			    }
			}
		}
		
		return breturn;
	}
	
	public boolean addmenuitems()
	{
		int         pass    = 0;
    	int         length  = 0;
    	int         itemscnt= 0;
    	String      csArg   = "";
    	String      tempss  = "";
    	
    	itemscnt = m_list2.getItemCount();
    	for (int i=0; i < itemscnt; i++)
		{
			if (m_list2.isIndexSelected(i))
			{
			    tempss  = "";
			    csArg   = "";
			    // is this item available to be selected for this event?
			    if (m_list2.getItem(i).indexOf("not available") == -1)
			    {
			    	tempss = m_list4.getItem(i);
			    	tempss.trim();
			    	length = tempss.length();
					pass   = 0;
			    	while ((pass < length) && (tempss.charAt(pass) != '<'))
			      		csArg += tempss.charAt(pass++);

   				   // The flag is cleared before each check so that action() can tell an existing
   				   // menu item apart from other save failures. The check runs only when a guest
   				   // key exists.
   				   m_bMenuItemAlready = false;
   				   if (m_csGuestKey.length() > 0)
			    		docall(5, "");
			       if (m_bMenuItemAlready)
			             return false;
			       else
			       if (docall(1, csArg) == false)
			             return false;
			    }
			}
		}
		return true;
	}
	
	public boolean action(Event evt, Object arg)
	{
	    // Ok checks the selections, saves menu items before guest items, fetches the last key,
	    // then leaves the page. Cancel only leaves. Returning false keeps the user on the page
	    // with the message shown.
	    if ((evt.target == m_b[0]) || (evt.target == m_b[1]))
		{
			if (evt.target == m_b[0])
			{
				if (m_bAvail)
				{
					m_bAvail = false;
 					m_label[3].setText("After all desired items have been selected, click Ok to");
 					m_label[4].setText("Save the Items, or Cancel to exit.");
				}

			    if (checkmenuitems() == false)
			    {
			        // m_bAvail records that a warning replaced the instructions, and the next
			        // selection change puts them back.
			        m_bAvail = true;
			    	m_label[2].setText("(Choose one)");
					m_label[3].setText("You cannot choose Items marked as (not available).");
					m_label[4].setText("");				
					return false;
				}			    

			    boolean bSaved = addmenuitems();
			    if ((bSaved == false) && m_bMenuItemAlready)
			    {
			    	m_label[2].setText("(Choose one)");
					m_label[3].setText("A menu item has already been assigned to this guest.");
					m_label[4].setText("Only one menu item per guest is allowed.");
					m_bAlready = true;
					return false;
				}
				
				if ((bSaved == false) || (addguestitems() == false))
				{
					m_bAvail = true;
					m_label[3].setText("The Items could not be saved.");
					m_label[4].setText("");
					return false;
				}
				
				docall(7, "");
						
			}

			docall(2, "");
		}
	  return true;
    }

    /**
     * Any item change after a warning restores the default labels before the event is passed on.
     */
    public boolean handleEvent(AWTEvent e)
    {
	  if ((e.getID() == ItemEvent.ITEM_STATE_CHANGED) && e.equals(m_list2) && m_bAlready)
	  {
	  	 m_label[2].setText("(Choose one)");
		 m_bAlready = false;
	  }

      if ((e.getID() == ItemEvent.ITEM_STATE_CHANGED) && m_bAvail)
      {
	  	 m_bAvail = false;
	  	 m_label[2].setText("(Choose one)");
	     m_label[3].setText("After all desired items have been selected, click Ok to");
	     m_label[4].setText("Save the Items, or Cancel to exit.");
      }

  	  super.processEvent(e);
    	  return true;
  }  


}
