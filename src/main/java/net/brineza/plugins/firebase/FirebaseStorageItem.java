/*
 * Uploads byte arrays to Firebase Storage and reports progress and outcome to native code through
 * two static native callbacks keyed by the caller's uploadRef. The constructor binds m_storage to
 * the Firebase app chosen by configId. uploadFile then posts the upload to the Qt activity's UI
 * thread and returns an Upload handle at once. That handle's task is filled in only when the
 * posted runnable runs, and Upload.cancel also goes through the UI thread to reach it.
 */
package net.brineza.plugins.firebase;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import net.brineza.plugins.AbstractPluginItem;
import net.brineza.plugins.Utils;

public class FirebaseStorageItem extends AbstractPluginItem {
    private static final String TAG = FirebaseStorageItem.class.getSimpleName();

    private FirebaseStorage m_storage;


    /**
     * Handle given to the caller before the upload exists; task stays null until the UI-thread
     * runnable in uploadFile has called putBytes.
     */
    public static class Upload {
        public UploadTask task;

        /**
         * Runs on the UI thread, where task is assigned; if called before that assignment, or when
         * storage failed to initialise, nothing is cancelled and only a log line is written.
         */
        public void cancel() {
            Utils.getQtActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if( task != null ) {
                        task.cancel();
                    }
                    else {
                        Utils.log( TAG, "Upload.cancel() called but task == null" );
                    }
                }
            });
        }
    }


    /**
     * configId picks the Firebase app through FirebaseConfigItem; nativeRef is handed to the base
     * class.
     */
    public FirebaseStorageItem( long nativeRef, String configId ) {
        super(nativeRef);

        Utils.log(TAG, "FirebaseStorageItem initialized");

        try {
            // If this throws, m_storage stays null. Every later uploadFile then returns an Upload
            // whose task is never set, and reports the upload failed at once.
            m_storage = FirebaseStorage.getInstance(FirebaseConfigItem.getFirebaseApp(configId));
        }
        catch( Exception e ) {
            Log.w("Firebase Plugin", "Could not initialize Firebase Storage - please update google-services.json or check your FirebaseConfig values.", e);
        }
    }


    @Override
    public void onPluginStart() {
        Utils.log(TAG, "FirebaseStorage: PLUGIN STARTED");

        super.onPluginStart();
    }

    @Override
    public void onPluginStop() {
        Utils.log(TAG, "FirebaseStorage: PLUGIN STOP");

        super.onPluginStop();
    }



    /**
     * Returns at once while the upload itself starts later on the UI thread. Success is reported
     * from onComplete and failure from onFailure, so each outcome reaches uploadFinished by one
     * path only.
     */
    public Upload uploadFile( final long uploadRef, final byte[] data, final String remotePath ) {
        final Upload upload = new Upload();
        if( m_storage != null ) {
            Utils.getQtActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    StorageReference storageReference = m_storage.getReference(remotePath);
                    // Assigning task here is what lets a later Upload.cancel reach the running
                    // upload.
                    upload.task = storageReference.putBytes(data);
                    upload.task
                            .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                                @Override
                                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                                    Utils.log(TAG, "FirebaseStorage: onProgress: " + taskSnapshot.getBytesTransferred() + "/" + taskSnapshot.getTotalByteCount());
                                    // Sends raw byte counts, e.g. 512 of 2048 bytes transferred,
                                    // so native code computes any fraction itself.
                                    uploadProgress(uploadRef, taskSnapshot.getBytesTransferred(), taskSnapshot.getTotalByteCount());
                                }
                            })
                            .addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                                @Override
                                public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                                    // On failure this branch is skipped and the failure listener
                                    // below sends the false result instead.
                                    if (task.isSuccessful()) {
                                        Utils.log(TAG, "FirebaseStorage: onComplete: " + task.getResult());
                                        Uri downloadUri = task.getResult().getDownloadUrl();
                                        // A null download URL is sent as an empty string, so a
                                        // success never carries null while a failure always does.
                                        uploadFinished(uploadRef, true, downloadUri == null ? "" : downloadUri.toString());
                                    }
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    uploadFinished(uploadRef, false, null);
                                    Utils.log(TAG, "FirebaseStorage: onFailure: " + e);
                                }
                            });
                }
            });
        } else {
            // With no storage instance the failure is reported synchronously on the calling
            // thread, before the Upload is returned.
            uploadFinished(uploadRef, false, null);
        }

        return upload;
    }


    /**
     * Implemented in native code; uploadRef lets the native side match each callback to the upload
     * that started it.
     */
    private static native void uploadProgress( long uploadRef, long bytesTransferred, long totalByteCount );
    private static native void uploadFinished( long uploadRef, boolean ok, String downloadUrl );

}
