/*
 * Offers a share chooser for one link and one image across Facebook, Twitter, WhatsApp and
 * Google+, and reports each outcome to an IShareProvider listener. share stores the calling
 * activity and listener in fields, then shows a CustomDialog with four fixed entries, and the
 * chosen position picks a flow. The Twitter, WhatsApp and Google+ flows first download the image
 * on a background task with saveFile to one fixed file on external storage. Each then starts its
 * composer with startActivityForResult under its own request code. The host activity must forward
 * its onActivityResult here, where each request code is routed to a handler that turns the result
 * into an onSuccess, onCancel or onError call with an icon id and a message.
 */
package it.belnovia.mysharelibrary;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.plus.PlusShare;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

public class ShareProvider {

    /**
     * Set by share on each call and used by every later flow and result handler to resolve
     * resources and start activities; it is null until share runs, so results should not be
     * forwarded before then.
     */
    public Activity mActivity;
    private static final String TAG = "ShareProvider";
    /**
     * Key and secret given to the constructor; shareOnTwitter builds a TwitterAuthConfig from them
     * each time Twitter is chosen.
     */
    private String TWITTER_SECRET;
    private String TWITTER_KEY;
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them, so each
     * one must be different from the others.
     */
    private static final int WHATSAPP_COMPOSER_REQUEST_CODE = 101;
    private static final int TWEET_COMPOSER_REQUEST_CODE = 100;
    private static final int FACEBOOK_COMPOSER_REQUEST_CODE = 64207;
    private static final int GOOGLEPLUS_COMPOSER_REQUEST_CODE = 102;
    /**
     * These equal Activity.RESULT_CANCELED (0) and Activity.RESULT_OK (-1), so manageTwitterResult
     * maps outcomes the same way the Google+ handler does.
     */
    private static final int TWEET_CANCEL_RESULT_CODE = 0;
    private static final int TWEET_SUCCESS_RESULT_CODE = -1;
    private static final int WHATSAPP_ERROR_RESULT_CODE = 0;
    /**
     * Built in createFbManager each time Facebook is picked; while it is null,
     * manageFacebookResult drops the result.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    private static final String PENDING_PUBLISH_KEY = "pending_publish";
    /**
     * The login callback in createFbManager clears this flag and shouldImplicitlyPublish when
     * login is cancelled or fails.
     */
    private boolean pendingPublish;
    private static final String IMPLICIT_PUBLISH_KEY = "implicitly_publish";
    private boolean shouldImplicitlyPublish = true;
    /**
     * Replaced on every share call; each callback site checks it for null, so a null listener just
     * means no outcome is reported.
     */
    IShareProvider iShareProvider = null;
    private static final String ADDITIONAL_PERMISSIONS = "publish_actions";

    /**
     * Only stores the Twitter credentials; no SDK is initialized until a network is chosen.
     */
    public ShareProvider(String TWITTER_KEY, String TWITTER_SECRET) {
        this.TWITTER_KEY = TWITTER_KEY;
        this.TWITTER_SECRET = TWITTER_SECRET;
    }

    /**
     * Must be called from the host activity's onActivityResult with its arguments unchanged. For
     * example, a tweet finished with result -1 arrives as request code 100, reaches
     * manageTwitterResult and is reported as success.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TWEET_COMPOSER_REQUEST_CODE:
                manageTwitterResult(resultCode);
                break;
            case WHATSAPP_COMPOSER_REQUEST_CODE:
                manageWhatsAppResult(resultCode);
                break;
            case GOOGLEPLUS_COMPOSER_REQUEST_CODE:
                manageGooglePlusResult(resultCode);
                break;
            default:
                // Every request code other than the three composer codes goes to the Facebook
                // callback manager, once createFbManager has built it. Keep the composer codes
                // distinct from each other and from the Facebook one.
                manageFacebookResult(requestCode, resultCode, data);
                break;
        }

    }

    /**
     * RESULT_OK gives onSuccess, RESULT_CANCELED gives onCancel, and any other code gives onError,
     * each with the googleplusimg drawable id and a message looked up by resource name. Those
     * drawable and string names must exist in the app, because getIdentifier returns 0 for a
     * missing name and getString then throws.
     */
    private void manageGooglePlusResult(int resultCode) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (iShareProvider != null) {
                    iShareProvider.onSuccess(mActivity.getResources().getIdentifier("googleplusimg", "drawable", mActivity.getPackageName()),
                            mActivity.getResources().getString(
                                    mActivity.getResources().getIdentifier("post_sended_successfully", "string", mActivity.getPackageName())));
                }
                break;
            case Activity.RESULT_CANCELED:
                if (iShareProvider != null) {
                    iShareProvider.onCancel(mActivity.getResources().getIdentifier("googleplusimg", "drawable", mActivity.getPackageName()),
                            mActivity.getResources().getString(
                                    mActivity.getResources().getIdentifier("post_canceled", "string", mActivity.getPackageName())));
                }
                break;
            default:
                if (iShareProvider != null) {
                    iShareProvider.onError(mActivity.getResources().getIdentifier("googleplusimg", "drawable", mActivity.getPackageName()),
                            mActivity.getResources().getString(
                                    mActivity.getResources().getIdentifier("post_sended_Error", "string", mActivity.getPackageName())));
                }
                break;
        }
    }

    /**
     * Passes the result to the Facebook callback manager, which invokes the login or ShareDialog
     * callbacks that createFbManager registered on it.
     */
    private void manageFacebookResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void manageWhatsAppResult(int resultCode) {

    }

    /**
     * Same mapping as the Google+ handler but keyed on the Twitter constants: -1 is success, 0 is
     * cancel and anything else is an error, each reported with the twitterimg drawable.
     */
    private void manageTwitterResult(int resultCode) {
        switch (resultCode) {
            case TWEET_SUCCESS_RESULT_CODE:
                if (iShareProvider != null) {
                    iShareProvider.onSuccess(mActivity.getResources().getIdentifier("twitterimg", "drawable", mActivity.getPackageName()),
                            mActivity.getResources().getString(
                                    mActivity.getResources().getIdentifier("post_sended_successfully", "string", mActivity.getPackageName())));
                }
                break;
            case TWEET_CANCEL_RESULT_CODE:
                if (iShareProvider != null) {
                    iShareProvider.onCancel(mActivity.getResources().getIdentifier("twitterimg", "drawable", mActivity.getPackageName()),
                            mActivity.getResources().getString(
                                    mActivity.getResources().getIdentifier("post_canceled", "string", mActivity.getPackageName())));
                }
                break;
            default:
                if (iShareProvider != null) {
                    iShareProvider.onError(mActivity.getResources().getIdentifier("twitterimg", "drawable", mActivity.getPackageName()),
                            mActivity.getResources().getString(
                                    mActivity.getResources().getIdentifier("post_sended_Error", "string", mActivity.getPackageName())));
                }
                break;
        }
    }

    /**
     * Stores the activity and listener, then shows the chooser. The order of the list fixes what
     * each dialog position means: 0 is Facebook, 1 Twitter, 2 WhatsApp and 3 Google+. Adding or
     * reordering items means the switch below must change to match.
     */
    public void share(final Activity activity, IShareProvider iShare, final String contentURL,
                      final String imageURL) {


        mActivity = activity;
        iShareProvider = iShare;
        ArrayList<SocialItem> lista = new ArrayList<>();


        SocialItem face = new SocialItem();
        face.setSocialText("facebook");
        face.setSocialImageId(
                mActivity.getResources().getIdentifier("facebookimg", "drawable",
                        mActivity.getPackageName()));
        // Colors are ARGB hex strings with full alpha; each drawable id comes from a resource name
        // and is 0 when that name is absent.
        face.setSocialBackColor("#FF364C8D");
        lista.add(face);

        SocialItem twit = new SocialItem();
        twit.setSocialText("twitter");
        twit.setSocialImageId(
                mActivity.getResources().getIdentifier("twitterimg", "drawable",
                        mActivity.getPackageName()));
        twit.setSocialBackColor("#FF259EE8");
        lista.add(twit);

        SocialItem whats = new SocialItem();
        whats.setSocialText("whatsapp");
        whats.setSocialImageId(
                mActivity.getResources().getIdentifier("whatsappimg", "drawable",
                        mActivity.getPackageName()));
        whats.setSocialBackColor("#FF30B428");
        lista.add(whats);

        SocialItem gooplus = new SocialItem();
        gooplus.setSocialText("google +");
        gooplus.setSocialImageId(
                mActivity.getResources().getIdentifier("googleplusimg", "drawable",
                        mActivity.getPackageName()));
        gooplus.setSocialBackColor("#FFE8352C");
        lista.add(gooplus);


        final CustomDialog mCustomDialog = new CustomDialog(Typeface.DEFAULT, lista, mActivity);
        // The listener runs when the dialog closes. A position outside 0 to 3 matches no case, and
        // nothing is shared.
        mCustomDialog.showShareList(mActivity, new ICustomDialogListener() {

            @Override
            public void CustomDialogClosed(Object sender, CustomDialogEventArgs args) {
                switch (args.mPosition) {
                    case 0:
                        // facebook
                        createFbManager();
                        // createFbManager must run first, because it creates the shareDialog and
                        // the callback manager that this call and later results rely on. The image
                        // goes to Facebook as a URL, so nothing is downloaded for this network.
                        shareDialog.show(getLinkContent(contentURL, imageURL));
                        break;
                    case 1:
                        // twitter
                        shareOnTwitter(contentURL, imageURL);
                        break;
                    case 2:
                        // whatsapp
                        shareOnWhatsApp(contentURL, imageURL);

                        break;
                    case 3:
                        // gooplus
                        shareOnGooglePlus(contentURL, imageURL);
                        break;
                }
            }
        }, "");

    }

    /**
     * Downloads the image in the background, then opens the Google+ share builder with the link as
     * its text. Unlike the Twitter and WhatsApp flows, it shows no progress dialog.
     */
    private void shareOnGooglePlus(final String contentURL, final String imageURL) {
        new AsyncTask<String, Void, Integer>() {
            // Runs off the UI thread, so the network read in saveFile does not block it;
            // onPostExecute then runs on the UI thread, where activities can be started.
            protected Integer doInBackground(String... params) {
                return saveFile(params[0]);
            }

            protected void onPostExecute(Integer integer) {
                try {
                    // The image saveFile downloaded, as for Twitter and WhatsApp; none when it failed.
                    File myImageFile = new File(Environment.getExternalStorageDirectory(), "img_share.jpg");
                    Uri myImageUri = integer == -1 ? null : Uri.fromFile(myImageFile);
                    Intent shareIntent = new PlusShare.Builder(mActivity).setType("image/*")
                            .setText(contentURL).setStream(myImageUri)
                            .getIntent();
                    mActivity.startActivityForResult(shareIntent, GOOGLEPLUS_COMPOSER_REQUEST_CODE);
                } catch (Exception e) {
                    // Any exception while building or starting the intent is reported as an error
                    // with the generic error string.
                    if (iShareProvider != null) {
                        iShareProvider.onError(mActivity.getResources().getIdentifier("googleplusimg", "drawable", mActivity.getPackageName()),
                                mActivity.getResources().getString(
                                        mActivity.getResources().getIdentifier("post_sended_Error", "string", mActivity.getPackageName())));
                    }
                }
            }
        }.execute(imageURL);
    }

    /**
     * Downloads the image, then sends an ACTION_SEND intent limited to the WhatsApp package. The
     * image goes as EXTRA_STREAM when it was saved, and only the text goes otherwise.
     */
    private void shareOnWhatsApp(final String contentURL, final String imageURL) {

        AsyncTask<String, Void, Integer> asyncTask = new AsyncTask<String, Void, Integer>() {

            // Created in the field initializer, so it is tied to whichever activity mActivity
            // holds when the task object is built.
            private ProgressDialog dialog = new ProgressDialog(
                    mActivity);

            // Shown before the download and made non-cancelable, so the user cannot dismiss it
            // while saveFile runs; onPostExecute dismisses it before choosing what to send.
            protected void onPreExecute() {
                this.dialog.show();
                this.dialog.setCancelable(false);
                this.dialog.setCanceledOnTouchOutside(false);
            }

            protected Integer doInBackground(String... params) {
                return saveFile(params[0]);
            }


            // Dismisses the progress dialog, then branches on the saveFile result: -1 means
            // failure and 0 means the file is complete.
            protected void onPostExecute(Integer integer) {
                if (this.dialog != null) {
                    this.dialog.dismiss();
                }
                Log.d("integer", Integer.toString(integer));
                // the image could not be saved: share the text only
                if (integer == -1) {
                    try {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setPackage("com.whatsapp");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, contentURL);
                        shareIntent.setType("text/plain");
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // If no activity can take the intent, startActivityForResult throws, and
                        // the catch reports the fixed text.
                        mActivity.startActivityForResult(shareIntent, WHATSAPP_COMPOSER_REQUEST_CODE);

                    } catch (Exception e) {
                        if (iShareProvider != null) {
                            iShareProvider.onError(
                                    mActivity.getResources().getIdentifier("whatsapp", "drawable", mActivity.getPackageName()),
                                    "WhatsApp NOT installed");
                        }

                    }
                } else {
                    try {


                        // Same path saveFile wrote to; its file URI is attached as the stream,
                        // with the read-permission flag added to the intent.
                        File myImageFile = new File(Environment.getExternalStorageDirectory(), "img_share.jpg");
                        Log.d("path get", myImageFile.toString());
                        Uri myImageUri = Uri.fromFile(myImageFile);
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setPackage("com.whatsapp");

                        shareIntent.putExtra(Intent.EXTRA_TEXT, contentURL);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, myImageUri);
                        shareIntent.setType("image/*");
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        mActivity.startActivityForResult(shareIntent, WHATSAPP_COMPOSER_REQUEST_CODE);
                    } catch (Exception e) {
                        if (iShareProvider != null) {
                            iShareProvider.onError(
                                    mActivity.getResources().getIdentifier("whatsapp", "drawable", mActivity.getPackageName()),
                                    "WhatsApp NOT installed");
                        }

                    }


                }
            }
        };

        asyncTask.execute(imageURL);
    }

    /**
     * Sets up Fabric with a Twitter kit built from the constructor's key and secret. It then
     * downloads the image and opens the tweet composer with the link, adding the image only when
     * the download worked.
     */
    private void shareOnTwitter(final String contentURL, final String imageURL) {


        final TwitterAuthConfig authConfig =
                new TwitterAuthConfig(
                        TWITTER_KEY,
                        TWITTER_SECRET);

        // Runs on every Twitter share, before TweetComposer is used.
        Fabric.with(mActivity, new Twitter(authConfig));

        AsyncTask<String, Void, Integer> asyncTask = new AsyncTask<String, Void, Integer>() {

            private ProgressDialog dialog = new ProgressDialog(
                    mActivity);

            protected void onPreExecute() {
                this.dialog.show();
                this.dialog.setCancelable(false);
                this.dialog.setCanceledOnTouchOutside(false);
            }

            protected Integer doInBackground(String... params) {
                return saveFile(params[0]);
            }


            protected void onPostExecute(Integer integer) {
                if (this.dialog != null) {
                    this.dialog.dismiss();
                }
                Log.d("integer", Integer.toString(integer));
                // the image could not be saved: tweet the link only
                if (integer == -1) {
                    try {
                        // new URL throws for a malformed contentURL; the catch sends the exception
                        // text to onError instead of a string resource.
                        Intent intent = new TweetComposer.Builder(mActivity)
                                .url(new URL(contentURL)).createIntent();

                        mActivity.startActivityForResult(intent,
                                TWEET_COMPOSER_REQUEST_CODE);
                    } catch (Exception e) {
                        if (iShareProvider != null) {
                            iShareProvider.onError(
                                    mActivity.getResources().getIdentifier("twitterimg", "drawable", mActivity.getPackageName()),
                                    e.toString());
                        }

                    }
                } else {
                    // Reads the file saveFile has just written; a result of 0 means the copy
                    // finished and both streams were closed.
                    File myImageFile = new File(Environment.getExternalStorageDirectory(), "img_share.jpg");
                    Log.d("path get", myImageFile.toString());
                    Uri myImageUri = Uri.fromFile(myImageFile);

                    try {

                        Intent intent = new TweetComposer.Builder(mActivity)
                                .url(new URL(contentURL))
                                .image(myImageUri).createIntent();
                        mActivity.startActivityForResult(intent,
                                TWEET_COMPOSER_REQUEST_CODE);
                    } catch (Exception e) {
                        if (iShareProvider != null) {
                            iShareProvider.onError(
                                    mActivity.getResources().getIdentifier("twitterimg", "drawable", mActivity.getPackageName()),
                                    e.toString());
                        }

                    }


                }
            }
        };

        asyncTask.execute(imageURL);
    }



    private void saveImageOnSDCard() {


    }


    /**
     * Initializes the Facebook SDK and builds a new callback manager on each call. It registers a
     * login callback and a share callback on that manager, then creates the ShareDialog that share
     * shows.
     */
    private void createFbManager() {


        FacebookSdk.sdkInitialize(mActivity);
        callbackManager = CallbackManager.Factory.create();

        // On login success this calls AccessToken.getCurrentAccessToken; cancel and error both go
        // through handleError, which clears the two publish flags.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken.getCurrentAccessToken();
            }

            @Override
            public void onCancel() {
                handleError();
            }

            @Override
            public void onError(FacebookException exception) {
                handleError();
            }

            private void handleError() {
                shouldImplicitlyPublish = false;
                pendingPublish = false;

            }
        });

        // Maps the share dialog's outcome to the listener with the facebookimg drawable; errors
        // carry the exception text rather than a string resource.
        FacebookCallback<Sharer.Result> callback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onCancel() {
                Log.d(TAG, "Canceled");
                if (iShareProvider != null) {
                    iShareProvider.onCancel(mActivity.getResources().getIdentifier("facebookimg", "drawable", mActivity.getPackageName()),
                            mActivity.getResources().getString(
                                    mActivity.getResources().getIdentifier("post_canceled", "string", mActivity.getPackageName())));
                }
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, String.format("Error: %s", error.toString()));
                if (iShareProvider != null) {
                    iShareProvider.onError(
                            mActivity.getResources().getIdentifier("facebookimg", "drawable", mActivity.getPackageName()),
                            error.toString());
                }
            }

            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d(TAG, "Success!");
                if (iShareProvider != null) {
                    iShareProvider.onSuccess(
                            mActivity.getResources().getIdentifier("facebookimg", "drawable", mActivity.getPackageName()),
                            mActivity.getResources().getString(
                                    mActivity.getResources().getIdentifier("post_sended_successfully", "string", mActivity.getPackageName())));
                }
            }
        };

        shareDialog = new ShareDialog(mActivity);
        // Registering on the same manager links this dialog to manageFacebookResult, which feeds
        // the manager its activity results.
        shareDialog.registerCallback(callbackManager, callback);

    }


    /**
     * Builds link content from the two strings; Uri.parse does not check the format of either one.
     */
    private ShareLinkContent getLinkContent(String contentURL, String imageURL) {
        return new ShareLinkContent.Builder()
                .setContentUrl(
                        Uri.parse(contentURL))
                .setImageUrl(Uri.parse(imageURL))
                .build();
    }


    /**
     * Downloads the image to img_share.jpg on external storage.
     * Returns 0 when the image was saved, -1 on failure.
     */
    public Integer saveFile(String imageURL) {
        // Any exception, from a malformed URL to a failed write, lands in the outer catch and
        // becomes -1; the nested finally blocks close the streams first.
        try {
            URL myURL = new URL(imageURL);
            InputStream input = myURL.openStream();

            try {
                // The Twitter, WhatsApp and Google+ flows all read this one fixed name, so each
                // download replaces the image from the one before.
                File filepath = new File(Environment.getExternalStorageDirectory(), "img_share.jpg");

                // remove any previously shared image
                if (filepath.exists()) {

                    filepath.delete();
                    Log.d("immagine cancellato", "ok");


                }

                // Creates the file at the path that was just cleared; failure to open it throws
                // into the outer catch.
                OutputStream output = new FileOutputStream(filepath);

                try {
                    byte[] buffer = new byte[1024];

                    int bytesRead;

                    // read returns -1 at the end of the stream, which ends the loop. For example,
                    // a 2500-byte image is copied in chunks of 1024, 1024 and 452 bytes.
                    while ((bytesRead = input.read(buffer, 0, buffer.length)) >= 0) {

                        output.write(buffer, 0, bytesRead);


                    }
                } finally {
                    output.close();
                }
            } finally {
                input.close();
            }

            // Reached only after both streams have closed without an exception.
            return 0;

        } catch (Exception e) {
            Log.d("error_in_save", e.toString());
            return -1;
        }
    }


}
