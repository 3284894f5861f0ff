/*
 * Downloads a zip of images from a server over a raw TCP socket, saves it to external storage and
 * unpacks it in place with ZIPUtils, showing progress in a ProgressDialog. The exchange is a
 * request packet, a 4-byte length, a short header carrying an error marker or the size, a start
 * packet, then the body. onPreExecute must create the dialog and views first. The background steps
 * reach them through handlers bound to the constructing thread. doInBackground returns false on
 * success and true for no data or any failure, and onPostExecute picks its toast from that.
 */
package com.melmelia.vod.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmelia.vod.R;
import com.melmelia.vod.config.Config;
import com.melmelia.vod.web.UDPUtils;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class UpdatePic extends AsyncTask<String, Integer, Boolean>{
	boolean completed=true;
	int pos=0;
	Context context;
    private ShowDownHandler showDownHandler;
    private ShowImportHandler showImportHandler;
    UpdatePic updateDB;
    
    private Socket socket ;
    private RelativeLayout layout,layout2;
    ProgressDialog progressDialog;
    private LayoutInflater inflater;
    private ProgressBar pb;
    private TextView progressText,progressText2;
    
    /**
     * Bytes received and the size taken from the header, shared between the download loop and
     * ShowDownHandler.
     */
    private long downlen =0,file_size;
    /**
     * Holds the downloaded zip's path. Before unzipping it is replaced by a new File for the same
     * path.
     */
    private File file=null;   
    
	public UpdatePic(Context context) {
		this.context=context;
		completed=false;
		inflater= (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		showDownHandler = new ShowDownHandler();
		showImportHandler = new ShowImportHandler();
	}
	
	class ShowDownHandler extends Handler {
    	@Override
        public void handleMessage(Message msg) {
    		// If a final read brings in more bytes than announced, downlen passes file_size and
    		// the text keeps its last value.
    		if (downlen<=file_size) {
    			progressText.setText(context.getString(R.string.lab_setting_downloading)+Tools.formatFileSize(downlen)+"/"+Tools.formatFileSize(file_size));
    		}
    		// Messages come only from the loop that runs while downlen < file_size, so file_size
    		// is positive whenever this divides. For example, 307200 of 1228800 bytes gives 25.
    		int p = (int) ((downlen*100)/file_size);
    		pb.setProgress(p);
        }
    }	
	
	class ShowImportHandler extends Handler {
    	@Override
        public void handleMessage(Message msg) {
			if(msg.what==2){	// 解压
				// msg.obj is the unzip progress value passed in from ZIPUtils, placed between two
				// localized strings.
				progressText.setText(context.getString(R.string.unzip_before)+msg.obj+context.getString(R.string.unzip_after));
				
				// If the dialog has already closed, the reference is cleared and a toast is shown
				// once. onPostExecute then sees null and skips the dismiss.
				if(progressDialog != null){
					if(!progressDialog.isShowing()){
						progressDialog=null;
						ToastUtil.showToastAndCancel(context,context.getString(R.string.unzip_pic));
					}
				}
			}
        }
    }	
    
	
	@Override
	protected Boolean doInBackground(final String... arg0) {
		DataInputStream dataInStream=null;
		DataOutputStream dataOutStream=null;
		BufferedOutputStream bos=null;

		SharedPreferences sharedPreferences =context.getSharedPreferences("updateData", Context.MODE_PRIVATE);
		sharedPreferences.edit();
		
		progressDialog.setCanceledOnTouchOutside(false); 
		progressDialog.setCancelable(false);
		try {
			//图片
				showDownHandler.post(new Runnable() {
			            @Override
			            public void run() {
			            	progressDialog.setMessage(context.getString(R.string.lab_setting_updating_download_pic));
			            	
			            }
			        });
			        //连接服务器  
			        socket = new Socket();  
			        // Connects to the host in the first argument with a 5 second timeout. A
			        // failure lands in the outer catch.
			        socket.connect(new InetSocketAddress(arg0[0],UDPUtils.DOWNLOAD_PORT), 5000);  
			        dataOutStream = new DataOutputStream(socket.getOutputStream());  
			        
			        String filename = "resource.zip";
			        byte[] req_b = FileDataPackage.req_file_pack(filename);
					// Names the zip to the server; the length and header are read back before any
					// body is requested.
					dataOutStream.write(req_b, 0, FileDataPackage.dataLength);
					
			        dataInStream = new DataInputStream(socket.getInputStream());  
			        
			        byte[] recByte4 = new byte[4];  
			        
			        // A single read, so the four length bytes are expected to arrive together.
			        dataInStream.read(recByte4);  
			        
			        int len = FileDataPackage.byte2int(recByte4);
			        byte[] recByte = readHeader(dataInStream, len);
			        //E R R O R
			        boolean isError = recByte[0] == 0 && recByte[1] == 69 && recByte[2] == 82 && recByte[3] == 82 && recByte[4] == 79 && recByte[5] == 82;
			        // A zero first byte followed by the marked letters means the server has no
			        // file, which is reported as no data.
			        if(isError){
			        	//没有数据不处理
	        			return true;
			        }
			        //文件大小
			        file_size = (recByte[1] & 0xFF) | ((recByte[2] << 8) & 0xFF00) | ((recByte[3] << 24) >>> 8) | (recByte[4] << 24);
			        
			        // file_size is little-endian from header bytes 1 to 4, so 0x00 0x00 0x10 0x00
			        // gives 1048576. Four 0xFF bytes give -1, which marks an empty file.
			        if(file_size == -1){
			        	//有数据但是为空不处理
	        			return true;
			        }

			        
					// Sent only after both header checks pass, so no transfer starts for an error
					// reply or an empty file.
					byte[] start_byte = FileDataPackage.req_start_pack();
					dataOutStream.write(start_byte,0,FileDataPackage.dataStartLength);
			        
			        
					String filePath = Environment.getExternalStorageDirectory()+"/melmelia/xlvod/images/";
					Tools.MakeDir(filePath);
			        
			        file = new File(filePath+filename);  
			        // Replaces any zip left by a previous run.
			        if(file.exists()){  
			            file.delete();
			        }  
			        file.createNewFile();  
			        byte[] inByte = new byte[1024*100];
			        
			        bos = new BufferedOutputStream(new FileOutputStream(file));
			        
			        showDownHandler.post(new Runnable() {
			            @Override
			            public void run() {
			            	// Shows the layout with the progress bar in place of the plain
			            	// message, posted to the main thread.
			            	progressDialog.setContentView(layout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)); 
			            }
			        });
			        
			        // Reads up to 100 KB per pass until the announced size is reached. A -1 read
			        // means the stream ended early, which is reported as no data.
			        while (downlen < file_size) {
						int len2=dataInStream.read(inByte);
						if(len2==-1){return true;}
				        
				        downlen += len2;
			        	bos.write(inByte, 0, len2);
						bos.flush();
						Message msg = new Message();
        				msg.what = 1;
			        	showDownHandler.sendMessage(msg);
					}
			        
			        try {
			        	// Releases the connection before unzipping. The finally block closes
			        	// everything again and swallows any error.
			        	dataInStream.close();
						socket.close();
						bos.close();
					} catch (Exception e) {
					}
			        
			        try {
			        	//文件
				        showDownHandler.post(new Runnable() {
				            @Override
				            public void run() {
				            	// Hides the bar and resets the text. Unzip progress then
				            	// overwrites this text through showImportHandler.
				            	pb.setVisibility(View.INVISIBLE);
				            	progressText.setTextColor(context.getResources().getColor(R.color.white));
				            	progressText.setText(context.getString(R.string.clear_data));
				            }
				        });
				        
				        file=new File(Environment.getExternalStorageDirectory()+"/melmelia/xlvod/images/resource.zip");
						// If the zip is missing on disk, nothing is unpacked and the run counts as
						// no data.
						if(!file.exists()){return true;}
						
						// Extracts into the same directory that holds the zip, with
						// showImportHandler receiving progress.
						ZIPUtils.upZipFile(file,Environment.getExternalStorageDirectory()+"/melmelia/xlvod/images/", showImportHandler);
					} catch (Exception e) {
						e.printStackTrace();
						return true;
					}
		} catch (Exception e) {
			// Only exceptions that reach this outer catch clear Config.IS_DOWNLOAD_DATA.
			Config.IS_DOWNLOAD_DATA = false;
			return true;
		}finally{
			try {
				if (dataInStream != null)
					dataInStream.close();
				socket.close();
				bos.close();
			} catch (Exception e) {
			}
		}
		return completed;
	}
	
	/**
	 * Reads at most six bytes of a len-byte header and skips the rest, leaving the stream at the
	 * next packet. A len under six gives a shorter array, so the caller's index checks throw into
	 * the outer catch.
	 */
	private static byte[] readHeader(DataInputStream in, int len) throws IOException {
		byte[] head = new byte[Math.min(len, 6)];
		int n = in.read(head, 0, head.length);
		if (n > 0 && len > n) {
			in.skipBytes(len - n);
		}
		return head;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		// false means success, so the completion toast is shown; true shows the no-data toast.
		if(!result){
			ToastUtil.showToastAndCancel(context,context.getString(R.string.lab_setting_updating_pic_complete));
		}else{
			ToastUtil.showToastAndCancel(context,context.getString(R.string.lab_no_data_msg));
		}
		// A null dialog means showImportHandler found it already closed. There is nothing to
		// dismiss, so the completion toast is shown again instead.
		if(progressDialog != null){
			progressDialog.dismiss();
		}else{
			ToastUtil.showToastAndCancel(context,context.getString(R.string.lab_setting_updating_pic_complete));
		}
		
	}
	@Override
	protected void onPreExecute() {
		// Runs on the main thread before doInBackground, which relies on progressDialog, layout,
		// pb and progressText already existing.
		progressDialog=new ProgressDialog(context);
		progressDialog.setMessage(context.getString(R.string.lab_setting_updating));
		progressDialog.show();
			layout=(RelativeLayout)inflater.inflate(R.layout.down_dialog, null);
			pb = (ProgressBar)layout.findViewById(R.id.progressBar);
			progressText= (TextView)layout.findViewById(R.id.progressText);
			pb.setMax(100);
			progressText.setText("");
			   
			layout2=(RelativeLayout)inflater.inflate(R.layout.import_dialog, null);
			progressText2=(TextView)layout2.findViewById(R.id.progressText2);
				
	}
	@Override
	protected void onProgressUpdate(Integer... values) {}
	@Override
	protected void onCancelled() {
		super.onCancelled();
    	}
}
