/*
 * Dialog button handler that only dismisses the dialog. The view model handed to the constructor
 * is not stored.
 */
package app.syrotro;

import android.content.DialogInterface;

import com.zenlevik.authentication.MainActivity;

public class DismissListener implements DialogInterface.OnClickListener
{
    @Override
    public void onClick(DialogInterface dialog,int which)
    {
        dialog.dismiss();
    }

    public DismissListener(MainActivity.MainViewModel viewModel)
    {

    }
}
