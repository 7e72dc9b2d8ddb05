/*
 * Holds a server's id, URL, key bytes, code interval (default 30) and time offset. At
 * construction, the URL is split into host and path.
 */
package app.syrotro;

public class ServerAddress {

	public int id;
	public String url;
	public byte[] keyBytes;
	public int interval = 30;
	public String host;
	public String path;
	public int timeDiffer;

	public ServerAddress(int id, String url) {
		this.id = id;
		this.url = url;
		// The host starts after "://" if present, otherwise at index 0. For "h:1/p", host is "h:1"
		// and path is "p". With no later slash, path stays null; with a trailing slash, path is
		// "".
		int start = url.indexOf("://");
		if (start == -1) {
			start = 0;
		} else {
			start += 3;
		}
		int end = url.indexOf('/', start);
		int len = url.length();
		if (end == -1) {
			end = len;
		} else {
			path = url.substring(end + 1, len);
		}
		host = url.substring(start, end);
	}
}
