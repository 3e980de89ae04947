/*
 * Shows the subcategories of the category chosen in StaticData.categoryID as swipeable tabs.
 * selectCategory picks a heading from the category's file name. It uses that category's cached
 * list in StaticData when it is non-empty, and otherwise runs GetGson. GetGson fetches the JSON in
 * the background, reverses it and stores it in the matching StaticData field before displayData
 * builds one tab per subcategory. Each tab page is a CategoryList that reads the same StaticData
 * list by position, so the cache must be filled before any page is created.
 */
package net.peldebex.toyzone;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.peldebex.toyzone.data.Category;
import net.peldebex.toyzone.data.StaticData;
import net.peldebex.toyzone.data.SubCategory;
import net.peldebex.toyzone.data.WaitDialogue;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class CategoryFragment extends Fragment {
	private ViewPager pager;
	private PagerSlidingTabStrip tabs;
	private categoryAdapter adapter;
	WaitDialogue wait;
	public static final String[] urls ={
			"toddlers.json",
			"girls.json",
			"games.json",
			"rc.json",
	};
	TextView NoData;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v= inflater.inflate(R.layout.fragment_tab, container, false);
		pager =(ViewPager) v.findViewById(R.id.pager);
		NoData=(TextView)v.findViewById(R.id.tvNoData);
		tabs = (PagerSlidingTabStrip)v.findViewById(R.id.tabs);
		// Created before selectCategory, because GetGson's onPreExecute shows it straight away.
		wait=new WaitDialogue(getActivity());
		selectCategory();
		return v;

	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * Each element is cast to SubCategory. A title's index is the page position that CategoryList
	 * later uses to index the same list.
	 */
	private void displayData(List data){
		String[] titles=new String[data.size()];
		for (int i=0;i<data.size();i++){
			SubCategory scat=(SubCategory)data.get(i);
			titles[i]=scat.getSubCategoryName();
		}
		adapter= new categoryAdapter(getChildFragmentManager(),titles);
		pager.setAdapter(adapter);

		// Converts 4 dp to pixels for the current screen. For example, at density 2.0 it gives 8
		// px.
		final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		pager.setPageMargin(pageMargin);

		tabs.setViewPager(pager);
		tabs.setIndicatorColor(getResources().getColor(R.color.orange));
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Hides the heading that selectCategory made visible.
		StaticData.mainHeading.setVisibility(View.INVISIBLE);
	}
	@Override
	public void onResume() {
		super.onResume();
		StaticData.slide.setVisibility(View.VISIBLE);
	}
	public void selectCategory(){

		// The category's file name chooses both the heading and the cache field. A name matching
		// none of the four does nothing: no tabs, no fetch and no heading.
		String id=((Category)StaticData.Categories.get(StaticData.categoryID)).getFileName();
		if(id.equals("toddlers.json")){
			StaticData.mainHeading.setText("Toddlers & Kids");
			StaticData.mainHeading.setVisibility(View.VISIBLE);
			if(!(StaticData.toddlers==null) && !StaticData.toddlers.isEmpty())
				displayData(StaticData.toddlers);
			else
				new GetGson().execute();
		}else if(id.equals("girls.json")){
			StaticData.mainHeading.setText("Girls");
			StaticData.mainHeading.setVisibility(View.VISIBLE);
			if(!(StaticData.girls==null) && !StaticData.girls.isEmpty())
				displayData(StaticData.girls);
			else
				new GetGson().execute();
		}else if(id.equals("games.json")){
			StaticData.mainHeading.setText("Games & Puzzles");
			StaticData.mainHeading.setVisibility(View.VISIBLE);
			if(!(StaticData.games==null) && !StaticData.games.isEmpty())
				displayData(StaticData.games);
			else
				new GetGson().execute();
		}else if(id.equals("rc.json")){
			StaticData.mainHeading.setText("Remote Control");
			StaticData.mainHeading.setVisibility(View.VISIBLE);
			if(!(StaticData.remoteControl==null) && !StaticData.remoteControl.isEmpty())
				displayData(StaticData.remoteControl);
			else
				new GetGson().execute();
		}
	}
	/**
	 * Holds one page per title, and each page is a new CategoryList that knows only its position.
	 */
	public class categoryAdapter extends FragmentPagerAdapter {
		private String[] tabs = null;

		@Override
		public CharSequence getPageTitle(int position) {
			return tabs[position];
		}
		@Override
		public int getCount() {
			return tabs.length;
		}

		@Override
		public Fragment getItem(int position) {
			return CategoryList.newInstance(position);
		}

		public categoryAdapter(FragmentManager fm, String[] tabs) {
			super(fm);
			this.tabs=tabs;
		}
	}


	/**
	 * Runs the fetch off the UI thread. The posts and isError fields written in the background are
	 * read in onPostExecute on the UI thread.
	 */
	private class GetGson extends AsyncTask {
		List posts;

		boolean isError = false;

		private final String urls[] = {
				"http://api.shop.example/toddlers.json",
				"http://api.shop.example/girls.json",
				"http://api.shop.example/rc.json",
				"http://api.shop.example/games.json"

		};
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			wait.ShowDialog();
		}

		@Override
		protected Object doInBackground(Object[] objects) {
			// The category is read from StaticData.categoryID when the task runs, not when it was
			// created.
			getService(StaticData.categoryID);
			return null;
		}


		@Override
		protected void onPostExecute(Object o) {
			super.onPostExecute(o);
			wait.finishDialogue();
			// If the fragment has left its activity, nothing is shown, but the cache was still
			// filled in the background.
			if(getActivity() == null)
				return;
			if(isError) {
				Toast.makeText(getActivity(), "Connection Error", Toast.LENGTH_LONG).show();
				return ;
			}
			// An empty list shows the no-data text instead of tabs.
			if(posts.size()>0)
				displayData(posts);
			else
				NoData.setVisibility(View.VISIBLE);

		}

		public void getService(int index) {

			String url = WebServices.API_URL;
			HttpClient client = new DefaultHttpClient();
			try {

				// The request URL is API_URL followed by the category's file name, sent as a POST.
				HttpPost request = new HttpPost(
						url+((Category)StaticData.Categories.get(index)).getFileName());
				HttpResponse response = client.execute(request);
				StatusLine status = response.getStatusLine();
				if (status.getStatusCode() != 200) {
					isError = true;
					Log.e("TAG", "Server responded with status code: "
							+ status.getStatusCode());
				} else {
					InputStream in = response.getEntity().getContent();
					InputStreamReader reader = new InputStreamReader(in);
					// Decode JSON response into java objects
					GsonBuilder gsonb = new GsonBuilder();
					gsonb.setDateFormat("M/d/yy hh:mm a");
					Gson gson = gsonb.create();
					SubCategory[] photos = gson.fromJson(reader, SubCategory[].class);

					// Arrays.asList returns a fixed-size list backed by the array.
					// Collections.reverse only swaps elements, so it works on it, and the last
					// subcategory in the JSON becomes the first tab.
					posts = Arrays.asList(photos);
					in.close();
					Collections.reverse(posts);
					// Stores the list in the cache field that selectCategory and CategoryList read
					// for this category.
					String id=((Category)StaticData.Categories.get(index)).getFileName();
					if(id.equals("toddlers.json"))
						StaticData.toddlers=posts;
					else if(id.equals("girls.json"))
						StaticData.girls=posts;
					else if(id.equals("games.json"))
						StaticData.games=posts;
					else if(id.equals("rc.json"))
						StaticData.remoteControl=posts;
				}
			} catch (IOException e) {
				isError = true;
				e.printStackTrace();
			} finally {
				// Releases the client's connections on every path, including after an error.
				client.getConnectionManager().shutdown();
			}
		}

	}
}
