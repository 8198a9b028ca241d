/*
 * Drives the ringtone settings screen. initView sets up a single-choice list and back navigation,
 * initData fills the list from RunningPool's ringtone query, and each click stores and plays the
 * chosen entry through RunningPool. mRings and the adapter's names share index order, so a list
 * position picks the matching RingInfo. Playback started by a click is stopped in onPause.
 */
package com.evsavo.project.ui.fragment.set;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evsavo.project.R;
import com.evsavo.project.bean.RingInfo;
import com.evsavo.project.ui.fragment.BaseFragment;
import com.evsavo.project.utils.RunningPool;
import com.evsavo.project.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 铃音设置界面：列出手机的铃音并标出当前的一个；点选即保存并试听，离开时停止。
 */
public class RingFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private ListView mRingList;

	private List<RingInfo> mRings;

	@Override
	protected int getLayoutId() {
		return R.layout.layout_ring;
	}

	@Override
	protected void initView(View view) {
		mRingList = (ListView) view.findViewById(R.id.ring_list);
		// Single-choice mode keeps the clicked row checked, so getCheckedItemPosition reports the
		// last pick.
		mRingList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mRingList.setOnItemClickListener(this);

		setActionBarLeftIcon(R.drawable.icon_actionbar_back);
		setActionBarLeftText(getResources().getString(R.string.menu_set_text), false);
		setActionBarMiddle(ViewUtils.getActionBarMiddleTextView(getActivity(), ""));
		setActionBarLeftOnChickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mRings = RunningPool.getInstance().queryRingtones(getActivity());
		List<String> names = new ArrayList<String>();
		for (RingInfo ring : mRings) {
			names.add(ring.getName());
		}
		mRingList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, names));

		// 标出当前铃音，按 id 对应
		RingInfo current = RunningPool.getInstance().getRingInfo(getActivity());
		// The loop ends at once when no ringtone is stored. Ids are compared with equals, so a
		// stored id absent from the query leaves no row checked.
		for (int i = 0; current != null && i < mRings.size(); i++) {
			if (mRings.get(i).getId().equals(current.getId())) {
				mRingList.setItemChecked(i, true);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes mRings directly because the adapter's names were built from it in the
		// same order.
		RunningPool.getInstance().setRingInfo(getActivity(), mRings.get(position));
		RunningPool.getInstance().startPlayRing(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops any ringtone still playing whenever the screen leaves the foreground, not only on
		// back.
		RunningPool.getInstance().stopPlayRing();
	}

	@Override
	protected boolean isActionBar() {
		return true;
	}
}
