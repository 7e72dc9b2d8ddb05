/*
 * Sends one GET to the gateway's logout path on the host, carrying only the name=value pair of the
 * session cookie, with redirects not followed; the reply is ignored.
 */
package app.syrotro;

/**
 * Ends the gateway session that a registration opened.
 */
public class LogoutTask implements Runnable {
    public final String host;
    public final String setCookie;

    public LogoutTask(String host, String setCookie) {
        this.host = host;
        this.setCookie = setCookie;
    }

    @Override
    public void run() {
        String cookie = setCookie.split(";")[0];
        new HttpConnection().sendSimpleRequest(host, "GET", "/prx/000/http/localhost/logout", null, null, cookie, false);
    }
}
