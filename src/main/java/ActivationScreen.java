/*
 * Runs a mobile game's startup splash and its paid-activation screens, with all state held in
 * static fields. The constructor reads a bundled config, whose business flag picks the splash
 * images and dialogs, and may restore a saved registration flag from a record store. paintFrame
 * steps through a logo phase, an optional sound question and a table-driven logo animation, one
 * step per call, until done is set. Keys arrive through setPendingKey, and each handle* method
 * reads pendingKey and clears it. The purchase panel wraps and scrolls text, sends an HTTP GET to
 * the activation URL and saves a successful result as the registered flag.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class ActivationScreen 
{
/**
 * Set in the constructor to the screen height minus 20, which leaves a 10-pixel margin above and
 * below once paintPanel centres the panel.
 */
private static int panelHeight;
private static int panelWidth;

/**
 * Splash phase read by paintFrame when businessFlag is nonzero: 0 shows the logo, 1 asks about
 * sound and 2 plays the aniInfo animation; handleSoundKey moves the phase from 1 to 2.
 */
public static int phase = 0;
/**
 * Counts painted splash frames; paintLogoSequence shows each of four logos for 20 frames, and
 * phase 0 moves on once the count passes 10.
 */
private static int frameCounter = 0;
private static int logoX;
private static int logoY;
private static int logoSpacing;
private static Image tmpImage;
/**
 * Becomes true when the splash ends or the user leaves the purchase flow; later code reads it to
 * know this screen is finished.
 */
public static boolean done = false;

public static boolean soundPlaying = false;
/**
 * When true, startActivation hands the request to ActivationThread instead of running it on the
 * caller's thread; init sets it to true.
 */
private static boolean needsCheck = true;

private static String alreadyBoughtMsg;
private static String buyOkMsg;
private static String buyFailMsg;
/**
 * Zero or negative: the number of pixels the panel text is shifted up, kept between -scrollMax and
 * 0 by handleConfirmKey.
 */
private static int scrollOffset;
private static int panelY;
private static int panelX;
/**
 * Set by drawText to how far the wrapped text is taller than the text box; only a positive value
 * turns on scrolling and the scroll bar.
 */
private static int scrollMax;
/**
 * True while the inline request runs; it hides both button labels and makes handleConfirmKey
 * ignore OK and cancel.
 */
private static boolean loading;
private static String statusText;
private static String statusCode = "";
private static String responseBody;
/**
 * First purchase screen (infoText) is showing; OK moves on to the buyPrompt screen, which is
 * marked by showingResult.
 */
private static boolean confirmMode;

private static boolean showingResult;
private static String buyPrompt;
private static String infoText;
private static boolean isActive;
private static String activeUrl;
/**
 * Set when the server's status field is "1301"; startActivation treats it as an earlier purchase
 * and shows alreadyBoughtMsg.
 */
private static boolean activatedOk;
private static boolean retry;
public static boolean registered;

/**
 * Read from [BUSINESSFLAG]: 0 uses the plain four-logo sequence and simple exit dialog, any other
 * value uses the phased splash and the more-games dialog, and 2 also restores the saved
 * registration flag.
 */
public static int businessFlag;


private static Image logoImage;
private static String recordStoreName = "ACTIVE";

private static String vendor;
private static Player player;
private static String gameName;

private static boolean showingMore;
private static MIDlet midlet;
private static String moreUrl;

/**
 * Vertical offsets picked per screen height in loadResources and added to the fixed y values used
 * when drawing animation frames; heights without a case keep 0.
 */
private static int overlayOffsetY;
private static int rowOffsetY;



/**
 * When 1, OK and cancel trade roles in the key handlers and their labels trade screen sides.
 */
private static int swapButtons;
private static Image backgroundImage;
/**
 * True when the sound player was built or when there is no sound-ask image; when false, phase 1 is
 * skipped.
 */
private static boolean soundReady;
/**
 * Fills the seventh column of most aniInfo rows.
 */
private static int listMargin = 40;
/**
 * Number of stars (0 to 5) from [STAR]; zero hides the star row on the logo screen.
 */
private static int starLevel = 0;
private static Image soundAskImage;


/**
 * Panel x, y, width and height, filled on the first paintPanel call and reused after that.
 */
private static int[] panelBounds;
private static int screenHeight;
private static int screenWidth;
/**
 * Text box inside the panel: 15 pixels in from the left, 20 down, 30 narrower and 50 shorter,
 * which leaves room for the button labels.
 */
private static int[] textBounds;
private static String price;

private static Image[] logoImages;

private static boolean started;
private static boolean useThread;
private static Image logo51,logo52;

/**
 * The fields are static, so each construction overwrites the shared state. loadConfig must run
 * first because businessFlag decides which images are loaded. Example: a 240x320 screen gives a
 * 220x300 panel.
 */
public ActivationScreen(int width,int height)
{
this.screenWidth = width;
this.screenHeight = height;


panelWidth = (screenWidth - 20);
panelHeight = (screenHeight - 20);

loadConfig();
if(businessFlag==2)
{
loadRegistered();
}

if(businessFlag==0)
{
	logoImages = new Image[4];
	for (int i = 0; i < logoImages.length; i++) 
	{
		logoImages[i] = loadImage("/bin/logo_"+i+".png");
	}
	

}
else
{

// Small-screen mode applies when the panel is under 156 pixels wide, that is screens narrower than
// 176; it loads only four logos, matching paintFrame's narrow-screen branch.
loadResources(this.screenWidth - 20 < 156);
}


}




/**
 * Builds a player from the bundled WAV; any exception is swallowed and the result reports whether
 * a player exists.
 */
private static boolean createPlayer()
{
try
{
player = 
Manager.createPlayer("".getClass().
					 getResourceAsStream("/bin/sp/logo_soud.wav"),
										 "audio/wav");
}
catch(Exception e)
{}

return player != null;
}

/**
 * Returns null instead of throwing when the resource is missing or unreadable, so callers that
 * draw must check for null.
 */
private static Image loadImage(String name)
{
Image image = null;
try 
{
image = Image.createImage(name);
} catch (Exception e) {}
return image;
}

private static void loadResources(boolean smallScreen) 
{
try
{
soundReady = createPlayer();

if(!smallScreen)
{

logoImages = new Image[6];
logoImage = loadImage("/bin/sp/gamelogo.png");



soundAskImage = loadImage("/bin/sp/soundAsk.png");

// Counts sound as ready whenever the ask image is absent; phase 1 is still skipped then, because
// paintFrame also checks the image.
soundReady = soundReady || 
(soundAskImage == null);
for (int i = 0; i < logoImages.length; i++) 
{
	logoImages[i] = loadImage("/bin/sp/logo"+i+".png");
}

backgroundImage = loadImage("/bin/sp/bg.png");


logo51 = loadImage("/bin/sp/logo51.png");
logo52 = loadImage("/bin/sp/logo52.png");
starImage = loadImage("/bin/sp/star.png");


// Column x positions and vertical offsets for known screen heights; any other height keeps the
// default offsets {35, 88, 140}, and height 208 changes them only when the width is also 208.
switch(screenHeight)
{
	case 360:
		offsets[0] = 110;
		offsets[1] = 180;
		offsets[2] = 250;
		overlayOffsetY = 88;
		rowOffsetY = 88;
		break;
	case 320:
	case 310:
	case 309:
	case 308:
	case 307:
		offsets[0] = 49;
		offsets[1] = 120;
		offsets[2] = 190;

		overlayOffsetY = 38;
		rowOffsetY = 58;
		break;
	case 240:
		offsets[0] = 75;
		offsets[1] = 160;
		offsets[2] = 245;

		rowOffsetY = 20;
		break;
	case 208:
		if(screenWidth == 208)
		{
			offsets[0] = 40;
			offsets[1] = 102;
			offsets[2] = 165;
		}
		break;
}





// Centres one row made of logoImages[2] followed by five half-width star slots, each preceded by
// logoSpacing.
logoX = (screenWidth - 5 * (logoSpacing + starImage.getWidth() / 2) - 
		  logoImages[2].getWidth() - logoSpacing) >> 1;

logoY = screenHeight/2;

logoSpacing = 2;

}
else
{
logoImages = new Image[4];
for (int i = 0; i < logoImages.length; i++) 
{
	logoImages[i] = loadImage("/bin/sp/logo_"+i+".png");
}	
}
}
catch(Exception e)
{
}

}

/**
 * Reads /bin/active.bin in three stages: choose a charset from the first three bytes, split the
 * rest into lines at CR LF, then treat each tag line as naming the value on the line after it.
 * Both message texts are built from the values found.
 */
private static void loadConfig() 
{
Vector cfgLines = new Vector();
String aLevelFiles = null;
int ii = 0;
String fileName = "/bin/active.bin";

try 
{
DataInputStream in = new DataInputStream(""
														   .getClass().getResourceAsStream(
																						   fileName));
int is = 0;
byte[] byTemp = new byte[3];
in.read(byTemp);
String encode = null;
byte[] buffer;
	// The first three bytes are checked against byte-order marks, and the match picks the charset
	// used for every line; these three bytes are always consumed.
	if ((byTemp[0] == -1) && (byTemp[1] == -2)) 
		encode = "UICODE";
	else if ((byTemp[0] == -2) && (byTemp[1] == -1)) 
		encode = "UICODE";
	else if ((byTemp[0] == -17) && (byTemp[1] == -69) && (byTemp[2] == -65)) 
		encode = "UTF-8";		
	else 
		encode = "US-ASCII";
		
	buffer = new byte[128];
	// A line is added to cfgLines only when a CR is followed by LF, so bytes after the last CR LF
	// are never stored.
	while ((ii = in.read()) != -1) 
	{
		if ((13 == ii) && (in.read() == 10)) 
		{
			if(aLevelFiles==null)
				aLevelFiles = new String();
			cfgLines.addElement(aLevelFiles+new String(buffer,0,is,encode));
			aLevelFiles = null;
			is = 0;
		}
		else
		buffer[(is++)] = (byte)ii;
		// Long lines are decoded in 128-byte chunks and joined. Example: a 300-byte line gives two
		// 128-byte chunks in aLevelFiles, and the last 44 bytes are appended when CR LF arrives.
		if (is == 128) 
		{
			if(aLevelFiles==null)
				aLevelFiles = new String();
			aLevelFiles += new String(buffer,0,is,encode);
			is = 0;
		}		
	}     
        
}
catch (IOException e) 
{
}
//解析配置文件信息
String txtLine;
// Tags are matched with indexOf, so other text may share the tag's line; ++b consumes the value
// line, so it is never tested as a tag.
for (byte b = 0; b < cfgLines.size(); b++) 
{
txtLine = (String)cfgLines.elementAt(b);
if (txtLine.indexOf("[GAMENAME]") >= 0) 
{
gameName = (String) cfgLines.elementAt(++b);
continue;
}
if (txtLine.indexOf("[VENDOR]") >= 0) 
{
vendor = (String) cfgLines.elementAt(++b); 
continue;
}
if (txtLine.indexOf("[PRICE]") >= 0) 
{
price = (String) cfgLines.elementAt(++b); 
continue;
}
if (txtLine.indexOf("[BUYOK]") >= 0) 
{
buyOkMsg = ((String) cfgLines.elementAt(++b));
continue;
}
if (txtLine.indexOf("[HADBUY]") >= 0) 
{
alreadyBoughtMsg = ((String) cfgLines.elementAt(++b));
continue;
}
if (txtLine.indexOf("[BUYFAIL]") >= 0) 
{
buyFailMsg = ((String) cfgLines.elementAt(++b));
continue;
}
if (txtLine.indexOf("[MOREURL]") >= 0) 
{
moreUrl = ((String) cfgLines.elementAt(++b));
continue;
}
else if (txtLine.indexOf("[ACTIVEURL]") >= 0) 
{
activeUrl = ((String) cfgLines.elementAt(++b));
continue;
}     
else if (txtLine.indexOf("[USEAGENT]") >= 0) 
{
aLevelFiles = ((String) cfgLines.elementAt(++b));
aLevelFiles.equals("true");
continue;
}
else if (txtLine.indexOf("[BUSINESSFLAG]") >= 0) 
{
businessFlag = Integer.parseInt((String) cfgLines.elementAt(++b));
continue;
}
else if (txtLine.indexOf("[STAR]") >= 0) 
{
starLevel = Integer.parseInt((String) cfgLines.elementAt(++b));
continue;
}
}

// The '|' characters are line breaks for drawText; the price gets a currency suffix, and the last
// sentence tells the user that activation needs a network connection.
infoText = "游戏名称："+gameName+"|"+
		   "服务提供商："+vendor+"|"+
		   "资费说明："+price+"元|"+
		   "点击确认按钮确认购买。一次激活，终身使用，激活需联网，如您曾激活过本游戏则此次激活不扣费";

buyPrompt = "尊敬的客户，您即将购买：|"+
			"游戏名称："+gameName+"|"+
			"服务提供商："+vendor+"|"+
			"资费说明："+price+"元|"+
			"点击确认按钮确认购买。|"+
			"中国移动";

}




/**
 * Opens the store without creating it; a missing store means not registered. Otherwise the first
 * boolean of record 1 is read, and any read error leaves registered unchanged.
 */
private static void loadRegistered() 
{

RecordStore store = null;
try 
{
store = RecordStore.openRecordStore(recordStoreName, false);
} catch (Exception e) {}

if (store == null) 
{
registered = false;
}
else
{
try
{
byte[] byRecord = store.getRecord(1);
DataInputStream inStream = new DataInputStream
(new ByteArrayInputStream(byRecord));
registered = inStream.readBoolean();

inStream.close();
store.closeRecordStore();
}
catch (Exception e)
{
}
}

}
/**
 * If the store is missing it is created with a one-byte placeholder record, so that setRecord(1)
 * always has a record 1 to overwrite with the serialized registered flag.
 */
private static void saveRecordStore() 
{

RecordStore rstore = null;
try 
{
rstore = RecordStore.openRecordStore(recordStoreName, false);
} catch (Exception e) {}

if (rstore == null) 
{
try
{
rstore = RecordStore.openRecordStore(recordStoreName, true);
rstore.addRecord(new byte[1],0,1);
} 
catch (Exception e) 
{
}
}
try
{
ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
DataOutputStream out = new DataOutputStream(byteOut);


try
{
out.writeBoolean(registered);
}
catch (Exception e)
{
}


out.close();

byte[] data = byteOut.toByteArray();
rstore.setRecord(1, data, 0, data.length);
rstore.closeRecordStore();
byteOut.close();
}
catch (Exception e) 
{
e.printStackTrace();
}
}

/**
 * Sends a GET with fixed headers and reads the whole body, one byte per char. On HTTP 200 it
 * stores statusCode and activatedOk as side effects and returns true only when hRet is "0".
 * Example: body "status=1301\rhRet=5\r" sets activatedOk and returns false. Any other response
 * code or an exception returns false.
 */
private static boolean requestActivation()
{
InputStream  is = null;
HttpConnection hc = null;

try
{	
hc = (HttpConnection) Connector.open(activeUrl);
Thread.yield();
hc.setRequestMethod("GET");
hc.setRequestProperty("Accept-Charset", "UTF-8");
hc.setRequestProperty("X-Online-Host", "gmp.portal.example:80");
hc.setRequestProperty("Content-Type", "text/xml");
hc.setRequestProperty("Accept", "*/*");




if (hc.getResponseCode() == HttpConnection.HTTP_OK)
{
is = hc.openInputStream();
int ch;
StringBuffer sb = new StringBuffer();
while ((ch = is.read ()) != -1)
{
// Each byte becomes one char, so only single-byte text in the reply is read correctly; the fields
// parsed here only need that.
sb.append ((char) ch);
}
responseBody = sb.toString ();
is.close();
hc.close();
statusCode = extractField(responseBody, "status=", "\r");
activatedOk = statusCode.equals("1301");
String hRetStr = extractField(responseBody, "hRet=", "\r");

boolean returnOk = hRetStr.equals("0");
return returnOk;
}

}
catch (Exception e)
{
try
{
if (is != null)
is.close();
if (hc != null)
hc.close();
}
catch (Exception ee)
{
}
}
finally
{
try
{
if (is != null)
is.close();
if (hc != null)
hc.close();
}
catch (Exception e)
{
}
}

return false;
}


/**
 * With needsCheck set, the work goes to ActivationThread. Otherwise the request runs inline and
 * the caller is blocked for it plus a 5-second sleep. activatedOk takes precedence over isActive
 * when choosing the message, and both of them save the registered flag.
 */
private static void startActivation()
{
try
{
if(needsCheck)
{
(new ActivationThread()).start();
}
else
{
loading = true;
statusText = "请稍等游戏激活中...";
isActive = requestActivation();

try
{
Thread.sleep(5000);
}
catch(Exception e)
{}
// Either the server's "already active" status or an hRet of 0 counts as success, so retry is
// offered only when both are false.
isActive = isActive || activatedOk;
loading = false;
retry = !isActive;
//若已激活
if(activatedOk)
{
statusText = null;
statusText = alreadyBoughtMsg;
registered = true;
saveRecordStore();

}
//若激活成功
else if (isActive) 
{
registered = true;
saveRecordStore();
statusText = null;
statusText = buyOkMsg;
} 
//若激活失败
else 
{
statusText = null;
// No status field could be extracted, so "-1" is shown in the failure message instead of an empty
// code.
if (statusCode.equals(""))
statusCode = "-1";
statusText = buyFailMsg+"(状态码: "+statusCode+")";
}
confirmMode = false; 
}
}
catch(Exception e)
{
}
return;
}


/**
 * Returns the text between the first startTag and the next endTag, or "" when either is missing.
 * Example: "x status=1301\r" gives "1301". The end search starts one character after the value
 * begins, so a value that is found is at least one character long.
 */
private static String extractField(String body, String startTag, String endTag)
{
int nStartTag = body.indexOf(startTag);
if (nStartTag >= 0)
nStartTag += startTag.length();
int nEndTag = body.indexOf(endTag, nStartTag + 1);
if (nStartTag >= 0 && nEndTag >= 0)
return body.substring(nStartTag, nEndTag);
return "";
}

/**
 * Sets started, turns on the threaded activation path through needsCheck, and keeps the MIDlet for
 * platformRequest; started makes cancel in the exit dialog switch to the more-games page.
 */
public final void init(boolean exampleActivate, 
				 boolean sysKeyLeft, 
				 boolean sysKeyRight, 
				 MIDlet midlet)
{
	started = true;
	
	needsCheck = true;
	useThread  = false;
	this.midlet = midlet;	
}

/**
 * Key codes compared by the handlers; initKeys assigns them.
 */
private static int keyCodeBack, keyCodeOk,keyCodeAlt, keyCodeCancel;

/**
 * x positions of the three animation columns; loadResources overwrites them for known screen
 * heights.
 */
private static int[] offsets = 
{ 
35,88,140
};

/**
 * Vertical bounce offsets used by animation rows; a row whose column type is 0 or 1 with offset
 * frameOffsetsY[2] causes a pause in paintFrame.
 */
private static int[] frameOffsetsY = 
{ 
16,14,5,1,-3,-2,2
};

/**
 * Offset markers for column type 5: logo5Frames[0] draws logo51, [1] draws logoImages[5], [2]
 * draws logo52 and [3] draws nothing.
 */
private static int[] logo5Frames = 
{ 
18,15,-2,0
};

/**
 * One row per painted frame in phase 2. Columns 0 to 5 are (type, offset) pairs for the three
 * screen columns. Type -1 skips a column, 0 to 4 draw that logoImages entry at
 * offset+100+rowOffsetY, and types 3 and 4 are placed at column 0's and column 2's x. Example: row
 * 1 has two type-0/1 columns at offset 5, so that frame pauses 2 x 500 ms.
 */
private static int[][] aniInfo =
{
{2,frameOffsetsY[6],0,frameOffsetsY[6],1,frameOffsetsY[6],500},
{2,frameOffsetsY[2],0,frameOffsetsY[2],1,frameOffsetsY[2],listMargin},
{2,frameOffsetsY[1],0,frameOffsetsY[1],1,frameOffsetsY[1],listMargin},
{2,frameOffsetsY[0],0,frameOffsetsY[0],1,frameOffsetsY[0],listMargin,2},
{-1,logo5Frames[0],-1,logo5Frames[0],-1,logo5Frames[0],listMargin}, 
{-1,logo5Frames[0],5,logo5Frames[0],-1,logo5Frames[0],listMargin}, 
{-1,logo5Frames[0],5,logo5Frames[1],-1,logo5Frames[0],listMargin},
{-1,logo5Frames[0],5,logo5Frames[2],-1,logo5Frames[0],listMargin},
{-1,logo5Frames[0],5,logo5Frames[3],-1,logo5Frames[0],listMargin},
{-1,logo5Frames[0],5,logo5Frames[0],-1,logo5Frames[0],listMargin},


{-1,logo5Frames[0],5,logo5Frames[1],5,logo5Frames[0],listMargin,1},
{-1,logo5Frames[0],5,logo5Frames[2],5,logo5Frames[1],listMargin},
{5,logo5Frames[0],5,logo5Frames[3],5,logo5Frames[2],listMargin},
{5,logo5Frames[1],5,logo5Frames[0],5,logo5Frames[3],listMargin},
{5,logo5Frames[2],5,logo5Frames[1],5,logo5Frames[0],listMargin},
{5,logo5Frames[3],5,logo5Frames[2],5,logo5Frames[1],listMargin},
{5,logo5Frames[0],5,logo5Frames[3],5,logo5Frames[2],listMargin},
{5,logo5Frames[1],5,logo5Frames[0],5,logo5Frames[3],listMargin},
{5,logo5Frames[2],2,frameOffsetsY[0],5,logo5Frames[0],listMargin},
{5,logo5Frames[3],2,frameOffsetsY[1],5,logo5Frames[1],listMargin},
{5,logo5Frames[0],2,frameOffsetsY[2],5,logo5Frames[2],listMargin},
{5,logo5Frames[1],2,frameOffsetsY[3],5,logo5Frames[3],listMargin},
{5,logo5Frames[2],2,frameOffsetsY[4],5,logo5Frames[0],listMargin},
{5,logo5Frames[3],2,frameOffsetsY[5],5,logo5Frames[1],listMargin},
{3,frameOffsetsY[0],2,frameOffsetsY[6],5,logo5Frames[2],listMargin},
{3,frameOffsetsY[1],2,frameOffsetsY[6],5,logo5Frames[3],listMargin},
{3,frameOffsetsY[2],2,frameOffsetsY[6],5,logo5Frames[0],listMargin},
{3,frameOffsetsY[3],2,frameOffsetsY[6],5,logo5Frames[1],listMargin},
{3,frameOffsetsY[4],2,frameOffsetsY[6],5,logo5Frames[2],listMargin},
{3,frameOffsetsY[5],2,frameOffsetsY[6],5,logo5Frames[3],listMargin},
{4,frameOffsetsY[0],2,frameOffsetsY[6],3,frameOffsetsY[6],listMargin},
{4,frameOffsetsY[1],2,frameOffsetsY[6],3,frameOffsetsY[6],listMargin},
{4,frameOffsetsY[2],2,frameOffsetsY[6],3,frameOffsetsY[6],listMargin},
{4,frameOffsetsY[6],2,frameOffsetsY[6],3,frameOffsetsY[6],1000}
};
	
private static int frameIndex = 0;

/**
 * Consumes the pending key and returns whether the exit dialog stays open. A zero key changes
 * nothing. Only the businessFlag 0 path honours swapButtons.
 */
public static boolean handleMoreKey()
{
int keyCode = Math.abs(pendingKey);
pendingKey = 0;

if (keyCode == 0)
return exitDialogOpen;

if(businessFlag==0)
{
int realOk = keyCodeOk;
int realCancel = keyCodeCancel;
if(swapButtons == 1)
{
realOk = keyCodeCancel;
realCancel = keyCodeOk;
}
if (keyCode == realCancel) 
{
done = true;
}
else if (keyCode == realOk) 
{
exitDialogOpen = false;
}

}
else if(!showingMore)
{
if (keyCode == keyCodeOk) 
{
done = true;
}
else if(keyCode == keyCodeCancel)
{
if(started)
{
showingMore = true;
}
else
{
exitDialogOpen = false;
}
}
}
//展示确认打开更多游戏
else if (keyCode == keyCodeOk) 
{
openMoreGame();
}
else if(keyCode == keyCodeCancel)
{
exitDialogOpen = false;
moreGameImage = null;
}
return exitDialogOpen;

}
/**
 * 10x10 single-colour tile cache for bgTileFill; it is rebuilt only when the requested colour
 * differs from the cached first pixel.
 */
private static Image tileImage = null;
private static int[] tilePixels = new int[100];
/**
 * Draws the purchase panel over a cleared screen: a translucent tiled fill, borders and rule
 * lines, the wrapped status text, a scroll bar when the text overflows, and the soft-button labels
 * for the current state.
 */
public static void paintPanel(Graphics g)
{

clearScreen(g, 0);

//模态框相对于清屏的偏移
if(panelX==0||panelY==0)
{
panelX = (screenWidth-panelWidth)/2;
panelY = (screenHeight-panelHeight)/2;
}
if(panelBounds==null)
{
panelBounds = new int[4];
panelBounds[0] = panelX;
panelBounds[1] = panelY;
panelBounds[2] = panelWidth;
panelBounds[3] = panelHeight;
}

// The colour is ARGB and the tile is created with alpha processing, so its top byte sets how
// translucent the fill is.
bgTileFill(g,panelBounds[0],panelBounds[1],panelBounds[2],panelBounds[3],0x850B4C19);

g.setColor(1789033);
g.drawRoundRect(panelBounds[0]+1, panelBounds[1]+1, panelBounds[2]-2, panelBounds[3]-2, 2, 2);
//窗体外边框
g.setColor(4726840);
g.drawRoundRect(panelBounds[0]+2, panelBounds[1]+2, panelBounds[2]-4, panelBounds[3]-4, 2, 2);

//窗体内边框
g.setColor(4726840);	
g.drawRoundRect(panelBounds[0]+5, panelBounds[1]+5, panelBounds[2]-10, panelBounds[3]-10, 2, 2);

//顶部横线
g.drawLine(panelBounds[0]+5, panelBounds[1]+12, panelBounds[0]+panelBounds[2]-5, panelBounds[1]+12);
//顶部折线
g.drawLine(panelBounds[0]+5, panelBounds[1]+19, panelBounds[0]+panelBounds[2]*2/3, panelBounds[1]+19);
//左边竖线
g.drawLine(panelBounds[0]+12, panelBounds[1]+5, panelBounds[0]+12, panelBounds[1]+panelBounds[3]-5);


//外边线
g.setColor(10921638);
g.drawRect(panelBounds[0], panelBounds[1], panelBounds[2], panelBounds[3]);

if(textBounds==null)
{
textBounds = new int[4];
textBounds[0] = panelBounds[0] + 15;
textBounds[1] = panelBounds[1] + 20;
textBounds[2] = panelBounds[2] - 30;	
textBounds[3] = panelBounds[3] - 50;	

}
//绘制文字
if (statusText != null) 
{
// While loading, anchor 17 (HCENTER | TOP) centres the waiting message; otherwise 0 draws text
// left-aligned.
drawText(g,statusText,scrollOffset,
			textBounds,
			(loading ? 17 : 0)
			);
}
//绘制滚动条
if (scrollMax > 0) 
{
int[] bounds = new int[4];
bounds[0] = textBounds[0]+textBounds[2]+3;
bounds[1] = textBounds[1]+5;
bounds[2] = 6;
bounds[3] = textBounds[3]-15;

g.setColor(0xffcf00);
g.setClip(0, 0, screenWidth, screenHeight);
g.drawRect(bounds[0], bounds[1], bounds[2], bounds[3]);

// The thumb is a quarter of the track tall and moves over the other three quarters in proportion
// to the scroll. Example: track 100, scrollMax 200, offset -100 gives 100*75/200 = 37, so the
// thumb starts 37 pixels down.
g.fillRect(bounds[0], bounds[1]+
		   Math.abs(scrollOffset*(3 * bounds[3] / 4)/
		   scrollMax),
		   bounds[2], bounds[3] / 4);
g.fillTriangle(bounds[0], bounds[1]-1, 
		   bounds[0]+bounds[2]/2, bounds[1]-bounds[2]-1,
		   bounds[0]+bounds[2], bounds[1]-1);	
g.fillTriangle(bounds[0],bounds[1]+bounds[3]+2,
			   bounds[0]+bounds[2]/2, bounds[1]+bounds[3]+2+bounds[2],
			   bounds[0]+bounds[2], bounds[1]+bounds[3]+2);
}
//绘制按钮
g.setClip(0,0,screenWidth,screenHeight);

String[] rightLeft = new String[2];
// Index 0 is the left label and index 1 the right one. States are tested in priority order, and
// when none matches both stay null and no label is drawn.
if(showingResult)
{
	if(swapButtons==0)
	{
		rightLeft[0] = "确认";
		rightLeft[1] = "返回";
	}
	else
	{
		rightLeft[0] = "返回";
		rightLeft[1] = "确认";
	}
}
else if(loading)
{
	rightLeft[0] = "";
	rightLeft[1] = "";
}
else if(confirmMode) 
{//确认
	if(swapButtons==0)
	{
		rightLeft[0] = "确认";
		rightLeft[1] = "返回";
	}
	else
	{
		rightLeft[0] = "返回";
		rightLeft[1] = "确认";
	}
}
//激活完毕
else if(activatedOk||isActive)
{
	if(swapButtons==0)
	{
		rightLeft[0] = "";
		rightLeft[1] = "返回";
	}
	else
	{
		rightLeft[0] = "返回";
		rightLeft[1] = "";
	}
}
else if(retry) 
{//重试
	if(swapButtons==0)
	{
		rightLeft[0] = "重试";
		rightLeft[1] = "返回";
	}
	else
	{
		rightLeft[0] = "返回";
		rightLeft[1] = "重试";
	}
}

if (rightLeft[0] != null) 
{
drawOutlinedText(g, rightLeft[0], panelX+5, panelHeight+panelY-5, 
				 Graphics.LEFT | Graphics.BOTTOM,
					 0xffaf00,0
				 );
}  
if (rightLeft[1] != null)
{
drawOutlinedText(g, rightLeft[1], panelX+panelWidth-5, panelHeight+panelY-5,
				 Graphics.RIGHT | Graphics.BOTTOM,
				 0xffaf00,0
				 );
}

}


/**
* @param g graphics对象.
* @param startX, startY 区域内瓦片初始x,y坐标
* @param width, height 填充区域的宽高
* @param color 瓦片颜色(10X10)
*/
private static void bgTileFill(Graphics g,int startX,int startY,
							 int width,int height,int color)
{
// Refills the pixel array and builds a new tile image only when the colour changes, so repeated
// frames with the same colour reuse the image.
if(tilePixels[0]!=color)
{
tileImage = null;
//制作位图
for (int ii = tilePixels.length-1; ii >= 0; ii--)
tilePixels[ii] = color;
	
	//制作图片
tileImage = Image.createRGBImage(tilePixels, 10,10, true);
}
	//绘制单个瓦片
int yy=0;
int xx=0;
// Clipping to the area trims tiles at the right and bottom edges; the clip is reset to the full
// screen afterwards.
g.setClip(startX, startY, width, height);
for(;yy<height;yy+=10)
{
	
	for (;xx<width;xx+=10)
	{
		g.drawImage(tileImage, xx+startX,yy+startY,0);
	}
	xx=0;
}
g.setClip(0, 0, screenWidth, screenHeight);
	
}

private static void clearScreen(Graphics g,int color)
{//颜色
g.setColor(color);
g.setClip(0, 0, screenWidth, screenHeight);

g.fillRect(0, 0, screenWidth,  screenHeight);
}

/**
 * Draws the text in outlineColor at four one-pixel offsets, then in textColor on top; a negative
 * outlineColor skips the outline. The previous colour is restored.
 */
private static final void drawOutlinedText(Graphics g, String text, 
									int x, int y, int anchor,
									int textColor, 
									int outlineColor)
{
int prevColor = g.getColor();
if (outlineColor >= 0)
{
g.setColor(outlineColor);
g.drawString(text, x-1, y, anchor);
g.drawString(text, x+1, y, anchor);
g.drawString(text, x, y-1, anchor);
g.drawString(text, x, y+1, anchor);
}
g.setColor(textColor);
g.drawString(text, x, y, anchor);
g.setColor(prevColor);
}

private static int pendingKey;

/**
 * When text overflows, keys 50 and 56 (the '2' and '8' number keys) or the back/alt codes scroll
 * by 10 and use up the key. Other keys then drive the screen states: info, buy prompt, result or
 * retry.
 */
public static void handleConfirmKey()
{
int keyCode = Math.abs(pendingKey);
pendingKey = 0;

if(keyCode==0)
return;
if (scrollMax > 0) 
{
int ii = keyCode;
boolean handled = false;
if (ii == 50 || ii == keyCodeBack) 
{
scrollOffset += 10;
// Clamps the upward scroll at 0. Example: from -5, adding 10 gives 5, which is clamped to 0.
scrollOffset = 
((scrollOffset >= 0) ? 0 : scrollOffset);
handled = true;
} 
else if (ii == 56 || ii == keyCodeAlt) 
{
// Snaps to -scrollMax near the end. Example: scrollMax 25 and offset -10 go to -20, and the next
// press goes to -25.
scrollOffset = 
((-scrollOffset >= scrollMax-10) ? -scrollMax : scrollOffset - 10);
handled = true;
}
if (handled)
return;
}
      
		
int realOk = keyCodeOk;
int realCancel = keyCodeCancel;
if(swapButtons == 1)
{
realOk = keyCodeCancel;
realCancel = keyCodeOk;
}
		
if(loading) 
return;
if (confirmMode) 
{
if (keyCode == realOk) 
{
scrollOffset = 0;
showingResult = true;
statusText = buyPrompt;
confirmMode = false;
} 
else if (keyCode == realCancel) 
{
scrollOffset = 0;
done = true;
}
} 
else if (showingResult) 
{
if (keyCode == realOk) 
{
showingResult = false;
scrollOffset = 0;
startActivation();
} 
else if (keyCode == realCancel) 
{
// Going back from the buy prompt returns to the info screen with every result flag cleared.
showPurchasePrompt();
}
} 
else if (isActive||activatedOk) 
{
if (keyCode == realCancel) 
{
scrollOffset = 0;
done = true;
}
} 
else if (retry) 
{
if (keyCode == realOk) 
{
retry = false;
scrollOffset = 0;
startActivation();
} 
else if (keyCode == realCancel) 
{
showPurchasePrompt();
}
}
}

public static void setPendingKey(int keyCode)
{
pendingKey = keyCode;
}

/**
 * With businessFlag 0 only the four-logo sequence runs. Otherwise narrow screens keep phase 0 and
 * use the logo sequence, which sets done itself. Wider screens show the game logo for just over 10
 * frames, then the sound question, then one aniInfo row per call.
 */
public static void paintFrame(Graphics g)
{

if(businessFlag==0)
{
//直接绘制logo序列
frameCounter++;
paintLogoSequence(g);
}
else
{
switch (phase) 
{
case 0://logo
{
frameCounter++;
if(screenWidth < 176)
{
paintLogoSequence(g);
break;
}
else
{
clearScreen(g,0);
if(starLevel!=0)
{
g.drawImage(logoImage, (screenWidth - logoImage.getWidth()) >> 1,
			(screenHeight / 2 - logoImage.getHeight()) >> 1,
			Graphics.TOP | Graphics.LEFT);
g.drawImage(logoImages[2], logoX, logoY,
			Graphics.TOP | Graphics.LEFT);
// Vertical position that centres the stars against logoImages[2].
int i = logoY + ((logoImages[2].getHeight() - 
				  starImage.getHeight()) >>
				 1);
for (int c = 0; c < 5; c++) 
{
int x = logoImages[2].getWidth() + logoX + 
+ logoSpacing + c * (logoSpacing + 
(starImage.getWidth() >> 1));
// Each slot shows half of starImage: the left half for the first starLevel slots and the right
// half for the rest. Example: starLevel 3 shows left halves in slots 0 to 2.
int clipx = (c < starLevel) ? 0 : starImage.getWidth() >> 1;
g.setClip(x, i, starImage.getWidth() >> 1, starImage.getHeight());
g.drawImage(starImage, x - clipx, i,
			Graphics.TOP | Graphics.LEFT);
g.setClip(0, 0, screenWidth, screenHeight);
}
}
else
{
g.drawImage(logoImage, (screenWidth - logoImage.getWidth()) >> 1,
			(screenHeight / 2 - logoImage.getHeight()) >> 1,
			Graphics.TOP | Graphics.LEFT);
int i = (screenHeight / 2 - logoImage.getHeight()) >> 1;
i+=logoImage.getHeight()+logoImages[2].getHeight()/2;
g.drawImage(logoImages[2], (screenWidth)>>1, 
i,
Graphics.TOP | Graphics.HCENTER);

}
}
if ((frameCounter > 10)) 
{
phase = 1;
}
break;
}
case 1:
{ //询问声音
// Without sound or the ask image there is nothing to ask, so phase 2 starts at once and nothing is
// drawn in this call.
if(!soundReady || soundAskImage == null) 
{
phase = 2;
return;
}

g.drawImage(soundAskImage, 0, screenHeight, 
Graphics.LEFT | Graphics.BOTTOM);
			
break;
}
case 2:
{
//图片序列
//绘制背景
g.drawImage(backgroundImage, screenWidth / 2,
		    screenHeight / 2, Graphics.HCENTER |
		    Graphics.VCENTER);
//绘制图片序列
for (int i = 0; i < 3; i++) 
{
try
{
// Pauses the paint for 500 ms when a type-0 or type-1 column sits at offset frameOffsetsY[2].
if (((aniInfo[frameIndex][i << 1] == 0) || 
(aniInfo[frameIndex][i << 1] == 1)) && 
(aniInfo[frameIndex][(i << 1) + 1] == frameOffsetsY[2]))
{
Thread.sleep(500);
}
}catch(Exception e){}
if (aniInfo[frameIndex][i << 1] == -1) continue;
  int xx = offsets[i];
  if (aniInfo[frameIndex][i << 1] == 3) 
  {
    xx = offsets[0];
  } 
else if (aniInfo[frameIndex][i << 1] == 4) 
  {
    xx = offsets[2];
  }
if (aniInfo[frameIndex][i << 1] == 5) //绘制Logo类型
{
// Shifts the overlay images one pixel left in columns 1 and 2.
int[] overlayNudgeX = { 0, -1, -1 };
if (aniInfo[frameIndex][(i << 1) + 1] == logo5Frames[0])
{
	g.drawImage(logo51, xx + overlayNudgeX[i], overlayOffsetY + 73, 17);
} 
  else 
      if (aniInfo[frameIndex][(i << 1) + 1] == logo5Frames[1])
  {
    g.drawImage(logoImages[aniInfo[frameIndex][i << 1]],
				xx, rowOffsetY + 100, 3);
  } 
else
if (
aniInfo[frameIndex][(i << 1) + 1] == logo5Frames[2]) 
{
	g.drawImage(logo52, xx + overlayNudgeX[i], overlayOffsetY + 72, 17);
  }
} 
else 
{
  //绘制动画
  g.drawImage(logoImages[aniInfo[frameIndex][i << 1]],
      xx, aniInfo[frameIndex][(i << 1) + 1] + 100 + rowOffsetY, 3);
}

}
  //序列绘制完毕则释放资源
  if (++frameIndex >= aniInfo.length) 
  {
	// After the last row the images are released, and after a 1-second pause done is set and
	// GameCore.gameState becomes 1.
	releaseImages();
	try
	{
	Thread.sleep(1000);
	done = true;
	GameCore.gameState=1;
	}
	catch (Exception e){}
  }
  break;
}
}
}
}

/**
 * Drops the splash images and the player reference so their memory can be reclaimed once the
 * splash is over.
 */
private static void releaseImages() 
{
logo51 = null;
soundAskImage = null;
logoImage = null;
backgroundImage = null;
tmpImage = null;
for (int i = 0; i < logoImages.length; i++) 
{
	logoImages[i] = null;
}
logoImages = null;
logo52 = null;
player = null;
}


static boolean isActive()
{
return isActive;
}

static boolean setLoading(boolean theLoading)
{
return (loading = theLoading);
}


static String getStatusCode()
{
return statusCode;
}

static String getBuyFailMsg()
{
return buyFailMsg;
}



/**
 * Acts only in phase 1 with sound available and a nonzero businessFlag. OK starts the clip once if
 * it is not already playing, cancel turns sound off, and both move to phase 2; any key is
 * consumed.
 */
public static void handleSoundKey()
{
int keyCode = Math.abs(pendingKey);
pendingKey = 0;
		
if ((!soundReady)||(businessFlag==0)) 
return;
		
if (phase != 1) return;
		
if (keyCode == keyCodeOk) 
{
soundPlaying = true;
if (soundReady) {
try 
{
if (player!= null &&
player.getState() != Player.STARTED) 
{
player.setLoopCount(1);
player.start();
}
} catch (Exception e) 
{
e.printStackTrace();
}
}
phase = 2;
} 
else if (keyCode == keyCodeCancel)
{
soundPlaying = false;
phase = 2;
}
}

/**
 * Shows logos 0 to 3 for 20 frames each, on black for the first two unless businessFlag is 0 and
 * on white for the last two. A missing image jumps ahead 20 frames. Example: at frame 5 with no
 * logo 0 the count becomes 25, and logo 1 is drawn in the same call.
 */
private static void paintLogoSequence(Graphics g)
{
if(frameCounter<20)
{
clearScreen(g,businessFlag==0?0xffffff:0x000000);
if(logoImages[0]!=null)
{
g.drawImage(logoImages[0], screenWidth / 2,
		    	   screenHeight / 2, Graphics.HCENTER |
		    	   Graphics.VCENTER);
}
else
{
frameCounter+=20;
}
}
if(frameCounter>=20&&frameCounter<40)
{
clearScreen(g,businessFlag==0?0xffffff:0x000000);
if(logoImages[1]!=null)
{
g.drawImage(logoImages[1], screenWidth / 2,
		    	   screenHeight / 2, Graphics.HCENTER |
		    	   Graphics.VCENTER);
}
else
{
frameCounter+=20;
}
}
if(frameCounter>=40&&frameCounter<60)
{
clearScreen(g,0xffffff);
if(logoImages[2]!=null)
{
g.drawImage(logoImages[2], screenWidth / 2,
		    	   screenHeight / 2, Graphics.HCENTER |
		    	   Graphics.VCENTER);
}
else
{
frameCounter+=20;
}
}
if(frameCounter>=60&&frameCounter<80)
{
clearScreen(g,0xffffff);
if(logoImages[3]!=null)
{
g.drawImage(logoImages[3], screenWidth / 2,
		    	   screenHeight / 2, Graphics.HCENTER |
		    	   Graphics.VCENTER);
}
else
{
frameCounter+=20;
}
}


// At 80 frames the images are released and done is set.
if(frameCounter>=80)
{
releaseImages();
done = true;
}
}

/**
 * Draws nothing when the dialog is closed. Otherwise it shows either the simple exit question,
 * whose yes/no sides follow swapButtons, or the more-games page and exit question with fixed
 * sides. Its image is loaded on first use.
 */
public static void paintExitDialog(Graphics g)
{
if(!exitDialogOpen)
return;
clearScreen(g,0);
if(businessFlag == 0)
{
//绘制居中文字
drawOutlinedText(g,"确认退出",screenWidth/2,screenHeight/2, 
Graphics.HCENTER|Graphics.BOTTOM,0xffffff,0);

//右下角
drawOutlinedText
(g, swapButtons==1?"是":"否", 
screenWidth-5, screenHeight-5, 
Graphics.RIGHT | Graphics.BOTTOM,
0xffffff,0
);

//左下角
drawOutlinedText
(g, swapButtons==1?"否":"是", 
5, screenHeight-5, 
Graphics.LEFT | Graphics.BOTTOM,
0xffffff,0);
return;
}
else
{
if(moreGameImage==null)
moreGameImage = loadImage("/bin/sp/moreGame.png");
String[] moreGameLines = new String[3];


g.setColor(0xffffff);

if(showingMore)
{
g.drawImage(moreGameImage, screenWidth/2, 
screenHeight/2, 
Graphics.HCENTER|Graphics.VCENTER);

moreGameLines[0] = "更多精彩游戏";
moreGameLines[1] = "尽在游戏频道";
moreGameLines[2] = "wap.portal.example";
for(int ii=0;ii<moreGameLines.length;ii++)
{
g.drawString(moreGameLines[ii], screenWidth/2, 
screenHeight/2+ii*(g.getFont().getHeight()+1), 
Graphics.HCENTER|Graphics.BOTTOM);
}
drawOutlinedText(g, "确认", 5,screenHeight-5,
				 Graphics.LEFT | Graphics.BOTTOM,
				 0, 0xff0000);
drawOutlinedText(g, "退出", screenWidth-5, screenHeight-5,
				 Graphics.RIGHT | Graphics.BOTTOM,
				 0, 0x00ff00);
}
else
{
drawOutlinedText(g, "确认退出", screenWidth/2,screenHeight/2,
Graphics.HCENTER|Graphics.BOTTOM,
				 0, 0xffffff);

drawOutlinedText
(g, "是", 
screenWidth-5, screenHeight-5, 
Graphics.RIGHT | Graphics.BOTTOM,
0, 0xff0000
);
drawOutlinedText
(g, "否", 
5, screenHeight-5, 
Graphics.LEFT | Graphics.BOTTOM,
0, 0x00ff00);
}
}


}

/**
 * Resets to the first purchase screen: info text, confirm mode, no scroll and no result flags.
 */
public static void showPurchasePrompt()
{
statusText = null;
statusText = infoText;
confirmMode = true;
scrollOffset = 0;
showingResult = false;
isActive = false;
activatedOk = false;
retry = false;
return;
}
/**
 * Wraps text by adding up character widths. '&' and '|' end a line without being drawn, a
 * character that overflows the width is stepped back to start the next line, and the last
 * character ends the final line. Each line moves y down by the font height plus 5. The clip is
 * left on the text box.
 */
private static void drawText(Graphics g,String statusText,int scrollOffset,int[] textBounds,int alignment)
{
    g.setClip(textBounds[0], textBounds[1], textBounds[2], textBounds[3]);

int y = textBounds[1];
int lastY = 0;
String line = null;
int lineIndex = 0;
int textWidth = 0;
		
for (int ii = 0; ii<statusText.length(); ii++) 
{
char ch = statusText.charAt(ii);
textWidth += g.getFont().stringWidth(ch+"");
if ((statusText.charAt(ii)=='&') ||
statusText.charAt(ii)=='|') 
{
// 分隔符处断行,该行在下一个字符处绘制
line = statusText.substring(lineIndex, (ii-1)+1);
lineIndex = ii + 1;
textWidth = 0;
} 
else
{
if (textWidth > textBounds[2]) 
{
// 超宽则断行,当前字符留到下一行重新计算
ii--;
line = statusText.substring(lineIndex, ii+1);
lineIndex = ii + 1;
textWidth = 0;
} 
else if (ii == statusText.length() - 1) 
{
line = statusText.substring(lineIndex, ii+1);
textWidth = 0;
}
if (line != null)
{
int[] coords = new int[2];
coords[0] = textBounds[0];
coords[1] = textBounds[1];

if ((alignment & Graphics.BOTTOM) != 0)
coords[1] += textBounds[3];

if ((alignment & Graphics.HCENTER) != 0) 
{
coords[0] += (textBounds[2] >> 1);
}
else 
if ((alignment & Graphics.RIGHT) != 0)
coords[0] += textBounds[2];

int x = coords[0];
g.setColor(0xffaf00);
g.drawString(line, x, y + scrollOffset, alignment);
lastY = y += g.getFont().getHeight()+5;//文字后的间隔
line = null;
}
}
}
// Total text height minus box height. Example: 12 lines at font height 16 use 12*21 = 252 pixels,
// which gives 2 in a 250-pixel box; a negative value means the text fits.
scrollMax = lastY-textBounds[1]-textBounds[3];
}
/**
 * Renames menu entry 4 when businessFlag is positive, so labels must hold at least five entries.
 */
public static void setMenuLabels(String[] labels,int position)
{
if(businessFlag>0)
{
labels[4] = "更多游戏";
}
}

/**
 * Stores the fixed codes 1, 2, 6 and 7, whatever arguments are passed; swapButtons becomes 1 only
 * if the OK code's magnitude equals 21.
 */
public static void initKeys(int backCode, 
							int altCode, 
							int cancelCode, 
							int okCode)
{

keyCodeBack = 1;
keyCodeAlt = 2;
keyCodeOk = 6;
keyCodeCancel = 7;
if(Math.abs(keyCodeOk)==21)
{
swapButtons = 1;
}
}


private static Image moreGameImage;
static String getMoreUrl()
{
return moreUrl;
}

private static Image starImage;
/**
 * Starts open, so paintExitDialog draws as soon as it is called.
 */
private static boolean exitDialogOpen = true;

static boolean setActive(boolean active)
{
return (isActive = active);
}


static boolean isActivated()
{
return activatedOk;
}

static boolean setRetry(boolean retryFlag)
{
return (retry = retryFlag);
}

static String getAlreadyBoughtMsg()
{
return alreadyBoughtMsg;
}

static void saveRegistered()
{
saveRecordStore();
}

static String getBuyOkMsg()
{
return buyOkMsg;
}
static String setStatusCode(String theStatusCode)
{
return (statusCode = theStatusCode);
}

static boolean sendActivationRequest()
{
return requestActivation();
}
static MIDlet getMidlet()
{
return midlet;
}
/**
 * Stores false and returns it, whatever kk is.
 */
static boolean setConfirmMode(boolean kk)
{
return confirmMode = false;
}


static String setStatusText(String string)
{
return (statusText = string);
}

/**
 * With useThread set, the request goes to PlatformRequestThread; otherwise it closes the dialog,
 * drops the image and asks the MIDlet to open moreUrl, printing any exception.
 */
public static void openMoreGame()
{
if(useThread)
{
new PlatformRequestThread().start();
}
else
{
moreGameImage = null;
exitDialogOpen = false;
try
{
midlet.platformRequest(moreUrl);
}
catch(Exception e)
{
e.printStackTrace();
}
}
}
}
