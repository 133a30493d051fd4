/*
 * One flag, isNewsDetailShown, decides which of the two layout fragments is visible. Every path
 * that changes it (a selection, Back, a push, a restore) hides one fragment, shows the other and
 * tells the detail its visibility. The flag is saved across recreation, and a push is only acted
 * on when the activity starts fresh. The action bar takes its title and color from an optional
 * "itemChildren" extra.
 */
package com.calteren.wamiAPP;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.calteren.wamiAPP.announcements.News;
import com.calteren.wamiAPP.fragments.NewsDetailFragment;
import com.calteren.wamiAPP.fragments.NewsListFragment;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.Utilities;

import java.util.ArrayList;

/**
 * Hosts the news list and the news detail, one at a time: the list first, a selected news in the
 * detail, Back from the detail to the list. A push opens the detail of the row in the
 * "news_row" extra, which arrives as a String.
 */
public class NewsActivity extends SherlockFragmentActivity implements
		NewsListFragment.NewsListInterface, NewsDetailFragment.NewsDetailFragmentInterface {

	private static final String TAG = "NewsActivity";

	private static final String BUNDLE_DETAIL_SHOWN = "detail";

	/**
	 * True while the detail is the visible fragment. It is saved under BUNDLE_DETAIL_SHOWN.
	 */
	protected boolean isNewsDetailShown = false;

	private NewsListFragment list;
	private NewsDetailFragment detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");

		setContentView(R.layout.news_activity);

		if (getIntent().hasExtra("itemChildren")) {
			ItemChildren ic = getIntent().getParcelableExtra("itemChildren");
			Utilities.configureActionBar(this, ic.getTitle());
			// Color.rgb drops the alpha, so the bar is always opaque.
			if (ic.getColor() != 0) {
				int p = ic.getColor();
				ColorDrawable c = new ColorDrawable(Color.rgb(Color.red(p), Color.green(p), Color.blue(p)));
				getSupportActionBar().setBackgroundDrawable(c);
			}
		} else {
			Utilities.configureActionBar(this, getString(R.string.app_name));
		}

		FragmentManager fm = getSupportFragmentManager();
		list = (NewsListFragment) fm.findFragmentById(R.id.news_list_fragment);
		detail = (NewsDetailFragment) fm.findFragmentById(R.id.news_detail_fragment);

		// A restored flag takes priority over the push extra, so a rotation does not reopen the
		// pushed news.
		if (savedInstanceState != null) {
			isNewsDetailShown = savedInstanceState.getBoolean(BUNDLE_DETAIL_SHOWN);
		} else if (getIntent().hasExtra("news_row")) {
			// The value stays -1 when the string is not a number, so "abc" is ignored and "3"
			// opens row 3.
			int row = -1;
			try {
				row = Integer.parseInt(getIntent().getStringExtra("news_row"));
			} catch (NumberFormatException e) {
				Log.e(TAG, "news_row is not a row: " + getIntent().getStringExtra("news_row"));
			}
			// A negative row, whether parsed or left at -1, keeps the list shown.
			if (row >= 0) {
				// The detail downloads the list itself and shows the news at the row.
				isNewsDetailShown = true;
				list.setNewsFromNotification(row);
				detail.loadNewsFromNotification(row);
			}
		}

		// The hidden state is applied again on every creation.
		FragmentTransaction tx = fm.beginTransaction();
		if (isNewsDetailShown) {
			tx.hide(list);
			tx.show(detail);
		} else {
			tx.hide(detail);
			tx.show(list);
		}
		tx.commit();
		// Called even when the list is shown, so the detail always learns its starting visibility.
		detail.onVisibilityChanged(isNewsDetailShown);
		// Runs only on recreation with the detail visible; a fresh push has already loaded its
		// news above.
		if (isNewsDetailShown && savedInstanceState != null) {
			// The retained detail keeps its news, but its view is new.
			try {
				detail.reloadNews();
			} catch (NullPointerException e) {
				Log.e(TAG, "no news to show again");
			}
		}
	}

	@Override
	public void onNewsSelected(News news) {
		Log.d(TAG, "onNewsSelected");
		isNewsDetailShown = true;
		FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
		tx.hide(list);
		tx.show(detail);
		tx.commit();
		// commit is asynchronous, so the news is loaded before the transaction is applied.
		detail.loadNews(news);
		detail.onVisibilityChanged(true);
	}

	@Override
	public void onNewsRetrieved(News news) {
		Log.d(TAG, "onNewsRetrieved");
	}

	/**
	 * Called with the list the detail downloaded for a push.
	 */
	@Override
	public void onListNewsRetrieved(ArrayList<News> newsList) {
		// The list takes the detail's download, so Back after a push shows a list that matches the
		// news.
		list.setNewsList(newsList);
		list.refreshList();
	}

	@Override
	public void onBackPressed() {
		// Back from the detail only swaps the fragments and keeps the activity open.
		if (isNewsDetailShown) {
			isNewsDetailShown = false;
			FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
			tx.hide(detail);
			tx.show(list);
			tx.commit();
			detail.onVisibilityChanged(false);
		} else {
			super.onBackPressed();
			finish();
			overridePendingTransition(R.anim.sx_to_dx, R.anim.enter_exit);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			// Home is consumed here, so the super call never handles it as well.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the flag is saved, and onCreate applies it to the fragments again.
		outState.putBoolean(BUNDLE_DETAIL_SHOWN, isNewsDetailShown);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Opens the leaf a news links to. Nothing happens when the leaf is not in the guide.
	 */
	public static void startLinkToLeaf(Context context, ItemChildren ic) {
		if (ic != null) {
			Utilities.selectAction(context, OfflineFinalPageActivity.class, ic);
		}
	}
}
