/*
 * Static helpers that each run one FragmentManager transaction. Each begins the transaction,
 * optionally sets custom animations, applies a single add, attach, detach, hide, remove or
 * replace, optionally pushes it onto the back stack, then commits. Nothing is shared between
 * calls.
 */
package com.evsavo.project.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentUtils {

	/**
	 * 添加Fragment
	 */
	public static void addFragment(FragmentManager fm, Fragment fragment,
			int containerViewId, boolean addToBackStack, int[] anim) {
		FragmentTransaction ft = fm.beginTransaction();
		// Animations are applied only when exactly four resource ids are given (enter, exit,
		// popEnter, popExit). A null array or any other length, such as two ids, leaves the
		// default animations.
		if (anim != null && anim.length == 4) {
			ft.setCustomAnimations(anim[0], anim[1], anim[2], anim[3]);
		}
		ft.add(containerViewId, fragment);
		if (addToBackStack) {
			// A null name adds an unnamed back-stack entry, so pressing Back undoes this add.
			ft.addToBackStack(null);
		}
		// commit schedules the transaction instead of running it at once. The support library
		// throws if commit is called after the activity's state has been saved.
		ft.commit();
	}

	/**
	 * 关联Fragment
	 */
	public static void attachFragment(FragmentManager fm, Fragment fragment,
			int... anim) {
		FragmentTransaction ft = fm.beginTransaction();
		if (anim != null && anim.length == 4) {
			ft.setCustomAnimations(anim[0], anim[1], anim[2], anim[3]);
		}
		ft.attach(fragment);
		ft.commit();
	}

	/**
	 * 分离Fragment
	 */
	public static void detachFragment(FragmentManager fm, Fragment fragment,
			int... anim) {
		FragmentTransaction ft = fm.beginTransaction();
		if (anim != null && anim.length == 4) {
			ft.setCustomAnimations(anim[0], anim[1], anim[2], anim[3]);
		}
		ft.detach(fragment);
		ft.commit();
	}

	/**
	 * 隐藏Fragment
	 */
	public static void hideFragment(FragmentManager fm, Fragment fragment,
			int... anim) {
		FragmentTransaction ft = fm.beginTransaction();
		if (anim != null && anim.length == 4) {
			ft.setCustomAnimations(anim[0], anim[1], anim[2], anim[3]);
		}
		ft.hide(fragment);
		ft.commit();
	}

	/**
	 * 移除Fragment
	 */
	public static void removeFragment(FragmentManager fm, Fragment fragment,
			int... anim) {
		FragmentTransaction ft = fm.beginTransaction();
		if (anim != null && anim.length == 4) {
			ft.setCustomAnimations(anim[0], anim[1], anim[2], anim[3]);
		}
		ft.remove(fragment);
		ft.commit();
	}

	/**
	 * 替换Fragment
	 */
	public static void replaceFragment(FragmentManager fm, Fragment fragment,
			int containerViewId, boolean addToBackStack, int... anim) {
		FragmentTransaction ft = fm.beginTransaction();
		if (anim != null && anim.length == 4) {
			ft.setCustomAnimations(anim[0], anim[1], anim[2], anim[3]);
		}
		// replace removes any fragments already in containerViewId before adding this one. With
		// addToBackStack, Back restores them.
		ft.replace(containerViewId, fragment);
		if (addToBackStack) {
			ft.addToBackStack(null);
		}
		ft.commit();
	}
}
