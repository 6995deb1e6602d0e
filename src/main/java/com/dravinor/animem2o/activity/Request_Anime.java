/*
 * Runs the request screen, which lists requests in a fragment filtered by a type and a search
 * text, lets the user send a new request through a form dialog, and shows the server's answer in a
 * confirmation dialog. The type picked in a single-choice dialog and the text typed in the toolbar
 * search are kept in fields. showRequestList reads both fields to build a fresh list fragment each
 * time either one changes. Search changes are delayed on a main-thread Handler, whose pending
 * posts are cleared on pause and on destroy. Sending copies the form into a shared parameter map
 * before the network call.
 */
package com.dravinor.animem2o.activity;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.dravinor.animem2o.MyApplication;
import com.dravinor.animem2o.NavigationActivity;
import com.dravinor.animem2o.R;
import com.dravinor.animem2o.api.ApiClient;
import com.dravinor.animem2o.fragments.Request_list;
import common.ui.dialog.util.DialogBuilderFactory;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

public class Request_Anime extends NavigationActivity {
    
    /**
     * Builder reused by all three dialogs this screen opens; each new dialog replaces the one held
     * before.
     */
    public MaterialAlertDialogBuilder dialog = null;
    /**
     * Form arguments for addRequest, with the title under args[0] and the description under
     * args[1]; the map is reused, so each send overwrites both keys.
     */
    public Map<String, String> requestParams = new HashMap<>();
    public String searchQuery = "";
    /**
     * Index of the selected request type, 0 to 2, matching its position in the type list dialog;
     * showRequestList turns it into requestAction.
     */
    public int requestType = 0;
    /**
     * Type saved while the choice dialog is open, so Cancel can undo taps that have already
     * changed requestType.
     */
    public int pendingRequestType = 0 ;
    public String requestAction = "getRequestsAll";
    /**
     * Static, so one press time is shared by every instance of this screen and survives
     * recreation. Example: a press at 10000 ms stores 10000; a second press at 11500 ms passes the
     * check 12000 > 11500 and leaves, while a press at 12500 ms shows the toast again and restarts
     * the window.
     */
    public static long lastBackPressTime;
    /**
     * Main-thread handler that carries the delayed list reload from search typing; created in
     * onCreate and set to null in onDestroy.
     */
    public Handler handler;

    @Override
    public void onBackPressed() {
        // Leave only on a second back press within two seconds
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            getOnBackPressedDispatcher().onBackPressed();
            finish();
        }
        else {
            Toast.makeText(getBaseContext(), "اضغط رجوع مرة أخرى للعودة للصفحة الرئيسية", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request__anime);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setToolbarTitle(toolbar,getResources().getString(R.string.menu_anime_request),getApplicationContext());
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);

        setupNavigationHeader(navigationView);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        // The search listener set up in onCreateOptionsMenu posts to this handler, so it must
        // exist before any typing.
        handler = new Handler(Looper.getMainLooper());

        // First load uses the field defaults: type 0, action getRequestsAll and an empty search
        // text.
        showRequestList();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.anime_request) {
            NestedScrollView inflatedView = (NestedScrollView)LayoutInflater.from(this).inflate(R.layout.dialog_request,null);
            final TextInputEditText titleInput = inflatedView.findViewById(R.id.request_title);
            final TextInputEditText descInput = inflatedView.findViewById(R.id.desc_request);

            dialog = new MaterialAlertDialogBuilder(this, R.style.DialogRequestTheme);
            dialog.setView(inflatedView);

            dialog.setPositiveButton(R.string.accept_dialog, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialogInterface, int which) {
                    // A blank title stops the send and opens the error-style confirmation dialog
                    // instead; the description is optional.
                    if (titleInput.getEditableText().length() == 0)
                        showConfirmationDialog("error", "لم يتم ملأ خانة العنوان رجاء إعادة المحاولة");
                    else {
                        // The title is stored as typed, with no trimming, so a title made only of
                        // spaces passes the length check.
                        requestParams.put("args[0]", titleInput.getEditableText().toString());
                        // Both branches write args[1], so a description left over from an earlier
                        // send is never reused.
                        if (descInput.getEditableText().length() == 0)
                            requestParams.put("args[1]", "");
                        else
                            requestParams.put("args[1]", descInput.getEditableText().toString());

                        // sendRequest works asynchronously; its result arrives later in the
                        // confirmation dialog.
                        sendRequest();

                        dialogInterface.dismiss();
                    }
                }
            });
            dialog.setNegativeButton(R.string.refuse_dialog, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            // Not cancelable, so back presses and outside taps cannot close the form; only its
            // buttons can.
            dialog.setCancelable(false);

            dialog.show();
        }
        else if (id == R.id.choose_type) {
            // Remember the current type so that cancelling restores it
            pendingRequestType = requestType;
            // The factory builder carries the choose_type title and replaces any earlier builder
            // in the dialog field.
            dialog = DialogBuilderFactory.create(this, R.style.DialogTheme,R.string.choose_type);
            // Preselects the current type; each tap writes the new index straight into requestType
            // before any button is pressed.
            dialog.setSingleChoiceItems(R.array.request_types_array, requestType, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestType = which;
                }
            });
            dialog.setPositiveButton(R.string.accept_dialog, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Commits the choice and rebuilds the list with the new action. Example: with
                    // type 1 shown, the user taps 2 and presses OK, and the list reloads with
                    // getRequestsDone.
                    pendingRequestType = requestType;
                    dialog.dismiss();
                    showRequestList();
                }
            });
            dialog.setNegativeButton(R.string.refuse_dialog, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Restores the saved type. Example: with type 1 shown, tapping 2 and then
                    // Cancel leaves requestType at 1 and the list untouched.
                    requestType = pendingRequestType;
                    dialog.cancel();
                }
            });
            dialog.setCancelable(false);

            dialog.show();
        }
        // Every item, handled above or not, is also passed to the superclass, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    public final void sendRequest() {
        // The call is enqueued, so the callbacks run later on the main thread; only a successful
        // reply with a body leads to a dialog, and a failed call shows nothing.
        ApiClient.getService().addRequest("request","addRequest",requestParams).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful() && response.body()!=null) {
                    try {
                        // Reads the body once and expects an object whose response member holds
                        // the type and content strings.
                        JsonObject jsonResponse = new JsonParser().parse(response.body().string()).getAsJsonObject().get("response").getAsJsonObject();
                        String type = jsonResponse.get("type").getAsString();
                        String content = jsonResponse.get("content").getAsString();
                        showConfirmationDialog(type,content);
                    }catch (IOException ignored){}
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) { }
        });
    }

    public final void showRequestList() {
        // Values outside 0 to 2 match no case and keep the previous requestAction.
        switch (requestType) {
            case 0:
                requestAction = "getRequestsAll";
                break;
            case 1:
                requestAction = "getRequestsQueue";
                break;
            case 2:
                requestAction = "getRequestsDone";
                break;

        }
        // A new fragment is built on every reload, with filter and query set before the
        // transaction so they are in place before it is attached.
        Request_list requestList = new Request_list();
        requestList.filter = requestAction;
        requestList.query = searchQuery;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace swaps out whatever list is in the container, so repeated reloads leave only one
        // list.
        transaction.replace(R.id.fragment_layout_list,requestList);
        transaction.commit();
    }

    public final void showConfirmationDialog(String type,String message) {
        NestedScrollView inflatedView = (NestedScrollView)LayoutInflater.from(this).inflate(R.layout.confirmation_dialog_request,null);
        ImageView icon = inflatedView.findViewById(R.id.icon_confirmation);
        TextView title = inflatedView.findViewById(R.id.title_confirmation);
        // Only the exact type error selects the warning icon; every other type shows the done
        // icon, and each icon is tinted with its own color.
        if (type.equals("error")) {
            icon.setImageResource(R.drawable.ic_warning_black_24dp);
            icon.setColorFilter(ContextCompat.getColor(this,R.color.dialog_icon),PorterDuff.Mode.SRC_ATOP);
        }
        else {
            icon.setImageResource(R.drawable.ic_done_black_24dp);
            icon.setColorFilter(ContextCompat.getColor(this,R.color.request_done),PorterDuff.Mode.SRC_ATOP);
        }
        // The server or validation message is shown as the dialog's title text.
        title.setText(message);

        dialog = new MaterialAlertDialogBuilder(this, R.style.DialogRequestTheme);

        dialog.setView(inflatedView);

        dialog.setPositiveButton(R.string.accept_dialog, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Runs on every dismissal, including the OK button, and shows an ad only when the
        // application reports that one is loaded.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (((MyApplication) Request_Anime.this.getApplication()).isAdLoaded())
                    ((MyApplication) Request_Anime.this.getApplication()).showAd();
            }
        });

        dialog.setCancelable(false);

        dialog.show();

    }

    @Override
    public void onPause() {
        super.onPause();

        // Drops any delayed reload still waiting, so the list is not rebuilt while the screen is
        // paused.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (dialog != null)
            dialog = null;

        // Pending posts are removed before the field is cleared, since after that nothing could
        // reach them.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.option_request_list, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // search_src_text is the SearchView's inner text field; its size is set here to 14 sp.
        AutoCompleteTextView searchText = searchView.findViewById(R.id.search_src_text);
        searchText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; the list
                // already follows the text as it changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The query is stored at once but used only when the delayed reload runs. Example:
                // typing a, b and c 300 ms apart cancels two posts, and one reload runs 1500 ms
                // after c with query abc.
                searchQuery = newText;
                // Reload the list 1.5 s after the last change
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showRequestList();
                    }
                }, 1500);
                return true;
            }
        });
        return true;
    }

}
