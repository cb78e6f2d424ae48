/*
 * Lets a logged-in member photograph or pick images of an ID card and a driver licence, upload
 * them, and show the audit state the server reports for each. On creation, and after a login
 * result, loadData fetches the account detail and sets the two status fields, the markers and the
 * description text. Picking an image stores its File in the matching field and marks it ready.
 * Submitting validates both sides, then uploads each image on its own asynchronous request. Each
 * result is routed through onUploadFileResult into ifAllUploaded, which sends a final update
 * request once both sides are uploaded or already approved. Temporary images go into the cache
 * directories and are deleted in onDestroy.
 */
package com.pellator.traverclient;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.afinal.FinalBitmap;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.base.JJHMobileUtil;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.ReloadDataCallback;
import com.pellator.traverclient.https.PostBinaryBody;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.ImageUtil;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The two status fields hold either server audit codes or local Status values, and every screen
 * decision reads them, so they must be updated before the markers are redrawn.
 */
public class CertificationActivity extends BaseActivity {

	private File[] mCacheDirs; // 多个缓存目录，注意顺序

	private String mMemberCode;

	/**
	 * Holds either the camera destination created before capture starts or the gallery file
	 * resolved afterwards; it may point to a file that does not exist yet, so readers check it
	 * with isFileExists.
	 */
	private File mIdCardImageFile;
	private File mDriverLicenseImageFile;

	private boolean mIsAgreeRentAgreement = true;
	/**
	 * True when the server returned a photo URL for either document; it chooses the
	 * "certificationing" text and the re-upload button label.
	 */
	private boolean mIsUploadBefore = false;

	/**
	 * Starts at NOT_UPLOADED (-1) until the server reply sets it; after submit it becomes UPLOADED
	 * or UPLOAD_FAILED.
	 */
	private int mIdStatus = -1;
	private int mDriverLicenseStatus = -1;

	private TextView mTextDesc;
	private ImageView mImageIdCard;
	private ImageView mImageDriverLicense;
	private TextView mTextIdCardMarker;
	private TextView mTextDriverLicenseMarker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every creation, including a recreated activity, builds the layout and, once logged in,
		// sets up the views and mCacheDirs and loads data.
		setContentLayout(R.layout.activity_certification, true);
		setReloadCallback(new ReloadDataCallback() {
			@Override
			public void reLoadData() {
				loadData();
			}
		});
		if (startLoginActivityIfNotLoggedIn(1005)) {
			mMemberCode = InitData.getMemberCode(this);
			initialize();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Deletes everything under both cache directories, which removes camera captures and the
		// compressed copies made for upload; gallery files elsewhere are left alone.
		removeCacheFiles();
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_id_picture:
			// An approved document cannot be replaced, so the photo dialog is not offered for it.
			if (mIdStatus != Status.AUDIT_SUCCESS) {
				showGetPhotoDialog(true);
			}
			break;
		case R.id.img_driver_license_picture:
			if (mDriverLicenseStatus != Status.AUDIT_SUCCESS) {
				showGetPhotoDialog(false);
			}
			break;
		case R.id.img_check_agreement:
			mIsAgreeRentAgreement = !mIsAgreeRentAgreement;
			((ImageView) view)
					.setImageResource(mIsAgreeRentAgreement ? R.drawable.check_on
							: R.drawable.check_off);
			break;
		case R.id.txt_agree_certification_agreement:
			startActivity(WebActivity.getStartIntent(this,
					getString(R.string.certification_agreement),
					ConstantPool.getUrlVehicleAgreement()));
			break;
		case R.id.btn_submit:
			// The loading view is shown before validation and hidden at once if validation fails;
			// otherwise it stays up until ifAllUploaded sees both uploads settled.
			showLoadingFaceView(getString(R.string.uploading));
			if (isUploadPrepared()) {
				startUpload();
			} else {
				hideLoadingFaceView();
			}
			break;
		}
	}

	@Override
	public void initialize() {
		showQRCodeButton(false);
		setTitle(getString(R.string.id_certification));
		// Must run before any photo is taken, because getNewCacheImageFile and removeCacheFiles
		// iterate mCacheDirs.
		mCacheDirs = getMyCacheDirs();
		mTextIdCardMarker = (TextView) findViewById(R.id.txt_id_status_marker);
		mTextDriverLicenseMarker = (TextView) findViewById(R.id.txt_driver_license_status_marker);
		mTextDesc = (TextView) findViewById(R.id.txt_desc);
		mImageIdCard = (ImageView) findViewById(R.id.img_id_picture);
		mImageDriverLicense = (ImageView) findViewById(R.id.img_driver_license_picture);
		loadData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean isIdFile = false;
		switch (requestCode) {
		// Login result: reload with the new member code, or close the screen if the user is still
		// not logged in.
		case 1005:
			if (isLoggedIn()) {
				mMemberCode = InitData.getMemberCode(this);
				loadData();
			} else {
				finish();
			}
			break;

		// Camera results: 1020 is the ID card and 1018 the licence. The capture app writes into
		// the file chosen before launch, so that file must exist for the shot to count.
		case 1020:
		case 1018:
			if (resultCode == RESULT_OK) {
				isIdFile = requestCode == 1020;
				File file = isIdFile ? mIdCardImageFile
						: mDriverLicenseImageFile;
				if (isFileExists(file)) {
					onGotImageFile(isIdFile, Uri.fromFile(file).toString());
				} else {
					showToast("拍照异常，请重试");
				}
			}
			break;

		// Gallery results: 1019 is the ID card and 1017 the licence. A URI that cannot be resolved
		// to a file path is ignored without a message.
		case 1019:
		case 1017:
			if (resultCode == RESULT_OK && data != null) {
				Uri uri = data.getData();
				String filePath = ImageUtil.getRealFilePath(getApplicationContext(), uri);
				if (!StringUtil.isEmpty(filePath)) {
					isIdFile = requestCode == 1019;
					if (isIdFile) {
						mIdCardImageFile = new File(filePath);
					} else {
						mDriverLicenseImageFile = new File(filePath);
					}
					onGotImageFile(isIdFile, filePath);
				}
			}
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	/**
	 * Shows the chosen local image, marks it as waiting for upload, hides the placeholder hint and
	 * enables submit.
	 */
	private void onGotImageFile(boolean isIdFile, String filePathUri) {
		FinalBitmap fmap = JJHUtil.getFinalBitmap(getApplicationContext());
		ImageView imagePhoto = isIdFile ? mImageIdCard : mImageDriverLicense;
		TextView textMarker = isIdFile ? mTextIdCardMarker
				: mTextDriverLicenseMarker;
		int hintViewId = isIdFile ? R.id.layout_id_hint
				: R.id.layout_driver_license_hint;
		fmap.display(imagePhoto, filePathUri);
		setTextMarker(textMarker, Status.READY_TO_UPLOAD);
		findViewById(hintViewId).setVisibility(View.GONE);
		findViewById(R.id.btn_submit).setEnabled(true);
	}

	/**
	 * Requests the member's certification detail. A failed response or unparsable JSON shows the
	 * load-failed view instead of the content.
	 */
	private void loadData() {
		JSONObject json = new JSONObject();
		try {
			json.put("MemberCode", mMemberCode);
		} catch (JSONException e) {
			debug(e.getMessage());
		}
		LoadServerDataAPI.loadDataFromServer(this,
				"USR_MemberVehicleAccountDetail", json.toString(),
				new DataLoadedCallback() {

					@Override
					public void dataLoadedCallback(String resultCode,
							String resultMessage) {
						if (!isResponseOk(resultCode, resultMessage, false)) {
							showLoadFailedView();
						} else {
							try {
								JSONObject json = new JSONObject(resultMessage);
								// If "Idenity" is missing, the statuses keep their previous values
								// and both URLs stay null, so no image is shown.
								json = json.optJSONObject("Idenity");
								String auditDesc = null;
								String imgUrlId = null;
								String imgUrlDriver = null;
								if (json != null) {
									mIdStatus = json.optInt("VReal",
											Status.NOT_UPLOADED);
									mDriverLicenseStatus = json.optInt(
											"VDrive", Status.NOT_UPLOADED);
									auditDesc = json
											.optString("AuditFailedDesc");
									imgUrlId = json.optString("IDCardPhoto");
									imgUrlDriver = json
											.optString("DriveLicPhoto");
								}
								FinalBitmap fmap = JJHUtil
										.getFinalBitmap(getApplicationContext());
								Bitmap transparentBitmap = ImageUtil
										.getTransparentBitmap(CertificationActivity.this);
								// optString yields an empty string for a missing key, so this
								// check covers both an absent and an empty URL.
								if (!StringUtil.isEmpty(imgUrlId)) {
									fmap.display(mImageIdCard, imgUrlId,
											transparentBitmap,
											transparentBitmap);
									findViewById(R.id.layout_id_hint)
											.setVisibility(View.GONE);
								}
								setTextMarker(mTextIdCardMarker, mIdStatus);
								if (!StringUtil.isEmpty(imgUrlDriver)) {
									fmap.display(mImageDriverLicense,
											imgUrlDriver, transparentBitmap,
											transparentBitmap);
									findViewById(R.id.layout_driver_license_hint)
											.setVisibility(View.GONE);
								}
								setTextMarker(mTextDriverLicenseMarker,
										mDriverLicenseStatus);

								mIsUploadBefore = !StringUtil.isEmpty(imgUrlId)
										|| !StringUtil.isEmpty(imgUrlDriver);

								Button btnSubmit = (Button) findViewById(R.id.btn_submit);
								// Both approved hides submit and the agreement row. Either failed
								// shows red text, and the server reason gets a full stop added if
								// it lacks one before the re-upload hint. Otherwise an earlier
								// upload shows the pending-audit text.
								if (mIdStatus == Status.AUDIT_SUCCESS
										&& mDriverLicenseStatus == Status.AUDIT_SUCCESS) {
									mTextDesc
											.setText(getString(R.string.certification_success));
									btnSubmit.setVisibility(View.GONE);
									findViewById(R.id.layout_agreement)
											.setVisibility(View.GONE);
								} else if (mIdStatus == Status.AUDIT_FAILED
										|| mDriverLicenseStatus == Status.AUDIT_FAILED) {
									if (StringUtil.isEmpty(auditDesc)) {
										mTextDesc
												.setText(getString(R.string.certification_fail));
									} else {
										String desc = getString(R.string.certification_fail_prefix)
												+ auditDesc;
										if (!auditDesc.endsWith("。")) {
											desc += "。";
										}
										desc += getString(R.string.please_reupload);
										mTextDesc.setText(desc);
									}
									mTextDesc.setTextColor(getResources()
											.getColor(R.color.red));
								} else if (mIsUploadBefore) {
									mTextDesc
											.setText(getString(R.string.certificationing));
								}

								// The label only changes while submit is still visible, so a fully
								// approved account never shows it.
								if (btnSubmit.getVisibility() == View.VISIBLE
										&& (mIsUploadBefore)) {
									((Button) findViewById(R.id.btn_submit))
											.setText("重新上传");
								}

								hideLoadingView();
								hideLoadFailedView();
							} catch (JSONException e) {
								debug(e.getMessage());
								showLoadFailedView();
							}
						}
					}
				}, ConstantPool.getUrlVechile());
	}

	private boolean isFileExists(File file) {
		return file != null && file.exists();
	}

	/**
	 * Accepts a directory only if it exists and getFreeSpace reports at least 10485760 bytes;
	 * failing directories are logged with their free, usable and total space.
	 */
	private boolean isDirSpaceEnough(File file) {
		final int availableSpace = 1024 * 1024 * 10; // 10M
		if (file == null) {
			return false;
		}
		if (!isFileExists(file) || file.getFreeSpace() < availableSpace) {
			debug(file.getAbsolutePath() + " : FreeSpace = "
					+ file.getFreeSpace() + ", UsableSpace = "
					+ file.getUsableSpace() + ", TotalSpace = "
					+ file.getTotalSpace());
			return false;
		}
		return true;
	}

	/**
	 * External cache comes first and is null when external storage is not mounted;
	 * isDirSpaceEnough rejects a null entry, so the internal cache is the fallback.
	 */
	private File[] getMyCacheDirs() {
		File[] cacheDirs = new File[2];
		String state = Environment.getExternalStorageState();
		cacheDirs[0] = Environment.MEDIA_MOUNTED.equals(state) ? getExternalCacheDir()
				: null; // 外部缓存目录
		cacheDirs[1] = getCacheDir(); // 内部缓存目录

		return cacheDirs;
	}

	/**
	 * Uses the first directory with enough space. The name has one-second resolution, so two calls
	 * within the same second give the same path. Returns null when neither directory qualifies.
	 */
	private File getNewCacheImageFile() {
		File file = null;
		File dir = null;
		for (int i = 0; i < mCacheDirs.length; i++) {
			if (isDirSpaceEnough(mCacheDirs[i])) {
				dir = mCacheDirs[i];
				break;
			}
		}
		if (dir == null) {
			file = null;
		} else {
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
					.format(new Date());
			file = new File(dir.getAbsolutePath() + File.separator + "IMG_"
					+ timeStamp + ".jpg");
		}

		return file;
	}

	/**
	 * Deletes depth first, emptying subdirectories before deleting them. The directory passed in
	 * is kept; only its contents are removed.
	 */
	private void removeChildFiles(File dir) {
		if (isFileExists(dir) && dir.isDirectory()) {
			File[] childFiles = dir.listFiles();
			for (int i = 0; i < childFiles.length; i++) {
				if (childFiles[i].isDirectory()) {
					removeChildFiles(childFiles[i]);
				}
				if (!childFiles[i].delete()) {
					debug("Error: delete fail! file = "
							+ childFiles[i].getAbsolutePath());
				}
			}
		}
	}

	private void removeCacheFiles() {
		if (mCacheDirs != null) {
			for (int i = 0; i < mCacheDirs.length; i++) {
				removeChildFiles(mCacheDirs[i]);
			}
		}
	}

	/**
	 * The non-negative codes and -1 are compared with the VReal/VDrive numbers from the server,
	 * and -1 is also the default when a field is absent. The other negative values are set only
	 * locally while picking and uploading.
	 */
	private class Status {
		public static final int NONE = -50;
		public static final int READY_TO_UPLOAD = -30;
		public static final int UPLOAD_FAILED = -20;
		public static final int UPLOADED = -10;
		public static final int NOT_UPLOADED = -1;
		public static final int AUDIT_FAILED = 0;
		public static final int AUDIT_SUCCESS = 1;
		public static final int AUDITING = 2;
	}

	/**
	 * Maps a status to a label and a background colour resource; the same colour can serve several
	 * states, as red does for failed, upload-failed and not-uploaded.
	 */
	private void setTextMarker(TextView textView, int status) {
		int color = 0;
		switch (status) {
		case Status.AUDIT_FAILED:
			color = R.color.red;
			textView.setText("认证失败");
			break;
		case Status.AUDIT_SUCCESS:
			color = R.color.colorPrimary;
			textView.setText("已认证");
			break;
		case Status.AUDITING:
			color = R.color.btn_brown_normal;
			textView.setText("认证中");
			break;
		case Status.READY_TO_UPLOAD:
			color = R.color.purple;
			textView.setText("待上传");
			break;
		case Status.UPLOADED:
			color = R.color.blue;
			textView.setText("已上传");
			break;
		case Status.UPLOAD_FAILED:
			color = R.color.red;
			textView.setText("上传失败");
			break;
		case Status.NOT_UPLOADED:
			color = R.color.red;
			textView.setText("未认证");
			break;
		case Status.NONE:
			color = R.color.transparent;
			textView.setText("");
			break;
		}
		textView.setBackgroundColor(mResources.getColor(color));
	}

	@SuppressLint("NewApi")
	private void showGetPhotoDialog(final boolean isIdCardClick) {
		final int layoutId = isIdCardClick ? R.layout.dialog_id_card
				: R.layout.dialog_driver_license;
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setView(getLayoutInflater().inflate(layoutId, null))
				.setNeutralButton("从相册选择",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intentGetContent = new Intent(
										Intent.ACTION_GET_CONTENT);
								intentGetContent.setType("image/jpeg");
								intentGetContent.putExtra(
										Intent.EXTRA_LOCAL_ONLY, true);
								// Shows a toast instead of starting an intent that no installed
								// app can handle.
								if (!isImplicitIntentSafe(intentGetContent)) {
									showToast("额噢~没有相册App，请安装后重试。");
								} else {
									startActivityForResult(
											intentGetContent,
											isIdCardClick ? 1019 : 1017);
								}
							}
						})
				.setPositiveButton("拍照",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intentCapture = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// The destination file is created and stored before capture
								// because the camera returns no data here, only the written file.
								// With no cache space the capture is refused.
								File file = getNewCacheImageFile();
								if (file != null) {
									if (isIdCardClick) {
										mIdCardImageFile = file;
									} else {
										mDriverLicenseImageFile = file;
									}
									intentCapture.putExtra(
											MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(file));
									if (!isImplicitIntentSafe(intentCapture)) {
										showToast("额噢~没有能拍照的App，请安装后重试。");
									} else {
										startActivityForResult(
												intentCapture,
												isIdCardClick ? 1020 : 1018);
									}
								} else {
									showToast("存储空间不足，请清理后重试。");
								}
							}
						}).setNegativeButton("取消", null).create().show();
	}

	/**
	 * Checks run in order: ID card, then licence, then the agreement, so only the first problem is
	 * reported. A file is needed only for a document whose status still requires upload.
	 */
	private boolean isUploadPrepared() {
		if (isNeedUpload(mIdStatus) && !isFileExists(mIdCardImageFile)) {
			showToast("请提供身份证照片");
			return false;
		} else if (isNeedUpload(mDriverLicenseStatus)
				&& !isFileExists(mDriverLicenseImageFile)) {
			showToast("请提供驾驶证照片");
			return false;
		} else if (!mIsAgreeRentAgreement) {
			showToast("您需要同意《租客认证协议》才可以提交认证哦~");
			return false;
		} else {
			return true;
		}
	}

	/**
	 * True for not-uploaded, audit-failed, ready, upload-failed and NONE; false for approved,
	 * auditing and already uploaded.
	 */
	private boolean isNeedUpload(int status) {
		return status != Status.AUDIT_SUCCESS && status != Status.AUDITING
				&& status != Status.UPLOADED;
	}

	/**
	 * A document is also sent when it does not strictly need upload but a file exists, for example
	 * a new photo chosen while it is auditing. Both uploads run concurrently.
	 */
	private void startUpload() {
		if (isNeedUpload(mIdStatus) || isFileExists(mIdCardImageFile)) {
			uploadFile(true);
		}
		if (isNeedUpload(mDriverLicenseStatus)
				|| isFileExists(mDriverLicenseImageFile)) {
			uploadFile(false);
		}
	}

	/**
	 * Called after each upload result. Once both sides are UPLOADED or AUDIT_SUCCESS it sends the
	 * final update request. For example, ID UPLOADED (-10) with licence still NOT_UPLOADED (-1)
	 * matches neither check, so the loading view stays until the licence result arrives.
	 */
	private void ifAllUploaded() {
		if (((mIdStatus == Status.UPLOADED || mIdStatus == Status.AUDIT_SUCCESS) && (mDriverLicenseStatus == Status.UPLOADED || mDriverLicenseStatus == Status.AUDIT_SUCCESS))) {
			JSONObject json = new JSONObject();
			try {
				json.put("MemberCode", mMemberCode);
			} catch (JSONException e) {
				debug(e.getMessage());
			}
			LoadServerDataAPI
					.loadDataFromServer(
							this,
							"USR_UpdateMemberVehicleAccountAuthInfo",
							json.toString(),
							new DataLoadedCallback() {

								@Override
								public void dataLoadedCallback(
										String resultCode, String resultMessage) {
									if (!isResponseOk(resultCode,
											resultMessage, false)) {
										showToast("基础资料上传异常！");
									} else {
										try {
											JSONObject json = new JSONObject(
													resultMessage);
											String info = json
													.optString("Info");
											// Success needs both error 0 and the exact Info text;
											// then the screen returns RESULT_OK and finishes. Any
											// other reply shows the server text or a default
											// message.
											if (json.optInt("error") == 0
													&& info.equals("保存成功")) {
												showToast("恭喜您，提交成功！");
												mTextDesc
														.setText(getString(R.string.certificationing));
												mTextDesc
														.setTextColor(getResources()
																.getColor(R.color.secondary_text));
												setResultOkAndFinish();
											} else {
												if (StringUtil.isEmpty(info)) {
													info = "提交失败，请稍后再试";
												}
												showToast(info);
											}
										} catch (JSONException e) {
											debug(e.getMessage());
										}
									}
									// Runs on every reply, whether ok, rejected or unparsable, so
									// the loading view never stays after the final request.
									hideLoadingFaceView();
								}

							}, ConstantPool.getUrlVechile());
			return;
		}
		// Both sides settled but at least one failed: only the loading view is dropped so the user
		// can retry.
		if (((mIdStatus == Status.UPLOADED || mIdStatus == Status.AUDIT_SUCCESS || mIdStatus == Status.UPLOAD_FAILED) && (mDriverLicenseStatus == Status.UPLOADED || mDriverLicenseStatus == Status.AUDIT_SUCCESS || mDriverLicenseStatus == Status.UPLOAD_FAILED))) {
			hideLoadingFaceView();
			return;
		}
	}

	/**
	 * Decodes a down-sampled copy near 800x800 and writes it to a new cache file as PNG, where the
	 * quality value has no effect. The loop runs once; break replaces early exits. Returns null
	 * only when no cache file can be created.
	 */
	private String getSimplePictrue(String path) {
		Bitmap bitmap = decodeSampledBitmapFromFilePath(path, 800, 800);
		int quality = 100;
		OutputStream stream = null;
		File newFile = null;
		do {
			try {
				File file = getNewCacheImageFile();
				if (file == null) {
					showToast("存储空间不足，请清理后重试。");
					return null;
				} else {
					stream = new FileOutputStream(file);
				}
				
				if (bitmap.compress(Bitmap.CompressFormat.PNG, quality, stream)) {
					newFile = file;
				}
			} catch (Exception e) {
				debug(e.getMessage());
				newFile = null;
			} finally {
				if (stream != null) {
					try {
						stream.close();
						stream = null;
					} catch (IOException e) {
						debug(e.getMessage());
					}
				}
			}
			break;
		} while (true);
		
		// Falls back to the original file when compression did not succeed
		return newFile == null ? path : newFile.getAbsolutePath();
	}

	/**
	 * Doubles the factor until both scaled dimensions fit. For example, 3000 wide by 4000 high
	 * with an 800x800 limit goes 1, 2, 4, 8: at 4 the height is still 1000, at 8 it is 500 by 375,
	 * so the result is 8.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			while ((height / inSampleSize) > reqHeight
					|| (width / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * The first pass fills only outWidth and outHeight, without allocating pixels, so the sample
	 * size can be chosen before the real decode.
	 */
	public Bitmap decodeSampledBitmapFromFilePath(String path, int reqWidth,
			int reqHeight) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Relies on isUploadPrepared or startUpload having ensured the file field is set. A null
	 * compressed path, meaning no cache space, is reported as a failed upload without any request.
	 */
	private void uploadFile(final boolean isIdFile) {
		File file = isIdFile ? mIdCardImageFile : mDriverLicenseImageFile;
		String path = getSimplePictrue(file.getPath());
		if (path == null) {
			onUploadFileResult(isIdFile, false);
			return;
		}
		
		PostBinaryBody body = new PostBinaryBody("utf-8");
		body.putParameter("RouteName", isIdFile ? "File_UploadIDCardImage"
				: "File_UploadDriverLicenseImage", PostBinaryBody.ParaType.STRING);
		body.putParameter("MemberCode", mMemberCode, PostBinaryBody.ParaType.STRING);
		body.putParameter("File", path, PostBinaryBody.ParaType.STRING);
		// The same path is sent twice, once as a plain string and once as the image part.
		body.putParameter("img[]", path, PostBinaryBody.ParaType.IMAGE);
		body.putParameter("CityCode", InitData.getLocationInfo()
				.getCurrentCityCode(), PostBinaryBody.ParaType.STRING);
		body.setRequestSize(1024);
		body.setQuality(100);

		JJHMobileUtil.uploadBinaryData(this, ConstantPool.getUrlFile(), body,
				new JJHMobileUtil.OnResultCallback() {
					// Counts as success only when the response passes isResponseOk and its JSON
					// has error 0. The plain-result callback passes a null code, and every path
					// ends in onUploadFileResult.
					private void onResult(String resultCode, String resultMessage) {
						boolean success = false;
						if (isResponseOk(resultCode, resultMessage, false)) {
							try {
								JSONObject json = new JSONObject(resultMessage);
								int error = json.optInt("error");
								if (error == 0) {
									success = true;
								} else {
									String info = json.optString("info");
									showToast((isIdFile ? "身份证" : "驾驶证")
											+ "照片上传失败！" + info);
								}
							} catch (JSONException e) {
								debug(e.getMessage());
							}
						}
						onUploadFileResult(isIdFile, success);
					}

					@Override
					public void resultCodeCallback(String resultCode,
							String resultType, String resultMessage) {
						onResult(resultCode, resultMessage);
					}

					@Override
					public void resultCallback(String result) {
						onResult(null, result);
					}
				});
	}

	/**
	 * Updates the marker and the stored status before calling ifAllUploaded, which decides from
	 * both stored statuses whether the whole submission is finished.
	 */
	private void onUploadFileResult(boolean isIdFile, boolean success) {
		int status = success ? Status.UPLOADED : Status.UPLOAD_FAILED;
		setTextMarker(isIdFile ? mTextIdCardMarker : mTextDriverLicenseMarker,
				status);
		if (isIdFile) {
			mIdStatus = status;
		} else {
			mDriverLicenseStatus = status;
		}
		ifAllUploaded();
	}

}
