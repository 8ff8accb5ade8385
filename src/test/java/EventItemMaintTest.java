// Tests of EventItemMaint's jobs, run as javaws runs it (setStub, init, the buttons), with
// the test as its host, against the millevt.dll stand-in of stubs/ on a free port.
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Button;
import java.awt.Component;
import java.awt.Image;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Each applet gets this test as both stub and context, so its parameters, code base, status lines
 * and shown pages all pass through the fields below.
 */
public class EventItemMaintTest implements AppletStub, AppletContext
{
	/**
	 * Reassigned mid-test to a port nothing listens on, to take the server away.
	 */
	private URL m_codeBase;
	private Map<String, String> m_params = new HashMap<String, String>();
	/**
	 * Status lines the applet shows; one test expects none at all.
	 */
	private List<String> m_status = new ArrayList<String>();
	/**
	 * Every page the applet asks to show, in order; their count tells how often Ok or Cancel left
	 * the applet.
	 */
	private List<URL> m_documents = new ArrayList<URL>();

	@Before
	public void startServer() throws Exception
	{
		// Port 0 lets the system pick a free port, which is closed again so MillEvt can bind it.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		// MillEvt.main returns once its server is started; each test starts a new one, so its
		// store is seeded afresh from stubs/millevt.txt.
		MillEvt.main(new String[] { String.valueOf(port) });
		m_codeBase = new URL("http://127.0.0.1:" + port + "/java/mill/");
	}

	@Test
	public void opensWithTheEventsItemsAndMenuItems() throws Exception
	{
		// The first List holds the event's items and the second its menu items, in component
		// order.
		EventItemMaint applet = open("alice", "52==G1==E1", "");
		Assert.assertEquals(Arrays.asList("T-Shirt / Red / L", "Cap / Blue / M(not available)", "Scarf / Green / S"),
			Arrays.asList(list(applet, 0).getItems()));
		Assert.assertEquals(Arrays.asList("Chicken", "Fish(not available)", "Pasta"), Arrays.asList(list(applet, 1).getItems()));
		Assert.assertTrue(button(applet, "Ok").isEnabled());

		Assert.assertFalse(button(open("bob", "52==G2==E1", ""), "Ok").isEnabled());
	}

	@Test
	public void okSavesUnderTheGuestOfTheLoginOrTheAttendee() throws Exception
	{
		// No guest in the key: the save is expected under alice's guest, giving owner 52==G1==E1.
		EventItemMaint applet = open("alice", "52==E1", "1y");
		list(applet, 0).select(2);
		press(applet, "Ok");
		// The mode carries an attendee's key, and the save is expected under owner 53==A1.
		applet = open("carol", "52==G3", "1w==52==G3==E1");
		list(applet, 0).select(2);
		press(applet, "Ok");

		// The page lists every record in the server's shared store, so the second page shows both
		// saves.
		String page = read(m_documents.get(1));
		Assert.assertTrue(page, page.contains("52==G1==E1 Scarf / Green / S"));
		Assert.assertTrue(page, page.contains("53==A1 Scarf / Green / S"));
	}

	@Test
	public void okSavesTheChosenItemsOnceAndRefusesWhatIsNotAllowed() throws Exception
	{
		EventItemMaint applet = open("alice", "52==G1==E1", "");
		list(applet, 0).select(0);
		list(applet, 0).select(2);
		list(applet, 1).select(0);
		press(applet, "Ok");
		Assert.assertEquals(1, m_documents.size());
		Assert.assertTrue(m_documents.get(0).toString().contains("/scripts/mill/millevt.dll?PageTwo?ptLogin=alice&ptDisplay=52&"));
		// Anchors are 57 plus a record key and keys count up from 1, so 573 means key 3: two items
		// and one menu item were saved.
		Assert.assertEquals("573", m_documents.get(0).getRef());

		// Saved records now count against each quantity, so the chosen entries reopen marked not
		// available.
		applet = open("alice", "52==G1==E1", "");
		Assert.assertEquals("T-Shirt / Red / L(not available)", list(applet, 0).getItem(0));
		Assert.assertEquals("Chicken(not available)", list(applet, 1).getItem(0));

		list(applet, 0).select(0);
		list(applet, 0).select(2);
		press(applet, "Ok");
		Assert.assertTrue(labels(applet).contains("You cannot choose Items marked as (not available)."));
		// The refused Ok is expected to also deselect the unavailable item.
		Assert.assertFalse(list(applet, 0).isIndexSelected(0));

		list(applet, 1).select(2);
		press(applet, "Ok");
		Assert.assertTrue(labels(applet).contains("A menu item has already been assigned to this guest."));
		Assert.assertEquals(1, m_documents.size());
		// Three paragraphs means only the first Ok's three records exist; both refused presses
		// saved nothing.
		Assert.assertEquals(3, read(m_documents.get(0)).split("<p>").length - 1);
		Assert.assertEquals(new ArrayList<String>(), m_status);

		// the server goes away: neither the menu item's save nor an item's may leave the applet
		ServerSocket socket = new ServerSocket(0);
		m_codeBase = new URL("http://127.0.0.1:" + socket.getLocalPort() + "/java/mill/");
		socket.close();
		press(applet, "Ok");
		Assert.assertTrue(labels(applet).contains("The Items could not be saved."));
		// With the menu item deselected only the item's save is left, and it too must fail without
		// opening a page.
		list(applet, 1).deselect(2);
		press(applet, "Ok");
		Assert.assertEquals(1, m_documents.size());
	}

	@Test
	public void cancelGoesToPageTwoOrJavaOneWithoutSaving() throws Exception
	{
		EventItemMaint applet = open("alice", "52==G1==E1", "");
		list(applet, 0).select(2);
		press(applet, "Cancel");
		press(open("alice", "52==G1==E1", "1"), "Cancel");

		Assert.assertTrue(m_documents.get(0).toString().endsWith("PageTwo?ptLogin=alice&ptDisplay=52&ptArg=&ptTrailer="));
		Assert.assertTrue(m_documents.get(1).toString().endsWith("JavaOne?joLogin=alice&joFile=&joMode=1&joArg="));
		// Selecting an item before Cancel saves nothing, so the page has no record paragraphs.
		Assert.assertFalse(read(m_documents.get(0)).contains("<p>"));
	}

	@Test
	public void pickingTheChosenMenuItemAgainClearsIt() throws Exception
	{
		java.awt.List menu = list(open("alice", "52==G1==E1", ""), 1);
		menu.select(2);
		pick(menu, 2);
		Assert.assertEquals(2, menu.getSelectedIndex());
		// A second pick of the already chosen index is expected to clear the selection.
		pick(menu, 2);
		Assert.assertEquals(-1, menu.getSelectedIndex());
	}

	@Test
	public void pickingAnItemAfterTheNotAvailableMessagePutsTheInstructionsBack() throws Exception
	{
		EventItemMaint applet = open("alice", "52==G1==E1", "");
		java.awt.List items = list(applet, 0);
		items.select(1);
		press(applet, "Ok");
		Assert.assertTrue(labels(applet).contains("You cannot choose Items marked as (not available)."));

		items.select(2);
		pick(items, 2);
		Assert.assertTrue(labels(applet).containsAll(Arrays.asList(
			"After all desired items have been selected, click Ok to", "Save the Items, or Cancel to exit.")));
	}

	/**
	 * Sets all four parameters, then calls setStub before init as a host would; csFile is always
	 * 52.
	 */
	private EventItemMaint open(String login, String key, String mode)
	{
		m_params.put("csLogin", login);
		m_params.put("csFile", "52");
		m_params.put("csKey", key);
		m_params.put("csMode", mode);
		EventItemMaint applet = new EventItemMaint();
		applet.setStub(this);
		applet.init();
		return applet;
	}

	private java.awt.List list(EventItemMaint applet, int which)
	{
		// which counts down, so the which-th List is returned, or null if there are fewer.
		for (Component component : applet.getComponents())
			if (component instanceof java.awt.List && which-- == 0)
				return (java.awt.List) component;
		return null;
	}

	/**
	 * Returns null when no label matches, and press then fails on it.
	 */
	private Button button(EventItemMaint applet, String label)
	{
		for (Component component : applet.getComponents())
			if (component instanceof Button && ((Button) component).getLabel().equals(label))
				return (Button) component;
		return null;
	}

	private List<String> labels(EventItemMaint applet)
	{
		List<String> texts = new ArrayList<String>();
		for (Component component : applet.getComponents())
			if (component instanceof Label)
				texts.add(((Label) component).getText());
		return texts;
	}

	private void press(EventItemMaint applet, String label)
	{
		Button button = button(applet, label);
		// dispatchEvent runs the listeners on this thread, so the press is done when this returns.
		button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, label));
	}

	private void pick(java.awt.List list, int index)
	{
		// Only fires the event as a List would; it changes no selection itself.
		list.dispatchEvent(new ItemEvent(list, ItemEvent.ITEM_STATE_CHANGED, Integer.valueOf(index), ItemEvent.SELECTED));
	}

	private String read(URL url) throws Exception
	{
		// The \A delimiter makes next() return the whole body; an empty body would throw instead.
		Scanner scanner = new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A");
		String text = scanner.next();
		scanner.close();
		return text;
	}

	// AppletStub
	public boolean isActive() { return true; }
	public URL getDocumentBase() { return m_codeBase; }
	public URL getCodeBase() { return m_codeBase; }
	public String getParameter(String name) { return m_params.get(name); }
	public AppletContext getAppletContext() { return this; }
	public void appletResize(int width, int height) { }

	// AppletContext: records the status lines and the pages opened
	public void showStatus(String status) { m_status.add(status); }
	public void showDocument(URL url) { m_documents.add(url); }
	/**
	 * The target is ignored; both overloads just record the URL.
	 */
	public void showDocument(URL url, String target) { m_documents.add(url); }
	public AudioClip getAudioClip(URL url) { return null; }
	public Image getImage(URL url) { return null; }
	public Applet getApplet(String name) { return null; }
	public Enumeration<Applet> getApplets() { return null; }
	public void setStream(String key, InputStream stream) { }
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return null; }
}
