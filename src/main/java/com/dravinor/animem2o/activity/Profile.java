/*
 * Shows a member's profile: it loads the profile for the id in the launching intent, fills the
 * header and detail views, builds the tab pager, and lets the user pick and upload a new profile
 * or cover picture. The loaded data is kept in content. The tab side reads it through getData, and
 * UploadCallback writes the new picture or cover url into it after an upload. Loading and
 * uploading share one overlay (progressAuth), and setContentVisibility swaps it back for the
 * content view. A main-looper handler created in onCreate lets UploadProgressListener post
 * progress text during an upload. Failed loads hand off to error activities, passing this class
 * name and the original extras along.
 */
package com.dravinor.animem2o.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.dravinor.animem2o.MyApplication;
import com.dravinor.animem2o.R;
import com.dravinor.animem2o.adapter.ProfileAdapter;
import com.dravinor.animem2o.api.ApiClient;
import com.dravinor.animem2o.helpers.ConnectivityReceiver;
import com.dravinor.animem2o.helpers.CountingFileRequestBody;
import com.dravinor.animem2o.helpers.FontCache;
import com.dravinor.animem2o.helpers.OnFragmentInteractionListener;
import com.dravinor.animem2o.model.ModelProfile;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.tabs.TabLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class Profile extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener, OnFragmentInteractionListener {

    public TextView aliasText, fullnameText, progressText, authText,
            lastVisitText, sexText, pointsText, rankText, joinUsText,
            favoritesText, doneText, ratingText;
    public ImageView profileImage, coverImage, uploadProfileButton, uploadCoverButton, authIcon;
    public LinearLayout progressLayout;
    public RelativeLayout progressAuth;
    public ProgressBar progressBar;
    public CoordinatorLayout scrollInfo;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public SharedPreferences prefs;

    /**
     * Member id taken from the "ID" extra; it is sent as the third argument of the get_profile
     * request.
     */
    public String profileId;
    /**
     * Bound to the main looper in onCreate; UploadProgressListener posts progress updates through
     * it so the text view is changed on the UI thread.
     */
    public Handler handler;

    /**
     * Picker request codes; the same value goes to the server as args[2], and UploadCallback uses
     * it to decide whether the returned url is the picture or the cover.
     */
    public static int profileRequestCode = 1, coverRequestCode = 2;

    /**
     * Null until loadProfile gets a "success" response; an upload reads the user id and token from
     * it, so a profile must have loaded first.
     */
    public ModelProfile.Content content;

    /**
     * Static accessors used by UploadCallback and UploadProgressListener to reach this activity's
     * state.
     */
    public static ModelProfile.Content getProfileContent(Profile profile) {
        return profile.content;
    }

    public static TextView getProgressText(Profile profile) {
        return profile.progressText;
    }

    public static Handler getHandler(Profile profile) {
        return profile.handler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Intent intent = getIntent();
        // Without extras there is no profile id, so the else branch clears the stored login state
        // and closes the screen.
        if (intent.getExtras() != null) {
            profileId = intent.getStringExtra("ID");
            Crashlytics.setString("EpisodeId", profileId);
            setContentView(R.layout.activity_profile);
            MyApplication.instance.setConnectivityListener(this);

            //Setup Toolbar
            Toolbar toolbar = findViewById(R.id.toolbar);
            // setTitle creates the toolbar's title TextView; the loop finds it by matching the
            // title text, applies the custom font and stops at the first match.
            String title = getResources().getString(R.string.profile_activity_welcome);
            toolbar.setTitle(title);
            for (int i = 0; i < toolbar.getChildCount(); ++i) {
                View child = toolbar.getChildAt(i);
                if (child instanceof TextView) {
                    TextView textView = (TextView) child;
                    if (textView.getText().equals(title)) {
                        Typeface tf = FontCache.get("fonts/cairo_1.ttf", this);
                        textView.setTypeface(tf);
                        break;
                    }
                }
            }
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);


            //Link all images and text views
            profileImage = findViewById(R.id.profile_image);
            coverImage = findViewById(R.id.header_cover_image);
            aliasText = findViewById(R.id.alias);
            fullnameText = findViewById(R.id.fullname);
            scrollInfo = findViewById(R.id.scroll_info);
            authText = findViewById(R.id.auth_text);
            progressText = findViewById(R.id.progressText);
            progressLayout = findViewById(R.id.layout_progress);
            progressAuth = findViewById(R.id.progress_auth);
            // The overlay starts hidden; loadProfile and uploads show it, and setContentVisibility
            // hides it again.
            progressAuth.setVisibility(View.GONE);
            progressBar = findViewById(R.id.progressBar_cyclic);
            authIcon = findViewById(R.id.Auth_activate);
                /* Parts of ( details profile ) */
            lastVisitText = findViewById(R.id.last_visit);
            sexText = findViewById(R.id.sex);
            pointsText = findViewById(R.id.number_points);
            rankText = findViewById(R.id.rank);
            joinUsText = findViewById(R.id.join_us);
            favoritesText = findViewById(R.id.number_favorites);
            doneText = findViewById(R.id.number_done);
            ratingText = findViewById(R.id.number_rating);


            //set OnClickListener
            uploadProfileButton = findViewById(R.id.upload_profile);
            uploadCoverButton = findViewById(R.id.upload_cover);
            // Both buttons open the same picker; the request code tells onActivityResult which
            // image is being replaced.
            uploadProfileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPicker(profileRequestCode);
                }
            });
            uploadCoverButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPicker(coverRequestCode);
                }
            });
            // Created before loadProfile so it already exists when any upload reports progress.
            handler = new Handler(getMainLooper());
            // Runs last because it touches views that are linked above.
            loadProfile();
        } else {
            clearLoginPrefs();
            onBackPressed();
        }
    }

    public void loadProfile() {
        // Hides the content and shows the overlay in its loading state until the response arrives.
        scrollInfo.setVisibility(View.GONE);
        progressAuth.setVisibility(View.VISIBLE);
        progressLayout.setBackgroundResource(R.drawable.bg_auth);
        progressBar.setVisibility(View.VISIBLE);
        authIcon.setVisibility(View.GONE);
        authText.setText(R.string.profile_activity_load);

        ApiClient.getSystemService()
                .getProfile("member", "get_profile", profileId)
                .enqueue(new Callback<ModelProfile>() {
                    @Override
                    public void onResponse(Call<ModelProfile> call, Response<ModelProfile> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            ModelProfile profile = response.body();
                            // If the activity was destroyed meanwhile, only the visibility is
                            // reset and no navigation happens.
                            if (!isDestroyed()) {
                                // A non-empty error from the server is shown as a toast, and the
                                // user is sent to MainActivity while this screen finishes.
                                if (!profile.getError().isEmpty()) {
                                    setContentVisibility();
                                    Toast.makeText(getApplicationContext(), profile.getError(), Toast.LENGTH_LONG).show();
                                    Intent intent = new Intent(Profile.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    if (profile.getResponse().getType().equals("success")) {
                                        // content is assigned before refresh_data and setupTabs,
                                        // so getData returns the loaded profile from then on.
                                        content = profile.getResponse().getContent();
                                        refresh_data(content);
                                        setupTabs();
                                        setContentVisibility();
                                    }
                                }
                            } else {
                                setContentVisibility();
                            }
                        } else if (!isDestroyed()) {
                            setContentVisibility();
                            Intent intent = new Intent(getApplicationContext(), Data_Error.class);
                            intent.putExtra("activity", Profile.class.getName());
                            if (getIntent().getExtras() != null) {
                                intent.putExtras(getIntent().getExtras());
                            }
                            startActivity(intent);
                            finish();
                        }
                    }


                    @Override
                    public void onFailure(Call<ModelProfile> call, Throwable throwable) {
                        setContentVisibility();
                        // An IOException is treated as a connectivity problem; other failures open
                        // Data_Error only when the call was not cancelled and the activity is
                        // still alive.
                        if (throwable instanceof IOException) {
                            Intent intent = new Intent(getApplicationContext(), Connectivity_Error.class);
                            intent.putExtra("activity", Profile.class.getName());
                            if (getIntent().getExtras() != null) {
                                intent.putExtras(getIntent().getExtras());
                            }
                            startActivity(intent);
                            finish();
                        } else if (!call.isCanceled() && !isDestroyed()) {
                            Intent intent = new Intent(getApplicationContext(), Data_Error.class);
                            intent.putExtra("activity", Profile.class.getName());
                            if (getIntent().getExtras() != null) {
                                intent.putExtras(getIntent().getExtras());
                            }
                            startActivity(intent);
                            finish();
                        }
                    }
                });
    }

    @Override
    public void setContentVisibility() {
        scrollInfo.setVisibility(View.VISIBLE);
        progressAuth.setVisibility(View.GONE);
    }

    /**
     * Called only after a successful load, so the adapter is attached once the profile content is
     * available.
     */
    public void setupTabs() {
        ProfileAdapter adapter = new ProfileAdapter(getSupportFragmentManager());
        tabLayout = findViewById(R.id.tab_layout_profile);
        viewPager = findViewById(R.id.pager_profile);
        viewPager.setAdapter(adapter);
        // Keeps up to two pages on each side of the current one alive instead of rebuilding them
        // on swipe.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);

        Typeface tf = FontCache.get("fonts/jf_flat_1.ttf", getApplicationContext());
        // TabLayout's first child is the strip holding one ViewGroup per tab, and each tab
        // contains a TextView; setupWithViewPager must run first so these tabs exist.
        ViewGroup tabLinearLayout = (ViewGroup) tabLayout.getChildAt(0);
        int tabCount = tabLinearLayout.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            ViewGroup vgTab = (ViewGroup) tabLinearLayout.getChildAt(i);
            int tabChildCount = vgTab.getChildCount();
            for (int j = 0; j < tabChildCount; j++) {
                View tabViewChild = vgTab.getChildAt(j);
                if (tabViewChild instanceof TextView) {
                    TextView textView = ((TextView) tabViewChild);
                    textView.setTypeface(tf);
                    textView.setTextSize(13);
                    textView.setCompoundDrawablePadding(3);
                    // The two known tab titles are matched by their literal text and get an icon
                    // on the right side; any other title gets only the font and size.
                    if (textView.getText().equals("معلومات الحساب")) {
                        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourcesCompat.getDrawable(getResources(), R.drawable.ic_man_user2, null), null);
                    } else if (textView.getText().equals("معلومات شخصية")) {
                        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourcesCompat.getDrawable(getResources(), R.drawable.edit_icon_contact2, null), null);
                    }
                }
            }
        }
    }

    @Override
    public ModelProfile.Content getData() {
        return content;
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Losing the connection at any time replaces this screen with Connectivity_Error, carrying
        // the original extras.
        if (!isConnected) {
            Intent intent = new Intent(getApplicationContext(), Connectivity_Error.class);
            intent.putExtra("activity", Profile.class.getName());
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void refresh_data(ModelProfile.Content data) {
        // An empty picture url falls back to a bundled drawable; both branches circle-crop the
        // image, cache it on disk and skip the memory cache.
        if (data.getPicture().isEmpty()) {
            Glide.with(this)
                    .asBitmap()
                    .load(R.drawable.kakashi_login)
                    .encodeFormat(Bitmap.CompressFormat.PNG)
                    .encodeQuality(100)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                    .apply(RequestOptions.circleCropTransform())
                    .placeholder(R.drawable.load)
                    .into(profileImage);
        } else {
            Glide.with(this)
                    .asBitmap()
                    .load(data.getPicture())
                    .encodeFormat(Bitmap.CompressFormat.PNG)
                    .encodeQuality(100)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                    .apply(RequestOptions.circleCropTransform())
                    .placeholder(R.drawable.load)
                    .into(profileImage);
        }

        // An empty display name falls back to the username.
        if (!data.getShowName().isEmpty()) {
            aliasText.setText(data.getShowName());
        } else {
            aliasText.setText(data.getUsername());
        }


        // Wraps the full name in parentheses, for example "Name" becomes "( Name )".
        fullnameText.setText(new StringBuilder("( ").append(data.getFullname()).append(" )").toString());


        // An empty cover url shows a gradient drawable instead; unlike the profile image, the
        // cover is not circle-cropped.
        if (data.getCover().isEmpty()) {
            coverImage.setImageResource(R.drawable.ic_darkmenu_gradient);
        } else {
            Glide.with(this)
                    .asBitmap()
                    .load(data.getCover())
                    .encodeFormat(Bitmap.CompressFormat.PNG)
                    .encodeQuality(100)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.load)
                    .into(coverImage);
        }
        //fill Parts ( Details Profile )
        lastVisitText.setText(data.getLastActive());
        sexText.setText(data.getSex());
        // Numeric fields are turned into strings first, since a bare int passed to setText would
        // be read as a string resource id.
        pointsText.setText(String.valueOf(data.getAcountPoints()));
        rankText.setText(data.getRank());
        joinUsText.setText(data.getJoindeUs());
        favoritesText.setText(String.valueOf(data.getNumberFavorites()));
        doneText.setText(String.valueOf(data.getNumberDone()));
        ratingText.setText(String.valueOf(data.getNumberRating()));
        // Each refresh also rewrites the stored login data from this content.
        saveLoginPrefs(data);
    }

    /**
     * While storage read permission is missing, this call only asks for it (request code 1) and
     * opens no picker, so the user has to tap again after granting it.
     */
    public final void openPicker(int requestCode) {
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    1
            );
        } else {
            // ACTION_PICK on the external image store, wrapped in a chooser; the result comes back
            // to onActivityResult with the given request code.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(Intent.createChooser(intent, "قم باختيار صورة : "), requestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, a cancelled pick or a missing uri shows the same error toast and
        // stops.
        if (!(requestCode == profileRequestCode || requestCode == coverRequestCode) || resultCode != RESULT_OK || data == null || data.getData() == null) {
            Toast.makeText(this, "حصل خطأ أثناء محاول رفع الصورة يرجى المحاولة من جديد.", Toast.LENGTH_LONG).show();
            return;
        }
        Uri uri = data.getData();
        if (uri.getPath() == null) {
            Toast.makeText(this, "حصل خطأ أثناء محاول رفع الصورة يرجى المحاولة من جديد.", Toast.LENGTH_LONG).show();
            return;
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        // Resolves the picked uri to a file path through the MediaStore DATA column; the cursor is
        // closed on both the error path and the success path.
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            Toast.makeText(this, "حصل خطأ أثناء محاول رفع الصورة يرجى المحاولة من جديد.", Toast.LENGTH_LONG).show();
            return;
        }
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        // A provider without the file path column gives -1.
        if (column_index == -1 || !cursor.moveToFirst()) {
            cursor.close();
            Toast.makeText(this, "حصل خطأ أثناء محاول رفع الصورة يرجى المحاولة من جديد.", Toast.LENGTH_LONG).show();
            return;
        }
        String imagePath = cursor.getString(column_index);
        File file = new File(imagePath);
        cursor.close();
        // File.length is 0 when the file does not exist or cannot be read, which the zero check
        // below catches.
        long imageSize = file.length();

        // The size is compared in MiB as a float. For example, 2,097,152 bytes gives exactly 2.0
        // and passes, while 2,200,000 bytes gives about 2.098 and is rejected.
        if (imageSize / (1024f * 1024) > 2) {
            Toast.makeText(this, "لم يتم رفع الصورة , يجب أن لا يتجاوز حجم الصورة 2MB.", Toast.LENGTH_LONG).show();
            return;
        }
        if (imageSize == 0) {
            Toast.makeText(this, "حصل خطأ أثناء محاول رفع الصورة يرجى المحاولة من جديد.", Toast.LENGTH_LONG).show();
            return;
        }

        // Shows the picked image right away as a preview; if the upload fails, UploadCallback
        // calls refresh_data to put the stored images back.
        if (requestCode == profileRequestCode) {
            Glide.with(this)
                    .asBitmap()
                    .load(uri)
                    .encodeFormat(Bitmap.CompressFormat.PNG)
                    .encodeQuality(100)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                    .apply(RequestOptions.circleCropTransform())
                    .placeholder(R.drawable.load)
                    .into(profileImage);
        } else if (requestCode == coverRequestCode) {
            Glide.with(this)
                    .asBitmap()
                    .load(uri)
                    .encodeFormat(Bitmap.CompressFormat.PNG)
                    .encodeQuality(100)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.load)
                    .into(coverImage);
        }
        // Kept as a float so UploadProgressListener's division yields a fractional percentage.
        float totalSize = imageSize;
        scrollInfo.setVisibility(View.GONE);
        progressAuth.setVisibility(View.VISIBLE);
        progressLayout.setBackgroundResource(R.drawable.bg_auth);
        progressBar.setVisibility(View.VISIBLE);
        authIcon.setVisibility(View.GONE);
        authText.setText(R.string.upload_picture);
        // The progress text is shown only during uploads; setDoneLoadProgress hides it again.
        progressText.setVisibility(View.VISIBLE);
        //Upload picture :
        Map<String, RequestBody> params = new HashMap<>();
        // Positional form fields: user id, token, and the request code that tells the server
        // whether this is the profile picture (1) or the cover (2).
        params.put("args[0]", RequestBody.create(MultipartBody.FORM, String.valueOf(content.getUserID())));
        params.put("args[1]", RequestBody.create(MultipartBody.FORM, content.getToken()));
        params.put("args[2]", RequestBody.create(MultipartBody.FORM, String.valueOf(requestCode)));

        // Streams the file and reports bytes written to UploadProgressListener, which turns them
        // into a percentage of totalSize.
        CountingFileRequestBody requestBody = new CountingFileRequestBody(
                file,
                URLConnection.guessContentTypeFromName(file.getName()),
                new UploadProgressListener(this, totalSize)
        );
        String filename = file.getName();
        // The server-side name is a prefix, the current millis, a random UUID and the original
        // extension. For example, "a.jpg" becomes "PROFILE_PICTURE_<millis>_<uuid>.jpg". The name
        // without a dot gets no extension.
        String extension = filename.lastIndexOf(".") == -1 ? "" : filename.substring(filename.lastIndexOf("."));
        MultipartBody.Part fileMultipartBody = MultipartBody.Part.createFormData(
                "attachement",
                (requestCode == profileRequestCode) ? new StringBuilder("PROFILE_PICTURE_").append(System.currentTimeMillis()).append("_").append(UUID.randomUUID()).append(extension).toString() : new StringBuilder("COVER_PICTURE_").append(System.currentTimeMillis()).append("_").append(UUID.randomUUID()).append(extension).toString(),
                requestBody
        );
        // The module and action names go as plain form parts next to the args map and the file
        // part; UploadCallback handles the reply.
        ApiClient.getSystemService()
                .upload_picture_profile(
                        RequestBody.create(MultipartBody.FORM, "member"),
                        RequestBody.create(MultipartBody.FORM, "upload_picture_profile"),
                        params,
                        fileMultipartBody
                )
                .enqueue(new UploadCallback(this, requestCode));

    }

    @Override
    public void onBackPressed() {
        // finish is called after the default back handling as well.
        super.onBackPressed();
        finish();
    }

    @Override
    public void setDataLoadProgress() {
        progressAuth.setVisibility(View.VISIBLE);
        progressLayout.setBackgroundResource(R.drawable.bg_auth);
        progressBar.setVisibility(View.VISIBLE);
        authIcon.setVisibility(View.GONE);
        authText.setText(R.string.login_activity_auth);
    }

    @Override
    public void setDoneLoadProgress() {
        progressBar.setVisibility(View.GONE);
        progressLayout.setBackgroundResource(R.drawable.bg_auth_success);
        authIcon.setVisibility(View.VISIBLE);
        authText.setText(R.string.profile_activity_done);
        progressText.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * function save state ( login )
     *
     * @param content contain data
     */
    public void saveLoginPrefs(ModelProfile.Content content) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(Login.loginStateKey, true);
        editor.putString(Login.mailLoginKey, content.getMail());
        editor.putString(Login.usernameLoginKey, content.getUsername());
        editor.putInt(Login.useridLoginKey, content.getUserID());
        // The token and picture are written only when they are non-empty, so otherwise the values
        // already stored are kept; mail, username and user id are always overwritten.
        if (!content.getToken().isEmpty()) {
            editor.putString(Login.tokenLoginKey, content.getToken());
        }
        if (!content.getPicture().isEmpty()) {
            editor.putString(Login.pictureLoginKey, content.getPicture());
        }
        editor.apply();
    }

    /**
     * function clear preferences of ( login state )
     */
    public void clearLoginPrefs() {
        SharedPreferences.Editor editor = prefs.edit();
        // The flag is set to false explicitly rather than removed, and apply writes
        // asynchronously.
        editor.putBoolean(Login.loginStateKey, false);
        editor.remove(Login.mailLoginKey);
        editor.remove(Login.usernameLoginKey);
        editor.remove(Login.useridLoginKey);
        editor.remove(Login.tokenLoginKey);
        editor.remove(Login.pictureLoginKey);
        editor.apply();
    }

}
