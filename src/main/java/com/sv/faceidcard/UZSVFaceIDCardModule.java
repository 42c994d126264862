/*
 * Exposes JavaScript-callable methods that scan an ID card, convert files to base64 and write
 * base64 data back to files. jsmethod_netAuth fetches a license on a worker thread and reports the
 * outcome on the UI thread. jsmethod_cardinfo stores its options and callback context in fields
 * and starts IDCardScanActivity. onActivityResult later reads those same fields to shape and
 * deliver the result. The two conversion methods also overwrite moduleContext, so a scan result
 * goes to whichever context was stored last. Each reply is a JSON object whose code is 0 on
 * success and nonzero otherwise.
 */
package com.sv.faceidcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.util.Base64;

import com.megvii.idcardquality.IDCardQualityLicenseManager;
import com.megvii.licensemanager.Manager;
import com.sv.faceidcard.util.Util;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class UZSVFaceIDCardModule extends UZModule {
	/**
	 * Request code that onActivityResult matches to recognise the scan activity's reply.
	 */
	private static final int INTO_IDCARDSCAN_PAGE = 100;
	public static final int EXTERNAL_STORAGE_REQ_CAMERA_CODE = 10;

	/**
	 * Side 0 is the portrait side, and only that side also returns a portraitImg.
	 */
	private int mSide = 0;
	private String mImgtype = "file";// 默认app存储的本地sd卡中
	/**
	 * 0 means vertical and any other value means horizontal, as sent in the isvertical extra.
	 */
	private int mOrientation = 1;// 默认横屏
	private UZModuleContext moduleContext;

	public UZSVFaceIDCardModule(UZWebView webView) {
		super(webView);
	}

	/**
	 * 授权
	 */
	public void jsmethod_netAuth(final UZModuleContext moduleContext) {
		// The license work runs on a new thread, and each reply is posted back with runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Manager manager = new Manager(moduleContext.getContext());
				IDCardQualityLicenseManager idCardLicenseManager = new IDCardQualityLicenseManager(moduleContext.getContext());
				manager.registerLicenseManager(idCardLicenseManager);
				String uuid = Util.getUUIDString(moduleContext.getContext());
				manager.takeLicenseFromNetwork(uuid);
				// Only a positive value from checkCachedLicense counts as authorised; zero or a
				// negative value gives code 1.
				if (idCardLicenseManager.checkCachedLicense() > 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							JSONObject ret = new JSONObject();
							try {
								ret.put("code", 0);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							moduleContext.success(ret, true);
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							JSONObject err = new JSONObject();
							try {
								err.put("code", 1);
								err.put("msg", "授权失败");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							moduleContext.error(null, err, true);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 识别
	 */
	public void jsmethod_cardinfo(UZModuleContext moduleContext) {
		// Kept in a field because the scan result arrives later in onActivityResult, not in this
		// call.
		this.moduleContext = moduleContext;

		mSide = moduleContext.optInt("side", 0);// 查哪面
		mImgtype = moduleContext.optString("imgtype", "file");// app存储方式
		mOrientation = moduleContext.optInt("orientation", 1);// 横竖屏，0为竖屏
		Intent i_cardscan = new Intent(activity(), IDCardScanActivity.class);
		// 正反面
		i_cardscan.putExtra("side", mSide);
		// 横竖屏
		i_cardscan.putExtra("isvertical", mOrientation == 0);
		// The result comes back through onActivityResult with INTO_IDCARDSCAN_PAGE as the request
		// code.
		startActivityForResult(i_cardscan, INTO_IDCARDSCAN_PAGE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Any other request code, or a cancelled scan, falls through to the code 1 "检测失败"
			// reply.
			if (requestCode == INTO_IDCARDSCAN_PAGE && resultCode == Activity.RESULT_OK) {
				int side = data.getIntExtra("side", 0);
				byte[] idcardImgs = data.getByteArrayExtra("idcardImg");
				JSONObject ret = new JSONObject();
				ret.put("side", side);
				//文件地址对象和base64对象
				if ("file".equals(mImgtype)) {
					JSONObject file = new JSONObject();
					// bytesToImageFile returns null on any failure, which is turned into an
					// IOException so the outer catch reports it.
					String idcardImg = bytesToImageFile(idcardImgs);
					if (idcardImg == null) {
						throw new IOException("保存图片失败");
					}
					file.put("idcardImg", idcardImg);
					//头像面独有
					if (mSide == 0) {
						byte[] portraitImgs = data.getByteArrayExtra("portraitImg");
						String portraitImg = bytesToImageFile(portraitImgs);
						if (portraitImg == null) {
							throw new IOException("保存图片失败");
						}
						file.put("portraitImg", portraitImg);
					}
					ret.put("file", file);
				} else if ("base64".equals(mImgtype)) {
					JSONObject base64 = new JSONObject();
					String idcardImg = bytesToBase64(idcardImgs);
					base64.put("idcardImg", idcardImg);
					//头像面独有
					if (mSide == 0) {
						byte[] portraitImgs = data.getByteArrayExtra("portraitImg");
						String portraitImg = bytesToBase64(portraitImgs);
						base64.put("portraitImg", portraitImg);
					}
					ret.put("base64", base64);
				}
				// If imgtype is neither "file" nor "base64", the reply holds only side.
				moduleContext.success(ret, true);
			} else {
				JSONObject err = new JSONObject();
				try {
					err.put("code", 1);
					err.put("msg", "检测失败");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				moduleContext.error(null, err, true);
			}
		} catch (Exception e) {
			// Any exception, including a null data intent or a JSON failure, produces code 1
			// "检测异常".
			e.printStackTrace();
			JSONObject err = new JSONObject();
			try {
				err.put("code", 1);
				err.put("msg", "检测异常");
			} catch (JSONException e1) {
				e.printStackTrace();
			}
			moduleContext.error(null, err, true);
		}
	}

	/**
	 * 文件转base64
	 */
	public void jsmethod_filetobase64(UZModuleContext moduleContext) {
		this.moduleContext = moduleContext;
		String filename = moduleContext.optString("path", null);
		if (filename == null) {
			JSONObject err = new JSONObject();
			try {
				err.put("code", 1);
				err.put("msg", "文件路径为空");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			moduleContext.error(null, err, true);
		} else {//此时filename是有的
			// The caller's path is resolved with makeRealPath before any checks are made.
			filename = makeRealPath(filename);
			File f = new File(filename);
			if (!isInsideDirectory(Environment.getExternalStorageDirectory(), f)
					&& !isInsideDirectory(new File(makeRealPath("fs://")), f)) {
				JSONObject err = new JSONObject();
				try {
					err.put("code", 1);
					err.put("msg", "文件路径无效");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				moduleContext.error(null, err, true);
				return;
			}
			if (f != null) {
				// A path that passes the directory check but names no existing file gives code 2.
				if (!f.exists()) {
					JSONObject err = new JSONObject();
					try {
						err.put("code", 2);
						err.put("msg", "文件不存在");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					moduleContext.error(null, err, true);
					return;
				}
			}
			InputStream inputStream = null;
			String string = null;
			try {
				inputStream = new FileInputStream(f);
				// The buffer is sized from available() and filled with one read. For an empty
				// file, length is 0 and the result is an empty string, which is not treated as an
				// error.
				byte[] arr = new byte[inputStream.available()];
				int length = inputStream.read(arr);
				string = Base64.encodeToString(arr, 0, length, Base64.DEFAULT);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// string stays null only when opening or reading threw, which gives code 3.
			if (string == null) {
				JSONObject err = new JSONObject();
				try {
					err.put("code", 3);
					err.put("msg", "文件读取失败");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				moduleContext.error(null, err, true);
				return;
			}
			JSONObject ret = new JSONObject();
			try {
				ret.put("code", 0);
				ret.put("base64", string);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			moduleContext.success(ret, true);
		}
	}

	/**
	 * base64转图片
	 */
	public void jsmethod_base64tofile(UZModuleContext moduleContext) {
		this.moduleContext = moduleContext;
		String filename = moduleContext.optString("filename", null);
		String base64 = moduleContext.optString("base64", null);
		if (filename == null) {
			// The + between the long and the int is numeric addition before concatenation: a time
			// of 1000000 plus a random 42 gives "1000042.png".
			filename = System.currentTimeMillis() + (int) (Math.random() * 10000) + ".png";
		}
		if (base64 == null) {
			JSONObject err = new JSONObject();
			try {
				err.put("code", 2);
				err.put("msg", "base64不能为空");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			moduleContext.error(null, err, true);
		} else if (!isInsideDirectory(Environment.getExternalStorageDirectory(),
				new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + filename))) {
			// Because the check uses canonical paths, names such as "../x" that escape external
			// storage are rejected with code 1.
			JSONObject err = new JSONObject();
			try {
				err.put("code", 1);
				err.put("msg", "文件路径无效");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			moduleContext.error(null, err, true);
		} else {
			FileOutputStream fos = null;
			String file_path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + filename;
			try {
				File file = new File(file_path);
				if (!file.exists()) {
					file.createNewFile();
				}
				// Invalid base64 throws IllegalArgumentException, which is reported as code 2 by
				// the second catch.
				byte[] decode_result = Base64.decode(base64, Base64.DEFAULT);
				ByteArrayInputStream bais = new ByteArrayInputStream(decode_result);

				//使用IO流将InputStream转变为file文件
				int index = 0;
				byte[] bytes = new byte[1024];
				fos = new FileOutputStream(file);
				// Copies the decoded bytes in 1024-byte chunks until read returns -1.
				while ((index = bais.read(bytes)) != -1) {
					fos.write(bytes, 0, index);
				}
			} catch (IOException e) {
				e.printStackTrace();
				// Clearing file_path marks a write failure, and the check after finally turns it
				// into code 3.
				file_path = null;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				JSONObject err = new JSONObject();
				try {
					err.put("code", 2);
					err.put("msg", "base64格式错误");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				moduleContext.error(null, err, true);
				return;
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			if (file_path == null) {
				JSONObject err = new JSONObject();
				try {
					err.put("code", 3);
					err.put("msg", "文件写入失败");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				moduleContext.error(null, err, true);
				return;
			}
			JSONObject ret = new JSONObject();
			try {
				ret.put("code", 0);
				ret.put("path", file_path);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			moduleContext.success(ret, true);
		}
	}

	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved first. A
	 * separator is appended to the base so that "/a" does not match "/ab". The base directory
	 * itself does not count as inside, and an IOException gives false.
	 */
	private static boolean isInsideDirectory(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return filePath.startsWith(prefix);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Writes the whole array to a new file in the external storage root, named the same way as in
	 * jsmethod_base64tofile. Returns the absolute path, or null if any exception occurs, including
	 * a null array.
	 */
	private String bytesToImageFile(byte[] idcardImgs) {
		try {
			String filename = System.currentTimeMillis() + (int) (Math.random() * 10000) + ".png";
			String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + filename;
			File file = new File(path);
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(idcardImgs, 0, idcardImgs.length);
				fos.flush();
			} finally {
				fos.close();
			}
			return path;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns null instead of throwing if encoding fails.
	 */
	private String bytesToBase64(byte[] idcardImgs) {
		try {
			return Base64.encodeToString(idcardImgs, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
