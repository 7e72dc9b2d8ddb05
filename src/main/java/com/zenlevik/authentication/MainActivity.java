/*
 * Shows one OtpFragment page per stored server in a ViewPager and keeps the title above the pager
 * set to the address of the page in view. The adapter builds its pages from the servers table,
 * decrypting each row's key data with AesCipher, and onNewIntent and onConfigurationChanged
 * rebuild them from the table. pageChangeListener stores the current position in currentPage and
 * updates the view model's address and the title size.
 */
package com.zenlevik.authentication;

import a.b.f;
import a.c.f.a.g;
import a.c.f.a.m;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;

import app.syrotro.AesCipher;
import app.syrotro.DynamicCodeClient;
import app.syrotro.OtpFragment;
import app.syrotro.ServerAddress;
import app.syrotro.ServerStore;
import app.databinding.MainBinding;
import app.util.text.TextUtils2;

import java.util.ArrayList;

/**
 * Main activity.
 */
public class MainActivity extends FragmentActivity {

    public static final String TAG = MainActivity.class.getSimpleName();
    public MainBinding binding;
    public MainViewModel viewModel;
    public ServerPagerAdapter pagerAdapter;
    /**
     * Stays -1 until pageChangeListener first runs; onCreate calls it with 0, and
     * onConfigurationChanged uses the value to return to the same page after the reload.
     */
    public int currentPage = -1;

    public MainActivity() {
        viewModel = new MainViewModel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = f.d(this, R.layout.activity_main);
        binding.setMain(viewModel);
        // the activity's fragment manager
        g fm = d.a.d;
        // The adapter loads the servers in its constructor and touches binding.indicator there, so
        // binding must be set before this line.
        pagerAdapter = new ServerPagerAdapter(fm);
        // register the page change listener
        ViewPager pager = binding.pager;
        if (pager.S == null) {
            pager.S = new ArrayList<>();
        }
        pager.S.add(pageChangeListener);
        binding.pager.setAdapter(pagerAdapter);
        binding.indicator.n(binding.pager, true, false);
        // Called directly with page 0 so the title is set for the first page before any swipe.
        pageChangeListener.a(0);
    }

    @Override
    public void onBackPressed() {
        // bring activity to background
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Opens the home screen instead of finishing, so this activity stays alive in the
        // background.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        pagerAdapter.loadServers();
        pagerAdapter.d();
        binding.pager.setCurrentItem(currentPage);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // from login activity
        super.onNewIntent(intent);

        pagerAdapter.loadServers();
        pagerAdapter.d();
        // After LoginActivity adds a server and reorders this activity to the front, the servers
        // are reloaded and the pager moves to the last page, c() - 1.
        binding.pager.setCurrentItem(pagerAdapter.c() - 1);
    }

    public ViewPager.h pageChangeListener = new ViewPager.h() {

        @Override
        public void a(int position) {
            currentPage = position;
            // With exactly one server the address text is cleared and no size is set; with none,
            // the range check below fails and nothing changes.
            if (pagerAdapter.c() == 1) {
                viewModel.address = "";
                viewModel.d(4);
                return;
            }
            if (currentPage >= 0 && currentPage < pagerAdapter.c()) {
                OtpFragment otpFragment = pagerAdapter.getServer(currentPage);
                if (otpFragment != null) {
                    // The title size and text change only for a page whose fragment has a
                    // ServerAddress.
                    ServerAddress sa = otpFragment.serverAddress;
                    if (sa != null) {
                        String address = sa.url;
                        int len = address.length();
                        // Addresses longer than 15 characters shrink the text in proportion, but
                        // never below a third of the normal size. For example, 30 characters gives
                        // half size, and 60 would give a quarter but is raised to a third. Shorter
                        // addresses get the normal size back.
                        if (len > 15) {
                            float addressSize = getResources().getDimension(R.dimen.activity_main_address_text_size);
                            float miniSize = addressSize / 3.0f;
                            float disSize = (15.0f / len) * addressSize;
                            float textSize = disSize < miniSize ? miniSize : disSize;
                            binding.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                        } else {
                            binding.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    getResources().getDimension(R.dimen.activity_main_address_text_size));
                        }
                        viewModel.address = address;
                        viewModel.d(4);
                    }
                }
            }
        }

        @Override
        public void b(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void c(int state) {
        }
    };

    public class MainViewModel extends a.b.a_2 {
        public String address;
        public MainActivity activity = MainActivity.this;
    }

    public class ServerPagerAdapter extends m {

        /**
         * Rebuilt on every loadServers call; c() reports its size as the page count.
         */
        public ArrayList<OtpFragment> servers = new ArrayList<>();
        public MainActivity activity = MainActivity.this;

        @Override
        public int c() {
            return servers.size();
        }

        public ServerPagerAdapter(g fm) {
            super(fm);
            loadServers();
        }

        public OtpFragment getServer(int index) {
            return servers.get(index);
        }

        public void loadServers() {
            servers.clear();
            ServerStore store = ServerStore.instance;
            ArrayList<ServerAddress> serverList = new ArrayList<>();
            Cursor cursor = null;
            try {
                // Reads every column of every row, and each row's data blob goes through
                // AesCipher.decrypt to become the key bytes.
                cursor = store.dbHelper.getReadableDatabase().query("servers", null, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    do {
                        int id = cursor.getInt(cursor.getColumnIndex("id"));
                        String address = cursor.getString(cursor.getColumnIndex("address"));
                        int timeDiffer = cursor.getInt(cursor.getColumnIndex("time_differ"));
                        int interval = cursor.getInt(cursor.getColumnIndex("dynamic_interval"));
                        byte[] data = cursor.getBlob(cursor.getColumnIndex("data"));
                        ServerAddress sa = new ServerAddress(id, address);
                        sa.keyBytes = AesCipher.decrypt(data);
                        sa.timeDiffer = timeDiffer;
                        sa.interval = interval;
                        serverList.add(sa);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                // An error while reading is logged, the rows read before it still become pages,
                // and the finally block closes the cursor in every case.
                TextUtils2.logError(e, TextUtils2.newBuilder("queryServers "), "ServerStore");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // The page indicator shows only when there are two or more servers.
            if (serverList.size() < 2) {
                binding.indicator.setVisibility(View.INVISIBLE);
            } else {
                binding.indicator.setVisibility(View.VISIBLE);
            }
            for (ServerAddress sa : serverList) {
                // Each page gets a fresh OtpFragment and its own DynamicCodeClient built on the
                // same ServerAddress.
                OtpFragment of = new OtpFragment();
                of.serverAddress = sa;
                of.generator = new DynamicCodeClient(sa);
                servers.add(of);
            }
        }
    }
}
