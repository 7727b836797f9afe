/*
 * Unit checks of the helpers the screens rest on, run under Robolectric without the server:
 * StringUtil's wire encoding and split, XmlUtils and ParseData reading XML, CommonUtils' log and
 * URL rules, DateUtil, both FileApater classes with FileUtils, and the AdConstants colours. Files
 * go into a TemporaryFolder or the app's private files folder. Statics in Constants and
 * AdConstants are set within each test, and ServerTime and the colour flag are put back afterwards
 * because other tests read them.
 */
package com.synero.lbs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lornenia.adsdk.AdConstants;
import com.synero.lbs.lbs.common.NewsBean;
import com.synero.lbs.lbs.common.XmlUtils;
import com.synero.lbs.util.ADBean;
import com.synero.lbs.util.CommonUtils;
import com.synero.lbs.util.DateUtil;
import com.synero.lbs.util.FileApater;
import com.synero.lbs.util.FileUtils;
import com.synero.lbs.util.ParseData;
import com.synero.lbs.util.StringUtil;
import com.synero.lbs.util.TabBean;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on: the wire encoding, parsing, files, the log and URL rules, colours. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/**
	 * Each test gets a fresh folder, removed after it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Chinese text survives the wire encoding both ways; a reply is trimmed and decoded only when asked. */
	@Test
	public void wireEncodingRoundTrip() {
		// Only the non-ASCII characters become backslash-u escapes; the # separators and ASCII
		// text stay as they are.
		String encoded = StringUtil.stringToUnicode("EditSign#7#今天签到#0");
		assertEquals("EditSign#7#\\u4eca\\u5929\\u7b7e\\u5230#0", encoded);
		assertEquals("EditSign#7#今天签到#0", StringUtil.unicodeToString(encoded));
		// parse trims the surrounding spaces and the line end, and decodes escapes only when its
		// flag is true.
		assertEquals("a\\u4e2d", StringUtil.parse("  a\\u4e2d\r\n", false));
		assertEquals("a中", StringUtil.parse("  a\\u4e2d\r\n", true));
		// An escape with fewer than four hex digits is left as written.
		assertEquals("\\u12", StringUtil.unicodeToString("\\u12"));
	}

	/** split takes the delimiter literally and keeps empty fields, as UITable and LoginResult need. */
	@Test
	public void splitKeepsEmptyFields() {
		// The | is taken literally, not as a regular expression, and trailing empty fields are
		// kept, unlike String.split.
		assertArrayEquals(new String[] { "http://a", "", "b", "" }, StringUtil.split("http://a||b|", "|"));
		assertArrayEquals(new String[] { "RegistUserResult", "1004", "", "pw" }, StringUtil.split("RegistUserResult#1004##pw", "#"));
	}

	/** XmlUtils reads one bean per item, a missing element stays null, and a broken document gives null. */
	@Test
	public void xmlListsWithMissingFieldAndBrokenDocument() throws Exception {
		File good = tmp.newFile("list.xml");
		Files.write(good.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><list><item><userid>1003</userid><nickname>王芳</nickname>"
				+ "<rate>3.5</rate></item><item><name>店</name><distancecal>350</distancecal><address>路1号</address>"
				+ "<latitude>39.5</latitude><longitude>116.25</longitude></item></list>").getBytes(StandardCharsets.UTF_8));
		// The URL is a file URI, so the parser reads straight from disk.
		List<NewsBean> list = XmlUtils.parseCateringMsg(good.toURI().toString());
		assertEquals(2, list.size());
		assertEquals("王芳", list.get(0).getNickname());
		assertEquals(1003, list.get(0).getUserIDInt());
		assertEquals(3.5f, list.get(0).getRate(), 0);
		// The first item has no address element, so the field stays null rather than empty.
		assertNull(list.get(0).getAddress());
		assertEquals(350, list.get(1).getDistanceCal());
		// Coordinates are kept in millionths of a degree: 39.5 becomes 39500000.
		assertEquals(39500000, list.get(1).getGeoPoint().getLatitudeE6());
		assertEquals(116250000, list.get(1).getGeoPoint().getLongitudeE6());
		assertEquals("王芳", XmlUtils.parseUserDetailMsg(good.toURI().toString()).getNickname());

		File broken = tmp.newFile("broken.xml");
		Files.write(broken.toPath(), "<list><item><name>x</item>".getBytes(StandardCharsets.UTF_8));
		// A document whose tags do not close gives null, not a partial result.
		assertNull(XmlUtils.parseMessageMsg(broken.toURI().toString()));
		assertNull(XmlUtils.parseUserDetailMsg(broken.toURI().toString()));
	}

	/** The operation log waits for the server time, drops entries above the log level and marks success with +Counter. */
	@Test
	public void userLogRules() {
		Constants.UserLog = new StringBuffer();
		Constants.ServerTime = 0;
		// With ServerTime still 0 the entry is dropped.
		CommonUtils.addUserLog("31", true);
		assertEquals("", Constants.UserLog.toString());
		Constants.ServerTime = 1000;
		Constants.Counter = 5;
		// With ServerTime 1000 and Counter 5, 31 gets 1000 + 5 = 1005 for success and 22 gets 1000
		// - 5 = 995 for failure; 41 is above LogLevel 3 and is dropped; entries are joined by |.
		Constants.LogLevel = 3;
		CommonUtils.addUserLog("31", true);
		CommonUtils.addUserLog("41", true);
		CommonUtils.addUserLog("22", false);
		assertEquals("311005|22995", Constants.UserLog.toString());
		// ServerTime goes back to 0 for the other tests.
		Constants.ServerTime = 0;
	}

	/** URL parameters: ~ becomes &, and Z0S/Z1S/Z2S take the mobile number, login id and IMEI, except at index 0. */
	@Test
	public void urlParameters() {
		Constants.MobileNum = "13800001001";
		Constants.LoginId = "1001";
		Constants.IMEI = "860000000000001";
		// Each ~ becomes &, and each placeholder is replaced by its value.
		assertEquals("http://h/p?m=13800001001&u=1001&i=860000000000001", CommonUtils.doURLParame("http://h/p?m=Z0S~u=Z1S~i=Z2S"));
		// A placeholder at the very start is kept as written, while the ~ is still replaced.
		assertEquals("Z1S&x", CommonUtils.doURLParame("Z1S~x"));
	}

	/** The time since a check-in is told in its largest whole unit. */
	@Test
	public void passTime() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long now = System.currentTimeMillis();
		// Each time is set a little past a whole unit, so two days and an hour is told as 2 days,
		// not in hours.
		assertEquals("2天", DateUtil.getPassTime(df.format(new Date(now - 2 * 86400000L - 3600000L))));
		assertEquals("3小时", DateUtil.getPassTime(df.format(new Date(now - 3 * 3600000L - 60000L))));
		assertEquals("5分钟", DateUtil.getPassTime(df.format(new Date(now - 5 * 60000L - 2000L))));
		// Under a minute the seconds are shown; their exact count depends on timing, so only the
		// unit is checked.
		assertTrue(DateUtil.getPassTime(df.format(new Date(now - 10000L))).endsWith("秒"));
		// A string not in the full date-time format comes back unchanged.
		assertEquals("2010-09-18", DateUtil.getPassTime("2010-09-18"));
	}

	/** FileUtils on the SD card folders: text and images written and read, folders made and deleted with their files. */
	@Test
	public void sdCardFiles() throws Exception {
		String dir = tmp.getRoot() + "/lbs";
		// createDir makes only one level: a path whose parent folder is missing fails.
		assertFalse(FileUtils.createDir(dir + "/a/b"));
		assertTrue(FileUtils.createDir(dir));
		assertTrue(FileUtils.createDir(dir + "/adbanner"));
		// The text is written with its line break, but getFileContent returns it without the
		// break.
		assertTrue(FileUtils.writeFile(dir + "/operlog.txt", "311005\n|22995"));
		assertEquals("311005|22995", FileUtils.getFileContent(dir + "/operlog.txt"));
		// A missing file reads as empty text, not null.
		assertEquals("", FileUtils.getFileContent(dir + "/none.txt"));
		assertTrue(FileUtils.writeImgFile(dir + "/adbanner/10.png", new byte[] { 1, 2, 3 }));
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(dir + "/adbanner/10.png").toPath()));
		// Writing into a missing folder fails rather than creating it.
		assertFalse(FileUtils.writeFile(dir + "/missing/x.txt", "x"));
		// deleteFile refuses a folder and delete returns false for a missing file, while delete
		// removes a folder together with its files.
		assertFalse(FileUtils.deleteFile(dir + "/adbanner"));
		assertFalse(FileUtils.delete(dir + "/none.txt"));
		assertTrue(FileUtils.delete(dir));
		assertFalse(FileUtils.isExists(dir));
		assertFalse(FileUtils.isExists(null));
	}

	/**
	 * Both FileApater classes keep plain names in the app's files folder and report absent files their own way; long
	 * Chinese text reads back whole, and a copy cut off midway is reported.
	 */
	@Test
	public void privateFiles() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		FileApater files = new FileApater(context);
		// Before the file exists, getFilePath returns NO, deleteFile false and getFileContent
		// empty text.
		assertEquals("NO", files.getFilePath("userinfo.txt"));
		assertFalse(files.deleteFile("userinfo.txt"));
		assertEquals("", files.getFileContent("userinfo.txt"));
		files.createTxtFile("userinfo.txt", "139#张伟#123456#1001#860#0");
		assertTrue(files.isExists("userinfo.txt"));
		assertEquals("139#张伟#123456#1001#860#0", files.getFileContent("userinfo.txt"));
		// The file is 2 bytes longer than its UTF-8 text: 28 bytes of text, the two Chinese
		// characters taking 3 bytes each, give a size of 30.
		assertEquals(2 + "139#张伟#123456#1001#860#0".getBytes(StandardCharsets.UTF_8).length, files.getFileSize("userinfo.txt"));
		assertTrue(files.deleteFile("userinfo.txt"));
		// A deleted file has size 0.
		assertEquals(0, files.getFileSize("userinfo.txt"));
		// A copy whose stream fails partway returns false.
		assertFalse(files.createBinaryFile("icon.png", cutOff()));

		// The second FileApater class can append as well as write.
		com.lornenia.adsdk.tools.FileApater adFiles = new com.lornenia.adsdk.tools.FileApater(context);
		adFiles.createTxtFile("bdadlog.txt", "a");
		adFiles.appendTxtFile("bdadlog.txt", "b");
		assertEquals("ab", adFiles.getFileContent("bdadlog.txt"));
		// 1000 characters, 2800 bytes in UTF-8.
		String ads = "全聚德烤鸭 今日八折".repeat(100);
		adFiles.createTxtFile("ads.txt", ads);
		assertEquals(ads, adFiles.getFileContent("ads.txt"));
		// getFileContent1 reads the writeUTF format: a plain text file gives empty text, while a
		// file written by writeUTF reads back.
		assertEquals("", adFiles.getFileContent1("bdadlog.txt"));
		DataOutputStream out = new DataOutputStream(context.openFileOutput("utf.bin", Context.MODE_PRIVATE));
		out.writeUTF("广告");
		out.close();
		assertEquals("广告", adFiles.getFileContent1("utf.bin"));
		// A complete stream is copied whole: 2000 bytes in, size 2000.
		adFiles.createBinaryFile("icon.png", new ByteArrayInputStream(new byte[2000]));
		assertEquals(2000, adFiles.getFileSize("icon.png"));
		assertFalse(adFiles.createBinaryFile("banner.png", cutOff()));
		// InputStreamToByte returns every byte of the stream.
		assertEquals(5, adFiles.InputStreamToByte(new ByteArrayInputStream(new byte[5])).length);
	}

	/** A download that is cut off after 1500 bytes. */
	private static InputStream cutOff() {
		// Returns 1500 zero bytes, then throws on every later read.
		return new InputStream() {
			int n;

			@Override
			public int read() throws IOException {
				if (n++ < 1500) {
					return 0;
				}
				throw new IOException("connection reset");
			}
		};
	}

	/** ParseData reads the ad attributes by position and the tab attributes by name, within the declared counts. */
	@Test
	public void adAndTabXml() {
		ADBean ad = new ADBean();
		// The banner at index 5 lies beyond the declared count of 2 and is ignored.
		new ParseData().parseAD("<ad id=\"7\" n=\"2\" img=\"http://h/i\" b=\"/b\" c=\"/c\" t=\".jpg\">"
				+ "<t i=\"0\" n=\"b0\" l=\"\"/><t i=\"1\" n=\"b1\" l=\"http://l\"/><t i=\"5\" n=\"x\" l=\"y\"/></ad>", ad);
		assertEquals(7, ad.adID);
		assertEquals("http://h/i/b1/", ad.getAdBannerPath());
		assertEquals(".jpg", ad.type);
		assertEquals("b1", ad.bannerName[1]);
		assertEquals("N=http://l=", ad.getAdLinkName());

		ADBean huge = new ADBean();
		// A declared count of 100000 leaves bannerName null, while the id is still read.
		new ParseData().parseAD("<ad id=\"8\" n=\"100000\" img=\"i\" b=\"b\" c=\"c\" t=\"t\"/>", huge);
		assertEquals(8, huge.adID);
		assertNull(huge.bannerName);

		TabBean tab = new TabBean();
		// Tab items land in the slot named by their id, not by their order: the first item here
		// fills slot 1.
		new ParseData().parseTab("<tab id=\"3\" n=\"2\" path=\"http://h/\" img=\"i\" banner=\"b.png\" content=\"c.png\" type=\".png\" tab=\"t/\">"
				+ "<i id=\"1\" v=\"2\" t=\"news\" b=\"0\" l=\"a|b\" s=\"3\" r=\"\\u65b0\\u95fb\"/><i id=\"0\" v=\"1\" t=\"home\" b=\"1\" s=\"1\"/></tab>", tab);
		assertEquals("3", tab.id);
		assertEquals("http://h/1b.png", tab.getTabBannerPath());
		// The r value is stored decoded from its escapes.
		assertEquals("新闻", tab.remarkNameArray[1]);
		assertEquals("a|b", tab.link[1]);
		assertNull(tab.tabShowArray[0]);
	}

	/** Ad colours from the server are read as 0xRRGGBB whichever decoding is picked. */
	@Test
	public void adColours() {
		// With the flag at its default the top byte is ignored, so 0x7F123456 gives 0x12, 0x34,
		// 0x56.
		assertArrayEquals(new int[] { 0x12, 0x34, 0x56 }, AdConstants.getRGB(0x7F123456));
		AdConstants.iSetting4ServerFlag = false;
		assertArrayEquals(new int[] { 0xDC, 0xDC, 0xDC }, AdConstants.getRGB(0xDCDCDC));
		// The flag is set back for the other tests.
		AdConstants.iSetting4ServerFlag = true;
	}
}
