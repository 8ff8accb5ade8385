/*
 * An applet base that sets its background and foreground from six-digit hex strings, can load a
 * background image through a MediaTracker, and places child components at absolute bounds with
 * colors and fonts picked by component type and JVM vendor. init creates the tracker and reads the
 * vendor string that the later methods use. start runs a thread that waits for tracked image group
 * 0 and then repaints. paint fills with the background color if any tracked image failed, else
 * draws a black border when m_bDrawRectangle is set.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Rectangle;
import java.util.StringTokenizer;

/**
 This Applet class is used as super-class.
*/
public class BApplet extends Applet implements Runnable {
   private static final long serialVersionUID = -5317954802843149853L;
	
	private Image bg=null;	
	private MediaTracker tracker;	
	private Thread animator;
	private final String backgrnd="background";
	private final String foregrnd="foreground";
	private final String image="imagePath";
	private String backcolor;
	private String forecolor;
	private String imagePath;
	private String m_csJavaVendor = "";
	
	//define the paint rectangle
	public boolean m_bDrawRectangle = true;
	
	//define the change form image font
	public int m_nChangeFont = 0;
	public boolean m_bSetParam = false;
		
	public Image getbackImage(){
		if(bg!=null)
			return bg;
		return null;
	}	
   
	public void setImagePath(String imagePath){
		if (imagePath != null) {
	    	this.imagePath = imagePath; 
		}
    }
	
	public void setFontFlag(int m_nChangeFont)
	{
		this.m_nChangeFont = m_nChangeFont;
	}	
	
	/**
	 * backcolor must not be null, since compareTo is called on it; "" and "000000" both give
	 * white, any other value goes through stringToColor.
	 */
	public void setBackcolor(String backcolor){		
		if( (backcolor.compareTo("") != 0) && (backcolor.compareTo("000000") != 0) )
			setBackground(stringToColor(backcolor));
		else
			setBackground(Color.white);		
	}
	
	public void setForecolor(String forecolor){	     
		// The branch tests the field, not the parameter: the parameter's color is used only while
		// the field is non-null, otherwise black.
		if(this.forecolor!= null)
			setForeground(stringToColor(forecolor));
		else
			setForeground(Color.black);
	}
	
	public void setParam(boolean m_bSetParam)
	{
		this.m_bSetParam = m_bSetParam;
	}
	
	public void init(){		
		imagePath = null;
		backcolor = "FFFFFF";
		forecolor = "000000";
		
		if(imagePath != null)
		{
			setImagePath(imagePath);
		}		
		
		if(backcolor != null){
			setBackcolor(backcolor);
		}else{
			setBackcolor("FFFFFF");
		}
		
		if(forecolor != null){
			setForecolor(forecolor); 	
		}
		
		// Any background image is registered under ID 0, the group run waits on.
		tracker = new MediaTracker(this); 
		if(imagePath != null)
			bg = this.getImage(getDocumentBase(),imagePath);
		else
			bg = null;
		if(bg != null)
			tracker.addImage(bg, 0);	
		
		m_csJavaVendor = System.getProperty("java.vendor").toLowerCase();
		// A null layout lets the bounds set in addObject and addPosition stand.
		setLayout(null);
	}

   	public void start(){  
		animator = new Thread(this); 
		animator.start();
	}
	
	/**
	 * Empty tokens are skipped, so parse("a,,b", ",") gives ["a", "b"].
	 */
	public String[] parse(String string,String split){
		StringTokenizer tokens =new StringTokenizer(string,split);
		String []result = new String[tokens.countTokens()];
		for(int i=0;i<result.length;i++)
			result[i]=tokens.nextToken();
		return result;		
	}	
	
	public int[] parseInt(String string,String split){
		StringTokenizer token =new StringTokenizer(string,split);
		int []result = new int[token.countTokens()];
		for(int i=0;i<result.length;i++)
			result[i]=Integer.parseInt(token.nextToken());
		return result;		
	}

	public void stop(){ 
		animator = null;
	}  

	public void run(){  
		try{	
			// If no image is registered under ID 0, this returns at once; an interrupt ends the
			// thread without repainting.
			tracker.waitForID(0);  
			stop(); 
		}   		
		catch(InterruptedException e){	
			return;
		}		
		catch(Exception e){
		}
		repaint();					   		
	}	  
	
	/**
	 * Reads up to three two-digit hex pairs and leaves missing ones at 0, so "FF80" gives (255,
	 * 128, 0); a bad hex digit gives white.
	 */
	public Color stringToColor(String string ){	
		int r=0,g=0,b=0;
		try{
			if(string.length()>1)
				r=Integer.parseInt(string.substring(0,2),16);
			if(string.length()>3)
				g=Integer.parseInt(string.substring(2,4),16);
			if(string.length()>5)	
				b=Integer.parseInt(string.substring(4,6),16);	 
		}catch(NumberFormatException e){
			return Color.white;
		}
		return new Color(r,g,b);				
	}
	
	public void update(Graphics g) { 
		// paint is called without clearing first, so old drawing is not erased.
		paint(g); 
	}
	
   	public void paint(Graphics g){	 
		Rectangle r = getBounds();	 		
		try{		    
			// statusAll(false) reports the state without starting loads.
			if((tracker.statusAll(false)& MediaTracker.ERRORED)!= 0){
				g.setColor(stringToColor(backcolor));
				g.fillRect(0,0,r.width,r.height);
				return;	
			}     
		}
		catch(Exception e){} 
		
		if(m_bDrawRectangle){
			g.setColor(Color.black);
			g.drawRect(r.x+1, r.y+1, r.width-2, r.height-2);
		}
	}
	
	/**
	 * Button, Label and Checkbox take the applet background, other components white; font mode 2
	 * sets Dialog 10 only if the vendor contains sun, netscape or apple, mode 1 sets Dialog 12,
	 * and other values leave the font alone.
	 */
	public void addObject(Component C,int x,int y,int width,int high)
	{
    	if(C != null)
    	{
    		add(C);
    		C.setBounds(x, y, width, high); 
    		
    		if(C instanceof Button || C instanceof Label || C instanceof Checkbox)
        	{	
    			C.setBackground(getBackground());
    		}
    		else
    		{	
    			C.setBackground(Color.white);
    		}	
    		
    		if(m_nChangeFont == 2 && (m_csJavaVendor.indexOf("sun") > -1 || m_csJavaVendor.indexOf("netscape") > -1 
    				|| m_csJavaVendor.indexOf("apple") > -1))			
    			C.setFont(new Font("Dialog",Font.PLAIN,10));
    		else if(m_nChangeFont == 1)
    			C.setFont(new Font("Dialog",Font.PLAIN,12));
    		
    		C.setVisible(true);
    	}	
	}
	
	/**
	 * Works like addObject, except that a Panel also takes the applet background.
	 */
	public void addPosition(Component C,int x,int y,int width,int high)
	{
		if(C != null)
		{
			add(C);
			C.setBounds(x, y, width, high);  
    		
    		if(C instanceof Button || C instanceof Label 
    		    || C instanceof Checkbox || C instanceof Panel)
			{
    			C.setBackground(getBackground());
			}
    		else
    		{	
    			C.setBackground(Color.white);
    		}	
			if(C instanceof Choice)
				C.setBackground(Color.white);
			
			if(m_nChangeFont == 2 && (m_csJavaVendor.indexOf("sun") > -1 || m_csJavaVendor.indexOf("netscape") > -1 
					|| m_csJavaVendor.indexOf("apple") > -1))			
				C.setFont(new Font("Dialog",Font.PLAIN,10));
			else if(m_nChangeFont == 1)
				C.setFont(new Font("Dialog",Font.PLAIN,12));
			
			C.setVisible(true);
		}	
	}
}
