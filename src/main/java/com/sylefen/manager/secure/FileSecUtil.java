/*
 * Encrypts and decrypts whole files with an AES cipher keyed by the bytes of a string, streaming
 * the input through a CipherOutputStream or CipherInputStream into a new output file. The blocking
 * encrypt and decrypt methods throw on failure. encryptAsyn and decryptAsyn run the same steps in
 * an AsyncTask and report through the callback interfaces on the UI thread. The decrypt task also
 * reports running byte counts, and uses -2 and -1 as progress values to signal success and
 * failure.
 */
package com.sylefen.manager.secure;

import android.os.AsyncTask;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class FileSecUtil {
	public static final String SEC_FILE_TYPE = ".schosec";
	/**
	 * Suffix added to a cache file's path to name its decrypted copy; SecureDiscCache writes that
	 * copy and SecureImageLoadingListener deletes it.
	 */
	public static final String DECRYPT_TEMP_FILE_TYPE = ".4p";
	/**
	 * SecureDiscCache uses this one key both to encrypt and to decrypt. Its encoded bytes must be
	 * 16, 24 or 32 long, or cipher init throws InvalidKeyException.
	 */
	public static final String SEC_KEY = "PLACEHOLDER_KEY_";

	/**
	 * Returns the File for fout once all of fin has been encrypted into it. fout is opened before
	 * the key is checked, so any failure leaves an empty or partial file there while the exception
	 * propagates.
	 */
	public File encrypt(File fin, String fout, String keyStr)
			throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
		FileInputStream in = new FileInputStream(fin);

		File foutFile = new File(fout);
		FileOutputStream out = new FileOutputStream(foutFile);
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(keyStr.getBytes(), "AES");
			Cipher c = Cipher.getInstance("AES");
			c.init(Cipher.ENCRYPT_MODE, skeySpec);
			CipherOutputStream cout = new CipherOutputStream(out, c);
			byte[] buffer = new byte[512];
			int r;
			while ((r = in.read(buffer)) != -1) {
				cout.write(buffer, 0, r);
			}
			cout.flush();
			// Closing the cipher stream writes the final padded block and closes out as well;
			// flush alone would leave the last block unwritten.
			cout.close();
			in.close();
		} catch (Exception e) {
			IoUtils.closeSilently(in);
			IoUtils.closeSilently(out);
			// Rethrows the same exception after closing both streams quietly; the precise rethrow
			// keeps the declared checked types valid.
			throw e;
		}
		return foutFile;
	}

	/**
	 * execute runs onPreExecute, and so callBack.onStart, on the calling thread before the work
	 * moves to a background thread.
	 */
	public void encryptAsyn(File fin, String fout, String keyStr, EncryptCallback callBack) {
		EncryptFile encryptFile = new EncryptFile(fin, fout, keyStr, callBack);
		encryptFile.execute();
	}

	/**
	 * Reads fin through a CipherInputStream, which decrypts as it reads, and writes the plaintext
	 * to fout. On any failure the partial output is deleted before the exception propagates.
	 */
	public File decrypt(File fin, String fout, String keyStr)
			throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IOException {
		FileInputStream in = new FileInputStream(fin);
		File foutFile = new File(fout);
		FileOutputStream out = new FileOutputStream(foutFile);
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(keyStr.getBytes(), "AES");
			Cipher c = Cipher.getInstance("AES");
			c.init(Cipher.DECRYPT_MODE, skeySpec);
			CipherInputStream cin = new CipherInputStream(in, c);
			byte[] buffer = new byte[1024];
			int r;
			while ((r = cin.read(buffer)) != -1) {
				out.write(buffer, 0, r);
			}
			out.flush();
			out.close();
			cin.close();
		} catch (Exception e) {
			IoUtils.closeSilently(in);
			IoUtils.closeSilently(out);
			foutFile.delete();
			throw e;
		}
		return foutFile;
	}

	public void decryptAsyn(File fin, String fout, String keyStr, DecryCallback callBack) {
		DecryptFile decryptFile = new DecryptFile(fin, fout, keyStr, callBack);
		decryptFile.execute();
	}

	class EncryptFile extends AsyncTask<Void, Object, File> {
		private File fin;
		private String fout;
		private String keyStr;
		private EncryptCallback callBack;
		/**
		 * Cleared by doInBackground when anything throws; onPostExecute passes it on so the
		 * callback can tell success from a null result.
		 */
		private boolean isSuc = true;

		public EncryptFile(File fin, String fout, String keyStr, EncryptCallback callBack) {
			this.fin = fin;
			this.fout = fout;
			this.keyStr = keyStr;
			this.callBack = callBack;
		}

		@Override
		protected void onPreExecute() {
			this.callBack.onStart();
		}

		@Override
		protected File doInBackground(Void... params) {
			FileInputStream in = null;
			FileOutputStream out = null;
			try {
				in = new FileInputStream(fin);
				File foutFile = new File(fout);
				out = new FileOutputStream(foutFile);
				SecretKeySpec skeySpec = new SecretKeySpec(keyStr.getBytes(), "AES");
				Cipher c = Cipher.getInstance("AES");
				c.init(Cipher.ENCRYPT_MODE, skeySpec);
				CipherOutputStream cout = new CipherOutputStream(out, c);
				byte[] buffer = new byte[512];
				int r;
				while ((r = in.read(buffer)) != -1) {
					cout.write(buffer, 0, r);
				}
				cout.flush();
				cout.close();
				in.close();
				return foutFile;
			} catch (Exception e) {
				this.isSuc = false;
				IoUtils.closeSilently(in);
				IoUtils.closeSilently(out);
			}
			// Reached only after a failure, so onFinish gets false and null, and any partly
			// written output stays on disk.
			return null;
		}

		protected void onPostExecute(File result) {
			callBack.onFinish(isSuc, result);
		}
	}

	class DecryptFile extends AsyncTask<Void, Object, File> {
		private File fin;
		private String fout;
		private String keyStr;
		private boolean isSuc = true;
		private DecryCallback callBack;

		public DecryptFile(File fin, String fout, String keyStr, DecryCallback callBack) {
			this.fin = fin;
			this.fout = fout;
			this.keyStr = keyStr;
			this.callBack = callBack;
		}

		@Override
		protected void onPreExecute() {
			this.callBack.onStart();
		}

		@Override
		protected File doInBackground(Void... params) {
			// Declared outside the try so that the catch can delete a partial file and the method
			// can still return it.
			File foutFile = null;
			FileInputStream in = null;
			FileOutputStream out = null;
			try {
				in = new FileInputStream(fin);
				foutFile = new File(fout);
				out = new FileOutputStream(foutFile);
				SecretKeySpec skeySpec = new SecretKeySpec(keyStr.getBytes(), "AES");
				Cipher c = Cipher.getInstance("AES");
				c.init(Cipher.DECRYPT_MODE, skeySpec);
				CipherInputStream cin = new CipherInputStream(in, c);
				byte[] buffer = new byte[1024];
				int r;
				long totalSize = 0;
				while ((r = cin.read(buffer)) != -1) {
					out.write(buffer, 0, r);

					// update progress
					totalSize += r;
					// Each call queues the running byte count for onProgressUpdate on the UI
					// thread. For example, reads of 1024, 1024 and 400 bytes publish 1024, 2048
					// and 2448.
					publishProgress(totalSize);
				}
				out.flush();
				out.close();
				cin.close();
				// -2 marks success; it is queued after both streams close and before
				// onPostExecute, so onSuccess comes before onFinish.
				publishProgress(-2l);
			} catch (Exception e) {
				e.printStackTrace();
				this.isSuc = false;
				IoUtils.closeSilently(in);
				IoUtils.closeSilently(out);
				// -1 marks failure and carries the exception as the second value for
				// onProgressUpdate.
				publishProgress(-1l, e);
				if (foutFile != null) {
					foutFile.delete();
				}
			}

			// Also returned after a failure, when it names the deleted file, or is null if opening
			// fin threw; only isSuc tells the two cases apart.
			return foutFile;
		}

		protected void onProgressUpdate(Object... values) {
			// Every publishProgress call passes a Long first, so this cast holds. Byte counts are
			// never negative, which keeps -1 and -2 free as markers.
			long progress = (Long) values[0];
			if (progress == -1l) {
				callBack.onFailure((Exception) values[1]);
			} else if (progress == -2l) {
				callBack.onSuccess();
			} else {
				callBack.onLoading(progress);
			}

		}

		protected void onPostExecute(File result) {
			callBack.onFinish(isSuc, result);
		}
	}

	public interface EncryptCallback {
		void onStart();

		void onFinish(boolean isSuc, File result);
	}

	/**
	 * onLoading, onFailure and onSuccess come from progress updates, while onStart and onFinish
	 * bracket the whole task.
	 */
	public interface DecryCallback {
		void onStart();

		void onLoading(long totalSize);

		void onFinish(boolean isSuc, File result);

		void onFailure(Exception e);

		void onSuccess();
	}

}
