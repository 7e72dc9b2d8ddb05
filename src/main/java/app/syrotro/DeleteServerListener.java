/*
 * Dialog handler that deletes the server shown on the current pager page. It removes the page's
 * fragment from the adapter list and deletes its database row. It then either sends the user to
 * the login screen when no servers remain, or updates the page indicator and reselects a valid
 * page.
 */
package app.syrotro;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import app.util.text.TextUtils2;

import com.zenlevik.authentication.LoginActivity;
import com.zenlevik.authentication.MainActivity;

public class DeleteServerListener implements DialogInterface.OnClickListener
{
    public final MainActivity.MainViewModel viewModel;

    @Override
    public void onClick(DialogInterface dialog,int which)
    {
        dialog.dismiss();
        MainActivity.ServerPagerAdapter adapter = viewModel.activity.pagerAdapter;
        // The page to delete is the activity's current page, read before the list shrinks.
        OtpFragment removedFragment = adapter.getServer(adapter.activity.currentPage);
        adapter.servers.remove(removedFragment);
        ServerAddress server = removedFragment.serverAddress;
        // A fragment without an address has no row, so only the list entry is dropped.
        if (server != null){
            ServerStore.ServerDbHelper dbHelper = ServerStore.instance.dbHelper;
            try {
                // Deletes by row id, not by address, so the row that matched when the server was
                // loaded is removed.
                dbHelper.getWritableDatabase().delete("servers", "id=?", new String[]{String.valueOf(server.id)});
            } catch (Exception e) {
                TextUtils2.logError(e, new StringBuilder("deleteServer "), "ServerStore");
            }
            Log.i(MainActivity.TAG, "deleteCurFragment " + adapter.activity.currentPage + " " + server.url + " " + removedFragment);
        }
        int size = adapter.servers.size();
        // With no servers left, the login screen is brought forward with ADD_NEW_SERVER false and
        // this activity finishes. The indicator is shown only when two or more pages remain.
        if (size == 0){
            Activity activity = adapter.activity;
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("ADD_NEW_SERVER", false);
            activity.startActivity(intent);
            adapter.activity.finish();
        } else if (size < 2){
            adapter.activity.binding.indicator.setVisibility(View.INVISIBLE);
        } else {
            adapter.activity.binding.indicator.setVisibility(View.VISIBLE);
        }
        adapter.d();
        MainActivity mainActivity = adapter.activity;
        // Keeps the page index in range after removal. For example, with three servers on page 2,
        // deleting leaves size 2, so the page moves to 1. Deleting from an earlier page keeps the
        // same index, which now shows the next server.
        if (mainActivity.currentPage >= size){
            mainActivity.currentPage--;
        }
        // Skipped when the list is empty, because the activity is finishing and there is no page
        // to select.
        if (mainActivity.currentPage >= 0 && size > 0){
            mainActivity.binding.pager.setCurrentItem(mainActivity.currentPage);
            mainActivity.pageChangeListener.a(mainActivity.currentPage);
        }
    }

    public DeleteServerListener(MainActivity.MainViewModel viewModel)
    {
        this.viewModel = viewModel;
    }
}
