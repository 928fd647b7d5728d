/*
 * Shows the shopping list in one of two modes, chosen by two sort buttons. Alphabetical mode fills
 * a plain list with ingredient rows, a letter index and ad header and footer rows. Recipe mode
 * fills an expandable list grouped by recipe, where an item can be dragged to a new slot inside
 * its own group. Both modes rebuild their adapter from ShoppingListManager on every switch, and a
 * change button carries a delete mode into whichever adapters exist. A custom-article row saves a
 * new item and then rebuilds the current mode, and an e-mail button sends the list as plain text
 * through a chooser.
 */
package de.evlator.schlankfit;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.evlator.schlankfit.data.Ingredient;
import de.evlator.schlankfit.model.EditShoppingListAdapterv2;
import de.evlator.schlankfit.model.IngredientsListAdapter;
import de.evlator.schlankfit.model.ShoppingListManager;
import de.evlator.schlankfit.ui.dnd.DragAdapter;
import de.evlator.schlankfit.ui.dnd.DragData;
import de.evlator.schlankfit.ui.dnd.DragDataType;
import de.evlator.schlankfit.ui.dnd.DragEvent;
import de.evlator.schlankfit.ui.util.SoftInputUtil;
import de.evlator.schlankfit.util.Log;

import java.util.Collections;
import java.util.List;

public class ShoppingListFragment extends AdFragment {

	/**
	 * Recipe-mode list. Its adapter and drag handler are replaced on each call to
	 * prepareRecipeList.
	 */
	private ExpandableListView aExpandableListView;

	private EditShoppingListAdapterv2 aEditAdapterV2;
	/**
	 * Alphabetical-mode list. Once the ad header and footer rows are added, its adapter is
	 * wrapped, which CharacterOnClickListener has to handle.
	 */
	private ListView aIngredientsListView;
	private IngredientsListAdapter aIngredientAdapter;
	/**
	 * Root view and container are kept so that click handlers can rebuild either mode after
	 * onCreateView has returned.
	 */
	private View aRootView;
	private ViewGroup aContainer;

	private View aBtnSortByAlphabet;
	private View aBtnSortByRecipe;
	private View aBtnSendEMail;

	/**
	 * The edit fields only become focusable when tapped. This listener enables focus, opens the
	 * keyboard and moves the cursor to the end of the text.
	 */
	private View.OnClickListener aOnEditClickListener = new View.OnClickListener() {
		@Override
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void onClick(View view) {
			view.setFocusable(true);
			view.setFocusableInTouchMode(true);
			SoftInputUtil.showSoftKeyboard(view);
			((EditText) view).setSelection(((EditText) view).getText().length());
		}
	};

	/**
	 * When a field loses focus it becomes non-focusable again, so the next tap goes back through
	 * aOnEditClickListener.
	 */
	private View.OnFocusChangeListener aOnFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!v.hasFocus()) {
				v.setFocusable(false);
				v.setFocusableInTouchMode(false);
			}
		}
	};

	/**
	 * Only the Done action is consumed. Any other action returns false and keeps the default
	 * editor behaviour.
	 */
	private TextView.OnEditorActionListener aOnEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				v.setFocusable(false);
				v.setFocusableInTouchMode(false);
				SoftInputUtil.hideSoftKeyboardRecursive(v.getRootView());
				handled = true;
			}
			return handled;
		}
	};

	private View aBtnAddCustomArticle;
	private View aViewCustomArticle;
	/**
	 * Used when the name field is empty after trimming.
	 */
	private static String CUSTOM_ARTICLE_DEFAULT_NAME = "neuer Artikel";

	/**
	 * Saving must come before clearing, because handleSaveCustomArticle reads the field texts that
	 * clearCustomArticle then empties.
	 */
	private View.OnClickListener aOnSaveCustomArticleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (aViewCustomArticle != null) {
				handleSaveCustomArticle(aViewCustomArticle);
				clearCustomArticle(aViewCustomArticle);
			}
			if (aBtnAddCustomArticle != null)
				aBtnAddCustomArticle.setVisibility(View.VISIBLE);
			SoftInputUtil.hideSoftKeyboardRecursive(v.getRootView());
		}
	};

	private View.OnClickListener aOnSendEMailListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onEMailSendClick();
		}
	};

	/**
	 * Starts in alphabetical mode: the alphabet button is selected and prepareIngredientsList runs
	 * at the end. The change button starts unselected, so delete mode is off at creation.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		aRootView = inflater.inflate(R.layout.fragment_shopping_list, container, false);
		aContainer = container;

		((TextView) aRootView.findViewById(R.id.titleText)).setText(R.string.einkaufsliste);

		aBtnChange = aRootView.findViewById(R.id.btn_change);
		if (aBtnChange != null) {
			aBtnChange.setVisibility(View.VISIBLE);
			aBtnChange.setOnClickListener(new ChangeOnClickListener());
			aBtnChange.setSelected(false);
			((TextView) aBtnChange).setText(getActivity().getResources().getString(R.string.btn_change_rework));
		}

		aBtnSortByAlphabet = aRootView.findViewById(R.id.btnSortByAlphabet);
		aBtnSortByAlphabet.setOnClickListener(aSortBtnCLickListener);
		aBtnSortByAlphabet.setSelected(true);

		aBtnSortByRecipe = aRootView.findViewById(R.id.btnSortByRecipe);
		aBtnSortByRecipe.setOnClickListener(aSortBtnCLickListener);

		aBtnSendEMail = aRootView.findViewById(R.id.image_send_email);
		if (aBtnSendEMail != null) {
			aBtnSendEMail.setOnClickListener(aOnSendEMailListener);
			// aBtnChange was just set unselected, so the e-mail button is visible at creation
			// unless the change button is missing from the layout.
			aBtnSendEMail.setVisibility((aBtnChange != null && aBtnChange.isSelected() ? View.INVISIBLE : View.VISIBLE));
		}

		aViewCustomArticle = aRootView.findViewById(R.id.shopping_custom_article);
		if (aViewCustomArticle != null) {
			prepareCustomArticleView(aViewCustomArticle);
		}

		aExpandableListView = (ExpandableListView) aRootView.findViewById(R.id.shopping_list_v2);
		aIngredientsListView = (ListView) aRootView.findViewById(R.id.shopping_list_ingredients);
		// Header and footer are two separate inflations of the same layout. Any failure here is
		// logged and view creation continues.
		try {
			LayoutInflater li = getLayoutInflater(null);
			View header = li.inflate(R.layout.list_item_ad_container, null);
			if (header != null)
				aIngredientsListView.addHeaderView(header);
			View footer = li.inflate(R.layout.list_item_ad_container, null);
			if (footer != null)
				aIngredientsListView.addFooterView(footer);
			setAdContainer(header, footer, aIngredientsListView);

			setAds(Application.AD_VIEWS.AD_VIEW_SHOPPING_LIST);
		} catch (Throwable e) {
			Log.e(this, "Error inflating ad container");
		}

		// No container is passed, and the ingredients mode does not use one.
		prepareIngredientsList(aRootView, null);

		((MainActivity) getActivity()).trackPageView("ShoppingList" , null);

		return aRootView;
	}


	/**
	 * Hides the ingredient container, pauses ads, builds a new adapter from ShoppingListManager
	 * data, applies the current delete mode and expands every group. The drag handler it attaches
	 * keeps its state only for the length of one gesture.
	 */
	private void prepareRecipeList(View rootView, ViewGroup container) {
		View ingrContainer = rootView.findViewById(R.id.ingredients_list_container);
		if (ingrContainer != null)
			ingrContainer.setVisibility(View.GONE);
		pauseAds();

		View empty = rootView.findViewById(R.id.empty_result);
		if (empty != null) {
			empty.setVisibility(View.GONE);
		}
		if (aExpandableListView != null) {
			aExpandableListView.setVisibility(View.VISIBLE);
			aExpandableListView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);


			aEditAdapterV2 = new EditShoppingListAdapterv2(this);
			aEditAdapterV2.setData(ShoppingListManager.collectShoppingListDataV2());

			if (aBtnChange != null)
				aEditAdapterV2.setDelete(aBtnChange.isSelected());
			
			aExpandableListView.setAdapter(aEditAdapterV2);
			ShoppingListOnGroupClickListener listener = new ShoppingListOnGroupClickListener();
			// The group listener consumes every click, so the groups expanded below cannot be
			// collapsed by tapping.
			aExpandableListView.setOnGroupClickListener(listener);


			int groupCount = aEditAdapterV2.getGroupCount();
			for (int i = 0; i < groupCount; ++i) {
				aExpandableListView.expandGroup(i);
			}


			// The drag handler is attached as the list's tag rather than as a listener. It uses
			// the container passed in here, which is null for any rebuild started from
			// onCreateView.
			aExpandableListView.setTag(new DragAdapter(aExpandableListView, container) {

				// Drag state for one gesture. aOwnerStarted is set only by ACTION_DRAG_STARTED and is
				// consumed by the first group the pointer enters, so the item can move only inside
				// that group. Every later group is marked ignored and disabled.
				private boolean aOwnerStarted;
				private short aCurrentIngredientId = -1;
				private int aCurrentIngredientPos = -1;
				private int aCurrentGroupPos = -1;
				private boolean aIgnoreCurrentGroup;

				@Override
				public boolean onDragEvent(DragEvent event) {
					// Records whether the adapter changed, so that the list is notified at most
					// once per event.
					boolean dirty = false;
					switch (event.action) {
						case DragEvent.ACTION_DRAG_STARTED:
							aOwnerStarted = true;
							break;
						case DragEvent.ACTION_DRAG_ENTERED:
							if (event.data.hasType(DragDataType.DRAG_DATA_TYPE_INGREDIENT)) {
								// Reads the drag payload only when it carries an ingredient. The id is
								// taken only if the highest bit is set, and the cast to short
								// keeps just the low 16 bits. For example, 0x8000000000000005L
								// gives id 5, while 0x0000000000000005L gives -1.
								long recipe = ((Number) event.data.getData(DragDataType.DRAG_DATA_TYPE_INGREDIENT)).longValue();
								// the highest bit marks an ingredient id in the lower 32 bits
								aCurrentIngredientId = (recipe & 0x8000000000000000L) != 0L ? (short) (recipe & 0xFFFFFFFFL) : -1;
							}
							break;
						case DragEvent.ACTION_DRAG_LOCATION:
							// Location events are ignored until ACTION_DRAG_ENTERED has stored a
							// usable ingredient id.
							if (aCurrentIngredientId == -1) break;
							int packedPos = aExpandableListView.pointToPosition(event.x, event.y);
							// pointToPosition returns -1 when the pointer is over no row. The
							// target then shows as disabled and nothing moves.
							if (packedPos == -1) {
								event.newState = DISABLED_STATE_SET;
								break;
							}
							long packedPosition = aExpandableListView.getExpandableListPosition(packedPos);

							int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
							int childPosition = ExpandableListView.getPackedPositionChild(packedPosition);

							// A pointer over an expanded group header counts as child slot 0, so
							// dropping on the header moves the item to the top of that group.
							if (childPosition == -1 && aExpandableListView.isGroupExpanded(groupPosition)) {
								childPosition = 0;
							}

							// The adapter identifies the moving item by this id, which combines
							// the current group's id with the ingredient id.
							long packedCombinedId = aEditAdapterV2.getCombinedChildId(aEditAdapterV2.getGroupId(groupPosition), aCurrentIngredientId);

							// Entering a different group resets the remembered child slot. Only
							// the first group entered after ACTION_DRAG_STARTED gets the moving item. Any
							// other group shows the disabled state and is skipped by the sort step
							// below.
							if (aCurrentGroupPos != groupPosition) {
								aCurrentGroupPos = groupPosition;
								aCurrentIngredientPos = -1;
								if (aOwnerStarted) {
									dirty |= aEditAdapterV2.setMovingItem(packedCombinedId);
									aIgnoreCurrentGroup = false;
									aOwnerStarted = false;
									event.newState = ENABLED_STATE_SET;
								} else {
									aIgnoreCurrentGroup = true;
									event.newState = DISABLED_STATE_SET;
								}
							}
							// sortItem runs only when the pointer reaches a new child slot. For
							// example, five location events over child 2 cause one sortItem call,
							// and moving on to child 3 causes a second.
							if (!aIgnoreCurrentGroup && !(childPosition == -1 || childPosition == aCurrentIngredientPos)) {
								dirty |= aEditAdapterV2.sortItem(packedCombinedId, ExpandableListView.getPackedPositionForChild(aCurrentGroupPos, childPosition));
								aCurrentIngredientPos = childPosition;
							}
							break;
						// Clears the moving marker and resets all gesture state so that the next
						// ACTION_DRAG_STARTED begins fresh, then saves the new order.
						case DragEvent.ACTION_DRAG_ENDED:
							dirty |= aEditAdapterV2.setMovingItem(-1);
							aCurrentIngredientPos = -1;
							aCurrentIngredientId = -1;
							aCurrentGroupPos = -1;
							aIgnoreCurrentGroup = false;
							aOwnerStarted = false;
							if (event.action == DragEvent.ACTION_DRAG_ENDED) {
								ShoppingListManager.saveChanges(ShoppingListFragment.this.getActivity());
							}
							break;
						default:
							break;
					}
					if (dirty) {
						aEditAdapterV2.notifyDataSetChanged();
					}

					// Returns true for every action, including ones it ignores.
					return true;
				}

				@Override
				public boolean accepts(DragData data) {
					// Only payloads carrying an ingredient are accepted, which matches the check in
					// ACTION_DRAG_ENTERED.
					return (data.hasType(DragDataType.DRAG_DATA_TYPE_INGREDIENT));
				}
			});


			// With no groups the empty view replaces the list.
			if (aEditAdapterV2.getGroupCount() == 0)
				onEmptyResult();

		}
	}

	/**
	 * Shows the ingredient container, resumes ads and hides the expandable list, then builds a new
	 * adapter. If the list is empty, onEmptyResult hides the container again and pauses ads, and
	 * neither the adapter nor the letter index is set.
	 */
	private void prepareIngredientsList(View rootView, ViewGroup container) {
		View ingrContainer = rootView.findViewById(R.id.ingredients_list_container);
		if (ingrContainer != null)
			ingrContainer.setVisibility(View.VISIBLE);
		resumeAds();

		View empty = rootView.findViewById(R.id.empty_result);
		if (empty != null) {
			empty.setVisibility(View.GONE);
		}
		if (aIngredientsListView != null) {

			if (aExpandableListView != null)
				aExpandableListView.setVisibility(View.GONE);

			aIngredientAdapter = new IngredientsListAdapter(this);
			aIngredientAdapter.update(ShoppingListManager.getIngredientsAsList());

			if (aIngredientAdapter.getCount() == 0)
				onEmptyResult();
			else {

				if (aBtnChange != null)
					aIngredientAdapter.setDelete(aBtnChange.isSelected());

				aIngredientsListView.setAdapter(aIngredientAdapter);
				// Scrolls to the top, so a rebuild after saving does not keep the old scroll
				// position.
				aIngredientsListView.setSelection(0);

				setupAlphabetView();
			}
		}
	}

	/**
	 * Rebuilds the letter column from the adapter's sections. Each letter stores its own text as
	 * its tag, and CharacterOnClickListener matches that tag against the section rows. Nothing
	 * happens before the view exists or before an adapter has been built.
	 */
	public void setupAlphabetView() {
		if (aRootView == null || aIngredientAdapter == null)
			return;

		ViewGroup letters = (ViewGroup) aRootView.findViewById(R.id.alphabet_list);
		// Clearing first keeps repeated calls from stacking duplicate letters.
		letters.removeAllViews();
		List<String> sections = aIngredientAdapter.getSections();
		if (sections != null && sections.size() > 0) {
			for (int idx = 0; idx < sections.size(); idx++) {
				TextView tv = new TextView(getActivity());
				tv.setText(sections.get(idx));
				tv.setTag(tv.getText());
				tv.setTextColor(getResources().getColor(android.R.color.white));
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				tv.setTypeface(Typeface.DEFAULT_BOLD);
				tv.setGravity(Gravity.CENTER_HORIZONTAL);
				tv.setOnClickListener(new CharacterOnClickListener(aIngredientsListView));
				letters.addView(tv, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			}
		}
	}

	/**
	 * Hides both lists, shows the empty view and pauses ads. Nothing happens once the root view is
	 * gone.
	 */
	public void onEmptyResult() {
		if (aRootView != null) {
			View view = aRootView.findViewById(R.id.shopping_list_v2);
			if (view != null && view.getVisibility() != View.GONE)
				view.setVisibility(View.GONE);
			view = aRootView.findViewById(R.id.ingredients_list_container);
			if (view != null && view.getVisibility() != View.GONE)
				view.setVisibility(View.GONE);
			view = aRootView.findViewById(R.id.empty_result);
			if (view != null)
				view.setVisibility(View.VISIBLE);
			pauseAds();
		}
	}

	/**
	 * Hides only the empty view and does not show either list again.
	 */
	public void hideEmptyResult() {
		if (aRootView != null) {
			View view = aRootView.findViewById(R.id.empty_result);
			if (view != null)
				view.setVisibility(View.GONE);
		}
	}

	/**
	 * Wires up the three input fields of the custom-article row and hides its delete button. Only
	 * fields that are EditText instances get the focus handlers, but every field found gets an
	 * edit_field_type tag.
	 */
	private void prepareCustomArticleView(View view) {
		if (view != null) {
			TextView tv = (TextView) view.findViewById(R.id.text_name);
			if (tv != null) {
				if (tv instanceof EditText) {
					tv.setOnClickListener(aOnEditClickListener);
					tv.setOnEditorActionListener(aOnEditorActionListener);
					tv.setOnFocusChangeListener(aOnFocusChangeListener);
					((EditText) tv).setFocusable(true);
					((EditText) tv).setFocusableInTouchMode(true);
				}
				// The tag values tell the fields apart: name 3, quantity 1, unit 2.
				tv.setTag(R.id.edit_field_type, 3);
			}
			tv = (TextView) view.findViewById(R.id.text_quantity);
			if (tv != null) {
				if (tv instanceof EditText) {
					tv.setOnClickListener(aOnEditClickListener);
					tv.setOnEditorActionListener(aOnEditorActionListener);
					tv.setOnFocusChangeListener(aOnFocusChangeListener);
					((EditText) tv).setFocusable(true);
					((EditText) tv).setFocusableInTouchMode(true);
				}
				tv.setTag(R.id.edit_field_type, 1);
			}
			tv = (TextView) view.findViewById(R.id.text_unit);
			if (tv != null) {
				if (tv instanceof EditText) {
					tv.setOnClickListener(aOnEditClickListener);
					tv.setOnEditorActionListener(aOnEditorActionListener);
					tv.setOnFocusChangeListener(aOnFocusChangeListener);
					((EditText) tv).setFocusable(true);
					((EditText) tv).setFocusableInTouchMode(true);
				}
				tv.setTag(R.id.edit_field_type, 2);
			}
			View btn = view.findViewById(R.id.btn_add);
			if (btn != null)
				btn.setOnClickListener(aOnSaveCustomArticleListener);

			btn = view.findViewById(R.id.btn_delete);
			if (btn != null) {
				btn.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Empties the three fields and makes them non-focusable again. The casts expect each field
	 * found to be an EditText.
	 */
	private void clearCustomArticle(View view) {
		if (view != null) {
			TextView tv = (TextView) view.findViewById(R.id.text_name);
			if (tv != null) {
				tv.setText("");
				((EditText) tv).setFocusable(false);
				((EditText) tv).setFocusableInTouchMode(false);
			}
			tv = (TextView) view.findViewById(R.id.text_quantity);
			if (tv != null) {
				tv.setText("");
				((EditText) tv).setFocusable(false);
				((EditText) tv).setFocusableInTouchMode(false);
			}
			tv = (TextView) view.findViewById(R.id.text_unit);
			if (tv != null) {
				tv.setText("");
				((EditText) tv).setFocusable(false);
				((EditText) tv).setFocusableInTouchMode(false);
			}
		}
	}

	/**
	 * Reads and trims the three fields. Quantity and unit may stay empty, but an empty name is
	 * replaced, so a name of "  " trims to "" and is saved as CUSTOM_ARTICLE_DEFAULT_NAME.
	 */
	private void handleSaveCustomArticle(View view) {
		if (view != null) {
			String name = "", unit = "", quantity = "";
			TextView tv = (TextView) view.findViewById(R.id.text_name);
			if (tv != null)
				name = tv.getText().toString().trim();
			if (name == null || name.length() == 0)
				name = CUSTOM_ARTICLE_DEFAULT_NAME;
			tv = (TextView) view.findViewById(R.id.text_quantity);
			if (tv != null)
				quantity = tv.getText().toString().trim();
			tv = (TextView) view.findViewById(R.id.text_unit);
			if (tv != null)
				unit = tv.getText().toString().trim();

			ShoppingListManager.onSaveCustomArticle(getActivity(), name, quantity, unit);

			// Rebuilds whichever mode is selected so the new article appears. If neither sort
			// button is selected, nothing is rebuilt.
			if (aBtnSortByRecipe != null && aBtnSortByRecipe.isSelected())
				prepareRecipeList(aRootView, aContainer);
			else if (aBtnSortByAlphabet != null && aBtnSortByAlphabet.isSelected())
				prepareIngredientsList(aRootView, aContainer);
		}
	}

	/**
	 * Sorts the ingredients by name and writes one line per ingredient, skipping empty parts. For
	 * example, quantity "200", unit "g" and name "Mehl" give "200\tg\tMehl\n". An empty or null
	 * list shows a toast instead.
	 */
	private void onEMailSendClick() {
		List<Ingredient> ingr = ShoppingListManager.getIngredientsAsList();
		if (ingr != null && ingr.size() > 0) {
			Collections.sort(ingr, new IngredientsListAdapter.IngredientCompareByName());
			String content = null;
			StringBuilder sb = new StringBuilder();
			for (Ingredient in : ingr) {
				if (in.quantity != null && !in.quantity.isEmpty())
					sb.append(in.quantity).append("\t");
				if (in.unit != null && !in.unit.isEmpty())
					sb.append(in.unit).append("\t");
				if (in.name != null && !in.name.isEmpty())
					sb.append(in.name).append("\n");
			}
			// The closing line is added only when at least one ingredient produced text.
			if (sb.length() > 0) {
				sb.append("\n\n").append("Von meinem Android Phone gesendet").append("\n");
				content = sb.toString();
			}
			if (content != null && content.length() > 0) {
				sendEMail("Meine Einkaufsliste", content, null);
			}
		} else {
			Toast.makeText(getActivity(), "Ihre Einkaufsliste ist leer.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Puts the body and subject both into a mailto URI and into the standard extras, then opens a
	 * chooser. A missing handler or any other failure to start the chooser is logged and shown as
	 * a toast.
	 */
	private void sendEMail(String subject, String content, String receiver) {
		if (content == null || content.isEmpty()) return;
		StringBuilder sb = new StringBuilder();
		// Uri.encode escapes spaces, tabs and newlines, so the whole body stays inside one query
		// parameter.
		sb.append("mailto:?body=").append(Uri.encode(content));
		if (subject != null && !subject.isEmpty())
			sb.append("&subject=").append(Uri.encode(subject));

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString()));
		intent.putExtra("com.android.browser.application_id", getActivity().getPackageName());
		intent.putExtra(Intent.EXTRA_TEXT, content);
		if (receiver != null && !receiver.isEmpty())
			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{receiver});
		if (subject != null && !subject.isEmpty())
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		try {
			startActivity(Intent.createChooser(intent, "Send email..."));
		} catch (Throwable t) {
			Log.e(this, t);
			Toast.makeText(getActivity(), "Es konnte keine passende App für den E-Mailversand gefunden.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returning true consumes the click, so groups keep the expanded state set in
	 * prepareRecipeList.
	 */
	private class ShoppingListOnGroupClickListener implements ExpandableListView.OnGroupClickListener {

		@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		@Override
		public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
			return true;
		}
	}

	/**
	 * A click on the already selected button does nothing. Otherwise the clicked button is
	 * selected, the other is deselected, and the matching mode is rebuilt. Any view other than
	 * aBtnSortByAlphabet is treated as the recipe button.
	 */
	private class OnSortBtnClickedListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if (!view.isSelected()) {
				view.setSelected(true);

				if (view == aBtnSortByAlphabet) {
					aBtnSortByRecipe.setSelected(false);
					prepareIngredientsList(aRootView, aContainer);
				} else {
					aBtnSortByAlphabet.setSelected(false);
					prepareRecipeList(aRootView, aContainer);
				}
			}
		}
	}


	/**
	 * Shared by onCreateView, both prepare methods and ChangeOnClickListener. Its selected state
	 * is the delete mode.
	 */
	private View aBtnChange;
	private OnSortBtnClickedListener aSortBtnCLickListener = new OnSortBtnClickedListener();

	/**
	 * Flips the delete mode. For a TextView it also swaps the label, toggles delete on both
	 * adapters if they exist, and hides the e-mail button while the mode is on. Leaving the mode
	 * hides the keyboard.
	 */
	public final class ChangeOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			view.setSelected(!view.isSelected());

			if (view instanceof TextView) {
				Resources res = getActivity().getResources();
				String text = "";
				if (view.isSelected())
					text = res.getString(R.string.btn_done);
				else
					text = res.getString(R.string.btn_change_rework);
				((TextView) view).setText(text);

				if (aEditAdapterV2 != null)
					aEditAdapterV2.toggleDelete();
				if (aIngredientAdapter != null)
					aIngredientAdapter.toggleDelete();

				if (aBtnSendEMail != null) {
					aBtnSendEMail.setVisibility((view.isSelected() ? View.INVISIBLE : View.VISIBLE));
				}
			}

			if (!view.isSelected())
				SoftInputUtil.hideSoftKeyboardRecursive(view.getRootView());
		}
	}

	/**
	 * Scrolls the list to the first section row whose text equals the tapped letter's tag. When
	 * header rows are present the list wraps its adapter in HeaderViewListAdapter, and that
	 * adapter's positions include the header, so the index found can be passed to setSelection
	 * unchanged.
	 */
	public final class CharacterOnClickListener implements View.OnClickListener {

		private final ListView aListView;

		public CharacterOnClickListener(ListView listView) {
			aListView = listView;
		}

		@Override
		public void onClick(View view) {
			if (aListView.getAdapter() instanceof IngredientsListAdapter) {
				IngredientsListAdapter adapter = (IngredientsListAdapter) aListView.getAdapter();
				int count = adapter.getCount();
				// The tag holds the letter text set in setupAlphabetView.
				String tag = view.getTag().toString();
				for (int i = 0; i < count; i++) {
					IngredientsListAdapter.Row row = adapter.getItem(i);
					if (row instanceof IngredientsListAdapter.Section) {
						if (tag.equals(((IngredientsListAdapter.Section) row).text)) {
							aListView.setSelection(i);
							return;
						}
					}
				}
			} else if (aListView.getAdapter() instanceof HeaderViewListAdapter) {
				HeaderViewListAdapter adapter = (HeaderViewListAdapter) aListView.getAdapter();
				int count = adapter.getCount();
				String tag = view.getTag().toString();
				for (int i = 0; i < count; i++) {
					Object obj = adapter.getItem(i);
					if (obj instanceof IngredientsListAdapter.Section) {
						if (tag.equals(((IngredientsListAdapter.Section) obj).text)) {
							aListView.setSelection(i);
							return;
						}
					}
				}
			}
		}
	}

}
