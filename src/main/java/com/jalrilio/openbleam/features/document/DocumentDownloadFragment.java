/*
 * Shows a dialog that downloads a store document through OpenBleamStore and then opens it, or only
 * shows progress while something is uploaded. An init method sets the activity, file name and
 * link. execute then starts the download with a callback that moves the dialog between
 * downloading, error and closed states. When a cached copy is opened at once through onUpdate, the
 * task reference is dropped so that closing the dialog or stopping the fragment no longer cancels
 * it. onFinish can then post a notification if the file changed, and its dismiss action is handled
 * by DocumentIntentService.
 */
package com.jalrilio.openbleam.features.document;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.DialogFragment;

import com.jalrilio.filedownloader.Callback;
import com.jalrilio.filedownloader.FileDownloadError;
import com.jalrilio.filedownloader.FileDownloadTask;
import com.jalrilio.filedownloader.FileDownloader;
import com.jalrilio.filedownloader.FileDownloaderFileProvider;
import com.jalrilio.filedownloader.Result;
import com.jalrilio.mdk.adele.Adele;
import com.jalrilio.mdk.adele.Logger;
import com.jalrilio.openbleam.features.utils.ActivityUtilsKt;
import com.jalrilio.openbleam.services.common.OpenBleamServices;
import com.jalrilio.openbleam.services.common.utils.NotificationUtils;
import com.jalrilio.openbleam.services.store.OpenBleamStore;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Dialog that downloads a store document and then opens it, or only shows upload progress. One of
 * the init methods must run before the download starts, because mActivity opens the file and
 * posts the update notification.
 */
public class DocumentDownloadFragment extends DialogFragment {

    private static final Logger LOG = Adele.getLogger(DocumentDownloadFragment.class.getName());

    /**
     * Used to start the viewer, to build the content URI and to post the notification, so it must
     * be set before execute or the notification runs.
     */
    private Activity mActivity;
    private String mDocumentName;
    private String mWorkspace;
    private String mTenant;
    /**
     * Kept so that closeDialog and onStop can cancel the download. It is set to null in onUpdate
     * so that the background update is no longer cancelled.
     */
    private FileDownloadTask mFileDownloadTask;

    /**
     * Read in onCreate, so a change must happen before the fragment is created.
     */
    private int mTheme = R.style.OpenBleamDialog;
    private int mTextViewProgressText = R.string.document_download_dialog_progress_loading;
    private boolean mProgressBarIndeterminate = false;
    private boolean mButtonEnabled = true;
    private boolean mSendUpdateNotification = true;

    private TextView mTextViewName;
    private ProgressBar mProgressBar;
    private TextView mTextViewProgress;
    private Button mButton;

    /**
     * mTargetFileLink is filled by initData or by initTargetFile. mTargetFileName is shown as the
     * dialog header and is passed to the download as the local file name.
     */
    private String mPath;
    private String mTargetFileName;
    private String mTargetFileLink;

    public static DocumentDownloadFragment newInstance() {
        return new DocumentDownloadFragment();
    }

    /**
     * Builds the link from a document name and an optional workspace. A null workspace selects the
     * organization path.
     */
    @Deprecated
    public void init(Activity activity,
					 String name,
					 String workspace,
					 String tenant) {
        this.mActivity = activity;
        this.mDocumentName = name;
        this.mWorkspace = workspace;
        this.mTenant = tenant;
        initData();
    }

    /**
     * Builds the link from a URL-encoded store path. mDocumentName stays empty, so initData takes
     * its path branch.
     */
    public void init(Activity activity,
                     String path,
                     String tenant) {
        this.mActivity = activity;
        this.mPath = path;
        this.mTenant = tenant;
        initData();
    }

    /**
     * Takes a ready-made link and skips initData, so no tenant endpoint is looked up.
     */
    public void initTargetFile(Activity activity, String link, String fileName) {
        this.mActivity = activity;
        this.mTargetFileLink = link;
        this.mTargetFileName = fileName;
    }

    /**
     * Sets no link. It swaps the progress text for the uploading message and disables the button,
     * and it makes the dialog non-cancelable. Only onError re-enables the button.
     */
    public void initForUpload(Activity activity, String name) {
        this.mActivity = activity;
        this.mTargetFileName = name;
        this.mTextViewProgressText = R.string.document_download_dialog_progress_uploading;
        this.mButtonEnabled = false;
        this.setCancelable(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DialogFragment reads the style when it builds the dialog, so setStyle must run here,
        // before onCreateDialog.
        setStyle(DialogFragment.STYLE_NORMAL, mTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the xml layout
        View view = inflater.inflate(R.layout.document_download_view, container, false);

        mTextViewName = view.findViewById(R.id.textView_document_name);
        // Shows null if no init method ran before the view was created.
        mTextViewName.setText(mTargetFileName);

        mProgressBar = view.findViewById(R.id.progressBar_document);
        mProgressBar.setIndeterminate(mProgressBarIndeterminate);

        mTextViewProgress = view.findViewById(R.id.textView_document_progress);
        mTextViewProgress.setText(getString(mTextViewProgressText));

        mButton = view.findViewById(R.id.button_document);
        mButton.setOnClickListener(v -> {
            //Close the dialog
            closeDialog();
        });
        // False only after initForUpload. The click still goes through closeDialog, so it cancels
        // any running task.
        mButton.setEnabled(mButtonEnabled);

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(getString(R.string.document_download_dialog_title));
        return dialog;
    }

    /**
     * Builds the download link: the server endpoint as it is (scheme, host, port and path), then
     * "/store/data/document/name".
     */
    private void initData() {
        LOG.d();

        // Document path
        StringBuilder documentName = new StringBuilder("/store/data/");

        // document data
        documentName.append("document/name");
        // Organization
        if (!TextUtils.isEmpty(mDocumentName)) {
            if (mWorkspace == null) {
                documentName.append("/organization");
                // The name is appended with no separator, so any slash must come from
                // mDocumentName itself.
                documentName.append(mDocumentName);
            } else {
                // Workspace
                documentName.append("/workspace/");
                documentName.append(mWorkspace);
                documentName.append(mDocumentName);
            }
            // Takes the last segment. For "/f/a.pdf", split gives ["", "f", "a.pdf"], so the name
            // is "a.pdf". A trailing slash adds nothing, because split drops trailing empty
            // strings.
            mTargetFileName = mDocumentName.split("/")[mDocumentName.split("/").length - 1];
        } else {
            try {
                // A leading "document/" is removed after decoding. Any other decoded path is
                // appended as it stands.
                String docPath = URLDecoder.decode(mPath, "UTF-8");
                // path is either doc in orga or doc in ws
                if (docPath.startsWith("document/"))
                    documentName.append(docPath.substring("document/".length()));
                else
                    documentName.append(docPath);

                mTargetFileName = docPath.split("/")[docPath.split("/").length - 1];
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support. If this branch did run,
                // mTargetFileName would keep its previous value.
                LOG.e(e);
            }
        }

        // generate target link
        Uri endpoint = Uri.parse(OpenBleamServices.fetchServerEndpoint(mTenant));
        // The document path is appended to the endpoint's own path, so an endpoint path "/api"
        // becomes "/api/store/data/...". The scheme, host and port are kept as they are.
        Uri uri = endpoint.buildUpon()
                .path(endpoint.getPath() + documentName)
                .build();
        if (uri != null) {
            mTargetFileLink = uri.toString();
        }
    }

    /**
     * Needs mTargetFileLink and mTargetFileName to be set. The returned task is stored so that it
     * can be cancelled later.
     */
    public void execute() {
        LOG.i();

        Callback callback = new Callback() {
            // Becomes true once onUpdate has opened the local copy and closed the dialog. After
            // that, the start and progress callbacks leave the dismissed views untouched.
            private boolean isUpdate;

            @Override
            public void onFirstDownloadStart() {
                LOG.d();
                onStateDownloading(0, "");
            }

            @Override
            public void onUpdate(File file) {
                LOG.d();
                isUpdate = true;
                try {
                    mActivity.startActivity(getOpeningFileIntent(file));
                } catch (ActivityNotFoundException exception) {
                    LOG.e(exception);
                }
                // The update goes on once the dialog is closed, so that onFinish can tell of a
                // new version: closing the dialog must not cancel it.
                mFileDownloadTask = null;
                closeDialog();
            }

            @Override
            public void onUpdateStart() {
                LOG.d();
                if (!isUpdate) {
                    onStateDownloading(0, "");
                }
            }

            @Override
            public void onProgressUpdate(long size, long downloaded) {
                LOG.d();
                // A size of -1 means the total is unknown, so no percentage is shown. The
                // multiplication happens first in long arithmetic: 512 of 2048 bytes gives
                // 512*100/2048 = 25, shown as "25 %", whereas dividing first would give 0.
                if (!isUpdate && size != -1) {
                    int progress = (int) (downloaded * 100 / size);
                    onStateDownloading(progress, progress + " %");
                }
            }

            @Override
            public void onFinish(Result result) {
                LOG.d();
                // For an update, the file was already opened in onUpdate, so a notification is
                // sent only when the fetched copy differs. Otherwise this is a first download: the
                // dialog closes and the file opens.
                if (result.isUpdate()) {
                    if (result.hasChanged()) {
                        sendUpdateNotification(result.getFile());
                    }
                } else {
                    closeDialog();
                    try {
                        mActivity.startActivity(getOpeningFileIntent(result.getFile()));
                    } catch (ActivityNotFoundException exception) {
                        LOG.e(exception);
                    }
                }
            }

            @Override
            public void onFailure(FileDownloadError error) {
                LOG.d();
                onStateError(error);
            }
        };
        mFileDownloadTask = OpenBleamStore.getInstance().download(mTargetFileLink,
                mTargetFileName, callback);
    }

    /**
     * Closes the dialog from outside and cancels any task that is still held.
     */
    public void hide() {
        LOG.d();
        closeDialog();
    }

    /**
     * Switches to a closable error state and shows the throwable's message. It is the only shown
     * method that sets the button back to enabled.
     */
    public void onError(Throwable throwable) {
        LOG.d();
        mProgressBar.setVisibility(View.GONE);
        mButton.setText(R.string.common_close_button);
        mButton.setEnabled(true);
        mTextViewProgress.setText(throwable.getLocalizedMessage());
    }

    /**
     * Sets the button label to cancel. Its click still runs closeDialog, which cancels the task.
     */
    public void onStateDownloading(int progress, String text) {
        LOG.d();
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setProgress(progress);
        mTextViewProgress.setText(text);
        mButton.setText(R.string.common_cancel_button);
    }

    private void onStateError(FileDownloadError error) {
        LOG.d();
        mProgressBar.setVisibility(View.GONE);
        mButton.setText(R.string.common_close_button);

        // Any error value not listed keeps the unknown-error text.
        int textRes = R.string.document_download_error_unknown;
        switch (error) {
            case NOT_AVAILABLE:
                textRes = R.string.document_download_error_not_available;
                break;
            case UNAUTHORIZED:
                textRes = R.string.document_download_error_unauthorized;
                // On UNAUTHORIZED, the file under the target name is also passed to
                // FileDownloader.deleteFile.
                FileDownloader.deleteFile(mTargetFileName);
                break;
            case NO_CONNECTION:
                textRes = R.string.document_download_error_no_connection;
                break;
        }
        mTextViewProgress.setText(textRes);
    }

    /**
     * Cancels first, then dismisses. getDialog is null when the dialog is not showing, so the null
     * check keeps hide and the callbacks usable at that point.
     */
    private void closeDialog() {
        LOG.d();
        if (mFileDownloadTask != null) {
            mFileDownloadTask.cancel();
        }
        if (getDialog() != null) {
            getDialog().dismiss();
        }
    }

    private Intent getOpeningFileIntent(File file) {
        LOG.d();
        Intent intent = new Intent(Intent.ACTION_VIEW);

        if (file.getName().toLowerCase().endsWith(".pdf")) {
            try {
                String encodedName = URLEncoder.encode(file.getName(), "UTF-8");
                String prefix = encodedName;
                String uri = "fusion://documentpdf?url=" +
                        URLEncoder.encode(file.getAbsolutePath(), "UTF-8") +
                        "&title=" + encodedName +
                        "&checkIfUpdateAvailable=false" +
                        "&prefix=" + prefix;
                intent.setData(Uri.parse(uri));
                return intent;
            } catch (UnsupportedEncodingException exception) {
                LOG.e(exception);
            }
        }

        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The authority is the app's package name plus a fixed suffix. The file is exposed as a
        // content URI rather than a file path.
        Uri uri = FileDownloaderFileProvider.getUriForFile(mActivity,
                mActivity.getApplicationInfo().packageName + ".jalrilio_file_downloader_provider",
                file);
        mActivity.grantUriPermission(mActivity.getApplicationInfo().packageName, uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setData(uri);

        // When ActivityUtilsKt.isViewable reports false, the intent becomes ACTION_SEND, so the
        // user can still pass the file to another app.
        if (!ActivityUtilsKt.isViewable(mActivity, intent)) {
            intent.setAction(Intent.ACTION_SEND);
        }

        return intent;
    }

    private void sendUpdateNotification(File file) {
        LOG.d();

        if (mSendUpdateNotification) {
            // The same id goes into the dismiss intent's extras, so DocumentIntentService cancels
            // exactly this notification.
            int notificationId = NotificationUtils.getID();

            Intent dismissIntent = new Intent(mActivity, DocumentIntentService.class);
            dismissIntent.putExtra("notificationId", notificationId);
            // Must equal the action string that DocumentIntentService checks, or a dismiss tap
            // does nothing.
            dismissIntent.setAction("com.jalrilio.openbleam.services.store.notification" +
					".action.DISMISS");

            PendingIntent dismissNotificationIntent = PendingIntent.getService(
                    mActivity,
                    0,
                    dismissIntent,
                    PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Action action = new NotificationCompat.Action.Builder(
                    R.drawable.ic_cancel_white_48dp,
                    mActivity.getString(R.string.document_download_update_notification_action_dismiss),
                    dismissNotificationIntent).build();

            Intent openIntent = getOpeningFileIntent(file);
            Intent[] intents = {openIntent};
            // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take this intent's
            // data. The open action and a tap on the notification body both use it.
            PendingIntent openNotificationIntent = PendingIntent.getActivities(
                    mActivity,
                    0,
                    intents,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Action action2 = new NotificationCompat.Action.Builder(
                    R.drawable.ic_open_in_new_white_48dp,
                    mActivity.getString(R.string.document_download_update_notification_action_open),
                    openNotificationIntent).build();

            // On Android 8 and later, a notification only appears if a channel with this id
            // exists.
            NotificationCompat.Builder notification = new NotificationCompat.Builder(
					mActivity,
					"com.jalrilio.openbleam.services.store.notification.channel.updates")
                    .setSmallIcon(mActivity.getApplicationInfo().icon)
                    .setContentTitle(
                            mActivity.getString(R.string.document_download_update_notification_title))
                    .setContentText(
                            mActivity.getString(R.string.document_download_update_notification_message,
                                    file.getName()))
                    .setContentIntent(openNotificationIntent)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);
            notification.addAction(action);
            notification.addAction(action2);

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(
                    mActivity);
            notificationManager.notify(notificationId, notification.build());
        }
    }

    @Override
    public void onStop() {
        // Stopping the fragment cancels the download. After onUpdate the reference is null, so the
        // update keeps running.
        if (mFileDownloadTask != null) {
            mFileDownloadTask.cancel();
        }

        super.onStop();
    }

}
