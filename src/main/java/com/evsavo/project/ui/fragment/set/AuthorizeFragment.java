/*
 * Shows and toggles whether the Facebook and Twitter accounts are linked, through ShareSDK, plus
 * an email row driven by a local flag. initView must run before initData, because it creates the
 * platform objects and finds the views that the update methods write to. Tapping a linked platform
 * removes its account and redraws the row at once. Tapping an unlinked one starts authorization,
 * and the listener callbacks are posted through mHandler to dismiss the spinner and redraw the
 * matching row. Each row is drawn as one of two indicator views plus a yes/no text.
 */
package com.evsavo.project.ui.fragment.set;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.twitter.Twitter;

import com.evsavo.project.R;
import com.evsavo.project.ui.fragment.BaseFragment;

import java.util.HashMap;

public class AuthorizeFragment extends BaseFragment implements OnClickListener {
	private View mFaceBookCheckView;
	private View mFaceBookNoCheckView;
	private TextView mFaceBookTextView;
	private View mTwitterCheckView;
	private View mTwitterNoCheckView;
	private TextView mTwitterTextView;
	private View mEmailCheckView;
	private View mEmailNoCheckView;
	private TextView mEmailTextView;
	
	private Facebook facebook;
    private Twitter twitter;
    /**
     * Bound to the main looper, so the platform listener callbacks can touch the dialog and views
     * from whatever thread they arrive on.
     */
    private Handler mHandler;
    private ProgressDialog dialog;
    /**
     * Only read in this class, so the email row is drawn from its starting value of true.
     */
    private boolean isEmailEnable = true;
    
	@Override
	protected void initView(View view) {
		mHandler = new Handler(getActivity().getMainLooper());
        dialog = new ProgressDialog(getActivity());
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getString(R.string.share_photo_creating));
        
        mFaceBookCheckView = view.findViewById(R.id.authorize_facebook_check_img);
        mFaceBookNoCheckView = view.findViewById(R.id.authorize_facebook_no_check_img);
        mTwitterCheckView = view.findViewById(R.id.authorize_twitter_check_img);
        mTwitterNoCheckView = view.findViewById(R.id.authorize_twitter_no_check_img);
        mEmailCheckView = view.findViewById(R.id.authorize_email_check_img);
        mEmailNoCheckView = view.findViewById(R.id.authorize_email_no_check_img);
        
        mFaceBookTextView = (TextView) view.findViewById(R.id.authorize_facebook_text);
        mTwitterTextView = (TextView) view.findViewById(R.id.authorize_twitter_text);
        mEmailTextView = (TextView) view.findViewById(R.id.authorize_email_text);
        
        view.findViewById(R.id.authorize_facebook_check).setOnClickListener(this);
        view.findViewById(R.id.authorize_twitter_check).setOnClickListener(this);
        view.findViewById(R.id.authorize_email_check).setOnClickListener(this);
        
        setActionBarLeftIcon(R.drawable.icon_actionbar_back);
		setActionBarLeftText(getResources().getString(R.string.menu_set_text), false);
		setActionBarLeftOnChickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		
		facebook = new Facebook(getActivity());
        twitter = new Twitter(getActivity());
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		updateFacebookStatus();
		updateTwitterStatus();
		updateEmailStatus();
	}
	
	/**
	 * Check and cross indicators are swapped with INVISIBLE rather than GONE, so both keep their
	 * space and the row layout does not shift when the state flips.
	 */
	private void updateFacebookStatus() {
        if (facebook.isValid()) {
            mFaceBookCheckView.setVisibility(View.VISIBLE);
            mFaceBookNoCheckView.setVisibility(View.INVISIBLE);
            mFaceBookTextView.setText(R.string.authorize_yes_text);
        }else {
            mFaceBookCheckView.setVisibility(View.INVISIBLE);
            mFaceBookNoCheckView.setVisibility(View.VISIBLE);
            mFaceBookTextView.setText(R.string.authorize_no_text);
        }
    }
	
	private void updateTwitterStatus() {
        if (twitter.isValid()) {
            mTwitterCheckView.setVisibility(View.VISIBLE);
            mTwitterNoCheckView.setVisibility(View.INVISIBLE);
            mTwitterTextView.setText(R.string.authorize_yes_text);
        }else {
            mTwitterCheckView.setVisibility(View.INVISIBLE);
            mTwitterNoCheckView.setVisibility(View.VISIBLE);
            mTwitterTextView.setText(R.string.authorize_no_text);
        }
    }
	
	/**
	 * The email tap calls this without changing isEmailEnable, so it only redraws the row from the
	 * current flag.
	 */
	private void updateEmailStatus() {
        if (isEmailEnable) {
            mEmailCheckView.setVisibility(View.VISIBLE);
            mEmailNoCheckView.setVisibility(View.INVISIBLE);
            mEmailTextView.setText(R.string.authorize_yes_text);
        }else {
            mEmailCheckView.setVisibility(View.INVISIBLE);
            mEmailNoCheckView.setVisibility(View.VISIBLE);
            mEmailTextView.setText(R.string.authorize_no_text);
        }
    }

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected boolean isActionBar() {
		return true;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_authorize;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.authorize_facebook_check:
			// isValid decides the direction. A linked account is removed and redrawn in the same
			// call. An unlinked one goes through authorize, whose row refresh arrives later in
			// onComplete.
			if (facebook.isValid()) {
                facebook.removeAccount();
                updateFacebookStatus();
            }else {
                authorize(facebook);
            }
			break;
		case R.id.authorize_twitter_check:
			if (twitter.isValid()) {
                twitter.removeAccount();
                updateTwitterStatus();
            }else {
                authorize(twitter);
            }
			break;
		case R.id.authorize_email_check:
			updateEmailStatus();
			break;

		default:
			break;
		}
	}
	
	/**
	 * The spinner is shown first and a fresh listener is set on each call, before SSOSetting and
	 * authorize run, so the callbacks of this attempt find the dialog already showing.
	 */
	private void authorize(Platform plat) {
        dialog.show();
        plat.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
                // Every outcome dismisses the spinner on the main thread. Errors and cancels leave
                // the row as it was.
                mHandler.post(new Runnable() {
                    public void run() {
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onComplete(final Platform arg0, int arg1, HashMap<String, Object> arg2) {
                mHandler.post(new Runnable() {
                    public void run() {
                        dialog.dismiss();
                        // Rows are matched by platform name: the Facebook name refreshes the
                        // Facebook row, and any other name falls to the Twitter row.
                        if (arg0.getName().equals(facebook.getName())) {
                            updateFacebookStatus();
                        }else {
                            updateTwitterStatus();
                        }
                    }
                });
            }

            @Override
            public void onCancel(Platform arg0, int arg1) {
                mHandler.post(new Runnable() {
                    public void run() {
                        dialog.dismiss();
                    }
                });
            }
        });
        plat.SSOSetting(true);
        plat.authorize();
    }
}
