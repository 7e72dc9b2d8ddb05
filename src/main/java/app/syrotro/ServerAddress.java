package app.syrotro;

public class ServerAddress {

	public int port;
	public String url;
	public byte[] keyBytes;
	public int timeout = 30;
	public String host;
	public String path;
	public int protocol;

	public ServerAddress(int channel, String url) {
		this.port = channel;
		this.url = url;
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
