package de.evlator.schlankfit.ui.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import java.util.Arrays;

/**
 * This class is a helper for TypedArray. It lets you bundle your attributes in
 * sets and provides a weak binding between attributes and their index. <br/>
 * When using {@link TypedArray} to directly retrieve your attributes by their
 * static index, you have to be aware that you are stuck with a sorted index
 * number sequence. You will not receive correct attribute values when you even
 * just slightly change the order in the attrs.xml resource.<br/>
 * With AttributeSetHelper, you do not have to care about the declaration order
 * of your attributes, but still receive values by querying the index in the
 * correct set.
 */
public class AttributeSetHelper {
    /**
     * Kept sorted ascending and free of duplicates. indexOf depends on this for its binary search,
     * and a value's position here is also its index in the TypedArray from obtainStyledAttributes.
     */
    private int[] aAttributes;

    /**
     * Creates an AttributeSet from the given attributes. The given array is
     * sorted and duplicates are removed.
     * 
     * @param aAttributes
     */
    public AttributeSetHelper(int... aAttributes) {
        if (aAttributes != null) {
            int l = aAttributes.length;
            // This sorts the caller's array in place. When it has no duplicates it is stored as
            // is, so later changes to it by the caller would show up here.
            Arrays.sort(aAttributes);
            for (int i = 1; i < l; i++) {
                if (aAttributes[i] == aAttributes[i - 1]) {
                    // Shifts the tail left over the duplicate, and i-- checks the same slot again
                    // so runs of three or more collapse. For example, [5, 2, 2, 2, 1] ends up as
                    // [1, 2, 5] with l = 3.
                    System.arraycopy(aAttributes, i + 1, aAttributes, i, l - i - 1);
                    l--;
                    i--;
                }
            }
            if (l != aAttributes.length) {
                this.aAttributes = new int[l];
                System.arraycopy(aAttributes, 0, this.aAttributes, 0, l);
            }
            else {
                this.aAttributes = aAttributes;
            }
        }
        else {
            this.aAttributes = new int[0];
        }
    }

    /**
     * Add the given attribute to the AttributeSet.
     * 
     * @param nAttribute
     */
    public void add(int nAttribute) {
        // A negative result means absent, so adding an attribute that is already present does
        // nothing.
        if (Arrays.binarySearch(aAttributes, nAttribute) < 0) {
            int[] aCpy = new int[aAttributes.length + 1];
            System.arraycopy(aAttributes, 0, aCpy, 0, aAttributes.length);
            aCpy[aCpy.length - 1] = nAttribute;
            // Re-sorting keeps the invariant, but every attribute above the new one moves up one
            // index. Indices from indexOf and arrays obtained before this call no longer line up.
            Arrays.sort(aCpy);
            aAttributes = aCpy;
        }
    }

    /**
     * Query the index of the given attribute within the AttributeSet.
     * 
     * @param nAttribute
     * @return the index, or a negative value if the attribute is not contained
     */
    public int indexOf(int nAttribute) {
        return Arrays.binarySearch(aAttributes, nAttribute);
    }

    /**
     * Obtain all attributes of the AttributeSet from TypedArray.
     * 
     * @param context
     * @param attrs
     */
    @SuppressLint("Recycle")
    public TypedArray obtainStyledAttributes(Context context, AttributeSet attrs) {
        // The caller owns the returned TypedArray and must recycle it. Read values through
        // indexOf(attr), not fixed positions.
        return context.obtainStyledAttributes(attrs, aAttributes);
    }
}
