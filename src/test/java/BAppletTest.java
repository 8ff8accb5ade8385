// Tests of BApplet's rules: splitting strings and reading colours.
import java.awt.Color;

import org.junit.Assert;
import org.junit.Test;

public class BAppletTest
{
	@Test
	public void parseSplitsAtAnyGivenCharacterAndColorsReadHexPairs()
	{
		BApplet applet = new BApplet();

		// Consecutive delimiters such as "==" are expected to yield no empty field, so seven
		// characters split into three values.
		Assert.assertArrayEquals(new String[] { "52", "G1", "E1" }, applet.parse("52==G1,E1", "=,"));
		Assert.assertArrayEquals(new int[] { 10, 20, 30 }, applet.parseInt("10<20>30", "<>"));

		Assert.assertEquals(new Color(0x12, 0x34, 0xAB), applet.stringToColor("1234AB"));
		// A missing third pair is expected to read as 0 blue.
		Assert.assertEquals(new Color(0xFF, 0x80, 0), applet.stringToColor("FF80"));
		// A pair that isn't hex is expected to give white.
		Assert.assertEquals(Color.white, applet.stringToColor("12ZZ00"));
	}
}
