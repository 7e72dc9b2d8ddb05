/*
 * Holds loading, message and refreshing state for the progress views; only refreshing has a
 * setter, which also calls d with id 20.
 */
package app.syrotro;

public class StatusInfo extends a.b.a_2 {
	public boolean loading = false;
	public String message;
	public boolean refreshing = false;

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
		d(20);
	}
}
