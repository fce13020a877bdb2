/*
 * Uploads one local file to a given URL as a multipart POST while showing a percentage dialog.
 * onPreExecute creates the dialog on the UI thread before the background work starts.
 * doInBackground builds the body with MultipartBuilder and wraps it in ProgressRequestBody, so
 * each written chunk publishes a percentage, and then runs it through HttpCalls. onProgressUpdate
 * moves the dialog, and onPostExecute dismisses it and clears the field. The result is the
 * server's reply text, or an empty string when the file is missing or an IOException occurs.
 */
package ru.aldevo.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

import ru.aldevo.aldevo.R;
import ru.aldevo.chat.ChatActivity;
import ru.aldevo.feedback.FeedbackActivity;
import ru.aldevo.util.FileHelper;

/**
 * Sending files
 */
public class FileUploadTask extends AsyncTask<Void, Integer, String> {
    private Context context;
    private ProgressDialog progressDialog;
    private String url, filePath, fileName;
    /**
     * One client per task, created in the constructor and used by the single request in
     * doInBackground.
     */
    private OkHttpClient httpClient;

    public FileUploadTask(Context context, String filePath, String url, String fileName){
        this.context = context;
        this.filePath = filePath;
        this.url = url;
        this.fileName = fileName;

        httpClient = new OkHttpClient();
    }

    @Override
    protected String doInBackground(Void... args) {
        File file = new File(filePath);
        if (!file.isFile()) {
            progressDialog.dismiss();
            Log.e("uploadFile", "Source File not exist :" + filePath);
        }
        else {
            try {
                String extension = FileHelper.getExtension(fileName);
                MultipartBody uploadBody = MultipartBuilder.buildUploadBody(
                        fileName, extension, "someUploadToken", file);
                ProgressRequestBody requestBody = new ProgressRequestBody(
                        uploadBody, new ProgressRequestBody.ProgressListener() {
                    @Override
                    public void onProgress(long bytesWritten, long contentLength) {
                        // Percentage of bytes written so far: 512 of 2048 bytes gives 25. If the
                        // length is unknown, ProgressRequestBody reports -1 and the value turns
                        // negative, so the else branch logs instead. A zero length gives NaN,
                        // which also fails the test.
                        float progress = 100f * bytesWritten / contentLength;
                        if (progress >= 0) {
                            FileUploadTask.this.publishProgress(Math.round(progress));
                        } else {
                            Log.d("No progress ", "0");
                        }
                    }
                });

                // The activity is matched by simple class name, and the broadcast goes out before
                // the upload is executed, whatever its later outcome.
                if (context.getClass().getSimpleName().equals(ChatActivity.class.getSimpleName())) {
                    // Send broadcast (sending message from chat)
                    Intent intent = new Intent("ru.aldevo.chat");
                    intent.putExtra("status", "send_message");
                    context.sendBroadcast(intent);
                }

                if (context.getClass().getSimpleName().equals(FeedbackActivity.class.getSimpleName())) {
                    // Send broadcast (sending message from feedback)
                    Intent intent = new Intent("ru.aldevo.feedback");
                    intent.putExtra("status", "new_message");
                    context.sendBroadcast(intent);
                }

                // Blocks until the whole reply body has been read; an IOException from the call
                // lands in the catch below and the task returns an empty string.
                return HttpCalls.executeRequest(httpClient, url, requestBody);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    @Override
    protected void onPostExecute(String result) {

        if (progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }

        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // values[0] is the rounded percentage, so 25 shows the Loading text followed by " 25%".
        progressDialog.setMessage(context.getString(R.string.Loading) + " " + values[0] + "%");
        progressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(context);
        progressDialog.setProgress(0);
        // Max of 100 matches the percentages published from the progress listener.
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        progressDialog.show();
    }

}
