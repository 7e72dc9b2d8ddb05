/*
 * Timer task that refreshes the owning fragment's server clock offset through syncTimeDiffer, so
 * the network call runs on the timer thread.
 */
package app.syrotro;

import java.util.TimerTask;

public class TimeSyncTask extends TimerTask
{
    public final OtpFragment owner;

    @Override
    public void run()
    {
        OtpFragment fragment = this.owner;
        fragment.generator.syncTimeDiffer(fragment.serverAddress.host);
    }

    public TimeSyncTask(OtpFragment owner)
    {
        super();
        this.owner = owner;
    }
}
