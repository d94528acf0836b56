/*
 * Converts images between base64 text, decoded bitmaps, JPEG/PNG bytes and files on disk, and
 * builds smaller copies for display and upload. The file-based paths (getThumbnail,
 * getSampOriginalPic, getCropImgStr, bitmapToByteArray) all go through getSmallBitmap.
 * getSmallBitmap reads the image bounds first, picks a sample rate with calculateInSampleSize,
 * decodes, then rotates by the EXIF angle from readPictureDegree. The size and quality settings
 * are static and are fixed once, when the class is first loaded. Outputs go to fixed folders under
 * the app's storage, and saved files can be announced to the media scanner.
 */
package com.obteria.macyandlarry.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.config.AppConfig;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具类
 */
public class PictureUtil {
	public static String TAG = PictureUtil.class.getSimpleName();
	
	/**
	 * Data-URI header that getCropImgStr adds in front of its output and that base64ToFile and
	 * base64ToBitmap strip, so those strings round-trip.
	 */
	public final static String BASE64_PREFIX = "data:image/jpeg;base64,";

	/**
	 * JPEG quality for screen-sized images, used by getSampOriginalPic and getCropImgStr.
	 */
	private static int BIG_PIC_QUALITY = 40;
	/**
	 * Copied from BaseActivity when this class initializes, so the screen size must already be set
	 * by then; later changes to it are not seen here.
	 */
	private static int BIG_PIC_WIDTH = BaseActivity.screenWidth;
	private static int BIG_PIC_HEIGHT = BaseActivity.screenHeight;

	private static int SMALL_PIC_QUALITY = 40;
	/**
	 * A 100dp square converted to pixels with the application context at class load, for example
	 * 300px on a density of 3; used as the bound for thumbnails.
	 */
	private static int SMALL_PIC_WIDTH = DensityUtil.dip2px(UxinApplication.getContext(), 100.0F);
	private static int SMALL_PIC_HEIGHT = DensityUtil.dip2px(UxinApplication.getContext(), 100.0F);
	
	/**
	 * base64转换成文件
	 * @param base64
	 * @param filePath
	 * @return
	 */
	public static boolean base64ToFile(String base64,String filePath){
		boolean isBase64 = false;
		//需要去掉base64中bese64的前缀字符串，否则转成图片后有无法打开现象
		if(base64.startsWith(PictureUtil.BASE64_PREFIX)){
			base64 = base64.substring(PictureUtil.BASE64_PREFIX.length());
		}
		// NO_WRAP decoding expects one unbroken base64 line; malformed input makes Base64.decode
		// throw IllegalArgumentException, which is not caught here.
		byte[] bytes = Base64.decode(base64, Base64.NO_WRAP);
		for (int i = 0; i < bytes.length; ++i)
		{
			if (bytes[i] < 0)
			{//调整异常数据
				bytes[i] += 256;
			}
		}
		OutputStream out;
		try {
			// FileOutputStream creates the file or truncates an existing one, so the target is
			// overwritten. A missing parent directory lands in the FileNotFoundException branch
			// and returns false.
			out = new FileOutputStream(filePath);
			out.write(bytes);
			out.flush();
		    out.close();
		    //生成图片
		    isBase64 = true;
		} catch (FileNotFoundException e) {
		    e.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
		}
		return isBase64;
	}
	
	/**
	 * base64转换成bitmap
	 * @param base64s base64
	 * @return
	 */
	public static Bitmap base64ToBitmap(String base64s) {
		String base64 = base64s;
		//需要去掉base64中bese64的前缀字符串，否则转成图片后有无法打开现象
		if(base64s.startsWith(PictureUtil.BASE64_PREFIX)){
			base64 = base64s.substring(PictureUtil.BASE64_PREFIX.length());
		}
		Bitmap bmp = null;
		ByteArrayInputStream bin = null;
		byte[] b = null;
		try {
			b = Base64.decode(base64, Base64.NO_WRAP);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at one eighth of each dimension, so an 800x600 image comes back as about
			// 100x75; this keeps memory low but loses detail.
			options.inSampleSize = 8;
			bin = new ByteArrayInputStream(b);
			SoftReference<Bitmap> softBit = new SoftReference<Bitmap>(
					BitmapFactory.decodeStream(bin, null, options));
			bmp = softBit.get();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bin != null) {
				try {
					bin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Null when decoding fails or the bytes are not an image; a null argument throws before
		// the try.
		return bmp;
	}
	
	/**
	* bitmap保存图片文件
	* @param b 图片
	* @param name 名称
	* @param sendBroadcast 是否发送刷新相册广播
	* @param cxt 广播所需上下文
	* @return
	*/
	public static String saveBitmapFile(Bitmap b,String name,boolean sendBroadcast,Context cxt){
		String retBmpPath = "";
		try {
			// Same folder as the two-argument overload; mkdirs runs only when the folder is
			// missing.
			String path = AppConfig.basePath + "/unxin/resources/";
			File file = new File(path);
			if(!file.exists()){
				file.mkdirs();
			}

			File f = new File(path+name);  
			BufferedOutputStream bos = new BufferedOutputStream(  
			            new FileOutputStream(f));  
			// Quality 100 keeps full JPEG detail, whatever extension the name carries.
			b.compress(Bitmap.CompressFormat.JPEG, 100, bos);  
			bos.flush();  
			bos.close();
			
			// Set only after the stream closes without error; on IOException the caller gets the
			// empty string instead.
			retBmpPath = path+name;
			
			//刷新相册，发送广播
			if (sendBroadcast) {
				sendXiangCeUpdateNotice(cxt, f);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return retBmpPath;
	}
	
	/**
	 * bitmap保存图片文件
	 * @param b 图片
	 * @param name 名称
	 * @return
	 */
	public static boolean saveBitmapFile(Bitmap b,String name){
		// Same write as the four-argument overload, but it reports only success and never
		// broadcasts.
		boolean success = false;
		try {
			String path = AppConfig.basePath + "/unxin/resources/";
			File file = new File(path);
			if(!file.exists()){
				file.mkdirs();
			}
	
			File f = new File(path+name);  
			BufferedOutputStream bos = new BufferedOutputStream(  
			            new FileOutputStream(f));  
			b.compress(Bitmap.CompressFormat.JPEG, 100, bos);  
			bos.flush();  
			bos.close();  
			success = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return success;
	}


	/**
	 * 按指定角度旋转图片
	 * @param degree
	 * @param bm
	 * @return
	 */
	public static Bitmap rotaingImageView(int degree, Bitmap bm) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		System.out.println("angle2=" + degree);

		// Builds a new bitmap even when degree is 0. For 90 or 270 the width and height swap, for
		// example 300x400 becomes 400x300.
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),
				matrix, true);

	}

	/**
	 * 得到指定大小的位图
	 */
	public static Bitmap getSmallBitmap(String filePath, int viewWidth,
			int viewHeight) {
		Bitmap bitmapReslult = null;
		try {

			// The first decode only fills outWidth and outHeight and allocates no pixels. The same
			// options object is reused for the real decode after the flag is cleared below.
			final BitmapFactory.Options options = initOption();

			// The file is opened twice because the bounds pass consumes the stream.
			FileInputStream boundsStream = new FileInputStream(filePath);
			try {
				BitmapFactory.decodeStream(boundsStream, null, options);
			} finally {
				boundsStream.close();
			}

			// 计算采样率

			options.inSampleSize = PictureUtil.calculateInSampleSize(options,
					viewWidth, viewHeight);

			LogUtil.d("采样率： " + options.inSampleSize);

			// 设置为false以真正解码图片
			options.inJustDecodeBounds = false;

			FileInputStream imageStream = new FileInputStream(filePath);
			Bitmap bitmap;
			try {
				bitmap = BitmapFactory.decodeStream(imageStream, null, options);
			} finally {
				imageStream.close();
			}

			// 得到旋转矩阵的角度
			int degree = PictureUtil.readPictureDegree(filePath);

			// Rotation happens after sampling, so the sample rate was worked out on the unrotated
			// size.
			bitmapReslult = PictureUtil.rotaingImageView(degree, bitmap);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null on any failure, including a missing file or a non-image, because the exception is
		// printed and swallowed. Callers that call methods on the result then fail.
		return bitmapReslult;
	}

	private static BitmapFactory.Options initOption() {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha, halving memory for
		// photos.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		return options;
	}

	/**
	 * 计算采样率
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		LogUtil.d("原图片宽度: " + width + "--原图片高度: " + height);
		// Stays 1 when the image already fits inside the requested box in both directions.
		int inSampleSize = 1;

		// 原图不大于目标尺寸时不计算采样率
		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			// Math.round means a ratio of 2.4 gives 2 and 2.6 gives 3. A zero request size makes
			// the division infinite, and Math.round then returns Integer.MAX_VALUE.
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			// Choose the larger ratio as inSampleSize value
			inSampleSize = heightRatio < widthRatio ? widthRatio : heightRatio;
		}

		// Taking the larger ratio makes both sides fit. For example, 3000x4000 against 300x300
		// gives widthRatio 10 and heightRatio 13, so 13. BitmapFactory rounds such values down to
		// a power of two, so the decoded result can still exceed the request.
		return inSampleSize;
	}

	/**
	 * 读取图片属性：旋转的角度
	 * 
	 * @param path
	 *            图片绝对路径
	 * @return degree旋转的角度
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three pure rotations are mapped; mirrored or transposed orientations and a
			// missing tag leave 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// An unreadable file gives 0, so callers skip rotation instead of failing.
		return degree;
	}

	/**
	 * 判断是否是 有效的 图片链接
	 * 
	 * @param url
	 * @return
	 */
	public static boolean isValidPicUrl(String url) {
		// A null url or any exception from the matcher gives false.
		boolean result = false;
		try {
			if (url != null) {
				String urlLowerString = url.toLowerCase();
				String result1 = StringUtil.getMatchedString(urlLowerString,
						"(.png|.jpg|.gif|.jpeg|.bmp)");
				// Requires a match longer than three characters.
				if (result1 != null && result1.length() > 3) {
					result = true;
				}
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	/**
	 * 获取 Intent 的 Uri
	 * 
	 * @param intent
	 *            action
	 * @return
	 */
	public static Uri getIntentUri(Intent intent) {
		Uri data = null;
		try {
			Uri uri = intent.getData();
			// 出错时返回原始 Uri
			data = uri;
			// file 类型的图片 Uri 转换为媒体库的 content Uri
			String type = intent.getType();
			if (uri.getScheme().equals("file") && (type.contains("image/"))) {
				String path = uri.getEncodedPath();
				if (path != null) {
					path = Uri.decode(path);
					ContentResolver cr = UxinApplication.getContext()
							.getContentResolver();
					StringBuffer buff = new StringBuffer();
					// Builds "(_data=?)" so the path goes in as a bound argument rather than being
					// spliced into the selection.
					buff.append("(")
							.append(MediaStore.Images.ImageColumns.DATA)
							.append("=").append("?").append(")");
					Cursor cur = cr.query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[] { MediaStore.Images.ImageColumns._ID },
							buff.toString(), new String[] { path }, null);
					int index = 0;
					int dataIdx = 0;
					cur.moveToFirst();
					// If several rows match, the last row's _ID is kept.
					while (!cur.isAfterLast()) {
						dataIdx = cur
								.getColumnIndex(MediaStore.Images.ImageColumns._ID);
						index = cur.getInt(dataIdx);
						cur.moveToNext();
					}
					cur.close();
					// Zero means no media row was found, and the file Uri is returned unchanged.
					if (index != 0) {
						Uri u = Uri
								.parse("content://media/external/images/media/"
										+ index);
						if (null != u) {
							uri = u;
							data = uri;
							LogUtil.i("uri is = " + uri.toString());
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * 获取压缩的头像图片
	 */
	public static Bitmap getHeaderBitmap(String filePath, int width, int height)
			throws Exception {
		Bitmap bitmap = null;
		// Any path containing "http" is treated as a URL; everything else is read as a local file.
		if (filePath != null && filePath.contains("http")) {// 是否是网络图片
			try {
				// 指定网络图片来源
				HttpURLConnection conn = (HttpURLConnection) new URL(filePath)
						.openConnection();
				try {
					conn.setConnectTimeout(5000);
					conn.setRequestMethod("GET");
					if (conn.getResponseCode() == 200) {
						// 读取网络图片
						InputStream inputStream = conn.getInputStream();
						try {
							bitmap = BitmapFactory.decodeStream(inputStream);/* 把该路径的图片转换一下 */
						} finally {
							inputStream.close();
						}
					} else {
						// Non-200 responses become an exception. The outer catch rethrows every
						// failure as a plain Exception carrying only the message, so the original
						// type and stack trace are lost.
						throw new Exception("file isn't exist, errorCode: "
								+ conn.getResponseCode());
					}
				} finally {
					conn.disconnect();
				}
			} catch (Exception e) {
				throw new Exception(e.getMessage());
			}
		} else {
			bitmap = BitmapFactory.decodeFile(filePath);
		}
		// Scales to exactly width x height without keeping the aspect ratio. If decoding produced
		// null, this call throws.
		bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		return bitmap;
	}

	/**
	 * 将图片缩放到指定宽高并保存为缩略图
	 * 
	 * @param filePath
	 * @param width
	 * @param height
	 * @return
	 */
	public static File getFixedThumb(String filePath, int width, int height) {
		File outputFile = null;
		FileOutputStream fos = null;
		Bitmap bitmap = null;
		try {
			if (filePath != null) {
				File orignalFile = new File(filePath);

				LogUtil.d("原图大小:  " + FileUtil.getFileSize(filePath));

				// Decodes at full size with no sampling, so memory use grows with the source
				// resolution.
				Bitmap source = BitmapFactory.decodeFile(filePath);
				int srcWidth = source.getWidth();
				int srcHeight = source.getHeight();
				Matrix matrix = new Matrix();
				// Separate x and y factors stretch the image to the exact target; for example,
				// 400x200 to 100x100 uses 0.25 and 0.5.
				matrix.postScale((float) width / srcWidth, (float) height / srcHeight);
				Bitmap scaled = Bitmap.createBitmap(source, 0, 0, srcWidth,
						srcHeight, matrix, false);
				// Named only from the source file name, so sources with the same name in different
				// folders share one thumbnail file.
				outputFile = getThumbnailDir("thumbnail_"
						+ orignalFile.getName());
				fos = new FileOutputStream(outputFile);
				scaled.compress(Bitmap.CompressFormat.JPEG, SMALL_PIC_QUALITY,
						fos);
				LogUtil.d("采样后缩略图大小:  "
						+ FileUtil.getFileSize(outputFile.getAbsolutePath()));
			} else {
				Log.e(TAG, "filePath is null");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			closeQuietly(fos);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		return outputFile;
	}

	/**
	 * 获取头像，压缩指定大小
	 * 
	 * @param filePath
	 * @return
	 */
	public static File getHeaderThumb(String filePath) {
		File outputFile = null;
		FileOutputStream fos = null;
		Bitmap bitmap = null;
		try {
			if (filePath != null) {
				File orignalFile = new File(filePath);

				LogUtil.d("原图大小:  " + FileUtil.getFileSize(filePath));

				// Goes through getHeaderBitmap, so a URL works here too and the result is an exact
				// 100dp square.
				bitmap = getHeaderBitmap(filePath, SMALL_PIC_WIDTH,
						SMALL_PIC_HEIGHT);
				outputFile = getThumbnailDir("thumbnail_"
						+ orignalFile.getName());
				fos = new FileOutputStream(outputFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, SMALL_PIC_QUALITY,
						fos);
				LogUtil.d("采样后缩略图大小:  "
						+ FileUtil.getFileSize(outputFile.getAbsolutePath()));
			} else {
				Log.e(TAG, "filePath is null");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			closeQuietly(fos);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		return outputFile;
	}

	/**
	 * 获取缩略图文件
	 */
	public static File getThumbnail(String filePath) {
		File outputFile = null;
		FileOutputStream fos = null;
		Bitmap bitmap = null;
		try {
			if (filePath != null) {
				File orignalFile = new File(filePath);

				LogUtil.d("原图大小:  " + FileUtil.getFileSize(filePath));
				bitmap = getSmallBitmap(filePath, SMALL_PIC_WIDTH,SMALL_PIC_HEIGHT);
				String md5 = Md5Util.getMD5(orignalFile.getName());
				// Without a dot, lastIndexOf returns -1 and substring throws. That failure is
				// caught and the method returns null.
				String subffix = filePath.substring(filePath
						.lastIndexOf("."));
				// The name combines the current user's id with an MD5 of the source name. The
				// content is JPEG whatever the suffix says.
				outputFile = getThumbnailDir("thumbnail_"+ ProcessUtil.getUser(UxinApplication.getContext()).getUserId()+ "_" + md5+subffix);
				fos = new FileOutputStream(outputFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, SMALL_PIC_QUALITY,	fos);
				LogUtil.d("采样后缩略图大小:  " + FileUtil.getFileSize(outputFile.getAbsolutePath())+ "--缩略图宽度:" + bitmap.getWidth() + "--缩略图高度:"+ bitmap.getHeight());
			} else {
				Log.e(TAG, "filePath is null");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any failure returns null, even if the output file was already created.
			outputFile = null;
		} finally {
			closeQuietly(fos);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		return outputFile;
	}

	/**
	 * SD卡中原图文件
	 * 
	 */
	private static File getOriginaDir(String file) {
		return FileUtil.createFile("/unxin/images/origina/", file);
	}

	/**
	 * 获取缩略图文件
	 */
	private static File getThumbnailDir(String file) {
		// The folder is relative; FileUtil.createFile decides the base location.
		return FileUtil.createFile("/unxin/images/thumbnail/", file);
	}

	/**
	 * 按指定尺寸采样后转为 JPEG 字节数组
	 * 
	 * @param filePath
	 * @param maxWidth
	 * @param maxHeight
	 * @return
	 */
	public static byte[] bitmapToByteArray(String filePath, int maxWidth,
			int maxHeight) {
		// There is no try here, so a null bitmap from getSmallBitmap ends in a
		// NullPointerException for the caller.
		Bitmap bitmap = getSmallBitmap(filePath, maxWidth, maxHeight);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 40, bos);
		return bos.toByteArray();
	}

	private static String bitmapToString(String filePath, int maxWidth,
			int maxHeight) {
		Bitmap bitmap = getSmallBitmap(filePath, maxWidth, maxHeight);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 40, bos);
		// DEFAULT inserts line breaks in the output, unlike the NO_WRAP string that getCropImgStr
		// builds.
		return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
	}
	

	/**
	 * 采样压缩原图并保存到原图目录
	 * 
	 * @param filePath
	 * @return
	 */
	public static File getSampOriginalPic(String filePath) {
		File outputFile = null;
		FileOutputStream fos = null;
		Bitmap bitmap = null;
		try {
			if (filePath != null) {
				try {
					File orignalFile = new File(filePath);

					LogUtil.d("原图大小:  " + FileUtil.getFileSize(filePath));
					// Sampled against the screen size captured at class load, then saved as
					// small_<userId>_<md5><suffix> in the originals folder.
					bitmap = getSmallBitmap(filePath, BIG_PIC_WIDTH, BIG_PIC_HEIGHT);
					String md5 = Md5Util.getMD5(orignalFile.getName());
					String subffix = filePath.substring(filePath.lastIndexOf("."));
					outputFile = getOriginaDir("small_"+ ProcessUtil.getUser(UxinApplication.getContext()).getUserId()+ "_" + md5+subffix);
					fos = new FileOutputStream(outputFile);
					bitmap.compress(Bitmap.CompressFormat.JPEG, BIG_PIC_QUALITY, fos);
					LogUtil.d("采样后大图大小:  "+ FileUtil.getFileSize(outputFile.getAbsolutePath()) + "--大图宽度:" + bitmap.getWidth() + "--大图高度:"+ bitmap.getHeight());
				} catch (Exception e) {
					LogUtil.e(e);
					// Clearing the result makes a half-written output count as failure for the
					// caller.
					outputFile = null;
				}
			} else {
				Log.e(TAG, "filePath is null");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			LogUtil.e(ex);
		} finally {
			closeQuietly(fos);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		return outputFile;
	}
	
	

	public static byte[] bmpToByteArray(final Bitmap bmp,
			final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, and Bitmap.compress ignores the quality value for it.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			// Recycling is safe at this point because the pixels are already copied into the
			// stream; the caller's bitmap can no longer be drawn.
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Accepts null so finally blocks can call it whether or not the stream was opened.
	 */
	private static void closeQuietly(OutputStream out) {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 删除路径所指向的文件*
	 */
	private static void deleteTempFile(String filePath) {
		File imgFile = new File(filePath);
		if (imgFile.exists()) {
			imgFile.delete();
		}
	}

	/** 每次拍照后刷新相册,使照片存入相册的显示图片中 */
	private static void galleryAddPic(Context cxt, String file_path) {
		// The scanner broadcast asks the media store to index this file so it appears in the
		// gallery.
		Intent mediaScanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File f = new File(file_path);
		Uri contentUri = Uri.fromFile(f);
		mediaScanIntent.setData(contentUri);
		cxt.sendBroadcast(mediaScanIntent);
	}

	private static void sendXiangCeUpdateNotice(Context cxt, File imgFile) {
		// Unlike galleryAddPic, this swallows failures such as a null context, so a failed
		// broadcast does not undo a successful save.
		try {
			Intent mediaScanIntent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri contentUri = Uri.fromFile(imgFile);
			mediaScanIntent.setData(contentUri);
			cxt.sendBroadcast(mediaScanIntent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static String getCropImgStr(String filePath) {
		Bitmap bitmap = null;
		ByteArrayOutputStream bos = null;
		try {
			String imgStr = null;
			LogUtil.d("原图大小:  " + FileUtil.getFileSize(filePath));
			//1.采样处理，得到bitmap
			bitmap = getSmallBitmap(filePath, BIG_PIC_WIDTH, BIG_PIC_HEIGHT);
			LogUtil.d("采样后大图大小:  "
					+ FileUtil.getFileSize(filePath)
					+ "--大图宽度:" + bitmap.getWidth()
					+ "--大图高度:" + bitmap.getHeight());

			//2.bitmap转byte流
			bos = new ByteArrayOutputStream();
			
			bitmap.compress(Bitmap.CompressFormat.JPEG, BIG_PIC_QUALITY, bos);
			
			//3.byte流转bese64字符串
			byte[] base64s = Base64.encode(bos.toByteArray(), Base64.NO_WRAP);

			//4.添加前缀
			imgStr = BASE64_PREFIX + new String(base64s);
			
			// The size logged is the string length in characters, which equals bytes here because
			// base64 is ASCII.
			com.obteria.macyandlarry.util.LogUtil.d("上传base64图片字符串大小:"+FileUtil.getSize(imgStr.length()));
			return imgStr;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		// Reached only after an exception; the bitmap is still recycled in finally.
		return null;
	}
	
	/**
	 * 将图片压缩到指定大小（KB）
	 * @param sizeLimit
	 * @return
	 */
	public static Bitmap compressBitmap(Bitmap bitmap,long sizeLimit) {
		 ByteArrayOutputStream baos = new ByteArrayOutputStream();     
         bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);         
         int options = 90;     
         // Sizes are whole kilobytes, so 1023 bytes count as 0. For a 300 KB result with limit
         // 100, qualities 90, 80 and so on are tried until the size fits. After quality 0 the
         // counter reaches -10 and the loop stops, so the result can still exceed the limit.
         while (baos.toByteArray().length / 1024 > sizeLimit && options >= 0) {    
        	 baos.reset();  
        	 bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);         
        	 options -= 10;   
         }
         ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());          
         // Returns a new bitmap decoded from the last JPEG bytes; the input bitmap is left as it
         // was.
         return BitmapFactory.decodeStream(isBm, null, null);
	}
}
