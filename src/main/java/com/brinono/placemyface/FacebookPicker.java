package com.brinono.placemyface;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.brinono.placemyface.facebook.FBAlbum;
import com.brinono.placemyface.facebook.FBAlbumArrayAdapter;
import com.brinono.placemyface.facebook.FBPhoto;
import com.brinono.placemyface.facebook.FBPhotoArrayAdapter;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPicker extends Activity implements FacebookCallback<LoginResult> {

    private LinearLayout mProgressOverlay;
    private ListView mAlbumsList;
    private GridView mPhotosGrid;

    private CallbackManager callbackManager;
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags and features must be set before setContentView; requestWindowFeature after
        // content is set throws.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_fb_photo_picker);
        /**
         * Find view by id's
         */
        mAlbumsList = (ListView) findViewById(R.id.listView_albums);
        mPhotosGrid = (GridView) findViewById(R.id.gridView_photos);
        mProgressOverlay = (LinearLayout) findViewById(R.id.progress_overlay);
        // The overlay stays up until the album list has been filled. It is also left visible if
        // login fails or is cancelled.
        mProgressOverlay.setVisibility(View.VISIBLE);

        // Starts the login flow; albums are loaded only once login succeeds, in onSuccess.
        getPhotos();
    }

    /**
     * Logs the SHA digest of each signing certificate in Base64, then initializes the SDK once. If
     * the package or the algorithm is missing, nothing is logged but initialization still runs.
     */
    public void init() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.brinono.placemyface", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                //Log key hash.
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(this);
        }
    }

    /**
     * Registering the callback before logging in lets the login result reach onSuccess, onError or
     * onCancel once onActivityResult forwards it.
     */
    public void getPhotos() {
        init();
        FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.setApplicationName("PlaceMyFace");

        callbackManager = CallbackManager.Factory.create();


        LoginManager.getInstance().registerCallback(callbackManager, this);
        LoginManager.getInstance().logInWithReadPermissions(
                this,
                Arrays.asList("user_photos"));

    }

    @Override
    public void onSuccess(final LoginResult result) {
        // Lifts all thread checks on the UI thread; the blocking Graph calls below (executeAndWait
        // in parseAlbums and in the album click) run on threads of their own.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        Bundle params = new Bundle();
        params.putString("fields", "id,name,count,cover_photo");
        new GraphRequest(
                result.getAccessToken(),
                "/me/albums",
                params,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(final GraphResponse response) {
                        // The albums and their covers are read off the UI thread, and the list is
                        // filled on it.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // parseAlbums blocks while it fetches every cover URL, so the list
                                    // appears only after all cover requests have returned.
                                    final List<FBAlbum> fbAlbums = parseAlbums(result, response);
                                    /*
                                    Set FBAlbums to the List
                                     */
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mAlbumsList.setAdapter(new FBAlbumArrayAdapter(FacebookPicker.this, 0, fbAlbums));
                                            mAlbumsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> listAdapter, View listView, int listPosition, long id) {
                                                    // Albums and photos share the screen by visibility;
                                                    // onBackPressed reverses this swap.
                                                    mAlbumsList.setVisibility(View.INVISIBLE);
                                                    mPhotosGrid.setVisibility(View.VISIBLE);

                                                    // get the clicked album
                                                    final FBAlbum album = (FBAlbum) mAlbumsList.getItemAtPosition(listPosition);
                                                    loadPhotos(result, album);

                                                }
                                            });
                                            // Reached only if parsing succeeded; on a JSON error the overlay keeps
                                            // covering the screen.
                                            mProgressOverlay.setVisibility(View.GONE);
                                        }
                                    });
                                } catch (Exception e) {
                                    Log.e("Error", "Error parse json", e);
                                }
                            }
                        }).start();
                    }
                }
        ).executeAsync();
    }

    @Override
    public void onBackPressed() {
        // Back first returns from the photo grid to the album list, and leaves the activity only
        // when the albums are showing.
        if (mPhotosGrid.getVisibility() == View.VISIBLE) {
            mPhotosGrid.setVisibility(View.INVISIBLE);
            mAlbumsList.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Reads the album's photos off the UI thread and fills the grid on it; a picked photo is
     * downloaded and handed back in the "path" extra.
     */
    private void loadPhotos(final LoginResult result, final FBAlbum album) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle params = new Bundle();
                    params.putString("fields", "images");
                    /* make the API call */
                    GraphResponse response = new GraphRequest(
                            result.getAccessToken(),
                            "/" + album.getAlbumId() + "/photos",
                            params,
                            HttpMethod.GET
                    ).executeAndWait();

                    final List<FBPhoto> photos = parsePhotos(response);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mPhotosGrid.setAdapter(new FBPhotoArrayAdapter(FacebookPicker.this, 0, photos));
                            //wait for the user to pick a photo
                            mPhotosGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    final FBPhoto photo = (FBPhoto) mPhotosGrid.getItemAtPosition(position);

                                    progress = new ProgressDialog(FacebookPicker.this);
                                    progress.setMessage("Processing...");
                                    progress.setTitle("");
                                    progress.show();
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The download runs off the UI thread; the result is
                                            // posted back to the UI thread because it touches
                                            // the dialog and finishes the activity.
                                            final File downloadFile = App.get().getDownloader().downloadFile(null, FacebookPicker.this, photo.getUrl(), getFilesDir().toString()  + "/facebook_picked", true);
                                            // finish activity
                                            FacebookPicker.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The caller reads the picked file from the "path"
                                                    // extra.
                                                    Intent intent = new Intent();
                                                    intent.putExtra("path", downloadFile.getAbsolutePath());
                                                    setResult(Activity.RESULT_OK, intent);
                                                    progress.dismiss();
                                                    FacebookPicker.this.finish();
                                                }
                                            });
                                        }
                                    }).start();

                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    Log.e("error", "error parse photos", e);
                    // progress is null until a photo has been picked at least
                    // once.
                    if (progress != null) {
                        progress.dismiss();
                    }
                }
            }
        }).start();
    }

    /**
     * Reads only the entries of this response's data array, and never asks for further pages. A
     * photo with no "images" entry throws and discards the whole list.
     */
    private List<FBPhoto> parsePhotos(GraphResponse response) throws JSONException {
        List<FBPhoto> fbPhotos = new ArrayList<>();
        JSONArray jsonPhotosArray = response.getJSONObject().getJSONArray("data");
        for (int i = 0; i < jsonPhotosArray.length(); i++) {
            JSONObject jsonPhoto = (JSONObject) jsonPhotosArray.get(i);

            // The first image entry supplies the URL.
            JSONObject imageObject = jsonPhoto.getJSONArray("images").getJSONObject(0);

            FBPhoto photo = new FBPhoto();

            /* use the source of the first image as the photo url */
            photo.setUrl(imageObject.getString("source"));
            fbPhotos.add(photo);
        }
        return fbPhotos;
    }

    /**
     * Takes a GraphResponse and uses it to fill in a List<FBAlbum> with
     * FBAlbum objects. Also makes GraphRequests to find cover photos for the
     * albums.
     *
     * @param result
     * @param response
     * @return A list of albums belonging to the signed in user.
     * @throws JSONException
     */
    protected List<FBAlbum> parseAlbums(final LoginResult result, final GraphResponse response) throws JSONException {

        /* Create new list to place the FBAlbum objects */
        List<FBAlbum> fbAlbums = new ArrayList<>();

        JSONArray jsonAlbumsArray = response.getJSONObject().getJSONArray("data");
        for (int i = 0; i < jsonAlbumsArray.length(); i++) {
            JSONObject jsonAlbumObject = (JSONObject) jsonAlbumsArray.get(i);

            // create a new FBAlbum to hold our album data
            FBAlbum fbAlbum = new FBAlbum();
            // Fields are set in order, so a missing cover_photo leaves only the cover unset; the
            // album is still added with its name, id and count.
            try {
                fbAlbum.setCount(jsonAlbumObject.getInt("count"));
                fbAlbum.setName(jsonAlbumObject.getString("name"));
                fbAlbum.setAlbumId(jsonAlbumObject.getString("id"));
                fbAlbum.setCoverPhotoId(jsonAlbumObject.getJSONObject("cover_photo").getString("id"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            fbAlbums.add(fbAlbum);
        }
        /*
         We will send our GraphRequests as a Batch Request. To get the cover
         photos for the albums we must find the url link for the cover photos
         by doing a new GraphRequest and set the cover to the url from the
         response.
         */
        GraphRequestBatch batch = new GraphRequestBatch();
        // One cover request per album; all are sent together as a single batch.
        for (FBAlbum fbAlbum : fbAlbums) { // iterate through the albums and find their cover photos
            Bundle params = new Bundle();
            // With redirect=false the picture endpoint returns JSON holding data.url instead of
            // redirecting to the image bytes.
            params.putString("redirect", "false");
            GraphRequest coverRequest = new GraphRequest(
                    result.getAccessToken(),
                    "/" + fbAlbum.getCoverPhotoId() + "/picture",
                    params,
                    HttpMethod.GET
            );
            // The tag ties each response back to its album, so the results are matched by tag, not
            // by position.
            coverRequest.setTag(fbAlbum);
            batch.add(coverRequest);
        }

        /*
         Execute batch request and wait for all responses.
         */
        List<GraphResponse> batchResponses = batch.executeAndWait();

        for (GraphResponse graphResponse : batchResponses) { // Get the url of the cover photo and put it as the album's cover photo
            // A failed or malformed cover response is only logged, and that album keeps no cover
            // URL.
            try {
                JSONObject json = graphResponse.getJSONObject();
                JSONObject data = json.getJSONObject("data");
                FBAlbum fbAlbum = (FBAlbum) (graphResponse.getRequest().getTag());
                fbAlbum.setCoverPhoto(data.getString("url"));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return fbAlbums;
    }

    @Override
    public void onError(FacebookException e) {
        // Only a toast is shown; the activity stays open behind the progress overlay.
        Toast.makeText(this, "failed to login in facebook", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Login results arrive through this forwarding; without it, none of the login callbacks
        // would fire.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

}
