/*
 * Full-screen alert that shows the text passed under SHOW_TEXT and plays the ring from RunningPool
 * while open; on finish it stops the ring and sends ACTION_TASK_DONE, which MainActivity's
 * receiver handles.
 */
package com.evsavo.project.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evsavo.project.R;
import com.evsavo.project.broadcast.SetChangeBroadCast;
import com.evsavo.project.utils.RunningPool;

public class TaskCompletedActivity extends BaseActivity {

	public static final String SHOW_TEXT = "SHOW_TEXT";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_complete_actionbar);
		
		setText();
		
		RunningPool.getInstance().startPlayRing(this);
		
		findViewById(R.id.layout_task_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	};
	
	/**
	 * 设置显示text
	 */
	private void setText() {
		String text = getIntent().getStringExtra(SHOW_TEXT);
		System.out.println("text1 :" + text);
		// With no text passed, the layout's own text stays.
		if (!TextUtils.isEmpty(text)) {
			TextView textView = (TextView) findViewById(R.id.show_text);
			textView.setText(text);
		}
	};
	
	@Override
	public void finish() {
		super.finish();
		
		// Because finish is overridden, the tap on layout_task_done and any other call to finish
		// both stop the ring and notify the main screen.
		RunningPool.getInstance().stopPlayRing();
		
		// 通知停止
		SetChangeBroadCast.sendSetBroadcast(this, "ACTION_TASK_DONE");
	}
	
}
