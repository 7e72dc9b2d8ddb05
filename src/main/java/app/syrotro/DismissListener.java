package app.syrotro;

import android.content.DialogInterface;

import com.zenlevik.authentication.MainActivity;

public class DismissListener implements DialogInterface.OnClickListener
{
    @Override
    public void onClick(DialogInterface arg0,int arg1)
    {
        arg0.dismiss();
    }

    public DismissListener(MainActivity.MainViewModel viewModel)
    {

    }
}
