/*
 * Shows a support PDF inside the fragment's layout. initView starts openPDF, whose background task
 * copies the named asset to a fixed folder on external storage, or copies en.pdf when that asset
 * can't be opened, and reuses an earlier copy when the file already exists. Back on the main
 * thread, createMuPDFCore opens the path and fills the core field. A ReaderView built on that core
 * is then added to the layout.
 */
package com.evsavo.project.ui.fragment;

import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFPageAdapter;
import com.artifex.mupdfdemo.OutlineActivityData;
import com.artifex.mupdfdemo.ReaderView;
import com.evsavo.project.R;
import com.evsavo.project.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SupportFragment extends BaseFragment {
	/**
	 * Set by createMuPDFCore and read by the page adapter once the copy has finished.
	 */
	private MuPDFCore core;
	private ReaderView mDocView;
	private RelativeLayout mLayout;

	@Override
	protected int getLayoutId() {
		return R.layout.layout_support;
	}

	@Override
	protected void initView(View view) {
		mLayout = (RelativeLayout) view.findViewById(R.id.support_pdf_view);
		// The German document is the one always requested here; openPDF falls back to English by
		// itself.
		openPDF("de.pdf");
		setActionBarLeftIcon(R.drawable.icon_actionbar_menu);
		setActionBarLeftOnChickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).showOrHideMenu();
			}
		});
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	@Override
	protected boolean isActionBar() {
		return true;
	}

	private void openPDF(final String language) {
		// Taken now: the copy may still run after the fragment has left its activity.
		final AssetManager assets = getActivity().getAssets();
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// The file is named after the requested asset, so an en.pdf fallback is saved as
				// de.pdf and served from then on.
				File savedFile = new File(Environment.getExternalStorageDirectory() + File.separator
						+ "BBQ" + File.separator + "support" + File.separator + language);
				if (!savedFile.getParentFile().exists()) {
					savedFile.getParentFile().mkdirs();
				}
				// An existing file is returned without checking its contents, which is why a
				// failed copy deletes it below.
				if (savedFile.exists()) {
					return savedFile.getAbsolutePath();
				}
				InputStream in;
				try {
					in = assets.open(language);
				} catch (IOException e) {
					e.printStackTrace();
					// 语言没有对应，就显示英文文档
					try {
						in = assets.open("en.pdf");
					} catch (IOException e1) {
						e1.printStackTrace();
						return null;
					}
				}
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(savedFile);
					// Copies the asset in 8192-byte chunks until read returns -1 at end of stream.
					byte[] buffer = new byte[8192];
					int size;
					while ((size = in.read(buffer)) != -1) {
						out.write(buffer, 0, size);
					}
				} catch (IOException e) {
					e.printStackTrace();
					// A partial copy would be reused as is by later launches.
					savedFile.delete();
					return null;
				} finally {
					// Both streams are closed on success and on failure, and each close failure is
					// only logged.
					if (out != null) {
						try {
							out.flush();
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				return savedFile.getAbsolutePath();
			}

			@Override
			protected void onPostExecute(String filepath) {
				// Nothing is shown once the fragment has left its activity.
				if (!TextUtils.isEmpty(filepath) && getActivity() != null) {
					Log.d("bbq", "文件路径:" + filepath);
					// This sets the core field that the adapter below reads. A file the reader
					// can't open shows nothing.
					if (createMuPDFCore(filepath) == null)
						return;
					mDocView = new ReaderView(getActivity());
					mDocView.setAdapter(new MuPDFPageAdapter(getActivity(), core));
					// Opens the document on its first page.
					mDocView.setDisplayedViewIndex(0);
					mLayout.addView(mDocView);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Returns null on any exception from opening the file, and the caller then adds no view. On
	 * success it stores the core in the field, clears the class-level outline value in
	 * OutlineActivityData, and returns the same core.
	 */
	private MuPDFCore createMuPDFCore(String filePath) {
		try {
			core = new MuPDFCore(getActivity(), filePath);
			OutlineActivityData.set(null);
		} catch (Exception e) {
			System.out.println(e);
			return null;
		}
		return core;
	}
}
