/*
 * Shows a list of recipes as an expandable list, with each recipe as a group and its ingredients
 * as the children, and lets the user delete, rename and drag-reorder ingredients in place. Items
 * are addressed by a combined 64-bit id: bit 63 flags a child, bits 32 to 62 hold the group id
 * (which equals the group position), and the low 32 bits hold the ingredient id. Row views carry
 * their positions and entities as view tags, and the shared listeners read these back to act on
 * the right item. Edits are written into the Ingredient objects; focus loss and deletions save
 * through ShoppingListManager. An edit-mode flag decides whether delete buttons and the quantity
 * and unit editors show and whether fields can take focus, and after each removal the fragment is
 * told whether the list is empty.
 */
package de.evlator.schlankfit.model;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import de.evlator.schlankfit.R;
import de.evlator.schlankfit.ShoppingListFragment;
import de.evlator.schlankfit.data.Entity;
import de.evlator.schlankfit.data.Ingredient;
import de.evlator.schlankfit.data.Recipe;
import de.evlator.schlankfit.ui.dnd.DragAdapter;
import de.evlator.schlankfit.ui.dnd.DragDataType;
import de.evlator.schlankfit.ui.dnd.DragDrawableBuilder;
import de.evlator.schlankfit.ui.util.SoftInputUtil;
import de.evlator.schlankfit.ui.util.ViewUtil;

import java.util.List;

public class EditShoppingListAdapterv2 extends BaseExpandableListAdapter implements ModifyAdapter<Object>
{
    /**
     * Edit mode: shows delete buttons and the quantity and unit editors, and lets fields take
     * focus on click.
     */
    private boolean aShowChildEditable;
    /**
     * Combined id of the ingredient being dragged, or -1 when there is none; getChildView dims
     * that row.
     */
    private long aMovingId = -1;
    /**
     * The caller's list, kept by reference, so removals here change it.
     */
    private List<Recipe> items = null;
    private ShoppingListFragment aFragment;
    private View.OnClickListener aOnClickDeleteChildListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) { // delete child items
            // The tag is the ExpandableListView packed position set in getChildView, converted to
            // this adapter's combined id before removal. Example: group 2 holding ingredient 17
            // gives 0x8000000200000011.
            long position = (Long) v.getTag();
            int groupPosition = ExpandableListView.getPackedPositionGroup(position);
            int childPosition = ExpandableListView.getPackedPositionChild(position);
            long cId = getCombinedChildId(EditShoppingListAdapterv2.this.getGroupId(groupPosition), EditShoppingListAdapterv2.this.getChildId(groupPosition, childPosition));
            EditShoppingListAdapterv2.this.removeItem(cId);
            // Saves the shortened list. removeItem has already dropped the group if the removal
            // emptied it.
            ShoppingListManager.saveChanges(v.getContext());
            EditShoppingListAdapterv2.this.checkForEmptyData();
        }
    };
    private View.OnClickListener aOnClickDeleteGroupListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) { // delete group items
            Object tag = v.getTag();

            // Group delete buttons carry the group position from getGroupView as an Integer tag.
            if (tag != null && tag instanceof Integer) {
                int position = (Integer) v.getTag();
                Recipe groupItem = removeGroup(position);
                if (groupItem != null)
                    ShoppingListManager.removeEntityByShoppingId(v.getContext(), groupItem.getShoppingId());
                EditShoppingListAdapterv2.this.checkForEmptyData();
            }
        }
    };
    private View.OnTouchListener aOnTouchDragListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A drag starts on the first touch of the handle, with no long press.
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                long position = (Long) v.getTag();

                // find top level view
                View view = (View) v.getParent();
                // Climbs from the handle to the first ancestor that has a tag. getChildView tags
                // each row with its Ingredient, so the search stops at the row.
                while (view != null && view.getTag() == null) {
                    view = (View) view.getParent();
                }

                if (view != null) {
                    // The row's parent must carry a DragAdapter as its tag; with any other tag no
                    // drag starts.
                    Object tag = ((View) view.getParent()).getTag();
                    if (tag instanceof DragAdapter) {
                        int group = ExpandableListView.getPackedPositionGroup(position);
                        // Drag image offsets: with a 400 px wide row, a 40 px handle and a 100 px
                        // row height, they are -380 and -50.
                        int child = ExpandableListView.getPackedPositionChild(position);
                        ((DragAdapter) tag).startDrag(new DragData(getCombinedChildId(getGroupId(group),
                                getChildId(group, child))), v, event, DragDrawableBuilder.build(view), -view.getWidth() + v.getWidth() / 2, - view.getHeight() / 2);
                    }
                }
            }

            // The event is never consumed, even when a drag starts.
            return false;
        }
    };
    private View.OnClickListener aOnEditClickListener = new View.OnClickListener()
    {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void onClick(View v)
        {
            // Outside edit mode a click does nothing, and the field stays unfocusable as
            // getChildView left it.
            if(aShowChildEditable)
            {
                v.setFocusable(aShowChildEditable);
                v.setFocusableInTouchMode(aShowChildEditable);
                SoftInputUtil.showSoftKeyboard(v);
                ((EditText)v).setSelection(((EditText)v).getText().length());
            }
        }
    };
    private View.OnFocusChangeListener aOnFocusChangeListener = new View.OnFocusChangeListener()
    {
        public void onFocusChange(View v, boolean hasFocus)
        {
            // Checks focus on the view itself, not the argument. Text is committed only when the
            // field has lost focus.
            if(!v.hasFocus())
            {
                Object __objEntity = v.getTag(R.id.entity);
                Object __objType = v.getTag(R.id.edit_field_type);
                // getChildView sets both tags on every field. A view that lacks either tag is only
                // made unfocusable.
                if(__objEntity != null && __objEntity instanceof Ingredient && __objType != null && __objType instanceof Integer)
                {
                    Ingredient __ingredient = (Ingredient)__objEntity;
                    int __type = (Integer)__objType;
                    // 1 = quantity, 2 = unit, 3 = name
                    switch(__type)
                    {
                        case 1: __ingredient.quantity = ((TextView)v).getText().toString().trim(); break;
                        case 2: __ingredient.unit = ((TextView)v).getText().toString().trim(); break;
                        case 3: __ingredient.name = ((TextView)v).getText().toString().trim(); break;
                        default: break;
                    }
                    // Each commit is saved at once, so leaving a field stores its text.
                    ShoppingListManager.saveChanges(v.getContext());
                }
                // Turning focusability off ends editing until a click in edit mode turns it on
                // again.
                v.setFocusable(false);
                v.setFocusableInTouchMode(false);
            }
        }
    };
    private TextView.OnEditorActionListener aOnEditorActionListener = new TextView.OnEditorActionListener()
    {
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            boolean __handled = false;
            // Only the Done action is handled; any other action returns false.
            if(actionId == EditorInfo.IME_ACTION_DONE)
            {
                Object __objEntity = v.getTag(R.id.entity);
                Object __objType = v.getTag(R.id.edit_field_type);
                if(__objEntity != null && __objEntity instanceof Ingredient && __objType != null && __objType instanceof Integer)
                {
                    Ingredient __ingredient = (Ingredient)__objEntity;
                    int __type = (Integer)__objType;
                    // 1 = quantity, 2 = unit, 3 = name
                    switch(__type)
                    {
                        // Text is trimmed as on focus loss, so " 200 " becomes "200".
                        case 1: __ingredient.quantity = v.getText().toString().trim(); break;
                        case 2: __ingredient.unit = v.getText().toString().trim(); break;
                        case 3: __ingredient.name = v.getText().toString().trim(); break;
                        default: break;
                    }
                }
                // After Done the field becomes unfocusable and the keyboard is hidden from the
                // whole window.
                v.setFocusable(false);
                v.setFocusableInTouchMode(false);
                SoftInputUtil.hideSoftKeyboardRecursive(v.getRootView());
                __handled = true;
            }

            return __handled;
        }
    };

    public EditShoppingListAdapterv2(ShoppingListFragment pFragment) {
        super(null);
        aFragment = pFragment;
    }

    @Override
    protected void startObserving() {
        super.startObserving();
    }

    @Override
    protected void stopObserving() {
        super.stopObserving();
    }
    
    @Override
    public int getGroupCount() {
        // No data yet counts as zero groups.
        return items == null ? 0 : items.size();
    }
    
    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are positions, so a combined id names a group by its current place. Removing a
        // group shifts the ids of later groups down by one.
        return groupPosition;
    }
    
    @Override
    public Recipe getGroup(int groupPosition) {
        // A position past the end gives null.
        return (items == null || items.size()-1 < groupPosition) ? null : items.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        Ingredient ingr = getChild(groupPosition,childPosition);
        // The ingredient's id is parsed as a number; a missing child gives -1.
        return (ingr != null) ? Long.parseLong(ingr.id) : -1;
    }
    
    @Override
    public Ingredient getChild(int groupPosition, int childPosition) {
        Ingredient result = null;

        if (items != null && items.size()-1 >= groupPosition) {
            Recipe groupItem = items.get(groupPosition);
            // Gives null for a missing group, a group with no ingredients, or a child position
            // past the end.
            if (groupItem != null && groupItem.ingredients != null && groupItem.ingredients.length-1 >= childPosition) {
                result = (Ingredient)groupItem.ingredients[childPosition];
            }
        }

        return result;
    }

    @Override
    public int getChildTypeCount() {
        return 1;
    }
    
    @Override
    public boolean hasStableIds() {
        return true;
    }
    
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Recipe item = (Recipe) getGroup(groupPosition);
        
        View v;
        View button;
        // Listeners are attached only when a row is inflated; recycled rows keep theirs.
        if (convertView == null) {
            v = View.inflate(parent.getContext(), R.layout.shopping_list_group_item, null);

            button = v.findViewById(R.id.btn_delete);
            if (button != null) {
                button.setOnClickListener(aOnClickDeleteGroupListener);
            }
        } else {
            v = convertView;
            button = v.findViewById(R.id.btn_delete);
        }
        // The position tag is refreshed on every bind, because a recycled row may now show a
        // different group.
        if (button != null) {
            button.setVisibility(aShowChildEditable ? View.VISIBLE : View.GONE);
            button.setTag(groupPosition);
        }
        
        TextView tv = (TextView) v.findViewById(R.id.groupText);
        if (tv != null) {
            String sText = item.getTitle(); 
            // With more than one person the count is appended, so "Soup" for 4 becomes "Soup für 4
            // Personen".
            if ( item.personCount > 1 ) {
                StringBuilder sbuilder = new StringBuilder(sText);
                sbuilder.append(" für ").append(item.personCount).append(" Personen");
                sText = sbuilder.toString();
            }
            tv.setText(sText);
        }

        // Group rows are tagged with their recipe, as child rows are tagged with their ingredient.
        v.setTag(item);
        
        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        getGroup(groupPosition);
        Ingredient item = getChild(groupPosition, childPosition);
        
        View v;
        View dragButton;
        View deleteButton;
        // A recycled view is reused only when its id marks the default child layout. Otherwise a
        // new row is inflated and its listeners attached.
        if (convertView != null && convertView.getId() == R.id.shopping_list_child_item_default) {
            v = convertView;
            dragButton = v.findViewById(R.id.btn_drag);
            deleteButton = v.findViewById(R.id.btn_delete);
        } else {
            v = View.inflate(parent.getContext(), R.layout.shopping_list_child_item, null);
            
            dragButton = v.findViewById(R.id.btn_drag);
            deleteButton = v.findViewById(R.id.btn_delete);
            
            if (dragButton != null) {
                dragButton.setOnTouchListener(aOnTouchDragListener);
            }
            if (deleteButton != null) {
                deleteButton.setOnClickListener(aOnClickDeleteChildListener);
            }
        }

        // initialize first level view
        if (aMovingId != -1) {
            // Compares the moving id's low 32 bits with the ingredient id and bits 32 to 62 with
            // the group id. For example, 0x8000000200000011 matches ingredient 17 in group 2, and
            // that row is drawn at half opacity without its buttons.
            if (Long.parseLong(item.id) == (aMovingId&0xffffffffL) && getGroupId(groupPosition) == ((aMovingId>>32)&0x7fffffffL)) {
                ViewUtil.setAlpha(v, 0.5f);
                if (dragButton != null) {
                    dragButton.setVisibility(View.INVISIBLE);
                }
                if (deleteButton != null) {
                    deleteButton.setVisibility(View.GONE);
                }
            } else {
                // While a drag is in progress, every other row keeps its buttons but shows them
                // faint.
                ViewUtil.setAlpha(v, 1f);
                if (dragButton != null) {
                    dragButton.setVisibility(View.VISIBLE);
                    ViewUtil.setAlpha(dragButton, 0.2f);
                }
                if (deleteButton != null) {
                    if (aShowChildEditable) {
                        deleteButton.setVisibility(View.VISIBLE);
                        ViewUtil.setAlpha(deleteButton, 0.2f);
                    } else {
                        deleteButton.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // With no drag, rows are fully opaque, the drag handle shows, and the delete button
            // shows only in edit mode.
            ViewUtil.setAlpha(v, 1f);
            if (dragButton != null) {
                dragButton.setVisibility(View.VISIBLE);
                ViewUtil.setAlpha(dragButton, 1f);
            }
            if (deleteButton != null) {
                if (aShowChildEditable) {
                    deleteButton.setVisibility(View.VISIBLE);
                    ViewUtil.setAlpha(deleteButton, 1f);
                } else {
                    deleteButton.setVisibility(View.GONE);
                }
            }
        }
        
        TextView tv = (TextView) v.findViewById(R.id.text_name);
        if (tv != null) {
            tv.setText(item.name);
            if(tv instanceof EditText)
            {
                tv.setOnClickListener(aOnEditClickListener);
                tv.setOnEditorActionListener(aOnEditorActionListener);
                tv.setOnFocusChangeListener(aOnFocusChangeListener);
                // Outside edit mode the name field cannot take focus, so a tap does not start
                // editing.
                if(!aShowChildEditable)
                {
                    ((EditText)tv).setFocusable(aShowChildEditable);
                    ((EditText)tv).setFocusableInTouchMode(aShowChildEditable);
                }
            }
            tv.setTag(R.id.entity, item);
            // Type 3 tells the edit listeners that this field holds the name.
            tv.setTag(R.id.edit_field_type, 3);
        }

        tv = (TextView) v.findViewById(R.id.text_quantity);
        if (tv != null) {
            // A null or empty quantity shows three spaces.
            if ( item.quantity == null || item.quantity.isEmpty() ) {
                tv.setText("   ");
            } else {
                tv.setText(item.quantity);
            }
            if(tv instanceof EditText)
            {
                tv.setOnClickListener(aOnEditClickListener);
                tv.setOnEditorActionListener(aOnEditorActionListener);
                tv.setOnFocusChangeListener(aOnFocusChangeListener);
                if(!aShowChildEditable)
                {
                    ((EditText)tv).setFocusable(aShowChildEditable);
                    ((EditText)tv).setFocusableInTouchMode(aShowChildEditable);
                }
            }
            tv.setTag(R.id.entity, item);
            tv.setTag(R.id.edit_field_type, 1);
            // The quantity and unit editors appear only in edit mode.
            tv.setVisibility(aShowChildEditable ? View.VISIBLE : View.GONE);
        }
        tv = (TextView) v.findViewById(R.id.text_unit);
        if (tv != null) {
            // Null, empty and "-" all show as "-".
            if ( item.unit == null || item.unit.isEmpty() || item.unit.compareTo("-")==0 ) {
                tv.setText("-");
            } else {
                tv.setText(item.unit);
            }
            if(tv instanceof EditText)
            {
                tv.setOnClickListener(aOnEditClickListener);
                tv.setOnEditorActionListener(aOnEditorActionListener);
                tv.setOnFocusChangeListener(aOnFocusChangeListener);
                if(!aShowChildEditable)
                {
                    ((EditText)tv).setFocusable(aShowChildEditable);
                    ((EditText)tv).setFocusableInTouchMode(aShowChildEditable);
                }
            }
            tv.setTag(R.id.entity, item);
            tv.setTag(R.id.edit_field_type, 2);
            tv.setVisibility(aShowChildEditable ? View.VISIBLE : View.GONE);
        }

        tv = (TextView) v.findViewById(R.id.text_quantity_unit);
        if (tv != null) {
            // Read-only summary: quantity "200" with unit "g" gives "200 g"; with unit "-" or null
            // it gives "200"; an empty quantity gives an empty text, which is hidden.
            String sQuantity = item.quantity;
            String sUnit = item.unit;
            String sText = "";
            if ( sQuantity != null && !sQuantity.isEmpty()) {
                sText = sQuantity;
                if ( sUnit != null && !"-".equals(sUnit) ) {
                    sText += " " + sUnit;
                }
            }

            tv.setText(sText);
            // Hidden in edit mode, where the separate editors replace it.
            tv.setVisibility((aShowChildEditable || sText.isEmpty()) ? View.GONE : View.VISIBLE);
        }

        if (dragButton != null) {
            // Buttons carry the packed ExpandableListView position, not the combined id; the
            // listeners convert it.
            dragButton.setTag(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition));
        }
        if (deleteButton != null) {
            deleteButton.setTag(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition));
        }
        
        v.setTag(item);
        
        return v;
    }

    /**
     * This adapter does not support adding; both overloads return false.
     */
    @Override
    public boolean addItem(long combinedId) {
        return false;
    }

    @Override
    public boolean addItem(Object obj) {
        return false;
    }
    
    @Override
    public long getMovingItemId() {
        return aMovingId;
    }

    @Override
    public boolean hasItem(long combinedId) {
        // An ingredient id is taken only when bit 63 marks a child. A group id lacks that bit,
        // gives -1, and the method returns false.
        long cId = (combinedId&0x8000000000000000L) != 0 ? combinedId&0xffffffffL : -1;
        long gId = (combinedId>>32)&0x7fffffffL;
        
        if (cId != -1 && gId != -1) {
            // Group ids are positions, so the group is found by position.
            Recipe rec = getGroup((int)gId);
            if (rec != null) {
                Ingredient ingr = rec.getIngredientById((int)cId);
                if (ingr != null) {
                    return true;
                }
            }
        }
        
        return false;
    }

    @Override
    public boolean isModifiable() {
        return true;
    }

    public Recipe removeGroup(int groupPosition) {
        // A position out of range returns null and changes nothing.
        if (items != null && items.size() > 0 && groupPosition >= 0 && groupPosition < items.size()) {
            Recipe rec = items.remove(groupPosition);
            if (rec != null) {
                notifyDataSetChanged();
                return rec;
            }
        }
        return null;
    }

    @Override
    public boolean removeItem(long combinedId) {
        // The child id comes from the low 32 bits only when bit 63 is set; the group id comes from
        // bits 32 to 62.
        long cId = (combinedId&0x8000000000000000L) != 0 ? combinedId&0xffffffffL : -1;
        long gId = (combinedId&0x7fffffff00000000L)>>32;
        
        if (cId != -1 && gId != -1) {
            Recipe rec = getGroup((int)gId);
            if ( rec != null && rec.removeIngredient((int)cId) ) {
                // Removing the last ingredient of a recipe also removes its group and its stored
                // shopping entry.
                if(getChildrenCount((int)gId) == 0){
                    Recipe rem = removeGroup((int)gId);
                    if(rem!=null) ShoppingListManager.removeEntityByShoppingId(aFragment.getActivity(), rem.getShoppingId());
                }
                notifyDataSetChanged();
                
                return true;
            }
        }
        
        return false;
    }

    @Override
    public boolean removeItem(Object obj) {        
        return false;
    }

    @Override
    public boolean setMovingItem(long combinedId) {
        // Returns true only when the id changes, so setting the same id twice returns false the
        // second time.
        if (aMovingId != combinedId) {
            aMovingId = combinedId;
            return true;
        }

        return false;
    }
    
    @Override
    public boolean sortItem(long combinedId, long toCombinedId) {
        // The source gives an ingredient id. The target is decoded with ExpandableListView's
        // packed-position helpers into a group position and a child position.
        long cId = (combinedId&0x8000000000000000L) != 0 ? combinedId&0xffffffffL : -1;
        int cPosition = ExpandableListView.getPackedPositionChild(toCombinedId);
        int gPosition = ExpandableListView.getPackedPositionGroup(toCombinedId);
        
        // getPackedPositionChild returns -1 when the target is not a child, so dropping onto a
        // group header reorders nothing.
        if (cPosition != -1 && gPosition != -1 && cId != -1) {
            Recipe rec = getGroup(gPosition);
            if ( rec != null ) {
                // Reordering stays inside the target's recipe, and the result comes from
                // Recipe.sortIngredients.
                return rec.sortIngredients((int)cId, cPosition);
            }
        }
        
        return false;
    }

    @Override
    public boolean sortItem(Object obj, long combinedId) {
        return false;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        // Keeps 31 bits of the group id and shifts them to bits 32 to 62, leaving bit 63 clear to
        // mark a group. For example, 2 gives 0x0000000200000000.
        return (groupId&0x7fffffffL)<<32;
    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        // Sets bit 63 to mark a child. Bits of the group id beyond 31 and of the child id beyond
        // 32 are dropped.
        return 0x8000000000000000L|((groupId&0x7fffffffL)<<32)|(childId&0xffffffffL);
    }
    
    @Override
    public void toggleDelete() {
        // Flipping the mode rebinds all rows, so buttons, editors and focusability follow the new
        // state.
        aShowChildEditable = !aShowChildEditable;
        notifyDataSetChanged();
    }

    @Override
    public void clearDelete() {
        // Does nothing when edit mode is already off.
        if(aShowChildEditable) {
            aShowChildEditable = !aShowChildEditable;
            notifyDataSetChanged();
        }
    }

    @Override
    public void setDelete(boolean canDelete) {
        // Toggles only when the requested state differs from the current one.
        if (aShowChildEditable != canDelete) {
            toggleDelete();
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int iRet = 0;

        // A position past the end, or a recipe with no ingredients, counts as zero children.
        if(items!=null && groupPosition<items.size()) {
            Recipe rec = items.get(groupPosition);
            if (rec.ingredients != null)
                iRet = items.get(groupPosition).ingredients.length;
        }
        return iRet;
    }

// public methods
    public void setData(List<Recipe> pListItems) {
        // Stores the list by reference and redraws, then tells the fragment whether to show its
        // empty result.
        items = pListItems;
        notifyDataSetChanged();
        checkForEmptyData();
    }

// private methods
    private void checkForEmptyData() {
        // Missing or empty data calls onEmptyResult; otherwise the empty result is hidden.
        if(items==null || items.size()==0) {
            if(aFragment!=null)aFragment.onEmptyResult();
        } else {
            aFragment.hideEmptyResult();
        }
    }

    public int getCustomRecipeGroupPosition() {
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                // Returns the first group whose shopping id is the custom recipe id, or -1 if
                // there is none.
                if (items.get(i).getShoppingId() == ShoppingListManager.SHOPPING_ID_CUSTOM_RECIPE) {
                    return i;
                }
            }
        }
        return -1;
    }

    public int getChildPositionInGroupById(int groupPosition, int childId) {
        Recipe rec = getGroup(groupPosition);
        if (rec != null && rec.ingredients != null) {
            Entity<?>[] ingrs = rec.ingredients;
            for (int i = 0; i < ingrs.length; i++) {
                // Linear search by id; returns -1 when the group or the id is missing.
                if (ingrs[i].id == childId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Drag payload that holds one combined child id and responds only to the ingredient data type.
     */
    public static class DragData implements de.evlator.schlankfit.ui.dnd.DragData, DragDataType {

        private long aData;
        
        public DragData(long data) {
            aData = data;
        }
        
        @Override
        public boolean hasType(int type) {
            return type == DRAG_DATA_TYPE_INGREDIENT;
        }

        @Override
        public Object getData(int type) {
            if (type == DRAG_DATA_TYPE_INGREDIENT) {
                // The id is returned boxed as a Long; any other type gets null.
                return Long.valueOf(aData);
            }
            return null;
        }
    }

}
