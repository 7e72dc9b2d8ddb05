package app.syrotro;

import java.util.TimerTask;

public class CountdownTask extends TimerTask
{
    public final OtpFragment owner;

    @Override
    public void run()
    {
        final OtpFragment fragment = CountdownTask.this.owner;
        fragment.countdownSeconds = OtpFragment.TIME_STEP - fragment.generator.getServerTime() % OtpFragment.TIME_STEP;
        boolean stampChanged = CountdownTask.this.owner.countdownSeconds == OtpFragment.TIME_STEP;
        if (stampChanged) {
            CountdownTask.this.owner.binding.part1Text.post(new Runnable()
            {
                @Override
                public void run()
                {
                    final OtpFragment syncedFragment = CountdownTask.this.owner;
                    syncedFragment.lastCode = 0;
                    syncedFragment.startSpinner(syncedFragment.binding.part1Text);
                    syncedFragment.startSpinner(syncedFragment.binding.part2Text);
                    syncedFragment.startSpinner(syncedFragment.binding.part3Text);
                }
            });
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        CountdownTask.this.owner.binding.part1Text.post(new Runnable(){
            @Override
            public void run()
            {
                final OtpFragment uiFragment = CountdownTask.this.owner;
                long remaining = fragment.countdownSeconds;
                OtpFragment.ViewState digits = uiFragment.digits;
                digits.part4 = String.format("%02d", remaining);
                digits.d(16);
                CountdownTask.this.owner.refreshCode();
                if(stampChanged){
                    final OtpFragment cleanupFragment = CountdownTask.this.owner;
                    cleanupFragment.binding.part1Text.clearAnimation();
                    cleanupFragment.binding.part2Text.clearAnimation();
                    cleanupFragment.binding.part3Text.clearAnimation();
                }
            }
        });

    }

    public CountdownTask(OtpFragment owner)
    {
        super();
        this.owner = owner;
    }
}
