/*
 * List adapter that shows one row per address book entry, with first name, last name, street and
 * city. The list is kept untyped. Each getView converts it into typed Address objects and reads
 * the entry at the row's position. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package net.peldebex.toyzone;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.peldebex.toyzone.data.Address;

public class AddressBookAdapter extends BaseAdapter {

    /**
     * Each adapter's own, from its activity.
     */
    private LayoutInflater inflater = null;
    private Activity activity;
    private List addresses;


    public AddressBookAdapter(Activity activity,List addresses) {

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity=activity;
        this.addresses=addresses;

    }



    @Override
    public int getCount() {
        // The row count comes from the same raw list that getView converts, so every position in
        // range has an entry.
        return addresses.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }


    /**
     * Caches the four text views of one row, so a recycled row doesn't have to search its layout
     * again.
     */
    private static class ViewHolder{

        public TextView city,street,fname,lname;



    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        ViewHolder holder;



        // A new row is inflated only when the list view has none to recycle; its views are looked
        // up once and stored in its tag.
        if (convertView == null) {

            vi = inflater.inflate(R.layout.address_list, null);
            holder = new ViewHolder();
            holder.fname = (TextView) vi.findViewById(R.id.add_fname);
            holder.lname = (TextView) vi.findViewById(R.id.add_lname);
            holder.street = (TextView) vi.findViewById(R.id.add_street);
            holder.city = (TextView) vi.findViewById(R.id.add_city);
            vi.setTag(holder);
        }
        else
        {
            holder= (ViewHolder) vi.getTag();
        }


        // round-trip through JSON to turn the raw list into typed Address objects
        Gson gson = new Gson();
        String addressesJson = gson.toJson(addresses);
        Type listType = new TypeToken<List<Address>>(){}.getType();
        // The converted list keeps the raw list's order, so position selects the entry this row
        // stands for. The conversion is repeated on every call.
        ArrayList<Address> addressArray = gson.fromJson(addressesJson, listType);

        holder.fname.setText(addressArray.get(position).getFirstName());
        holder.lname.setText(addressArray.get(position).getLastName());
        holder.street.setText(addressArray.get(position).getStreet());
        holder.city.setText(addressArray.get(position).getCity());



        return vi;
    }
}
