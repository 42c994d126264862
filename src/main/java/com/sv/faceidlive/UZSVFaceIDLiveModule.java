/*
 * Bridges script calls to Megvii liveness detection and to file/base64 conversion on external
 * storage. jsmethod_netAuth fetches a liveness licence on a worker thread and reports back on the
 * UI thread. jsmethod_liveinfo stores its context and the requested image format in fields, then
 * launches LivenessActivity. onActivityResult later reads both fields to turn the returned image
 * bytes into file paths or base64 strings, so a liveness call must come before its result arrives.
 * The two conversion methods also assign the shared context field, and they confine paths to
 * allowed directories with isInsideDirectory.
 */
package com.sv.faceidlive;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.util.Base64;

import com.megvii.licensemanager.Manager;
import com.megvii.livenessdetection.LivenessLicenseManager;
import com.sv.faceidlive.util.ConUtil;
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
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UZSVFaceIDLiveModule extends UZModule {

    /**
     * Request code that links the startActivityForResult call in jsmethod_liveinfo to the check in
     * onActivityResult; results carrying any other code are reported as failures.
     */
    private static final int PAGE_INTO_LIVENESS = 100;

	/**
	 * Context from the latest liveinfo, filetobase64 or base64tofile call; onActivityResult has no
	 * context parameter and replies through whatever this holds when the activity returns.
	 */
	private UZModuleContext moduleContext;
	/**
	 * Output format chosen by the last jsmethod_liveinfo call and read only when the liveness
	 * result comes back.
	 */
	private String mImgtype = "file";

	public UZSVFaceIDLiveModule(UZWebView webView) {
		super(webView);
	}
	
	/**
	 * @Params
	 * none
	 * @Callback
	 * code 0：成功
	 * code 1：失败
	 */
	public void jsmethod_netAuth(final UZModuleContext moduleContext) {
		// The licence request goes over the network, so it runs on a new thread, and each reply is
		// posted back with runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Manager manager = new Manager(moduleContext.getContext());
				LivenessLicenseManager licenseManager = new LivenessLicenseManager(moduleContext.getContext());
				manager.registerLicenseManager(licenseManager);
				// The device UUID is sent as the identity for the licence request.
				String uuidString = ConUtil.getUUIDString(moduleContext.getContext());
				manager.takeLicenseFromNetwork(uuidString);
				// The outcome is judged only by whether a usable licence is cached afterwards (a
				// positive value), not by anything takeLicenseFromNetwork returns.
				if (licenseManager.checkCachedLicense() > 0)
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
				else {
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
	 * @Params
	 * imgtype String 返回类型，可选 file（默认） | base64
	 * @Callback
	 * delta String
	 * file | base64 JSONObject
	 * code 1：失败
	 */
    public void jsmethod_liveinfo(UZModuleContext moduleContext) {
		this.moduleContext = moduleContext;
		// Any value other than "file" or "base64" passes both branches below, so the success
		// result then holds only "delta".
		mImgtype = moduleContext.optString("imgtype", "file");
		Intent intent = new Intent(activity(), LivenessActivity.class);
        startActivityForResult(intent, PAGE_INTO_LIVENESS);
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// A cancelled or otherwise non-OK result from the liveness screen gives error code 1
			// through the else branch.
			if (requestCode == PAGE_INTO_LIVENESS && resultCode == Activity.RESULT_OK) {
				String delta = data.getStringExtra("delta");
				// If the intent carries no "images" map, imageMap is null and the next line
				// throws; the outer catch turns that into the code 1 "检测异常" error.
				HashMap<String, byte[]> imageMap = (HashMap<String, byte[]>) data.getSerializableExtra("images"); // 所有图片
				// A missing key yields null bytes; both converters then return null, and
				// org.json's put with a null value removes that key, so the entry is simply
				// absent.
				byte[] image_action1b = imageMap.get("image_action1"); // 动作活体照片1
				byte[] image_action2b = imageMap.get("image_action2"); // 动作活体照片2
				byte[] image_action3b = imageMap.get("image_action3"); // 动作活体照片3
				byte[] image_bestb = imageMap.get("image_best"); // 精选图片
				byte[] image_envb = imageMap.get("image_env"); // 环境图片
                JSONObject ret = new JSONObject();
                ret.put("delta", delta);
                if("file".equals(mImgtype)) {
                    JSONObject file = new JSONObject();
                    // Each image becomes its own PNG file in the external storage root, and only
                    // its absolute path is returned.
                    String image_action1 = bytesToImageFile(image_action1b);
                    String image_action2 = bytesToImageFile(image_action2b);
                    String image_action3 = bytesToImageFile(image_action3b);
                    String image_best = bytesToImageFile(image_bestb);
                    String image_env = bytesToImageFile(image_envb);
                    file.put("image_action1", image_action1);
                    file.put("image_action2", image_action2);
                    file.put("image_action3", image_action3);
                    file.put("image_best", image_best);
                    file.put("image_env", image_env);
                    ret.put("file", file);
                } else if("base64".equals(mImgtype)) {
                    JSONObject base64 = new JSONObject();
                    String image_action1 = bytesToBase64(image_action1b);
                    String image_action2 = bytesToBase64(image_action2b);
                    String image_action3 = bytesToBase64(image_action3b);
                    String image_best = bytesToBase64(image_bestb);
                    String image_env = bytesToBase64(image_envb);
                    base64.put("image_action1", image_action1);
                    base64.put("image_action2", image_action2);
                    base64.put("image_action3", image_action3);
                    base64.put("image_best", image_best);
                    base64.put("image_env", image_env);
                    ret.put("base64", base64);
                }
                // Unlike the other methods, this success object has no "code" field, only "delta"
                // plus the "file" or "base64" object.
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
     * @Params
     * path String
     *
     * @Callback
     * code int
     * base64 String
     * */
	public void jsmethod_filetobase64(UZModuleContext moduleContext) {
		this.moduleContext = moduleContext;
		// Absent "path" gives code 1; code 2 is kept for a missing file and code 3 for a read
		// failure.
		String filename = moduleContext.optString("path", null);
		if(filename == null) {
            JSONObject err = new JSONObject();
            try {
                err.put("code", 1);
                err.put("msg", "文件路径为空");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.error(null, err, true);
		} else {
		    filename = makeRealPath(filename);
		    File file = new File(filename);
		    if (!isInsideDirectory(Environment.getExternalStorageDirectory(), file)
		            && !isInsideDirectory(new File(makeRealPath("fs://")), file)) {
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
		    if(file != null && !file.exists()) {
                JSONObject err = new JSONObject();
                try {
                    err.put("code", 2);
                    err.put("msg", "文件不存在");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                moduleContext.error(null, err, true);
            } else {
		        InputStream in = null;
		        String base64 = null;
                try {
                    in = new FileInputStream(file);
                    // The file size is taken from available() and filled by a single read; only
                    // the sum bytes actually read are encoded. An empty file reads 0 bytes and
                    // succeeds with an empty string.
                    byte[] data = new byte[in.available()];
                    int sum = in.read(data);
                    base64 = Base64.encodeToString(data, 0, sum, Base64.DEFAULT);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }finally {
                    if(in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // base64 stays null only when opening or reading the file threw.
                if (base64 == null) {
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
                    ret.put("base64", base64);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                moduleContext.success(ret, true);
            }

		}
	}

	/**
     * @Params
     * filename String
     * base64 String
     *
     * @Callback
     * code int
     * path String
     * */
	public void jsmethod_base64tofile(UZModuleContext moduleContext) {
		this.moduleContext = moduleContext;
		String filename = moduleContext.optString("filename", null);
		String base64 = moduleContext.optString("base64", null);
		if(filename == null) {
            // The millisecond time and a random 0–9999 are added as numbers before ".png" is
            // appended, e.g. 1000 + 42 gives "1042.png".
            filename = System.currentTimeMillis() + ((int) (Math.random() * 10000))+".png";
        }
        if(base64 == null) {
            JSONObject err = new JSONObject();
            try {
                err.put("code", 2);
                err.put("msg", "base64不能为空");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.error(null, err, true);
        } else {
		    FileOutputStream fos = null;
		    // The caller's filename is joined to the storage root, so a name holding ".." may
		    // point elsewhere; the canonical check below refuses anything that leaves the root.
		    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + filename;
            if (!isInsideDirectory(Environment.getExternalStorageDirectory(), new File(path))) {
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
            try {
                File file = new File(path);
                if(!file.exists()) {
                    file.createNewFile();
                }
                // Decoding comes before the stream is opened, so malformed base64 reaches the
                // IllegalArgumentException branch (code 2) with nothing opened and no bytes
                // written.
                byte[] buffer = Base64.decode(base64, Base64.DEFAULT);
                int byteCount = 0;
                ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
                // Decoded bytes are copied to the file in 1024-byte chunks until the in-memory
                // stream reports -1.
                byte[] bytes = new byte[1024];
                fos = new FileOutputStream(file);
                while ((byteCount = bais.read(bytes)) != -1) {
                    fos.write(bytes, 0, byteCount);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // Clearing path marks an open or write failure, which the check after the finally
                // block reports as code 3.
                path = null;
            } catch (IOException e) {
                e.printStackTrace();
                path = null;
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
            }finally {
                if(fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (path == null) {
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
                ret.put("path", path);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(ret, true);
        }
	}

    /**
     * Writes the bytes to a new PNG-named file in the external storage root, named the same way as
     * the default in jsmethod_base64tofile, and returns its absolute path; any failure, including
     * null bytes, returns null.
     */
    private String bytesToImageFile(byte[] bytes) {
        String imgFilePath = null;
        try {
            String filename = System.currentTimeMillis() + ((int) (Math.random() * 10000))+".png";
            imgFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + filename;
            File file = new File(imgFilePath);
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(bytes, 0, bytes.length);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            imgFilePath = null;
        }
        return imgFilePath;
    }

    /**
     * The base gets a trailing separator before the prefix test, so "/sdcard2/a" is not taken as
     * inside "/sdcard", and the base directory itself is not inside itself; failure to
     * canonicalise returns false.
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
     * Base64.DEFAULT inserts line breaks into long output; null input throws inside the try, so
     * the method returns null.
     */
    private String bytesToBase64(byte[] bytes) {
        String base64 = null;
        try {
            base64 = Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return base64;
    }
}
