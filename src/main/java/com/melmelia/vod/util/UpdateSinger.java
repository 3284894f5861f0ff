/*
 * Downloads the singer list over a TCP socket into the external-storage sql folder, then has
 * SingerDal import it, showing a progress dialog throughout. onPreExecute builds the dialog and
 * its download layout on the UI thread before doInBackground touches them. After that, the
 * background thread reaches the views only through runnables and messages on the two handlers.
 * Those handlers take the looper of the thread that constructs the task, so it must be built on
 * the UI thread. downlen and file_size are written by the download loop and read by
 * ShowDownHandler. The Boolean is inverted: true reports failure or no data.
 */
package com.melmelia.vod.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmelia.vod.R;
import com.melmelia.vod.config.Config;
import com.melmelia.vod.dal.SingerDal;
import com.melmelia.vod.web.UDPUtils;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Downloads singer.txt from the host given as the first parameter, then imports it. A result of
 * true means nothing was imported or the import failed, and false means the import ran.
 */
public class UpdateSinger extends AsyncTask<String, Integer, Boolean> {
	UpdateSinger updateDB;
	/**
	 * The constructor overwrites this with false, which doInBackground returns after a successful
	 * import and onPostExecute reads as success.
	 */
	boolean completed = true;
	int pos = 0;
	/**
	 * Bytes written to the file so far; only the download loop changes it.
	 */
	private long downlen = 0;
	/**
	 * Size announced by the server; it bounds the read loop and divides downlen for the
	 * percentage.
	 */
	private long file_size = 0;
	Context context;
	private ProgressBar pb;
	ProgressDialog progressDialog;
	private LayoutInflater inflater;
	private RelativeLayout layout, layout2;
	private TextView progressText,progressText2;
	private ShowDownHandler showDownHandler;
	private ShowImportHandler showImportHandler;
	private Socket socket;

	public UpdateSinger(Context context) {
		completed = false;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		showDownHandler = new ShowDownHandler();
		showImportHandler = new ShowImportHandler();
	}

	@Override
    protected Boolean doInBackground(String... params) {
        boolean result = false;
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        DataOutputStream req = null;
        DataInputStream is = null;
        BufferedOutputStream br = null;
        byte[] b = null;
        byte[] fbyte = new byte[4];
        try {
            showDownHandler.post(new Runnable() {
                @Override
				public void run() {
                    progressDialog.setMessage(context.getString(R.string.lab_setting_updating_download_singer));
                }
            });


            socket = new Socket();
			socket.connect(new InetSocketAddress(params[0], UDPUtils.DOWNLOAD_PORT), 5000);
			req = new DataOutputStream(socket.getOutputStream());

            req.write(FileDataPackage.req_file_pack("singer.txt"), 0, FileDataPackage.dataLength);

            is = new DataInputStream(socket.getInputStream());

            is.read(fbyte);

            final int blength = FileDataPackage.byte2int(fbyte);
            // only the first six bytes of the answer are used, the rest is skipped
            b = new byte[Math.min(blength, 6)];
            // If the answer is shorter than six bytes, b is too, and the index checks below throw,
            // which the catch turns into a failure result.
            is.read(b, 0, b.length);
            // Skipping the rest leaves the stream positioned where the file data will arrive after
            // the start request.
            if (blength > b.length) {
                is.skipBytes(blength - b.length);
            }

            // the server answers "ERROR" when it has no file to send
            if ((b[0] == 0) && (b[1] == 69) && (b[2] == 82) && (b[3] == 82) && (b[4] == 79) && (b[5] == 82)) {
                result = true;
            } else {
                // Bytes 1 to 4 form a little-endian int, b[1] low and b[4] high, with masks
                // stopping sign extension in the lower three; b[1..4] = 0x00, 0x10, 0x00, 0x00
                // gives 0x1000, so 4096.
                file_size = ((b[1] & 0xff) | b[2] << 8 & 0xff00 | b[3] << 24 >>> 8 | b[4] << 24);
                // Four bytes of 0xff combine to 0xffffffff, the int -1, which counts as no file.
                if (file_size == -1) {
                    result = true;
                } else {
                    req.write(FileDataPackage.req_start_pack(), 0, FileDataPackage.dataStartLength);
                    String fileNamePath = Environment.getExternalStorageDirectory() + "/melmelia/xlvod/db/sql/";
                    Tools.MakeDir(fileNamePath);
                    File file = new File(fileNamePath + "singer.txt");
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                    b = new byte[100 * 1024];
                    br = new BufferedOutputStream(new FileOutputStream(file));
                    // Posted to the same handler ahead of the first progress message, so the
                    // progress layout is shown before any update reaches it.
                    showDownHandler.post(new Runnable() {
                        @Override
						public void run() {
                            progressDialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        }
                    });
                    int len;
                    // Each read can fill the whole 100 KB buffer, so downlen can end above
                    // file_size if the server sends extra bytes.
                    while (downlen < file_size) {
                        if ((len = is.read(b)) != -1) {
                            downlen += len;
                            br.write(b, 0, len);
                            br.flush();
                            Message message = new Message();
                            message.what = 1;
                            showDownHandler.sendMessage(message);
                        } else {
                            // End of stream before file_size bytes counts as a failed download.
                            result = true;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including a connect that takes longer than 5000 ms, clears the shared
            // download flag and marks failure.
            Config.IS_DOWNLOAD_DATA = false;
            result = true;
        } finally {
            // A stream that was never opened is still null here; the socket is closed all the same.
            try {
                if (is != null)
                    is.close();
                socket.close();
                br.close();
            } catch (Exception e) {
            }
        }
        // nothing is imported unless the whole file was downloaded
        if (result) {
            return result;
        }
        try {
            // The bar is hidden before the import because from here on progress comes through
            // showImportHandler, not downlen.
            showDownHandler.post(new Runnable() {
                @Override
				public void run() {
                    progressDialog.setMessage(context.getString(R.string.lab_setting_updating_insert_singer));
                    pb.setVisibility(ProgressBar.INVISIBLE);
                    progressText.setTextColor(context.getResources().getColor(R.color.white));
                    progressText.setText(context.getString(R.string.clear_data));
                }
            });
            SingerDal sin = new SingerDal(context);
            // A false return from the import is reported as failure, the same as an exception.
            if (!sin.InsertSingerDBDataFromSQLFile(context, showImportHandler))
                return true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return completed;
    }

	@Override
	protected void onProgressUpdate(Integer... values) {

	}

	@Override
	protected void onPostExecute(Boolean result) {

		if (!result) {
			ToastUtil.showToastAndCancel(context, context.getString(R.string.lab_setting_updating_singer_complete));
		} else {
			ToastUtil.showToastAndCancel(context, context.getString(R.string.lab_no_data_msg));
		}
		progressDialog.dismiss();
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground, which relies on progressDialog, pb and
		// progressText being set here.
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getString(R.string.lab_setting_updating));
		progressDialog.show();

		layout = (RelativeLayout) inflater.inflate(R.layout.down_dialog, null);
		pb = (ProgressBar) layout.findViewById(R.id.progressBar);
		progressText = (TextView) layout.findViewById(R.id.progressText);
		// Percent scale, matching downlen * 100 / file_size in ShowDownHandler.
		pb.setMax(100);
		
		progressText.setText("");
		
		layout2 = (RelativeLayout) inflater.inflate(R.layout.import_dialog, null);
		progressText2 = (TextView) layout2.findViewById(R.id.progressText2);
		progressText2.setText(context.getString(R.string.clear_data));
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	class ShowDownHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Once downlen passes file_size the text keeps its last value while the bar is still
			// set.
			if (downlen <= file_size) {
				progressText.setText(context.getString(R.string.lab_setting_downloading)  + Tools.formatFileSize(downlen) + "/"+ Tools.formatFileSize(file_size));
			}
			try {
				// For 51200 of 204800 bytes this gives 25; a file_size of 0 throws
				// ArithmeticException, caught below, leaving the bar unchanged.
				final int percent = (int) (downlen * 100 / file_size);
				pb.setProgress(percent);
			} catch (Exception e) {

			}

		}
	}

	/**
	 * Writes msg.obj between the two import strings into the same progressText, for each message
	 * the import sends.
	 */
	class ShowImportHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			progressText.setText(context.getString(R.string.import_before) + msg.obj +  context.getString(R.string.import_after));
		}

	}
}
