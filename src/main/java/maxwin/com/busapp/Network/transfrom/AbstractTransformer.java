/*
 * Keeps a JSON file in the app's external downloads folder in step with a remote API and feeds its
 * text to a subclass. updateData takes the stored copy's checksum, then on a new thread downloads
 * the body, rewrites the file only when the checksums differ, and calls update with the text. A
 * non-200 answer or any I/O error makes update read the stored file instead, so in both cases
 * update runs on that background thread. Subclasses must set fileName and ctx before calling
 * updateData.
 */
package maxwin.com.busapp.Network.transfrom;

import android.content.Context;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import maxwin.com.busapp.util.Checksum;
import maxwin.com.busapp.util.Closer;
import maxwin.com.busapp.util.YumeFile;

public abstract class AbstractTransformer {
	@NonNull
	String fileName;
	@NonNull
	Context ctx;

	public void updateData() {
		final Request request = apiRequest();
		if (request == null)
			return;
		final OkHttpClient client = new OkHttpClient();
		// Computed on the caller's thread; getFile may first copy the bundled asset, so this line
		// can do file I/O before the thread starts.
		final String fileMD5 = getFile(ctx).checksum();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Response response = client.newCall(request).execute();
					// An error answer is not kept; the stored copy is used as when the network fails.
					if (response.code() != 200) {
						response.body().close();
						throw new IOException("HTTP " + response.code());
					}
					String data = response.body().string();
					String responseMD5 = Checksum.checksum(data);
					// Equal checksums skip the rewrite, but update still runs.
					if (!fileMD5.equals(responseMD5)) {
						saveFile(data);
					}
					update(data);
				} catch (IOException e) {
					e.printStackTrace();
					forceUpdate();
				}
			}
		}).start();
	}

	/**
	 * Fallback path: parses whatever copy is stored, which may be the bundled asset.
	 */
	private void forceUpdate() {
		try {
			update(getCurrentData());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private YumeFile getFile(Context ctx) {
		String filePath = ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + fileName;
		YumeFile file = new YumeFile(filePath);
		// A missing file is seeded from the bundled asset of the same name; without that asset
		// nothing is written.
		if(!file.checkFileExist()) {
			try {
				InputStream in = ctx.getAssets().open(fileName);
				streamToFile(in, file);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}
	
	private static void streamToFile(InputStream in, File file) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int r;
			while ((r = in.read(buffer)) != -1) {
				out.write(buffer, 0, r);
			}
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Closer.closeCloseable(in);
			Closer.closeCloseable(out);
		}
	}

	/**
	 * 保存新下载的数据
	 * @param data 新数据
	 */
	private void saveFile(String data) {
		String filePath = ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + fileName;
		YumeFile file = new YumeFile(filePath);
		file.delete();
		streamToFile(new ByteArrayInputStream(data.getBytes()), file);
	}

	private String getCurrentData() throws IOException {
		YumeFile yumeFile = getFile(ctx);
		StringBuffer sb = new StringBuffer();
		BufferedReader reader = new BufferedReader(new FileReader(yumeFile));
		char[] buffer = new char[1024];
		int n;
		while((n = reader.read(buffer)) != -1) {
			sb.append(String.valueOf(buffer, 0, n));
		}
		reader.close();
		return sb.toString();
	}

	@Nullable
	protected abstract Request apiRequest();
	protected abstract void update(String data);
}
