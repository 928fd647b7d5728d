/*
 * Shows the user's favourite diets in a list framed by ad views, and opens a diet's day view when
 * a row is tapped. onCreateView reloads the favourites from FavoriteManager into the diets field,
 * may insert an ad placeholder object, and wires the list with a header and footer built by
 * getAdContainer. updateData refills the same list later. Both end with showHideNoFavText, which
 * switches between the list and the empty-state text.
 */
package de.evlator.schlankfit;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import de.evlator.schlankfit.data.Diet;
import de.evlator.schlankfit.data.Entity;
import de.evlator.schlankfit.model.DietGroupListAdapter;
import de.evlator.schlankfit.model.FavoriteManager;
import de.evlator.schlankfit.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DietsFavoriteFragment extends AdFragment {
    
    private DietGroupListAdapter adapter;
    private TextView noFavText;
    private ListView listview;
    /**
     * Holds Diet entries plus at most one plain Object used as the ad slot, which is why it is
     * typed as Object.
     */
    private List<Object> diets = new ArrayList<>();

    public DietsFavoriteFragment() {
    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_diets_favorite, container, false);

        TextView title = (TextView) rootView.findViewById(R.id.titleText);
        title.setText(R.string.dietFav);

        Entity<?>[] entitys = FavoriteManager.getDiets();
        // The field outlives the view, so after Back it starts empty again.
        diets.clear();
        for(int i=0; i<entitys.length; i++){
            // Every favourite must be a Diet; any other entity type makes this cast throw.
            diets.add((Diet)entitys[i]);
        }

        // placeholder item at position 6 for an ad
        if(diets.size()>=Application.ADS_LISTING_POSITION){
            // Inserting at that index shifts the favourites from there on down by one. With fewer
            // favourites than the index, no slot is added.
            diets.add(Application.ADS_LISTING_POSITION, new Object());
        }

        adapter = new DietGroupListAdapter(this.getActivity(), this, diets);
        noFavText = (TextView) rootView.findViewById(R.id.dietsNoEntryText);
        listview = (ListView) rootView.findViewById(R.id.dietsFavList);

        try {
            // Each call inflates a new container, so header and footer are separate views. Null
            // means inflating failed, and that side gets no ad.
            View header = getAdContainer();
            if(header != null){
                listview.addHeaderView(header);
            }

            View footer = getAdContainer();
            if(footer != null){
                listview.addFooterView(footer);
            }

            setAdContainer(header, footer, listview);

            setAds(Application.AD_VIEWS.AD_VIEW_DIET_LIST_FAVORITES);
        } catch (Throwable t){
            Log.e(this, "Error inflating ad container");
        }

        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Taps on views without the diet row id are ignored. The row carries its id, title
                // and Diet as tags.
                if(view.getId() == R.id.diet_group_list_item) {

                    Bundle b = new Bundle();
                    b.putString("id", view.getTag(R.id.id).toString());
                    b.putString("title", view.getTag(R.id.title).toString());

                    Object obj = view.getTag(R.id.entity);
                    if(obj!=null && obj instanceof Diet) {
                        // The diet JSON is passed only when the row's entity tag is a Diet;
                        // otherwise DietDaysFragment gets just id and title.
                        b.putString("diet", ((Diet) obj).toJSONString());
                    }

                    Fragment fragobj = new DietDaysFragment();
                    fragobj.setArguments(b);

                    // Replacing with a back stack entry lets Back return to this list, which
                    // rebuilds its view and reloads the favourites.
                    DietsFavoriteFragment.this.getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content_frame, fragobj, "diet")
                            .addToBackStack("diet")
                            .commit();
                }
            }

        });

        showHideNoFavText();

        ((MainActivity)getActivity()).trackPageView("DietsFavorite", null);

        return rootView;
    }


    private void showHideNoFavText(){
        // getCount includes any ad placeholder, so the list is shown whenever it holds at least
        // one item.
        if(adapter.getCount()>0){
            noFavText.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
        }else{
            noFavText.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
        }
    }

    public void updateData(){
        Entity<?>[] entitys = FavoriteManager.getDiets();
        // Clears the list in place before refilling it from FavoriteManager; no ad placeholder is
        // inserted here.
        diets.removeAll(diets);

        for(int i=0; i<entitys.length; i++){
            diets.add((Diet)entitys[i]);
        }

        showHideNoFavText();
    }


    @Override
    public ViewGroup getAdContainer() {

        ViewGroup vg = null;

        try {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.list_item_ad_container, null);
            float density = getResources().getDisplayMetrics().density;
            // Top padding of 5 dp converted to pixels: at density 2.0 this is 10 px.
            v.setPadding(0, (int) (5 * density), 0, 0);
            vg = (ViewGroup) v;
        } catch (Throwable t){
            t.printStackTrace();
        }

        return vg;
    }
}
