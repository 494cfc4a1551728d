/*
 * Shows the notifications addressed to the logged-in member and lets the user clear them. onCreate
 * wires an EmptyRecyclerView to an adapter over the list field, then fetchList empties the list,
 * shows a loader and asks Utility to fetch. Replies come back to handleMessage, which dismisses
 * the loader and, for a fetch, keeps only entries whose fcm id equals the member's mobile. The
 * clear menu item sends a clear request only when the list has entries, and a successful reply
 * empties the list here as well.
 */
package in.nic.eci.cs.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import in.nic.eci.cs.R;
import in.nic.eci.cs.customui.EmptyRecyclerView;
import in.nic.eci.cs.customui.NotificationsAdapter;
import in.nic.eci.cs.models.ECIResponse;
import in.nic.eci.cs.models.Member;
import in.nic.eci.cs.models.Notification;
import in.nic.eci.cs.models.NotificationResponse;
import in.nic.eci.cs.utils.Constants;
import in.nic.eci.cs.utils.ECIApp;
import in.nic.eci.cs.utils.Utility;

import java.util.ArrayList;

public class NotifActivity extends AppCompatActivity implements Handler.Callback, NotificationsAdapter.OnTopicClickListener {

    private ECILoader pd;
    private Member member;
    /**
     * The adapter is given this same list object, so each change here shows once
     * notifyDataSetChanged is called.
     */
    private ArrayList<Notification> list = new ArrayList<>();
    private NotificationsAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notif);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle("");
        final EmptyRecyclerView recyclerView = findViewById(R.id.list);
        // The no-data image is shown whenever the adapter has no items, such as before the fetch
        // reply arrives.
        recyclerView.setEmptyView(findViewById(R.id.img_no_data));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new NotificationsAdapter(list, this);
        recyclerView.setAdapter(mAdapter);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        try {
            // If member stays null, every entry fails the filter in handleMessage and the list
            // stays empty.
            member = ((ECIApp) getApplication()).member;
        } catch (Exception e) {

        }
        fetchList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_notif_clear, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.nav_clear_notifications) {
            // An empty list gets a toast and sends no clear request.
            if (list.size() > 0) {
                clearList();
            } else {
                Toast.makeText(this, R.string.text_nothing_clear, Toast.LENGTH_SHORT).show();
            }
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    private void fetchList() {
        if (pd != null) {
            pd.cancel();
            pd = null;
        }
        pd = ECILoader.show(this);
        try {
            // Emptying the list first means each fetch replaces the contents instead of adding to
            // them.
            list.clear();
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {

        }
        Utility.fetchNotifications(this, this);
    }

    private void clearList() {
        if (pd != null) {
            pd.cancel();
            pd = null;
        }
        pd = ECILoader.show(this);
        Utility.clearNotifications(this, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every reply dismisses the loader before its request code is examined.
        if (pd != null) {
            pd.cancel();
            pd = null;
        }
        if (Constants.kGetNotifications == msg.arg1) {
            this.runOnUiThread(() -> {
                try {
                    if (msg.obj instanceof NotificationResponse) {
                        NotificationResponse response = (NotificationResponse) msg.obj;
                        if (response.isSuccess()) {
                            int size = response.getMessage().size();
                            for (int i = 0; i < size; i++) {
                                try {
                                    // keep only notifications addressed to the logged-in member
                                    if (member.getFs_team_mobile().equals(response.getMessage().get(i).getFcm_id())) {
                                        list.add(response.getMessage().get(i));
                                    }
                                } catch (Exception e) {

                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // An unsuccessful response, a reply of another type or any exception
                            // all show the same error toast.
                            Toast.makeText(this, R.string.text_error_notifs, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.text_error_notifs, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.text_error_notifs, Toast.LENGTH_SHORT).show();
                }
            });
        } else if (Constants.kClearNotifications == msg.arg1) {
            this.runOnUiThread(() -> {
                try {
                    if (msg.obj instanceof ECIResponse) {
                        ECIResponse response = (ECIResponse) msg.obj;
                        if (response.getSuccess()) {
                            Toast.makeText(this, R.string.text_notif_clear_success, Toast.LENGTH_SHORT).show();
                            // The list is emptied only after the server reports success; a failed
                            // clear leaves the shown entries in place.
                            list.clear();
                            mAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(this, R.string.text_erro_notif_clear, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.text_erro_notif_clear, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.text_erro_notif_clear, Toast.LENGTH_SHORT).show();
                }
            });
        }
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onTopicClick(View v, String topicId, String topicName) {

    }
}
