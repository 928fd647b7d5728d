/*
 * Presents the recipe category menu and opens the chosen list by replacing R.id.content_frame,
 * adding each transaction to the back stack under the category title. The four meal entries build
 * a RecipesFragment whose "mealId" and "title" arguments restrict and label the list. all_recipes
 * opens a RecipesFragment without arguments, and my_fav opens RecipesFavoriteFragment.
 */
package de.evlator.schlankfit;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import de.evlator.schlankfit.ui.util.MealImageUtil;

/**
 * The fragment itself is the click listener for all six menu views registered in onCreateView.
 */
public class RecipesMainFragment extends Fragment implements OnClickListener {
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_recipes_main, container, false);
        
        View view = rootView.findViewById(R.id.all_recipes);
    	view.setOnClickListener(this);
    	
    	view = rootView.findViewById(R.id.breakfest);
    	view.setOnClickListener(this);
    	
    	view = rootView.findViewById(R.id.lunch);
    	view.setOnClickListener(this);
    	
    	view = rootView.findViewById(R.id.snacks);
    	view.setOnClickListener(this);
    	
    	view = rootView.findViewById(R.id.dinner);
    	view.setOnClickListener(this);
    	
    	view = rootView.findViewById(R.id.my_fav);
    	view.setOnClickListener(this);
    	
        return rootView;
    }
     
    @Override
	public void onClick(View v) {
    	
		Resources res = getResources();
		String title = "";
    		
		// A view id outside the six cases does nothing.
		switch(v.getId()) {
			case R.id.all_recipes: {
				// No arguments are set, so RecipesFragment shows its all-recipes heading and runs
				// the unfiltered query; title here only names the transaction and its back-stack
				// entry.
				Fragment fragobj = new RecipesFragment(); 
				
				//set fragment title
				title = res.getString(R.string.allRezipes);
				
				//load Fragment
				loadFragment(fragobj, title);
				break;
			}
			case R.id.breakfest: {
				title = res.getString(R.string.breakfest);
				Fragment fragobj = createFragmentObject(title, MealImageUtil.ID_FRUEHSTUECK);
				
				//load Fragment
				loadFragment(fragobj, title);
				break;
			}
			case R.id.lunch: {
				title = res.getString(R.string.lunch);
				Fragment fragobj = createFragmentObject(title, MealImageUtil.ID_MITTAGESSEN);	
				
				//load Fragment
				loadFragment(fragobj, title);
				break;
			}
			case R.id.snacks: {
				title = res.getString(R.string.snacks);
				Fragment fragobj = createFragmentObject(title, MealImageUtil.ID_SNACK);
				
				//load Fragment
				loadFragment(fragobj, title);
				break;
			}
			case R.id.dinner: {
				title = res.getString(R.string.dinner);
				Fragment fragobj = createFragmentObject(title, MealImageUtil.ID_ABENDESSEN);
				
				//load Fragment
				loadFragment(fragobj, title);
				break;
			}
			case R.id.my_fav: {
				Fragment fragobj = new RecipesFavoriteFragment(); 
				
				//set fragment title
				title = res.getString(R.string.my_fav);
				
				//load Fragment
				loadFragment(fragobj, title);
				break;
			}
		}
	}
	
	//Erstellt ein Fragment für eine Ausgewaehlte Liste (Fruestuck, Mittagessen, Snack, Abendessen)
	private Fragment createFragmentObject(String title, String mealId) {
		//Parameter setzen
		Bundle bundle = new Bundle();
		// RecipesFragment reads these same keys from its arguments; renaming them on either side
		// loses the meal filter and the heading.
		bundle.putString("mealId", mealId);
		bundle.putString("title", title);
		
		//CreateFragment
		Fragment fragobj = new RecipesFragment();
		fragobj.setArguments(bundle);
		
		return fragobj;
	}
	
	//Laed ein Fragment 
	private void loadFragment(Fragment fragobj, String title){
		//load Fragment
		getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragobj, title).addToBackStack(title).commit(); 
	}
}
