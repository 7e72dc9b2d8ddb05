/*
 * Timer task that keeps the fragment's code display in step with server time. Each run computes
 * the seconds left in the current step. When a new step begins, it posts spinner starts for the
 * three code fields, waits 200 ms on the timer thread, and then posts the update. Both posts go
 * through the same view, so on the UI thread they run in the order they were posted.
 */
package app.syrotro;

import java.util.TimerTask;

public class CountdownTask extends TimerTask
{
    public final OtpFragment owner;

    @Override
    public void run()
    {
        // Remainder of server seconds over the step, counted down. With a step of 30, server time
        // 95 gives 95 % 30 = 5, so 25 is left. A remainder of 0 yields the full step, which marks
        // a fresh code.
        owner.countdownSeconds = OtpFragment.TIME_STEP - owner.generator.getServerTime() % OtpFragment.TIME_STEP;
        boolean stampChanged = owner.countdownSeconds == OtpFragment.TIME_STEP;
        if (stampChanged) {
            owner.binding.part1Text.post(new Runnable()
            {
                @Override
                public void run()
                {
                    owner.lastCode = 0;
                    owner.startSpinner(owner.binding.part1Text);
                    owner.startSpinner(owner.binding.part2Text);
                    owner.startSpinner(owner.binding.part3Text);
                }
            });
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        owner.binding.part1Text.post(new Runnable(){
            @Override
            public void run()
            {
                // Zero-padded to two digits, so 5 shows as "05".
                owner.digits.part4 = String.format("%02d", owner.countdownSeconds);
                owner.digits.d(16);
                owner.refreshCode();
                // The spinners are cleared only when this run started them.
                if(stampChanged){
                    owner.binding.part1Text.clearAnimation();
                    owner.binding.part2Text.clearAnimation();
                    owner.binding.part3Text.clearAnimation();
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
