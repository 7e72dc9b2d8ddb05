/*
 * Shows a six-digit one-time code as three two-digit parts, plus a two-digit countdown, all held
 * in ViewState and bound through the fragment_otp layout. refreshCountdown computes the seconds
 * left in the current time step from the generator's server time and then calls refreshCode.
 * refreshCode asks NativeLib for the code and rewrites the digits only when the code has changed.
 * Timers run only while the fragment is both started (z) and visible (R); startTimers schedules a
 * one-second CountdownTask and a ten-minute sync, and y cancels both. The inner TimeSyncTask marks
 * StatusInfo as refreshing while syncTimeDiffer runs off the UI thread.
 */
package app.syrotro;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;

import app.databinding.PairingBindingBase;
import com.zenlevik.authentication.R;
import net.zenlevik.vpn.NativeLib;

/**
 * Shows the current one-time password and the seconds left until it changes.
 */
public class OtpFragment extends Fragment {

	/**
	 * Static, so it is shared by every instance; refreshCountdown overwrites it from
	 * DynamicCodeClient.interval.
	 */
	public static int TIME_STEP = 30;
	/**
	 * The last code shown; refreshCode rewrites the digits only when a new value differs from this
	 * one.
	 */
	public int lastCode = -1;
	public PairingBindingBase binding;
	public ViewState digits = new ViewState();
	public StatusInfo state = new StatusInfo();
	public DynamicCodeClient generator;
	public Timer refreshTimer;
	public Timer syncTimer;
	public Toast toast;
	public ServerAddress serverAddress;
	public long countdownSeconds;
	public TimeSyncTask syncTask = null;
	/**
	 * Set by R; started is set by z. The timers start only when both are true, whichever call
	 * comes second.
	 */
	public boolean visible;
	public boolean started = false;

	/**
	 * Example: R(true) before z only records the flag, and z then starts the timers. R(false)
	 * cancels both timers regardless.
	 */
	@Override
	public void R(boolean visible) {
		this.visible = visible;
		if (started && visible) {
			startTimers();
		} else {
			if (refreshTimer != null) {
				refreshTimer.cancel();
			}
			if (syncTimer != null) {
				syncTimer.cancel();
			}
		}

	}

	public class ViewState extends a.b.a_2 {
		public OtpFragment fragment = OtpFragment.this;
		public String part1 = "00";
		public String part2 = "00";
		public String part3 = "00";
		public String part4 = "00";
	}

	public final void refreshCountdown() {
		TIME_STEP = DynamicCodeClient.interval;
		// With a step of 30 and a server time of 95, 95 % 30 = 5, leaving 25 seconds. At an exact
		// multiple the result is 30, never 0.
		countdownSeconds = TIME_STEP - (generator.getServerTime() % TIME_STEP);
		// %02d pads, so 5 shows as "05".
		digits.part4 = String.format("%02d", countdownSeconds);
		digits.d(16);
		refreshCode();
	}

	public final void refreshCode() {
		int newcode = NativeLib.getOptValue(generator.getServerTime(), generator.data, DynamicCodeClient.interval);
		if (newcode != lastCode) {
			lastCode = newcode;
			// %06d left-pads with zeros, so 42 becomes "000042" and splits into "00", "00" and
			// "42".
			String fmt = String.format("%06d", newcode);
			digits.part1 = fmt.substring(0, 2);
			digits.d(5);
			digits.part2 = fmt.substring(2, 4);
			digits.d(6);
			digits.part3 = fmt.substring(4, 6);
			digits.d(7);
		}
	}

	public void startTimers() {
		// Refreshes first so the digits are current before the timer's first tick, which runs with
		// zero delay.
		refreshCountdown();
		// A cancelled Timer cannot be reused, so each call cancels any previous timer and creates
		// a new one. This keeps repeated calls from leaving duplicate timers running.
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
		refreshTimer = new Timer();
		refreshTimer.schedule(new CountdownTask(this), 0, 1000);
		if (syncTimer != null) {
			syncTimer.cancel();
		}
		syncTimer = new Timer();
		// The sync runs immediately and then every 600000 ms, which is ten minutes.
		syncTimer.schedule(new app.syrotro.TimeSyncTask(this), 0L, 600000L);
	}

	@Override
	public View w(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		binding = a.b.f.c(inflater, R.layout.fragment_otp, container, false);
		binding.setViewState(digits);
		binding.setStatusInfo(state);

		return binding.g;
	}

	/**
	 * Cancels the timers but leaves started true, so a later R(true) restarts them without waiting
	 * for z.
	 */
	@Override
	public void y() {
		H = true;
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
		if (syncTimer != null) {
			syncTimer.cancel();
		}
	}

	@Override
	public void z() {
		H = true;
		if (!started) {
			started = true;
		}
		if (visible) {
			startTimers();
		}
	}

	public final void startSpinner(final TextView txtView) {

		// The pivot is half the view's current size, so it lies at the view's center once the view
		// has been laid out.
		final float centerX = txtView.getWidth() / 2.0f;
		final float centerY = txtView.getHeight() / 2.0f;

		//Create a 3D rotation with the center of the view as the axis.
		SpinAnimation rotation = new SpinAnimation(0, 360, centerX, centerY);
		// One full turn every 40 ms, repeated indefinitely at constant speed. The pivot comes from
		// the current size, so before layout it is 0,0.
		rotation.setDuration(40);
		rotation.setRepeatCount(Animation.INFINITE);
		rotation.setInterpolator(new LinearInterpolator());
		txtView.setText("00");
		txtView.startAnimation(rotation);
	}

	// An animation that rotates the view about the X axis between two specified angles.
	public class SpinAnimation extends Animation {

		public final float pivotX;
		public final float pivotY;
		public final float fromDegrees;
		public final float toDegrees;
		public Camera camera;

		public SpinAnimation(float fromDegrees, float toDegrees, float centerX, float centerY) {
			this.fromDegrees = fromDegrees;
			this.toDegrees = toDegrees;
			pivotX = centerX;
			pivotY = centerY;
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			camera = new Camera();

		}

		/**
		 * Interpolates the angle linearly; at an interpolated time of 0.5, for example, a 0 to 360
		 * spin sits at 180 degrees.
		 */
		@Override
		public void applyTransformation(float interpolatedTime, Transformation t) {
			float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;

			final Matrix matrix = t.getMatrix();

			// save and restore reset the camera after each frame, so every frame applies an
			// absolute angle rather than adding to the last one.
			camera.save();
			camera.rotateX(degrees);
			camera.getMatrix(matrix);
			camera.restore();

			// Moving the origin to the pivot before rotating, then back afterwards, makes the
			// X-axis rotation turn about the view's center rather than its top edge.
			matrix.preTranslate(-pivotX, -pivotY);
			matrix.postTranslate(pivotX, pivotY);
		}

		@Override
		public void setStartTime(long startTimeMillis) {
			super.setStartTime(startTimeMillis);
		}
	}

	public class TimeSyncTask extends AsyncTask<Void, Void, Void> {

		/**
		 * The CountdownTask argument is not stored or used.
		 */
		public TimeSyncTask(CountdownTask task) {
		}

		@Override
		public void onPreExecute() {
			state.message = n().getString(R.string.sync_time);
			state.d(14);
			state.loading = true;
			state.d(15);
			state.setRefreshing(true);
		}

		@Override
		public Void doInBackground(Void... voids) {
			// Runs on a background thread and reads serverAddress.host, so generator and
			// serverAddress must both be set before the task executes.
			generator.syncTimeDiffer(serverAddress.host);
			return null;
		}

		@Override
		public void onPostExecute(Void aVoid) {
			// Runs back on the UI thread, so the countdown and code are recomputed from the newly
			// synced server time.
			syncTask = null;
			state.setRefreshing(false);
			refreshCountdown();
		}

		@Override
		public void onCancelled() {
			// Cancellation clears the refreshing state but does not recompute the countdown.
			syncTask = null;
			state.setRefreshing(false);
		}

	}
}
