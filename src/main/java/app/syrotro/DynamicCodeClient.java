/*
 * Client for one server's /prx/000/http/localhost endpoints, holding that server's key, clock
 * offset and code interval. getAliasCookie appends a session token to the cookie, and the later
 * requests send that cookie. parseAnLoginJs reads feature flags, the method name and the interval
 * from the login script. syncTimeDiffer measures the server clock offset and stores it both on the
 * ServerAddress and in the servers table. getServerTime applies that offset to give server
 * seconds.
 */
package app.syrotro;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.syrotro.HttpConnection.HttpResponse;
import app.util.text.TextUtils2;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DynamicCodeClient
{

    // 用于加解密的密钥
    public byte[] data;

    // 动态密码刷新的间隔周期（秒）
    public static int interval = 30;

    /**
     * Becomes 1 when parseAnLoginJs finds the OTP version marker in the login script, and is reset
     * to 0 before each parse.
     */
    public int otpVersion = 0;

    public ServerAddress serverInfo;//服务器的信息的集中存放地
    /**
     * Starting cookie. Session tokens are appended to it, and it is passed as the cookie of every
     * request except the time sync.
     */
    public String cookie = "ANStandalone=true;";
    public boolean clientSecurityOn = false;//判断是否开启OnVPNclient
    public String favoriteName;
    public String methodName;              //服务端返回的认证方法名

    /**
     * Copies the saved offset, interval and key from the server record, so codes can be produced
     * before any network call.
     */
    public DynamicCodeClient(ServerAddress serverInfo)
    {
        this.serverInfo = serverInfo;
        this.timeDiffer = serverInfo.timeDiffer;
        interval = serverInfo.interval;
        this.data = serverInfo.keyBytes;
    }

    /**
     * Milliseconds added to the local clock to get server time. It is volatile because a timer
     * thread writes it in syncTimeDiffer while other threads read it in getServerTime.
     */
    public volatile int timeDiffer = 0;

    /**
     * Returns 10002 when the marker is absent, the value is not an integer, or parsing throws,
     * such as when no closing quote is found.
     */
    public static int extractErrorCode(HttpConnection.HttpResponse response)
    {
        int msgid = 10002;
        try{
            String body = response.body;
            String t = "_AN_msg_id = ";
            int p1 = body.indexOf(t);
            if(p1>-1){
                // Skips the 13-character marker plus one more character, the opening quote. For
                // example, _AN_msg_id = "123" yields 123.
                p1+=14;
                int p2 = body.indexOf('"', p1);
                String msgCode = body.substring(p1,p2);

                try{
                    msgid = Integer.parseInt(msgCode);
                }catch(Exception e){
                    Log.i("DynamicCode",""+e.getMessage());
                }
            }
        }catch(Exception e){
            TextUtils2.logError(e, new StringBuilder("extractErrorCode "), "DynamicCode");
        }
        return msgid;
    }

    // 按 cookie 其余部分的方式对值做百分号编码
    public static String encodeCookieValue(String value)
    {
        // Uri.encode escapes everything except letters, digits and a few unreserved marks, so "a
        // b;c" becomes "a%20b%3Bc".
        return Uri.encode(value);
    }

    // 解析 client_sec 的 setup.xml，返回所选 Device 的 SuccessURL 中 data= 之后的部分
    public static String onVpnClientSecurity(String setupXml)
    {
        String successUrl = "";
        Log.d("DynamicCode", "onVpnClientSecurity");
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Entity references are left unexpanded while parsing the server's XML.
        factory.setExpandEntityReferences(false);
        Element root = null;
        ByteArrayInputStream stream = null;
        try {
            stream = new ByteArrayInputStream(setupXml.getBytes());
            // Only the first ArrayConfig element is examined.
            NodeList configs = factory.newDocumentBuilder().parse(stream).getElementsByTagName("ArrayConfig");
            if (configs != null && configs.getLength() != 0) {
                Node node = configs.item(0);
                if (node instanceof Element) {
                    root = (Element) node;
                }
            }
            if (root != null) {
                NodeList devices = root.getElementsByTagName("Device");
                if (devices != null && devices.getLength() != 0) {
                    String deviceName = "";
                    for (int i = 0; i < devices.getLength(); i++) {
                        Node node = devices.item(i);
                        if (node instanceof Element) {
                            Element device = (Element) node;
                            String name = device.getAttribute("Name");
                            String url = device.getAttribute("SuccessURL");
                            // 已选设备名为空或为 Default 时，后面带 SuccessURL 的设备可以覆盖它
                            if (!TextUtils.isEmpty(url)
                                    && (TextUtils.isEmpty(deviceName) || "Default".equalsIgnoreCase(deviceName))) {
                                // For devices Default (url A), X (url B) and Y (url C), A is taken
                                // first and then replaced by B. Y is skipped because the selected
                                // name is no longer Default.
                                successUrl = url;
                                deviceName = name;
                            }
                        }
                    }
                    // Without a data= part, the whole SuccessURL is returned. An empty string is
                    // returned when no device qualifies or parsing fails.
                    int index = successUrl.indexOf("data=");
                    if (index > -1) {
                        successUrl = successUrl.substring(index + "data=".length());
                    }
                }
            }
        } catch (Exception e) {
            Log.e("DynamicCode", "parse client security error: " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    System.err.println(e.getMessage());
                }
            }
        }
        return successUrl;
    }

    /**
     * Fetches the client security setup file for favoriteName, as set by parseAnLoginJs. It
     * returns the body only for a successful 200 response, otherwise null.
     */
    public final String getClientSecuritySettings(String host){
        try{
            String url = String.format("/prx/000/http/localhost/client_sec/%s/setup.xml", favoriteName);
            HttpConnection httpConn = new HttpConnection();
            HttpResponse response = httpConn.sendRequest(host, "GET", url, null, null, this.cookie, false, false);
            if (!response.failed) {
                if (response.statusCode == 200) {
                    return response.body;
                }
            }
        }
        catch(Exception e){
            TextUtils2.logError(e, new StringBuilder("getClientSecuritySettings "), "DynamicCode");
        }
        return null;
    }

    /*
    获取注册页面，并从中解析方法名。
     */
    public final void getRegisterMethodName(String host){
        try
        {
            HttpConnection httpConn = new HttpConnection();
            HttpResponse response = httpConn.sendRequest(host, "GET", "/prx/000/http/localhost/register", null, null, this.cookie, false, false);
            if (!response.failed){
                if (response.statusCode == 200){
                    String content = response.body;
                    // methodName is reset only when a 200 response arrives, so on failure it keeps
                    // its previous value.
                    parseMethodName(content);
                }
            }
        }
        catch (Exception e){
            TextUtils2.logError(e, new StringBuilder("getRegisterMethodName "), "DynamicCode");
        }
    }

    /**
     * Returns the first ";"-separated piece of any Set-Cookie header that contains ANsession. For
     * example, "ANsession=abc; path=/" yields "ANsession=abc". Returns an empty string when there
     * is no such header or piece.
     */
    public final String extractSessionCookie(HttpResponse response){
        ArrayList<String> defaultHeaders = new ArrayList<String>();
        List<String> cookieListOrig = response.headers.get("Set-Cookie");
        if (cookieListOrig == null) cookieListOrig = defaultHeaders;
        for (String cookieOrig : cookieListOrig) {
            for (String token : cookieOrig.split(";")) {
                if (token.contains("ANsession")) {
                    return token;
                }
            }
        }

        return "";
    }

    public int getServerTime(){
        // For example, local time 10,000 ms with an offset of 5,000 gives 15 seconds. The cast to
        // int truncates the seconds.
        return (int)((System.currentTimeMillis() + timeDiffer)/1000);
    }

    /**
     * Requests the alias path up to 10 times. A transport failure returns 10000 and stops. A 302
     * stops the loop after appending the session token. Any other status simply repeats the
     * request. A result of 0 therefore also covers running out of attempts without a redirect.
     */
    public final int getAliasCookie(String host, String alias){
        int errorCode = 0;
        try{
            ArrayList<String> headers = new ArrayList<String>();
            headers.add("appid");headers.add("SSPVPN");
            String getCookie = this.cookie;
            HttpConnection httpConn = new HttpConnection();
            for (int i = 0; i < 10; i++) {
                HttpResponse response = httpConn.sendRequest(host, "GET", "/" + alias, null, headers, getCookie, false, false);
                if (response.failed) {
                    errorCode = 10000;
                    break;
                } else {
                    if (response.statusCode == 302) {
                        // A redirect to the login page means the session cookie is ready, so it is
                        // kept and the loop ends.
                        if (response.getHeader("Location").contains("prx/000/http/localhost/login")) {
                            String cook = extractSessionCookie(response);
                            this.cookie = this.cookie + cook;
                        }else{
                            // On other redirects, the next attempt sends only the extracted
                            // session token. An empty token retries with an empty cookie.
                            getCookie = extractSessionCookie(response);
                            if(TextUtils.isEmpty(getCookie)){continue;}
                            this.cookie = this.cookie + getCookie;
                        }
                        break;
                    }
                }
            }

        }
        catch(Exception e){
            TextUtils2.logError(e, new StringBuilder("getAliasCookie "), "DynamicCode");
        }
        return errorCode;
    }
    /**
     * Downloads an_login.js and reads assignments of the form name = value; from it. Each setting
     * is reset before it is read, so a missing key leaves its default. Any parse exception is
     * logged and still returns 0.
     */
    public final int parseAnLoginJs(String host){
        int errorCode = 0;
        try{
            this.otpVersion = 0;
            HttpConnection httpConn = new HttpConnection();
            HttpResponse response = httpConn.sendRequest(host, "GET", "/prx/000/http/localhost/an_login.js", null, null, this.cookie, false, false);
            if (response.failed) {
                errorCode = 10000;
            }else{
                if(response.statusCode == 200){
                    String content = response.body;
                    if (content != null)
                    {
                        int s = content.indexOf("_AN_aaa_otp_version");
                        if (s > -1)
                        {
                            this.otpVersion = 1;
                        }
                    }

                    this.clientSecurityOn = false;
                    if (content != null)
                    {
                        int s = content.indexOf("_AN_clientsecurity_on");
                        if (s > -1)
                        {
                            // The value is the text between the first "=" and the next ";" after
                            // the key, trimmed, and only "true" in any case enables client
                            // security.
                            s += "_AN_clientsecurity_on".length();
                            int isoff = content.indexOf("=", s);
                            int ieoff = content.indexOf(";", isoff);
                            if (ieoff > isoff)
                            {
                                String str = content.substring(isoff + 1,ieoff).trim();
                                if ("true".equalsIgnoreCase(str)){
                                    this.clientSecurityOn = true;
                                }
                            }
                        }
                    }

                    if (this.clientSecurityOn){
                        this.favoriteName = "";
                        if (content != null)
                        {
                            int s = content.indexOf("_AN_favorite_name");
                            if (s > -1)
                            {
                                s += "_AN_favorite_name".length();
                                int isoff = content.indexOf("=", s);
                                int ieoff = content.indexOf(";", isoff);
                                if (ieoff > isoff)
                                {
                                    String str = content.substring(isoff + 1,ieoff).trim();
                                    // Drops the first and last characters, which are the quotes,
                                    // so "corp" becomes corp.
                                    this.favoriteName = str.substring(1,str.length() - 1);
                                }
                            }
                        }
                    }
                    parseMethodName(content);

                    // Set to the default before parsing, so a non-numeric value, which throws and
                    // is caught, leaves 30.
                    interval = 30;
                    if (content != null)
                    {
                        int s = content.indexOf("_AN_syrotro_interval");
                        if (s > -1)
                        {
                            s += "_AN_syrotro_interval".length();
                            int i1 = content.indexOf("=", s);
                            int i2 = content.indexOf(";", i1);
                            if (i2 > i1)
                            {
                                interval = Integer.parseInt(content.substring(i1 + 1,i2).trim());
                                // Clamped to 30 to 300 seconds. For example, 10 becomes 30 and 600
                                // becomes 300.
                                if (interval < 30)
                                {
                                    interval = 30;
                                }
                                if (interval > 300)
                                {
                                    interval = 300;
                                }
                            }
                        }
                    }
                }
            }
        }
        catch(Exception e){
            Log.e("DynamicCode","parseAnLoginJs " + e.getMessage());
            e.printStackTrace();
        }
        return errorCode;
    }

    /**
     * Finds "name": after the _AN_aaa_method marker and takes the text between the next pair of
     * quotes. For example, {"name": "otp"} gives otp. Null content or a missing marker leaves
     * methodName null.
     */
    public final void parseMethodName(String content){
        this.methodName = null;
        if (content != null){
            int s = content.indexOf("_AN_aaa_method");
            if (s > -1){
                s += "_AN_aaa_method".length();
                int i1 = content.indexOf("\"name\":", s);
                if (i1 > -1)
                {
                    i1 += "\"name\":".length();
                    int i2 = content.indexOf('"', i1);
                    i2++;
                    int i3 = content.indexOf('"', i2);
                    if (i3 > -1)
                    {
                        this.methodName = content.substring(i2,i3);
                    }
                }
            }
        }
    }

    /**
     * Asks the server for its time without a cookie and derives the clock offset. A failed request
     * or unreadable value leaves deviceTime at 0, so the stored offset is kept. Otherwise the new
     * offset is saved to the server record and its database row.
     */
    public void syncTimeDiffer(String host){
        long guessTime = System.currentTimeMillis();
        long deviceTime = 0;
        try {
            HttpConnection httpConnection = new HttpConnection();
            HttpResponse response = httpConnection.sendSimpleRequest(host,
                    "GET", "/prx/000/http/localhost/system-time", null, null, null, false);
            if (response.failed) {
                Log.e("DynamicCode", "failed to get remote time due to network reasons");
            } else {
                String content = response.body;
                int s = content.indexOf("<time>");
                if (s != -1) {
                    int e = content.indexOf("</time>");
                    if (e != -1) {
                        // Reads the trimmed number between the first <time> tag and the first
                        // </time> tag.
                        String deviceTimeStr = content.substring(s + "<time>".length(), e).trim();
                        try {
                            deviceTime = Long.parseLong(deviceTimeStr);
                        } catch (Exception e1) {
                            Log.e("DynamicCode", "Failed to get remote time.");
                        }
                    } else {
                        Log.e("DynamicCode", "Failed to get remote time.");
                    }
                } else {
                    Log.e("DynamicCode", "Failed to get remote time.");
                }
            }
        } catch (Exception e) {
            TextUtils2.logError(e, new StringBuilder("init "), "DynamicCode");
        }
        if (deviceTime == 0) return; // 没有取得时间时保留原有的偏移
        // 服务器可能返回秒，也可能返回毫秒
        long millisecond = deviceTime < 10000000000L ? deviceTime * 1000 : deviceTime;
        // 以请求前后本地时间的中点作为对照
        this.timeDiffer = (int)(millisecond - (guessTime + System.currentTimeMillis()) / 2);
        serverInfo.timeDiffer = this.timeDiffer;
        ServerStore.ServerDbHelper dbHelper = ServerStore.instance.dbHelper;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("time_differ", serverInfo.timeDiffer);
            // Updates the time_differ column of the row whose id matches this server.
            if (-1 == db.update("servers", values, "id=?", new String[]{String.valueOf(serverInfo.id)})) {
                Log.e("ServerStore", "updateTimeDiffer failed, unknown error!");
            }
        } catch (Exception e) {
            TextUtils2.logError(e, new StringBuilder("updateTimeDiffer "), "ServerStore");
        }
    }

    /**
     * Returns files/temp/client under the app's storage, creating the folder and an empty file if
     * missing. Returns null if creating the file throws. ServerStore reads and deletes this file
     * during migration.
     */
    public static File getTempFile(Context context)
    {
        String path = context.getFilesDir().getAbsolutePath() + "/temp/";
        File folder = new File(path);
        if (!folder.exists())
        {
            folder.mkdirs();
        }

        path += "client";
        File file = new File(path);

        try
        {
            if (!file.exists())
            {
                file.createNewFile();
            }
        }catch(Exception e)
        {
            TextUtils2.logError(e, new StringBuilder("getFile "), "DynamicCode");
            file = null;
        }
        return file;
    }


}
