/*
 * Shows one tab page: the products of the subcategory at the page's position, drawn by an
 * ItemAdapter. It finds the subcategory list in the StaticData cache, using the current category's
 * file name the same way CategoryFragment does. A tap copies the chosen product into
 * StaticData.item and swaps ItemDetailsFragment into the main container with a back-stack entry.
 */
package net.peldebex.toyzone;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;

import java.util.List;

import net.peldebex.toyzone.data.Category;
import net.peldebex.toyzone.data.Item;
import net.peldebex.toyzone.data.StaticData;
import net.peldebex.toyzone.data.SubCategory;

public class CategoryList extends Fragment {
	private static final String ARG_POSITION = "position";

    ListView list;
	private int position;
	private List subCategories;

	/**
	 * The position travels in the arguments bundle, so it survives recreation of the fragment, and
	 * onCreate reads it back.
	 */
	public static CategoryList newInstance(int position) {
		CategoryList f = new CategoryList();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must match the cache fields CategoryFragment fills. If no file name matches,
		// subCategories stays null.
		String id=((Category)StaticData.Categories.get(StaticData.categoryID)).getFileName();
		if (id.equals("toddlers.json"))
			subCategories=StaticData.toddlers;
		else if(id.equals("girls.json"))
			subCategories=StaticData.girls;
		else if(id.equals("games.json"))
			subCategories=StaticData.games;
		else if(id.equals("rc.json"))
			subCategories=StaticData.remoteControl;
		ItemAdapter it=new ItemAdapter(getActivity(),((SubCategory)subCategories.get(position)).getProducts());
		list.setAdapter(it);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Gson gson=new Gson();
				// CategoryList.this.position selects the subcategory, while the click's own
				// position selects the product. The JSON round trip turns that element into an
				// Item.
				String feeds=gson.toJson(((SubCategory)subCategories.get(CategoryList.this.position)).getProducts().get(position));
				Item items=gson.fromJson(feeds, Item.class);
				StaticData.item=items;
				FragmentTransaction t = getActivity().getSupportFragmentManager().beginTransaction();
				Fragment mFrag = new ItemDetailsFragment();
				t.replace(R.id.main_container, mFrag);
				// The back-stack entry lets Back return to the tabs.
				t.addToBackStack(null);
				t.commit();
			}
		});
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs before onActivityCreated, so the position is set before it is used there.
		position = getArguments().getInt(ARG_POSITION);
	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_category_list,container,false);
		// The list is assigned here because onActivityCreated, which fills it, runs after
		// onCreateView.
		list=(ListView)v.findViewById(R.id.listView);
		return v;
	}
}
